/*
 * Checks the note path: the reader's note button, the editor that loads a book's note and saves it
 * on pause, and the note list that shows, opens and clears notes. note and storedNote go straight
 * through SQLiteAdapter, so each check compares what the screens did with the table's Content13
 * column.
 */
package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.must.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotesTest extends AppTest {

	void note(int uid, String text) {
		SQLiteAdapter db = new SQLiteAdapter(context).openToWrite();
		db.update_byUID_Note(uid, text);
		db.close();
	}

	String storedNote(int uid) {
		SQLiteAdapter db = new SQLiteAdapter(context).openToWrite();
		Cursor c = db.fetchNote(uid);
		// Index 13 is Content13, because column 0 is _id.
		String note = c.getString(13);
		c.close();
		db.close();
		return note;
	}

	static Activity back(Activity activity) {
		// Sends back as a key event, as a device would, and requires the activity to finish;
		// returning it lets the caller read what it started.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void readerNoteButtonOpensTheBooksNoteAndBackReturnsToTheReader() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		note(1001, "page 12");
		ActivityLibrary library = Robolectric.setupActivity(ActivityLibrary.class);
		// Tapping the thumbnail opens the reader and also sets CURRENT_BOOK_UID, which the editor
		// uses.
		LibraryTest.thumbnail(library, 0).performClick();
		Activity reader = next(library);

		reader.findViewById(R.id.btnNote).performClick();

		Activity editor = next(reader);
		assertEquals("page 12", ((EditText) editor.findViewById(R.id.editText1)).getText().toString());
		// Back from an editor opened by the reader only finishes and starts nothing, so the reader
		// shows again.
		assertNull(shadowOf(back(editor)).getNextStartedActivity());
	}

	@Test
	public void editorLoadsTheNoteAndSavesOnPause() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		note(1001, "old");
		// The editor picks its book from CURRENT_BOOK_UID, so the uid is set by hand when the
		// editor is built directly.
		DataManager.CURRENT_BOOK_UID = 1001;
		ActivityController<ActivityNoteEdit> editor = Robolectric.buildActivity(ActivityNoteEdit.class).setup();
		EditText text = (EditText) editor.get().findViewById(R.id.editText1);
		assertEquals("old", text.getText().toString());

		text.setText("new text");
		// pause drives onPause, where the editor writes the text to the table.
		editor.pause();

		assertEquals("new text", storedNote(1001));
	}

	@Test
	public void noteListShowsBooksWithNotesAndOpensTheEditor() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		shelve(1002, 2, "Гагнуурын үндэс", "Welding basics", "2013-07-01");
		note(1002, "weld at 40A");
		ActivityNoteList list = Robolectric.setupActivity(ActivityNoteList.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);

		// Only 1002 has a non-empty note, so 1001 with its empty string stays out of the list.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).populateItems();
		assertEquals("Гагнуурын үндэс", ((TextView) lv.getChildAt(0).findViewById(R.id.name)).getText());
		assertEquals("weld at 40A", ((TextView) lv.getChildAt(0).findViewById(R.id.textView1)).getText());

		shadowOf(lv).performItemClick(0);
		assertEquals(1002, DataManager.CURRENT_BOOK_UID);
		Activity editor = next(list);
		// Back from an editor opened from the list starts the list again, and back from the list
		// starts the library.
		assertEquals(ActivityNoteList.class.getName(), startedClass(back(editor)));
		assertEquals(ActivityLibrary.class.getName(), startedClass(back(list)));
	}

	@Test
	public void noteListIsEmptyWhenNoNoteIsSet() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		ActivityNoteList list = Robolectric.setupActivity(ActivityNoteList.class);

		assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void longPressDeleteClearsTheNoteAndCancelKeepsIt() throws Exception {
		shelve(1001, 1, "Автомашины засвар", "Car repair", "2014-03-15");
		note(1001, "keep me");
		ActivityNoteList list = Robolectric.setupActivity(ActivityNoteList.class);
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();

		// The listener is called directly with the first row's view and position 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		LibraryTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("keep me", storedNote(1001));

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		LibraryTest.clickDialog(AlertDialog.BUTTON_POSITIVE);

		// Delete writes an empty note instead of removing the row, so the restarted list is empty
		// while the book stays on the shelf.
		assertEquals("", storedNote(1001));
		assertEquals(0, ((ListView) next(list).findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("Автомашин: 1001", shelfRows(Robolectric.setupActivity(ActivityLibrary.class)).get(0));
	}
}
