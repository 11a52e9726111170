/*
 * Stores airstrip records (name, code, address, latitude, longitude, altitude) in the
 * airstrips_settings table and tracks the current one through a shared preference. Each instance
 * keeps its column values in a private ContentValues, filled by the constructor's defaults, a
 * cursor row or the setters, and written by save. get and getList query the table and build
 * instances through setData, and getName, getDefaultName and getDefault are built on them.
 * getDefault also resets the stored preference when it points at a missing airstrip.
 */
package com.selvavia.attitude.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.selvavia.attitude.R;

import java.util.ArrayList;

/** Airstrip Table Model
 */

public class Table_Airstrips_Settings {
    private static final String TABLE_NAME = "airstrips_settings";
    public static final String FIELD_ID = "ID";
    public static final String FIELD_AIRSTRIP_NAME = "AIRSTRIP_NAME";
    public static final String FIELD_AIRSTRIP_CODE = "AIRSTRIP_CODE";
    public static final String FIELD_AIRSTRIP_ADDRESS = "AIRSTRIP_ADDRESS";
    public static final String FIELD_AIRSTRIP_LAT = "AIRSTRIP_LAT";
    public static final String FIELD_AIRSTRIP_LON = "AIRSTRIP_LON";
    public static final String FIELD_AIRSTRIP_ALT = "AIRSTRIP_ALT";
    /**
     * Holds each column value under its column name and is passed unchanged to update and insert
     * in save.
     */
    private ContentValues mData;

    /**
     * Seeds every column, so the getters never unbox a missing value, and a new instance is
     * inserted by save because its ID is zero.
     */
    public Table_Airstrips_Settings() {
        mData = new ContentValues();
        setID(0);
        setFieldAirstripName("");
        setFieldAirstripCode("");
        setFieldAirstripAddress("");
        setFieldAirstripLat(0);
        setFieldAirstripLon(0);
        setFieldAirstripAlt(0);
    }

    /** Get table create SQL*/
    public static String getCreateTable() {
        return
                "CREATE TABLE IF NOT EXISTS " +
                        TABLE_NAME +
                        "(" +
                        FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        FIELD_AIRSTRIP_NAME + " VARCHAR(100)," +
                        FIELD_AIRSTRIP_CODE + " VARCHAR(20)," +
                        FIELD_AIRSTRIP_ADDRESS + " TEXT," +
                        FIELD_AIRSTRIP_LAT + " DOUBLE," +
                        FIELD_AIRSTRIP_LON + " DOUBLE," +
                        FIELD_AIRSTRIP_ALT + " DOUBLE" +
                        ")";
    }

    /** Get table upgrade SQL*/
    public static String[] getUpgradeTable() {
        // Adds the AIRSTRIP_CODE column to a table that lacks it; getCreateTable already includes
        // it.
        String[] upgrade = {
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_AIRSTRIP_CODE + " VARCHAR(20)"
        };
        return upgrade;
    }

    /**
     * Copies all seven columns of the current row; does nothing when the cursor is null, empty or
     * before its first row.
     */
    public void setData(Cursor cursor) {
        if(cursor == null || cursor.getCount() == 0 || cursor.getPosition() < 0)
            return;
        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldAirstripName(cursor.getString(cursor.getColumnIndex(FIELD_AIRSTRIP_NAME)));
        setFieldAirstripCode(cursor.getString(cursor.getColumnIndex(FIELD_AIRSTRIP_CODE)));
        setFieldAirstripAddress(cursor.getString(cursor.getColumnIndex(FIELD_AIRSTRIP_ADDRESS)));
        setFieldAirstripLat(cursor.getDouble(cursor.getColumnIndex(FIELD_AIRSTRIP_LAT)));
        setFieldAirstripLon(cursor.getDouble(cursor.getColumnIndex(FIELD_AIRSTRIP_LON)));
        setFieldAirstripAlt(cursor.getDouble(cursor.getColumnIndex(FIELD_AIRSTRIP_ALT)));
    }

    /**
     * Merges the given values, overwriting matching keys and keeping the rest.
     */
    public void setData(ContentValues data) {
        mData.putAll(data);
    }

    public ContentValues getData() {
        return mData;
    }

    public void setID(int iD) {
        mData.put(FIELD_ID, iD);
    }

    public int getID() {
        return mData.getAsInteger(FIELD_ID);
    }

    public void setFieldAirstripName(String airstripName) {
        mData.put(FIELD_AIRSTRIP_NAME, airstripName);
    }

    public String getFieldAirstripName() {
        return mData.getAsString(FIELD_AIRSTRIP_NAME);
    }

    public void setFieldAirstripCode(String airstripCode) {
        mData.put(FIELD_AIRSTRIP_CODE, airstripCode);
    }

    public String getFieldAirstripCode() {
        return mData.getAsString(FIELD_AIRSTRIP_CODE);
    }

    public void setFieldAirstripAddress(String airstripAddress) {
        mData.put(FIELD_AIRSTRIP_ADDRESS, airstripAddress);
    }

    public String getFieldAirstripAddress() {
        return mData.getAsString(FIELD_AIRSTRIP_ADDRESS);
    }

    public void setFieldAirstripLat(double airstripLat) {
        mData.put(FIELD_AIRSTRIP_LAT, airstripLat);
    }

    public double getFieldAirstripLat() {
        return mData.getAsDouble(FIELD_AIRSTRIP_LAT);
    }

