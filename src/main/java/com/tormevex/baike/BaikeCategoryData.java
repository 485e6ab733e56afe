/*
 * Serializable Gson holder for the category list, used both to parse the category-index reply and
 * to cache it as JSON in preferences.
 */
package com.tormevex.baike;

import com.google.gson.annotations.Expose;
import com.tormevex.ebase.data.BaikeCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaikeCategoryData implements Serializable {

	@Expose
	private List<BaikeCategory> datas = new ArrayList<BaikeCategory>();

	public List<BaikeCategory> getDatas() {
		return datas;
	}

	public void setDatas(List<BaikeCategory> datas) {
		this.datas = datas;
	}
}
