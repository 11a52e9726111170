/*
 * Maps one row of the callout_items SQLite table onto a ContentValues bag, with typed getters and
 * setters over it and static helpers to query, save, delete, seed defaults and supply the create
 * and upgrade SQL. Each row holds a callout type, an order within that type, display text, speed
 * and altitude values, and an audio file name. getList compares a version stored in default
 * SharedPreferences with CALLOUT_SETTING_VERSION. On a mismatch it wipes the table, reinserts 28
 * default rows with fixed IDs and records the new version. save picks update or insert by whether
 * the ID is positive, while saveWithID always inserts the ID exactly as set.
 */
package com.selvavia.attitude.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.selvavia.attitude.R;

import java.util.ArrayList;

public class Table_Callout_Items {
	
	private static final int CALLOUT_SETTING_VERSION = 3;	// Change this to reset all default callout setup
	
	public static final String FIELD_ID = "ID";
	public static final String FIELD_CALLOUT_TYPE = "CALLOUT_TYPE";
	public static final String FIELD_CALLOUT_ORDER = "CALLOUT_ORDER";
	public static final String FIELD_CALLOUT_TEXT = "CALLOUT_TEXT";
	public static final String FIELD_CALLOUT_SPEED = "CALLOUT_SPEED";
	public static final String FIELD_CALLOUT_ALTITUDE = "CALLOUT_ALTITUDE";
	public static final String FIELD_CALLOUT_FILE = "CALLOUT_FILE";

	public static final String TABLE_NAME = "callout_items";

	public static final String CALLOUT_TYPE_TAKEOFF = "TAKEOFF";
	public static final String CALLOUT_TYPE_LANDING = "LANDING";
	public static final String CALLOUT_TYPE_ROTATE = "ROTATE";
	public static final String CALLOUT_TYPE_POWER = "POWER";
	
	/**
	 * Holds every column value keyed by the FIELD_ constants. getData hands out this same object,
	 * so a caller's changes to it show up in this item.
	 */
	protected ContentValues mData = new ContentValues();

	/**
	 * Fills all seven keys with zero or empty defaults so the int getters never unbox a missing
	 * value. ID 0 marks the item as not yet stored, which makes save insert it.
	 */
	public Table_Callout_Items() {
		mData = new ContentValues();
		setID(0);
		setFieldCalloutType("");
		setFieldCalloutOrder(0);
		setFieldCalloutText("");
		setFieldCalloutSpeed(0);
		setFieldCalloutAltitude(0);
		setFieldCalloutFile("");
	}

