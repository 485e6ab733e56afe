package com.galriro.xnodu;

/**
 * One exam-type tab of the home screen: the level it belongs to (category, such as "cet4") and the
 * paper kind shown on the tab (code).
 */
public class NavigationMenu {

	private Long id;
	/**
	 * Both fields stay null until their setters run, so callers reading them must allow for null.
	 */
	private String category;
	private String code;

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
