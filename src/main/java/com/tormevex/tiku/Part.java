/*
 * Holds one section of an exam as serializable data: its id, name, label and topic, the articles
 * it contains, and a comma-separated string of article ids. getQuestions and getActicleIdList
 * derive flat lists from these fields.
 */
package com.tormevex.tiku;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Part implements Serializable {

	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private String label;
	@Expose
	private List<Acticle> acticles = new ArrayList<Acticle>();
	@Expose
	private String acticleIds;
	@Expose
	private String topic;

	/**
	 * Flattens the questions of every article in list order and sets each question's acticle field
	 * to its owner, so this call also changes the stored questions.
	 */
	public List<Question> getQuestions() {
		List<Question> rs = new ArrayList<Question>();
		for(Acticle acticle:acticles){
			List<Question> qts = acticle.getQuestions();
			for(Question qt : qts){
				qt.acticle = acticle;
				rs.add(qt);
			}
		}
		return rs;
	}

	/**
	 * Splits acticleIds on commas and keeps only the entries that parse as integers. For example,
	 * "3,,x,7" gives [3, 7]; a number with spaces around it is also skipped.
	 */
	public List<Integer> getActicleIdList(){

		List<Integer> rs = new ArrayList<Integer>();
		String[] strs = acticleIds.split(",");
		for(String str : strs){
			try {
				rs.add(Integer.parseInt(str));
			} catch (Exception e) {
			}
		}
		return rs;
	}


	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getActicleIds() {
		return acticleIds;
	}
	public void setActicleIds(String acticleIds) {
		this.acticleIds = acticleIds;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public List<Acticle> getActicles() {
		return acticles;
	}
	public void setActicles(List<Acticle> acticles) {
		this.acticles = acticles;
	}
}
