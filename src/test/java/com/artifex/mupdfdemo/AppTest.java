/*
 * Base for the Robolectric screen tests. Before each test it resets DataManager's static flags and
 * lists, which would otherwise carry over from the previous test. Its helpers shelve a book as a
 * download would, follow the activity another activity started, and read the library screen as
 * text.
 */
package com.artifex.mupdfdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentador.must.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the app's screen tests: a fresh DataManager and books on the shelf. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void resetState() {
		DataManager.TURUL = true;
		DataManager.isMN = true;
		DataManager.from = "";
		DataManager.CURRENT_BOOK_UID = 0;
		DataManager.getUliral().clear();
		DataManager.getBooks().clear();
		DataManager.getUid().clear();
	}

	/** A downloaded book: its table row, its cover file and its PDF file. */
	TableBook shelve(int uid, int category, String name, String nameEng, String date) throws IOException {
		TableBook book = new TableBook();
		book.setBook_uid("" + uid);
		book.setCategory_id("" + category);
		book.setBook_name(name);
		book.setBook_name_eng(nameEng);
		book.setPublished_date(date);
		// The row goes through the app's own adapter, so the screens read it as they would a real
		// download, with an empty note.
		SQLiteAdapter db = new SQLiteAdapter(context).openToWrite();
		db.insert(book);
		db.close();
		// The cover file is named by the uid alone and the PDF by the uid plus .pdf, both in the
		// external files folder.
		write(file(uid + ""), "cover");
		write(file(uid + ".pdf"), "%PDF-1.4");
		return book;
	}

	File file(String name) {
		return new File(context.getExternalFilesDir(null), name);
	}

	static void write(File f, String text) throws IOException {
		FileOutputStream os = new FileOutputStream(f);
		os.write(text.getBytes("UTF-8"));
		os.close();
	}

	/** The activity that this one started last, built and shown. */
	static Activity next(Activity from) {
		// The shadow hands each started intent out once, so a second call for the same start finds
		// none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume, so the returned screen is
			// laid out.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String startedClass(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The library's rows as "label: uid uid ...". */
	static List<String> shelfRows(Activity library) {
		List<String> rows = new ArrayList<String>();
		// Each child of libraryCon is a shelf row with a label and a bookCon holding one frame per
		// book. The first view in each frame carries the uid as its content description, so two
		// category 1 books give "Автомашин: 1001 1004".
		ViewGroup con = (ViewGroup) library.findViewById(R.id.libraryCon);
		for (int i = 0; i < con.getChildCount(); i++) {
			View row = con.getChildAt(i);
			StringBuilder s = new StringBuilder(((TextView) row.findViewById(R.id.label)).getText() + ":");
			ViewGroup books = (ViewGroup) row.findViewById(R.id.bookCon);
			for (int j = 0; j < books.getChildCount(); j++) {
				s.append(" ").append(((ViewGroup) books.getChildAt(j)).getChildAt(0).getContentDescription());
			}
			rows.add(s.toString());
		}
		return rows;
	}
}
