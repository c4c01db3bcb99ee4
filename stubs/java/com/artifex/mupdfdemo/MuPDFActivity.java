/*
 * STAND-IN for the MuPDF reader, which is not rebuilt here: no page is rendered. It opens the file
 * named by the intent's data, shows the book's name (or an error text when the file can't be read)
 * and the note button that opens ActivityNoteEdit for the open book.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.must.R;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());

		TextView docName = new TextView(this);
		docName.setId(R.id.docNameText);
		docName.setText(file.canRead() ? DataManager.CURRENT_BOOK_NAME : getString(R.string.open_failed));

		Button btnNote = new Button(this);
		btnNote.setId(R.id.btnNote);
		btnNote.setText("Note");
		btnNote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MuPDFActivity.this, ActivityNoteEdit.class));
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(docName);
		layout.addView(btnNote);
		setContentView(layout);
	}
}
