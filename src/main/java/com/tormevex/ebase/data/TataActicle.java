/*
 * Holds one content item of several kinds (listen, radio, read, book, menu, baike, listen menu),
 * chosen by the type string, and turns it into display text. The @Expose fields are what the
 * history store writes to JSON and reads back. After a Gson round trip, target comes back as a
 * Map, which is why toTypeStr rebuilds a BaikeActicle from it by reflection.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;
import com.tormevex.base.util.ReflectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TataActicle implements Serializable {
	/**
	 * Type keys stored in type. Every is* check compares against these ignoring case, so "READ"
	 * and "read" match alike, and a null type matches none of them.
	 */
	public final static String TYPE_LISTEN = "listen";
	public final static String TYPE_RADIO = "radio";
	public final static String TYPE_READ = "read";
	public final static String TYPE_BOOK = "book";
	public final static String TYPE_MENU = "menu";
	public final static String TYPE_BAIKE = "baike";
	public final static String TYPE_LISTEN_MENU = "listenmenu";

	@Expose
	private long id;
	@Expose
	private String title;
	@Expose
	private String subtitle;
	@Expose
	private String imgUrl;
	@Expose
	private String bigImgUrl;
	@Expose
	private long createTime;
	@Expose
	private String type;
	@Expose
	private String typeName;
	@Expose
	private Object target;
	@Expose
	private Integer viewTimes;
	@Expose
	private Integer num;
	public List<TataActicle> acticles=new ArrayList<>();
	public TataActicle right;

	public boolean isListen(){
		return TYPE_LISTEN.equalsIgnoreCase(type);
	}

	public boolean isTataMenu(){
		return TYPE_MENU.equalsIgnoreCase(type);
	}

	public boolean isRadio(){
		return TYPE_RADIO.equalsIgnoreCase(type);
	}
	public boolean isRead(){
		return TYPE_READ.equalsIgnoreCase(type);
	}

	public boolean isBook(){
		return TYPE_BOOK.equalsIgnoreCase(type);
	}
	public boolean isBike(){
		return TYPE_BAIKE.equalsIgnoreCase(type);
	}
	public boolean isListenMenu(){
		return TYPE_LISTEN_MENU.equalsIgnoreCase(type);
	}

	/**
	 * Checks the type in a fixed order and returns the first matching label. A menu item and any
	 * unknown type both fall back to typeName, which may be null.
	 */
	public String toTypeStr(){
		if (isListen()) return "音频";
		if (isRadio())return "电台";
		if (isRead()) return "阅读";
		if (isBike()){
			try{
				// Only works when target is a Map, as it is after JSON parsing. Any cast or
				// reflection failure is swallowed, and the baike label is returned instead.
				BaikeActicle ba=(BaikeActicle)ReflectionUtil.fillObjectByReflect(BaikeActicle.class,(Map)target);
				if (ba.isVideoType()){
					return  "视频";
				}
			}catch(Exception e){

			}

			return "百科";
		}
		if (isBook())return "图书";
		if (isTataMenu())return typeName;
		if (isListenMenu()) return "专辑";
		return getTypeName();
	}

	/**
	 * Appends a suffix picked by type to the count, e.g. viewTimes 12 on a listen item gives
	 * "12次下载". A null viewTimes gives "0" with no suffix.
	 */
	public String toViewTimesStr(){
		if (viewTimes == null) return "0";

		String r = String.valueOf(viewTimes);
		if (isListen()) r += "次下载";
		else if (isListenMenu())r += "次下载";
		else if (isRead()) r += "次阅读";
		else if (isRadio()) r += "次收听";
		else if (isBook()) r += "次阅读";
		else if (isBike()) r += "次阅读";
		else r += "次阅读";
		return r;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	public Integer getViewTimes() {
		return viewTimes;
	}

	public void setViewTimes(Integer viewTimes) {
		this.viewTimes = viewTimes;
	}

	/**
	 * Boxes the primitive id, so it never returns null; an unset id reads as 0.
	 */
	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		// Book items show their typeName here in place of the stored subtitle.
		if (isBook()) return getTypeName();
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

}
