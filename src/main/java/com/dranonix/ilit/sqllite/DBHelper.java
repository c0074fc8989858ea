/*
 * Stores downloaded course content metadata, book thumbnail zips, student item attempts and
 * several server cache markers in one SQLite database under the app's content location. A single
 * DBHelper from getInstance creates the five tables in onCreate. When an older schema is upgraded,
 * it drops and rebuilds them and wipes on-disk content. Many queries and updates read the selected
 * class, grade info and product code from the application's appConstants, so those must be set
 * before the calls. Many single-row reads rely on the cursor throwing
 * CursorIndexOutOfBoundsException when nothing matches, then return the method's starting value;
 * most writes print exceptions instead of rethrowing them.
 */
package com.dranonix.ilit.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.dranonix.ilit.instructor.view20.ILITInstructorApplication;
import com.dranonix.ilit.utility.ILITUtility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper subclass that owns the table schemas and every SQL statement run against them;
 * one shared instance is handed out by getInstance.
 */
public class DBHelper extends SQLiteOpenHelper {
	private final String TAG = "DBHelper";
	public String DB_PATH;

	private static final String DATABASE_NAME = "iSeries.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; onUpgrade acts only
	 * when the stored version is 9 or lower, dropping every table and the downloaded content.
	 */
	public static final int DATABASE_VERSION = 10;
	private final String PRODUCT_GRADE_ITEM_TBL = "PRODUCT_GRADE_ITEM";
	private final String BOOK_THUMBNAILS_TBL = "BookThumbnailInfo";
	private final String USER_ATTEMPT_TBL = "USER_ATTEMPT_ITEM";
	private final String CACHE_STATUS_TBL = "CACHE_STATUS";
	private final String CACHE_GEN = "CACHE_GEN";
	private ILITInstructorApplication myApp;
	/**
	 * One row per content item, keyed by ITEM_ID (filled from getServiceitemid) while most lookups
	 * go by CMS_ITEM_ID. The IS_*_DOWNLOADED flags start false and are set through updateValue or
	 * updateValues; CONTENT_DOWNLOADED_DATE defaults to insert time and sets the order in
	 * getOldestEntry.
	 */
	private final String PRODUCT_GRADE_TABLE_SCHEMA = "CREATE TABLE IF NOT EXISTS \"PRODUCT_GRADE_ITEM"
			+ "\"(\"ITEM_ID\" TEXT PRIMARY KEY,"
			+ "\"PRODUCT_GRADE_ID\" TEXT NOT NULL,"
			+ "\"PRODUCT_CODE\" TEXT NOT NULL,"
			+ "\"GRADE_CODE\" TEXT NOT NULL,"
			+ "\"CMS_ITEM_ID\" TEXT,"
			+ "\"ITEM_TYPE\" TEXT,"
			+ "\"ITEM_SUB_TYPE\" TEXT,"
			+ "\"ITEM_ORDER_NUMBER\" INTEGER,"
			+ "\"UNIT_NUMBER\" INTEGER,"
			+ "\"WEEK_NUMBER\" INTEGER,"
			+ "\"DAY_NUMBER\" INTEGER,"
			+ "\"ITEM_SUBJECT\" TEXT,"
			+ "\"ITEM_GRADEABLE\" INTEGER,"
			+ "\"ITEM_DISPLAY_NAME\" TEXT,"
			+ "\"ITEM_LEVEL\" TEXT,"
			+ "\"MAX_SCORE\" INTEGER,"
			+ "\"LESSON_RATA_BOOK_ITEM_ID\" TEXT,"
			+ "\"IS_SAME_GRADE\" INTEGER NOT NULL,"
			+ "\"IS_EXTRAPRACTICE\" INTEGER NOT NULL,"
			+ "\"IS_DELETED\" BOOLEAN,"
			+ "\"IS_VIDEO_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"IS_IMAGE_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"IS_AUDIO_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"IS_JSON_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"IS_BOOK_DOWNLOADED\" BOOLEAN NOT NULL DEFAULT false,"
			+ "\"TARGET_GRADE_CODE\" TEXT,"
			+ "\"ITEM_CATEGORY\" TEXT,"
			+ "\"CONTENT_DOWNLOADED_DATE\" DATETIME DEFAULT CURRENT_TIMESTAMP)";

	/**
	 * Tracks thumbnail zip files per product, grade and product grade; there is no primary key, so
	 * duplicates are held back only by the download-flag check in insertThumbnailValue.
	 */
	private final String BOOK_THUMBNAILS_TBL_SCHEMA = "CREATE TABLE IF NOT EXISTS \""
			+ BOOK_THUMBNAILS_TBL
			+ "\" ("
			+ "\"PRODUCT_GRADE_ID\" TEXT NOT NULL, "
			+ "\"PRODUCT_CODE\" TEXT NOT NULL, "
			+ "\"GRADE_CODE\" TEXT NOT NULL,"
			+ "\"bookThumbnailZipfilename\" Text,"
			+ "\"isThumbnailZipDownload\" boolean NOT NULL DEFAULT 0,"
			+ "\"timestamp\" TIMESTAMP DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))";

	/**
	 * One row per item attempt keyed by IAID; JSON_DATA keeps the whole attempt record as bytes,
	 * and STATUS and ARID repeat fields copied from it.
	 */
	private final String USER_ATTEMPT_TBL_SCHEMA = "CREATE TABLE IF NOT EXISTS \""
			+ USER_ATTEMPT_TBL
			+ "\"(\"IAID\" TEXT PRIMARY KEY,"
			+ "\"CLASS_ID\" TEXT NOT NULL, "
			+ "\"USER_ID\" TEXT NOT NULL,"
			+ "\"ARID\" TEXT,"
			+ "\"STATUS\" INTEGER NOT NULL DEFAULT 0,"
			+ "\"JSON_DATA\" BLOB,"
			+ "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP)";

	/**
	 * At most one row per class because CLASS_ID is the primary key; a non-blank
	 * UAI_CACHE_MAX_REV_ID is what isDelataGradeBook treats as an existing grade book for the
	 * selected class.
	 */
	private final String CACHE_STATUS_SCHEMA = "CREATE TABLE IF NOT EXISTS \""
			+ CACHE_STATUS_TBL
			+ "\"(\"CLASS_ID\" TEXT PRIMARY KEY, "
			+ "\"PRODUCT_GRADE_ID\" TEXT NOT NULL,"
			+ "\"UAI_CACHE_MAX_REV_ID\"  TEXT,"
			+ "\"UAI_CACHE_STATUS\" INTEGER NOT NULL DEFAULT 0,"
			+ "\"GRADE_CACHE_REVNO\" TEXT,"
			+ "\"NOTE_CACHE_MAX_REV_ID\" TEXT,"
			+ "\"NOTE_CACHE_STATUS\" INTEGER NOT NULL DEFAULT 0,"
			+ "\"CLASS_REVISION_NO\" TEXT, "
			+ "\"CACHE_TIME_STAMP\" TEXT,"
			+ "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP)";

