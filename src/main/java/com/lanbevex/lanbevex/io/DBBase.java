/*
 * Keeps the app's local SQLite copy of users, collections, pages, comments, letters, stroll lists,
 * per-page comment counters and cached file paths, with upsert, lookup, clear and delete methods
 * over them. One process-wide helper is built by init(Context) and reached through getInstance(),
 * and onCreate and onUpgrade build or migrate the schema. Writers open a transaction on the
 * helper's writable database, catch any Throwable, log it, return false and then end the
 * transaction. Because they all use that same database, a writer that calls another writer
 * (insertPage calling insertUser, for instance) runs the inner one as a nested transaction of the
 * outer. Collections, pages and comments carry a server id plus a local id assigned here as MAX+1,
 * and the Owner columns hold bit masks that upserts OR together and the clear methods strip bit by
 * bit.
 */
package com.lanbevex.lanbevex.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbevex.lanbevex.net.URLAddressBase;
import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.Comment;
import com.lanbevex.lanbevex.ps.Letter;
import com.lanbevex.lanbevex.ps.PageInfo;
import com.lanbevex.lanbevex.ps.StrollCollectionInfo;
import com.lanbevex.lanbevex.ps.StrollInfo;
import com.lanbevex.lanbevex.ps.StrollPageInfo;
import com.lanbevex.lanbevex.ps.UpdateInfo;
import com.lanbevex.lanbevex.ps.UserInfo;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.LetterUserList;
import com.lanbevex.lanbevex.util.ObservableBase;
import com.lanbevex.lanbevex.util.PageList;
import com.lanbevex.lanbevex.util.Util;

import java.util.ArrayList;
import java.util.Observer;
import java.util.Random;

/**
 * The constructor is private, so callers reach the single instance only through init and
 * getInstance.
 */
public class DBBase extends SQLiteOpenHelper implements E.DataBase, E.PS, E.DefaultImageId, E.ObservableDataType, E.SortType {

	private static final String TAG = "DBBase";
	/**
	 * Static, so it outlives any single caller; the constructor sets it from the Context passed to
	 * init.
	 */
	private static Context mContext = null;
	/**
	 * Set once by init; getInstance returns null until then.
	 */
	private static DBBase mInstance = null;
	/**
	 * Static and created eagerly, so observers registered through addObserver are shared by every
	 * user of the helper.
	 */
	private static ObservableBase mObservable = new ObservableBase();
	/**
	 * The database file name is the app name plus ".db"; a different name makes the helper open a
	 * new, empty file and run onCreate on it.
	 */
	private static final String NAME = ApplicationBase.getAppName()+".db";
	/**
	 * Schema version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade with
	 * the stored version, so every raise needs a matching step in onUpgrade and the same change in
	 * the CREATE strings below.
	 */
	private static final int VERSION = 44;
	/**
	 * Prefix joined with a table name in dropDB; IF EXISTS lets the drop succeed on a database
	 * where that table was never created.
	 */
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	
	/**
	 * Server table: one row per known server address with its type; getServerAddress picks among
	 * the rows of one type.
	 */
	private static final String CREATE_TABLE_SERVER = "CREATE TABLE Server" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
			  "URL VARCHAR(256) NOT NULL DEFAULT ''," + 
			  "Port INTEGER NOT NULL DEFAULT 0," + 
			  "ServerType INTEGER NOT NULL DEFAULT 0)";

	/**
	 * One row per UserId, since insertUser upserts on that column. Owner is a bit mask merged by
	 * OR, and SortType defaults to 2 and is read and written by getSortType and setSortType when
	 * no collection is given.
	 */
	private static final String CREATE_TABLE_USER = "CREATE TABLE User" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
			  "UserId INTEGER NOT NULL DEFAULT 0," + 
			  "PortraitUrl VARCHAR(256) NOT NULL DEFAULT ''," + 
	          "Email VARCHAR(256) NOT NULL DEFAULT ''," + 
			  "NickName VARCHAR(32) NOT NULL DEFAULT ''," + 
			  "Remarks VARCHAR(32) NOT NULL DEFAULT ''," +
			  "Credit INTEGER NOT NULL DEFAULT 0," + 
			  "PhoneNumber VARCHAR(32) NOT NULL DEFAULT ''," + 
			  "Gender INTEGER NOT NULL DEFAULT 0," + 
			  "Birthday VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "LocationProvinceId INTEGER NOT NULL DEFAULT 0," + 
			  "LocationCityId INTEGER NOT NULL DEFAULT 0," + 
	          "HometownProvinceId INTEGER NOT NULL DEFAULT 0," + 
	          "HometownCityId INTEGER NOT NULL DEFAULT 0," + 
			  "Introduce VARCHAR(256) NOT NULL DEFAULT ''," +
			  "Relation INTEGER NOT NULL DEFAULT -1," + 
			  "Version VARCHAR(64) NOT NULL DEFAULT ''," +
			  "FriendVersion VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CollectionCount INTEGER NOT NULL DEFAULT 0," + 
			  "Owner INTEGER NOT NULL DEFAULT 0," + 
			  "ChangeState INTEGER NOT NULL DEFAULT 0," + 
			  "UpdateState INTEGER NOT NULL DEFAULT 0," +
			  "SortType INTEGER NOT NULL DEFAULT 2)";

	/**
	 * CollectionLocalId is the app's own id, assigned as MAX+1 in insertCollection, while
	 * CollectionServerId stays 0 until the item exists on the server. ChangeState 2 marks a synced
	 * collection deleted locally, and resetUpdateState sets UpdateState back to 0.
	 * CollectionPrivacy defaults to 1, the same value getCollectionPrivacy returns for a missing
	 * row.
	 */
	private static final String CREATE_TABLE_COLLECTION = "CREATE TABLE Collection" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
			  "CollectionLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "CollectionServerId INTEGER NOT NULL DEFAULT 0," + 
	          "Owner INTEGER NOT NULL DEFAULT 0," + 
	          "CollectionVersion VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CollectionName VARCHAR(256) NOT NULL DEFAULT ''," + 
			  "CollectionCover VARCHAR(256) NOT NULL DEFAULT ''," + 
			  "UserId INTEGER NOT NULL DEFAULT 0," + 
			  "CollectionCreateTime VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CollectionUpdateTime VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CollectionPageCount INTEGER NOT NULL DEFAULT 0," + 
			  "CollectionFavoriteCount INTEGER NOT NULL DEFAULT 0," + 
			  "CollectionIsFavorite INTEGER NOT NULL DEFAULT 0," + 
			  "FavoriteCreateTime VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "FavoriteVersion VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CollectionCommentCount INTEGER NOT NULL DEFAULT 0," +
			  "CollectionPrivacy INTEGER NOT NULL DEFAULT 1," + 
			  "ChangeState INTEGER NOT NULL DEFAULT 0," + 
	          "UpdateState INTEGER NOT NULL DEFAULT 0," +
			  "SortType INTEGER NOT NULL DEFAULT 2)";