	public void setData(Cursor cursor) {
		// Reads only when the cursor sits on a row; getPosition is -1 before the first moveTo, and
		// in that case the item keeps its old values. Columns are looked up by name, so the query
		// must select all seven, as getAllFields() does.
		if (cursor != null && cursor.getCount() != 0 && cursor.getPosition() >= 0) {
			setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
			setFieldCalloutType(cursor.getString(cursor.getColumnIndex(FIELD_CALLOUT_TYPE)));
			setFieldCalloutOrder(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_ORDER)));
			setFieldCalloutText(cursor.getString(cursor.getColumnIndex(FIELD_CALLOUT_TEXT)));
			setFieldCalloutSpeed(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_SPEED)));
			setFieldCalloutAltitude(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_ALTITUDE)));
			setFieldCalloutFile(cursor.getString(cursor.getColumnIndex(FIELD_CALLOUT_FILE)));
		}
	}

	public void setData(ContentValues data) {
		// putAll merges, so keys absent from data keep their current values.
		mData.putAll(data);
	}

	public ContentValues getData() {
		return mData;
	}

	public void setID(int id) {
		mData.put(FIELD_ID, id);
	}

	public int getID() {
		// The Integer is unboxed, so a missing or unconvertible value throws NullPointerException;
		// the constructor's defaults prevent that on a fresh item.
		return mData.getAsInteger(FIELD_ID);
	}

	public void setFieldCalloutType(String field_callout_type) {
		mData.put(FIELD_CALLOUT_TYPE, field_callout_type);
	}

	public String getFieldCalloutType() {
		return mData.getAsString(FIELD_CALLOUT_TYPE);
	}

	public void setFieldCalloutOrder(int field_callout_order) {
		mData.put(FIELD_CALLOUT_ORDER, field_callout_order);
	}

	public int getFieldCalloutOrder() {
		return mData.getAsInteger(FIELD_CALLOUT_ORDER);
	}

	public void setFieldCalloutText(String field_callout_text) {
		mData.put(FIELD_CALLOUT_TEXT, field_callout_text);
	}

	public String getFieldCalloutText() {
		return mData.getAsString(FIELD_CALLOUT_TEXT);
	}

	public void setFieldCalloutSpeed(int field_callout_speed) {
		mData.put(FIELD_CALLOUT_SPEED, field_callout_speed);
	}

	public int getFieldCalloutSpeed() {
		return mData.getAsInteger(FIELD_CALLOUT_SPEED);
	}

	public void setFieldCalloutAltitude(int field_callout_altitude) {
		mData.put(FIELD_CALLOUT_ALTITUDE, field_callout_altitude);
	}

	public int getFieldCalloutAltitude() {
		return mData.getAsInteger(FIELD_CALLOUT_ALTITUDE);
	}

	public void setFieldCalloutFile(String field_callout_file) {
		mData.put(FIELD_CALLOUT_FILE, field_callout_file);
	}

	public String getFieldCalloutFile() {
		return mData.getAsString(FIELD_CALLOUT_FILE);
	}
	
	/**
	 * Unqualified list that includes ID, matching every column setData reads.
	 */
	public static String getAllFields() {
		return getAllFields(false);
	}

	/**
	 * Inserts with the current ID, so the row gets exactly that key. The returned row id is
	 * ignored and this object is not updated.
	 */
	public void saveWithID(final DatabaseHandler Db) {
		Db.insert(TABLE_NAME, null, mData);
	}

	public void save(final DatabaseHandler Db) {
		// A positive ID means the row exists, so it is updated by bound ID. Otherwise ID is
		// removed so AUTOINCREMENT assigns one, and the new id is stored back so that a second
		// save updates instead of inserting again.
		if (this.getID() > 0) {
			Db.update(TABLE_NAME, mData, FIELD_ID + "=?",
					new String[] { this.getID() + "" });
		} else {
			mData.remove(Table_Callout_Items.FIELD_ID);
			long Id = Db.insert(Table_Callout_Items.TABLE_NAME, FIELD_ID, mData);
			this.setID((int) Id);
		}
	}

	/**
	 * Asks for confirmation in a dialog on the handler's context. The row is deleted only on the
	 * delete button, and after runs only if that delete returns true. Cancel does nothing, and any
	 * exception while building or showing the dialog is swallowed.
	 */
	public static void delete(final DatabaseHandler Db, final int ID, final Runnable after) {
		try {
			new AlertDialog.Builder(Db.mContext)
					.setTitle(R.string.label_confirm)
					.setMessage(R.string.message_confirm_delete)
					.setPositiveButton(R.string.action_delete,new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {

									if (Table_Callout_Items.delete(Db,	ID)) {
										if (after != null) {
											after.run();
										}
									}

								}
							})
					.setNegativeButton(R.string.action_cancel, null).show();
		} catch (Exception ex) { }
	}

    /**
     * Returns true whenever the delete call does not throw, even if no row had that ID.
     */
    public static boolean delete(DatabaseHandler Db, int ID) {
    	try{
			SQLiteDatabase db = Db.getWritableDatabase();
			db.delete(TABLE_NAME, FIELD_ID + "=?", new String[]{ID + ""});
			return true;
    	} catch (Exception ex) {
    		return false;
    	}
    }

    public static boolean deleteAll(DatabaseHandler Db) {
    	try{
			SQLiteDatabase db = Db.getWritableDatabase();
			// With an empty where clause SQLiteDatabase adds no WHERE, so every row is removed.
			db.delete(TABLE_NAME, "", null);
			return true;
    	} catch (Exception ex) {
    		return false;
    	}
    }

	public static Table_Callout_Items get(DatabaseHandler Db, int ID) {
		// ID is an int, so the concatenated condition is always numeric. The first match is
		// returned; null comes back when there is no row or on any error, and try-with-resources
		// closes the cursor.
		try (Cursor cursor = Db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ID + "="
					+ String.valueOf(ID))) {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					Table_Callout_Items item = new Table_Callout_Items();
					item.setData(cursor);
					return (item);
				}
			}
		} catch (Exception e) {
		}
		return (null);
	}

	/**
	 * Returns only the first row of the type. There is no ORDER BY, so with several rows per type
	 * (13 TAKEOFF rows by default) SQL does not fix which one comes first.
	 */
	public static Table_Callout_Items get(DatabaseHandler Db, String calloutType) {
		// Quotes are doubled so the value stays inside the SQL string literal
		try (Cursor cursor = Db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME 
					+ " WHERE " + FIELD_CALLOUT_TYPE + "='" + (calloutType == null ? null : calloutType.replace("'", "''")) + "' ")) {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					Table_Callout_Items item = new Table_Callout_Items();
					item.setData(cursor);
					return (item);
				}
			}
		} catch (Exception e) {
		}
		return (null);
	}

	public static ArrayList<Table_Callout_Items> getList(DatabaseHandler Db, boolean initializeIfEmpty) {
		try {
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(Db.mContext);
			// A missing key reads as 0, which never equals 3, so the first call on a new install
			// always seeds defaults. This check runs on every getList call, and any mismatch
			// replaces all stored rows.
			int storedVersion = appPrefs.getInt("CALLOUT_SETTING_VERSION", 0);
			if (storedVersion != CALLOUT_SETTING_VERSION) {
				initializeCalloutData(Db);
			}
		} catch (Exception e) {
		}
		// Returns null rather than an empty list when the table is empty or the query fails.
		// Rows are grouped by type and then sorted by order within each type.
		try (Cursor cursor = Db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " ORDER BY " + FIELD_CALLOUT_TYPE + ", " + FIELD_CALLOUT_ORDER)) {
			if (cursor != null && cursor.getCount() > 0) {
				ArrayList<Table_Callout_Items> list = new ArrayList<Table_Callout_Items>();
				// A fresh cursor starts before the first row, so moveToNext visits every row,
				// starting with the first.
				while (cursor.moveToNext()) {
					Table_Callout_Items item = new Table_Callout_Items();
					item.setData(cursor);
					list.add(item);
				}
				return (list);
			} else {
				// An empty table with initializeIfEmpty set is seeded once. The recursive call
				// passes false, so there is at most one retry, and a still-empty table yields
				// null.
				if (initializeIfEmpty) {
					initializeCalloutData(Db);
					return (getList(Db, false));
				}
			}
		} catch (Exception e) {
		}
		return (null);
	}

	public static void initializeCalloutData(DatabaseHandler Db) {
		try {
			// Clearing first keeps the fixed IDs 1 to 28 from clashing with existing rows. Orders
			// step by 5 from 10 within each type. TAKEOFF speeds run 40 to 100 knots in steps of 5
			// (orders 10 to 70). ROTATE is at 85 knots, POWER at 40 knots and 500 feet, and
			// LANDING altitudes fall from 500 to 5 feet with speed 0.
			deleteAll(Db);
			initializeCalloutData(Db, 1, 10, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 40 Knots", 40, 0, "40.mp3");
			initializeCalloutData(Db, 2, 15, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 45 Knots", 45, 0, "45.mp3");
			initializeCalloutData(Db, 3, 20, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 50 Knots", 50, 0, "50.mp3");
			initializeCalloutData(Db, 4, 25, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 55 Knots", 55, 0, "55.mp3");
			initializeCalloutData(Db, 5, 30, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 60 Knots", 60, 0, "60.mp3");
			initializeCalloutData(Db, 6, 35, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 65 Knots", 65, 0, "65.mp3");
			initializeCalloutData(Db, 7, 40, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 70 Knots", 70, 0, "70.mp3");
			initializeCalloutData(Db, 8, 45, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 75 Knots", 75, 0, "75.mp3");
			initializeCalloutData(Db, 9, 50, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 80 Knots", 80, 0, "80.mp3");
			initializeCalloutData(Db, 10, 55, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 85 Knots", 85, 0, "85.mp3");
			initializeCalloutData(Db, 11, 60, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 90 Knots", 90, 0, "90.mp3");
			initializeCalloutData(Db, 12, 65, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 95 Knots", 95, 0, "95.mp3");
			initializeCalloutData(Db, 13, 70, Table_Callout_Items.CALLOUT_TYPE_TAKEOFF, "Speed 100 Knots", 100, 0, "100.mp3");
			initializeCalloutData(Db, 14, 10, Table_Callout_Items.CALLOUT_TYPE_ROTATE, "Rotate", 85, 0, "rotate.mp3");
			initializeCalloutData(Db, 15, 10, Table_Callout_Items.CALLOUT_TYPE_POWER, "Too slow Add power", 40, 500, "add_power.mp3");
			initializeCalloutData(Db, 16, 10, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 500 Feet", 0, 500, "500.mp3");
			initializeCalloutData(Db, 17, 15, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 400 Feet", 0, 400, "400.mp3");
			initializeCalloutData(Db, 18, 20, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 300 Feet", 0, 300, "300.mp3");
			initializeCalloutData(Db, 19, 25, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 200 Feet", 0, 200, "200.mp3");
			initializeCalloutData(Db, 20, 30, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 100 Feet", 0, 100, "100.mp3");
			initializeCalloutData(Db, 21, 35, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 70 Feet", 0, 70, "70.mp3");
			initializeCalloutData(Db, 22, 40, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 60 Feet", 0, 60, "60.mp3");
			initializeCalloutData(Db, 23, 45, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 50 Feet", 0, 50, "50.mp3");
			initializeCalloutData(Db, 24, 50, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 40 Feet", 0, 40, "40.mp3");
			initializeCalloutData(Db, 25, 55, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 30 Feet", 0, 30, "30.mp3");
			initializeCalloutData(Db, 26, 60, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 20 Feet", 0, 20, "20.mp3");
			initializeCalloutData(Db, 27, 65, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 10 Feet", 0, 10, "10.mp3");
			initializeCalloutData(Db, 28, 70, Table_Callout_Items.CALLOUT_TYPE_LANDING, "Altitude 5 Feet", 0, 5, "5.mp3");
			// Update version
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(Db.mContext);
			// The version is written only after every insert call returns. Each per-row helper
			// swallows its own errors, so one failed row does not stop the update; apply saves
			// asynchronously.
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putInt("CALLOUT_SETTING_VERSION", CALLOUT_SETTING_VERSION);
			editor.apply();
		} catch (Exception e) { }
	}

	/**
	 * Builds an item with the given fixed ID and inserts it through saveWithID. Any exception is
	 * dropped, so the caller cannot tell that a row is missing.
	 */
	public static void initializeCalloutData(DatabaseHandler Db, int id, int order, String type, String text, int speed, int altitude, String file) {
		try {
			Table_Callout_Items item = new Table_Callout_Items();
			item.setID(id);
			item.setFieldCalloutOrder(order);
			item.setFieldCalloutType(type);
			item.setFieldCalloutText(text);
			item.setFieldCalloutSpeed(speed);
			item.setFieldCalloutAltitude(altitude);
			item.setFieldCalloutFile(file);
			item.saveWithID(Db);
		} catch (Exception e) { }
	}

	/**
	 * The qualified form prefixes each column with the alias ci and leaves out ID, so a cursor
	 * built from it lacks the ID column that setData reads first.
	 */
	public static String getAllFields(boolean getQualified) {
		if (getQualified) {
			return " ci." + FIELD_CALLOUT_TYPE + ", ci." + FIELD_CALLOUT_ORDER + ", ci." + FIELD_CALLOUT_TEXT + ", ci." + FIELD_CALLOUT_SPEED + ", ci." + FIELD_CALLOUT_ALTITUDE + ", ci." + FIELD_CALLOUT_FILE + " ";
		} else {
			return " " + FIELD_ID + ", " + FIELD_CALLOUT_TYPE + ", " + FIELD_CALLOUT_ORDER + ", " + FIELD_CALLOUT_TEXT + ", " + FIELD_CALLOUT_SPEED + ", " + FIELD_CALLOUT_ALTITUDE + ", " + FIELD_CALLOUT_FILE + " ";
		}
	}

	/**
	 * ID is an auto-incrementing primary key. SQLite treats the VARCHAR lengths as text affinity
	 * and does not enforce them.
	 */
	public static String getCreateTable() {
		String sql = "";
		sql += "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" 
				+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ FIELD_CALLOUT_TYPE + " VARCHAR(10)," 
				+ FIELD_CALLOUT_ORDER + " INTEGER," 
				+ FIELD_CALLOUT_TEXT + " VARCHAR(100)," 
				+ FIELD_CALLOUT_SPEED + " INTEGER," 
				+ FIELD_CALLOUT_ALTITUDE + " INTEGER," 
				+ FIELD_CALLOUT_FILE + " VARCHAR(100)" 
				+ ")";
		return (sql);
	}

	/**
	 * SQLite's ADD COLUMN raises an error when the column already exists, so this statement
	 * succeeds only on a table created without CALLOUT_ORDER.
	 */
	public static String[] getUpgradeTable() {
		return(new String[] { 
			"ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_ORDER + " INTEGER"
		});
	}

}
