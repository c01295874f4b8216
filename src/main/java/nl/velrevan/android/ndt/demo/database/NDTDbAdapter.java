/*
 * Stores the app's shop genres, per-genre show settings, favorite tracks and the read and listened
 * status of releases and tracks in one SQLite database, through an adapter that callers open
 * before use and close afterwards. The nested helper builds the schema on first open and migrates
 * older files by chaining step methods that move tables aside, recreate them, copy rows back and
 * rewrite stored logo values into shop ids. Every public method works on the single writable
 * handle set by open(). Each one builds ContentValues or bound selection arguments, or turns
 * cursor rows back into Genre, GenrePreference, FavoriteData and access-status objects. Genres and
 * their preferences are kept in step: inserting a genre adds a default shown preference once per
 * genre id and shop, and the preferred-genres query joins the two tables on both keys.
 */
package nl.velrevan.android.ndt.demo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.List;

import nl.velrevan.android.ndt.demo.NDTApplication;
import nl.velrevan.android.ndt.demo.favorites.FavoriteData;
import nl.velrevan.android.ndt.demo.favorites.FavoriteResult;
import nl.velrevan.android.ndt.demo.xml.genre.Genre;
import nl.velrevan.android.ndt.demo.xml.genre.GenreBeatPort;
import nl.velrevan.android.ndt.demo.xml.genre.GenreDanceTunes;
import nl.velrevan.android.ndt.demo.xml.genre.GenreJuno;
import nl.velrevan.android.ndt.demo.xml.genre.GenresResult;
import nl.velrevan.android.ndt.demo.xml.newrelease.NewReleaseData;
import nl.velrevan.android.ndt.demo.xml.newrelease.ReleaseAccessStatus;
import nl.velrevan.android.ndt.demo.xml.track.Track;
import nl.velrevan.android.ndt.demo.xml.track.TrackAccessStatus;

/** NDT demo database access helper class. Defines the CRUD operations for
 * genres, genre preferences, favorites and the release and track access status.
 * 
 * Shop ids as stored in the database: 0 = Beatport, 1 = Dance Tunes, 2 = Juno.
 */
public class NDTDbAdapter {
	
	/**
	 * Shared tag for every log call in the adapter and its helper; getTag() adds the class name
	 * prefix to each message.
	 */
	private static final String LOG_TAG = "NDTDemo";

	/**
	 * Column names are used both in the CREATE TABLE strings and in every query, so renaming one
	 * changes the SQL on both sides; FAVORITES_GENRE_ID_DB_KEY and GENRES_GENRE_ID_DB_KEY resolve
	 * to the same column name, as do the two genre name keys.
	 */
	public static final String FAVORITES_GENRE_ID_DB_KEY = "genre_id";
	public static final String FAVORITES_GENRE_NAME_DB_KEY = "genre_name";
	public static final String SHOP_ID_DB_KEY = "shop_id";
	public static final String GENRES_GENRE_ID_DB_KEY = "genre_id";
	public static final String GENRES_GENRE_NAME_DB_KEY = "genre_name";
	/**
	 * Holds 1 or 0: ContentValues booleans and the compiled statement in updateGenrePreferences
	 * both write it as an integer, getGenrePreference reads only 1 as true, and getPreferedGenres
	 * selects rows where it equals 1.
	 */
	public static final String GENRES_GENRE_SHOW_DB_KEY = "show";
	/**
	 * The AUTOINCREMENT key of every table; the row-id fetch and delete methods, the ids handed to
	 * FavoriteData and the ids returned by the create-or-update methods all refer to it.
	 */
	public static final String ROW_ID_DB_KEY = "_id";
	public static final String MIX_YN_DB_KEY = "mix_yn";
	public static final String RELEASE_DATE_DB_KEY = "release_date";
	public static final String DATE_ADDED_DB_KEY = "date_added";
	public static final String TITLE_DB_KEY = "title";
	public static final String VERSION_DB_KEY = "version";
	public static final String ARTIST_ID_DB_KEY = "artist_id";
	public static final String ARTIST_NAME_DB_KEY = "artist_name";
	public static final String LABEL_ID_DB_KEY = "label_id";
	public static final String LABEL_NAME_DB_KEY = "label_name";
	public static final String ALBUM_NAME_DB_KEY = "album_name";
	public static final String ALBUM_ID_DB_KEY = "album_id";
	public static final String PREVIEW_URL_DB_KEY = "preview_url";
	public static final String PREVIEW_DURATION_SECS_DB_KEY = "preview_duration_secs";
	public static final String DURATION_DB_KEY = "duration";
	public static final String SIZE_IN_MB_DB_KEY = "size_in_mb";
	public static final String BITRATE_DB_KEY = "bitrate";
	public static final String TRACK_NR_DB_KEY = "track_nr";
	public static final String THUMB_URL_DB_KEY = "thumb_url";
	public static final String THUMB_LARGE_URL_DB_KEY = "thumb_large_url";
	/**
	 * Part of the UNIQUE key in favorites and both access-status tables; after a migration, rows
	 * that held one of the old logo constants carry 0 or 1 instead, and lookups such as
	 * getFavorite match it by plain value.
	 */
	public static final String LOGO_RESOURCE_ID_DB_KEY = "logo_resource_id";
	public static final String PRICE_GBP_DB_KEY = "price_gbp";
	public static final String PRICE_EUR_DB_KEY = "price_eur";
	public static final String PRICE_USD_KEY = "price_usd";
	public static final String RELEASE_ID_DB_KEY = "release_id";
	public static final String RELEASE_TITLE_DB_KEY = "release_title";
	public static final String TUNE_ID_DB_KEY = "tune_id";
	/**
	 * Compared in deleteOldAccessStatusData against System.currentTimeMillis() minus ten days, so
	 * every writer must store milliseconds in the same unit.
	 */
	public static final String SAVED_TIMESTAMP_MSEC_DB_KEY = "saved_timestamp_msec";
	public static final String STATUS_READ_DB_KEY = "status_read";
	public static final String STATUS_LISTENED_DB_KEY = "status_listened";

	/**
	 * Stored logo_resource_id values rewritten during migration: rows holding BP_LOGO_ID_V104 get
	 * 0, rows holding either DT value get 1, and any other value is copied unchanged.
	 */
	private static final long DT_LOGO_ID_V103 = 2130837533L;
	private static final long DT_LOGO_ID_V104 = 2130837536L;
	private static final long BP_LOGO_ID_V104 = 2130837518L;

	/**
	 * File name passed to SQLiteOpenHelper; the helper opens or creates it in the app's database
	 * directory.
	 */
	private static final String DATABASE_NAME = "NDT.db";
	private static final String DATABASE_TABLE_GENRES = "genres";
	/**
	 * The _tmp names hold the old tables only while an upgrade step runs; each step drops them
	 * again whether the copy succeeds or fails.
	 */
	private static final String DATABASE_TABLE_GENRES_TMP = "genres_tmp";
	private static final String DATABASE_TABLE_GENRES_PREFS = "genres_prefs";
	private static final String DATABASE_TABLE_FAVORITES = "favorites";
	private static final String DATABASE_TABLE_FAVORITES_TMP = "favorites_tmp";
	private static final String DATABASE_TABLE_RELEASES_ACCESS_STATUS = "releases_access_status";
	private static final String DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP = "releases_access_status_tmp";
	private static final String DATABASE_TABLE_TRACKS_ACCESS_STATUS = "tracks_access_status";
	private static final String DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP = "tracks_access_status_tmp";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
	 * onCreate, a lower stored version runs onUpgrade; raising it needs a matching case in
	 * onUpgrade's switch, since an unrecognised old version only logs.
	 */
	private static final int DATABASE_VERSION = 5;
	
	/**
	 * The column order here is relied on by copyDataFromTmpTablesToNewTablesExceptGenres, whose
	 * INSERT ... SELECT names no target columns, so adding or moving a column means editing that
	 * select list in the same position. The UNIQUE key makes a second insert of the same tune,
	 * logo and release throw in createFavorite.
	 */
	private static final String TABLE_CREATE_FAVORITES= 
		"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FAVORITES + " "
		+ " (" + ROW_ID_DB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ TUNE_ID_DB_KEY + " INTEGER NOT NULL, "
		+ MIX_YN_DB_KEY + " TEXT, "
		+ RELEASE_DATE_DB_KEY + " TEXT NOT NULL, "
		+ DATE_ADDED_DB_KEY + " TEXT, "
		+ TITLE_DB_KEY + " TEXT NOT NULL, "
		+ VERSION_DB_KEY + " TEXT NOT NULL, "
		+ ARTIST_ID_DB_KEY + " INTEGER NOT NULL, "
		+ ARTIST_NAME_DB_KEY + " TEXT, "
		+ LABEL_ID_DB_KEY + " INTEGER, "
		+ LABEL_NAME_DB_KEY + " TEXT, "
		+ FAVORITES_GENRE_NAME_DB_KEY + " TEXT, "
		+ FAVORITES_GENRE_ID_DB_KEY + " INTEGER, "
		+ ALBUM_NAME_DB_KEY + " TEXT, "
		+ ALBUM_ID_DB_KEY + " INTEGER, "
		+ PREVIEW_URL_DB_KEY + " TEXT, "
		+ PREVIEW_DURATION_SECS_DB_KEY + " INTEGER, "
		+ DURATION_DB_KEY + " TEXT, "
		+ SIZE_IN_MB_DB_KEY + " TEXT, "
		+ BITRATE_DB_KEY + " INTEGER, "
		+ TRACK_NR_DB_KEY + " INTEGER, "
		+ THUMB_URL_DB_KEY + " TEXT, "
		+ THUMB_LARGE_URL_DB_KEY + " TEXT, "
		+ LOGO_RESOURCE_ID_DB_KEY + " INTEGER NOT NULL, "
		+ PRICE_USD_KEY + " TEXT, "
        + PRICE_EUR_DB_KEY + " TEXT, "
        + PRICE_GBP_DB_KEY + " TEXT, "
        + RELEASE_ID_DB_KEY + " INTEGER, "
        + RELEASE_TITLE_DB_KEY + " TEXT, "
        + SAVED_TIMESTAMP_MSEC_DB_KEY + " INTEGER NOT NULL, "
		+ "UNIQUE("+TUNE_ID_DB_KEY+", "+LOGO_RESOURCE_ID_DB_KEY+", "+RELEASE_ID_DB_KEY+")"
		+ "   );"; 

	/**
	 * No UNIQUE key, so createGenre can store the same genre id and shop more than once; getGenre
	 * then returns whichever matching row it reads last.
	 */
	private static final String TABLE_CREATE_GENRES = 
		"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_GENRES + " "
		+ " (" + ROW_ID_DB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ GENRES_GENRE_NAME_DB_KEY + " TEXT NOT NULL, "
		+ GENRES_GENRE_ID_DB_KEY + " INTEGER, "
		+ SHOP_ID_DB_KEY + " INTEGER "
		+ "   );"; 

	/**
	 * One row per genre id and shop is kept by insertGenreInGenresPrefsIfNotExists looking up
	 * before it inserts, not by a constraint; show is NOT NULL, so every insert must supply it.
	 */
	private static final String TABLE_CREATE_GENRES_PREFS = 
		"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_GENRES_PREFS + " "
		+ " (" + ROW_ID_DB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ GENRES_GENRE_NAME_DB_KEY + " TEXT NOT NULL, "
		+ GENRES_GENRE_ID_DB_KEY + " INTEGER, "
		+ SHOP_ID_DB_KEY + " INTEGER, "
		+ GENRES_GENRE_SHOW_DB_KEY + " INTEGER NOT NULL"
		+ "   );"; 

	/**
	 * UNIQUE on release id plus logo id, so createReleaseAccessStatus throws for a pair that
	 * already has a row, while createUpdateReleaseAccessStatus reads first and updates instead.
	 */
	private static final String TABLE_CREATE_RELEASES_ACCESS_STATUS= 
		"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " "
		+ " (" + ROW_ID_DB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ RELEASE_ID_DB_KEY + " INTEGER NOT NULL, "
		+ STATUS_READ_DB_KEY + " INTEGER NOT NULL, "
        + LOGO_RESOURCE_ID_DB_KEY + " INTEGER NOT NULL, "
        + SAVED_TIMESTAMP_MSEC_DB_KEY + " INTEGER NOT NULL, "
		+ "UNIQUE("+RELEASE_ID_DB_KEY+", "+LOGO_RESOURCE_ID_DB_KEY+")"
		+ "   );"; 

