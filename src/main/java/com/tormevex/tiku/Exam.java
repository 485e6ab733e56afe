/*
 * Serializable exam record, passed between screens as an Intent extra, holding metadata and an
 * ordered list of parts. toExamItems flattens those parts into the page sequence that the exam
 * browser pages through.
 */
package com.tormevex.tiku;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Exam implements Serializable {

    @Expose
    private int examyear;
    @Expose
    private int score;
    @Expose
    private Integer id;
    @Expose
    private String title;
    @Expose
    private String type;
    @Expose
    private int timeConsume;
    @Expose
    private long createTime;
    @Expose
    private String sourceSite;

    @Expose
    private List<Part> parts = new ArrayList<Part>();

	/**
	 * For each part, emits one header item with a null question, followed by one item per
	 * question. Parts with 3 and 2 questions give 7 items, with headers at positions 0 and 4. Both
	 * parts and every part's question list must be non-null.
	 */
	public List<ExamItem> toExamItems() {
		List<ExamItem> rs=new ArrayList<ExamItem>();
		for(Part p:parts){
			rs.add(new ExamItem(null,p,this));
			List<Question> qts=p.getQuestions();
			for(Question qt:qts){
				rs.add(new ExamItem(qt,p,this));
			}
		}
		return rs;
	}

	public List<Part> getParts() {
		return parts;
	}

	public void setParts(List<Part> parts) {
		this.parts = parts;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTimeConsume() {
		return timeConsume;
	}

	public void setTimeConsume(int timeConsume) {
		this.timeConsume = timeConsume;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSourceSite() {
		return sourceSite;
	}

	public void setSourceSite(String sourceSite) {
		this.sourceSite = sourceSite;
	}

	public int getExamyear() {
		return examyear;
	}

	public void setExamyear(int examyear) {
		this.examyear = examyear;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
