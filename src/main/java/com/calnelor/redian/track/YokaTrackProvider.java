/*
 * Serves statistics hits from one SQLite table behind a ContentProvider. The UriMatcher sorts each
 * URI into the whole table or one row by id, and DatabaseHelper creates the table on first use.
 * query, insert, update and delete each open the database through that helper. Every write
 * notifies observers of the URI it touched, and query cursors register on their URI, so an
 * observing cursor hears of later changes.
 */
package com.calnelor.redian.track;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Stored statistics hits (table track: _id, _url URL-encoded, _time in ms) on SQLite.
 * CONTENT_URI is every row; CONTENT_URI/<id> one row. A null selection means all rows.
 */
public class YokaTrackProvider extends ContentProvider {

	/**
	 * Must equal the authority the provider is registered under, since CONTENT_URI and the matcher
	 * are both built from it.
	 */
	public static final String AUTHORITY = "com.calnelor.fmyoudian.track";

	private static final String DB_NAME = "track.db";
	/**
	 * Raising this runs onUpgrade, which drops every stored hit.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "track";

	private static final int TRACKS = 1;
	private static final int TRACK_ID = 2;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, TABLE, TRACKS);
		// # matches only digits, so ContentUris.parseId always gets a number for TRACK_ID.
		sMatcher.addURI(AUTHORITY, TABLE + "/#", TRACK_ID);
	}

	public static final class TrackColumns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
		/** the hit URL, URL-encoded (UTF-8) */
		public static final String URL = "_url";
		/** when the hit happened, System.currentTimeMillis() */
		public static final String TIME = "_time";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calnelor.track";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.calnelor.track";
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		private TrackColumns() {
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _url is NOT NULL, so inserting values without it fails and insert() below returns
			// null.
			db.execSQL("CREATE TABLE " + TABLE + " (" + TrackColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TrackColumns.URL + " TEXT NOT NULL, " + TrackColumns.TIME + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The rows are dropped, not migrated, so hits not yet sent are lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		// Only builds the helper; the database file is opened by the first getReadableDatabase or
		// getWritableDatabase call.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case TRACKS:
			return TrackColumns.CONTENT_TYPE;
		case TRACK_ID:
			return TrackColumns.CONTENT_ITEM_TYPE;
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		switch (sMatcher.match(uri)) {
		case TRACKS:
			break;
		case TRACK_ID:
			// The query builder ANDs this id condition with any selection the caller passes.
			qb.appendWhere(TrackColumns._ID + "=" + ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (TextUtils.isEmpty(sortOrder))
			sortOrder = TrackColumns.DEFAULT_SORT_ORDER;
		Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on this URI so that notifyChange from the write methods reaches it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != TRACKS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert gives -1 on failure, and the caller then gets null instead of a
		// row URI.
		if (id < 0)
			return null;
		Uri row = ContentUris.withAppendedId(TrackColumns.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The WHERE clause for uri + selection; "1" (all rows, counted) when there is none. */
	private static String where(Uri uri, String selection) {
		switch (sMatcher.match(uri)) {
		case TRACKS:
			return TextUtils.isEmpty(selection) ? "1" : selection;
		case TRACK_ID:
			String id = TrackColumns._ID + "=" + ContentUris.parseId(uri);
			// Example: track/7 with selection "_time<?" gives "_id=7 AND (_time<?)". The
			// parentheses keep an OR inside the selection from bypassing the id check.
			return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

}
