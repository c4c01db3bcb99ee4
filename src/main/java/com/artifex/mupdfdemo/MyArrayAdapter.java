/*
 * Shows the note list: this adapter's own list gives each row's note, and DataManager's name list
 * at the same position gives the book title above it.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentador.must.R;

import java.util.List;

/**
 * The note list's rows: each note under the name of its book, from DataManager's parallel lists.
 */
public class MyArrayAdapter extends ArrayAdapter<String> {

	public MyArrayAdapter(Context context, List<String> notes) {
		super(context, R.layout.rownote, notes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title is read with DataManager.getIndexOfName at this position, so that list must
		// hold an entry for every note passed to the constructor.
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(R.layout.rownote, parent, false);
		((TextView) row.findViewById(R.id.name)).setText(DataManager.getIndexOfName(position));
		((TextView) row.findViewById(R.id.textView1)).setText(getItem(position));
		return row;
	}
}
