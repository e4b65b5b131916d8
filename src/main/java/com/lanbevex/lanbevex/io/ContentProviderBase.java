/*
 * Exposes the SQLite tables of the DBBase singleton through the ContentResolver. A static
 * UriMatcher turns each path under the provider authority into an integer code. delete, insert,
 * query and update each switch on that code to pick a table name, then call the matching
 * SQLiteDatabase method. Writes notify observers of the URI, and query registers its cursor on the
 * URI it was asked for, so cursors watching that URI are told about changes. The two joined paths
 * are handled only by query.
 */
package com.lanbevex.lanbevex.io;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;

/**
 * Content provider over the tables of DBBase; each URI path under com.lanbevex.provider maps to one
 * table or a joined pair of tables.
 */
public class ContentProviderBase extends ContentProvider implements
		E.ContentProvider, E.DataBase {
	private static final String TAG = "ContentProviderBase";
	/**
	 * NO_MATCH makes an unregistered path return -1, which matches no case in any switch.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * These are only switch keys; their values just need to be distinct.
	 */
	private static final int URI_SERVER = 0x00;
	private static final int URI_COLLECTION = 0x01;
	private static final int URI_PAGE = 0x02;
	private static final int URI_COMMENT = 0x03;
	private static final int URI_USER = 0x04;
	private static final int URI_COLLECTION_USER = 0x05;
	private static final int URI_COLLECTION_PAGE = 0x06;
	private static final int URI_LETTER = 0x07;
	private static final int URI_STROLL = 0x08;
	private static final int URI_STROLL_PAGE = 0x09;
	private static final int URI_COMMENT_USER = 0x0A;
	private static final int URI_STROLL_COLLECTION = 0x0B;
	static {
		// No path is registered with an id segment, so a URI with a row id appended (such as the
		// one insert returns) does not match anything.
		sUriMatcher.addURI("com.lanbevex.provider", "server", URI_SERVER);
		sUriMatcher
				.addURI("com.lanbevex.provider", "collection", URI_COLLECTION);
		sUriMatcher.addURI("com.lanbevex.provider", "page", URI_PAGE);
		sUriMatcher.addURI("com.lanbevex.provider", "comment", URI_COMMENT);
		sUriMatcher.addURI("com.lanbevex.provider", "user", URI_USER);
		sUriMatcher.addURI("com.lanbevex.provider", "collection_user",
				URI_COLLECTION_USER);
		sUriMatcher.addURI("com.lanbevex.provider", "collection_page",
				URI_COLLECTION_PAGE);
		sUriMatcher.addURI("com.lanbevex.provider", "letter", URI_LETTER);
		sUriMatcher.addURI("com.lanbevex.provider", "stroll", URI_STROLL);
		sUriMatcher.addURI("com.lanbevex.provider", "stroll_collection",
				URI_STROLL_COLLECTION);
		sUriMatcher.addURI("com.lanbevex.provider", "stroll_page",
				URI_STROLL_PAGE);
		sUriMatcher.addURI("com.lanbevex.provider", "comment_user",
				URI_COMMENT_USER);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A URI matching no case, including the two joined paths, deletes nothing and returns 0.
		int ret = 0;
		SQLiteDatabase db = DBBase.getInstance().getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case URI_SERVER:
			ret = db.delete("Server", selection, selectionArgs);
			break;
		case URI_COLLECTION:
			ret = db.delete("Collection", selection, selectionArgs);
			break;
		case URI_PAGE:
			ret = db.delete("Page", selection, selectionArgs);
			break;
		case URI_COMMENT:
			ret = db.delete("Comment", selection, selectionArgs);
			break;
		case URI_USER:
			ret = db.delete("User", selection, selectionArgs);
			break;
		case URI_COLLECTION_PAGE:
			ret = db.delete("CollectionPage", selection, selectionArgs);
			break;
		case URI_LETTER:
			ret = db.delete("Letter", selection, selectionArgs);
			break;
		case URI_STROLL:
			ret = db.delete("Stroll", selection, selectionArgs);
			break;
		case URI_STROLL_COLLECTION:
			ret = db.delete("StrollCollection", selection, selectionArgs);
			break;
		case URI_STROLL_PAGE:
			ret = db.delete("StrollPage", selection, selectionArgs);
			break;
		}
		DebugBase.Log(TAG, "delete uri[" + uri + "]");
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// id stays 0 for an unmatched URI, and SQLiteDatabase.insert returns -1 on failure.
		// Neither passes the id > 0 check, so the input URI comes back unchanged and no one is
		// notified.
		long id = 0;
		SQLiteDatabase db = DBBase.getInstance().getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case URI_SERVER:
			id = db.insert("Server", null, values);
			break;
		case URI_COLLECTION:
			id = db.insert("Collection", null, values);
			break;
		case URI_PAGE:
			id = db.insert("Page", null, values);
			break;
		case URI_COMMENT:
			id = db.insert("Comment", null, values);
			break;
		case URI_USER:
			id = db.insert("User", null, values);
			break;
		case URI_COLLECTION_PAGE:
			id = db.insert("CollectionPage", null, values);
			break;
		case URI_LETTER:
			id = db.insert("Letter", null, values);
			break;
		case URI_STROLL:
			id = db.insert("Stroll", null, values);
			break;
		case URI_STROLL_COLLECTION:
			id = db.insert("StrollCollection", null, values);
			break;
		case URI_STROLL_PAGE:
			id = db.insert("StrollPage", null, values);
			break;
		}
		DebugBase.Log(TAG, "insert uri[" + uri + "]");
		if (id > 0) {
			Uri newUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(newUri, null);
			return newUri;
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		// No setup is done here; every operation fetches the DBBase singleton when it runs.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Always left null, so queries run without a LIMIT clause.
		String strLimit = null;

		switch (sUriMatcher.match(uri)) {
		case URI_SERVER:
			qb.setTables("Server");
			break;
		case URI_COLLECTION:
			qb.setTables("Collection");
			break;
		case URI_PAGE:
			qb.setTables("Page");
			break;
		case URI_COMMENT:
			qb.setTables("Comment");
			break;
		case URI_USER:
			qb.setTables("User");
			break;
		case URI_COLLECTION_USER:
			// CROSS JOIN has no ON condition: 3 collections and 4 users give 12 rows. The caller's
			// selection must supply the join condition, and shared column names need table
			// prefixes.
			qb.setTables("Collection" + " CROSS JOIN " + "User");
			break;
		case URI_COMMENT_USER:
			qb.setTables("Comment" + " CROSS JOIN " + "User");
			break;
		case URI_COLLECTION_PAGE:
			qb.setTables("CollectionPage");
			break;
		case URI_LETTER:
			qb.setTables("Letter");
			break;
		case URI_STROLL:
			qb.setTables("Stroll");
			break;
		case URI_STROLL_COLLECTION:
			qb.setTables("StrollCollection");
			break;
		case URI_STROLL_PAGE:
			qb.setTables("StrollPage");
			break;
		default:
			// Logs the match code, -1 for an unknown path; no table is set before the query below
			// runs.
			DebugBase.Log(TAG, "query default " + sUriMatcher.match(uri));
		}

		SQLiteDatabase db = DBBase.getInstance().getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, strLimit);
		DebugBase.Log(TAG, "query uri[" + uri + "] selection[" + selection
				+ "] count[" + c.getCount() + "]");
		// Registering on the requested URI lets the notifyChange calls in delete, insert and
		// update reach this cursor.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// An unmatched URI updates nothing and returns 0.
		int count = 0;
		SQLiteDatabase db = DBBase.getInstance().getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case URI_SERVER:
			count = db.update("Server", values, selection, selectionArgs);
			break;
		case URI_COLLECTION:
			count = db.update("Collection", values, selection,
					selectionArgs);
			break;
		case URI_PAGE:
			count = db.update("Page", values, selection, selectionArgs);
			break;
		case URI_COMMENT:
			count = db.update("Comment", values, selection, selectionArgs);
			break;
		case URI_USER:
			count = db.update("User", values, selection, selectionArgs);
			break;
		case URI_COLLECTION_PAGE:
			count = db.update("CollectionPage", values, selection,
					selectionArgs);
			break;
		case URI_LETTER:
			count = db.update("Letter", values, selection, selectionArgs);
			break;
		case URI_STROLL:
			count = db.update("Stroll", values, selection, selectionArgs);
			break;
		case URI_STROLL_COLLECTION:
			count = db.update("StrollCollection", values, selection,
					selectionArgs);
			break;
		case URI_STROLL_PAGE:
			count = db
					.update("StrollPage", values, selection, selectionArgs);
			break;
		}
		DebugBase.Log(TAG, "update uri[" + uri + "]");
		// As in delete, observers are notified whatever the count.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
