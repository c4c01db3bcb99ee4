package com.artifex.mupdfdemo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the screen settings, the open book, and the lists that the screens fill
 * and read.
 */
public class DataManager {

	/** true: the library groups books by category; false: by year. */
	public static boolean TURUL = true;
	/** true: Mongolian, false: English. */
	public static boolean isMN = true;
	/** The screen that opened the note editor: "library" or "notelist". */
	public static String from = "";
	public static String CURRENT_BOOK_NAME = "";
	public static int CURRENT_BOOK_UID = 0;

	private static final List<String> uliral = new ArrayList<String>();
	private static final List<String> name = new ArrayList<String>();
	private static final List<String> nUid = new ArrayList<String>();
	private static final List<String> content = new ArrayList<String>();
	private static final List<String> uid = new ArrayList<String>();
	private static final List<TableBook> books = new ArrayList<TableBook>();

	/** The store's categories, in the order of its category menu. */
	private final String[] CAT_NAME = { "Автомашин", "Гагнуур", "Хүнд машин механизм", "Сантехник", "Цахилгаан" };
	private final String[] CAT_NAME_EN = { "Automobile", "Welding", "Heavy machinery", "Plumbing", "Electrical" };
	private final String[] CAT_ID = { "1", "2", "3", "4", "5" };

	/** Tells whether the year of the date, its first four characters, is listed already. */
	public boolean checkUliral(String date) {
		return uliral.contains(date.substring(0, 4));
	}

	public String[] getCAT_NAME() {
		return CAT_NAME;
	}

	public String getIndexOfCatname(int i) {
		return CAT_NAME[i];
	}

	public String getIndexOfCatnameEN(int i) {
		return CAT_NAME_EN[i];
	}

	public String getIndexOfCatid(int i) {
		return CAT_ID[i];
	}

	public static List<String> getUliral() {
		return uliral;
	}

	public static void setIndexOfUliral(String year) {
		uliral.add(year);
	}

	public static List<String> getName() {
		return name;
	}

	public static void setIndexOfName(String value) {
		name.add(value);
	}

	public static String getIndexOfName(int i) {
		return name.get(i);
	}

	public static List<String> getNUid() {
		return nUid;
	}

	public static void setIndexOfNUid(String value) {
		nUid.add(value);
	}

	public static String getIndexOfNUid(int i) {
		return nUid.get(i);
	}

	public static List<String> getContent() {
		return content;
	}

	public static void setIndexOfContent(String value) {
		content.add(value);
	}

	public static String getIndexOfContent(int i) {
		return content.get(i);
	}

	public static List<String> getUid() {
		return uid;
	}

	public static void setIndexOfUid(String value) {
		uid.add(value);
	}

	public static List<TableBook> getBooks() {
		return books;
	}

	public static void setIndexOfBooks(TableBook book) {
		books.add(book);
	}
}
