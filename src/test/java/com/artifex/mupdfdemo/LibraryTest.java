/*
 * Drives ActivityLibrary through Robolectric: it shelves books, builds the screen, and reads its
 * rows, buttons and drawables. The tests cover grouping by category or by year, the language
 * switch, opening a book in the reader, deleting a book, and the buttons that lead to the store
 * and the note list. A screen that restarts itself is followed with next, and dialogs are answered
 * through clickDialog.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.must.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class LibraryTest extends AppTest {

	@Test
	public void launcherShowsEachBookInItsCategoryRow() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		shelve(1002, 2, "Гагнуурын үндэс", "Welding basics", "2013-07-01");

		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		// Every category gets a row, empty ones included, in CAT_NAME order, so the last three end
		// with a bare colon.
		assertEquals(Arrays.asList("Автомашин: 1001", "Гагнуур: 1002", "Хүнд машин механизм:", "Сантехник:",
				"Цахилгаан:"), shelfRows(library));
	}

	@Test
	public void button3SwitchesToOneRowPerYearNewestFirst() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		shelve(1002, 2, "Гагнуурын үндэс", "Welding basics", "2013-07-01");
		shelve(1003, 4, "Сантехник", "Plumbing", "2014-11-02");
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		// button3 flips DataManager.TURUL and restarts the screen, so the new grouping is read
		// from the next activity.
		library.findViewById(R.id.button3).performClick();

		assertFalse(DataManager.TURUL);
		Activity years = next(library);
		// 1001 and 1003 share the year 2014 by their dates' first four characters; the newer year
		// comes first.
		assertEquals(Arrays.asList("2014: 1001 1003", "2013: 1002"), shelfRows(years));
		assertEquals(R.drawable.category2, resId(years.findViewById(R.id.button3).getBackground()));
	}

	@Test
	public void langSwitchesToEnglishLabelsTitlesAndDrawables() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		library.findViewById(R.id.lang).performClick();

		assertFalse(DataManager.isMN);
		Activity english = next(library);
		assertEquals("Automobile: 1001", shelfRows(english).get(0));
		// The thumbnail's tag holds the title in the current language, here the English one.
		assertEquals("Car repair", thumbnail(english, 0).getTag());
		assertEquals(R.drawable.monstatlogoeng, resId(((ImageView) english.findViewById(R.id.imageView1)).getDrawable()));
		assertEquals(R.drawable.mgl, resId(((ImageView) english.findViewById(R.id.lang)).getDrawable()));
		assertEquals(R.drawable.btnstore_en, resId(english.findViewById(R.id.button1).getBackground()));
		assertEquals(R.drawable.category1_en, resId(english.findViewById(R.id.button3).getBackground()));
	}

	@Test
	public void aBookWithoutItsThumbnailFileIsStillListed() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		// Only the cover file goes; the table row and the PDF stay, so the book must still be
		// listed.
		file("1001").delete();

		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}

	@Test
	public void tappingAThumbnailOpensItsPdfInTheReader() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		thumbnail(library, 0).performClick();

		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		// The reader gets the PDF's path in the intent data, and the uid is kept in
		// CURRENT_BOOK_UID for the note button.
		assertEquals(file("1001.pdf").getPath(), intent.getData().getPath());
		assertEquals(1001, DataManager.CURRENT_BOOK_UID);
		Activity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		assertEquals("Автомашины засвар", ((TextView) reader.findViewById(R.id.docNameText)).getText());
	}

	@Test
	public void deleteRemovesTheRowAndBothFilesAndCancelKeepsAll() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		shelve(1002, 2, "Гагнуурын үндэс", "Welding basics", "2013-07-01");
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);

		thumbnail(library, 0).performLongClick();
		// Cancel keeps both files and restarts nothing, so no next intent exists.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file("1001").exists() && file("1001.pdf").exists());
		assertEquals(null, shadowOf(library).getNextStartedActivity());

		thumbnail(library, 0).performLongClick();
		// Confirming removes both files and restarts the library, where category 1's row is now
		// empty.
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		assertFalse(file("1001").exists() || file("1001.pdf").exists());
		assertEquals(Arrays.asList("Автомашин:", "Гагнуур: 1002"), shelfRows(next(library)).subList(0, 2));
	}

	@Test
	public void button1OpensTheStoreAndButton4TheNoteList() {
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);
		library.findViewById(R.id.button1).performClick();
		assertEquals(ActivityStore.class.getName(), startedClass(library));

		library = Robolectric.setupActivity(ActivityLibrary.class);
		library.findViewById(R.id.button4).performClick();
		assertEquals(ActivityNoteList.class.getName(), startedClass(library));
	}

	@Test
	public void displayMessageReachesAReceiverOfItsAction() {
		final String[] received = new String[1];
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				received[0] = intent.getStringExtra(Config.EXTRA_MESSAGE);
			}
		}, new IntentFilter(Config.DISPLAY_MESSAGE_ACTION));

		Config.displayMessage(context, "hello");
		// The broadcast is delivered on the main looper, so the looper is idled before the
		// received text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("hello", received[0]);
	}

	static View thumbnail(Activity library, int row) {
		// The row index picks a shelf row; only the first book's view in that row is reached.
		View desc = ((android.view.ViewGroup) library.findViewById(R.id.libraryCon)).getChildAt(row);
		return ((android.view.ViewGroup) ((android.view.ViewGroup) desc.findViewById(R.id.bookCon)).getChildAt(0))
				.getChildAt(0);
	}

	static int resId(android.graphics.drawable.Drawable d) {
		// Robolectric records the resource a drawable was made from, so the tests compare
		// backgrounds and images by id.
		return shadowOf(d).getCreatedFromResId();
	}

	static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idles the main looper so that work posted by the button's listener, such as a restart,
		// runs before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
