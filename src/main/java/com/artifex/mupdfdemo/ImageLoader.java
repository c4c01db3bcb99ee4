/*
 * Shows a cover in an ImageView, taking it from an in-memory map keyed by URL, else from a file in
 * the cache folder, else by downloading that file first. DisplayImage runs on the UI thread and
 * starts a LoadTask only on a memory miss. The task does the file and network work in
 * doInBackground and fills the map in onPostExecute. The view's tag holds the URL it last asked
 * for, so a late result only lands on a view still waiting for it.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads covers from their URLs off the UI thread, keeping them in memory and in a cache folder.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "covers");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Tagged before either branch, so a task still running for an earlier URL finds a
		// different tag and leaves this view alone.
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears a recycled view's old cover while the new one loads.
			imageView.setImageDrawable(null);
			new LoadTask(imageView, url).execute();
		}
	}

	private Bitmap getBitmap(String url) {
		// The file is named by the URL's hashCode, so a later load of the same URL finds the file
		// and skips the download.
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists())
				download(url, f);
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			// A failed download or decode deletes the partial file, so the next load tries again;
			// the null return is ignored by onPostExecute.
			e.printStackTrace();
			f.delete();
			return null;
		}
	}

	/** Copies what the URL serves into the file. */
	public static void download(String url, File f) throws IOException {
		InputStream is = new URL(url).openStream();
		OutputStream os = new FileOutputStream(f);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		os.close();
		is.close();
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String url;

		LoadTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		protected Bitmap doInBackground(Void... params) {
			return getBitmap(url);
		}

		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			memoryCache.put(url, bitmap);
			// a recycled row may show another book by now
			if (url.equals(imageView.getTag()))
				imageView.setImageBitmap(bitmap);
		}
	}
}
