/*
 * Binds the store's TableBook list to row views, reusing a recycled view when one is given. The
 * title follows DataManager.isMN, and the cover URL goes to this adapter's ImageLoader.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentador.must.R;

import java.util.List;

/**
 * The store's rows: each book's cover, loaded by the ImageLoader, and its title in the current
 * language.
 */
public class LazyAdapter extends BaseAdapter {

	private List<TableBook> data;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, List<TableBook> d) {
		data = d;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row still shows the previous book until the lines below overwrite it;
		// DisplayImage retags the thumb, so a late cover for the old book is dropped.
		if (convertView == null)
			vi = inflater.inflate(R.layout.row, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		ImageView thumb = (ImageView) vi.findViewById(R.id.thumb);

		TableBook book = data.get(position);
		// isMN is read each time a row is bound, so a language switch shows on rows bound after
		// it.
		title.setText(DataManager.isMN ? book.getBook_name() : book.getBook_name_eng());
		imageLoader.DisplayImage(book.getCover_img_link(), thumb);
		return vi;
	}
}
