/*
 * Edits the note text of the book whose uid is in DataManager.CURRENT_BOOK_UID. It loads the
 * Content13 column on create and on resume, and it writes the EditText back on every pause through
 * update_byUID_Note, so leaving the screen saves the note without a button.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.must.R;

public class ActivityNoteEdit extends Activity {
	
	private SQLiteAdapter mySQLiteAdapter;
	Cursor cursor;
	EditText etext;
	TextView tolgoi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteedit);
		
		etext = (EditText)findViewById(R.id.editText1);
		tolgoi = (TextView)findViewById(R.id.tolgoi);
		
		mySQLiteAdapter = new SQLiteAdapter(this);
		mySQLiteAdapter.openToWrite();
	
		populateFields();
		
		if (!DataManager.isMN) {
			tolgoi.setText("Bookmark");
		}
		
	}

	private void populateFields() {
		// A uid of 0 skips the query and leaves the field as it is.
		if (DataManager.CURRENT_BOOK_UID != 0) {
			Cursor cursor = mySQLiteAdapter.fetchNote(DataManager.CURRENT_BOOK_UID);
			startManagingCursor(cursor);
			etext.setText(cursor.getString(cursor.getColumnIndexOrThrow("Content13")));
		}
	}
	
	public void onPause(){
		super.onPause();
		// Saving on every pause means both back and switching away persist the text.
		saveState();
	}

	private void saveState() {
		String body = etext.getText().toString();
		mySQLiteAdapter.update_byUID_Note(DataManager.CURRENT_BOOK_UID, body);
	}
	
	public void onDestroy(){
		mySQLiteAdapter.close();
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
    	if (keyCode == KeyEvent.KEYCODE_BACK ){
    		
    		// DataManager.from is set to "notelist" by ActivityNoteList and to "library" by
    		// ActivityLibrary, so back relaunches the list only when the editor was opened from
    		// it.
    		if(DataManager.from.equals("notelist")){
    			Intent intent = new Intent(ActivityNoteEdit.this, ActivityNoteList.class);
     			startActivity(intent);
    		}
    		finish();
    		return true;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    	
	}
		
}