    public void setFieldAirstripLon(double airstripLon) {
        mData.put(FIELD_AIRSTRIP_LON, airstripLon);
    }

    public double getFieldAirstripLon() {
        return mData.getAsDouble(FIELD_AIRSTRIP_LON);
    }

    public void setFieldAirstripAlt(double airstripAlt) {
        mData.put(FIELD_AIRSTRIP_ALT, airstripAlt);
    }

    public double getFieldAirstripAlt() {
        return mData.getAsDouble(FIELD_AIRSTRIP_ALT);
    }

    /** Get all fields*/
    public static String getAllFields() {
        return " " + FIELD_ID +
                ", " + FIELD_AIRSTRIP_NAME +
                ", " + FIELD_AIRSTRIP_CODE +
                ", " + FIELD_AIRSTRIP_ADDRESS +
                ", " + FIELD_AIRSTRIP_LAT +
                ", " + FIELD_AIRSTRIP_LON +
                ", " + FIELD_AIRSTRIP_ALT + " ";
    }

    /**
     * An ID above zero updates the matching row; otherwise ID is removed so the AUTOINCREMENT key
     * is assigned, and the new row id, cast to int, becomes this object's ID.
     */
    public void save(DatabaseHandler db) {
        if (getID() > 0) {
            db.update(TABLE_NAME, mData, Table_Airstrips_Settings.FIELD_ID + "=?", new String[]{getID() + ""});
        } else {
            mData.remove(Table_Airstrips_Settings.FIELD_ID);
            setID((int) db.insert(TABLE_NAME, Table_Airstrips_Settings.FIELD_ID, mData));
        }
    }

    /**
     * On Delete, removes the airstrip with this id and runs on_success only if that returned true;
     * errors while building or showing the dialog are swallowed.
     */
    public static void delete(final DatabaseHandler db, final int id, final Runnable on_success) {
        try {
            new AlertDialog.Builder(db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_delete)
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (delete(db, id) && on_success != null)
                                on_success.run();
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        } catch (Exception ignored) {}
    }

    /**
     * Returns true whenever no exception occurs, even if no row had this id.
     */
    public static boolean delete(DatabaseHandler db, int id) {
        try {
            db.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{id + ""});
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Builds the airstrip from the first row matching the ID, or returns null when none matches or
     * the query fails.
     */
    public static Table_Airstrips_Settings get(DatabaseHandler db, int id) {
        try (Cursor c = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE " + FIELD_ID + "=" +
                    String.valueOf(id))) {
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    Table_Airstrips_Settings airstrip = new Table_Airstrips_Settings();
                    airstrip.setData(c);
                    return airstrip;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Orders by name; returns null rather than an empty list when the table is empty or the query
     * fails.
     */
    public static ArrayList<Table_Airstrips_Settings> getList(DatabaseHandler db) {
        try (Cursor c = db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME  + " ORDER BY " + FIELD_AIRSTRIP_NAME)) {
            if (c != null) {
                if (c.getCount() > 0) {
                    ArrayList<Table_Airstrips_Settings> airstrips = new ArrayList<>();
                    while (c.moveToNext()) {
                        Table_Airstrips_Settings airstrip = new Table_Airstrips_Settings();
                        airstrip.setData(c);
                        airstrips.add(airstrip);
                    }
                    return airstrips;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Empty string when no airstrip has this ID or the lookup fails.
     */
    public static String getName(DatabaseHandler db, int id) {
        try {
            Table_Airstrips_Settings airstrip = get(db, id);
            if (airstrip != null)
                return airstrip.getFieldAirstripName();
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Name of the airstrip that getDefault settles on, or empty when the table has none.
     */
    public static String getDefaultName(DatabaseHandler db) {
        try {
            Table_Airstrips_Settings airstrip = get(db, getDefault(db));
            if (airstrip != null)
                return airstrip.getFieldAirstripName();
        } catch (Exception ignored) {}
        return "";
    }
    /**
     * Returns the ID stored in preference_airstrips_current_settings if that airstrip exists.
     * Otherwise it rewrites the preference to the first airstrip by name, or to "0" when there are
     * none, and returns that value. Example: with "7" stored, airstrip 7 deleted, and airstrips 3
     * "Alpha" and 5 "Bravo" left, it writes "3" and returns 3. A non-numeric stored value throws,
     * and the method returns 0.
     */
    public static int getDefault(DatabaseHandler db) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(db.mContext);
            int airstrip_id = Integer.parseInt(prefs.getString("preference_airstrips_current_settings","0"));
            // The default "0" normally takes this branch, as AUTOINCREMENT keys start at 1.
            if (get(db, airstrip_id) == null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(db.mContext).edit();
                ArrayList<Table_Airstrips_Settings> airstrips = getList(db);
                if (airstrips != null && airstrips.size() > 0) {
                    editor.putString("preference_airstrips_current_settings", String.valueOf(airstrips.get(0).getID()));
                }
                else
                    editor.putString("preference_airstrips_current_settings", "0");
                editor.apply();
                // apply updates the in-memory preferences at once, so this re-read returns the
                // value just written without waiting for the disk write.
                airstrip_id = Integer.parseInt(prefs.getString("preference_airstrips_current_settings","0"));
            }
            return airstrip_id;
        } catch (Exception ignored) {}
        return 0;
    }
}
