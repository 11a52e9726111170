/*
 * Holds one aircraft settings row as a ContentValues map keyed by column name, with typed getters
 * and setters, and maps it to the aeroplane_settings table. Rows are loaded by get and getList
 * through a SELECT of getAllFields() followed by setData(Cursor). save updates the row when ID is
 * above zero and otherwise inserts it and keeps the new ID. The selected aircraft's ID is kept as
 * a string in the default SharedPreferences; getDefault repairs it when it points at a missing
 * row, with getList creating a first aircraft when the table is empty. getCreateTable and
 * getUpgradeTable supply the schema statements that DatabaseHandler runs.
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

public class Table_Aircraft_Settings {
    /**
     * Every field lives in this map. Its keys are the FIELD_ constants, which are also the column
     * names, so the map can go straight to insert and update. getData returns this same map, not a
     * copy, so changes made through it change the object.
     */
    private ContentValues mData = new ContentValues();

    private static final String TABLE_NAME                       = "aeroplane_settings";
    public static final String FIELD_ID                          = "ID";
    public static final String FIELD_AEROPLANE_NAME              = "AEROPLANE_NAME";
    public static final String FIELD_SPEED_VSO_VFE_L             = "SPEED_VSO_VFE_L";
    public static final String FIELD_SPEED_VSO_VFE_U             = "SPEED_VSO_VFE_U";
    public static final String FIELD_SPEED_VS1_VNO_L             = "SPEED_VS1_VNO_L";
    public static final String FIELD_SPEED_VS1_VNO_U             = "SPEED_VS1_VNO_U";
    public static final String FIELD_SPEED_VNO_VNE_L             = "SPEED_VNO_VNE_L";
    public static final String FIELD_SPEED_VNO_VNE_U             = "SPEED_VNO_VNE_U";
    public static final String FIELD_SPEED_VNE_ABOVE             = "SPEED_VNE_ABOVE";
    public static final String FIELD_CALLOUT_ROTATE_ENABLED      = "CALLOUT_ROTATE_ENABLED";
    public static final String FIELD_CALLOUT_ROTATE_SPEED        = "CALLOUT_ROTATE_SPEED";
    public static final String FIELD_CALLOUT_POWER_ENABLED       = "CALLOUT_POWER_ENABLED";
    public static final String FIELD_CALLOUT_POWER_SPEED         = "CALLOUT_POWER_SPEED";
    public static final String FIELD_CALLOUT_POWER_ALTITUDE      = "CALLOUT_POWER_ALTITUDE";

    /**
     * Seeds every key so no integer getter unboxes a missing value. ID 0 marks a row not yet
     * saved, which makes save insert it. The enabled flags use "F".
     */
    public Table_Aircraft_Settings(){
        this.setID(0);
        this.setFieldAeroplaneName("New Aircraft");
        this.setFieldSpeedVsoVfeL(49);
        this.setFieldSpeedVsoVfeU(89);
        this.setFieldSpeedVs1VnoL(43);
        this.setFieldSpeedVs1VnoU(110);
        this.setFieldSpeedVnoVneL(110);
        this.setFieldSpeedVnoVneU(138);
        this.setFieldSpeedVneAbove(138);
        this.setFieldCalloutRotateEnabled("F");
        this.setFieldCalloutRotateSpeed(0);
        this.setFieldCalloutPowerEnabled("F");
        this.setFieldCalloutPowerSpeed(0);
        this.setFieldCalloutPowerAltitude(0);
    }

    /**
     * Reads only the row the cursor is on. The caller must position it first: get calls
     * moveToFirst and getList calls moveToNext. An empty cursor, or one still before its first
     * row, leaves the current values. Columns are found by name, so the query must select every
     * column in getAllFields.
     */
    public void setData(Cursor cursor){
        if (cursor != null && cursor.getCount() != 0 && cursor.getPosition() >= 0) {
            this.setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
            this.setFieldAeroplaneName(cursor.getString(cursor.getColumnIndex(FIELD_AEROPLANE_NAME)));
            this.setFieldSpeedVsoVfeL(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VSO_VFE_L)));
            this.setFieldSpeedVsoVfeU(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VSO_VFE_U)));
            this.setFieldSpeedVs1VnoL(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VS1_VNO_L)));
            this.setFieldSpeedVs1VnoU(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VS1_VNO_U)));
            this.setFieldSpeedVnoVneL(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VNO_VNE_L)));
            this.setFieldSpeedVnoVneU(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VNO_VNE_U)));
            this.setFieldSpeedVneAbove(cursor.getInt(cursor.getColumnIndex(FIELD_SPEED_VNE_ABOVE)));
            this.setFieldCalloutRotateEnabled(cursor.getString(cursor.getColumnIndex(FIELD_CALLOUT_ROTATE_ENABLED)));
            this.setFieldCalloutRotateSpeed(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_ROTATE_SPEED)));
            this.setFieldCalloutPowerEnabled(cursor.getString(cursor.getColumnIndex(FIELD_CALLOUT_POWER_ENABLED)));
            this.setFieldCalloutPowerSpeed(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_POWER_SPEED)));
            this.setFieldCalloutPowerAltitude(cursor.getInt(cursor.getColumnIndex(FIELD_CALLOUT_POWER_ALTITUDE)));
        }
    }
    /**
     * Merges into the existing values; keys missing from data keep what they had.
     */
    public void setData(ContentValues data){
        mData.putAll(data);
    }
    public ContentValues getData(){
        return mData;
    }

    public void setID(int value){
        mData.put(FIELD_ID, value);
    }
    /**
     * getAsInteger returns an Integer that is unboxed here, so a missing or null ID throws
     * NullPointerException. The same holds for every int getter below.
     */
    public int getID(){
        return mData.getAsInteger(FIELD_ID);
    }
    public void setFieldAeroplaneName(String value){
        mData.put(FIELD_AEROPLANE_NAME, value);
    }
    public String getFieldAeroplaneName(){
        return mData.getAsString(FIELD_AEROPLANE_NAME);
    }
    public void setFieldSpeedVsoVfeL(int value){
        mData.put(FIELD_SPEED_VSO_VFE_L, value);
    }
    public int getFieldSpeedVsoVfeL(){
        return mData.getAsInteger(FIELD_SPEED_VSO_VFE_L);
    }
    public void setFieldSpeedVsoVfeU(int value){
        mData.put(FIELD_SPEED_VSO_VFE_U, value);
    }
    public int getFieldSpeedVsoVfeU(){
        return mData.getAsInteger(FIELD_SPEED_VSO_VFE_U);
    }
    public void setFieldSpeedVs1VnoL(int value){
        mData.put(FIELD_SPEED_VS1_VNO_L, value);
    }
    public int getFieldSpeedVs1VnoL(){
        return mData.getAsInteger(FIELD_SPEED_VS1_VNO_L);
    }
    public void setFieldSpeedVs1VnoU(int value){
        mData.put(FIELD_SPEED_VS1_VNO_U, value);
    }
    public int getFieldSpeedVs1VnoU(){
        return mData.getAsInteger(FIELD_SPEED_VS1_VNO_U);
    }
    public void setFieldSpeedVnoVneL(int value){
        mData.put(FIELD_SPEED_VNO_VNE_L, value);
    }
    public int getFieldSpeedVnoVneL(){
        return mData.getAsInteger(FIELD_SPEED_VNO_VNE_L);
    }
    public void setFieldSpeedVnoVneU(int value){
        mData.put(FIELD_SPEED_VNO_VNE_U, value);
    }
    public int getFieldSpeedVnoVneU(){
        return mData.getAsInteger(FIELD_SPEED_VNO_VNE_U);
    }
    public void setFieldSpeedVneAbove(int value){
        mData.put(FIELD_SPEED_VNE_ABOVE, value);
    }
    public int getFieldSpeedVneAbove(){
        return mData.getAsInteger(FIELD_SPEED_VNE_ABOVE);
    }
    public void setFieldCalloutRotateEnabled(String value){
        mData.put(FIELD_CALLOUT_ROTATE_ENABLED, value);
    }
    public String getFieldCalloutRotateEnabled(){
        return mData.getAsString(FIELD_CALLOUT_ROTATE_ENABLED);
    }
    public void setFieldCalloutRotateSpeed(int value){
        mData.put(FIELD_CALLOUT_ROTATE_SPEED, value);
    }
    public int getFieldCalloutRotateSpeed(){
        return mData.getAsInteger(FIELD_CALLOUT_ROTATE_SPEED);
    }
    public void setFieldCalloutPowerEnabled(String value){
        mData.put(FIELD_CALLOUT_POWER_ENABLED, value);
    }
    public String getFieldCalloutPowerEnabled(){
        return mData.getAsString(FIELD_CALLOUT_POWER_ENABLED);
    }
    public void setFieldCalloutPowerSpeed(int value){
        mData.put(FIELD_CALLOUT_POWER_SPEED, value);
    }
    public int getFieldCalloutPowerSpeed(){
        return mData.getAsInteger(FIELD_CALLOUT_POWER_SPEED);
    }
    public void setFieldCalloutPowerAltitude(int value){
        mData.put(FIELD_CALLOUT_POWER_ALTITUDE, value);
    }
    public int getFieldCalloutPowerAltitude(){
        return mData.getAsInteger(FIELD_CALLOUT_POWER_ALTITUDE);
    }

    /**
     * Example: with ID 5, it runs UPDATE on the row whose ID is "5". With ID 0, it inserts and
     * stores the returned row ID. On failure insert returns -1, which becomes the ID, so the next
     * save inserts again.
     */
    public void save(DatabaseHandler Db) {
        if (getID() > 0) {
            Db.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{ "" + getID()});
        }
        else {
            // Removing the key lets the autoincrement primary key pick the ID; an explicit 0 would
            // be stored as the row's ID.
            mData.remove(FIELD_ID);
            this.setID((int)Db.insert(TABLE_NAME, FIELD_ID, mData));
        }
    }
    @SafeVarargs
    public final void saveCallouts(DatabaseHandler Db, int aircraftID, ArrayList<Table_Aircraft_Settings_Callouts>... calloutLists) {
        try {
            // Delete all other items for aeroplane
            Table_Aircraft_Settings_Callouts.delete(Db, aircraftID);

            // Get a new instance of callout settings item
            Table_Aircraft_Settings_Callouts settingsCallout = new Table_Aircraft_Settings_Callouts();

            // One settingsCallout instance is reused for every insert; only the values map changes
            // between rows.
            if (calloutLists != null && calloutLists.length > 0) {
                // Supports more than one list
                int i, j, CID;
                ArrayList list;
                // Check each list passed in
                for (j = 0; j < calloutLists.length; j++) {
                    // This list
                    list = calloutLists[j];

                    // Check each callout on this called-list
                    for (i = 0; i < list.size(); i++) {
                        // Each element is cast because list is a raw ArrayList, so every element
                        // must be a Table_Aircraft_Settings_Callouts.
                        CID = ((Table_Aircraft_Settings_Callouts)list.get(i)).getFieldCid();

                        // Only callouts with an aircraft set are saved
                        if (((Table_Aircraft_Settings_Callouts)list.get(i)).getFieldAid() > 0) {
                            ContentValues values = new ContentValues();
                            // ID 0 is passed for every row; the keys ID, AID and CID are written
                            // as literals here, not through constants.
                            values.put("ID", 0);
                            values.put("AID", aircraftID);
                            values.put("CID", CID);
                            settingsCallout.insert(Db, values);
                        }
                    }
                }
            }
        }
        catch (Exception err) {}
    }

    // Delete this aircraft
    public static void delete(final DatabaseHandler Db, final int ID, final Runnable after){
        // The dialog is built on Db.mContext, which must be a context that can show an
        // AlertDialog, such as an Activity. The method returns as soon as the dialog is shown. The
        // row is deleted only if the user confirms, and after runs only if that delete succeeds.
        // Cancel does nothing.
        try{
            new AlertDialog.Builder(Db.mContext)
                    .setTitle(R.string.label_confirm)
                    .setMessage(R.string.message_confirm_delete)
                    .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                        // Runs when the positive button is pressed, on the thread that handles
                        // dialog clicks.
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete
                            if (delete(Db, ID)){
                                // Execute the runnable if passed
                                if (after != null) after.run();
                            }
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null)
                    .show();
        }
        catch (Exception err){}
    }
    /**
     * Removes only the aeroplane_settings row. It returns true even when no row matched, for
     * example a missing ID 999, and false only when an exception is thrown.
     */
    public static boolean delete(DatabaseHandler Db, int ID){
        try {
            Db.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{"" + ID});
            return true;
        }
        catch(Exception err){
            return false;
        }
    }
    public static Table_Aircraft_Settings get(DatabaseHandler Db, int ID) {
        // ID is an int, so joining it into the WHERE clause gives only numeric text.
        // Try-with-resources closes the cursor on every path, including the early return.
        try (Cursor recordset = Db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " WHERE ID=" + String.valueOf(ID))) {
            if (recordset != null && recordset.getCount() > 0) {
                if (recordset.moveToFirst()) {
                    Table_Aircraft_Settings item = new Table_Aircraft_Settings();
                    item.setData(recordset);
                    return item;
                }
            }
        }
        catch(Exception err){
        }
        // Reached when no row matches or the query throws.
        return null;
    }
    /**
     * Returns the rows sorted by name. It returns null when the table is empty and
     * addDefaultIfEmpty is false, or when an exception is thrown.
     */
    public static ArrayList<Table_Aircraft_Settings> getList(DatabaseHandler Db, boolean addDefaultIfEmpty){
        try (Cursor recordset = Db.query("SELECT " + getAllFields() + " FROM " + TABLE_NAME + " ORDER BY " + FIELD_AEROPLANE_NAME)) {
            if (recordset != null && recordset.getCount() > 0) {
                ArrayList<Table_Aircraft_Settings> list = new ArrayList<Table_Aircraft_Settings>();
                // A new cursor sits before its first row, so the first moveToNext lands on row
                // one.
                while (recordset.moveToNext()) {
                    Table_Aircraft_Settings item = new Table_Aircraft_Settings();
                    item.setData(recordset);
                    list.add(item);
                }
                return list;
            }
            else if (addDefaultIfEmpty){
                // Create a default list item if none created, otherwise eg get default will error
                Table_Aircraft_Settings item = new Table_Aircraft_Settings();
                // Same values as the constructor except the name, "My Aircraft" instead of "New
                // Aircraft".
                item.setFieldAeroplaneName("My Aircraft");
                item.setFieldSpeedVsoVfeL(49);
                item.setFieldSpeedVsoVfeU(89);
                item.setFieldSpeedVs1VnoL(43);
                item.setFieldSpeedVs1VnoU(110);
                item.setFieldSpeedVnoVneL(110);
                item.setFieldSpeedVnoVneU(138);
                item.setFieldSpeedVneAbove(138);
                item.setFieldCalloutRotateEnabled("F");
                item.setFieldCalloutRotateSpeed(0);
                item.setFieldCalloutPowerEnabled("F");
                item.setFieldCalloutPowerSpeed(0);
                item.setFieldCalloutPowerAltitude(0);
                // The new item's ID is 0, so save inserts it and gives it a real ID before that ID
                // is written to preferences.
                item.save(Db);

                // Set default
                SharedPreferences.Editor prefs_editor = PreferenceManager.getDefaultSharedPreferences(Db.mContext).edit();
                // Stored as a string because getDefault reads it back with getString and parseInt.
                prefs_editor.putString("preference_aeroplane_current_settings", String.valueOf(item.getID()));
                prefs_editor.apply();

                // Reload list
                return getList(Db, false);
            }
        }
        catch(Exception err){
        }
        return null;
    }
    /**
     * Returns "" when no row has this ID or an exception is thrown.
     */
    public static String getName(DatabaseHandler Db, int ID) {
        try {
            Table_Aircraft_Settings settings = get(Db, ID);
            if (settings != null){
                return settings.getFieldAeroplaneName();
            }
        }
        catch(Exception err) {
        }
        return "";
    }
    public static String getDefaultName(DatabaseHandler Db){
        try {
            // getDefault may insert a default aircraft and rewrite the stored preference before
            // the name is read.
            Table_Aircraft_Settings settings = get(Db, getDefault(Db));
            if (settings != null) {
                return settings.getFieldAeroplaneName();
            }
        }
        catch(Exception err) {
        }
        return "";
    }
    /**
     * Example: if the preference holds "7" but row 7 was deleted, get returns null. getList(true)
     * then supplies the rows sorted by name, and the first row's ID is stored and read back. If
     * the table was empty, getList inserts "My Aircraft" and stores its ID itself, and this step
     * writes the same ID again. A non-numeric preference makes parseInt throw, and the method
     * returns 0.
     */
    public static int getDefault(DatabaseHandler Db){
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Db.mContext);
            int ID = Integer.parseInt(prefs.getString("preference_aeroplane_current_settings", "0"));

            // Verify
            if (get(Db, ID) == null){
                // Invalid ID, try to set default
                ArrayList<Table_Aircraft_Settings> list = getList(Db, true);
                // This is false only when getList returns null, for example when an empty table's
                // default insert fails; the preference is then left unchanged.
                if (list != null && list.size() > 0){
                    // Set default
                    SharedPreferences.Editor prefs_editor = PreferenceManager.getDefaultSharedPreferences(Db.mContext).edit();
                    prefs_editor.putString("preference_aeroplane_current_settings", String.valueOf(list.get(0).getID()));
                    prefs_editor.apply();
                }

                // Attempt to get value again
                ID = Integer.parseInt(prefs.getString("preference_aeroplane_current_settings", "0"));
            }
            return ID;
        }
        catch(Exception err){}
        return 0;
    }

    /**
     * The leading and trailing spaces let the result sit directly between SELECT and FROM. It must
     * list every column that setData(Cursor) reads.
     */
    public static String getAllFields(){
        return " " + FIELD_ID + ", " + FIELD_AEROPLANE_NAME +
                ", " + FIELD_SPEED_VSO_VFE_L + ", " + FIELD_SPEED_VSO_VFE_U +
                ", " + FIELD_SPEED_VS1_VNO_L + ", " + FIELD_SPEED_VS1_VNO_U +
                ", " + FIELD_SPEED_VNO_VNE_L + ", " + FIELD_SPEED_VNO_VNE_U +
                ", " + FIELD_SPEED_VNE_ABOVE +
                ", " + FIELD_CALLOUT_ROTATE_ENABLED + ", " + FIELD_CALLOUT_ROTATE_SPEED +
                ", " + FIELD_CALLOUT_POWER_ENABLED + ", " + FIELD_CALLOUT_POWER_SPEED + ", " + FIELD_CALLOUT_POWER_ALTITUDE + " ";
    }
    public static String getCreateTable(){
        // IF NOT EXISTS lets onUpgrade rerun this against an existing database without error. The
        // callout columns are included here, so new databases have them from the start.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_AEROPLANE_NAME + " VARCHAR(100)," +
                FIELD_SPEED_VSO_VFE_L + " INTEGER," +
                FIELD_SPEED_VSO_VFE_U + " INTEGER," +
                FIELD_SPEED_VS1_VNO_L + " INTEGER," +
                FIELD_SPEED_VS1_VNO_U + " INTEGER," +
                FIELD_SPEED_VNO_VNE_L + " INTEGER," +
                FIELD_SPEED_VNO_VNE_U + " INTEGER," +
                FIELD_SPEED_VNE_ABOVE + " INTEGER," +
                FIELD_CALLOUT_ROTATE_ENABLED + " VARCHAR(1)," +
                FIELD_CALLOUT_ROTATE_SPEED + " INTEGER," +
                FIELD_CALLOUT_POWER_ENABLED + " VARCHAR(1)," +
                FIELD_CALLOUT_POWER_SPEED + " INTEGER," +
                FIELD_CALLOUT_POWER_ALTITUDE + " INTEGER)";
    }
    public static String[] getUpgradeTable(){
        // Adds the five callout columns to tables created before those columns existed. SQLite
        // rejects adding a column that already exists, so on newer databases each statement fails,
        // and DatabaseHandler.onUpgrade ignores each failure separately.
        return new String[]{
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_ROTATE_ENABLED + " VARCHAR(1)",
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_ROTATE_SPEED + " INTEGER",
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_POWER_ENABLED + " VARCHAR(1)",
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_POWER_SPEED + " INTEGER",
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_CALLOUT_POWER_ALTITUDE + " INTEGER"
        };
    }
}
