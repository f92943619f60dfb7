/*
 * Exposes twelve SQLite tables through an Android ContentProvider, with URIs under the
 * com.fensator.mobile.tuportal.provider.Database authority. A static UriMatcher turns each
 * incoming URI into one of twenty-four codes, one for a whole table and one for a single row of
 * that table. insert, update, delete, query and getType each switch on that code to pick the table
 * name, the row filter or the MIME type. The nested helper builds every table on first open and
 * adds later tables or columns step by step on upgrade. The write methods notify observers of the
 * URI they touched, and query ties its cursor to its own URI so those notifications reach it.
 */
package com.fensator.mobile.tuportal.repository.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

// content provider class
public class DatabaseProvider extends ContentProvider {

	/**
	 * Created once in onCreate; every data method asks it for a database before touching a table,
	 * so it must be set before any of them runs.
	 */
	private DatabaseHelper mOpenHelper;
	/**
	 * Holds whichever handle the most recent method fetched, readable or writable; each method
	 * overwrites it before use, so nothing relies on its value carried over from an earlier call.
	 */
	private SQLiteDatabase db;

	/**
	 * Schema strings are run by the helper's onCreate on a fresh install and, for tables added
	 * later, by onUpgrade. Every table keys its rows on an autoincrement _ID, which the single-row
	 * URIs filter on. The url column here also appears in the version-5 ALTER step, so a new or an
	 * upgraded database ends with the same columns; a column added here needs a matching upgrade
	 * step too.
	 */
	private static final String SQL_CREATE_TABLE_LEAFLET = "CREATE TABLE leaflet (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"network_id INTEGER, " + "serv_id INTEGER, " + "name TEXT, " + "description TEXT, " + "pages INTEGER, thumbnail_url TEXT, start_date INTEGER, expiration_date INTEGER, promoted INTEGER, promoted_position INTEGER, status INTEGER, url TEXT);";
	/**
	 * Shopping cart rows keep the leaflet id and name next to the element id, so a row can be
	 * shown without reading the leaflet tables.
	 */
	private static final String SQL_CREATE_TABLE_SHOPPING_CART_ITEM = "CREATE TABLE shopping_cart_item (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"leaflet_id INTEGER, " + "leaflet_name TEXT, " + "leaflet_element_id INTEGER, " + "name TEXT, " + "image_path TEXT);";
	private static final String SQL_CREATE_TABLE_DRAWER_ITEM = "CREATE TABLE drawer_item (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"serv_id INTEGER, " + "title TEXT, " + "count INTEGER, " + "thumbnail_url TEXT);";
	private static final String SQL_CREATE_TABLE_NETWORK = "CREATE TABLE network (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"serv_id INTEGER, " + "name TEXT, " + "icon_path TEXT, " + "last_leaflet_id INTEGER);";
	/**
	 * leaflet_page also carries url, which the version-5 upgrade step adds for older databases, so
	 * edits to this column list must stay in step with that step.
	 */
	private static final String SQL_CREATE_TABLE_LEAFLET_PAGE = "CREATE TABLE leaflet_page (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"serv_id INTEGER, " + "leaflet_id INTEGER, " + "image_url TEXT, " + "width INTEGER, " + "height INTEGER, " + "page_order INTEGER, " + "url TEXT);";
	private static final String SQL_CREATE_TABLE_LEAFLET_ELEMENT = "CREATE TABLE leaflet_element (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"serv_id INTEGER, " + "leaflet_id INTEGER, " + "leaflet_page_id INTEGER, " + "name TEXT, " + "x INTEGER, " + "y INTEGER, " + "link TEXT, price REAL, image_url TEXT);";
	/**
	 * This table is created in onCreate and, for databases at version 1, in the first upgrade
	 * block.
	 */
	private static final String SQL_CREATE_TABLE_PAGESTODOWNLOAD = "CREATE TABLE pages_to_download (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
			"leaflet_id INTEGER, " + "page_url TEXT);";
	/**
	 * This table spells its key _id in lower case; SQLite column names ignore case, so the "_ID =
	 * n" style filters used elsewhere would match it as well.
	 */
	private static final String SQL_CREATE_TABLE_USERS_UTILS_ITEM = "CREATE TABLE users_utils (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, date INTEGER, context TEXT, "
			+ "centrum_id INTEGER, retailer_id INTEGER, leaflet_id INTEGER, page INTEGER, mnemonic TEXT, desc TEXT);";
	private static final String SQL_CREATE_TABLE_KEYWORDS = "CREATE TABLE keywords (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " + "name TEXT);";
	/**
	 * Created by the version-6 upgrade step for older databases and by onCreate for new ones.
	 */
	private static final String SQL_CREATE_TABLE_TRADEDOUBLER = "CREATE TABLE tradedoubler (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "+
			"network_id INTEGER, " + "last_opened INTEGER);";
	/**
	 * Created by the version-7 upgrade step for older databases and by onCreate for new ones.
	 */
	private static final String SQL_CREATE_TABLE_CARDS = "CREATE TABLE cards (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "+
			"card_retailer_id INTEGER, " + "card_name TEXT, " + "card_number TEXT, " + "card_format TEXT, " + "img_path TEXT);";
	/**
	 * Created by the version-8 upgrade step for older databases and by onCreate for new ones.
	 */
	private static final String SQL_CREATE_TABLE_SURVEYS = "CREATE TABLE surveys (_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "+
			"survey_id INTEGER, " + "leaflet_id INTEGER, " + "is_watched INTEGER" +" );";

	// constant value used to identify Collection of Leaflet URI
	private static final int INCOMING_COLLECTION_LEAFLET_URI_INDICATOR = 1;

	// constant value used to identify Single Leaflet URI
	private static final int INCOMING_SINGLE_LEAFLET_URI_INDICATOR = 2;

	// used to identify Collection of Shopping Cart Item URI
	private static final int INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR = 3;

	// used to identify Single Shopping Cart Item URI
	private static final int INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR = 4;

	// used to identify Collection of Drawer Item URI
	private static final int INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR = 5;

	// used to identify Single Drawer Item URI
	private static final int INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR = 6;

	// used to identify Collection of Network URI
	private static final int INCOMING_COLLECTION_NETWORK_URI_INDICATOR = 7;

	// used to identify Single Network URI
	private static final int INCOMING_SINGLE_NETWORK_URI_INDICATOR = 8;

	// used to identify Collection of Leaflet Page URI
	private static final int INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR = 9;

	// used to identify Single Leaflet Page URI
	private static final int INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR = 10;

	// used to identify Collection of Leaflet Element URI
	private static final int INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR = 11;

	// used to identify Single Leaflet Element URI
	private static final int INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR = 12;

	// used to identify Collection Pages to download
	private static final int INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR = 13;

	// used to identify Single Pages To download
	private static final int INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR = 14;

	// used to identify Collection Users Utils
	private static final int INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR = 15;

	// used to identify Single Users Utils
	private static final int INCOMING_SINGLE_USERS_UTILS_URI_INDICATOR = 16;

	// used to identify Collection Keywords
	private static final int INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR = 17;

	// used to identify Single Keywords
	private static final int INCOMING_SINGLE_KEYWORDS_URI_INDICATOR = 18;

	// used to identify Collection Tradedoubler
	private static final int INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR = 19;

	// used to identify Single Tradedoubler
	private static final int INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR = 20;

	// used to identify Collection cards
	private static final int INCOMING_COLLECTION_CARDS_URI_INDICATOR = 21;

	// used to identify Single cards
	private static final int INCOMING_SINGLE_CARDS_URI_INDICATOR = 22;

	// used to identify Collection surveys
	private static final int INCOMING_COLLECTION_SURVEYS_URI_INDICATOR = 23;

	// used to identify Single surveys
	private static final int INCOMING_SINGLE_SURVEYS_URI_INDICATOR = 24;

	// uriMatcher to determine if the request is for all or for a single entry
	private static final UriMatcher sUriMatcher;
	/**
	 * One map per table, passed to SQLiteQueryBuilder.setProjectionMap in the matching query case,
	 * so the column names a caller asks for are looked up through the map for that table.
	 */
	private static HashMap<String, String> sLeafletProjectionMap;
	private static HashMap<String, String> sShoppingCartItemProjectionMap;
	private static HashMap<String, String> sDrawerItemProjectionMap;
	private static HashMap<String, String> sNetworkProjectionMap;
	private static HashMap<String, String> sLeafletPageProjectionMap;
	private static HashMap<String, String> sLeafletElementProjectionMap;
	private static HashMap<String, String> sPagesToDownloadProjectionMap;
	private static HashMap<String, String> sUsersUtilsProjectionMap;
	private static HashMap<String, String> sKeywordsProjectionMap;
	private static HashMap<String, String> sTradedoublerProjectionMap;
	private static HashMap<String, String> sCardsProjectionMap;
	private static HashMap<String, String> sSurveysProjectionMap;

	static {
		// With NO_MATCH as the root code, match returns -1 for any URI not registered below, and
		// every switch in this class sends that value to its default branch.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each table is registered twice: its bare path gives the collection code and the path
		// plus "/#" gives the single-row code. The "#" wildcard matches only a segment of digits,
		// so leaflet/7 yields code 2, while leaflet/abc matches nothing and is rejected.
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet", INCOMING_COLLECTION_LEAFLET_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet/#", INCOMING_SINGLE_LEAFLET_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "shopping_cart_item", INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "shopping_cart_item/#", INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "drawer_item", INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "drawer_item/#", INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "network", INCOMING_COLLECTION_NETWORK_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "network/#", INCOMING_SINGLE_NETWORK_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet_page", INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet_page/#", INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet_element", INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "leaflet_element/#", INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "pages_to_download", INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "pages_to_download/#", INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "users_utils", INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "users_utils/#", INCOMING_SINGLE_USERS_UTILS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "keywords", INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "keywords/#", INCOMING_SINGLE_KEYWORDS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "tradedoubler", INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "tradedoubler/#", INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "cards", INCOMING_COLLECTION_CARDS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "cards/#", INCOMING_SINGLE_CARDS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "surveys", INCOMING_COLLECTION_SURVEYS_URI_INDICATOR);
		sUriMatcher.addURI("com.fensator.mobile.tuportal.provider.Database", "surveys/#", INCOMING_SINGLE_SURVEYS_URI_INDICATOR);
	}

	// class that creates and manages the provider's database
	protected static final class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The file name and version come from DatabaseMetaData; when the stored version is lower
		 * than this one, SQLiteOpenHelper calls onUpgrade with both numbers on the next open.
		 */
		DatabaseHelper(Context context) {
			super(context, DatabaseMetaData.DATABASE_NAME, null, DatabaseMetaData.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase Database) {
			// Runs only when the database file does not yet exist and builds the current schema
			// directly, so no upgrade step runs on a fresh install. No table refers to another by
			// a foreign key, so the order of these statements does not matter.
			Database.execSQL(SQL_CREATE_TABLE_LEAFLET);
			Database.execSQL(SQL_CREATE_TABLE_SHOPPING_CART_ITEM);
			Database.execSQL(SQL_CREATE_TABLE_DRAWER_ITEM);
			Database.execSQL(SQL_CREATE_TABLE_NETWORK);
			Database.execSQL(SQL_CREATE_TABLE_LEAFLET_PAGE);
			Database.execSQL(SQL_CREATE_TABLE_LEAFLET_ELEMENT);
			Database.execSQL(SQL_CREATE_TABLE_PAGESTODOWNLOAD);
			Database.execSQL(SQL_CREATE_TABLE_USERS_UTILS_ITEM);
			Database.execSQL(SQL_CREATE_TABLE_KEYWORDS);
			Database.execSQL(SQL_CREATE_TABLE_TRADEDOUBLER);
			Database.execSQL(SQL_CREATE_TABLE_CARDS);
			Database.execSQL(SQL_CREATE_TABLE_SURVEYS);
		}
		 
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each block is guarded by its own version range, so an upgrade over several versions
			// runs every missing step in turn. For example, 4 to 8 skips the first three blocks
			// and runs the version 5, 6, 7 and 8 blocks in that order. This first block runs only
			// when the old version is exactly 1.
			if (oldVersion == 1 && newVersion >= 2) {
				db.execSQL(SQL_CREATE_TABLE_PAGESTODOWNLOAD);
			}
			if (oldVersion < 3 && newVersion >= 3) {
				db.execSQL(SQL_CREATE_TABLE_USERS_UTILS_ITEM);
			}
			if (oldVersion < 4 && newVersion >= 4) {
				db.execSQL(SQL_CREATE_TABLE_KEYWORDS);
			}
			if (oldVersion < 5 && newVersion >= 5) {
				// Adds url to both tables; the create strings already include the column, so a
				// database upgraded past version 5 has the same columns as a new one.
				db.execSQL("ALTER TABLE leaflet ADD COLUMN url TEXT");
				db.execSQL("ALTER TABLE leaflet_page ADD COLUMN url TEXT");
			}
			if (oldVersion < 6 && newVersion >= 6) {
				db.execSQL(SQL_CREATE_TABLE_TRADEDOUBLER);
			}
			if (oldVersion < 7 && newVersion >= 7) {
				db.execSQL(SQL_CREATE_TABLE_CARDS);
			}
			if (oldVersion < 8 && newVersion >= 8) {
				db.execSQL(SQL_CREATE_TABLE_SURVEYS);
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// Defers to the superclass only; no extra setup is done when the database opens.
			super.onOpen(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Called before the helper is built, so the class lookup it performs happens once at
		// provider start.
		enableLogging();

		// getContext is available here because the framework attaches the context before calling
		// onCreate.
		mOpenHelper = new DatabaseHelper(getContext());

		// Opening the database here makes the helper's onCreate or onUpgrade run at provider start
		// rather than on the first request; returning true tells the framework the provider
		// loaded.
		db = mOpenHelper.getReadableDatabase();

		return true;
	}

	private void enableLogging() {
		try {
			// Looking the class up by name loads and initializes it; if the lookup throws, a
			// warning is logged and provider startup goes on.
			Class.forName("android.database.sqlite.SQLiteDebug");
		} catch (Exception e) {
			Log.w("DatabaseProvider", "Could not enable SQLiteDebug logging", e);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		// Single-row URIs are rejected before any database is opened, with the same exception an
		// unknown URI gets. A new row takes its id from the table, so only the collection URI of
		// each table accepts an insert.
		if (sUriMatcher.match(uri) == INCOMING_SINGLE_LEAFLET_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_NETWORK_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_USERS_UTILS_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_CARDS_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_KEYWORDS_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (sUriMatcher.match(uri) == INCOMING_SINGLE_SURVEYS_URI_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A writable handle is needed for the insert; the helper may still create or upgrade the
		// database at this point if that has not happened yet.
		db = mOpenHelper.getWritableDatabase();

		long rowId;

		switch (sUriMatcher.match(uri)) {
			case INCOMING_COLLECTION_LEAFLET_URI_INDICATOR: {
				// The null-column argument "_ID" lets an empty ContentValues still produce a row:
				// SQLite cannot insert with no columns, so _ID is set to NULL, and the
				// autoincrement key replaces it with the next id. SQLiteDatabase.insert returns -1
				// when the insert fails.
				rowId = db.insert("leaflet", "_ID", initialValues);

				if (rowId != -1) {
					// The returned URI is the table's content URI with the new id appended, so row
					// 42 comes back as that URI plus "/42"; the change notice goes to the request
					// URI.
					Uri insertedLeafletUri = ContentUris.withAppendedId(LeafletTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedLeafletUri;
				}

				// A failed insert leaves the switch here and ends at the SQLException after it.
				break;
			}

			case INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR: {
				rowId = db.insert("shopping_cart_item", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedShoppingCartItemUri = ContentUris.withAppendedId(ShoppingCartItemTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedShoppingCartItemUri;
				}

				break;
			}

			case INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR: {
				rowId = db.insert("drawer_item", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedDrawerItemUri = ContentUris.withAppendedId(DrawerItemTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedDrawerItemUri;
				}

				break;
			}

			case INCOMING_COLLECTION_NETWORK_URI_INDICATOR: {
				rowId = db.insert("network", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedNetworkUri = ContentUris.withAppendedId(NetworkTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedNetworkUri;
				}

				break;
			}

			case INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR: {
				rowId = db.insert("leaflet_page", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedLeafletPageUri = ContentUris.withAppendedId(LeafletPageTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedLeafletPageUri;
				}

				break;
			}

			case INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR: {
				rowId = db.insert("leaflet_element", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedLeafletElementUri = ContentUris.withAppendedId(LeafletElementTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedLeafletElementUri;
				}

				break;
			}

			case INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				rowId = db.insert("pages_to_download", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedPagesToDownloadUri = ContentUris.withAppendedId(PagesToDownloadTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedPagesToDownloadUri;
				}

				break;
			}

			case INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR: {
				// users_utils names its key _id, so that spelling is passed as the null-column
				// argument.
				rowId = db.insert("users_utils", "_id", initialValues);

				if (rowId != -1) {
					Uri insertedUsersUtilsUri = ContentUris.withAppendedId(UsersUtilsItemTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedUsersUtilsUri;
				}

				break;
			}

			case INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR: {
				rowId = db.insert("keywords", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedKeywordUri = ContentUris.withAppendedId(KeywordsTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedKeywordUri;
				}

				break;
			}

			case INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR: {
				rowId = db.insert("tradedoubler", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedTradedoublerUri = ContentUris.withAppendedId(TradedoublerTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedTradedoublerUri;
				}

				break;
			}

			case INCOMING_COLLECTION_CARDS_URI_INDICATOR: {
				rowId = db.insert("cards", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedCardUri = ContentUris.withAppendedId(CustomerCardsTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedCardUri;
				}

				break;
			}

			case INCOMING_COLLECTION_SURVEYS_URI_INDICATOR: {
				rowId = db.insert("surveys", "_ID", initialValues);

				if (rowId != -1) {
					Uri insertedSurveyUri = ContentUris.withAppendedId(SurveysTable.MetaData.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(uri, null);
					return insertedSurveyUri;
				}

				break;
			}

			// Covers -1 from an unmatched URI and any matched code with no insert case above.
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// Reached only when a collection insert returned -1; a successful insert always returns
		// from inside its case.
		throw new SQLException("Insert failed " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// Update opens a writable handle before matching, so an unknown URI still opens the
		// database before it is rejected below.
		db = mOpenHelper.getWritableDatabase();

		int count;

		// The collection cases pass the caller's selection through unchanged, so a null selection
		// updates every row of the table.
		switch (sUriMatcher.match(uri)) {
			case INCOMING_COLLECTION_LEAFLET_URI_INDICATOR: {
				count = db.update("leaflet", values, selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_LEAFLET_URI_INDICATOR: {
				// The single-row branch narrows the update to the row named in the URI, then adds
				// the caller's selection on top.
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				// With selection "status = ?" and id 7, the clause becomes "_ID = 7 AND (status =
				// ?)". The parentheses keep an OR inside the caller's selection from widening the
				// match past row 7.
				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("leaflet", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR: {
				// Whole-table update for the shopping cart, limited only by the caller's
				// selection.
				count = db.update("shopping_cart_item", values, selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("shopping_cart_item", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR: {
				count = db.update("drawer_item", values, selection, selectionArgs);
				break;
			}

			// Same id-plus-selection pattern as the leaflet case, applied to drawer_item.
			case INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("drawer_item", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_NETWORK_URI_INDICATOR: {
				count = db.update("network", values, selection, selectionArgs);
				break;
			}

			// Same id-plus-selection pattern as the leaflet case, applied to network.
			case INCOMING_SINGLE_NETWORK_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("network", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR: {
				count = db.update("leaflet_page", values, selection, selectionArgs);
				break;
			}

			// Same id-plus-selection pattern as the leaflet case, applied to leaflet_page.
			case INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("leaflet_page", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR: {
				count = db.update("leaflet_element", values, selection, selectionArgs);
				break;
			}

			// Same id-plus-selection pattern as the leaflet case, applied to leaflet_element.
			case INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("leaflet_element", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				count = db.update("pages_to_download", values, selection, selectionArgs);
				break;
			}

			// Same id-plus-selection pattern as the leaflet case, applied to pages_to_download.
			case INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("pages_to_download", values, whereClause, selectionArgs);
				break;
			}

			// This switch has no users_utils case, so an update on either users_utils URI reaches
			// the default branch and throws.
			case INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR: {
				count = db.update("keywords", values, selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_KEYWORDS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else{
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("keywords", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR: {
				count = db.update("tradedoubler", values, selection, selectionArgs);
				break;
			}

			// Single tradedoubler row, filtered by the id from the URI and then by the caller's
			// selection.
			case INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else{
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("tradedoubler", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_CARDS_URI_INDICATOR: {
				count = db.update("cards", values, selection, selectionArgs);
				break;
			}

			// Single card row, filtered by the id from the URI and then by the caller's selection.
			case INCOMING_SINGLE_CARDS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else{
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("cards", values, whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_SURVEYS_URI_INDICATOR: {
				count = db.update("surveys", values, selection, selectionArgs);
				break;
			}

			// Single survey row, filtered by the id from the URI and then by the caller's
			// selection.
			case INCOMING_SINGLE_SURVEYS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else{
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.update("surveys", values, whereClause, selectionArgs);
				break;
			}

			// If the incoming pattern is invalid, throws an exception.
			default: {
				// Throwing here skips the notification below, so observers hear of a change only
				// when an update call actually ran.
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		/*
		 * Gets a handle to the content resolver object for the current context, and notifies it that the incoming URI changed. The object passes this along to the resolver framework, and observers
		 * that have registered themselves for the provider are notified.
		 */
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows updated.
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete also opens a writable handle first, before the URI is matched.
		db = mOpenHelper.getWritableDatabase();

		int count;

		switch (sUriMatcher.match(uri)) {
			case INCOMING_COLLECTION_LEAFLET_URI_INDICATOR: {
				// Passes the caller's selection unchanged; a null selection removes every row in
				// the table.
				count = db.delete("leaflet", selection, selectionArgs);
				break;
			}

			// The id comes from the second path segment as in update; a caller's selection can
			// only narrow the delete further, for example "_ID = 7 AND (promoted = 1)".
			case INCOMING_SINGLE_LEAFLET_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("leaflet", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR: {
				count = db.delete("shopping_cart_item", selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("shopping_cart_item", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR: {
				count = db.delete("drawer_item", selection, selectionArgs);
				break;
			}

			// Single drawer item delete; a selection that the row does not meet deletes nothing
			// and returns 0.
			case INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("drawer_item", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_NETWORK_URI_INDICATOR: {
				count = db.delete("network", selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_NETWORK_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("network", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR: {
				count = db.delete("leaflet_page", selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("leaflet_page", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR: {
				count = db.delete("leaflet_element", selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("leaflet_element", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				count = db.delete("pages_to_download", selection, selectionArgs);
				break;
			}

			// Single pending-download delete, built the same way as the other single-row cases.
			case INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("pages_to_download", whereClause, selectionArgs);
				break;
			}

			// Only the collection users_utils URI can delete here; the single-row users_utils URI
			// has no case and reaches the default branch.
			case INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR: {
				count = db.delete("users_utils", selection, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR: {
				count = db.delete("keywords", selection, selectionArgs);
				break;
			}

			// Single keyword delete, built the same way as the other single-row cases.
			case INCOMING_SINGLE_KEYWORDS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("keywords", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR: {
				count = db.delete("tradedoubler", selection, selectionArgs);
				break;
			}

			case INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("tradedoubler", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_CARDS_URI_INDICATOR: {
				count = db.delete("cards", selection, selectionArgs);
				break;
			}

			// Single card delete, built the same way as the other single-row cases.
			case INCOMING_SINGLE_CARDS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("cards", whereClause, selectionArgs);
				break;
			}

			case INCOMING_COLLECTION_SURVEYS_URI_INDICATOR: {
				count = db.delete("surveys", selection, selectionArgs);
				break;
			}

			// Single survey delete, built the same way as the other single-row cases.
			case INCOMING_SINGLE_SURVEYS_URI_INDICATOR: {
				String whereClause = null;
				String rowId = uri.getPathSegments().get(1);

				if (TextUtils.isEmpty(selection)) {
					whereClause = "_ID = " + rowId;
				} else {
					whereClause = "_ID = " + rowId + " AND (" + selection + ")";
				}

				count = db.delete("surveys", whereClause, selectionArgs);
				break;
			}

			// An unknown URI throws before the notification, so no observer is told of a change
			// that did not happen.
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		/*
		 * Gets the content resolver for this context. Notifies it that the incoming URI changed. The object passes this along to the resolver framework, and observers that have registered themselves
		 * for the provider are notified.
		 */
		getContext().getContentResolver().notifyChange(uri, null);

		// Returns the number of rows deleted.
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// constructs a new query builder
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		/*
		 * Choose the projection and adjust the "where" clause based on URI pattern-matching.
		 */

		switch (sUriMatcher.match(uri)) {
			// Collection reads set only the table and projection map; the caller's selection and
			// sort order do all the filtering.
			case INCOMING_COLLECTION_LEAFLET_URI_INDICATOR: {
				qb.setTables("leaflet");
				qb.setProjectionMap(sLeafletProjectionMap);
				break;
			}

			// appendWhere adds "_ID = n" to the builder's own WHERE, and the builder joins it with
			// the caller's selection using AND, so the id always limits the result.
			case INCOMING_SINGLE_LEAFLET_URI_INDICATOR: {
				qb.setTables("leaflet");
				qb.setProjectionMap(sLeafletProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR: {
				qb.setTables("shopping_cart_item");
				qb.setProjectionMap(sShoppingCartItemProjectionMap);
				break;
			}

			case INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR: {
				qb.setTables("shopping_cart_item");
				qb.setProjectionMap(sShoppingCartItemProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR: {
				qb.setTables("drawer_item");
				qb.setProjectionMap(sDrawerItemProjectionMap);
				break;
			}

			case INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR: {
				qb.setTables("drawer_item");
				qb.setProjectionMap(sDrawerItemProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_NETWORK_URI_INDICATOR: {
				qb.setTables("network");
				qb.setProjectionMap(sNetworkProjectionMap);
				break;
			}

			case INCOMING_SINGLE_NETWORK_URI_INDICATOR: {
				qb.setTables("network");
				qb.setProjectionMap(sNetworkProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR: {
				qb.setTables("leaflet_page");
				qb.setProjectionMap(sLeafletPageProjectionMap);
				break;
			}

			case INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR: {
				qb.setTables("leaflet_page");
				qb.setProjectionMap(sLeafletPageProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR: {
				qb.setTables("leaflet_element");
				qb.setProjectionMap(sLeafletElementProjectionMap);
				break;
			}

			case INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR: {
				qb.setTables("leaflet_element");
				qb.setProjectionMap(sLeafletElementProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				qb.setTables("pages_to_download");
				qb.setProjectionMap(sPagesToDownloadProjectionMap);
 				break;
			}

			case INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				qb.setTables("pages_to_download");
				qb.setProjectionMap(sPagesToDownloadProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
 				break;
			}

			// users_utils is read through both its collection and single-row URIs here, although
			// update and delete accept only the collection form.
			case INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR: {
				qb.setTables("users_utils");
				qb.setProjectionMap(sUsersUtilsProjectionMap);
				break;
			}

			case INCOMING_SINGLE_USERS_UTILS_URI_INDICATOR: {
				qb.setTables("users_utils");
				qb.setProjectionMap(sUsersUtilsProjectionMap);
				// Uses the lower-case _id that this table declares; either spelling would match,
				// since SQLite column names ignore case.
				qb.appendWhere("_id = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR: {
				qb.setTables("keywords");
				qb.setProjectionMap(sKeywordsProjectionMap);
				break;
			}

			case INCOMING_SINGLE_KEYWORDS_URI_INDICATOR: {
				qb.setTables("keywords");
				qb.setProjectionMap(sKeywordsProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR: {
				qb.setTables("tradedoubler");
				qb.setProjectionMap(sTradedoublerProjectionMap);
				break;
			}

			case INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR: {
				qb.setTables("tradedoubler");
				qb.setProjectionMap(sTradedoublerProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_CARDS_URI_INDICATOR: {
				qb.setTables("cards");
				qb.setProjectionMap(sCardsProjectionMap);
				break;
			}

			case INCOMING_SINGLE_CARDS_URI_INDICATOR: {
				qb.setTables("cards");
				qb.setProjectionMap(sCardsProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			case INCOMING_COLLECTION_SURVEYS_URI_INDICATOR: {
				qb.setTables("surveys");
				qb.setProjectionMap(sSurveysProjectionMap);
				break;
			}

			case INCOMING_SINGLE_SURVEYS_URI_INDICATOR: {
				qb.setTables("surveys");
				qb.setProjectionMap(sSurveysProjectionMap);
				qb.appendWhere("_ID = " + uri.getPathSegments().get(1));
				break;
			}

			// Unknown URIs throw before a database handle is fetched.
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// Reading needs only a readable handle; SQLiteOpenHelper may still hand back a writable
		// one.
		db = mOpenHelper.getReadableDatabase();

		// No GROUP BY or HAVING is applied; the caller's projection, selection, arguments and sort
		// order go straight to the builder.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Ties the cursor to this URI so that notifyChange() calls from insert(), update() and delete() can
		// tell its observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		// The caller owns the returned cursor and must close it.
		return c;
	}

	/*
	 * This is called when a client calls {@link android.content.ContentResolver#getType(Uri)}. Returns the MIME data type of the URI given as a parameter.
	 */
	@Override
	public String getType(Uri uri) {
		// Every matched code below assigns a value and every other code throws, so null is never
		// returned.
		String mimeType = null;
		/*
		 * Chooses the MIME type based on the incoming URI pattern
		 */
		switch (sUriMatcher.match(uri)) {
			// Collection URIs get the vnd.android.cursor.dir prefix and single-row URIs get
			// vnd.android.cursor.item, each followed by the authority and table name.
			case INCOMING_COLLECTION_LEAFLET_URI_INDICATOR: {
				// If the pattern is for leaflets, returns the general content type.
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.leaflet";
				break;
			}

			case INCOMING_SINGLE_LEAFLET_URI_INDICATOR: {
				// If the pattern is for a single leaflet, returns the item content type.
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.leaflet";
				break;
			}

			case INCOMING_COLLECTION_SHOPPING_CART_ITEM_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.shopping_cart_item";
				break;
			}

			case INCOMING_SINGLE_SHOPPING_CART_ITEM_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.shopping_cart_item";
				break;
			}

			case INCOMING_COLLECTION_DRAWER_ITEM_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.drawer_item";
				break;
			}

			case INCOMING_SINGLE_DRAWER_ITEM_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.drawer_item";
				break;
			}

			case INCOMING_COLLECTION_NETWORK_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.network";
				break;
			}

			case INCOMING_SINGLE_NETWORK_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.network";
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_PAGE_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.leaflet_page";
				break;
			}

			case INCOMING_SINGLE_LEAFLET_PAGE_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.leaflet_page";
				break;
			}

			case INCOMING_COLLECTION_LEAFLET_ELEMENT_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.leaflet_element";
				break;
			}

			case INCOMING_SINGLE_LEAFLET_ELEMENT_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.leaflet_element";
				break;
			}

			case INCOMING_COLLECTION_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.pages_to_download";
				break;
			}

			case INCOMING_SINGLE_PAGES_TO_DOWNLOAD_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.pages_to_download";
				break;
			}

			case INCOMING_COLLECTION_USERS_UTILS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.users_utils";
				break;
			}
			// users_utils single rows have a MIME type here even though update and delete reject
			// that URI.
			case INCOMING_SINGLE_USERS_UTILS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.users_utils";
				break;
			}
			case INCOMING_COLLECTION_KEYWORDS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.keywords";
				break;
			}
			case INCOMING_SINGLE_KEYWORDS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.keywords";
				break;
			}
			case INCOMING_COLLECTION_TRADEDOUBLER_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.tradedoubler";
				break;
			}
			case INCOMING_SINGLE_TRADEDOUBLER_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.tradedoubler";
				break;
			}
			case INCOMING_COLLECTION_CARDS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.cards";
				break;
			}
			case INCOMING_SINGLE_CARDS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.cards";
				break;
			}
			case INCOMING_COLLECTION_SURVEYS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.dir/com.fensator.mobile.tuportal.provider.Database.surveys";
				break;
			}
			case INCOMING_SINGLE_SURVEYS_URI_INDICATOR: {
				mimeType = "vnd.android.cursor.item/com.fensator.mobile.tuportal.provider.Database.surveys";
				break;
			}

			// Unlike the other methods, nothing is opened before this throw; getType never touches
			// the database.
			default: {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}

		// The value is only a type string built from the URI pattern; it does not depend on
		// whether the row exists.
		return mimeType;
	}
}
