/*
 * Holds one comment as a serializable bean, and every field carries @Expose, so a Gson instance
 * set to honor only exposed fields will write and read all of them. Replies nest through the
 * returnComments list of further Comment objects. Beyond plain accessors, the translation text
 * accessors turn the literal string "null" into an empty string, and addReplyCount raises the
 * reply tally by one.
 */
package com.tormevex.comment;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
	@Expose
	private long id;	//评论ID
	@Expose
	private String targetId;	//目标ID
	@Expose
	private String source;
	@Expose
	private String fromId;	//来自于哪个用户
	@Expose
	private String fromLabel;	//用户名称
	@Expose
	private String fromImgUrl;	//用户头像URL
	@Expose
	private String content;	//评论内容
	@Expose
	private long createTime;
	@Expose
	private int contentType;	//评论类型
	@Expose
	private int length;
	@Expose
	private String speakUrl;
	@Expose
	private long speakTime;
	@Expose
	private String imgUrl;
	@Expose
	private String toTargetId;
	@Expose
	private String title;
	@Expose
	private String translateText;
	@Expose
	private int ups;
	/**
	 * Starts at -1 instead of the int default of 0, so a bean whose score was never set reads
	 * differently from one set to zero.
	 */
	@Expose
	private int scores = -1;
	/**
	 * Starts as an empty list, so a fresh bean never returns null here; only
	 * setReturnComments(null) can make it null.
	 */
	@Expose
	private List<Comment> returnComments = new ArrayList<Comment>();
	@Expose
	private String targetTitle;
	@Expose
	private String targetSubtitle;
	@Expose
	private String targetImgUrl;
	/**
	 * Starts at zero and grows through setReplyCount or addReplyCount.
	 */
	@Expose
	private int replyCount = 0;
	@Expose
	private long targetParentId;
	
	public List<Comment> getReturnComments() {
		return returnComments;
	}

	public void setReturnComments(List<Comment> returnComments) {
		this.returnComments = returnComments;
	}

	public long getTargetParentId() {
		return targetParentId;
	}

	public void setTargetParentId(long targetParentId) {
		this.targetParentId = targetParentId;
	}

	public String getTargetTitle() {
		return targetTitle;
	}

	public void setTargetTitle(String targetTitle) {
		this.targetTitle = targetTitle;
	}

	public String getTargetSubtitle() {
		return targetSubtitle;
	}

	public void setTargetSubtitle(String targetSubtitle) {
		this.targetSubtitle = targetSubtitle;
	}

	public String getTargetImgUrl() {
		return targetImgUrl;
	}

	public void setTargetImgUrl(String targetImgUrl) {
		this.targetImgUrl = targetImgUrl;
	}

	public int getScores() {
		return scores;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}


	public String getTranslateText() {
		// The check ignores case, so "NULL" or "Null" also become empty. The getter writes the
		// cleaned value back into the field, which covers values that reached the field without
		// passing through the setter, such as by reflection.
		if("null".equalsIgnoreCase(translateText)) {
			translateText ="";
		}
		return translateText;
	}

	public void setTranslateText(String translateText) {
		// Applies the same filtering on the way in; a real null reference is stored unchanged.
		if("null".equalsIgnoreCase(translateText)) {
			translateText ="";
		}
		this.translateText = translateText;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToTargetId() {
		return toTargetId;
	}

	public void setToTargetId(String toTargetId) {
		this.toTargetId = toTargetId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSpeakUrl() {
		return speakUrl;
	}

	public void setSpeakUrl(String speakUrl) {
		this.speakUrl = speakUrl;
	}

	public long getSpeakTime() {
		return speakTime;
	}

	public void setSpeakTime(long speakTime) {
		this.speakTime = speakTime;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getFromImgUrl() {
		return fromImgUrl;
	}

	public void setFromImgUrl(String fromImgUrl) {
		this.fromImgUrl = fromImgUrl;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromLabel() {
		return fromLabel;
	}

	public void setFromLabel(String fromLabel) {
		this.fromLabel = fromLabel;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Adds exactly one with no upper bound; at Integer.MAX_VALUE the int wraps to a negative
	 * number.
	 */
	public void addReplyCount() {
		this.replyCount++;
	}
}