	/**
	 * The key is tune id, logo id and release id together, so the same tune under two releases
	 * gives two independent status rows.
	 */
	private static final String TABLE_CREATE_TRACKS_ACCESS_STATUS= 
		"CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " "
		+ " (" + ROW_ID_DB_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		+ TUNE_ID_DB_KEY + " INTEGER NOT NULL, "
		+ RELEASE_ID_DB_KEY + " INTEGER NOT NULL, "
		+ STATUS_READ_DB_KEY + " INTEGER NOT NULL, "
	 	+ STATUS_LISTENED_DB_KEY + " INTEGER NOT NULL, "
        + LOGO_RESOURCE_ID_DB_KEY + " INTEGER NOT NULL, "
        + SAVED_TIMESTAMP_MSEC_DB_KEY + " INTEGER NOT NULL, "
		+ "UNIQUE("+TUNE_ID_DB_KEY+", "+LOGO_RESOURCE_ID_DB_KEY+", "+RELEASE_ID_DB_KEY+")"
		+ "   );"; 
	
	/**
	 * Column lists passed to the query calls; readers look each column up by name with
	 * getColumnIndex, so the order inside these arrays does not affect how rows are read.
	 */
	private static final String[] ALL_COLUMNS_GENRES = new String[]
	    {	ROW_ID_DB_KEY, 
			GENRES_GENRE_NAME_DB_KEY, 
			GENRES_GENRE_ID_DB_KEY, 
			SHOP_ID_DB_KEY
		};

	private static final String[] ALL_COLUMNS_GENRES_PREFS = new String[]
    {	ROW_ID_DB_KEY, 
		GENRES_GENRE_NAME_DB_KEY, 
		GENRES_GENRE_ID_DB_KEY, 
		SHOP_ID_DB_KEY,
		GENRES_GENRE_SHOW_DB_KEY
	};

	private static final String[] ALL_COLUMNS_FAVORITES = new String[]
        {	ROW_ID_DB_KEY, 
    		TUNE_ID_DB_KEY, 
    		MIX_YN_DB_KEY, 
    		RELEASE_DATE_DB_KEY, 
    		DATE_ADDED_DB_KEY,
    		TITLE_DB_KEY, 
    		VERSION_DB_KEY, 
    		ARTIST_ID_DB_KEY, 
    		ARTIST_NAME_DB_KEY,
    		LABEL_ID_DB_KEY,
    		LABEL_NAME_DB_KEY,
    		FAVORITES_GENRE_NAME_DB_KEY,
    		FAVORITES_GENRE_ID_DB_KEY,
    		ALBUM_NAME_DB_KEY,
    		ALBUM_ID_DB_KEY,
    		PREVIEW_URL_DB_KEY,
    		PREVIEW_DURATION_SECS_DB_KEY,
    		DURATION_DB_KEY,
    		SIZE_IN_MB_DB_KEY,
    		BITRATE_DB_KEY,
    		TRACK_NR_DB_KEY,
    		THUMB_URL_DB_KEY,
    		THUMB_LARGE_URL_DB_KEY,
    		LOGO_RESOURCE_ID_DB_KEY,
    		PRICE_USD_KEY,
            PRICE_EUR_DB_KEY,
            PRICE_GBP_DB_KEY,
            RELEASE_ID_DB_KEY,
            RELEASE_TITLE_DB_KEY,
            SAVED_TIMESTAMP_MSEC_DB_KEY
    	};

	private static final String[] ALL_COLUMNS_STATUS_RELEASES = new String[]
		{	ROW_ID_DB_KEY, 
			RELEASE_ID_DB_KEY, 
			STATUS_READ_DB_KEY, 
            LOGO_RESOURCE_ID_DB_KEY,
	        SAVED_TIMESTAMP_MSEC_DB_KEY
		};

	private static final String[] ALL_COLUMNS_STATUS_TRACKS = new String[]
		{	ROW_ID_DB_KEY, 
			TUNE_ID_DB_KEY, 
			RELEASE_ID_DB_KEY, 
			STATUS_READ_DB_KEY,     
		    STATUS_LISTENED_DB_KEY,
		    LOGO_RESOURCE_ID_DB_KEY,
            SAVED_TIMESTAMP_MSEC_DB_KEY
		};

	/**
	 * Run by onCreate and by the version 4 to 5 step; IF NOT EXISTS lets them run again against a
	 * schema that already holds an index of the same name without raising an error.
	 */
	private static final String INDEX_GENRE_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS GENRE_ID_INDEX ON genres(genre_id);";

	private static final String INDEX_GENRE_ID_PREF_CREATE =
		"CREATE INDEX IF NOT EXISTS GENRE_ID_INDEX ON genres_prefs(genre_id);";

	private static final String INDEX_GENRE_ID_SHOP_ID_PREF_CREATE =
		"CREATE INDEX IF NOT EXISTS GENRE_ID_INDEX ON genres_prefs(genre_id,shop_id);";

	private static final String INDEX_GENRE_ID_SHOP_ID_GENRE_SHOW_PREF_CREATE =
		"CREATE INDEX IF NOT EXISTS GENRE_ID_INDEX ON genres_prefs(genre_id,shop_id,show);";

	/**
	 * Favorites indexes cover the saved timestamp and the key columns that getFavorite filters on;
	 * the upgrade steps drop them by these names before renaming tables.
	 */
	private static final String INDEX_SAVED_TIMESTAMP_MSEC_CREATE =
		"CREATE INDEX IF NOT EXISTS SAVED_TIMESTAMP_MSEC_INDEX " +
		"ON " + DATABASE_TABLE_FAVORITES + " " +
		"("+SAVED_TIMESTAMP_MSEC_DB_KEY+");";

	private static final String INDEX_TUNE_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS TUNE_ID_INDEX " +
		"ON " + DATABASE_TABLE_FAVORITES + " " +
		"("+TUNE_ID_DB_KEY+","+LOGO_RESOURCE_ID_DB_KEY+");";
	private static final String INDEX_TUNE_ID_RELEASE_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS TUNE_ID_RELEASE_ID_INDEX " +
		"ON " + DATABASE_TABLE_FAVORITES + " " +
		"("+TUNE_ID_DB_KEY+","+LOGO_RESOURCE_ID_DB_KEY+","+RELEASE_ID_DB_KEY+");";

	/**
	 * Release status indexes cover the timestamp compared in deleteOldAccessStatusData and the
	 * release id plus logo pair that getReleaseAccessStatus filters on.
	 */
	private static final String INDEX_RELEASES_ACCESS_SAVED_TIMESTAMP_MSEC_CREATE =
		"CREATE INDEX IF NOT EXISTS RELEASES_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX " +
		"ON " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " " +
		"("+SAVED_TIMESTAMP_MSEC_DB_KEY+");";

	private static final String INDEX_RELEASES_ACCESS_STATUS_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS RELEASES_ACCESS_RELEASE_ID_INDEX " +
		"ON " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " " +
		"("+RELEASE_ID_DB_KEY+","+LOGO_RESOURCE_ID_DB_KEY+");";

	/**
	 * Track status indexes cover the tune and logo pair, the full three-column key and the saved
	 * timestamp, matching the columns used by the track lookups and the age-based delete.
	 */
	private static final String INDEX_TRACKS_ACCESS_STATUS_TRACK_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_INDEX " +
		"ON " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " " +
		"("+TUNE_ID_DB_KEY+","+LOGO_RESOURCE_ID_DB_KEY+");";

	private static final String INDEX_TRACKS_ACCESS_STATUS_TRACK_ID_RELEASE_ID_CREATE =
		"CREATE INDEX IF NOT EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_RELEASE_ID_INDEX " +
		"ON " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " " +
		"("+TUNE_ID_DB_KEY+","+RELEASE_ID_DB_KEY+","+LOGO_RESOURCE_ID_DB_KEY+");";

	private static final String INDEX_TRACKS_ACCESS_SAVED_TIMESTAMP_MSEC_CREATE =
		"CREATE INDEX IF NOT EXISTS TRACKS_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX " +
		"ON " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " " +
		"("+SAVED_TIMESTAMP_MSEC_DB_KEY+");";

	/**
	 * 10 days × 86,400,000 ms per day = 864,000,000; deleteOldAccessStatusData subtracts it from
	 * the current time to get its cut-off.
	 */
	private static final long TEN_DAYS_MSEC = 864000000L;
			
    /**
     * Kept only so open() can build the DatabaseHelper; no other method touches it.
     */
    private final Context mCtx;

