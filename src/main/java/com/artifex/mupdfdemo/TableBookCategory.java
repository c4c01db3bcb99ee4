/*
 * Holds one category record: two int ids parsed from the text given to their setters, plus names
 * and descriptions, each with an _eng counterpart, stored as given.
 */
package com.artifex.mupdfdemo;

public class TableBookCategory {

	/**
	 * Both ids stay 0 until set; text that is not a plain decimal int, such as "7a" or null, makes
	 * the setter throw NumberFormatException.
	 */
	private int auto_id, category_id;
	private String category_name, category_name_eng, category_desc, category_desc_eng;

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(String auto_id) {
		this.auto_id = new Integer(auto_id);
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = new Integer(category_id);
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_name_eng() {
		return category_name_eng;
	}

	public void setCategory_name_eng(String category_name_eng) {
		this.category_name_eng = category_name_eng;
	}
	
	public String getCategory_desc() {
		return category_desc;
	}

	public void setCategory_desc(String category_desc) {
		this.category_desc = category_desc;
	}	

	public String getCategory_desc_eng() {
		return category_desc_eng;
	}

	public void setCategory_desc_eng(String category_desc_eng) {
		this.category_desc_eng = category_desc_eng;
	}	
}
