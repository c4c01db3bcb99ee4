/*
 * Wraps a reflective field looked up by name and classifies field types by comparing the declared
 * type's canonical name with fixed names. Each predicate treats the boxed and primitive spellings
 * as one kind, so an int field and an Integer field both count as integer. Only isLogicalBoolean
 * also has an instance form, which checks the wrapped field.
 */
package com.lorlezo.core.reflection;

public class Field {

	public java.lang.reflect.Field getNativeField() {
		return field;
	}
	private java.lang.reflect.Field field;
	
	/**
	 * Finds only fields declared by the receiver's runtime class, not inherited ones. An unknown
	 * name throws NoSuchFieldException, and a null receiver fails at getClass.
	 */
	public Field(Object receiver, String name) 
		throws SecurityException, NoSuchFieldException {
		Class<?> clas = receiver.getClass();
		field = clas.getDeclaredField(name);
	}

	public static boolean isInteger(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.Integer") || cName.equals("int");
	}
	
	/**
	 * Counts a field as text only when it is declared exactly as String or as CharSequence, so a
	 * StringBuilder field does not count.
	 */
	public static boolean isString(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.String") || cName.equals("java.lang.CharSequence");
	}

	public static boolean isDate(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.util.Date");
	}
	public static boolean isShort(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.Short") || cName.equals("short");
	}

	public static boolean isFloat(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.Float") || cName.equals("float");
	}

	public static boolean isDouble(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.Double") || cName.equals("double");
	}

	public boolean isLogicalBoolean() {
		String cName = getCanonicalName();
		return cName.equals("java.lang.Boolean") || cName.equals("boolean");
	}

	public static boolean isLogicalBoolean(java.lang.reflect.Field field) {
		String cName = getCanonicalName(field);
		return cName.equals("java.lang.Boolean") || cName.equals("boolean");
	}
	
	private static String getCanonicalName(java.lang.reflect.Field field) {
		Class<?> type = field.getType();
		String cName = type.getCanonicalName();
		return cName;
	}
	
	private String getCanonicalName() {
		Class<?> type = field.getType();
		String cName = type.getCanonicalName();
		return cName;
	}

}
