package com.galriro.xnodu;

import com.google.gson.annotations.Expose;

/**
 * A gaokao topic category: its group (category), title, the code its articles are listed by, and
 * its picture. An item with no category is a group header row.
 */
public class GaokaoCategoryItem {

	@Expose
	private String category;
	@Expose
	private String title;
	@Expose
	private String code;
	@Expose
	private String prefaceImgUrl;

	public String getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public String getPrefaceImgUrl() {
		return prefaceImgUrl;
	}
}