	/**
	 * Works like Collection: PageLocalId comes from MAX+1 in insertPage, PageServerId is 0 for
	 * pages not yet on the server, and ChangeState 2 marks synced pages deleted locally, which
	 * getPageList filters out. The collections a page belongs to are kept apart, in CollectionPage
	 * and PageFrom.
	 */
	private static final String CREATE_TABLE_PAGE = "CREATE TABLE Page" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "PageLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "PageServerId INTEGER NOT NULL DEFAULT 0," + 
			  "UserId INTEGER NOT NULL DEFAULT 0," + 
	          "Owner INTEGER NOT NULL DEFAULT 0," +
			  "PageCreateTime VARCHAR(64) NOT NULL DEFAULT '',"+
			  "PageUpdateTime VARCHAR(64) NOT NULL DEFAULT '',"+
			  "PageEventTime VARCHAR(64) NOT NULL DEFAULT '',"+
			  "PageWeather INTEGER NOT NULL DEFAULT 0," + 
			  "PageCommentCount INTEGER NOT NULL DEFAULT 0," + 
			  "PageReadCount INTEGER NOT NULL DEFAULT 0," +
			  "PageIsFavorite INTEGER NOT NULL DEFAULT 0," + 
			  "PageFavoriteCount INTEGER NOT NULL DEFAULT 0," + 
			  "FavoriteCreateTime VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "FavoriteVersion VARCHAR(64) NOT NULL DEFAULT ''," +
			  "PageTitle VARCHAR(256) NOT NULL DEFAULT ''," + 
	          "PagePrivacy INTEGER NOT NULL DEFAULT 1," +
			  "PageContent TEXT NOT NULL DEFAULT ''," + 
			  "PageSummary VARCHAR(256) NOT NULL DEFAULT ''," +
			  "PageSumImg VARCHAR(128) NOT NULL DEFAULT ''," +
			  "PageVersion VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "PageNeedUpdate INTEGER NOT NULL DEFAULT 0," +
			  "ChangeState INTEGER NOT NULL DEFAULT 0," + 
			  "UpdateState INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Comment rows are matched by CommentServerId when it is known, else by CommentLocalId.
	 * PageLocalId ties them to a page so deletePage and clearComment can remove them, and the
	 * Replied columns, added in the upgrade step from version 42, hold a copy of the comment being
	 * answered.
	 */
	private static final String CREATE_TABLE_COMMENT = "CREATE TABLE Comment" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
			  "CommentServerId INTEGER NOT NULL DEFAULT 0," +
	          "CommentLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "PageLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "UserId INTEGER NOT NULL DEFAULT 0," + 
			  "CommentTime VARCHAR(64) NOT NULL DEFAULT ''," + 
			  "CommentContent TEXT NOT NULL DEFAULT ''," + 
			  "CommentAnonymous INTEGER NOT NULL DEFAULT 0," +
			  "CommentVersion VARCHAR(64) NOT NULL DEFAULT ''," +
			  "RepliedCommentServerId INTEGER NOT NULL DEFAULT 0," +
			  "RepliedUserId INTEGER NOT NULL DEFAULT 0," +
			  "RepliedCommentTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "RepliedCommentContent TEXT NOT NULL DEFAULT ''," +
			  "RepliedCommentAnonymous INTEGER NOT NULL DEFAULT 0," +
			  "RepliedCommentVersion VARCHAR(64) NOT NULL DEFAULT ''," +
			  "RepliedCommentState INTEGER NOT NULL DEFAULT 0," +
			  "Owner INTEGER NOT NULL DEFAULT 0," +
			  "ChangeState INTEGER NOT NULL DEFAULT 0," +
	          "UpdateState INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Links a collection and a page by local ids. insertCollectionPage writes ChangeState from an
	 * UpdateInfo state, updateCollectionPage later resets it or deletes the link, and
	 * getPageCollectionIds ignores links with ChangeState 2.
	 */
	private static final String CREATE_TABLE_COLLECTION_PAGE = "CREATE TABLE CollectionPage" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "CollectionLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "PageLocalId INTEGER NOT NULL DEFAULT 0," +
			  "ChangeState INTEGER NOT NULL DEFAULT 0," + 
			  "UpdateState INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Maps a URL to a local file path, separately for each UseType and ImageCompress level;
	 * lookups by URL bind it as a query argument.
	 */
	private static final String CREATE_TABLE_FILE_CACHE = "CREATE TABLE FileCache" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "URL VARCHAR(256) NOT NULL DEFAULT ''," +
			  "UseType INTEGER NOT NULL DEFAULT 1,"+
			  "Path VARCHAR(512) NOT NULL DEFAULT ''," + 
			  "ImageCompress INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Records under which collection, and for which owner bits, a page is listed;
	 * CollectionLocalId 0 is the link that names no collection, and getPageList joins on this
	 * table.
	 */
	private static final String CREATE_TABLE_PAGE_FROM = "CREATE TABLE PageFrom" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "CollectionLocalId INTEGER NOT NULL DEFAULT 0," + 
			  "Owner INTEGER NOT NULL DEFAULT 0," + 
			  "PageLocalId INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Letter rows are upserted by LetterId when it is positive; LetterType defaults to 5, the type
	 * that getLetterUserList and deleteLetterByUserId select.
	 */
	private static final String CREATE_TABLE_LETTER = "CREATE TABLE Letter" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "LetterId INTEGER NOT NULL DEFAULT 0," +
			  "UserId INTEGER NOT NULL DEFAULT 0," +
	          "IsSender INTEGER NOT NULL DEFAULT 0," +
			  "LetterType INTEGER NOT NULL DEFAULT 5," +
			  "LetterContent VARCHAR(512) NOT NULL DEFAULT ''," +
			  "LetterTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "LetterReplied INTEGER NOT NULL DEFAULT 0," +
			  "LetterRead INTEGER NOT NULL DEFAULT 0," +
			  "LetterVersion VARCHAR(64) NOT NULL DEFAULT ''," +
	          "Owner INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Stroll rows are matched by StrollServerId only; StrollItemCount was added in the upgrade
	 * step from version 40.
	 */
	private static final String CREATE_TABLE_STROLL = "CREATE TABLE Stroll" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "StrollServerId INTEGER NOT NULL DEFAULT 0," +
			  "StrollName VARCHAR(256) NOT NULL DEFAULT ''," +
			  "StrollCover VARCHAR(256) NOT NULL DEFAULT ''," +
	          "StrollCreateTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollType INTEGER NOT NULL DEFAULT 0," +
			  "StrollItemCount INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Collections listed under a stroll, matched by StrollCollectionServerId on insert and cleared
	 * per StrollServerId.
	 */
	private static final String CREATE_TABLE_STROLL_COLLECTION = "CREATE TABLE StrollCollection" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "StrollIndex INTEGER NOT NULL DEFAULT 0," +
			  "StrollCollectionServerId INTEGER NOT NULL DEFAULT 0," +
			  "StrollServerId INTEGER NOT NULL DEFAULT 0," +
			  "CollectionServerId INTEGER NOT NULL DEFAULT 0," +
			  "StrollCollectionName VARCHAR(256) NOT NULL DEFAULT ''," +
			  "StrollCollectionCover VARCHAR(256) NOT NULL DEFAULT ''," +
			  "UserId INTEGER NOT NULL DEFAULT 0," +
			  "StrollCollectionPageCount INTEGER NOT NULL DEFAULT 0," +
	          "StrollCollectionCreateTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollCollectionVersion VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollCollectionIsFavorite INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Pages listed under a stroll, matched by StrollPageServerId on insert and cleared per
	 * StrollServerId.
	 */
	private static final String CREATE_TABLE_STROLL_PAGE = "CREATE TABLE StrollPage" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "StrollIndex INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageServerId INTEGER NOT NULL DEFAULT 0," +
			  "StrollServerId INTEGER NOT NULL DEFAULT 0," +
			  "UserId INTEGER NOT NULL DEFAULT 0," +
			  "PageServerId INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageCreateTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollPageEventTime VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollPageTitle VARCHAR(256) NOT NULL DEFAULT ''," +
			  "StrollPageContent TEXT NOT NULL DEFAULT ''," +
	          "StrollPageSummary VARCHAR(256) NOT NULL DEFAULT ''," +
			  "StrollPageSumImg VARCHAR(128) NOT NULL DEFAULT ''," +
			  "StrollPageWeather INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageVersion VARCHAR(64) NOT NULL DEFAULT ''," +
			  "StrollPageCommentCount INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageReadCount INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageIsFavorite INTEGER NOT NULL DEFAULT 0," +
			  "StrollPageFavoriteCount INTEGER NOT NULL DEFAULT 0," +
			  "PageNeedUpdate INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Per PageServerId, keeps the last known comment total and NewCount, the part of that total
	 * not yet seen; insertPageCommentCount shows how NewCount moves.
	 */
	private static final String CREATE_TABLE_PAGE_COMMENT = "CREATE TABLE PageComment" +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			  "PageServerId INTEGER NOT NULL DEFAULT 0," +
			  "PageCommentCount INTEGER NOT NULL DEFAULT 0," +
	          "NewCount INTEGER NOT NULL DEFAULT 0)";
	
	/**
	 * Creates the single helper on the first call and ignores later calls, keeping the first
	 * Context. SQLiteOpenHelper opens the file only on the first getReadableDatabase or
	 * getWritableDatabase call, which is when onCreate or onUpgrade runs.
	 */
	public static void init(Context context) {
		DebugBase.Log(TAG, "init mInstance[" + mInstance + "]");
		if (null == mInstance) {
			mInstance = new DBBase(context);
		}
	}
	
	public static DBBase getInstance() {
		return mInstance;
	}

	/**
	 * Observers go to the static observable that every caller shares.
	 */
	public void addObserver(Observer observer) {
		mObservable.addObserver(observer);
	}
	
	public void deleteObserver(Observer observer) {
		mObservable.deleteObserver(observer);
	}
	
