/*
 * Wraps the app's SQLite database. On first creation it runs the create statement from each of
 * four table classes, each in its own try so one failure does not stop the others. When the
 * version changes, it reruns those creates and then each table's upgrade statements. The other
 * methods open a readable or writable database on each call and pass raw SQL, inserts and updates
 * straight through to it.
 */
package com.selvavia.attitude.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    public final Context mContext;
    /**
     * Raising this number is what makes the framework call onUpgrade on a database already on the
     * device.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "attitude";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
        try {
            db.execSQL(Table_Callout_Items.getCreateTable());
        }
        catch (Exception err) {
        }
        try {
            db.execSQL(Table_Aircraft_Settings.getCreateTable());
        }
        catch (Exception err) {
        }
        try {
            db.execSQL(Table_Aircraft_Settings_Callouts.getCreateTable());
        }
        catch (Exception err) {
        }
        try {
            db.execSQL(Table_Airstrips_Settings.getCreateTable());
        }
        catch (Exception err) {
        }
    }

    /**
     * Creates run first so that tables added in later versions exist. Then every upgrade statement
     * is applied whatever oldVersion is, relying on statements that no longer apply failing
     * quietly.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create any tables that do not exist yet
        onCreate(db);

        // Perform updates to existing tables
        onUpgrade(db, Table_Callout_Items.getUpgradeTable());
        onUpgrade(db, Table_Aircraft_Settings.getUpgradeTable());
        onUpgrade(db, Table_Aircraft_Settings_Callouts.getUpgradeTable());
        onUpgrade(db, Table_Airstrips_Settings.getUpgradeTable());
    }
    /**
     * Runs each statement on its own, so a failing ALTER, such as one adding a column that already
     * exists, does not skip the rest. A null or empty array does nothing.
     */
    public void onUpgrade(SQLiteDatabase db, String[] upgradeTable) {
        try {
            if (upgradeTable != null && upgradeTable.length > 0) {
                for (int i = 0; i < upgradeTable.length; i++) {
                    try {
                        // Do upgrade
                        db.execSQL(upgradeTable[i]);
                    }
                    catch (Exception err) {
                    }
                }
            }
        }
        catch (Exception err) {
        }
    }
    public Cursor query(String sql){
        return query(sql, null);
    }
    /**
     * The caller owns the returned cursor and must close it. selectionArgs bind in order to the ?
     * placeholders in sql.
     */
    public Cursor query(String sql, String[] selectionArgs){
        return this.getReadableDatabase().rawQuery(sql, selectionArgs);
    }
    public void execute(String sql){
        execute(sql, null);
    }
    /**
     * A null array picks the one-argument execSQL, so statements without placeholders need no
     * empty array.
     */
    public void execute(String sql, Object[] selectionArgs){
        if (selectionArgs == null) this.getWritableDatabase().execSQL(sql);
        else this.getWritableDatabase().execSQL(sql, selectionArgs);
    }
    public long insert(String tableName, String nullColumnHack, ContentValues values) {
        return this.getWritableDatabase().insert(tableName, nullColumnHack, values);
    }
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return this.getWritableDatabase().update(tableName, values, whereClause, whereArgs);
    }
}