	/**
	 * Key/value cache: KEY_DATA holds JSON text as bytes and KEY_EXPIRY_DATE a caller-supplied
	 * expiry string, both NOT NULL, so clearing writes empty strings instead of nulls.
	 */
	private final String CACHE_GEN_SCHEMA = "CREATE TABLE IF NOT EXISTS \""
			+ CACHE_GEN + "\"(" + "\"KEY_ID\" TEXT PRIMARY KEY NOT NULL, "
			+ "\"KEY_DATA\" BLOB NOT NULL," + "\"KEY_EXPIRY_DATE\" TEXT NOT NULL,"
			+ "\"timestamp\" DATETIME DEFAULT CURRENT_TIMESTAMP)";

	public DBHelper(ILITInstructorApplication myApp, Context context) {
		// The name handed to SQLiteOpenHelper is a path built from appConstants.location, so the
		// database file is created in that directory rather than the app's default database
		// folder.
		super(context, myApp.appConstants.location + "/" + DATABASE_NAME, null,
				DATABASE_VERSION);
		this.myApp = myApp;
	}

	public static DBHelper instance;

	/**
	 * Creates the helper on the first call; later calls return that same object and ignore their
	 * arguments.
	 */
	public static DBHelper getInstance(ILITInstructorApplication app,
			Context ctx) {
		if (instance == null)
			instance = new DBHelper(app, ctx);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each statement uses CREATE TABLE IF NOT EXISTS, so running this on a database that
		// already has some tables only adds the missing ones. Failures are logged, not rethrown,
		// so the helper still opens with whatever tables were made.
		try {
			db.execSQL(PRODUCT_GRADE_TABLE_SCHEMA);
			db.execSQL(BOOK_THUMBNAILS_TBL_SCHEMA);
			db.execSQL(USER_ATTEMPT_TBL_SCHEMA);
			db.execSQL(CACHE_STATUS_SCHEMA);
			db.execSQL(CACHE_GEN_SCHEMA);
			ILITUtility.log("DBHelper", "TABLE Created : " + "");
		} catch (Exception e) {
			e.printStackTrace();
			ILITUtility.log("DBHelper", "TABLE Creation failed!: " + "");
		}
	}

	/**
	 * Recreates the attempt table only when it is missing, for example after it was dropped; an
	 * existing table and its rows are left as they are.
	 */
	public void createUserAttemptsTable() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(USER_ATTEMPT_TBL_SCHEMA);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		ILITUtility.log("DBHelper", "Version in OLd : " + oldVersion);
		ILITUtility.log("DBHelper", "Version in New : " + newVersion);

