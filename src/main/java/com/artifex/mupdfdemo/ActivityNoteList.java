/*
 * Lists every book whose note text in column 13 is non-empty. It fills three static parallel lists
 * in DataManager (names, uids and contents) in the same order, so position i in the ListView maps
 * to the same book in all three. The adapter shows the content list. onResume refills the lists
 * and notifies the adapter, so edits made in ActivityNoteEdit show on return. Tapping an item
 * edits that book's note, and a long press clears it.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.must.R;

public class ActivityNoteList extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private SQLiteAdapter mySQLiteAdapter;
	Cursor cursor;
	EditText etext;
	Button btnlib;
	MyArrayAdapter adapter;
	ListView lv;
	TextView tolgoi;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.notelist);
		// ActivityNoteEdit reads this on back to decide whether to relaunch this list.
		DataManager.from = "notelist";
		// The lists are static and outlive each instance, so they are cleared before refilling to
		// avoid duplicate rows.
		DataManager.getName().clear();
		DataManager.getNUid().clear();
		DataManager.getContent().clear();
		mySQLiteAdapter = new SQLiteAdapter(this);
		mySQLiteAdapter.openToWrite();
		cursor = mySQLiteAdapter.queueAll();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// An empty string in column 13 means no note, so that book is left out of all
				// three lists together.
				if (!cursor.getString(13).equals("")) {
					if (DataManager.isMN) {
						DataManager.setIndexOfName(cursor.getString(4));
					} else {
						DataManager.setIndexOfName(cursor.getString(5));
					}
					DataManager.setIndexOfNUid(cursor.getString(3));
					DataManager.setIndexOfContent(cursor.getString(13));
				}
			}
			cursor.close();
		}

		// onResume refills this same list object and then calls notifyDataSetChanged.
		adapter = new MyArrayAdapter(this, DataManager.getContent());

		lv = (ListView) findViewById(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		tolgoi = (TextView) findViewById(R.id.tolgoi);

		if (!DataManager.isMN) {
			tolgoi.setText("List of bookmarks");
		}

	}

	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so the lists are filled twice on first display;
		// clearing first keeps the rows from doubling.
		DataManager.getName().clear();
		DataManager.getNUid().clear();
		DataManager.getContent().clear();
		mySQLiteAdapter.close();
		mySQLiteAdapter = new SQLiteAdapter(this);
		mySQLiteAdapter.openToWrite();
		cursor = mySQLiteAdapter.queueAll();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (!cursor.getString(13).equals("")) {
					if (DataManager.isMN) {
						DataManager.setIndexOfName(cursor.getString(4));
					} else {
						DataManager.setIndexOfName(cursor.getString(5));
					}
					DataManager.setIndexOfNUid(cursor.getString(3));
					DataManager.setIndexOfContent(cursor.getString(13));
				}
			}
			cursor.close();
		}

		adapter.notifyDataSetChanged();
		lv.invalidateViews();

	}

	public void onDestroy() {
		super.onDestroy();

		mySQLiteAdapter.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Because the lists run in parallel, the position picks the matching uid string, which is
		// parsed into the current book id.
		DataManager.CURRENT_BOOK_UID = Integer.parseInt(DataManager.getIndexOfNUid(position));
		Intent intent = new Intent(ActivityNoteList.this, ActivityNoteEdit.class);
		startActivity(intent);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always returns to the library and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ActivityNoteList.this, ActivityLibrary.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

		DataManager.CURRENT_BOOK_UID = Integer.parseInt(DataManager.getIndexOfNUid(position));
		String str = "";
		// A note longer than 30 characters shows its first 27 characters plus "...", so a
		// 40-character note shows 30 characters; shorter notes show whole.
		if (DataManager.getIndexOfContent(position).length() > 30) {
			str = DataManager.getIndexOfContent(position).subSequence(0, 27) + "...";
		} else {
			str = DataManager.getIndexOfContent(position);
		}
		AlertDialog.Builder myDialog = new AlertDialog.Builder(this);

		myDialog.setTitle("Устгах");

		TextView text = new TextView(this);
		ViewGroup.LayoutParams dialogTxt_idLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		text.setLayoutParams(dialogTxt_idLayoutParams);
		text.setText(str);

		text.setPadding(15, 10, 15, 10);
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		myDialog.setView(layout);
		String delete = "Устгах", not = "Болих";
		if (!DataManager.isMN) {
			delete = "Delete";
			not = "Cancel";
		}
		myDialog.setPositiveButton(delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				// Writing an empty note drops the book from the list, since only non-empty notes
				// are loaded; relaunching with the same intent rebuilds the list.
				mySQLiteAdapter.update_byUID_Note(DataManager.CURRENT_BOOK_UID, "");
				Intent intent = getIntent();
				finish();
				startActivity(intent);

			}
		});

		myDialog.setNegativeButton(not, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		myDialog.show();

		// Returning true consumes the long press, so no item click follows.
		return true;
	}

}