    /**
     * Owns schema creation and migration; SQLiteOpenHelper calls onCreate or onUpgrade from inside
     * getWritableDatabase(), so both run synchronously during open() on the calling thread.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onCreate(): ndtdbadapter entering");

        	// Each table is created before the indexes that refer to it; every statement uses IF
        	// NOT EXISTS, which lets the upgrade steps call onCreate on a database where some
        	// tables, such as genres_prefs, already exist.
        	db.execSQL(TABLE_CREATE_GENRES);
        	db.execSQL(INDEX_GENRE_ID_CREATE);
        	db.execSQL(TABLE_CREATE_GENRES_PREFS);
        	db.execSQL(INDEX_GENRE_ID_PREF_CREATE);
        	db.execSQL(INDEX_GENRE_ID_SHOP_ID_GENRE_SHOW_PREF_CREATE);
        	db.execSQL(INDEX_GENRE_ID_SHOP_ID_PREF_CREATE);
        	db.execSQL(TABLE_CREATE_FAVORITES);
        	db.execSQL(INDEX_TUNE_ID_CREATE);
        	db.execSQL(INDEX_TUNE_ID_RELEASE_ID_CREATE);
        	db.execSQL(INDEX_SAVED_TIMESTAMP_MSEC_CREATE);
        	db.execSQL(TABLE_CREATE_RELEASES_ACCESS_STATUS);
        	db.execSQL(INDEX_RELEASES_ACCESS_STATUS_ID_CREATE);
        	db.execSQL(INDEX_RELEASES_ACCESS_SAVED_TIMESTAMP_MSEC_CREATE);
        	db.execSQL(TABLE_CREATE_TRACKS_ACCESS_STATUS);
        	db.execSQL(INDEX_TRACKS_ACCESS_STATUS_TRACK_ID_CREATE);
        	db.execSQL(INDEX_TRACKS_ACCESS_STATUS_TRACK_ID_RELEASE_ID_CREATE);
        	db.execSQL(INDEX_TRACKS_ACCESS_SAVED_TIMESTAMP_MSEC_CREATE);
        	
        	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onCreate(): ndtdbadapter exiting");
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onUpgrade(): Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will try to save all old data. If error encountered, only then all old data will be lost");
			if (newVersion > oldVersion) {
				// Cases fall through, so every later upgrade step runs as well
				switch (oldVersion) {
				// Trace for a file at version 2 opened with version 5: it enters case 2 and runs
				// the 2→3, 3→4 and 4→5 steps in that order; a version 1 file runs the same chain
				// after the logging-only first step.
				case 1:
					upgradeFromVersion1ToVersion2();
				case 2:
					upgradeFromVersion2ToVersion3(db);
				case 3:
					upgradeFromVersion3ToVersion4(db);
					upgradeFromVersion4ToVersion5(db);
					// Case 3 calls both remaining steps itself and stops here, so case 4 below is
					// entered only for a file stored at version 4.
					break;
				case 4:
					upgradeFromVersion4ToVersion5(db);
					break;
				// Reached for an old version outside 1 to 4; nothing in the schema is changed, and
				// the helper still records the new version once onUpgrade returns.
				default:
					if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onUpgrade(): Unknown current (old) version "
							+ oldVersion + ". Doing nothing.");
				}
			} else {
				if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onUpgrade(): Don't know how to downgrade from "
						+ oldVersion + " to " + newVersion + ". Will not touch database and hope they are compatible.");
			}
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "onUpgrade(): done upgrading database");
		}

		/**
		 * Adds genres_prefs and seeds one row per genres row with show set to 1, so every genre
		 * known before the upgrade starts out visible; a SQLException is logged and swallowed,
		 * leaving the schema as far as it got.
		 */
		private void upgradeFromVersion4ToVersion5(SQLiteDatabase db) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "upgradeFromVersion4ToVersion5(): entering");
			try {
				// Create new table with genre prefs
	        	db.execSQL(TABLE_CREATE_GENRES_PREFS);
	        	db.execSQL(INDEX_GENRE_ID_PREF_CREATE);
	        	db.execSQL(INDEX_GENRE_ID_SHOP_ID_GENRE_SHOW_PREF_CREATE);
	        	db.execSQL(INDEX_GENRE_ID_SHOP_ID_PREF_CREATE);

				// Populate table with genre prefs from all genres
	        	String sql = "INSERT INTO " + DATABASE_TABLE_GENRES_PREFS + " SELECT NULL, " 
	        		+ GENRES_GENRE_NAME_DB_KEY + " , "
	        		+ GENRES_GENRE_ID_DB_KEY + " , "
	        		+ SHOP_ID_DB_KEY + " , "
	        		+ 1 
	        		+ " FROM " 
	        		+ DATABASE_TABLE_GENRES;
	        	// The SELECT supplies NULL for _id so each copied row gets a fresh AUTOINCREMENT
	        	// key, and the literal 1 fills show; values land by position in the column order
	        	// of TABLE_CREATE_GENRES_PREFS. When the 3→4 step ran just before, genres has just
	        	// been recreated empty, so no rows are copied.
	        	db.execSQL( sql );
			} catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "upgradeFromVersion4ToVersion5(): Error executing SQL when upgrading from 1 to 2: ", e);
			}
		}

		/**
		 * Rebuilds the four main tables in place: drop old indexes, rename the tables to the _tmp
		 * names, let onCreate build fresh tables and indexes, copy favorites and both status
		 * tables back, then drop the _tmp tables. Genre rows are not copied, so genres ends up
		 * empty. If any step throws, the inner catch drops both the _tmp and the live tables and
		 * recreates an empty schema; the outer catch only logs a SQLException raised by that
		 * fallback.
		 */
		private void upgradeFromVersion3ToVersion4(SQLiteDatabase db) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "upgradeFromVersion3ToVersion4(): entering");
			try {
				try {
	        		// Index names are schema-wide and stay attached to a table when it is renamed;
	        		// dropping them first lets onCreate's CREATE INDEX IF NOT EXISTS build them on
	        		// the new tables instead of finding the names already taken.
	        		db.execSQL("DROP INDEX IF EXISTS GENRE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TUNE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS RELEASES_ACCESS_RELEASE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS RELEASES_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_RELEASE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TUNE_ID_RELEASE_ID_INDEX");
					
					// Order matters: the rename must precede onCreate, because IF NOT EXISTS would
					// otherwise skip tables that still exist, and the copy needs both the _tmp
					// tables and the new ones present.
					renameTablesToTmp(db);
					onCreate(db);
					copyDataFromTmpTablesToNewTablesExceptGenres(db);
					
					// Drop old tables
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
					
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "upgradeFromVersion3ToVersion4(): Unable to migrate the database tables. "
							+ "Just dropping the old ones and creating the new ones as a last resort. Exception = ", ex);
					
					// Drop old tables
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
					
					// genres_prefs is not dropped in this fallback, so its rows survive; onCreate
					// below only creates the tables and indexes that are now missing.
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES);
			        db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS);
					onCreate(db);
				}
			} catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "upgradeFromVersion3ToVersion4(): Error executing SQL when upgrading from 3 to 4: ", e);
			}
		}

		/**
		 * Same rebuild as upgradeFromVersion3ToVersion4, with the same fallback and logging,
		 * dropping one index name fewer before the rename; files starting at version 1 or 2 go
		 * through this rebuild and then the 3→4 rebuild as well.
		 */
		private void upgradeFromVersion2ToVersion3(SQLiteDatabase db) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "upgradeFromVersion2ToVersion3(): entering");
			try {
				try {
	        		db.execSQL("DROP INDEX IF EXISTS GENRE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TUNE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS RELEASES_ACCESS_RELEASE_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS RELEASES_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_SAVED_TIMESTAMP_MSEC_INDEX");
	        		db.execSQL("DROP INDEX IF EXISTS TRACKS_ACCESS_STATUS_TRACK_ID_RELEASE_ID_INDEX");
					
					renameTablesToTmp(db);
					onCreate(db);
					copyDataFromTmpTablesToNewTablesExceptGenres(db);
					
					// Drop old tables
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
					
				} catch (Exception ex) {
					if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "upgradeFromVersion2ToVersion3(): Unable to migrate the database tables. "
							+ "Just dropping the old ones and creating the new ones as a last resort. Exception = ", ex);
					
					// Drop old tables
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
					
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_GENRES);
			        db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_FAVORITES);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_RELEASES_ACCESS_STATUS);
					db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_TRACKS_ACCESS_STATUS);
					onCreate(db);
				}
			} catch (SQLException e) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "upgradeFromVersion2ToVersion3(): Error executing SQL when upgrading from 2 to 3: ", e);
			}
		}

		/**
		 * Only logs; version 1 files get their real migration from the fall-through into the 2→3
		 * case.
		 */
		private void upgradeFromVersion1ToVersion2() {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "upgradeFromVersion1ToVersion2(): entering");
		}

		/**
		 * Moves the four live tables aside under the _tmp names; genres_prefs is not renamed, so
		 * its rows survive a rebuild. If one of the four tables is missing, ALTER TABLE throws and
		 * the caller's catch falls back to recreating the schema.
		 */
		private void renameTablesToTmp(SQLiteDatabase db) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "renameOldTables(): entering");
        	db.execSQL("ALTER TABLE " + DATABASE_TABLE_GENRES + " " +
        			"RENAME TO " + DATABASE_TABLE_GENRES_TMP);
        	db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAVORITES + " " +
        			"RENAME TO " + DATABASE_TABLE_FAVORITES_TMP);
        	db.execSQL("ALTER TABLE " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " " +
        			"RENAME TO " + DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
        	db.execSQL("ALTER TABLE " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " " +
        			"RENAME TO " + DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
		}

		/**
		 * Copies rows back by position, so each select list must follow the column order of the
		 * matching CREATE TABLE string, with NULL for _id giving fresh keys. After each copy three
		 * UPDATEs rewrite the logo column; a row whose value matches none of the three constants
		 * keeps it unchanged.
		 */
		private void copyDataFromTmpTablesToNewTablesExceptGenres(SQLiteDatabase db) {
			if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "copyDataFromOldTablesToNewTables(): entering");
			/* Copy data from the tmp tables to the new tables, replacing the old
			 * logo image resource ids by the shop id (0 = Beatport, 1 = Dance Tunes).
			 */
			db.execSQL("INSERT INTO " + DATABASE_TABLE_FAVORITES + " SELECT NULL, " 
        		+ TUNE_ID_DB_KEY + " , "
        		+ MIX_YN_DB_KEY + " , "
        		+ RELEASE_DATE_DB_KEY + " , "
        		+ DATE_ADDED_DB_KEY + " , "
        		+ TITLE_DB_KEY + " , "
        		+ VERSION_DB_KEY + " , "
        		+ ARTIST_ID_DB_KEY + " , "
        		+ ARTIST_NAME_DB_KEY + " , "
        		+ LABEL_ID_DB_KEY + " , "
        		+ LABEL_NAME_DB_KEY + " , "
        		+ FAVORITES_GENRE_NAME_DB_KEY + " , "
        		+ FAVORITES_GENRE_ID_DB_KEY + " , "
        		+ ALBUM_NAME_DB_KEY + " , "
        		+ ALBUM_ID_DB_KEY + " , "
        		+ PREVIEW_URL_DB_KEY + " , "
        		+ PREVIEW_DURATION_SECS_DB_KEY + " , "
        		+ DURATION_DB_KEY + " , "
        		+ SIZE_IN_MB_DB_KEY + " , "
        		+ BITRATE_DB_KEY + " , "
        		+ TRACK_NR_DB_KEY + " , "
        		+ THUMB_URL_DB_KEY + " , "
				// thumb_large_url is left empty
				+ "NULL" + ", "
        		+ LOGO_RESOURCE_ID_DB_KEY + " , "
        		+ PRICE_USD_KEY + " , "
                + PRICE_EUR_DB_KEY + " , "
                + PRICE_GBP_DB_KEY + " , "
                + RELEASE_ID_DB_KEY + " , "
                + RELEASE_TITLE_DB_KEY + " , "
                + SAVED_TIMESTAMP_MSEC_DB_KEY 
				+ " FROM " 
	        	+ DATABASE_TABLE_FAVORITES_TMP);
        	// Replace old logo IDs by the Beatport and Dance Tunes shop ids
			db.execSQL("UPDATE " + DATABASE_TABLE_FAVORITES + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 0 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ BP_LOGO_ID_V104);
			// Both DT values map to 1: if a tune and release had rows under both values, the
			// second update would make two rows equal on the UNIQUE key, SQLite would raise a
			// constraint error, and the caller's catch would fall back to an empty schema.
			db.execSQL("UPDATE " + DATABASE_TABLE_FAVORITES + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V104);
			db.execSQL("UPDATE " + DATABASE_TABLE_FAVORITES + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V103);

			// Same NULL-key, by-position copy for the release status table; its UNIQUE key is
			// release id plus logo, so the same constraint case applies to the two updates that
			// set 1.
			db.execSQL("INSERT INTO " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " SELECT NULL, " 
	        	+ RELEASE_ID_DB_KEY + " , "
	        	+ STATUS_READ_DB_KEY + " , "
				+ LOGO_RESOURCE_ID_DB_KEY + " , "
				+ SAVED_TIMESTAMP_MSEC_DB_KEY
				+ " FROM " 
	        	+ DATABASE_TABLE_RELEASES_ACCESS_STATUS_TMP);
        	// Replace old logo IDs by the Beatport and Dance Tunes shop ids
			db.execSQL("UPDATE " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 0 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ BP_LOGO_ID_V104);
			db.execSQL("UPDATE " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V104);
			db.execSQL("UPDATE " + DATABASE_TABLE_RELEASES_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V103);

			// Same copy for track statuses, whose select list follows the table's order of tune id
			// before release id, not the order of the UNIQUE clause.
			db.execSQL("INSERT INTO " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " SELECT NULL, " 
	        	+ TUNE_ID_DB_KEY + " , "
	        	+ RELEASE_ID_DB_KEY + " , "
	        	+ STATUS_READ_DB_KEY + " , "
				+ STATUS_LISTENED_DB_KEY + " , "
				+ LOGO_RESOURCE_ID_DB_KEY + " , "
				+ SAVED_TIMESTAMP_MSEC_DB_KEY
				+ " FROM " 
	        	+ DATABASE_TABLE_TRACKS_ACCESS_STATUS_TMP);
        	// Replace old logo IDs by the Beatport and Dance Tunes shop ids
			db.execSQL("UPDATE " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 0 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ BP_LOGO_ID_V104);
			db.execSQL("UPDATE " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V104);
			db.execSQL("UPDATE " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + " SET "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ 1 + " WHERE "
					+ LOGO_RESOURCE_ID_DB_KEY + " = " 
					+ DT_LOGO_ID_V103);
		}
    }

    /**
     * Both stay null until open(); every data method reads mDb directly and close() uses
     * mDbHelper, so calling any of them before open(), or after an open that threw, raises
     * NullPointerException.
     */
    private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;

	/**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
	public NDTDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public NDTDbAdapter open() throws SQLException {
        // Each call builds a new helper; getWritableDatabase creates or upgrades the file as
        // needed and throws SQLException when it cannot open it, which is how open() reports
        // failure.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the database it handed out, so mDb must not be used again
        // until open() runs.
        mDbHelper.close();
    }
    
    /**
     * Create a new genre using the parameters provided and add a genre
     * preference for it if none exists yet.
     * 
     * @param genre the genre to insert
     * @return rowId of the new genre
     * @throws SQLException if the insert failed
     */
    public long createGenre(Genre genre) throws SQLException {
        ContentValues initialValues = new ContentValues();
        initialValues.put(GENRES_GENRE_NAME_DB_KEY, genre.getName());
        initialValues.put(GENRES_GENRE_ID_DB_KEY, genre.getId());
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Inserting genreName = " 
    			+ genre.getName() + ", genreId = " + genre.getId()); 
        
		// Shop id is chosen by runtime class: GenreBeatPort and GenreJuno map to their own
		// constants, and every other Genre, including a plain Genre, is stored as Dance Tunes.
		if (genre instanceof GenreBeatPort) {
			initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_BEATPORT);
		} else if (genre instanceof GenreJuno) {
        	initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_JUNO);
		} else {
			initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_DANCETUNES);
		}
        
        // insertOrThrow turns a failed insert into SQLException instead of returning -1, so the
        // preference step below runs only after the genre row exists.
        long genreRowId = mDb.insertOrThrow(DATABASE_TABLE_GENRES, null, initialValues);
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Inserted genre rowId = " + genreRowId); 

        // Reuses the shop id chosen above so the genre row and its preference row agree on the
        // shop.
        Integer shopIdKey = (Integer) initialValues.get(SHOP_ID_DB_KEY);
        insertGenreInGenresPrefsIfNotExists(genre, shopIdKey);
        
        return genreRowId;
    }

	/**
	 * Keeps at most one preference per genre id and shop by checking first; an existing
	 * preference, including one set to hidden, is left untouched, so adding the same genre again
	 * never resets its stored show value.
	 */
	private void insertGenreInGenresPrefsIfNotExists(Genre genre, Integer shopIdKey) {
		// Insert new "show" genre preferences
        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Seeing if genre needs to be added to genres prefs"); 
		if (getGenrePreference(genre.getId(), shopIdKey) == null) {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Yes, insert it"); 
			ContentValues initialValues = new ContentValues();
	        initialValues.put(GENRES_GENRE_NAME_DB_KEY, genre.getName());
	        initialValues.put(GENRES_GENRE_ID_DB_KEY, genre.getId());
	    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Inserting genre pref with genreName = " 
	    			+ genre.getName() + ", genreId = " + genre.getId()); 
	        
			// The shop id is chosen again by class with the same three-way rule as createGenre, so
			// both places must change together.
			if (genre instanceof GenreBeatPort) {
				initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_BEATPORT);
			} else if (genre instanceof GenreJuno) {
	    		initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_JUNO);
			} else {
				initialValues.put(SHOP_ID_DB_KEY, NDTApplication.SHOP_ID_DANCETUNES);
			}

			// A Boolean in ContentValues is written as 1, the value getGenrePreference reads as
			// true and getPreferedGenres filters on.
			initialValues.put(GENRES_GENRE_SHOW_DB_KEY, true);
	        
	        long genrePrefRowId = mDb.insertOrThrow(DATABASE_TABLE_GENRES_PREFS, null, initialValues);
	        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Inserted genre pref rowId = " + genrePrefRowId); 
		} else {
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "Genre pref already exists, not inserted"); 
		}
	}

    /**
     * Delete the genre with the given rowId
     * 
     * @param rowId id of genre to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteGenre(long rowId) {
        // Only the genres row goes; its genres_prefs row stays, so a later createGenre for the
        // same id and shop keeps the old show value.
        return mDb.delete(DATABASE_TABLE_GENRES, ROW_ID_DB_KEY + "=" + rowId, null) > 0;
    }

    /**
     * Delete all genres
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllGenres() {
        // The where clause "1" matches every row and makes delete return the number removed, so
        // the result is false on an already empty table; preferences are kept.
        return mDb.delete(DATABASE_TABLE_GENRES, "1", null) > 0;
    }

    /**
     * Delete the genre with the given id
     * 
     * @param genreId id of the genre to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteGenre(String genreId) {
        // Removes every row with this genre id across all shops, because the shop id is not part
        // of the condition; the id is bound as an argument rather than pasted into the SQL.
        return mDb.delete(DATABASE_TABLE_GENRES, GENRES_GENRE_ID_DB_KEY + "= ?",
        		new String[] {String.valueOf(genreId)}) > 0;
    }

    /**
     * Return a Cursor over the list of all genres in the database
     * 
     * @return Cursor over all genres
     */
    public Cursor fetchAllGenres() {
    	// The caller owns the returned cursor and must close it; rows come ordered by genre name
    	// ascending.
    	final String orderBy = GENRES_GENRE_NAME_DB_KEY + " ASC";
		return mDb.query(DATABASE_TABLE_GENRES, ALL_COLUMNS_GENRES, 
        		null, 
        		null, 
        		null, 
        		null, 
        		orderBy);
    }
    
    /**
     * Return the number of genres
     * 
     * @return number of genres
     */
    public int getGenresCount() {
        // Counts by running a full select and reading getCount; an empty table gives 0, and the
        // cursor is closed before returning.
        Cursor mCursor =
            mDb.query(DATABASE_TABLE_GENRES, ALL_COLUMNS_GENRES, 
            		null, 
            		null, 
            		null, 
            		null, 
            		null);
        int count = 0;
        if (mCursor != null) {
        	count = mCursor.getCount();
        	mCursor.close();
        }
        return count;
    }
    
    /**
     * Return a Cursor positioned at the genre that matches the given rowId
     * 
     * @param rowId id of genre to retrieve
     * @return Cursor positioned to matching genre, if found
     * @throws SQLException if genre could not be found/retrieved
     */
    public Cursor fetchGenre(long rowId) throws SQLException {

        // Distinct query by row id; the result of moveToFirst is not used, so for a missing id the
        // cursor comes back empty and callers must check getCount before reading. The caller owns
        // and closes it.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_GENRES, ALL_COLUMNS_GENRES, 
                		ROW_ID_DB_KEY + "=" + rowId, 
                						null, 
                						null, 
                						null, 
                						null, 
                						null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns a genre from the database 
     * 
     * @param genreId id of genre to retrieve
     * @return A Genre that matches the given genreId, or null if not found
     * @throws SQLException if genre could not be found/retrieved
     */
    public Genre getGenre(long genreId) throws SQLException {

    	Genre result;
        // genre_id is compared with a quoted string; SQLite applies the column's INTEGER affinity
        // to the literal, so '12' matches a stored 12. Only the genre id is matched, so an id
        // repeated across shops gives several rows.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_GENRES, ALL_COLUMNS_GENRES, 
                		GENRES_GENRE_ID_DB_KEY + "= '" + genreId + "'", 
                						null, 
                						null, 
                						null, 
                						null, 
                						null);

        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int genreNameColumn = mCursor.getColumnIndex(GENRES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(GENRES_GENRE_ID_DB_KEY);
            int shopIdColumn = mCursor.getColumnIndex(SHOP_ID_DB_KEY);
            mCursor.moveToFirst();
            // Each row builds a fresh Genre, so after the loop result holds the last row read:
            // with rows for the same id under shops 0 and 1, whichever the cursor returns last is
            // returned, and the query sets no order.
            do {
	            int shopId = mCursor.getInt(shopIdColumn);
	            switch (shopId) {
		            case NDTApplication.SHOP_ID_BEATPORT:
		            	result = new GenreBeatPort();
		            	break;
		            case NDTApplication.SHOP_ID_DANCETUNES:
		            	result = new GenreDanceTunes();
		            	break;
		            case NDTApplication.SHOP_ID_JUNO:
		            	result = new GenreJuno();
		            	break;
		            // An unknown shop id still yields a plain Genre here, whereas getAllGenres and
		            // getPreferedGenres skip such rows.
		            default:
		            	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "getGenre(): unknown shopId = " + shopId
		            			+ ". Instantiating Genre iso GenreBeatPort or GenreDanceTunes");
		            	result = new Genre();
		            	break;
	            }
	            result.setName(mCursor.getString(genreNameColumn));
	            result.setId(mCursor.getInt(genreIdColumn));
            } while (mCursor.moveToNext());
            mCursor.close();
            
        } else {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	// Null, not an empty Genre, tells the caller that no row has this genre id.
        	result = null;
        }

        return result;
    }

    /**
     * Returns a GenresResult from the database 
     * 
     * @return a GenresResult with all genres
     * @throws SQLException if records could not be found/retrieved
     */
    public GenresResult getAllGenres() throws SQLException {

        Cursor mCursor =
                mDb.query(DATABASE_TABLE_GENRES, ALL_COLUMNS_GENRES, 
                		null, 
                		null, 
                		null, 
                		null, 
                		GENRES_GENRE_NAME_DB_KEY + " ASC");

        GenresResult result = new GenresResult();
        Genre genre;
        
        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int genreNameColumn = mCursor.getColumnIndex(GENRES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(GENRES_GENRE_ID_DB_KEY);
            int shopIdColumn = mCursor.getColumnIndex(SHOP_ID_DB_KEY);
            mCursor.moveToFirst();
            // Only rows whose shop id equals one of the three constants are added; the default
            // branch builds a Genre just for the warning and drops it, so the result can hold
            // fewer genres than getGenresCount reports.
            do {
	            int shopId = mCursor.getInt(shopIdColumn);
	            
	            switch (shopId) {
		            case NDTApplication.SHOP_ID_BEATPORT:
		            	genre = new GenreBeatPort();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            case NDTApplication.SHOP_ID_DANCETUNES:
		            	genre = new GenreDanceTunes();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            case NDTApplication.SHOP_ID_JUNO:
		            	genre = new GenreJuno();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            default:
		            	genre = new Genre();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "getGenre(): unknown shopId = " + shopId
		            			+ ". SKIPPING genreName = " + genre.getName() + ", genreId = " + genre.getId() + "!");
		            	break;
	            }
            } while (mCursor.moveToNext());
            mCursor.close();
            
        } else if (mCursor != null) {
			mCursor.close();
        }

        // Never null: an empty table gives an empty GenresResult.
        return result;
    }

    /**
     * Returns a GenrePreference from the database 
     * 
     * @param genreId id of genre to retrieve
     * @param shopIdKey shop id of genre to retrieve
     * @return A GenrePreference that matches the given genreId and shopId, or null if not found
     * @throws SQLException if genre preference could not be found/retrieved
     */
    public GenrePreference getGenrePreference(long genreId, Integer shopIdKey) throws SQLException {

    	GenrePreference result;
        // Both ids are quoted into the SQL; a null shopIdKey becomes the text 'null', which
        // matches no stored shop id, so the method then returns null.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_GENRES_PREFS, ALL_COLUMNS_GENRES_PREFS, 
                		GENRES_GENRE_ID_DB_KEY + "= '" + genreId + "' AND " 
                			+ SHOP_ID_DB_KEY + "= '" + shopIdKey + "'", 
                						null, 
                						null, 
                						null, 
                						null, 
                						null);

        // A preference is created before the query and replaced by null when nothing matches.
        result = new GenrePreference();
        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int genreNameColumn = mCursor.getColumnIndex(GENRES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(GENRES_GENRE_ID_DB_KEY);
            int shopIdColumn = mCursor.getColumnIndex(SHOP_ID_DB_KEY);
            int showGenreColumn = mCursor.getColumnIndex(GENRES_GENRE_SHOW_DB_KEY);
            mCursor.moveToFirst();
            // Fields of every matching row are written onto the same object, so with duplicates
            // the last row's values win; show is true only for a stored 1, so 0 or any other
            // number reads as false.
            do {
	            result.setName(mCursor.getString(genreNameColumn));
	            result.setGenreId(mCursor.getInt(genreIdColumn));
	            int shopId = mCursor.getInt(shopIdColumn);
	            result.setShopId(shopId);
	            int showGenre = mCursor.getInt(showGenreColumn);
	            result.setShowGenre(showGenre == 1? true : false);
            } while (mCursor.moveToNext());
            mCursor.close();
        } else {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	result = null;
        }

        return result;
    }


	/**
     * Create a new favorite using the parameters provided.
     * 
     * @param favorite the favorite to insert
     * @return rowId of the new favorite
     * @throws SQLException if the insert failed
     */
    public long createFavorite(FavoriteData favorite) throws SQLException {
        // Every track field goes in as given; a null for any NOT NULL column (release date, title,
        // version, artist id, logo id, saved timestamp), or a repeat of an existing tune, logo and
        // release triple, makes insertOrThrow throw SQLException.
        ContentValues initialValues = new ContentValues();
        Track track = favorite.getTrack();
        initialValues.put(TUNE_ID_DB_KEY, track.getTuneId());
        initialValues.put(MIX_YN_DB_KEY, track.getMixYN());
        initialValues.put(RELEASE_DATE_DB_KEY, track.getReleaseDate());
        initialValues.put(DATE_ADDED_DB_KEY, track.getDateAdded());
        initialValues.put(TITLE_DB_KEY, track.getTitle());
        initialValues.put(VERSION_DB_KEY, track.getVersion());
        initialValues.put(ARTIST_ID_DB_KEY, track.getArtistId());
        initialValues.put(ARTIST_NAME_DB_KEY, track.getArtistName());
        initialValues.put(LABEL_ID_DB_KEY, track.getLabelId());
        initialValues.put(LABEL_NAME_DB_KEY, track.getLabelName());
        initialValues.put(FAVORITES_GENRE_NAME_DB_KEY, track.getGenreName());
        initialValues.put(FAVORITES_GENRE_ID_DB_KEY, track.getGenreId());
        initialValues.put(ALBUM_NAME_DB_KEY, track.getAlbumName());
        initialValues.put(ALBUM_ID_DB_KEY, track.getAlbumId());
        initialValues.put(PREVIEW_URL_DB_KEY, track.getPreviewURL());
        initialValues.put(PREVIEW_DURATION_SECS_DB_KEY, track.getPreviewDurationSeconds());
        initialValues.put(DURATION_DB_KEY, track.getDuration());
        initialValues.put(SIZE_IN_MB_DB_KEY, track.getSizeInMb());
        initialValues.put(BITRATE_DB_KEY, track.getBitrate());
        initialValues.put(TRACK_NR_DB_KEY, track.getTrackNr());
        initialValues.put(THUMB_URL_DB_KEY, track.getThumbUrl());
        initialValues.put(THUMB_LARGE_URL_DB_KEY, track.getLargeThumbUrl());
        initialValues.put(LOGO_RESOURCE_ID_DB_KEY, track.getLogoResourceId());
        initialValues.put(PRICE_USD_KEY, track.getPriceUSD());
        initialValues.put(PRICE_EUR_DB_KEY, track.getPriceEUR());
        initialValues.put(PRICE_GBP_DB_KEY, track.getPriceGBP());
        initialValues.put(RELEASE_ID_DB_KEY, track.getReleaseId());
        initialValues.put(RELEASE_TITLE_DB_KEY, track.getReleaseTitle());
        
        // The saved time carried by the FavoriteData, not the current time, fills the NOT NULL
        // timestamp column.
        initialValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, favorite.getSavedDate());
        
        return mDb.insertOrThrow(DATABASE_TABLE_FAVORITES, null, initialValues);
    }

    /**
     * Delete the favorite with the given rowId
     * 
     * @param rowId id of favorite to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteFavorite(long rowId) {
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateReleaseAccessStatus(): "
    			+ "entering, deleting fav with id = " + rowId);

        // Matches on the row _id, the id that getAllFavorites and getFavorite pass into
        // FavoriteData; returns true only when a row was actually removed.
        return mDb.delete(DATABASE_TABLE_FAVORITES, ROW_ID_DB_KEY + "=" + rowId, null) > 0;
    }

    /**
     * Delete all favorites
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllFavorites() {
        // Emptying favorites also changes what deleteOldAccessStatusData keeps, since it spares
        // only track statuses whose tune id appears in favorites.
        return mDb.delete(DATABASE_TABLE_FAVORITES, "1", null) > 0;
    }

    /**
     * Return the number of all favorites in the database
     * 
     * @return int number of records
     */
    public int getFavoritesCount() {
        Cursor mCursor =
            mDb.query(DATABASE_TABLE_FAVORITES, ALL_COLUMNS_FAVORITES, 
	        		null, 
	        		null, 
	        		null, 
	        		null, 
	        		null);
    	
        int count = 0;
        if (mCursor != null) {
        	count = mCursor.getCount();
        	mCursor.close();
        }
        return count;
    }

    /**
     * Return a Cursor positioned at the favorite that matches the given rowId
     * 
     * @param rowId id of favorite to retrieve
     * @return Cursor positioned to matching favorite, if found
     * @throws SQLException if favorite could not be found/retrieved
     */
    public Cursor fetchFavorite(long rowId) throws SQLException {
		// Same pattern as fetchGenre: the cursor is returned even when empty, and the caller must
		// check it and close it.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_FAVORITES, ALL_COLUMNS_FAVORITES,
				ROW_ID_DB_KEY + "=" + rowId, 
				null, 
				null, 
				null, 
				null, 
				null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns a FavoriteResult from the database 
     * 
     * @return a FavoriteResult with all favorites
     * @throws SQLException if records could not be found/retrieved
     */
    public FavoriteResult getAllFavorites() throws SQLException {

        // Sorted by artist name, then by title within an artist: Artist A / Song Z comes before
        // Artist B / Song A.
        Cursor mCursor = mDb.query(DATABASE_TABLE_FAVORITES, ALL_COLUMNS_FAVORITES, 
        		null, 
        		null, 
        		null, 
        		null, 
        		ARTIST_NAME_DB_KEY + " ASC" + ", " + TITLE_DB_KEY + " ASC");

        FavoriteResult result = new FavoriteResult();
        
        // Column indexes are looked up once by name before the loop, so the order of
        // ALL_COLUMNS_FAVORITES does not matter here.
        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int rowIdColumn = mCursor.getColumnIndex(ROW_ID_DB_KEY);
            int tuneIdColumn = mCursor.getColumnIndex(TUNE_ID_DB_KEY);
            int mixYNColumn = mCursor.getColumnIndex(MIX_YN_DB_KEY);
            int releaseDateColumn = mCursor.getColumnIndex(RELEASE_DATE_DB_KEY);
            int dateAddedColumn = mCursor.getColumnIndex(DATE_ADDED_DB_KEY);
            int titleColumn = mCursor.getColumnIndex(TITLE_DB_KEY);
            int versionColumn = mCursor.getColumnIndex(VERSION_DB_KEY);
            int artistIdColumn = mCursor.getColumnIndex(ARTIST_ID_DB_KEY);
            int artistNameColumn = mCursor.getColumnIndex(ARTIST_NAME_DB_KEY);
            int labelIdColumn = mCursor.getColumnIndex(LABEL_ID_DB_KEY);
            int labelNameColumn = mCursor.getColumnIndex(LABEL_NAME_DB_KEY);
            int genreNameColumn = mCursor.getColumnIndex(FAVORITES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(FAVORITES_GENRE_ID_DB_KEY);
            int albumNameColumn = mCursor.getColumnIndex(ALBUM_NAME_DB_KEY);
            int albumIdColumn = mCursor.getColumnIndex(ALBUM_ID_DB_KEY);
            int previewUrlColumn = mCursor.getColumnIndex(PREVIEW_URL_DB_KEY);
            int previewDurationSecsColumn = mCursor.getColumnIndex(PREVIEW_DURATION_SECS_DB_KEY);
            int durationColumn = mCursor.getColumnIndex(DURATION_DB_KEY);
            int sizeInMbColumn = mCursor.getColumnIndex(SIZE_IN_MB_DB_KEY);
            int bitrateColumn = mCursor.getColumnIndex(BITRATE_DB_KEY);
            int trackNrColumn = mCursor.getColumnIndex(TRACK_NR_DB_KEY);
            int thumbUrlColumn = mCursor.getColumnIndex(THUMB_URL_DB_KEY);
            int thumbLargeUrlColumn = mCursor.getColumnIndex(THUMB_LARGE_URL_DB_KEY);
            int logoResourceIdColumn = mCursor.getColumnIndex(LOGO_RESOURCE_ID_DB_KEY);
            int priceUsdColumn = mCursor.getColumnIndex(PRICE_USD_KEY);
            int priceEurColumn = mCursor.getColumnIndex(PRICE_EUR_DB_KEY);
            int priceGbpColumn = mCursor.getColumnIndex(PRICE_GBP_DB_KEY);
            int releaseIdColumn = mCursor.getColumnIndex(RELEASE_ID_DB_KEY);
            int releaseTitleColumn = mCursor.getColumnIndex(RELEASE_TITLE_DB_KEY);
            int savedTimestampMsecColumn = mCursor.getColumnIndex(SAVED_TIMESTAMP_MSEC_DB_KEY);
            mCursor.moveToFirst();
            // Rows are appended straight into the list held by the FavoriteResult, so the result
            // carries them without a separate setter.
            List<FavoriteData> favorites = result.getFavorites();
            do {
                Track track = new Track();
                // A NULL in a nullable integer column such as label id, album id, bitrate or
                // release id reads back as 0 through getInt, while nullable text columns come back
                // as null.
                track.setTuneId(mCursor.getInt(tuneIdColumn));
                track.setMixYN(mCursor.getString(mixYNColumn));
                track.setReleaseDate(mCursor.getString(releaseDateColumn));
                track.setDateAdded(mCursor.getString(dateAddedColumn));
                track.setTitle(mCursor.getString(titleColumn));
                track.setVersion(mCursor.getString(versionColumn));
                track.setArtistId(mCursor.getInt(artistIdColumn));
                track.setArtistName(mCursor.getString(artistNameColumn));
                track.setLabelId(mCursor.getInt(labelIdColumn));
                track.setLabelName(mCursor.getString(labelNameColumn));
                track.setGenreId(mCursor.getInt(genreIdColumn));
                track.setGenreName(mCursor.getString(genreNameColumn));
                track.setAlbumName(mCursor.getString(albumNameColumn));
                track.setAlbumId(mCursor.getInt(albumIdColumn));
                track.setPreviewURL(mCursor.getString(previewUrlColumn));
                track.setPreviewDurationSeconds(mCursor.getInt(previewDurationSecsColumn));
                track.setDuration(mCursor.getString(durationColumn));
                track.setSizeInMb(mCursor.getString(sizeInMbColumn));
                track.setBitrate(mCursor.getInt(bitrateColumn));
                track.setTrackNr(mCursor.getInt(trackNrColumn));
                track.setThumbUrl(mCursor.getString(thumbUrlColumn));
                track.setLargeThumbUrl(mCursor.getString(thumbLargeUrlColumn));
                track.setLogoResourceId(mCursor.getInt(logoResourceIdColumn));
                track.setPriceUSD(mCursor.getString(priceUsdColumn));
                track.setPriceEUR(mCursor.getString(priceEurColumn));
                track.setPriceGBP(mCursor.getString(priceGbpColumn));
                track.setReleaseId(mCursor.getInt(releaseIdColumn));
                track.setReleaseTitle(mCursor.getString(releaseTitleColumn));
                // The row _id and the saved timestamp go into FavoriteData itself, not the Track;
                // the timestamp is read with getLong because millisecond values exceed the int
                // range.
                FavoriteData favorite = new FavoriteData(mCursor.getInt(rowIdColumn), track, mCursor.getLong(savedTimestampMsecColumn));
                favorites.add(favorite);
            } while (mCursor.moveToNext());
            mCursor.close();
        } else if (mCursor != null) {
			mCursor.close();
        }

        // Never null: an empty favorites table gives an empty FavoriteResult.
        return result;
    }

    /**
     * Returns a FavoriteData from the database 
     * 
     * @param tuneId id of track to retrieve
     * @param logoResourceId id of shop for track to retrieve
     * @param releaseId id of release of track to retrieve
     * @return A FavoriteData that matches the given ids, or null if not found
     * @throws SQLException if favorite could not be found/retrieved
     */
    public FavoriteData getFavorite(long tuneId, long logoResourceId, long releaseId) throws SQLException {

    	FavoriteData result;
    	String tuneIdStr = String.valueOf(tuneId);
    	String logoResourceIdStr = String.valueOf(logoResourceId);
    	String releaseIdStr = String.valueOf(releaseId);
        // All three ids are bound as text and compared under the columns' INTEGER affinity, so
        // "42" matches a stored 42; the UNIQUE key on these columns allows at most one match, so
        // the loop body runs once.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_FAVORITES, ALL_COLUMNS_FAVORITES, 
                		TUNE_ID_DB_KEY + "= ? AND " 
                			+ LOGO_RESOURCE_ID_DB_KEY + " = ? AND "
                			+ RELEASE_ID_DB_KEY + " = ?", 
                			new String[] {tuneIdStr, logoResourceIdStr, releaseIdStr},
                						null, 
                						null, 
                						null, 
                						null);

        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int rowIdColumn = mCursor.getColumnIndex(ROW_ID_DB_KEY);
            int tuneIdColumn = mCursor.getColumnIndex(TUNE_ID_DB_KEY);
            int mixYNColumn = mCursor.getColumnIndex(MIX_YN_DB_KEY);
            int releaseDateColumn = mCursor.getColumnIndex(RELEASE_DATE_DB_KEY);
            int dateAddedColumn = mCursor.getColumnIndex(DATE_ADDED_DB_KEY);
            int titleColumn = mCursor.getColumnIndex(TITLE_DB_KEY);
            int versionColumn = mCursor.getColumnIndex(VERSION_DB_KEY);
            int artistIdColumn = mCursor.getColumnIndex(ARTIST_ID_DB_KEY);
            int artistNameColumn = mCursor.getColumnIndex(ARTIST_NAME_DB_KEY);
            int labelIdColumn = mCursor.getColumnIndex(LABEL_ID_DB_KEY);
            int labelNameColumn = mCursor.getColumnIndex(LABEL_NAME_DB_KEY);
            int genreNameColumn = mCursor.getColumnIndex(FAVORITES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(FAVORITES_GENRE_ID_DB_KEY);
            int albumNameColumn = mCursor.getColumnIndex(ALBUM_NAME_DB_KEY);
            int albumIdColumn = mCursor.getColumnIndex(ALBUM_ID_DB_KEY);
            int previewUrlColumn = mCursor.getColumnIndex(PREVIEW_URL_DB_KEY);
            int previewDurationSecsColumn = mCursor.getColumnIndex(PREVIEW_DURATION_SECS_DB_KEY);
            int durationColumn = mCursor.getColumnIndex(DURATION_DB_KEY);
            int sizeInMbColumn = mCursor.getColumnIndex(SIZE_IN_MB_DB_KEY);
            int bitrateColumn = mCursor.getColumnIndex(BITRATE_DB_KEY);
            int trackNrColumn = mCursor.getColumnIndex(TRACK_NR_DB_KEY);
            int thumbUrlColumn = mCursor.getColumnIndex(THUMB_URL_DB_KEY);
            int thumbLargeUrlColumn = mCursor.getColumnIndex(THUMB_LARGE_URL_DB_KEY);
            int logoResourceIdColumn = mCursor.getColumnIndex(LOGO_RESOURCE_ID_DB_KEY);
            int priceUsdColumn = mCursor.getColumnIndex(PRICE_USD_KEY);
            int priceEurColumn = mCursor.getColumnIndex(PRICE_EUR_DB_KEY);
            int priceGbpColumn = mCursor.getColumnIndex(PRICE_GBP_DB_KEY);
            int releaseIdColumn = mCursor.getColumnIndex(RELEASE_ID_DB_KEY);
            int releaseTitleColumn = mCursor.getColumnIndex(RELEASE_TITLE_DB_KEY);
            int savedTimestampMsecColumn = mCursor.getColumnIndex(SAVED_TIMESTAMP_MSEC_DB_KEY);
            mCursor.moveToFirst();
            do {
                Track track = new Track();
                track.setTuneId(mCursor.getInt(tuneIdColumn));
                track.setMixYN(mCursor.getString(mixYNColumn));
                track.setReleaseDate(mCursor.getString(releaseDateColumn));
                track.setDateAdded(mCursor.getString(dateAddedColumn));
                track.setTitle(mCursor.getString(titleColumn));
                track.setVersion(mCursor.getString(versionColumn));
                track.setArtistId(mCursor.getInt(artistIdColumn));
                track.setArtistName(mCursor.getString(artistNameColumn));
                track.setLabelId(mCursor.getInt(labelIdColumn));
                track.setLabelName(mCursor.getString(labelNameColumn));
                track.setGenreId(mCursor.getInt(genreIdColumn));
                track.setGenreName(mCursor.getString(genreNameColumn));
                track.setAlbumName(mCursor.getString(albumNameColumn));
                track.setAlbumId(mCursor.getInt(albumIdColumn));
                track.setPreviewURL(mCursor.getString(previewUrlColumn));
                track.setPreviewDurationSeconds(mCursor.getInt(previewDurationSecsColumn));
                track.setDuration(mCursor.getString(durationColumn));
                track.setSizeInMb(mCursor.getString(sizeInMbColumn));
                track.setBitrate(mCursor.getInt(bitrateColumn));
                track.setTrackNr(mCursor.getInt(trackNrColumn));
                track.setThumbUrl(mCursor.getString(thumbUrlColumn));
                track.setLargeThumbUrl(mCursor.getString(thumbLargeUrlColumn));
                track.setLogoResourceId(mCursor.getInt(logoResourceIdColumn));
                track.setPriceUSD(mCursor.getString(priceUsdColumn));
                track.setPriceEUR(mCursor.getString(priceEurColumn));
                track.setPriceGBP(mCursor.getString(priceGbpColumn));
                track.setReleaseId(mCursor.getInt(releaseIdColumn));
                track.setReleaseTitle(mCursor.getString(releaseTitleColumn));
                result = new FavoriteData(mCursor.getInt(rowIdColumn), track, mCursor.getLong(savedTimestampMsecColumn));
            } while (mCursor.moveToNext());
            mCursor.close();
        } else {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	// Null rather than an empty FavoriteData means the triple has no favorite row.
        	result = null;
        }

        return result;
    }

    /**
     * Create new ReleaseAccessStatus log line using the parameters provided. 
     * 
     * @param release the release with ReleaseAccessStatus to log
     * @return rowId of the new log line
     * @throws SQLException if the insert failed
     */
	public long createReleaseAccessStatus(NewReleaseData release) throws SQLException {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createReleaseAccessStatus(): entering");

        // Plain insert: for a release id and logo pair that already has a row the UNIQUE key makes
        // insertOrThrow throw; createUpdateReleaseAccessStatus is the variant that accepts an
        // existing row.
        ContentValues initialValues = new ContentValues();       
		ReleaseAccessStatus releaseAccessStatus = release.getReleaseAccessStatus();
		initialValues.put(RELEASE_ID_DB_KEY, release.getReleaseId());
		initialValues.put(STATUS_READ_DB_KEY, releaseAccessStatus.getReadStatus());
		initialValues.put(LOGO_RESOURCE_ID_DB_KEY, release.getLogoResourceId());
		initialValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, releaseAccessStatus.getSavedTimestampMsec());
		
		return mDb.insertOrThrow(DATABASE_TABLE_RELEASES_ACCESS_STATUS, null, initialValues);
	}

    /**
     * Create or Update ReleaseAccessStatus log line using the parameters provided. 
     * 
     * @param release the release with ReleaseAccessStatus to log
     * @return rowId of the created or updated log line
     * @throws SQLException if the insert failed
     */
	public long createUpdateReleaseAccessStatus(NewReleaseData release) throws SQLException {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateReleaseAccessStatus(): entering");
		// Chooses between insert and update by first reading the row for this release id and logo
		// id through getReleaseAccessStatus.
		ReleaseAccessStatus status = getReleaseAccessStatus(release.getReleaseId(), release.getLogoResourceId());
		long rc;
		
		if (status == null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateReleaseAccessStatus(): create new one");
	        ContentValues initialValues = new ContentValues();       
			ReleaseAccessStatus releaseAccessStatus = release.getReleaseAccessStatus();
			initialValues.put(RELEASE_ID_DB_KEY, release.getReleaseId());
			initialValues.put(STATUS_READ_DB_KEY, releaseAccessStatus.getReadStatus());
			initialValues.put(LOGO_RESOURCE_ID_DB_KEY, release.getLogoResourceId());
			initialValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, releaseAccessStatus.getSavedTimestampMsec());
			// For a new row the return value is the _id produced by insertOrThrow.
			rc = mDb.insertOrThrow(DATABASE_TABLE_RELEASES_ACCESS_STATUS, null, initialValues);
	    } else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateReleaseAccessStatus(): update existing one");
	        ContentValues updateValues = new ContentValues();       
			ReleaseAccessStatus releaseAccessStatus = release.getReleaseAccessStatus();
			updateValues.put(STATUS_READ_DB_KEY, releaseAccessStatus.getReadStatus());
			// The update changes only the read status and the timestamp; release id and logo id
			// form the key and stay as stored.
			updateValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, releaseAccessStatus.getSavedTimestampMsec());
			String releaseId = String.valueOf(release.getReleaseId());
			String logoResourceId = String.valueOf(release.getLogoResourceId());
	        int nrRowsAffected = mDb.update(DATABASE_TABLE_RELEASES_ACCESS_STATUS, 
        		updateValues, 
        		RELEASE_ID_DB_KEY + "= ? AND " + LOGO_RESOURCE_ID_DB_KEY + "= ? ", 
        		new String[] {releaseId, logoResourceId});

	        if (nrRowsAffected < 0) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "createUpdateReleaseAccessStatus(): unable to update "
        			+ "ReleaseAccessStatus, nr rows updated = 0. "
        			+ "Tried updating status = " + status 
        			+ " Continuing anyway...");
	        }

	        // For an existing row the id comes from the row read before the update, so repeated
	        // calls for the same release and logo keep returning the same _id.
	        rc = status.getReleaseAccessId();
	    }

		return rc;
	}
    
    /**
     * Delete the status with the given rowId
     * 
     * @param rowId id of status to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteReleaseAccessStatusId(long rowId) {
        // Deletes by _id, the value carried as the release access id of a ReleaseAccessStatus.
        return mDb.delete(DATABASE_TABLE_RELEASES_ACCESS_STATUS, ROW_ID_DB_KEY + "=" + rowId, null) > 0;
    }

    /**
     * Delete the status with the given releaseId and logoResourceId
     * 
     * @param releaseId id of release of status to delete
     * @param logoResourceId id of shop of status to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteReleaseAccessStatus(long releaseId, long logoResourceId) {
    	String releaseIdStr = String.valueOf(releaseId);
    	String logoResourceIdStr = String.valueOf(logoResourceId);
        // Both ids are bound as text; at most one row can match because of the UNIQUE key on the
        // pair.
        return mDb.delete(DATABASE_TABLE_RELEASES_ACCESS_STATUS, 
        		RELEASE_ID_DB_KEY 		+ "= ? AND " 
        		+ LOGO_RESOURCE_ID_DB_KEY + " = ?",
        		new String[] {releaseIdStr, logoResourceIdStr}) > 0;
    }

    /**
     * Delete all release access status lines
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllReleaseAccessStatus() {
		// Clears every release status whatever its age; deleteOldAccessStatusData is the age-based
		// variant.
		return mDb.delete(DATABASE_TABLE_RELEASES_ACCESS_STATUS, "1",  null) > 0;
    }

    /**
     * Return the number of release access status lines
     * 
     * @return number of release access status lines
     */
    public int getReleaseAccessStatusCount() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "getReleaseAccessStatusCount(): entering");
        // Counts through a full select and getCount; an empty table gives 0.
        Cursor mCursor =
            mDb.query(DATABASE_TABLE_RELEASES_ACCESS_STATUS, ALL_COLUMNS_STATUS_RELEASES, 
            		null, 
            		null, 
            		null, 
            		null, 
            		null);
        int count = 0;
        if (mCursor != null) {
        	count = mCursor.getCount();
        	mCursor.close();
        }
        return count;
    }

    /**
     * Return a ReleaseAccessStatus that matches the given release id and shopId
     * 
     * @param releaseId the id of the release to find status for
     * @param logoResourceId the shop id of the release to find status for
     * @return A ReleaseAccessStatus that matches the given releaseId and shopId, or null if not found
     * @throws SQLException if status could not be found/retrieved
     */
    public ReleaseAccessStatus getReleaseAccessStatus(long releaseId, long logoResourceId) throws SQLException {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "getReleaseAccessStatus(): entering");

		ReleaseAccessStatus result;
    	String releaseIdStr = String.valueOf(releaseId);
    	String logoResourceIdStr = String.valueOf(logoResourceId);
        // Ids are bound as text and compared under the columns' INTEGER affinity; the UNIQUE key
        // allows at most one matching row.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_RELEASES_ACCESS_STATUS, ALL_COLUMNS_STATUS_RELEASES, 
                		RELEASE_ID_DB_KEY + "= ? AND " + LOGO_RESOURCE_ID_DB_KEY + " = ?", 
                		new String[] {releaseIdStr, logoResourceIdStr},
                						null, 
                						null, 
                						null, 
                						null);

        if (mCursor != null && mCursor.getCount() > 0) {
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "getReleaseAccessStatus(): found " 
    				+ mCursor.getCount() + " records");
            int rowIdColumn = mCursor.getColumnIndex(ROW_ID_DB_KEY);
            int statusReadColumn = mCursor.getColumnIndex(STATUS_READ_DB_KEY);
            int savedTimestampMsecColumn = mCursor.getColumnIndex(SAVED_TIMESTAMP_MSEC_DB_KEY);
            mCursor.moveToFirst();
            do {
                // Only the row id, read status and timestamp are copied into the result; release
                // id and logo id are not set on it.
                result = new ReleaseAccessStatus();
                result.setReleaseAccessId(mCursor.getInt(rowIdColumn));
                result.setReadStatus(mCursor.getInt(statusReadColumn));
                result.setSavedTimestampMsec(mCursor.getLong(savedTimestampMsecColumn));
            } while (mCursor.moveToNext());
            mCursor.close();
        } else {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	result = null;
        }

        return result;
    }

    /**
     * Create new TrackAccessStatus log line using the parameters provided. 
     * 
     * @param track the track to log TrackAccessStatus for
     * @return rowId of the new log line
     * @throws SQLException if the insert failed
     */
	public long createTrackAccessStatus(Track track) throws SQLException {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createTrackAccessStatus(): entering");

        ContentValues initialValues = new ContentValues();       
		// The unique key here is tune id, logo id and release id, so the same tune under another
		// release is a separate row; a repeat of all three makes insertOrThrow throw.
		TrackAccessStatus trackAccessStatus = track.getTrackAccessStatus();
		initialValues.put(TUNE_ID_DB_KEY, track.getTuneId());
		initialValues.put(RELEASE_ID_DB_KEY, track.getReleaseId());
		initialValues.put(STATUS_READ_DB_KEY, trackAccessStatus.getReadStatus());
		initialValues.put(STATUS_LISTENED_DB_KEY, trackAccessStatus.getListenedStatus());
		initialValues.put(LOGO_RESOURCE_ID_DB_KEY, track.getLogoResourceId());
		initialValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, trackAccessStatus.getSavedTimestampMsec());
		
		return mDb.insertOrThrow(DATABASE_TABLE_TRACKS_ACCESS_STATUS, null, initialValues);
	}
    
	/**
     * Create or Update TrackAccessStatus log line using the parameters provided. 
     * 
     * @param track the track to log TrackAccessStatus for
     * @return rowId of the created or updated log line
     * @throws SQLException if the insert failed
     */
	public long createUpdateTrackAccessStatus(Track track) throws SQLException {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateTrackAccessStatus(): entering");
		// Arguments go in the order tune, logo, release to match getTrackAccessStatus's
		// parameters, not the column order of the table.
		TrackAccessStatus status = getTrackAccessStatus(track.getTuneId(), track.getLogoResourceId(), track.getReleaseId());
		long rc;
		
		if (status == null) {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateTrackAccessStatus(): create new one");
	        ContentValues initialValues = new ContentValues();       
			TrackAccessStatus trackAccessStatus = track.getTrackAccessStatus();
			initialValues.put(TUNE_ID_DB_KEY, track.getTuneId());
			initialValues.put(RELEASE_ID_DB_KEY, track.getReleaseId());
			initialValues.put(STATUS_READ_DB_KEY, trackAccessStatus.getReadStatus());
			initialValues.put(STATUS_LISTENED_DB_KEY, trackAccessStatus.getListenedStatus());
			initialValues.put(LOGO_RESOURCE_ID_DB_KEY, track.getLogoResourceId());
			initialValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, trackAccessStatus.getSavedTimestampMsec());
			// For a new row the return value is the _id produced by insertOrThrow.
			rc = mDb.insertOrThrow(DATABASE_TABLE_TRACKS_ACCESS_STATUS, null, initialValues);
	    } else {
			if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "createUpdateTrackAccessStatus(): update existing one");
	        ContentValues updateValues = new ContentValues();       
			TrackAccessStatus trackAccessStatus = track.getTrackAccessStatus();
			// The update writes read status, listened status and timestamp; the three key columns
			// stay as stored.
			updateValues.put(STATUS_READ_DB_KEY, trackAccessStatus.getReadStatus());
			updateValues.put(STATUS_LISTENED_DB_KEY, trackAccessStatus.getListenedStatus());
			updateValues.put(SAVED_TIMESTAMP_MSEC_DB_KEY, trackAccessStatus.getSavedTimestampMsec());
			
			String trackId = String.valueOf(track.getTuneId());
			String logoResourceId = String.valueOf(track.getLogoResourceId());
			String releaseId = String.valueOf(track.getReleaseId());
	        int nrRowsAffected = mDb.update(DATABASE_TABLE_TRACKS_ACCESS_STATUS, 
        		updateValues, 
        		TUNE_ID_DB_KEY + "= ? AND "
        			  + LOGO_RESOURCE_ID_DB_KEY + "= ? AND "
        			  + RELEASE_ID_DB_KEY + "= ?",
        		new String[] {trackId, logoResourceId, releaseId});

	        if (nrRowsAffected < 0) {
				if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "createUpdateTrackAccessStatus(): unable to update "
        			+ "TrackAccessStatus, nr rows updated = 0. "
        			+ "Tried updating status = " + status 
        			+ " Continuing anyway...");
	        }

	        // As for releases, an existing row returns the _id read before the update, so both
	        // branches give the row's own id.
	        rc = status.getTrackAccessId();
	    }

		return rc;
	}
    
    /**
     * Delete the status with the given rowId
     * 
     * @param rowId id of status to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteTrackAccessStatusId(long rowId) {
		// Deletes by _id, the value carried as the track access id of a TrackAccessStatus.
		return mDb.delete(DATABASE_TABLE_TRACKS_ACCESS_STATUS, ROW_ID_DB_KEY + "=" + rowId, null) > 0;
    }

    /**
     * Delete the status with the given trackId, logoResourceId and releaseId
     * 
     * @param trackId id of track of status to delete
     * @param logoResourceId id of shop of status to delete
     * @param releaseId id of release of status to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteTrackAccessStatus(long trackId, long logoResourceId, long releaseId) {
    	String trackIdStr = String.valueOf(trackId);
    	String logoResourceIdStr = String.valueOf(logoResourceId);
    	String releaseIdStr = String.valueOf(releaseId);
        // All three key columns must match, so statuses for the same tune under other releases or
        // shops are kept.
        return mDb.delete(DATABASE_TABLE_TRACKS_ACCESS_STATUS, 
        		TUNE_ID_DB_KEY 			 + "= ? AND " 
        		+ LOGO_RESOURCE_ID_DB_KEY + " = ? AND "
        		+ RELEASE_ID_DB_KEY 	 + " = ?",
        		new String[] {trackIdStr, logoResourceIdStr, releaseIdStr}) > 0;
    }

    /**
     * Delete all track access status lines
     * 
     * @return true if deleted, false otherwise
     */
    public boolean deleteAllTrackAccessStatus() {
		// Clears every track status, including those of favorite tracks that
		// deleteOldAccessStatusData would keep.
		return mDb.delete(DATABASE_TABLE_TRACKS_ACCESS_STATUS, "1",  null) > 0;
    }

    /**
     * Return the number of track access status lines
     * 
     * @return number of track access status lines
     */
    public int getTrackAccessStatusCount() {
        // Counts through a full select and getCount; an empty table gives 0.
        Cursor mCursor =
            mDb.query(DATABASE_TABLE_TRACKS_ACCESS_STATUS, ALL_COLUMNS_STATUS_TRACKS, 
            		null, 
            		null, 
            		null, 
            		null, 
            		null);
        int count = 0;
        if (mCursor != null) {
        	count = mCursor.getCount();
        	mCursor.close();
        }
        return count;
    }

    /**
     * Return a TrackAccessStatus that matches the given trackId, logoResourceId and releaseId
     * 
     * @param trackId the id of the track to find status for
     * @param logoResourceId the shop id of the track to find status for
     * @param releaseId the release id of the track to find status for
     * @return A TrackAccessStatus that matches the given ids, or null if not found
     * @throws SQLException if status could not be found/retrieved
     */
    public TrackAccessStatus getTrackAccessStatus(long trackId, long logoResourceId, long releaseId) throws SQLException {

		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "getTrackAccessStatus(): entering");

		TrackAccessStatus result;
    	String trackIdStr = String.valueOf(trackId);
    	String logoResourceIdStr = String.valueOf(logoResourceId);
    	String releaseIdStr = String.valueOf(releaseId);
        // Ids are bound as text and compared under the columns' INTEGER affinity; the three-column
        // UNIQUE key allows at most one match.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE_TRACKS_ACCESS_STATUS, ALL_COLUMNS_STATUS_TRACKS, 
                		TUNE_ID_DB_KEY + "= ? AND " 
                			+ LOGO_RESOURCE_ID_DB_KEY + " = ? AND " 
                			+ RELEASE_ID_DB_KEY + " = ?",
                		new String[] {trackIdStr, logoResourceIdStr, releaseIdStr},
                						null, 
                						null, 
                						null, 
                						null);

        if (mCursor != null && mCursor.getCount() > 0) {
    		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "getTrackAccessStatus(): found " 
    				+ mCursor.getCount() + " records");
            int rowIdColumn = mCursor.getColumnIndex(ROW_ID_DB_KEY);
            int statusReadColumn = mCursor.getColumnIndex(STATUS_READ_DB_KEY);
            int statusListenedColumn = mCursor.getColumnIndex(STATUS_LISTENED_DB_KEY);
            int savedTimestampMsecColumn = mCursor.getColumnIndex(SAVED_TIMESTAMP_MSEC_DB_KEY);
            mCursor.moveToFirst();
            do {
                // Only the row id, both statuses and the timestamp are copied into the result; the
                // key ids are not set on it.
                result = new TrackAccessStatus();
                result.setTrackAccessId(mCursor.getInt(rowIdColumn));
                result.setReadStatus(mCursor.getInt(statusReadColumn));
                result.setListenedStatus(mCursor.getInt(statusListenedColumn));
                result.setSavedTimestampMsec(mCursor.getLong(savedTimestampMsecColumn));
            } while (mCursor.moveToNext());
            mCursor.close();
        } else {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        	result = null;
        }

        return result;
    }

	/**
     * Delete all release access status and track access status data of 10 days
     * or older, keeping the track status of tracks that are in favorites
     * 
     * @return total number of deleted records
     */
    public int deleteOldAccessStatusData() {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "deleteOldAccessStatusData(): entering");
        // Delete all old release access status data
        int nrReleasesDeleted = 0;
        int totalNrTracksDeleted = 0;
        // Cut-off example: at now = 1,000,000,000,000 ms, tenDaysAgo = 1,000,000,000,000 −
        // 864,000,000 = 999,136,000,000, and a row saved at exactly that value is deleted because
        // the test is <=.
        long tenDaysAgo = System.currentTimeMillis() - TEN_DAYS_MSEC;
        String olderThanStr = String.valueOf(tenDaysAgo);
        // Release statuses are removed in one statement with no favorites check; delete returns
        // how many rows went.
        nrReleasesDeleted = mDb.delete(DATABASE_TABLE_RELEASES_ACCESS_STATUS, 
        		SAVED_TIMESTAMP_MSEC_DB_KEY + " <= ?",
        		new String[] {olderThanStr});
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "deleteOldAccessStatusData(): nr deleted releases of 10 days or older = " + nrReleasesDeleted);
		
		// Find all track access status rows whose track is not in favorites
        Cursor mCursor = mDb.query(DATABASE_TABLE_TRACKS_ACCESS_STATUS + " LEFT JOIN " + DATABASE_TABLE_FAVORITES
        		+ " ON " + DATABASE_TABLE_TRACKS_ACCESS_STATUS + "." + TUNE_ID_DB_KEY 
        		+ " = " + DATABASE_TABLE_FAVORITES + "." + TUNE_ID_DB_KEY, 
        		new String[] {DATABASE_TABLE_TRACKS_ACCESS_STATUS + "." + ROW_ID_DB_KEY},
        		DATABASE_TABLE_FAVORITES + "." + TUNE_ID_DB_KEY + " is null", 
        		null, 
        		null, 
        		null, 
        		null);
        
        // The join matches on tune id only, so a status row is spared whenever any favorite has
        // that tune id, whatever its logo or release id; each unmatched status row comes back
        // once, and its age is tested by the per-row delete below.
        if (mCursor != null && mCursor.getCount() > 0) {
            int rowIdColumn= mCursor.getColumnIndex(ROW_ID_DB_KEY);
            mCursor.moveToFirst();
            // Now loop all found records and delete them if they are also 10 days or older
            String rowIdStr;
            do {
            	// Each candidate is deleted by _id together with the cut-off, so a row newer than
            	// ten days stays even without a favorite; each delete adds 0 or 1 to the total.
            	rowIdStr = String.valueOf(mCursor.getInt(rowIdColumn));
				if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "deleteOldAccessStatusData(): processing track access status with row _id = " + rowIdStr);
		        int nrTracksDeleted = mDb.delete(DATABASE_TABLE_TRACKS_ACCESS_STATUS, 
		        			"_id" + " == ? AND " + SAVED_TIMESTAMP_MSEC_DB_KEY + " <= ? ",
		        			new String[] {rowIdStr, olderThanStr});
				totalNrTracksDeleted += nrTracksDeleted;
            } while (mCursor.moveToNext());
            mCursor.close();
        } else if (mCursor != null) {
        	mCursor.close();
        }
        
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "deleteOldAccessStatusData(): nr deleted tracks of 10 days or older and not in favs = " + totalNrTracksDeleted);

		// Returns releases plus tracks deleted: 3 old release rows and 2 old unfavorited track
		// rows give 5.
		return nrReleasesDeleted + totalNrTracksDeleted;
	}

    /**
     * Returns a GenresResult from the database 
     * 
     * @return a GenresResult with all the prefered genres
     */
    public GenresResult getPreferedGenres() {

    	// The inner join keeps only genres that also have a preference row with the same genre id
    	// and shop id, and the WHERE keeps those set to show; a genre without any preference row
    	// is left out even though new preferences default to shown.
    	String sql = "SELECT " 
            		+ "gp." + GENRES_GENRE_NAME_DB_KEY + ", " 
            		+ "gp." + GENRES_GENRE_ID_DB_KEY + ", " 
            		+ "gp." + SHOP_ID_DB_KEY + ", " 
            		+ "gp." + GENRES_GENRE_SHOW_DB_KEY + " "
            		+ "FROM genres g " // = DATABASE_TABLE_GENRES
            		+ "INNER JOIN genres_prefs gp " // = DATABASE_TABLE_GENRES_PREFS
            		+ "ON g." + GENRES_GENRE_ID_DB_KEY + " = gp." + GENRES_GENRE_ID_DB_KEY 
            		+ " AND g." + SHOP_ID_DB_KEY + " = gp." + SHOP_ID_DB_KEY + " "
            		+ "WHERE gp." + GENRES_GENRE_SHOW_DB_KEY + " = 1 "
            		+ "ORDER BY g." + GENRES_GENRE_NAME_DB_KEY + " ASC";
    	// An empty argument array is passed because the SQL has no placeholders.
    	Cursor mCursor = mDb.rawQuery(sql, new String[] {});

        GenresResult result = new GenresResult();
        Genre genre;
        
        if (mCursor != null && mCursor.getCount() > 0) { 	        
            int genreNameColumn = mCursor.getColumnIndex(GENRES_GENRE_NAME_DB_KEY);
            int genreIdColumn = mCursor.getColumnIndex(GENRES_GENRE_ID_DB_KEY);
            int shopIdColumn = mCursor.getColumnIndex(SHOP_ID_DB_KEY);
            mCursor.moveToFirst();
            do {
	            // Same three-way shop switch as getAllGenres, with unknown shop ids skipped; the
	            // show column is selected but not read, since the WHERE already limits rows to
	            // shown ones.
	            int shopId = mCursor.getInt(shopIdColumn);
	            
	            switch (shopId) {
		            case NDTApplication.SHOP_ID_BEATPORT:
		            	genre = new GenreBeatPort();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            case NDTApplication.SHOP_ID_DANCETUNES:
		            	genre = new GenreDanceTunes();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            case NDTApplication.SHOP_ID_JUNO:
		            	genre = new GenreJuno();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	result.add(genre);
		            	break;
		            default:
		            	genre = new Genre();
		            	genre.setName(mCursor.getString(genreNameColumn));
		            	genre.setId(mCursor.getInt(genreIdColumn));
		            	if (NDTApplication.LOGGING_WARN_LEVEL_ENABLED) Log.w(LOG_TAG, getTag() + "getGenre(): unknown shopId = " + shopId
		            			+ ". SKIPPING genreName = " + genre.getName() + ", genreId = " + genre.getId() + "!");
		            	break;
	            }
            } while (mCursor.moveToNext());
            mCursor.close();
            
        } else if (mCursor != null) {
			mCursor.close();
        }

        // Never null: with no shown genres the result is simply empty.
        return result;
    }

    /**
     * Update a GenrePreference (to the genres_pref table) 
     * 
     * @param updatedGenrePreference object with data to update
     * @return number of rows updated
     */
    public long updateGenrePreference(GenrePreference updatedGenrePreference) {
		if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "updateGenrePreference(): "
				+ "update existing one");

    	ContentValues updateValues = new ContentValues();       
    	// Only the show column changes; the boolean is written as 1 or 0, and the row is found by
    	// genre id plus shop id.
    	updateValues.put(GENRES_GENRE_SHOW_DB_KEY, updatedGenrePreference.isShowGenre());
    	
    	String genreId = String.valueOf(updatedGenrePreference.getGenreId());
    	String shopId = String.valueOf(updatedGenrePreference.getShopId());
        int nrRowsAffected = mDb.update(DATABASE_TABLE_GENRES_PREFS, 
    		updateValues, 
    		GENRES_GENRE_ID_DB_KEY + "= ? AND " + SHOP_ID_DB_KEY + "= ? ", 
    		new String[] {genreId, shopId});

        if (nrRowsAffected < 0) {
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getTag() + "updateGenrePreference(): unable to update "
    			+ "GenrePreference, nr rows updated = 0. "
    			+ "Tried updating genre id = " + genreId + ", shopId = " + shopId + 
    			". Continuing anyway...");
        }

		// Returns the row count from update, 0 when no preference exists for that genre id and
		// shop; the genres table is not touched.
		return nrRowsAffected;
	}

	
    /**
     * Persist given GenrePreferences (as "show genre" information) into the genres_pref table 
     * 
     * @param updatedGenrePreferences list with data to update into database
     * @return nr of records updated or -1 if error
     */
    public int updateGenrePreferences(List<GenrePreference> updatedGenrePreferences) {

    	// Both debug lines read the list, so a null argument fails here with NullPointerException
    	// before any transaction starts.
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() 
    			+ "updateGenrePreferences(): entering, updatedGenrePreferences = " 
    			+ updatedGenrePreferences);
    	
    	if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, 
    			getTag() + "updateGenrePreferences(): entering, nr of checklistlines = " 
    			+ updatedGenrePreferences.size() + ".");

    	// rowsUpdated starts at -1 so an empty list never reaches setTransactionSuccessful;
    	// totalRowsUpdated still returns 0 for it, because it becomes -1 only on a miss or an
    	// exception.
    	int rowsUpdated = -1;
		int totalRowsUpdated = 0;
		long startTimeTransaction = -1;
		SQLiteStatement update = null;
	    try { 
	    	startTimeTransaction = System.currentTimeMillis();
	    	
	    	// Start transaction
	    	mDb.beginTransaction();
	    	
	    	// Compile SQL statement for loop
			String sql = "UPDATE " + DATABASE_TABLE_GENRES_PREFS + " "
				+ "SET " + GENRES_GENRE_SHOW_DB_KEY + " = ? "
				+ "WHERE " + GENRES_GENRE_ID_DB_KEY + " = ? AND " + SHOP_ID_DB_KEY + " = ?";
			// Compiled once and re-bound for every preference inside the one transaction, so all
			// updates commit or roll back together.
			update = mDb.compileStatement(sql);
			
	        // Loop selected genres
	        for (GenrePreference genrePref : updatedGenrePreferences) {
		        if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() 
		        		+ "updateGenrePreferences(): updating genrePreference data = " + genrePref);

		    	// Update current genre 
		        update.bindLong(1, genrePref.isShowGenre() ? 1 : 0);
		        // Parameter indexes are 1-based and follow the placeholders in order: show, then
		        // genre id, then shop id.
		        update.bindLong(2, genrePref.getGenreId());
		        update.bindLong(3, genrePref.getShopId());
		        // executeUpdateDelete returns how many rows this binding changed: with one
		        // preference per genre id and shop, 1 on a match and 0 on a miss.
		        rowsUpdated = update.executeUpdateDelete();

	            // Stops at the first preference that matches no row; with the transaction not
	            // marked successful, every update from this call is rolled back and -1 is returned.
	            if (rowsUpdated > 0) {
		            // For three preferences that each match one row, the total goes 1, 2, 3 and
		            // the transaction is committed with 3 returned.
		            totalRowsUpdated += rowsUpdated;
	            } else {
        			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getGUITag() + "updateGenrePreferences(): no row updated! "
        					+ "This should not happen! Stopping with updates"); 
	            	totalRowsUpdated = -1;
	            	break;
	            }
	        }
	        
	    	// No errors, so commit all updates
            if (rowsUpdated > 0) {
	        	mDb.setTransactionSuccessful();	// Transaction will be committed when ended
            }
        } catch (Exception ex) {
			// Any failure, including one from compileStatement, turns the result into -1.
			if (NDTApplication.LOGGING_ERROR_LEVEL_ENABLED) Log.e(LOG_TAG, getGUITag() + "updateGenrePreferences(): unexpected exception during inserting: ", ex);
            // No commit, the transaction is rolled back when ended in the finally clause
			totalRowsUpdated = -1;
        } finally {
	    	mDb.endTransaction();		// Commits if the transaction was set successful above, otherwise rolls back
	    	// The statement is closed after the transaction ends; when compileStatement threw,
	    	// update is still null and is skipped.
	    	if (update != null) {
	    		update.close();
	    	}
			// startTimeTransaction is set before beginTransaction, so the logged time covers
			// compiling, all updates, the commit or rollback and closing the statement.
			long endTimeTransaction = System.currentTimeMillis();
            if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getGUITag() + "updateGenrePreferences(): total time all inserts msec = " 
            		+ (endTimeTransaction - startTimeTransaction)); 
        }
	    
	    if (NDTApplication.LOGGING_DEBUG_LEVEL_ENABLED) Log.d(LOG_TAG, getTag() + "updateGenrePreferences(): returning as nr rows updated = " + totalRowsUpdated);
        return totalRowsUpdated;
    }
	
	/**
	 * Static so the static DatabaseHelper can call it; returns the class's simple name followed by
	 * ": " as the log prefix.
	 */
	private static String getTag() {
        return NDTDbAdapter.class.getSimpleName() + ": ";
    }
    
    /**
     * Instance variant that returns the same prefix as getTag().
     */
    private String getGUITag() {
        return NDTDbAdapter.class.getSimpleName() + ": ";
    }
    
}
