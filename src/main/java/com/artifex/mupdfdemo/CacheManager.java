/*
 * Holds one static string, REG_ID, which starts empty and is shared across the process.
 */
package com.artifex.mupdfdemo;

public class CacheManager {

	public static String REG_ID = "";

	public CacheManager() {

	}

}
