/*
 * Stands in for the device's media store under the "media" authority. A static list holds one
 * ContentValues per picture, and each id is its 1-based place in that list. The tests register
 * files through add, the app inserts rows through insert, and both go through insertRow, so they
 * share one numbering. install must run first in each test; it empties the list so ids restart at
 * 1.
 */
package com.privodex.tiltshiftfree;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The device's media store, which Robolectric lacks: rows of pictures by id, queried by their
 * content:// Uri and inserted by the app.
 */
public class FakeMediaStore extends ContentProvider {

	/**
	 * Its order must match the order of the values in the rows that query builds.
	 */
	static final String[] COLUMNS = { ImageColumns._ID, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_TAKEN,
			ImageColumns.DATA, ImageColumns.ORIENTATION };
	/**
	 * Row i has id i + 1, which the tests rely on to find a row from its Uri.
	 */
	static ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

	public static void install() {
		rows.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	/** Adds a picture file with its stored orientation and returns its content:// Uri. */
	public static Uri add(String path, int orientation) {
		ContentValues v = new ContentValues();
		v.put(ImageColumns.DATA, path);
		v.put(ImageColumns.ORIENTATION, orientation);
		return insertRow(v);
	}

	private static Uri insertRow(ContentValues v) {
		// The id is taken before adding, so it equals the size after adding, the number put on the
		// Uri; on an empty list both are 1.
		v.put(ImageColumns._ID, rows.size() + 1);
		rows.add(v);
		return ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// A numeric last segment selects that id alone, so an unknown id such as 99 gives an empty
		// cursor, and any other Uri gives every row; projection, selection and sort are ignored,
		// and bucket and date are fixed.
		MatrixCursor c = new MatrixCursor(COLUMNS);
		String last = uri.getLastPathSegment();
		for (ContentValues v : rows)
			if (!last.matches("\\d+") || v.getAsLong(ImageColumns._ID) == Long.parseLong(last))
				c.addRow(new Object[] { v.get(ImageColumns._ID), "Camera", 0, v.get(ImageColumns.DATA), v.get(ImageColumns.ORIENTATION) });
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copies the values so that the id put into them does not show up in the caller's object.
		return insertRow(new ContentValues(values));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
