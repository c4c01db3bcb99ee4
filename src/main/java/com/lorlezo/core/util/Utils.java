package com.lorlezo.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small string and date helpers shared by the library's classes.
 */
public class Utils {

	private Utils() {
	}

	public static boolean isEmpyOrNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Upper-cases only the first letter, so "auto_id" gives "Auto_id".
	 */
	public static String capitalize(String str) {
		if (isEmpyOrNull(str))
			return str;
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	public static Date parse(String format, String text) throws ParseException {
		return new SimpleDateFormat(format).parse(text);
	}

	public static String format(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}
}