	/**
	 * A null CursorFactory gives the platform's default cursors.
	 */
	private DBBase(Context context) {
		super(context, NAME, null, VERSION);
		mContext = context;
		DebugBase.Log(TAG, "DBBase NAME[" + NAME + "] mContext[" + mContext + "]");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created in one transaction: if any CREATE throws an SQLException it is
		// logged, setTransactionSuccessful is skipped, and endTransaction rolls back every table
		// made so far.
		db.beginTransaction();
		try {
			DebugBase.Log(TAG, "onCreate");
			createTable(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugBase.Log_e(TAG, "onCreate e[" + e.toString() + "]");
		}
		db.endTransaction();
		// Runs after the transaction has ended; the private init(SQLiteDatabase) has an empty
		// body.
		init(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();
		try {
			DebugBase.Log(TAG, "onUpgrade oldVersion[" + oldVersion + "] newVersion[" + newVersion + "]");
			if (oldVersion < 40) {
				dropDB(db);
				// Rebuilds every table through onCreate, which opens its own nested transaction
				// inside this one.
				onCreate(db);
				ProfileBase.getInstance().clearUserInfo();
			} else {
				if (40 == oldVersion) {
					db.execSQL("ALTER TABLE Stroll ADD StrollItemCount INTEGER NOT NULL DEFAULT 0");
					// The increment is what lets the next if match; without it the chain would
					// stop after this step.
					++oldVersion;
				}
				
				if (41 == oldVersion) {
					db.execSQL("ALTER TABLE User ADD SortType INTEGER NOT NULL DEFAULT 2");
					db.execSQL("ALTER TABLE Collection ADD SortType INTEGER NOT NULL DEFAULT 2");
					++oldVersion;
				}
				
				if (42 == oldVersion) {
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentServerId INTEGER NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE Comment ADD RepliedUserId INTEGER NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentTime VARCHAR(64) NOT NULL DEFAULT ''");
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentContent TEXT NOT NULL DEFAULT ''");
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentAnonymous INTEGER NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentVersion VARCHAR(64) NOT NULL DEFAULT ''");
					db.execSQL("ALTER TABLE Comment ADD RepliedCommentState INTEGER NOT NULL DEFAULT 0");
					++oldVersion;
				}
				
				if (43 == oldVersion) {
					db.execSQL("ALTER TABLE User ADD Remarks VARCHAR(32) NOT NULL DEFAULT ''");
					++oldVersion;
				}
			}
			// A new schema step belongs just above this line, as an if on the next version,
			// together with a higher VERSION and the same change in the matching CREATE string.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			DebugBase.Log_e(TAG, "onUpgrade e[" + e.toString() + "]");
		}
		db.endTransaction();
	}
	
	/**
	 * Called only from onCreate, after the tables exist.
	 */
	private void init(SQLiteDatabase db) {
		
	}
	
	/**
	 * Creates all thirteen tables; no table declares a foreign key, so their order does not matter
	 * to SQLite. A table added here also has to be added to dropDB, which drops the same thirteen.
	 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SERVER);
		db.execSQL(CREATE_TABLE_USER);
		db.execSQL(CREATE_TABLE_COLLECTION);
		db.execSQL(CREATE_TABLE_PAGE);
		db.execSQL(CREATE_TABLE_COLLECTION_PAGE);
		db.execSQL(CREATE_TABLE_COMMENT);
		db.execSQL(CREATE_TABLE_FILE_CACHE);
		db.execSQL(CREATE_TABLE_PAGE_FROM);
		db.execSQL(CREATE_TABLE_LETTER);
		db.execSQL(CREATE_TABLE_STROLL);
		db.execSQL(CREATE_TABLE_STROLL_COLLECTION);
		db.execSQL(CREATE_TABLE_STROLL_PAGE);
		db.execSQL(CREATE_TABLE_PAGE_COMMENT);
	}
	
	/**
	 * Called only by onUpgrade for versions below 40, right before onCreate rebuilds the tables.
	 */
	private void dropDB(SQLiteDatabase db) {
		db.execSQL(DROP_TABLE + "Server");
		db.execSQL(DROP_TABLE + "User");
		db.execSQL(DROP_TABLE + "Collection");
		db.execSQL(DROP_TABLE + "Page");
		db.execSQL(DROP_TABLE + "Comment");
		db.execSQL(DROP_TABLE + "CollectionPage");
		db.execSQL(DROP_TABLE + "FileCache");
		db.execSQL(DROP_TABLE + "PageFrom");
		db.execSQL(DROP_TABLE + "Letter");
		db.execSQL(DROP_TABLE + "Stroll");
		db.execSQL(DROP_TABLE + "StrollCollection");
		db.execSQL(DROP_TABLE + "StrollPage");
		db.execSQL(DROP_TABLE + "PageComment");
	}
	
	/**
	 * With saveLocal false, every table except Server is emptied. With saveLocal true, only
	 * collections and pages that have a server id are removed, items that exist only on this
	 * device stay, and link rows that point at removed items are swept. User, Comment, FileCache,
	 * Letter, PageComment and the stroll tables are emptied in both cases.
	 */
	private void clearDB(SQLiteDatabase db, boolean saveLocal) {
		db.delete("User", null, null);
		
		String clause = null;
		if (saveLocal) {
			clause = "CollectionServerId<>0";
		}
		// Collection and Page are cleared first so the NOT IN subqueries below see only the rows
		// that survive.
		db.delete("Collection", clause, null);
		
		clause = null;
		if (saveLocal) {
			clause = "PageServerId<>0";
		}
		db.delete("Page", clause, null);
		
		db.delete("Comment", null, null);
		
		clause = null;
		if (saveLocal) {
			// A link survives only if both its collection and its page are still present. Note
			// that PageFrom below always keeps CollectionLocalId 0, its "no collection" value,
			// while its page is present.
			clause = "(CollectionLocalId NOT IN (SELECT CollectionLocalId FROM Collection))" + 
					 " OR " + 
					 "(PageLocalId NOT IN (SELECT PageLocalId FROM Page))";
		}
		db.delete("CollectionPage", clause, null);
		
		db.delete("FileCache", null, null);
		
		clause = null;
		if (saveLocal) {
			// Example: with page 5 kept and collection 3 removed, the PageFrom row
			// (CollectionLocalId 3, page 5) is deleted while (0, page 5) stays.
			clause = "(CollectionLocalId<>0 AND CollectionLocalId NOT IN (SELECT CollectionLocalId FROM Collection))" + 
					 " OR " +
					 "(PageLocalId NOT IN (SELECT PageLocalId FROM Page))";
		}
		db.delete("PageFrom", clause, null);
		
		db.delete("Letter", null, null);
		db.delete("Stroll", null, null);
		db.delete("StrollCollection", null, null);
		db.delete("StrollPage", null, null);
		db.delete("PageComment", null, null);
	}
	
	/**
	 * Wraps the private clearDB in one transaction, so a failure in any single delete leaves every
	 * table as it was and returns false.
	 */
	public boolean clearDB(boolean saveLocal) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			clearDB(db, saveLocal);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearDB e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Closes the database first as obtained for writing and then as obtained for reading; a later
	 * getter call on the helper opens it again.
	 */
	public void closeDB() {
		SQLiteDatabase db = getWritableDatabase();
		db.close();
		
		db = getReadableDatabase();
		db.close();
	}
	
	/**
	 * Chooses uniformly at random among the Server rows of the given type and returns null when
	 * none has that type. Example: three matching rows give moveCount 0, 1 or 2.
	 */
	public URLAddressBase getServerAddress(int type) {
		URLAddressBase address = null;
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT * FROM Server" +
				" WHERE ServerType=" + type;
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if (c.getCount() > 0) {
				Random random = new Random();
				int moveCount = random.nextInt(c.getCount());
				DebugBase.Log(TAG, "getServerAddress count[" + c.getCount() + "] moveCount[" + moveCount + "]");
				c.moveToPosition(moveCount);
				address = new URLAddressBase(c.getString(c.getColumnIndex("URL")), 
							           	 	 c.getInt(c.getColumnIndex("Port")));
			}
			c.close();
		}
		
		DebugBase.Log(TAG, "getServerAddress result[" + address + "]");
		return address;
	}
	
	/**
	 * Non-edit form, so a privacy change made through it never spreads to the collection's pages.
	 */
	public boolean insertCollection(CollectionInfo info) {
		return insertCollection(info, false);
	}
	
	/**
	 * Upsert for a collection: it is matched by server id when that is positive, else by local id.
	 * A match is updated in place after the stored owner bits are ORed into info's, and info takes
	 * the row's local id. An unmatched collection gets a new local id and a SortType chosen by
	 * ownership. The embedded user is upserted as well, and since insertUser uses the same
	 * database, its nested transaction commits or rolls back with this one.
	 */
	public boolean insertCollection(CollectionInfo info, boolean edit) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			boolean canInsert = true;
			Cursor cursor = null;
			
			// A positive server id takes priority: such a collection is never matched by local id,
			// even if it also carries one.
			if (info.getServerId() > 0) {
				String selection = "CollectionServerId=" + info.getServerId();
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info.setLocalId(cursor.getInt(cursor.getColumnIndex("CollectionLocalId")));
					// ORing keeps flags set by other sources; for example stored 4 and incoming 16
					// become 20.
					info.setOwner(info.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
					db.update("Collection", info.getValues(), selection, null);
					canInsert = false;
				}
				cursor.close();
			} else if (info.getLocalId() > 0) {
				String selection = "CollectionLocalId=" + info.getLocalId();
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info.setOwner(info.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
					db.update("Collection", info.getValues(), selection, null);
					canInsert = false;
				}
				cursor.close();
			}
			
			if (canInsert) {
				// The new local id is one above the current maximum, so a largest stored id of 7
				// gives 8; it is written back into info, so the caller sees it after return.
				int localId = 1;
				Cursor maxIdCursor = db.rawQuery("SELECT MAX(CollectionLocalId) AS max_id FROM Collection", null);
				if (maxIdCursor.getCount() > 0) {
					maxIdCursor.moveToFirst();
					localId = maxIdCursor.getInt(maxIdCursor.getColumnIndex("max_id")) + 1;
				}
				maxIdCursor.close();
				info.setLocalId(localId);
				
				ContentValues values = info.getValues();
				// Only the insert path sets SortType here: 2 when ApplicationBase.isOwner holds
				// for the collection's user id, 3 otherwise.
				if (ApplicationBase.isOwner(info.getUserId())) {
					values.put("SortType", 2);
				} else {
					values.put("SortType", 3);
				}
				
				db.insert("Collection", null, values);
			}
			
			// Only when editing and the new privacy is 0 are the collection's pages, found through
			// PageFrom, set to privacy 0; other values leave the pages as they are.
			if (edit && 0 == info.getPrivacy()) {
				setPagePrivacyByCollection(info.getPrivacy(), info.getLocalId());
			}
			
			insertUser(info.getUserInfo());
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertCollection result[" + result + "] getLocalId[" + info.getLocalId() + "]");
		return result;
	}
	
	/**
	 * Creates a placeholder collection known only by its server id, for insertCollectionPage when
	 * a page names a collection not yet stored. It runs on the caller's database and transaction,
	 * lets SQLException reach the caller, stores Owner 16 with every other column at its default,
	 * and returns the new local id.
	 */
	public int insertCollection(SQLiteDatabase db, int serverId) throws SQLException {
		int localId = 1;
		Cursor maxIdCursor = db.rawQuery("SELECT MAX(CollectionLocalId) AS max_id FROM Collection", null);
		if (maxIdCursor.getCount() > 0) {
			maxIdCursor.moveToFirst();
			localId = maxIdCursor.getInt(maxIdCursor.getColumnIndex("max_id")) + 1;
		}
		maxIdCursor.close();
		
		String sql = "INSERT INTO Collection" +
				"(CollectionLocalId," + 
					  "CollectionServerId," + 
				      "Owner) " +
				  "VALUES(?, ?, ?)";
		
		db.execSQL(sql, new Object[]{localId, serverId, 16});
		
		return localId;
	}
	
