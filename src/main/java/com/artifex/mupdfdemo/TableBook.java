/*
 * Holds the fields of one book record, and every setter takes a String. Setters for the id,
 * category, uid, size and real category fields parse their text into int. All other fields, price
 * and published date included, are stored exactly as given.
 */
package com.artifex.mupdfdemo;

public class TableBook {

	/**
	 * These int fields stay 0 until their setter runs. A setter given empty, null, non-numeric or
	 * out-of-range text throws NumberFormatException before assigning, so the old value is kept.
	 */
	private int auto_id, category_id, book_uid, book_size;
	private int real_category_id;
	
	private String book_name, book_name_eng, book_desc,book_desc_eng;
	private String published_date, cover_img_link, cover_img_link_big;
	/**
	 * book_price and published_date are kept as text, so no number or date check happens on them.
	 */
	private String book_link, book_content, book_price;	

	public int getAuto_id() {
		return auto_id;
	}

	public void setAuto_id(String auto_id) {
		// The text is parsed, then unboxed to int: "42" gives 42. Surrounding spaces are not
		// trimmed, so " 42" throws.
		this.auto_id = new Integer(auto_id);
	}
	
	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = new Integer(category_id);
	}
	
	public int getBook_uid() {
		return book_uid;
	}

	public void setBook_uid(String book_uid) {
		this.book_uid = new Integer(book_uid);
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getBook_name_eng() {
		return book_name_eng;
	}

	public void setBook_name_eng(String book_name_eng) {
		this.book_name_eng = book_name_eng;
	}

	public String getBook_desc() {
		return book_desc;
	}

	public void setBook_desc(String book_desc) {
		this.book_desc = book_desc;
	}
	
	public String getBook_desc_eng() {
		return book_desc_eng;
	}

	public void setBook_desc_eng(String book_desc_eng) {
		this.book_desc_eng = book_desc_eng;
	}	

	public String getPublished_date() {
		return published_date;
	}

	public void setPublished_date(String published_date) {
		this.published_date = published_date;
	}

	public String getCover_img_link() {
		return cover_img_link;
	}

	public void setCover_img_link(String cover_img_link) {
		this.cover_img_link = cover_img_link;
	}

	public String getCover_img_link_big() {
		return cover_img_link_big;
	}

	public void setCover_img_link_big(String cover_img_link_big) {
		this.cover_img_link_big = cover_img_link_big;
	}	
	
	public String getBook_link() {
		return book_link;
	}

	public void setBook_link(String book_link) {
		this.book_link = book_link;
	}

	public int getBook_size() {
		return book_size;
	}

	public void setBook_size(String book_size) {
		// Same parsing as the other ids; a size such as "3000000000" exceeds int range and throws.
		this.book_size = new Integer(book_size);
	}
	
	public String getBook_content() {
		return book_content;
	}

	public void setBook_content(String book_content) {
		this.book_content = book_content;
	}	
	
	public String getBook_price() {
		return book_price;
	}

	public void setBook_price(String book_price) {
		this.book_price = book_price;
	}

	public int getReal_category_id() {
		return real_category_id;
	}

	public void setReal_category_id(String real_category_id) {
		// Parsed on its own, with nothing here tying it to category_id.
		this.real_category_id = new Integer(real_category_id);
	}

}
