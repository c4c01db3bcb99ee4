package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class LibraryTest extends AppTest {

	@Test
	public void launcherShowsEachBookInItsCategoryRow() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		shelve(1002, 2, "Гагнуурын үндэс", "Welding basics", "2013-07-01");

		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		assertEquals(Arrays.asList("Автомашин: 1001", "Гагнуур: 1002", "Хүнд машин механизм:", "Сантехник:",
				"Цахилгаан:"), shelfRows(library));
	}
}