	/**
	 * Hard delete by server id. The row is read before it is deleted because the local id stored
	 * there is the only way to reach its link rows; deleting the row first would leave those links
	 * behind. A non-positive id or an unknown collection deletes nothing and still returns true.
	 */
	public boolean deleteCollectionByServerId(int collectionId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (collectionId > 0) {
				String selection = "CollectionServerId=" + collectionId;
				
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int localId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
					if (localId > 0) {
						// CollectionPage and PageFrom only know the local collection id
						String localSelection = "CollectionLocalId=" + localId;
						db.delete("CollectionPage", localSelection, null);
						db.delete("PageFrom", localSelection, null);
					}
				}
				cursor.close();
				db.delete("Collection", selection, null);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCollectionByServerId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Delete by local id. A collection already on the server is kept and marked ChangeState 2,
	 * while one with server id 0 is removed at once, with its links, through deleteCollection,
	 * which opens a nested transaction. A missing row or a non-positive id changes nothing and
	 * returns true.
	 */
	public boolean deleteCollectionByLocalId(int collectionId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (collectionId > 0) {
				String selection = "CollectionLocalId=" + collectionId;
				
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int collectionServerId = cursor.getInt(cursor.getColumnIndex("CollectionServerId"));
					if (collectionServerId > 0) {
						ContentValues values = new ContentValues();
						values.put("ChangeState", 2);
						db.update("Collection", values, selection, null);
					} else {
						deleteCollection(collectionId);
					}
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCollectionByLocalId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Removes the collection row and both kinds of link rows by local id; the pages themselves
	 * stay.
	 */
	public boolean deleteCollection(int collectionId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (collectionId > 0) {
				String clause = "CollectionLocalId=" + collectionId;
				db.delete("Collection", clause, null);
				db.delete("CollectionPage", clause, null);
				db.delete("PageFrom", clause, null);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCollectionByLocalId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Stores a sync result: the server id and update state, and when updateState is 0 also
	 * ChangeState 0, so the row no longer counts as changed. The cover is written only when it is
	 * non-empty, so an empty string keeps the stored one.
	 */
	public boolean updateCollection(int localId, int serverId, int updateState, String cover) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put("CollectionServerId", serverId);
			values.put("UpdateState", updateState);
			
			if (0 == updateState) {
				values.put("ChangeState", 0);
			}
			
			if (!Util.isEmptyString(cover)) {
				values.put("CollectionCover", cover);
			}
			String selection = "CollectionLocalId=" + localId;
			db.update("Collection", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updateCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Gives collections still stored with UserId 0 the supplied id; rows with any other user id
	 * are left alone.
	 */
	public boolean updateCollectionUserId(int userId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("UserId", userId);
			String selection = "UserId=0";
			db.update("Collection", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updateCollectionUserId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Returns 0, the column default, when no collection has that local id.
	 */
	public int getCollectionUpdateState(int localId) {
		int state = 0;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "CollectionLocalId=" + localId;
		String sql = "SELECT * FROM Collection" +
				" WHERE " + selection;
		
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			state = cursor.getInt(cursor.getColumnIndex("UpdateState"));
		}
		cursor.close();
		
		return state;
	}
	
	/**
	 * Returns an empty string when no collection has that local id.
	 */
	public String getCollectionName(int collectionLocalId) {
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Collection" +
				" WHERE CollectionLocalId=" + collectionLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("CollectionName"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getCollectionName name[" + name + "]");
		return name;
	}
	
	public int getCollectionPrivacy(int collectionLocalId) {
		int privacy = 1;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Collection" +
				" WHERE CollectionLocalId=" + collectionLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			privacy = cursor.getInt(cursor.getColumnIndex("CollectionPrivacy"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getCollectionPrivacy result[" + privacy + "]");
		return privacy;
	}
	
	/**
	 * Returns null when not found; the CollectionInfo constructor reads the cursor's current row.
	 */
	public CollectionInfo getCollectionInfo(int collectionLocalId) {
		CollectionInfo info = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Collection" +
				" WHERE CollectionLocalId=" + collectionLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			info = new CollectionInfo(cursor);
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getCollectionInfo info[" + info + "]");
		return info;
	}
	
	/**
	 * 0 means no row or a collection not yet on the server; getPageUpdateCollectionIds treats any
	 * value of 0 or less as missing.
	 */
	public int getCollectionServerId(int collectionLocalId) {
		int serverId = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Collection" +
				" WHERE CollectionLocalId=" + collectionLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			serverId = cursor.getInt(cursor.getColumnIndex("CollectionServerId"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getCollectionServerId serverId[" + serverId + "]");
		return serverId;
	}
	
	/**
	 * Returns 0 when the server id is not stored here; if several rows shared a server id, the
	 * first row returned wins.
	 */
	public int getCollectionLocalId(int collectionServerId) {
		int LocalId = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Collection" +
				" WHERE CollectionServerId=" + collectionServerId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			LocalId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getCollectionLocalId result[" + LocalId + "]");
		return LocalId;
	}
	
	/**
	 * Drops one owner's claim on one user's collections. Rows whose Owner equals owner exactly are
	 * deleted with their link rows, and rows that carry more bits lose only owner's bits. Example
	 * with owner 4: Owner 4 is deleted, Owner 6 becomes 6 & ~4 = 2, and Owner 2 is untouched.
	 */
	public boolean clearCollection(int owner, int userId) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String selection = "Owner=" + owner +
					" AND UserId=" + userId;
			String sql = "SELECT * FROM Collection" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				for (int index = 0; index < cursor.getCount(); ++index) {
					cursor.moveToPosition(index);
					
					int localId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
					String select = "CollectionLocalId=" + localId;
					db.delete("Collection", select, null);
					db.delete("CollectionPage", select, null);
					db.delete("PageFrom", select, null);
				}
			}
			// Runs after the deletes, so it touches only the surviving rows; the WHERE requires
			// every bit of owner to be set.
			db.execSQL("UPDATE Collection" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE Owner&" + owner + "=" + owner + 
					" AND UserId=" + userId);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		DebugBase.Log(TAG, "clearCollection result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Same as the two-argument form, but across collections of every user.
	 */
	public boolean clearCollection(int owner) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String selection = "Owner=" + owner;
			String sql = "SELECT * FROM Collection" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				for (int index = 0; index < cursor.getCount(); ++index) {
					cursor.moveToPosition(index);
					
					int localId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
					String select = "CollectionLocalId=" + localId;
					db.delete("Collection", select, null);
					db.delete("CollectionPage", select, null);
					db.delete("PageFrom", select, null);
				}
			}
			db.execSQL("UPDATE Collection" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE Owner&" + owner + "=" + owner);
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		DebugBase.Log(TAG, "clearCollection result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Main page upsert; synchronized, so concurrent insertPage calls on the helper run one at a
	 * time. With forceReplace false the stored Owner is ORed with the owner argument into info,
	 * and with forceReplace true info keeps its own. Operation 1 on info means delete: the matched
	 * row is removed, nothing is inserted, and the page's CollectionPage and PageFrom links are
	 * dropped. Otherwise the links, the PageFrom row and the PageComment counter are written, and
	 * the page's user is upserted when it has an id.
	 */
	public synchronized boolean insertPage(PageInfo info, int fromCollectionId, int forCollectionId, boolean forceReplace, int owner, boolean edit) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			boolean canInsert = true;
			Cursor cursor = null;
			DebugBase.Log(TAG, "insertPage getLocalId[" + info.getLocalId() + "] getServerId[" + info.getServerId() + "] mOwner[0x" + Integer.toHexString(info.getOwner()) + "]");
			// A positive server id is looked up first. If the stored row has a different local id
			// than info carries, info's own row, a second row for the same server page, is deleted
			// and operation is set to 1, so its links go below while the stored row stays as it
			// is. Otherwise info takes the stored local id and the row is deleted or updated
			// according to operation.
			if (info.getServerId() > 0) {
				String selection = "PageServerId=" + info.getServerId();
				String sql = "SELECT * FROM Page" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				
				DebugBase.Log(TAG, "insertPage getCount[" + cursor.getCount() + "] getServerId[" + info.getServerId() + "]");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					if (!forceReplace) {
						// info's previous Owner is not part of the result; for example stored 4
						// and owner 4096 give 4100.
						info.setOwner(cursor.getInt(cursor.getColumnIndex("Owner")) | owner);
					}
					
					int pageLocalId = cursor.getInt(cursor.getColumnIndex("PageLocalId"));
					DebugBase.Log(TAG, "insertPage getLocalId[" + info.getLocalId() + "] localId[" + pageLocalId + "]");
					if (info.getLocalId() > 0 && info.getLocalId() != pageLocalId) {
						info.setOperation((byte) 1);
						String whereClause = "PageLocalId=" + info.getLocalId();
						db.delete("Page", whereClause, null);
					} else {
						info.setLocalId(pageLocalId);
						if (1 == info.getOperation()) {
							db.delete("Page", selection, null);
						} else {
							db.update("Page", info.getValues(), selection, null);
						}
					}
					canInsert = false;
				}
				cursor.close();
			}
			
			// Reached only when no row had info's server id, or info had none.
			if (canInsert && info.getLocalId() > 0) {
				String selection = "PageLocalId=" + info.getLocalId();
				String sql = "SELECT * FROM Page" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				DebugBase.Log(TAG, "insertPage getCount[" + cursor.getCount() + "] getLocalId[" + info.getLocalId() + "] getOperation[" + info.getOperation() + "]");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					if (!forceReplace) {
						info.setOwner(cursor.getInt(cursor.getColumnIndex("Owner"))|owner);
					}
					
					if (1 == info.getOperation()) {
						db.delete("Page", selection, null);
					} else {
						db.update("Page", info.getValues(), selection, null);
					}
					canInsert = false;
				}
				cursor.close();
			}
			
			DebugBase.Log(TAG, "insertPage isNew[" + canInsert + "]");
			// A new row is made only when nothing matched and this is not a delete. For example, a
			// largest PageLocalId of 41 gives 42, which is set on info before getValues, so the
			// row and the later links use it.
			if (1 != info.getOperation() && canInsert) {
				int getLocalId = 1;
				Cursor maxIdCursor = db.rawQuery("SELECT MAX(PageLocalId) AS max_id FROM Page", null);
				if (maxIdCursor.getCount() > 0) {
					maxIdCursor.moveToFirst();
					getLocalId = maxIdCursor.getInt(maxIdCursor.getColumnIndex("max_id")) + 1;
				}
				maxIdCursor.close();
				info.setLocalId(getLocalId);
				
				db.insert("Page", null, info.getValues());
			}
			
			// These two helpers open nested transactions on the same database, so their deletes
			// commit or roll back with this insert.
			if (1 == info.getOperation()) {
				deleteCollectionPageByPageId(info.getLocalId());
				deletePageFromByPageId(fromCollectionId, info.getLocalId());
			} else {
				// Order matters: insertCollectionPage writes resolved local ids into
				// info.mCollectionIds, and insertPageFrom reads them back when edit is true.
				insertCollectionPage(db, info, forCollectionId);
				insertPageFrom(db, info, fromCollectionId, owner, edit);
				insertPageCommentCount(info);
			}
			
			UserInfo userInfo = info.getUserInfo();
			if (userInfo.hasUserId()) {
				insertUser(info.getUserInfo());
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertPage result[" + result + "]");
		return result;
	}
	
	public PageInfo getPageInfo(int pageLocalId) {
		PageInfo info = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Page" +
				" WHERE PageLocalId=" + pageLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			info = new PageInfo(cursor);
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getPageInfo info[" + info + "]");
		return info;
	}
	
	public int getPageLocalId(int pageServerId) {
		int pageLocalId = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Page" +
					" WHERE PageServerId=" + pageServerId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			pageLocalId = cursor.getInt(cursor.getColumnIndex("PageLocalId"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getPageLocalId result[" + pageLocalId + "] pageServerId[" + pageServerId + "]");
		return pageLocalId;
	}
	
	public int getPageUserIdByLocalId(int pageLocalId) {
		int userId = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Page" +
					" WHERE PageLocalId=" + pageLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			userId = cursor.getInt(cursor.getColumnIndex("UserId"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getPageUserIdByLocalId result[" + userId + "] pageLocalId[" + pageLocalId + "]");
		return userId;
	}
	
	public int getPageServerId(int pageLocalId) {
		int pageServerId = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Page" +
					" WHERE PageLocalId=" + pageLocalId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			pageServerId = cursor.getInt(cursor.getColumnIndex("PageServerId"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getPageServerId result[" + pageServerId + "] pageLocalId[" + pageLocalId + "]");
		return pageServerId;
	}
	
	public int getPageUpdateState(int pageLocalId) {
		int updateState = 0;
		SQLiteDatabase db = getReadableDatabase();
		String selection = "PageLocalId=" + pageLocalId;
		String sql = "SELECT * FROM Page" +
				" WHERE " + selection;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			updateState = cursor.getInt(cursor.getColumnIndex("UpdateState"));
		}
		cursor.close();
		
		return updateState;
	}
	
	/**
	 * Fills list with the visible pages of one collection or, when collectionId is 0, of one user,
	 * then sorts it. Pages are joined with the PageFrom rows whose Owner shares a bit with the
	 * mask, and bit 1 is added to the mask when ApplicationBase.isOwner accepts userId. For
	 * example, owner 4 becomes mask 5. Pages with ChangeState 2 are skipped.
	 */
	public void getPageList(PageList list, int collectionId, int owner, int forCollectionId, int userId, int sortType) {
		String sql = "SELECT Page.*,PageFrom.Owner AS OwnerAlias" +
				" FROM Page" +
				" INNER JOIN PageFrom" + 
				" ON ((PageFrom.Owner&" + (ApplicationBase.isOwner(userId)? owner|1 : owner) + "!=0)" +
				" AND (Page.PageLocalId=PageFrom.PageLocalId)";
		
		// Example for collectionId 0, owner 4 and such a user 7: ... ON ((PageFrom.Owner&5!=0) AND
		// (Page.PageLocalId=PageFrom.PageLocalId)) WHERE ((UserId=7 OR UserId=0) AND
		// (ChangeState<>2)).
		if (0 == collectionId) {
			String clause = "(UserId=" + userId;
			if (ApplicationBase.isOwner(userId)) {
				clause += " OR UserId=0";
			}
			clause += ")";
			sql += ")" + " WHERE (" + clause + " AND ";
		} else {
			// With a collection, the filter goes into the join condition and no user filter is
			// added; collection 9 yields ... AND (PageFrom.CollectionLocalId=9)) WHERE
			// ((ChangeState<>2)).
			sql += " AND (PageFrom.CollectionLocalId=" + collectionId + ")) WHERE (";
		}
		// Closes both parentheses left open by the branch above.
		sql += "(ChangeState<>2))";
		
		DebugBase.Log(TAG, "getPageList sql[" + sql + "]");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		for (int i=0; i<count; ++i) {
			cursor.moveToPosition(i);
			PageInfo info = new PageInfo(cursor, true);
			// With a target collection, each page's collection links are loaded, and the page is
			// marked checked when one of them is that collection.
			if (forCollectionId > 0) {
				getInstance().getPageCollectionIds(info, forCollectionId);
			}
			list.add(info);
		}
		// Sorting happens in memory after every row is read; the query has no ORDER BY.
		list.sort(sortType, false);
		cursor.close();
	}
	
	/**
	 * Writes only UpdateState; ChangeState is left as it is.
	 */
	public boolean setPageUpdateState(int pageLocalId, int updateState) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "PageLocalId=" + pageLocalId;
			ContentValues values = new ContentValues();
			values.put("UpdateState", updateState);
			db.update("Page", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setPageUpdateState e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Writes all of info's values over the row with its local id; a local id that matches no row
	 * changes nothing and still returns true.
	 */
	public boolean updatePage(PageInfo info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "PageLocalId=" + info.getLocalId();
			db.update("Page", info.getValues(), selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updatePage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Gives pages still stored with UserId 0 the supplied id, in the same way
	 * updateCollectionUserId does for collections.
	 */
	public boolean updatePageUserId(int userId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("UserId", userId);
			String selection = "UserId=0";
			db.update("Page", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updatePageUserId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Pages are chosen through PageFrom, so every page listed under this collection is changed,
	 * including pages that other collections also list.
	 */
	public boolean setPagePrivacyByCollection(int privacy, int collectionLocalId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put("PagePrivacy", privacy);
			String selection = "PageLocalId IN (SELECT PageLocalId FROM PageFrom" +
							   " WHERE CollectionLocalId=" + collectionLocalId + ")";
			db.update("Page", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setPagePrivacyByCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		DebugBase.Log(TAG, "setPagePrivacyByCollection result[" + result + "] privacy[" + privacy + "] collectionLocalId[" + collectionLocalId + "]");
		
		return result;
	}
	
	/**
	 * Removes one owner's listing of pages under one collection: PageFrom rows there whose Owner
	 * equals owner are deleted, then rows that share any owner bit lose those bits. Example with
	 * owner 4 in collection 3: a row with Owner 4 goes and one with Owner 5 becomes 1. Page rows
	 * and CollectionPage links are kept.
	 */
	public boolean clearPage(int collectionId, int owner) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String clause = " AND CollectionLocalId=" + collectionId;
			
			db.execSQL("DELETE FROM PageFrom" +
					" WHERE Owner=" + owner +
					clause);
			
			// This test takes rows that share any bit with owner, while clearPage(int) needs all
			// of them; for a one-bit owner the two agree.
			db.execSQL("UPDATE PageFrom" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE Owner&" + owner + "<>0" +
					clause);
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		DebugBase.Log(TAG, "clearPage result[" + result + "] owner[" + owner + "]");
		
		return result;
	}
	
	/**
	 * Same owner-stripping over PageFrom, but across every collection.
	 */
	public boolean clearPage(int owner) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM PageFrom" +
					" WHERE Owner=" + owner);
			db.execSQL("UPDATE PageFrom" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE Owner&" + owner + "=" + owner);
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearPage result[" + result + "]");
		return result;
	}
	
	/**
	 * Delete by local id. A page already on the server is kept and marked ChangeState 2, which
	 * getPageList then hides, while one with server id 0 is removed at once through deletePage in
	 * a nested transaction.
	 */
	public boolean deletePageByLocalId(int pageLocalId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (pageLocalId > 0) {
				String selection = "PageLocalId=" + pageLocalId;
				String sql = "SELECT * FROM Page" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int serverId = cursor.getInt(cursor.getColumnIndex("PageServerId"));
					if (serverId > 0) {
						ContentValues values = new ContentValues();
						values.put("ChangeState", 2);
						db.update("Page", values, selection, null);
					} else {
						deletePage(pageLocalId);
					}
				}
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deletePageByLocalId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Removes the page row and everything stored under its local id: collection links, PageFrom
	 * rows and comments. A non-positive id deletes nothing and returns true.
	 */
	public boolean deletePage(int pageLocalId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (pageLocalId > 0) {
				String clause = "PageLocalId=" + pageLocalId;
				db.delete("Page", clause, null);
				db.delete("CollectionPage", clause, null);
				db.delete("PageFrom", clause, null);
				db.delete("Comment", clause, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deletePage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Upserts one collection–page link with the given ChangeState; UpdateState is reset to 0 in
	 * both branches.
	 */
	public boolean insertCollectionPage(int collectionLocalId, int pageLocalId, int changeState) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String clause = "CollectionLocalId=" + collectionLocalId +
					" AND PageLocalId=" + pageLocalId;
			String sql = "SELECT * FROM CollectionPage" +
					" WHERE " + clause;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("ChangeState", changeState);
				values.put("UpdateState", 0);
				db.update("CollectionPage", values, clause, null);
			} else {
				ContentValues values = new ContentValues();
				values.put("CollectionLocalId", collectionLocalId);
				values.put("PageLocalId", pageLocalId);
				values.put("ChangeState", changeState);
				values.put("UpdateState", 0);
				db.insert("CollectionPage", null, values);
			}
			
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertCollectionPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertCollectionPage result[" + result + "]");
		return result;
	}
	
	/**
	 * For each collection in info.mCollectionIds, makes sure a CollectionPage row exists for this
	 * page, with a ChangeState derived from the entry's state. It runs on the caller's database
	 * and transaction and passes SQLException to the caller; a null mCollectionIds does nothing.
	 */
	public void insertCollectionPage(SQLiteDatabase db, PageInfo info, int forCollectionId) throws SQLException {
		if (info.mCollectionIds != null) {
			for (UpdateInfo updateInfo : info.mCollectionIds) {
				Cursor cursor;
				
				// An entry known only by server id is resolved to a local id, and a placeholder
				// collection is created when none is stored. The resolved id is written back into
				// the entry, where insertPageFrom later reads it.
				if (0 == updateInfo.mKeyLocalId && updateInfo.mKeyServerId > 0) {
					String sql = "SELECT CollectionLocalId" +
							" FROM Collection" +
							" WHERE CollectionServerId=" + updateInfo.mKeyServerId;
					cursor = db.rawQuery(sql, null);
					if (0 == cursor.getCount()) {
						updateInfo.mKeyLocalId = insertCollection(db, updateInfo.mKeyServerId);
					} else {
						cursor.moveToFirst();
						updateInfo.mKeyLocalId = cursor.getInt(cursor.getColumnIndex("CollectionLocalId"));
					}
					
					if (updateInfo.mKeyLocalId == forCollectionId) {
						info.setChecked(true);
					}
					
					cursor.close();
				}
				
				String selection = "CollectionLocalId=" + updateInfo.mKeyLocalId + 
						" AND PageLocalId=" + info.getLocalId();
				String sql = "SELECT * FROM CollectionPage" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				DebugBase.Log(TAG, "insertCollectionPage mKeyLocalId[" + updateInfo.mKeyLocalId + "] getCount[" + cursor.getCount() + "]");
				if (0 == cursor.getCount()) {
					ContentValues values = new ContentValues();
					values.put("CollectionLocalId", updateInfo.mKeyLocalId);
					values.put("PageLocalId", info.getLocalId());
					// Both branches use the same mapping: mState 1 gives ChangeState 2, mState 0
					// gives 1, and any other value gives 0.
					if (1 == updateInfo.mState) {
						values.put("ChangeState", 2);
					} else if (0 == updateInfo.mState) {
						values.put("ChangeState", 1);
					} else {
						values.put("ChangeState", 0);
					}
					values.put("UpdateState", 0);
					db.insert("CollectionPage", null, values);
				} else {
					ContentValues values = new ContentValues();
					if (1 == updateInfo.mState) {
						values.put("ChangeState", 2);
					} else if (0 == updateInfo.mState) {
						values.put("ChangeState", 1);
					} else {
						values.put("ChangeState", 0);
					}
					values.put("UpdateState", 0);
					db.update("CollectionPage", values, selection, null);
				}
				cursor.close();
			}
		}
		
		DebugBase.Log(TAG, "insertCollectionPage");
	}
	
	/**
	 * Removes every link of the collection; the pages themselves stay.
	 */
	public boolean deleteCollectionPageByCollectionId(int collectionId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String clause = "CollectionLocalId=" + collectionId;
			db.delete("CollectionPage", clause, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCollectionPageByCollectionId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Removes every collection link of the page; insertPage uses it for operation 1.
	 */
	public boolean deleteCollectionPageByPageId(int pageId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String clause = "PageLocalId=" + pageId;
			db.delete("CollectionPage", clause, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCollectionPageByPageId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Applies a sync result to a collection's links. With updateState 0, a link whose entry has
	 * mState 1 is deleted and the others get ChangeState 0; with any other updateState only
	 * UpdateState is written. Example: updateState 0 with entries (page 5, state 1) and (page 6,
	 * state 0) deletes the link to 5 and sets the link to 6 to ChangeState 0 and UpdateState 0.
	 */
	public boolean updateCollectionPage(int collectionLocalId, ArrayList<UpdateInfo> updateInfoList, int updateState) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "CollectionLocalId=" + collectionLocalId;
			for (UpdateInfo info : updateInfoList) {
				String clause = selection + " AND PageLocalId=" + info.mKeyLocalId;
				if (0 == updateState && 1 == info.mState) {
					db.delete("CollectionPage", clause, null);
					continue;
				}
				
				ContentValues values = new ContentValues();
				if (0 == updateState) {
					values.put("ChangeState", 0);
				}
				values.put("UpdateState", updateState);
				int count = db.update("CollectionPage", values, clause, null);
				DebugBase.Log(TAG, "updateCollectionPage count[" + count + "] collectionLocalId[" + collectionLocalId + "] mPageLocalId[" + info.mKeyLocalId + "]");
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updateCollectionPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Adds one UpdateInfo to info.mCollectionIds for each link of the page whose ChangeState is
	 * not 2, giving each its collection's server id, which is 0 when the collection is not yet on
	 * the server. The page is marked checked when a link points at forCollectionId, and the result
	 * is true in every case.
	 */
	public boolean getPageCollectionIds(PageInfo info, int forCollectionId) {
		boolean result = true;
		
		SQLiteDatabase db = getReadableDatabase();
		String selection = "ChangeState<>2 AND " + 
				"PageLocalId=" + info.getLocalId();
		String sql = "SELECT * FROM CollectionPage" + 
				" WHERE " + selection;
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		if (count > 0) {
			count = cursor.getCount();
			DebugBase.Log(TAG, "getPageCollectionIds count[" + count + "]");
			for (int index=0; index<count; ++index) {
				cursor.moveToPosition(index);
				UpdateInfo updateInfo = new UpdateInfo(cursor);
				updateInfo.mKeyServerId = getCollectionServerId(updateInfo.mKeyLocalId);
				info.mCollectionIds.add(updateInfo);
				
				if (forCollectionId == updateInfo.mKeyLocalId) {
					info.setChecked(true);
				}
			}
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Collects the page's links that have pending changes (ChangeState not 0), each with its
	 * collection's server id. The result is false when any of those collections has no positive
	 * server id, yet every such link is still added to the list.
	 */
	public boolean getPageUpdateCollectionIds(int pageLocalId, ArrayList<UpdateInfo> updateInfo) {
		boolean result = true;
		
		SQLiteDatabase db = getReadableDatabase();
		String selection = "PageLocalId=" + pageLocalId +
				" AND ChangeState<>0";
		String sql = "SELECT * FROM CollectionPage" +
				" WHERE " + selection;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			int count = cursor.getCount();
			for (int index=0; index<count; ++index) {
				cursor.moveToPosition(index);
				UpdateInfo info = new UpdateInfo(cursor);
				info.mKeyServerId = getCollectionServerId(info.mKeyLocalId);
				if (info.mKeyServerId <= 0) {
					result = false;
				}
				updateInfo.add(info);
			}
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Upsert matched like insertCollection: by server id when positive, else by local id. A match
	 * has the stored owner bits ORed in and, in the server-id case, takes the stored local id. A
	 * new comment gets MAX(CommentLocalId)+1, so 12 follows 11. The author, and the replied-to
	 * user when that id is positive, are then upserted within the same transaction.
	 */
	public boolean insertComment(Comment comment) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor;
			boolean canInsert = true;
			if (comment.getCommentServerId() > 0) {
				String selection = "CommentServerId=" + comment.getCommentServerId();
				String sql = "SELECT * FROM Comment" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					canInsert = false;
					comment.setOwner(comment.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
					comment.setCommentLocalId(cursor.getInt(cursor.getColumnIndex("CommentLocalId")));
					db.update("Comment", comment.getValues(), selection, null);
				}
				cursor.close();
			} else if (comment.getCommentLocalId() > 0) {
				String selection = "CommentLocalId=" + comment.getCommentLocalId();
				String sql = "SELECT * FROM Comment" +
						" WHERE " + selection;
				cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					canInsert = false;
					comment.setOwner(comment.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
					db.update("Comment", comment.getValues(), selection, null);
				}
				cursor.close();
			}
			
			if (canInsert) {
				comment.setCommentLocalId(1);
				String sql = "SELECT MAX(CommentLocalId) AS max_id FROM Comment";
				Cursor temp = db.rawQuery(sql, null);
				if (temp.getCount() > 0) {
					temp.moveToFirst();
					comment.setCommentLocalId(temp.getInt(temp.getColumnIndex("max_id")) + 1);
				}
				temp.close();
				
				db.insert("Comment", null, comment.getValues());
			}
			
			insertUser(comment.getUserInfo());
			
			if (comment.getRepliedUserId() > 0) {
				insertUser(comment.getRepliedUserInfo());
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertComment e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertComment result[" + result + "] getCommentLocalId[" + comment.getCommentLocalId() + "]");
		return result;
	}
	
	public boolean clearComment(int pageId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String sql = "DELETE FROM Comment" +
					" WHERE PageLocalId=" + pageId;
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearComment e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearComment result[" + result + "]");
		return result;
	}
	
	public boolean deleteCommentByServerId(int commentServerId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (commentServerId > 0) {
				String selection = "CommentServerId=" + commentServerId;
				db.delete("Comment", selection, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteCommentByServerId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Upsert by UserId: an existing row is overwritten with info's values after the stored Owner
	 * is ORed into info's, and a new row also gets SortType 2 or 3 depending on
	 * ApplicationBase.isOwner. Most item inserts call it as a nested step.
	 */
	public boolean insertUser(UserInfo info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "UserId=" + info.getUserId();
			String sql = "SELECT * FROM User" + 
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				info.setOwner(info.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
				db.update("User", info.getValues(), selection, null);
			} else {
				ContentValues values = info.getValues();
				if (ApplicationBase.isOwner(info.getUserId())) {
					values.put("SortType", 2);
				} else {
					values.put("SortType", 3);
				}
				db.insert("User", null, values);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertUser e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertUser result[" + result + "] id[" + info.getUserId() + "]");
		return result;
	}
	
	/**
	 * Creates a bare User row with only UserId and SortType set when the id is not stored; an
	 * existing row is left unchanged.
	 */
	public boolean insertUser(int useId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String sql = "SELECT * FROM User" +
					" WHERE UserId=" + useId;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() <= 0) {
				ContentValues values = new ContentValues();
				values.put("UserId", useId);
				if (ApplicationBase.isOwner(useId)) {
					values.put("SortType", 2);
				} else {
					values.put("SortType", 3);
				}
				db.insert("User", null, values);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertUser e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertUser result[" + result + "]");
		return result;
	}
	
	/**
	 * Same owner-stripping as clearCollection(int): rows whose Owner equals owner are deleted, and
	 * rows with more bits keep those. Example with owner 512: Owner 512 is deleted and Owner 516
	 * becomes 4.
	 */
	public boolean clearUser(int owner) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String sql = "DELETE FROM User" +
					" WHERE Owner=" + owner;
			
			db.execSQL(sql);
			
			String sqlClause = "UPDATE User" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE Owner&" + owner + "=" + owner;
			db.execSQL(sqlClause);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearUser(int) e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearUser(int) result[" + result + "]");
		return result;
	}
	
	/**
	 * Returns null when the user is not stored; an error is logged and also yields null.
	 */
	public UserInfo getUserInfo(int userId) {
		UserInfo userInfo = null;
		
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			String sql = "SELECT * FROM User" +
					" WHERE UserId=" + userId;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				userInfo = new UserInfo(cursor);
			}
			cursor.close();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getUserInfo e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "getUserInfo userId[" + userId + "] userInfo[" + userInfo + "]");
		return userInfo;
	}
	
	/**
	 * Returns null when the user is missing or on error, so callers can tell that apart from an
	 * empty remark.
	 */
	public String getUserRemarks(int userId) {
		String result = null;
		
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			String sql = "SELECT Remarks FROM User" +
					" WHERE UserId=" + userId;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getString(cursor.getColumnIndex("Remarks"));
			}
			cursor.close();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getUserRemarks e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "getUserRemarks userId[" + userId + "] result[" + result + "]");
		return result;
	}
	
	/**
	 * Upsert keyed by URL, UseType and ImageCompress together, so the same URL can hold one row
	 * for each use type and compress level. The URL is bound as an argument, so its characters are
	 * matched literally.
	 */
	public boolean insertFileCache(String url, String path, int useType, int compress) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put("URL", url);
			values.put("Path", path);
			values.put("UseType", useType);
			values.put("ImageCompress", compress);
			
			String selection = "URL=?" +
								" AND UseType=" + useType +
								" AND ImageCompress=" + compress;
			String[] selectionArgs = new String[]{String.valueOf(url)};
			String sql = "SELECT * FROM FileCache" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, selectionArgs);
			if (cursor.getCount() > 0) {
				db.update("FileCache", values, selection, selectionArgs);
			} else {
				db.insert("FileCache", null, values);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertFileCache e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertFileCache result[" + result + "] url[" + url + "] useType[" + useType + "] path[" + path + "]");
		return result;
	}
	
	/**
	 * Accepts any stored compress level up to the one asked for, so asking for 2 can return a file
	 * stored at level 0, 1 or 2. When several rows match, the first one returned wins, and the
	 * query sets no order.
	 */
	public String getPathFromFileCache(String url, int useType, int compress) {
		String path = null;
		
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			String selection = "URL=?" +
								" AND UseType=" + useType +
								" AND ImageCompress<=" + compress;
			String sql = "SELECT * FROM FileCache" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(url)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex("Path"));
			}
			cursor.close();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getPathFromFileCache e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "getPathFromFileCache url[" + url + "] useType[" + useType + "] path[" + path + "]");
		return path;
	}
	
	/**
	 * Reverse lookup by exact path and use type; returns null when nothing matches or on error.
	 */
	public String getUrlFromFileCache(String path, int useType) {
		String url = null;
		
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			String selection = "Path=?" +
								" AND UseType=" + useType;
			String sql = "SELECT * FROM FileCache" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(path)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				url = cursor.getString(cursor.getColumnIndex("URL"));
			}
			cursor.close();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getPathFromFileCache e[" + e.toString() + "]");
		}
		
		return url;
	}
	
	/**
	 * Removes only the row with exactly this compress level, while getPathFromFileCache also
	 * accepts lower levels.
	 */
	public boolean deleteFileCache(String url, int useType, int compress) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "URL=?" +
					" AND UseType=" + useType +
					" AND ImageCompress=" + compress;
			db.delete("FileCache", selection, new String[]{String.valueOf(url)});
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteFileCache e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "deleteFileCache result[" + result + "]");
		return result;
	}
	
	/**
	 * Empties the table of cached paths; this method runs only SQL and touches no files.
	 */
	public boolean clearFileCache() {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			db.execSQL("DELETE FROM FileCache");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearFileCache e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearFileCache result[" + result + "]");
		return result;
	}
	
	/**
	 * Own-transaction wrapper around the four-argument worker below; a failure is logged and
	 * returned as false.
	 */
	public boolean insertPageFrom(PageInfo info, int fromCollectionId, int owner, boolean edit) throws SQLException {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			insertPageFrom(db, info, fromCollectionId, owner, edit);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertPageFrom e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertPageFrom result[" + result + "]");
		return result;
	}
	
	/**
	 * Records where a page is listed, and a negative fromCollectionId writes nothing. In edit mode
	 * the page gets the no-collection link 0 plus one link for each entry in mCollectionIds, using
	 * the local ids that insertCollectionPage resolved. Otherwise it gets one link to
	 * fromCollectionId, which may itself be 0.
	 */
	public void insertPageFrom(SQLiteDatabase db, PageInfo info, int fromCollectionId, int owner, boolean edit) throws SQLException {
		if (fromCollectionId >= 0) {
			if (edit) {
				insertPageFrom(db, info.getLocalId(), 0, owner);
				
				for (UpdateInfo updateInfo : info.mCollectionIds) {
					insertPageFrom(db, info.getLocalId(), updateInfo.mKeyLocalId, owner);
				}
			} else {
				insertPageFrom(db, info.getLocalId(), fromCollectionId, owner);
			}
		}
		
		DebugBase.Log(TAG, "insertPageFrom");
	}
	
	/**
	 * Upserts one PageFrom row: an existing row gains owner's bits by OR, so 4 with owner 512
	 * becomes 516, and a new row is inserted with owner unchanged. Each pair of collection and
	 * page therefore keeps a single row here.
	 */
	public void insertPageFrom(SQLiteDatabase db, int pageLocalId, int collectionLocalId, int owner) throws SQLException {
		String selection = 
				" WHERE CollectionLocalId=" + collectionLocalId +
				" AND PageLocalId=" + pageLocalId;
		String sql = "SELECT * FROM PageFrom" + selection;
	
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			sql = "UPDATE PageFrom" + 
					" SET Owner=Owner|" + owner +
					selection;
			db.execSQL(sql);
		} else {
			sql = "INSERT INTO PageFrom" +
				 "(CollectionLocalId," +
				 	   "Owner," +
				 	   "PageLocalId) " +
				  "VALUES(?, ?, ?)";
			db.execSQL(sql, new Object[]{collectionLocalId, owner, pageLocalId});
		}
		cursor.close();
	}
	
	/**
	 * Removes every PageFrom row of the collection.
	 */
	public boolean deletePageFromByCollectionId(int collectionId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "CollectionLocalId=" + collectionId;
			db.delete("PageFrom", selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deletePageFromByCollectionId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * collectionId 0 removes every PageFrom row of the page, its no-collection link included; any
	 * other value removes only that one pairing.
	 */
	public boolean deletePageFromByPageId(int collectionId, int pageId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "PageLocalId=" + pageId;
			if (0 != collectionId) {
				selection += " AND CollectionLocalId=" + collectionId;
			}
			db.delete("PageFrom", selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deletePageFromByPageId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Upserts a letter by LetterId when that is positive and inserts a new row otherwise. It then
	 * upserts the letter's user and, for types 6, 7 and 8, also stores the page or collection the
	 * letter carries, all in the same transaction.
	 */
	public boolean insertLetter(Letter info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (info.getServerId() > 0) {
				String selection = "LetterId=" + info.getServerId();
				String sql = "SELECT * FROM Letter" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					info.setOwner(info.getOwner()|cursor.getInt(cursor.getColumnIndex("Owner")));
					db.update("Letter", info.getValues(), selection, null);
				} else {
					db.insert("Letter", null, info.getValues());
				}
				cursor.close();
			} else {
				db.insert("Letter", null, info.getValues());
			}
			
			insertUser(info.getUserInfo());
			
			switch (info.getType()) {
			case 6:
			case 7:
			case 8:
				if (0 == info.getContentType()) {
					PageInfo page = info.getContentPage();
					if (null != page && page.getServerId() > 0) {
						// The page is stored with forceReplace false and owner 4096, so its
						// existing owner bits are kept and 4096 is added.
						insertPage(page, 0, 0, false, 4096, false);
					}
				} else if (1 == info.getContentType()) {
					CollectionInfo collection = info.getContentCollection();
					if (null != collection && collection.getServerId() > 0) {
						insertCollection(collection);
					}
				}
				break;
			default:
				break;
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertLetter e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Deletes letters whose Owner equals owner, limited to one user when userId is not 0, then
	 * clears owner's bits from User rows that share any of them, under the same user limit.
	 * Example with owner 512 and userId 0: letters are deleted WHERE ((Owner=512)) and users are
	 * updated WHERE ((Owner&512!=0)).
	 */
	public boolean clearLetter(int owner, int userId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String clause = "";
			if (0 != userId) {
				clause += " AND (UserId=" + userId + ")";
			}
			
			String sql = "DELETE FROM Letter" +
					" WHERE ((Owner=" + owner + ")" + clause + ")";
			db.execSQL(sql);
			
			sql = "UPDATE User" +
					" SET Owner=Owner&" + (~owner) +
					" WHERE ((Owner&" + owner + "!=0)" + clause + ")";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearLetter e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearLetter result[" + result + "]");
		return result;
	}
	
	/**
	 * One entry per user: type-5 letters with bit 512 in Owner are grouped by UserId, and SQLite
	 * fills each group's bare columns from the row holding MAX(LetterTime). Each entry is
	 * therefore that user's latest letter by the text order of LetterTime, and the list is then
	 * sorted in memory.
	 */
	public LetterUserList getLetterUserList() {
		LetterUserList list = new LetterUserList();
		SQLiteDatabase db = getReadableDatabase();
		String selection = "(LetterType=5) AND " +
				"(Owner&512!=0)" +
				" GROUP BY UserId";
		String sql = "SELECT *,MAX(LetterTime)" +
				" FROM Letter" + 
				" WHERE " + selection;

		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		for (int i=0; i<count; ++i) {
			cursor.moveToPosition(i);
			Letter letter = new Letter(cursor);
			list.add(letter);
		}
		cursor.close();
		list.sort(7, false);
		
		return list;
	}

	/**
	 * Returns the letter with the highest LetterId among those sharing a bit with owner, or null
	 * when there is none.
	 */
	public Letter getLatestLetter(int owner) {
		Letter info = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Letter" +
				" WHERE Owner&" + owner + "!=0" +
				" ORDER BY LetterId DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			info = new Letter(cursor);
		}
		cursor.close();
		
		return info;
	}
	
	/**
	 * Only LetterReplied changes, stored as 1 or 0 from the boolean.
	 */
	public boolean updateLetterReply(Letter info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "LetterId=" + info.getServerId();
			ContentValues values = new ContentValues();
			values.put("LetterReplied", info.getReplied()?1:0);
			db.update("Letter", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updateLetterReply e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Sets LetterRead for one letter; an unknown id changes nothing and still returns true.
	 */
	public boolean updateLetterRead(int letterId, int read) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "LetterId=" + letterId;
			ContentValues values = new ContentValues();
			values.put("LetterRead", read);
			db.update("Letter", values, selection, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "updateLetterRead e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Removes only the user's type-5 letters; other types, and every letter when userId is not
	 * positive, are kept.
	 */
	public boolean deleteLetterByUserId(int userId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (userId > 0) {
				String selection = "UserId=" + userId +
									" AND LetterType=5";
				db.delete("Letter", selection, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteLetterByUserId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	public boolean deleteLetterByLetterId(int letterId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			if (letterId > 0) {
				String selection = "LetterId=" + letterId;
				db.delete("Letter", selection, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteLetterByLetterId e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Clears UpdateState on every row of Collection, Page and CollectionPage, but not ChangeState,
	 * so pending local changes stay pending.
	 */
	public boolean resetUpdateState() {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put("UpdateState", 0);
			db.update("Collection", values, null, null);
			db.update("Page", values, null, null);
			db.update("CollectionPage", values, null, null);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "resetUpdateState e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		return result;
	}
	
	/**
	 * Stroll upsert by server id in which state 1 means remove: an existing row is deleted and a
	 * missing one is not created. Any other state updates or inserts the row.
	 */
	public boolean insertStroll(StrollInfo info) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			int strollServerId = info.getStrollServerId();
			int state = info.getState();
			
			boolean canInsert = true;
			String selection = "StrollServerId=" + strollServerId;
			String sql = "SELECT * FROM Stroll" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				canInsert = false;
				
				if (1 == state) {
					db.delete("Stroll", selection, null);
				} else {
					db.update("Stroll", info.getValues(), selection, null);
				}
			}
			cursor.close();
			
			if (canInsert && 1 != state) {
				db.insert("Stroll", null, info.getValues());
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertStroll e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertStroll result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Returns an empty string when the stroll is not stored.
	 */
	public String getStrollName(int strollServerId) {
		String name = "";
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Stroll" +
				" WHERE StrollServerId=" + strollServerId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex("StrollName"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getStrollName name[" + name + "]");
		return name;
	}
	
	/**
	 * Returns 0 when the stroll is not stored.
	 */
	public int getStrollItemCount(int strollServerId) {
		int itemCount = 0;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM Stroll" +
				" WHERE StrollServerId=" + strollServerId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			itemCount = cursor.getInt(cursor.getColumnIndex("StrollItemCount"));
		}
		cursor.close();
		
		DebugBase.Log(TAG, "getStrollItemCount result[" + itemCount + "]");
		return itemCount;
	}
	
	/**
	 * Empties Stroll alone; StrollCollection and StrollPage are cleared per stroll by their own
	 * methods.
	 */
	public boolean clearStroll() {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			db.execSQL("DELETE FROM Stroll");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearStroll e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearStroll result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Follows the same upsert-or-remove rule as insertStroll, matched by StrollPageServerId.
	 * Whatever the state, the embedded page is also upserted into Page with owner 4 when it has a
	 * server id, and the user when it has an id.
	 */
	public boolean insertStrollPage(StrollPageInfo info) {
		boolean result = true;
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			int pageServerId = info.getStrollPageServerId();
			int state = info.getState();
			
			boolean canInsert = true;
			String selection = "StrollPageServerId=" + pageServerId;
			String sql = "SELECT * FROM StrollPage" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				canInsert = false;
				
				if (1 == state) {
					db.delete("StrollPage", selection, null);
				} else {
					db.update("StrollPage", info.getValues(), selection, null);
				}
			}
			cursor.close();
			
			if (canInsert && 1 != state) {
				db.insert("StrollPage", null, info.getValues());
			}
			
			PageInfo pageInfo = info.getPageInfo();
			if (pageInfo.hasServerId()) {
				insertPage(pageInfo, 0, 0, false, 4, false);
			}
			
			UserInfo userInfo = info.getUserInfo();
			if (userInfo.hasUserId()) {
				insertUser(info.getUserInfo());
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertStrollPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertStrollPage result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Removes the pages of one stroll only.
	 */
	public boolean clearStrollPage(int strollServerId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String selection = "StrollServerId=" + strollServerId;
			db.execSQL("DELETE FROM StrollPage" + 
					" WHERE " + selection);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearStrollPage e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearStrollPage result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Upsert by StrollCollectionServerId with no remove state; it also stores the embedded
	 * collection through insertCollection and the user, all in one transaction.
	 */
	public boolean insertStrollCollection(StrollCollectionInfo info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			int collectionServerId = info.getStrollCollectionServerId();
			
			boolean canInsert = true;
			String selection = "StrollCollectionServerId=" + collectionServerId;
			String sql = "SELECT * FROM StrollCollection" +
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				canInsert = false;
				db.update("StrollCollection", info.getValues(), selection, null);
			}
			cursor.close();
			
			if (canInsert) {
				db.insert("StrollCollection", null, info.getValues());
			}
			
			insertCollection(info.getCollectionInfo());
			
			insertUser(info.getUserInfo());
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "insertStrollCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "insertStrollCollection result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Removes the collections of one stroll only.
	 */
	public boolean clearStrollCollection(int strollServerId) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			String selection = "StrollServerId=" + strollServerId;
			db.execSQL("DELETE FROM StrollCollection" + 
					" WHERE " + selection);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearStrollCollection e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearStrollCollection result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Tracks how many comments on a server page are new. The first time a page is seen, NewCount
	 * equals the reported total. Later, growth over the stored total is added to NewCount, a drop
	 * or no change keeps NewCount, and the result is capped at the new total and also written into
	 * info. A page without a server id or without a comment count is skipped and still returns
	 * true.
	 */
	public boolean insertPageCommentCount(PageInfo info) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		int pageServerId = info.getServerId();
		int commentCount = info.getCommentCount();
		if (pageServerId > 0 && info.hasCommentCount()) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				String selection = "PageServerId=" + pageServerId;
				String sql = "SELECT * FROM PageComment" + 
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				values.put("PageServerId", pageServerId);
				values.put("PageCommentCount", commentCount);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					int oldCount = cursor.getInt(cursor.getColumnIndex("PageCommentCount"));
					int newCount = cursor.getInt(cursor.getColumnIndex("NewCount"));
					int count;
					// Example: with a stored total of 10 and NewCount 2, a report of 13 gives 13 -
					// 10 + 2 = 5, while a report of 8 keeps 2.
					if (commentCount > oldCount) {
						count = commentCount - oldCount + newCount;
					} else {
						count = newCount;
					}
					
					// The cap matters when the total drops: with NewCount 9, a report of 4 stores
					// NewCount 4.
					if (count > commentCount) {
						count = commentCount;
					}
					
					DebugBase.Log(TAG, "insertPageCommentCount pageServerId[" + pageServerId + "] commentCount[" + commentCount + "] oldCount[" + oldCount + "] newCount[" + newCount + "] count[" + count + "]");
					values.put("NewCount", count);
					info.setNewCommentCount(values.getAsInteger("NewCount"));
					db.update("PageComment", values, selection, null);
				} else {
					values.put("NewCount", commentCount);
					DebugBase.Log(TAG, "insertPageCommentCount pageServerId[" + pageServerId + "] commentCount[" + commentCount + "]");
					info.setNewCommentCount(commentCount);
					db.insert("PageComment", null, values);
				}
				cursor.close();
				
				db.setTransactionSuccessful();
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "insertPageCommentCount e[" + e.toString() + "]");
				result = false;
			}
			db.endTransaction();
		}
		
		DebugBase.Log(TAG, "insertPageCommentCount pageServerId[" + pageServerId + "] commentCount[" + commentCount + "] result[" + result + "]");
		return result;
	}
	
	/**
	 * Returns 0 when no counter row exists for the page or on error.
	 */
	public int getNewCommentCountFromPageComment(int pageServerId) {
		int newCount = 0;
		SQLiteDatabase db = getReadableDatabase();
		try {
			String selection = "PageServerId=" + pageServerId;
			String sql = "SELECT * FROM PageComment" + 
					" WHERE " + selection;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				newCount = cursor.getInt(cursor.getColumnIndex("NewCount"));
			}
			cursor.close();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getNewCommentCountFromPageComment e[" + e.toString() + "]");
		}
		DebugBase.Log(TAG, "getNewCommentCountFromPageComment pageServerId[" + pageServerId + "] result[" + newCount + "]");
		
		return newCount;
	}
	
	/**
	 * Marks every comment on the page as seen by setting NewCount to 0; the stored total is
	 * unchanged.
	 */
	public boolean clearNewCommentCountFromPageComment(int pageServerId) {
		boolean result = true;
		SQLiteDatabase db = getReadableDatabase();
		
		db.beginTransaction();
		try {
			if (pageServerId > 0) {
				ContentValues values = new ContentValues();
				values.put("NewCount", 0);
				String selection = "PageServerId=" + pageServerId;
				db.update("PageComment", values, selection, null);
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "clearNewCommentCountFromPageComment e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "clearNewCommentCountFromPageComment pageServerId[" + pageServerId + "] result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Adds count to a page's stored total, for example 10 plus 2 gives 12. The update reaches only
	 * an existing PageComment row, so with no row nothing is written; NewCount is left as it is.
	 */
	public boolean addPageComment(int pageServerId, int count) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		try {
			if (pageServerId > 0) {
				ContentValues values = new ContentValues();
				String selection = "PageServerId=" + pageServerId;
				String sql = "SELECT * FROM PageComment" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				int oldCount = 0;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					oldCount = cursor.getInt(cursor.getColumnIndex("PageCommentCount"));
				}
				values.put("PageCommentCount", oldCount + count);
				db.update("PageComment", values, selection, null);
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "addPageComment e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "addPageComment pageServerId[" + pageServerId + "] result[" + result + "]");
		
		return result;
	}
	
	public boolean deletePageComment(int pageServerId, int count) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		try {
			if (pageServerId > 0) {
				ContentValues values = new ContentValues();
				String selection = "PageServerId=" + pageServerId;
				String sql = "SELECT * FROM PageComment" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				int oldCount = 0;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					oldCount = cursor.getInt(cursor.getColumnIndex("PageCommentCount"));
				}
				// Floors the total at zero: 3 minus 5 gives 0, while 5 minus 2 gives 3.
				if (oldCount > count) {
					values.put("PageCommentCount", oldCount - count);
				} else {
					values.put("PageCommentCount", 0);
				}
				db.update("PageComment", values, selection, null);
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deletePageComment e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "deletePageComment pageServerId[" + pageServerId + "] result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Reads the sort type of a user's page list (collectionLocalId 0) or of one collection;
	 * returns 2, the column default, when there is no row or on error.
	 */
	public int getSortType(int userId, int collectionLocalId) {
		int sortType = 2;
		SQLiteDatabase db = getReadableDatabase();
		
		try {
			if (0 == collectionLocalId) {
				String selection = "UserId=" + userId;
				String sql = "SELECT * FROM User" +
							" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					sortType = cursor.getInt(cursor.getColumnIndex("SortType"));
				}
				cursor.close();
			} else {
				String selection = "CollectionLocalId=" + collectionLocalId;
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					sortType = cursor.getInt(cursor.getColumnIndex("SortType"));
				}
				cursor.close();
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getSortType e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "getSortType userId[" + userId + "] collectionLocalId[" + collectionLocalId + "] result[" + sortType + "]");
		return sortType;
	}
	
	/**
	 * Writes the sort type to the user row, or to the collection row when collectionLocalId is not
	 * 0. If no such row exists, a new row is inserted that holds only SortType, with every other
	 * column at its default.
	 */
	public boolean setSortType(int userId, int collectionLocalId, int sortType) {
		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("SortType", sortType);
			
			if (0 == collectionLocalId) {
				String selection = "UserId=" + userId;
				String sql = "SELECT * FROM User" +
							" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					db.update("User", values, selection, null);
				} else {
					db.insert("User", null, values);
				}
				cursor.close();
			} else {
				String selection = "CollectionLocalId=" + collectionLocalId;
				String sql = "SELECT * FROM Collection" +
						" WHERE " + selection;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					db.update("Collection", values, selection, null);
				} else {
					db.insert("Collection", null, values);
				}
				cursor.close();
			}
			
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "setSortType e[" + e.toString() + "]");
			result = false;
		}
		db.endTransaction();
		
		DebugBase.Log(TAG, "setSortType userId[" + userId + "] collectionLocalId[" + collectionLocalId + "] result[" + result + "]");
		
		return result;
	}
}