		// create tables again in case there is change in schema for the tables
		if (oldVersion <= 9) {
			// Every table is dropped before onCreate rebuilds them, so all cached rows are lost on
			// this upgrade path.
			String query = "DROP TABLE IF EXISTS PRODUCT_GRADE_ITEM";
			db.execSQL(query);
			query = "DROP TABLE IF EXISTS CACHE_STATUS";
			db.execSQL(query);
			query = "DROP TABLE IF EXISTS USER_ATTEMPT_ITEM";
			db.execSQL(query);
			query = "DROP TABLE IF EXISTS BookThumbnailInfo";
			db.execSQL(query);
			query = "DROP TABLE IF EXISTS USER_ATTEMPT_ITEM";
			db.execSQL(query);
			query = "DROP TABLE IF EXISTS CACHE_GEN";
			db.execSQL(query);

			// Blanks the saved APP_VERSION preference at the same time as the tables are dropped.
			ILITUtility.SavePrference(myApp, "APP_VERSION", "");

			// Content files live on external storage under the package's data folder; the whole
			// tree is deleted and the empty directory recreated, since the tables that indexed
			// those files are gone.
			String locs = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			locs += "/Android/data/" + myApp.getPackageName()
					+ "/iLit_Instructor/content";

			ILITUtility.DeleteRecursive(new File(locs));
			new File(locs).mkdirs();
			// Must run after the drops so the tables come back with the current schemas.
			onCreate(db);
		}

	}

	/**
	 * Maps a GradeItems object to PRODUCT_GRADE_ITEM columns for insertGradeItemValue.
	 * IS_BOOK_DOWNLOADED is not set, so it takes its false default.
	 */
	private ContentValues getGradeContentValues(GradeItems rowData) {
		ContentValues cv = new ContentValues();
		cv.put("ITEM_ID", rowData.getServiceitemid());
		cv.put("CMS_ITEM_ID", rowData.getItemID());
		cv.put("ITEM_TYPE", rowData.getItemType());
		cv.put("PRODUCT_CODE", rowData.getProductCode());
		cv.put("GRADE_CODE", rowData.getGradeCode());
		// The product grade id comes from the selected class, not from rowData, so items are filed
		// under whichever class is selected at insert time.
		cv.put("PRODUCT_GRADE_ID",
				myApp.appConstants.selectedClass.productGradeID);
		cv.put("IS_SAME_GRADE", rowData.getIsSameGrade());
		cv.put("ITEM_SUBJECT", rowData.getSubject());
		cv.put("IS_EXTRAPRACTICE", rowData.getIsExtraPractice());
		cv.put("ITEM_SUB_TYPE", rowData.getItemSubType());
		cv.put("ITEM_GRADEABLE", rowData.isItemGradable());
		cv.put("ITEM_DISPLAY_NAME", rowData.getItemDisplayName());
		cv.put("ITEM_ORDER_NUMBER", rowData.getItemOrderNumber());
		cv.put("UNIT_NUMBER", rowData.getUnitNumber());
		cv.put("DAY_NUMBER", rowData.getDayNumber());
		cv.put("IS_IMAGE_DOWNLOADED", rowData.IS_IMAGE_DOWNLOADED());
		cv.put("IS_VIDEO_DOWNLOADED", rowData.IS_VIDEO_DOWNLOADED());
		cv.put("IS_AUDIO_DOWNLOADED", rowData.IS_AUDIO_DOWNLOADED());
		cv.put("IS_JSON_DOWNLOADED", rowData.IS_JSON_DOWNLOADED());
		cv.put("WEEK_NUMBER", rowData.getWeekNumber());
		cv.put("LESSON_RATA_BOOK_ITEM_ID", rowData.getLessonratabookitemID());
		cv.put("ITEM_LEVEL", rowData.getLevel());
		cv.put("MAX_SCORE", rowData.getMaxScore());
		cv.put("IS_DELETED", rowData.getIsDeleted());
		cv.put("TARGET_GRADE_CODE", rowData.getTargetGradeCode());
		cv.put("ITEM_CATEGORY", rowData.getCategory());
		cv.put("CONTENT_DOWNLOADED_DATE", rowData.getContentdownloadeddate());
		return cv;
	}

	/*
	 * This method store the grade cache-Rev number for the class_id
	 */
	public long insertGradeRevisionInCacheStatus(String CLASS_ID,
			String PRODUCT_GRADE_ID, String GRADE_CACHE_REVNO,
			String CLASS_REVISION_NO) {
		// Writes a new CACHE_STATUS row with a blank cache timestamp and max revision. Because
		// CLASS_ID is the primary key, a second call for the same class makes insert return -1 and
		// keeps the old row. The timestamp here is epoch milliseconds, whereas
		// insertIntoCacheStatus writes java.sql.Date text.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("CLASS_ID", CLASS_ID);
		cv.put("PRODUCT_GRADE_ID", PRODUCT_GRADE_ID);
		cv.put("GRADE_CACHE_REVNO", GRADE_CACHE_REVNO);
		cv.put("CLASS_REVISION_NO", CLASS_REVISION_NO);
		cv.put("CACHE_TIME_STAMP", "");
		cv.put("UAI_CACHE_MAX_REV_ID", "");
		cv.put("timestamp", System.currentTimeMillis());
		return db.insert(CACHE_STATUS_TBL, null, cv);
	}

	/*
	 * method to fetch the records for CLASS_ID
	 * 
	 * @pre-condition:CLASS_ID
	 * returns: BOOLEAN
	 */
	public boolean hasRecordInCacheStatus(String CLASS_ID) {
		// Only whether a row exists matters; the selected columns are never read. String.valueOf
		// turns a null id into the text "null", which matches only a row stored with that text.
		boolean isRecordExits = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT CLASS_REVISION_NO, CACHE_TIME_STAMP From "
				+ CACHE_STATUS_TBL + " WHERE CLASS_ID=?";
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(CLASS_ID) });
		if (cursor.moveToFirst()) {
			isRecordExits = true;
		}
		cursor.close();
		return isRecordExits;
	}

	/*
	 * method to fetch the cache revision number and time stamp
	 * 
	 * @pre-condition:CLASS_ID
	 * returns: JSONOBJECT with two key-value pair
	 */
	public JSONObject getRevisonNumberAndTimeStamp(String CLASS_ID) {
		// Returns an empty JSONObject when the class has no row. Otherwise ClassRevisionNO and
		// FirstCacheTimeStamp hold the stored strings, and a NULL column leaves that key out
		// because JSONObject.put with null removes the key.
		SQLiteDatabase db = this.getWritableDatabase();
		String query = "SELECT CLASS_REVISION_NO,CACHE_TIME_STAMP From "
				+ CACHE_STATUS_TBL + " WHERE CLASS_ID=?";
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(CLASS_ID) });
		JSONObject responseObj = new JSONObject();
		if (cursor.moveToFirst()) {
			try {
				responseObj.put("ClassRevisionNO", cursor.getString(cursor
						.getColumnIndex("CLASS_REVISION_NO")));
				responseObj.put("FirstCacheTimeStamp", cursor.getString(cursor
						.getColumnIndex("CACHE_TIME_STAMP")));
			} catch (Exception e) {
			}
		}
		return responseObj;
	}

	/**
	 * Maps a ThumbnailItem to the thumbnail table; the row's timestamp column is left to its
	 * local-time default.
	 */
	private ContentValues getThumbnailsContentValues(ThumbnailItem rowData) {
		ContentValues cv = new ContentValues();
		cv.put("PRODUCT_GRADE_ID", rowData.getProductGradeID());
		cv.put("PRODUCT_CODE", rowData.getProductCode());
		cv.put("GRADE_CODE", rowData.getGradeCode());
		cv.put("bookThumbnailZipfilename", rowData.getThumnailZipName());
		cv.put("isThumbnailZipDownload", rowData.isThumbnailsDownload());
		return cv;
	}

	/**
	 * Picks insert or update by isDelataGradeBook, which checks the selected class in
	 * appConstants, not classid. With no stored max revision a new row is inserted; otherwise the
	 * row for classid and productgradeid whose max revision still equals the stored one gets
	 * gradeCache.
	 */
	public void insertIntoCacheStatus(String classid, String productgradeid,
			String gradeCache) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (!isDelataGradeBook()) {
			String query = "INSERT INTO "
					+ CACHE_STATUS_TBL
					+ " (CLASS_ID, PRODUCT_GRADE_ID, UAI_CACHE_MAX_REV_ID,timestamp) VALUES (?,?,?,?)";

			// Bound parameters keep the id strings out of the SQL text; bindString throws on a
			// null value, and nothing in this method catches it.
			SQLiteStatement stmt = db.compileStatement(query);
			stmt.clearBindings();
			stmt.bindString(1, classid);
			stmt.bindString(2, productgradeid);
			stmt.bindString(3, gradeCache);
			// java.sql.Date.toString gives only the day, in yyyy-mm-dd form, so this timestamp
			// carries no time of day.
			stmt.bindString(4, new java.sql.Date(System.currentTimeMillis())
					.toString());
			stmt.execute();
		} else {
			ContentValues cv = new ContentValues();
			cv.put("UAI_CACHE_MAX_REV_ID",
					gradeCache);
			cv.put("timestamp",
					new java.sql.Date(System.currentTimeMillis()).toString());

			// maxRevisionID is read again for the where clause, so only the row still holding the
			// old revision changes; if classid is not the selected class, no row may match and
			// nothing is written.
			String[] clause = { classid, productgradeid, maxRevisionID() };
			db.update(CACHE_STATUS_TBL, cv, "CLASS_ID=?"+" AND "
					+" PRODUCT_GRADE_ID=?"+" AND "+" UAI_CACHE_MAX_REV_ID=?", clause);
		}

	}

	/**
	 * Returns the stored max revision for classID, "" when no row matches (the empty cursor throws
	 * and the exception is logged), and null when the column itself is NULL.
	 */
	public String getMaxUAIcache(String classID) {
		String value = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select UAI_CACHE_MAX_REV_ID from CACHE_STATUS where CLASS_ID=?";
		try {
			Cursor cursor = db.rawQuery(query, new String[] { classID });
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor
					.getColumnIndex("UAI_CACHE_MAX_REV_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Single-row insert built from getGradeContentValues; returns the new row id, -1 when insert
	 * fails as on a duplicate ITEM_ID, or 0 if an exception escapes first.
	 */
	public long insertGradeItemValue(GradeItems rowData) {
		long tag_id = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = getGradeContentValues(rowData);
			tag_id = db.insert(PRODUCT_GRADE_ITEM_TBL, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag_id;
	}

	/**
	 * Inserts many items with one compiled statement reused for each row inside a single
	 * transaction. Any exception, such as bindString on a null getter result or a duplicate
	 * ITEM_ID, skips setTransactionSuccessful, so endTransaction rolls back every row of the
	 * batch.
	 */
	public void insertGradeItemValues(ArrayList<GradeItems> gradeItems) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String query = "INSERT INTO PRODUCT_GRADE_ITEM"
					+ "(ITEM_ID, CMS_ITEM_ID,ITEM_TYPE,PRODUCT_CODE,GRADE_CODE,PRODUCT_GRADE_ID,IS_SAME_GRADE,"
					+ "ITEM_SUBJECT,IS_EXTRAPRACTICE,ITEM_SUB_TYPE,ITEM_GRADEABLE,ITEM_DISPLAY_NAME,ITEM_ORDER_NUMBER,UNIT_NUMBER,DAY_NUMBER,"
					+ "IS_IMAGE_DOWNLOADED,IS_VIDEO_DOWNLOADED,IS_AUDIO_DOWNLOADED,IS_JSON_DOWNLOADED,WEEK_NUMBER,LESSON_RATA_BOOK_ITEM_ID,"
					+ "ITEM_LEVEL,MAX_SCORE,IS_DELETED,"
					+ "TARGET_GRADE_CODE,ITEM_CATEGORY,CONTENT_DOWNLOADED_DATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
					+ ",?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteStatement stmt = db.compileStatement(query);
			db.beginTransaction();
			for (int i = 0; i < gradeItems.size(); i++) {
				// All 27 parameters are rebound on each pass, so no value carries over from the
				// previous item even without clearBindings.
				stmt.bindString(1, gradeItems.get(i).getServiceitemid());
				stmt.bindString(2, gradeItems.get(i).getItemID());
				stmt.bindString(3, gradeItems.get(i).getItemType());
				stmt.bindString(4, gradeItems.get(i).getProductCode());
				stmt.bindString(5, gradeItems.get(i).getGradeCode());
				// As in getGradeContentValues, every row gets the selected class's product grade
				// id.
				stmt.bindString(6,
						myApp.appConstants.selectedClass.getProductGradeID());
				stmt.bindString(7, gradeItems.get(i).getIsSameGrade());
				stmt.bindString(8, gradeItems.get(i).getSubject());
				stmt.bindString(9, gradeItems.get(i).getIsExtraPractice());
				stmt.bindString(10, gradeItems.get(i).getItemSubType());
				// Boolean fields go through ILITUtility.getBooleanToInt and bindLong so the flags
				// are stored as integers, which getOldestEntry compares with 1.
				stmt.bindLong(11, ILITUtility.getBooleanToInt(gradeItems.get(i)
						.isItemGradable()));
				stmt.bindString(12, gradeItems.get(i).getItemDisplayName());
				stmt.bindLong(13, gradeItems.get(i).getItemOrderNumber());
				stmt.bindLong(14, gradeItems.get(i).getUnitNumber());
				stmt.bindLong(15, gradeItems.get(i).getDayNumber());
				stmt.bindLong(
						16,
						ILITUtility.getBooleanToInt(gradeItems.get(i)
								.IS_IMAGE_DOWNLOADED()));
				stmt.bindLong(
						17,
						ILITUtility.getBooleanToInt(gradeItems.get(i)
								.IS_VIDEO_DOWNLOADED()));
				stmt.bindLong(
						18,
						ILITUtility.getBooleanToInt(gradeItems.get(i)
								.IS_AUDIO_DOWNLOADED()));
				stmt.bindLong(
						19,
						ILITUtility.getBooleanToInt(gradeItems.get(i)
								.IS_JSON_DOWNLOADED()));
				stmt.bindLong(20, gradeItems.get(i).getWeekNumber());
				stmt.bindString(21, gradeItems.get(i).getLessonratabookitemID());
				stmt.bindString(22, gradeItems.get(i).getLevel());
				stmt.bindString(23, gradeItems.get(i).getMaxScore());
				stmt.bindString(24, gradeItems.get(i).getIsDeleted());
				stmt.bindString(25, gradeItems.get(i).getTargetGradeCode());
				stmt.bindString(26, gradeItems.get(i).getCategory());
				stmt.bindString(27, gradeItems.get(i).getContentdownloadeddate());

				// Runs the statement with the current bindings; the next pass rebinds it for the
				// following item.
				stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Commits only if setTransactionSuccessful ran; otherwise the whole batch is rolled
			// back.
			db.endTransaction();
		}
	}

	/**
	 * Inserts each JSON attempt record as its own row, with no transaction. A record missing IAID,
	 * SID, ICS or ARID throws JSONException, ending the loop with earlier rows kept and later ones
	 * skipped; a duplicate IAID only makes that insert return -1 and the loop goes on.
	 */
	public void insertUserAttempt(JSONArray dbRecords) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for (int i = 0; i < dbRecords.length(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("IAID",
						((JSONObject) dbRecords.get(i)).getString("IAID"));
				// CLASS_ID comes from the selected class, not from the record.
				cv.put("CLASS_ID",
						myApp.appConstants.selectedClass.getClassID());
				cv.put("USER_ID",
						((JSONObject) dbRecords.get(i)).getString("SID"));
				cv.put("STATUS",
						((JSONObject) dbRecords.get(i)).getString("ICS"));
				cv.put("ARID",
						((JSONObject) dbRecords.get(i)).getString("ARID"));
				// The full record is kept as bytes so later reads can rebuild the JSON text from
				// JSON_DATA.
				cv.put("JSON_DATA", ((JSONObject) dbRecords.get(i)).toString()
						.getBytes());
				cv.put("timestamp",
						new java.sql.Date(System.currentTimeMillis()).toString());

				db.insert(USER_ATTEMPT_TBL, null, cv);

				cv.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateUserAttempt(JSONArray userRecords) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			for (int i = 0; i < userRecords.length(); i++) {
				// Updates the row whose IAID and USER_ID equal the record's IAID and SID,
				// replacing ARID, JSON_DATA and the day-only timestamp. ARID is read with getLong,
				// so a non-numeric ARID throws and stops the remaining updates; a record with no
				// matching row changes nothing.
				ContentValues values = new ContentValues();
				values.put("ARID",
						((JSONObject) userRecords.get(i)).getLong("ARID"));
				values.put("JSON_DATA", ((JSONObject) userRecords.get(i))
						.toString().getBytes());
				values.put("timestamp",
						new java.sql.Date(System.currentTimeMillis()).toString());

				// updating row
				db.update(USER_ATTEMPT_TBL, values, "IAID" + " = ?"+" AND "+ "USER_ID" + "=?", new String[] {
						((JSONObject) userRecords.get(i)).getString("IAID") ,
						((JSONObject) userRecords.get(i)).getString("SID")});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * key is spliced into the select list, and every value is read as a blob and turned into a
	 * String, as suits JSON_DATA, which insertUserAttempt writes as bytes. An empty result gives
	 * an empty list.
	 */
	public ArrayList<String> getUserAttemptsByIAID(String key, String classID) {
		String query = "SELECT " + key + " FROM " + USER_ATTEMPT_TBL
				+ " WHERE CLASS_ID=?";
		return executeQuery(query, new String[] { classID }, key, true);
	}

	/**
	 * key is spliced into the select list, while executeQueryRes looks up IAID and ARID by name,
	 * so key has to select both, for example "IAID, ARID"; otherwise the column read throws and
	 * the catch returns an empty array.
	 */
	public JSONArray getAllAttemptedIDWithARID(String key, String CLASS_ID) {
		String query = "SELECT " + key + " FROM " + USER_ATTEMPT_TBL
				+ " WHERE CLASS_ID=?";
		return executeQueryRes(query, new String[] { CLASS_ID }, "IAID", "ARID");
	}

	/**
	 * Empties the attempt table for every class by dropping and recreating it. After the close,
	 * the next getWritableDatabase or getReadableDatabase call opens the database again.
	 */
	public void deleteAllUserAttempts() {
		ILITUtility.log("DBHelper", "deleteAllUserAttempts:");
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String query = "DROP TABLE IF EXISTS " + USER_ATTEMPT_TBL;
			db.execSQL(query);
			query = USER_ATTEMPT_TBL_SCHEMA;
			db.execSQL(query);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes only the given class's attempts, the same effect as deleteUAITable, except that no
	 * count is returned and the database is closed afterwards.
	 */
	public void removeAllUserAttemptDataForClassID(String classID) {
		ILITUtility.log("DBHelper", "deleteAllUserAttempts:");
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String query = "DELETE from " + USER_ATTEMPT_TBL
					+ " where CLASS_ID =?";
			db.execSQL(query, new Object[] { classID });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the insert and returns 0 when a row for the same zip, product, grade and product grade
	 * already has isThumbnailZipDownload set to 1. A matching row whose flag is still 0 does not
	 * stop a second row being added; otherwise the new row id, or -1, is returned.
	 */
	public long insertThumbnailValue(String productCode, String productGradeID,
			String gradeCode, ThumbnailItem rowData) {
		long tag_id = 0;
		if (isBookThumbnailZipDownloadForGradeCode(productCode,
				productGradeID, gradeCode, rowData.getThumnailZipName())) {
			tag_id = 0;
		} else {
			try {
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues cv = getThumbnailsContentValues(rowData);
				tag_id = db.insert(BOOK_THUMBNAILS_TBL, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tag_id;
	}

	/**
	 * Sets the boolean column named by key, stored as 1 or 0, on the thumbnail row for
	 * thumbZipName. Product grade id and grade code come from gradeinfo, and product code from the
	 * selected class.
	 */
	public void updateThumbnailValues(String thumbZipName, String key,
			boolean value) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(key, value);
			db.update(
					BOOK_THUMBNAILS_TBL,
					cv,
					"PRODUCT_GRADE_ID" + "=? AND " + "GRADE_CODE"
							+ "=? AND " + "bookThumbnailZipfilename" + "=? And "+
							"PRODUCT_CODE"+"=?",
					new String[] {
							myApp.appConstants.gradeinfo.ProductGradeID,
							myApp.appConstants.gradeinfo.GradeCode, thumbZipName
							,myApp.appConstants.selectedClass.getProductCode()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the download flag named by key for an item and stamps CONTENT_DOWNLOADED_DATE with the
	 * current epoch milliseconds, which moves the item later in getOldestEntry's order. The row is
	 * matched within gradeinfo's grade and product grade.
	 */
	public void updateValue(String itemID, String productCode, String key,
			boolean value) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(key, value);
			cv.put("CONTENT_DOWNLOADED_DATE", System.currentTimeMillis());
			// updating row
			db.update(
					PRODUCT_GRADE_ITEM_TBL,
					cv,
					"GRADE_CODE" + "=? AND " + "CMS_ITEM_ID" + "=? AND "
							+ "PRODUCT_CODE" + "=? AND "
							+ "PRODUCT_GRADE_ID" + "=?",
					new String[] {
							myApp.appConstants.gradeinfo.GradeCode,
							itemID, productCode,
							myApp.appConstants.gradeinfo.ProductGradeID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateValues(String itemID, String productCode,
			String gradeCode, boolean value, String... keys) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// With exactly four keys, up to four flags are set and null keys are skipped. Any
			// other count uses only keys[0], so a second or third key is ignored. An empty array
			// throws ArrayIndexOutOfBoundsException, caught below, and nothing is updated.
			if (keys.length == 4) {
				if (keys[0] != null)
					cv.put(keys[0], value);
				if (keys[1] != null)
					cv.put(keys[1], value);
				if (keys[2] != null)
					cv.put(keys[2], value);
				if (keys[3] != null)
					cv.put(keys[3], value);
			} else {
				if (keys[0] != null)
					cv.put(keys[0], value);
			}

			cv.put("CONTENT_DOWNLOADED_DATE", System.currentTimeMillis());
			// Unlike updateValue, the match leaves out PRODUCT_GRADE_ID, so the item is updated
			// under every product grade that holds it.
			db.update(PRODUCT_GRADE_ITEM_TBL, cv, "GRADE_CODE" + "=? AND "
					+ "PRODUCT_CODE" + "=? AND " + "CMS_ITEM_ID" + "=?",
					new String[] { gradeCode, productCode, itemID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the caller's string into CONTENT_DOWNLOADED_DATE for the item within gradeinfo's
	 * grade; the product grade is not part of the match.
	 */
	public void updateTimeStaamp(String itemID, String productCode, String value) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("CONTENT_DOWNLOADED_DATE", value);
			// updating row
			db.update(PRODUCT_GRADE_ITEM_TBL, cv, "GRADE_CODE" + "=? AND "
					+ "CMS_ITEM_ID" + "=? AND " + "PRODUCT_CODE" + "=?",
					new String[] { myApp.appConstants.gradeinfo.GradeCode, itemID, productCode });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every item of one grade and product under gradeinfo's product grade and returns how
	 * many rows went; exceptions are not caught here.
	 */
	public long deleteGradeInfo(String gradeCode, String productCode) {
		long counts = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		String[] args = { gradeCode, productCode,
				myApp.appConstants.gradeinfo.ProductGradeID };
		counts = db.delete(PRODUCT_GRADE_ITEM_TBL, "GRADE_CODE" + "=? And "
				+ "PRODUCT_CODE" + "=? AND " + "PRODUCT_GRADE_ID" + "=?", args);
		return counts;
	}

	/*
	 * This method is used to clear all the records available in user_attempt
	 * table for selected class
	 * classid: used to fetch the records of the corresponding class
	 * return :Long value
	 */
	public long deleteUAITable(String classid) {
		long counts = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String[] args = { classid };
		// delete returns the number of rows removed, 0 when the class has none.
		counts = db.delete(USER_ATTEMPT_TBL, "CLASS_ID" + "=?", args);
		return counts;
	}

	/**
	 * Returns the column named by key as a string for the thumbnail row, or null when no row
	 * matches; a boolean flag comes back as "1" or "0".
	 */
	public String getThumbainsDownloadStatus(String thumbZipName, String key,
			String productCode) {
		String value = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + key + " FROM " + BOOK_THUMBNAILS_TBL
				+ " WHERE " + "bookThumbnailZipfilename" + "=?" + " And "
				+ "PRODUCT_GRADE_ID" + "=?" + " And "
				+ "GRADE_CODE" + "=?" + " And "
				+ "PRODUCT_CODE" + "=?";
		String[] args = { thumbZipName,
				myApp.appConstants.gradeinfo.ProductGradeID,
				myApp.appConstants.gradeinfo.GradeCode, productCode };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex(key));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns true only when the stored flag is 1; no matching row, or a read error, leaves value
	 * at 0 and gives false.
	 */
	public boolean isBookThumbnailZipDownloadForGradeCode(String productCode,
			String productGradeID, String gradeCode, String thumbZipName) {
		boolean isBookThumbnailZipDownload = false;
		int value = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + "isThumbnailZipDownload" + " FROM "
				+ BOOK_THUMBNAILS_TBL + " WHERE " + "bookThumbnailZipfilename"
				+ "=?" + " And " + "PRODUCT_GRADE_ID"
				+ "=?"
				+ " And " + "GRADE_CODE" + "=?"
				+ " And "
				+ "PRODUCT_CODE" + "=?";
		String[] args = { thumbZipName,
				productGradeID,
				gradeCode, productCode };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getInt(cursor.getColumnIndex("isThumbnailZipDownload"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value == 1)
			isBookThumbnailZipDownload = true;

		return isBookThumbnailZipDownload;
	}

	/**
	 * Looks for any item with this grade under the app's PRODUCT_CODE and the selected class's
	 * product grade. The result is true only when a non-blank GRADE_CODE comes back, so an empty
	 * result and a blank code both give false.
	 */
	public boolean isGradeExists(String gradeCode) {
		boolean isExists = false;
		String gradeVal = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT GRADE_CODE from " + PRODUCT_GRADE_ITEM_TBL
				+ " where " + "PRODUCT_CODE" + " = ?"
				+ " and " + "GRADE_CODE"
				+ " = ?" + " and " + "PRODUCT_GRADE_ID"
				+ "= ?";
		String[] args = { myApp.appConstants.PRODUCT_CODE, gradeCode,
				myApp.appConstants.selectedClass.getProductGradeID() };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			gradeVal = cursor.getString(cursor.getColumnIndex("GRADE_CODE"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (gradeVal != null && gradeVal.trim().length() != 0)
			isExists = true;

		return isExists;
	}

	/**
	 * Reads the column named by key for one item; returns "0" when no row matches, so a flag reads
	 * as unset, and null when the column is NULL.
	 */
	public String getPGIValue(String key, String cmsItemID, String gradeCode,
			String productCode, String productGradeID) {
		String value = "0";
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + key + " FROM " + PRODUCT_GRADE_ITEM_TBL
				+ " WHERE " + "CMS_ITEM_ID" + "=?" + " And "
				+ "PRODUCT_GRADE_ID" + "=?" + " And "
				+ "GRADE_CODE" + "=?" + " And "
				+ "PRODUCT_CODE" + "=?";
		String[] args = { cmsItemID, productGradeID, gradeCode, productCode };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex(key));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Maps an ITEM_ID to its CMS_ITEM_ID within gradeinfo's grade, the app's product code and the
	 * selected product grade; returns "" when there is no match.
	 */
	public String ServtoCMSItemID(String itemID) {
		String value = "";
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String query = "SELECT " + " CMS_ITEM_ID " +" FROM " + PRODUCT_GRADE_ITEM_TBL
					+ " WHERE " + "ITEM_ID" + "=?" + " And "
					+ "GRADE_CODE" + "=?"
					+ " And " + "PRODUCT_CODE" + "=?"
					+ " and "
					+ "PRODUCT_GRADE_ID"+"= ?";
			String[] args = { itemID, myApp.appConstants.gradeinfo.GradeCode,
					myApp.appConstants.PRODUCT_CODE,
					myApp.appConstants.selectedClass.getProductGradeID() };
			
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("CMS_ITEM_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String CMStoServItemID(String itemID) {
		// Starting from the given id means that when no row matches, the input comes back
		// unchanged rather than empty.
		String value = itemID;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String query = "SELECT " + "ITEM_ID" +" FROM " + PRODUCT_GRADE_ITEM_TBL
					+ " WHERE " + "CMS_ITEM_ID" + "=?" + " And "
					+ "GRADE_CODE" + "=?"
					+ " And " + "PRODUCT_CODE" + "=?"
					+ " and "
					+ "PRODUCT_GRADE_ID"+"= ?";
			String[] args = { itemID, myApp.appConstants.gradeinfo.GradeCode,
					myApp.appConstants.PRODUCT_CODE,
					myApp.appConstants.selectedClass.getProductGradeID() };
			
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("ITEM_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * whereClause is appended straight after the table name, so it has to begin with a space, e.g.
	 * " WHERE ITEM_TYPE='lesson'", and must carry its own values since nothing is bound. The
	 * aliases give callers camelCase column names. The cursor is returned open and on its first
	 * row, so the caller must close it; it is null only if rawQuery threw.
	 */
	public Cursor getGradeItem(String whereClause) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		String query = "SELECT "
				+ " CMS_ITEM_ID as itemID,"
				+ " ITEM_DISPLAY_NAME as itemDisplayName, "
				+ " ITEM_TYPE as itemType,"
				+ " ITEM_SUB_TYPE as itemSubType,"
				+ " ITEM_SUBJECT as itemSubject,"
				+ " UNIT_NUMBER as unitNumber,"
				+ " WEEK_NUMBER as weekNumber,"
				+ " ITEM_LEVEL as ReadingLevel, "
				+ " MAX_SCORE as maxScore, "
				+ " IS_EXTRAPRACTICE as isExtraPractice,"
				+ " ITEM_CATEGORY as itemCategory," + " TARGET_GRADE_CODE as targetGradeCode"
				+ " FROM " + PRODUCT_GRADE_ITEM_TBL + whereClause;

		try {
			cursor = db.rawQuery(query, null);
			if (cursor != null)
				cursor.moveToFirst();
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns "unit,week,day" for the item, e.g. "2,3,4" for unit 2, week 3, day 4. When no row
	 * matches, the first getString throws before anything is appended and "" is returned; a NULL
	 * column appends the text null.
	 */
	public String getGradeValues(String itemID, String gradeCode,
			String productCode) {
		StringBuilder sb = new StringBuilder();
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT UNIT_NUMBER, WEEK_NUMBER, DAY_NUMBER from "
				+ PRODUCT_GRADE_ITEM_TBL + " where " + "CMS_ITEM_ID" + "=?"
				+ " And " + "GRADE_CODE" + "=?"
				+ " And " + "PRODUCT_CODE" + "=?";
		String[] args = { itemID, gradeCode, productCode };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			sb.append(cursor.getString(cursor.getColumnIndex("UNIT_NUMBER")))
					.append(",");
			sb.append(cursor.getString(cursor.getColumnIndex("WEEK_NUMBER")))
					.append(",");
			sb.append(cursor.getString(cursor.getColumnIndex("DAY_NUMBER")));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The numbers are quoted into the SQL, and SQLite compares them numerically against the
	 * INTEGER columns. With unit 2, week 3 and day 4 the filter is DAY_NUMBER > 4 and <= 5, which
	 * returns the lesson ids of day 5, the day after day. An empty result gives an empty list.
	 */
	public ArrayList<String> getGradeItems(String gradeCode, int unit,
			int week, int day, String productCode) {
		String query = "SELECT CMS_ITEM_ID from " + PRODUCT_GRADE_ITEM_TBL
				+ " where " + "GRADE_CODE" + "=?" + " And "
				+ "PRODUCT_CODE" + "=?" + " and "
				+ "ITEM_TYPE " + "='lesson' and " + "UNIT_NUMBER" + "='"
				+ unit + "' and " + "WEEK_NUMBER" + "='" + week
				+ "' and DAY_NUMBER > '" + day + "' " + "and DAY_NUMBER <= '"
				+ (day + 1) + "' order by "
				+ "WEEK_NUMBER, DAY_NUMBER";
		return executeQuery(query, new String[] { gradeCode, productCode },
				"CMS_ITEM_ID", false);
	}

	/**
	 * Picks up to ten fully downloaded items, oldest CONTENT_DOWNLOADED_DATE first; lessons,
	 * assignments and assessments need all four flags, ebooks only JSON and image. Each entry
	 * holds CMS_ITEM_ID, GRADE_CODE, ITEM_TYPE and PRODUCT_CODE, and a row that fails to convert
	 * is skipped while the rest still load.
	 */
	public ArrayList<JSONObject> getOldestEntry() {
		ArrayList<JSONObject> res = new ArrayList<JSONObject>();
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT CMS_ITEM_ID, GRADE_CODE, ITEM_TYPE, PRODUCT_CODE from "
				+ PRODUCT_GRADE_ITEM_TBL
				+ " where ((IS_JSON_DOWNLOADED=1 and IS_IMAGE_DOWNLOADED=1 and IS_AUDIO_DOWNLOADED=1 and IS_VIDEO_DOWNLOADED=1 and ITEM_TYPE in ('assignment', 'assessment', 'lesson')) OR"
				+ " (IS_JSON_DOWNLOADED=1 and IS_IMAGE_DOWNLOADED=1 and ITEM_TYPE ='ebook'))"
				+ " order by "
				+ "CONTENT_DOWNLOADED_DATE ASC limit 10";
		ILITUtility.log("Dbhelper", query);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			// The count check guards the do-while below, which reads a row before it tests whether
			// one exists.
			if (cursor.getCount() > 0) {
				if (cursor != null) {
					cursor.moveToFirst();
				}
				do {

					try {
						JSONObject element = new JSONObject();
						element.put(
								"CMS_ITEM_ID",
								new String(
										cursor.getString(cursor
												.getColumnIndex("CMS_ITEM_ID"))));
						element.put(
								"GRADE_CODE",
								new String(
										cursor.getString(cursor
												.getColumnIndex("GRADE_CODE"))));
						element.put(
								"ITEM_TYPE",
								new String(
										cursor.getString(cursor
												.getColumnIndex("ITEM_TYPE"))));
						element.put(
								"PRODUCT_CODE",
								new String(
										cursor.getString(cursor
												.getColumnIndex("PRODUCT_CODE"))));
						res.add(element);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				// Closes the shared database as well as the cursor; the next getReadableDatabase
				// or getWritableDatabase call opens it again.
				db.close();
			}
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns the CMS id of the lesson at unit 1, week 1, day 1 for the grade and product, or null
	 * when there is none.
	 */
	public String getFirstItemId(String gradeCode, String productCode) {
		String value = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select CMS_ITEM_ID from " + PRODUCT_GRADE_ITEM_TBL
				+ " where " + "GRADE_CODE" + "=?" + " And "
				+ "PRODUCT_CODE" + "=?" + " and "
				+ "ITEM_TYPE " + "='lesson' and " + "UNIT_NUMBER" + "=1"
				+ " and " + "WEEK_NUMBER" + "=1" + " and " + "DAY_NUMBER"
				+ "=1";
		String[] args = { gradeCode, productCode };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			value = cursor.getString(cursor.getColumnIndex("CMS_ITEM_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Collects one column from every row. The do-while reads the first row without checking
	 * moveToFirst, so an empty result throws CursorIndexOutOfBoundsException, which is logged, and
	 * the list stays empty. With isblob the bytes are decoded with the platform default charset;
	 * otherwise getString is used.
	 */
	private ArrayList<String> executeQuery(String query, String[] args,
			String column, boolean isblob) {
		ArrayList<String> res = new ArrayList<String>();
		Cursor cursor = null;
		SQLiteDatabase readableDatabase = this.getReadableDatabase();

		try {
			cursor = readableDatabase.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();
			do {
				String result = "";
				if (isblob)
					result = new String(cursor.getBlob(cursor
							.getColumnIndex(column)));
				else
					result = cursor.getString(cursor.getColumnIndex(column));
				res.add(result);

			} while (cursor.moveToNext());
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Builds one object per row with fixed keys IAID and ARID, taking their values from columns[0]
	 * and columns[1], so at least two column names must be passed. An empty result is caught as in
	 * executeQuery and gives an empty array.
	 */
	private JSONArray executeQueryRes(String query, String[] args,
			String... columns) {
		JSONArray res = new JSONArray();
		Cursor cursor = null;
		SQLiteDatabase readableDatabase = this.getReadableDatabase();
		try {
			cursor = readableDatabase.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();
			do {
				JSONObject innerObj = new JSONObject();
				innerObj.put(
						"IAID",
						cursor.getString(cursor.getColumnIndex(columns[0])));

				innerObj.put(
						"ARID",
						cursor.getString(cursor.getColumnIndex(columns[1])));

				res.put(innerObj);
			} while (cursor.moveToNext());
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper",
					"CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public boolean isDelataGradeBook() {
		boolean isExistsGradeBook = false;
		// True when the selected class has a non-blank UAI_CACHE_MAX_REV_ID; "" for no row and
		// null for a NULL column both give false. maxRevisionID runs its query twice here.
		if((maxRevisionID() != null) && maxRevisionID().toString().trim().length()>0)
			isExistsGradeBook = true;
		return isExistsGradeBook;
	}

	public String maxRevisionID() {
		String maxId = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "select UAI_CACHE_MAX_REV_ID from CACHE_STATUS" +
		" where CLASS_ID=?"+
		" And PRODUCT_GRADE_ID=?";
		// Both the class and the product grade come from the selected class in appConstants. The
		// method returns "" when no row matches and null when the column is NULL.
		String[] args = { myApp.appConstants.selectedClass.classID,
				myApp.appConstants.selectedClass.productGradeID };
		try {
			Cursor cursor = db.rawQuery(query, args);
			if (cursor != null)
				cursor.moveToFirst();

			maxId = cursor.getString(cursor.getColumnIndex("UAI_CACHE_MAX_REV_ID"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxId;
	}

	

	/*
	 * This method is used to fetched the grade revision number from cache status
	 * return :String value
	 */
	public String getGradeRevision(String productGradeID) {
		String g_revision = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT GRADE_CACHE_REVNO from CACHE_STATUS" +
				" where PRODUCT_GRADE_ID=?";
		try {
			// Matches by product grade only; if several classes share it, the first row the cursor
			// returns decides, and "" is returned when none match.
			Cursor cursor = db.rawQuery(query, new String[] { productGradeID });
			if (cursor != null)
				cursor.moveToFirst();

			g_revision = cursor.getString(cursor.getColumnIndex("GRADE_CACHE_REVNO"));

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (CursorIndexOutOfBoundsException e) {
			ILITUtility.log("DBHelper", "CursorIndexOutOfBoundsException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return g_revision;
	}
	
	/*
	 * This method helps for removing the max cache revision number and
	 * cacheTimeStamp for all the records inside the table
	 */
	public void removeAllMaxCacheRevisionFromCacheStatus() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("UAI_CACHE_MAX_REV_ID", "");
			cv.put("CACHE_TIME_STAMP", "");
			// A null where clause makes update touch every row, so all classes lose their max
			// revision and cache timestamp, and isDelataGradeBook turns false for any selected
			// class.
			db.update(CACHE_STATUS_TBL, cv, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This method helps for updating maxcache Revision for fetching the cached data for selected class
	 */
	public void updateMaxCacheStatus(String classID, String maxCacheRevision) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Only UAI_CACHE_MAX_REV_ID changes; no CACHE_STATUS row is created for a class that
			// has none.
			cv.put("UAI_CACHE_MAX_REV_ID", maxCacheRevision);
			// updating row
			db.update(CACHE_STATUS_TBL, cv,
					"CLASS_ID" + "=?", new String[] {
						classID
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * This method updates the class revision and clears the max cache revision
	 * number and cache timestamp for the selected class
	 */
	public void updateCacheStatusWithClassRevision(String classRevision,
			String maxCacheRevision, String cacheTimeStamp) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Blanking the max revision makes isDelataGradeBook false for this class until a new
			// revision is stored; classRevision is the only caller value written.
			cv.put("CLASS_REVISION_NO", classRevision);
			cv.put("UAI_CACHE_MAX_REV_ID", "");
			cv.put("CACHE_TIME_STAMP","");
			db.update(CACHE_STATUS_TBL, cv, 
					"CLASS_ID" + "=?", new String[] {
						myApp.appConstants.selectedClass.classID
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This method updates the grade revision number for the selected class
	 * gradeRevision(String):New grade revision number 
	 */
	public void updateCacheStatusWithGradeRevision(String gradeRevision) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Changes only GRADE_CACHE_REVNO for the selected class; no row is created if none
			// exists.
			cv.put("GRADE_CACHE_REVNO", gradeRevision);
			// updating row
			db.update(CACHE_STATUS_TBL, cv, 
					"CLASS_ID" + "=?", new String[]{
						myApp.appConstants.selectedClass.classID
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * This method help to update the class cache timestamp for selected class
	 * cacheTimeStamp(String KEY):get the new time stamp for selected class_ID 
	 */
	public void updateCacheTimeStampInCacheStatus(String cacheTimestamp) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("CACHE_TIME_STAMP", cacheTimestamp);
			// Only the selected class's row is touched; the space after the placeholder has no
			// effect on the match.
			db.update(CACHE_STATUS_TBL, cv, 
					"CLASS_ID" + "=? ", new String[] {
						myApp.appConstants.selectedClass.classID
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This method fetches the cached data stored for the given key ID
	 * return: json Object
	 */
	public JSONObject getCacheGenDataForKeyID(String KEY_ID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT KEY_DATA From " + CACHE_GEN + " WHERE KEY_ID=?";
		JSONObject responseObj = null;
		try {
			Cursor cursor = db.rawQuery(query, new String[] { KEY_ID });
			// Returns null when the key is absent, otherwise an object whose key_data is the
			// stored bytes decoded back to text. After removeCaceheDataforKeyId, the value is an
			// empty string rather than null.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				responseObj = new JSONObject();
				try {
					responseObj.put("key_data",
							new String(cursor.getBlob(cursor
									.getColumnIndex("KEY_DATA"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/*
	 * This method is used to fetch the expiry date and key ID stored for the
	 * given key ID
	 * return : JSONObject
	 */
	public JSONObject getCacheRecordsForKeyID(String KEY_ID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * From " + CACHE_GEN + " WHERE KEY_ID=?";
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(KEY_ID) });
		JSONObject responseObj = null;

		try {

			// Returns null when the key is absent; otherwise it holds key_expiry_date and key_id
			// but not the cached data. The query runs outside the try, so an error opening or
			// querying the database reaches the caller.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				responseObj = new JSONObject();
				try {
					responseObj.put("key_expiry_date", cursor.getString(cursor
							.getColumnIndex("KEY_EXPIRY_DATE")));
					responseObj.put("key_id",
							cursor.getString(cursor.getColumnIndex("KEY_ID")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/*
	 * This method is used to save the cached data and its expiry date for the
	 * given key ID
	 */
	public void insertCacheGen(String key_id, String timeStamp, String jsonData) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// KEY_ID is the primary key, so inserting an existing key makes insert return -1 and
			// keeps the old row; updateCacheGen changes an existing key. A null jsonData throws
			// and is caught, so nothing is stored.
			cv.put("KEY_ID", key_id);
			cv.put("KEY_EXPIRY_DATE", timeStamp);
			cv.put("KEY_DATA", jsonData.getBytes());
			db.insert(CACHE_GEN, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public long updateCacheGen(String key_id, String timeStamp, String jsonData) {
		// Returns the number of rows changed, so 0 means KEY_ID is not stored yet and
		// insertCacheGen is needed; -1 means an exception was caught, for example on a null
		// jsonData.
		long status = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("KEY_EXPIRY_DATE", timeStamp);
			cv.put("KEY_DATA", jsonData.getBytes());
			// updating row
			status = db.update(CACHE_GEN, cv, "KEY_ID" + "=?",
					new String[] { key_id });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/*
	 * This method used for removing the all the cache data available inside
	 * the sqllite corresponding to keyID
	 * return : None
	 */
	public void removeCaceheDataforKeyId(String KEY_ID) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Keeps the row and writes empty strings, since both columns are NOT NULL;
			// getCacheGenDataForKeyID then returns an object with an empty key_data rather than
			// null.
			cv.put("KEY_EXPIRY_DATE", "");
			cv.put("KEY_DATA", "");
			// updating row
			db.update(CACHE_GEN, cv, "KEY_ID" + "=? ",
					new String[] { KEY_ID });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
