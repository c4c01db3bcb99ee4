/*
 * Shows the stored books as stacked rows of thumbnails, grouped either by category when the static
 * DataManager.TURUL is true or by a four-character key from column 14 when it is false. onCreate
 * opens the SQLiteAdapter, then picks the grouping and the language images from static DataManager
 * flags. Each thumbnail carries the book name in its tag and the uid in its content description,
 * and the click handlers read these back to open or delete the book. Changing the grouping, the
 * language or the stored books relaunches the activity, because the rows are built only in
 * onCreate.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentador.must.R;

import java.io.File;
import java.util.Collections;

/**
 * Implements both listener interfaces so the buttons and every generated thumbnail share one click
 * handler and one long-click handler.
 */
public class ActivityLibrary extends Activity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Opened in onCreate, replaced by a fresh handle in prepareByUliral, and closed in onDestroy
	 * and before a filter restart.
	 */
	private SQLiteAdapter mySQLiteAdapter;
	/**
	 * Reused for every query; each loop closes its cursor before the next query replaces it.
	 */
	Cursor cursor;
	DataManager dm;
	ImageView monstatlogo, lang;
	Button btnstore, btnnote, btnfilter;
	/**
	 * Set by onLongClick and read later by the dialog's delete button; it holds the thumbnail
	 * path, and the PDF path adds ".pdf".
	 */
	String deletepathDir;
	/**
	 * Static, but reassigned in every onCreate before the prepare methods inflate rows with it.
	 */
	private static LayoutInflater inflater = null;
	LinearLayout libraryCon;
	BitmapDrawable drawableThumb;
	ScrollView sc;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.library);
		// ActivityNoteEdit relaunches the note list on back only when this is "notelist", so
		// marking "library" makes back there just finish.
		DataManager.from = "library";
		dm = new DataManager();

		mySQLiteAdapter = new SQLiteAdapter(this);
		// Must be open before either prepare method runs its queries.
		mySQLiteAdapter.openToWrite();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		libraryCon = (LinearLayout) findViewById(R.id.libraryCon);
		sc = (ScrollView) findViewById(R.id.scrollView1);
		sc.scrollBy(0, -200);

		lang = (ImageView) findViewById(R.id.lang);
		monstatlogo = (ImageView) findViewById(R.id.imageView1);

		btnstore = (Button) findViewById(R.id.button1);
		btnstore.setOnClickListener(this);
		btnnote = (Button) findViewById(R.id.button4);
		btnnote.setOnClickListener(this);
		btnfilter = (Button) findViewById(R.id.button3);
		btnfilter.setOnClickListener(this);
		lang.setOnClickListener(this);

		// Both language branches choose the grouping the same way; only the English branch swaps
		// the store button, logo, language icon and filter images.
		if (DataManager.isMN) {
			if (DataManager.TURUL) {
				prepareByCategory();
				btnfilter.setBackgroundResource(R.drawable.category1);
			} else {
				prepareByUliral();
				btnfilter.setBackgroundResource(R.drawable.category2);
			}
		} else {
			btnstore.setBackgroundResource(R.drawable.btnstore_en);
			monstatlogo.setImageResource(R.drawable.monstatlogoeng);
			lang.setImageResource(R.drawable.mgl);
			if (DataManager.TURUL) {
				prepareByCategory();
				btnfilter.setBackgroundResource(R.drawable.category1_en);
			} else {
				prepareByUliral();
				btnfilter.setBackgroundResource(R.drawable.category2_en);
			}
		}

	}

	/**
	 * Builds one row per four-character group key. The keys go into the static
	 * DataManager.getUliral() list, cleared first, since a restarted screen builds before the old
	 * one's onDestroy clears it.
	 */
	public void prepareByUliral() {
		DataManager.getUliral().clear();
		// Closes the handle opened in onCreate and opens a new one, which the group queries below
		// use.
		mySQLiteAdapter.close();
		mySQLiteAdapter = new SQLiteAdapter(this);
		mySQLiteAdapter.openToWrite();

		cursor = mySQLiteAdapter.queueAll();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Only the first four characters of column 14 are kept as the group key, so a
				// value shorter than four characters makes substring throw
				// StringIndexOutOfBoundsException.
				if (!dm.checkUliral(cursor.getString(14))) {
					DataManager.setIndexOfUliral(cursor.getString(14).substring(0, 4));
				}
			}
			cursor.close();
		}
		// Sorted ascending, then walked from the end, so the rows come out in descending order;
		// keys 2012, 2013 and 2014 give rows 2014, 2013, 2012.
		Collections.sort(DataManager.getUliral());

		for (int i = DataManager.getUliral().size() - 1; i >= 0; i--) {

			final View view = inflater.inflate(R.layout.desc, null);
			LinearLayout bookCon = (LinearLayout) view.findViewById(R.id.bookCon);
			TextView label = (TextView) view.findViewById(R.id.label);
			label.setText((DataManager.getUliral().get(i)).substring(0, 4));
			RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(this, R.animator.rotate);
			label.setAnimation(rotate);
			// One thumbnail is added for each book this query returns for the current key.
			cursor = mySQLiteAdapter.queueFilterUliral(DataManager.getUliral().get(i));
			Resources r = this.getResources();
			// The 104 by 145 dp box is converted to pixels, for example 208 by 290 at density 2.0,
			// and serves both as the view size and as the decode target.
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, r.getDisplayMetrics());
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, r.getDisplayMetrics());
			if (cursor != null) {
				while (cursor.moveToNext()) {

					LinearLayout ll = new LinearLayout(this);
					ll.setPadding(25, 0, 25, 0);
					ll.setGravity(Gravity.BOTTOM);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					ll.setLayoutParams(lp);

					ImageView thumb = new ImageView(this);
					if (DataManager.isMN) {
						// Column 4 holds the Mongolian name and column 5 the English name; the tag
						// later becomes CURRENT_BOOK_NAME and the delete dialog's text.
						thumb.setTag(cursor.getString(4));
					} else {
						thumb.setTag(cursor.getString(5));
					}
					// The uid from column 3 is stored as text; onClick and onLongClick parse it
					// back with Integer.parseInt and use it as the file name.
					thumb.setContentDescription(cursor.getInt(3) + "");

					thumb.setOnClickListener(this);
					thumb.setOnLongClickListener(this);
					ViewGroup.LayoutParams lpt = new ViewGroup.LayoutParams(w, h);
					thumb.setLayoutParams(lpt);
					// The thumbnail file has the uid as its name, with no extension, in the app's
					// external files directory.
					String path = getExternalFilesDir(null).toString() + "/" + cursor.getString(3);
					Bitmap bm = decodeSampledBitmapFromUri(path, w, h);
					thumb.setImageBitmap(bm);
					ll.addView(thumb);

					bookCon.addView(ll);

				}
				cursor.close();
			}
			libraryCon.addView(view);
		}

	}

	/**
	 * Builds one row for each entry of dm.getCAT_NAME() in array order, labelled by language and
	 * filled by the category id at the same index; a category with no books still gets a labelled,
	 * empty row.
	 */
	public void prepareByCategory() {

		int size = dm.getCAT_NAME().length;
		for (int i = 0; i < size; i++) {

			final View view = inflater.inflate(R.layout.desc, null);
			LinearLayout bookCon = (LinearLayout) view.findViewById(R.id.bookCon);
			TextView label = (TextView) view.findViewById(R.id.label);

			if (DataManager.isMN) {
				label.setText(dm.getIndexOfCatname(i));
			} else {
				label.setText(dm.getIndexOfCatnameEN(i));
			}
			RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(this, R.animator.rotate);
			label.setAnimation(rotate);
			// The category id at index i is taken to match the label at the same index.
			cursor = mySQLiteAdapter.queueFilter(dm.getIndexOfCatid(i));
			Resources r = this.getResources();
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, r.getDisplayMetrics());
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, r.getDisplayMetrics());

			if (cursor != null) {
				while (cursor.moveToNext()) {
					LinearLayout ll = new LinearLayout(this);
					ll.setPadding(25, 0, 25, 0);
					ll.setGravity(Gravity.BOTTOM);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					ll.setLayoutParams(lp);

					ImageView thumb = new ImageView(this);
					if (DataManager.isMN) {
						thumb.setTag(cursor.getString(4));
					} else {
						thumb.setTag(cursor.getString(5));
					}
					thumb.setContentDescription(cursor.getInt(3) + "");
					thumb.setOnClickListener(this);
					thumb.setOnLongClickListener(this);
					ViewGroup.LayoutParams lpt = new ViewGroup.LayoutParams(w, h);
					thumb.setLayoutParams(lpt);
					String path = getExternalFilesDir(null).toString() + "/" + cursor.getString(3);
					Bitmap bm = decodeSampledBitmapFromUri(path, w, h);
					thumb.setImageBitmap(bm);
					ll.addView(thumb);

					bookCon.addView(ll);
				}
				cursor.close();
			}
			libraryCon.addView(view);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The group list is static; the next instance clears it again before it builds, as a
		// restarted screen builds before this onDestroy.
		DataManager.getUliral().clear();
		// Closed here even after a filter toggle already closed it before restarting.
		mySQLiteAdapter.close();

		System.gc();
	}

	@Override
	public void onClick(View v) {
		if (v == btnstore) {

			Intent intent = new Intent(ActivityLibrary.this, ActivityStore.class);
			startActivity(intent);
			finish();

		} else if (v == btnnote) {

			Intent intent = new Intent(ActivityLibrary.this, ActivityNoteList.class);
			startActivity(intent);
			finish();

		} else if (v == btnfilter) {

			// Because TURUL is static, the relaunched instance builds the other grouping.
			DataManager.TURUL = !DataManager.TURUL;
			mySQLiteAdapter.close();
			restart();

		} else if (v == lang) {

			// The relaunched instance reads the flipped isMN and picks the other language's images
			// and names.
			DataManager.isMN = !DataManager.isMN;
			Intent intent = new Intent(ActivityLibrary.this, ActivityLibrary.class);
			startActivity(intent);
			finish();

		} else {

			// open a book with muPDF library
			DataManager.CURRENT_BOOK_NAME = v.getTag().toString();
			DataManager.CURRENT_BOOK_UID = Integer.parseInt("" + v.getContentDescription());

			// A uid of 57 gives <external files dir>/57.pdf; this activity is not finished, so
			// back returns to the library.
			String pathDir = getExternalFilesDir(null).toString() + "/" + v.getContentDescription().toString() + ".pdf";
			Uri uri = Uri.parse(pathDir);
			Intent intent = new Intent(ActivityLibrary.this, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// Records the pressed book as current so the dialog's delete button can remove it by uid.
		DataManager.CURRENT_BOOK_NAME = v.getTag().toString();
		DataManager.CURRENT_BOOK_UID = Integer.parseInt("" + v.getContentDescription());
		// Without an extension this is the thumbnail's path; the delete step appends ".pdf" for
		// the book file.
		deletepathDir = getExternalFilesDir(null).toString() + "/" + v.getContentDescription().toString();

		AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
		if (DataManager.isMN) {
			myDialog.setTitle("Устгах");
		} else {
			myDialog.setTitle("Delete");
		}

		TextView text = new TextView(this);
		ViewGroup.LayoutParams dialogTxt_idLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		text.setLayoutParams(dialogTxt_idLayoutParams);
		if (DataManager.isMN) {
			text.setText(v.getTag().toString() + " устгах уу?");
		} else {
			text.setText(v.getTag().toString() + "?");
		}

		text.setPadding(15, 10, 15, 10);
		text.setTextColor(Color.WHITE);
		text.setTextSize(15);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		myDialog.setView(layout);

		// isMN picks the Mongolian labels; otherwise the buttons read Delete and Cancel.
		String delete = "Устгах", not = "Болих";
		if (!DataManager.isMN) {
			delete = "Delete";
			not = "Cancel";
		}
		myDialog.setPositiveButton(delete, new DialogInterface.OnClickListener() {
			// Removes the database row first, then both files, then relaunches so the rows are
			// rebuilt without the book.
			public void onClick(DialogInterface arg0, int arg1) {

				// delete from database
				mySQLiteAdapter.delete_byUID(DataManager.CURRENT_BOOK_UID);

				// delete thumbnail and pdf from storage
				File file = new File(deletepathDir);
				// The existence checks let a missing thumbnail or PDF be skipped without failing
				// the delete.
				if (file.exists()) {
					file.delete();
				}
				File file2 = new File(deletepathDir + ".pdf");
				if (file2.exists()) {
					file2.delete();
				}

				restart();

			}
		});

		// The empty listener just lets the dialog dismiss.
		myDialog.setNegativeButton(not, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});

		myDialog.show();
		// Returning true consumes the long press, so no click is also delivered to open the book.
		return true;
	}

	/**
	 * Starts a fresh instance before finishing this one; the static DataManager flags carry the
	 * grouping and language into it.
	 */
	public void restart() {

		// reload the library
		Intent intent = new Intent(ActivityLibrary.this, ActivityLibrary.class);
		startActivity(intent);
		finish();

	}

	// Decodes image and scales it to reduce memory consumption
	public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight without allocating pixels, and the
		// second pass uses them to size the decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Divides the smaller side by its own target and rounds; 600 by 800 against 208 by 290 gives
	 * round(600/208) = 3. BitmapFactory rounds that down to a power of two, 2, and treats 0, such
	 * as round(100/290) for a thin wide image, as 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

}
