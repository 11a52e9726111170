/*
 * Maps rows that link an aircraft (AID) to a callout item (CID) in aeroplane_settings_callouts, on
 * top of the callout item model it extends. Values live in the inherited mData, filled from a
 * cursor or the setters and written back by save or insert. getSelectionSQL builds a join with
 * callout_items that the first getAll runs, and the second getAll reads the bare link rows.
 * Deletion removes every link of one aircraft, optionally after a confirmation dialog.
 */
package com.selvavia.attitude.db;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.selvavia.attitude.R;

import java.util.ArrayList;

/** Aeroplane Settings Callouts Table Model
 */

public class Table_Aircraft_Settings_Callouts extends Table_Callout_Items {
    public static final String TABLE_NAME = "aeroplane_settings_callouts";
    public static final String FIELD_ID = "ID";
    public static final String FIELD_AID = "AID";
    public static final String FIELD_CID = "CID";

    /**
     * Seeds all three link columns, so the getters always find a value to unbox, and an ID of zero
     * makes save insert rather than update.
     */
    public Table_Aircraft_Settings_Callouts() {
        setID(0);
        setFieldAid(0);
        setFieldCid(0);
    }

    /** Get table create SQL*/
    public static String getCreateTable() {
        return
            "CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                "(" +
                FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_AID + " INTEGER," +
                FIELD_CID + " INTEGER" +
                ")";
    }

    /** Get table upgrade SQL*/
    public static String[] getUpgradeTable() {
        // No upgrade statements exist for this table, so the array is empty.
        String[] upgrade = {

        };
        return upgrade;
    }

    /**
     * Reads the three link columns and then passes the same row to the parent's setData; used for
     * the joined rows from getSelectionSQL, which also select the callout item columns. A cursor
     * with no current row leaves the object unchanged.
     */
    public void setData(Cursor cursor) {
        if(cursor == null || cursor.getCount() == 0 || cursor.getPosition() < 0)
            return;
        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldAid(cursor.getInt(cursor.getColumnIndex(FIELD_AID)));
        setFieldCid(cursor.getInt(cursor.getColumnIndex(FIELD_CID)));
        super.setData(cursor);
    }

    /**
     * Skips the parent call because rows from the bare-table getAll select only ID, AID and CID.
     */
    public void setDataEx(Cursor cursor) {
        if(cursor == null || cursor.getCount() == 0 || cursor.getPosition() < 0)
            return;
        setID(cursor.getInt(cursor.getColumnIndex(FIELD_ID)));
        setFieldAid(cursor.getInt(cursor.getColumnIndex(FIELD_AID)));
        setFieldCid(cursor.getInt(cursor.getColumnIndex(FIELD_CID)));
    }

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

    public void setFieldAid(int aid) {
        mData.put(FIELD_AID, aid);
    }

    public int getFieldAid() {
        return mData.getAsInteger(FIELD_AID);
    }

    public void setFieldCid(int cid) {
        mData.put(FIELD_CID, cid);
    }

    public int getFieldCid() {
        return mData.getAsInteger(FIELD_CID);
    }

    /** Get all fields*/
    public static String getAllFields(boolean has_alias) {
        // With aliases, CID comes from ci.ID rather than c.CID, so every row of the left-joined
        // full list carries the callout item id even when c.ID and c.AID are null for an unlinked
        // item.
        if(has_alias)
            return " c." + FIELD_ID +
                ", c." + FIELD_AID +
                ", ci.ID " + FIELD_CID + " ";
        else
            return " " + FIELD_ID +
                ", " + FIELD_AID +
                ", " + FIELD_CID + " ";
    }

    /**
     * With is_full_list, every callout item with an ID above zero is returned, left-joined to this
     * aircraft's link row where one exists; otherwise only items linked to aircraft_id are
     * returned. The where text follows the existing WHERE clause, so it must be empty or start
     * with AND, e.g. " AND ci.CALLOUT_TYPE='x'".
     */
    public static String getSelectionSQL(boolean is_full_list, int aircraft_id, String where) {
        return "SELECT " + getAllFields(true) +
                "," + Table_Callout_Items.getAllFields(true) +
                " FROM " +
                ((is_full_list)?

                "callout_items ci LEFT JOIN " +
                        TABLE_NAME + " c ON c." + FIELD_CID + "=ci.ID AND c." + FIELD_AID + "=" + aircraft_id + " " +
                        " WHERE ci.ID>0 "
                        :

                TABLE_NAME + " c INNER JOIN " +
                        "callout_items ci " +
                        " ON ci.ID=c." + FIELD_CID +
                        "  WHERE c." + FIELD_AID + "=" + aircraft_id + " "
                )

                + where +
                " ORDER BY ci.CALLOUT_TYPE, ci.CALLOUT_ORDER";

    }

    /**
     * An ID above zero updates that row; otherwise ID is dropped so AUTOINCREMENT assigns one, and
     * the returned row id, cast to int, becomes this object's ID.
     */
    public void save(DatabaseHandler db) {
        if (getID() > 0) {
            db.update(TABLE_NAME, mData, FIELD_ID + "=?", new String[]{getID() + ""});
        } else {
            mData.remove(FIELD_ID);
            setID((int) db.insert(TABLE_NAME, FIELD_ID, mData));
        }
    }

    /**
     * Inserts the caller's values instead of mData and removes ID from that ContentValues; only
     * this object's ID changes.
     */
    public void insert(DatabaseHandler db, ContentValues cv) {
        cv.remove(FIELD_ID);
        setID((int) db.insert(TABLE_NAME, FIELD_ID, cv));
    }

    /**
     * On Delete, calls delete(db, id), which matches AID, so id is an aircraft id here; on_success
     * runs only when that returns true. Exceptions from building the dialog are swallowed.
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
     * Removes all link rows of the aircraft; returns true whenever nothing throws, even if no row
     * matched.
     */
    public static boolean delete(DatabaseHandler db, int aircraft_id) {
        try {
            db.getWritableDatabase().delete(TABLE_NAME, FIELD_AID + "=?", new String[]{aircraft_id + ""});
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * A non-empty callout_type is escaped with sqlEscapeString and added as an AND filter. Returns
     * null, not an empty list, when there are no rows or the query fails.
     */
    public static ArrayList<Table_Aircraft_Settings_Callouts> getAll
            (DatabaseHandler db, boolean is_full_list, int aircraft_id, String callout_type) {
        try (Cursor c = db.query(
                    getSelectionSQL(is_full_list, aircraft_id,
                            (callout_type != null && !callout_type.isEmpty()) ?
                                    (" AND ci.CALLOUT_TYPE=" + DatabaseUtils.sqlEscapeString(callout_type))
                            : ""))) {
            if (c != null) {
                if (c.getCount() > 0) {
                    ArrayList<Table_Aircraft_Settings_Callouts> callouts = new ArrayList<>();
                    while (c.moveToNext()) {
                        Table_Aircraft_Settings_Callouts callout = new Table_Aircraft_Settings_Callouts();
                        callout.setData(c);
                        callouts.add(callout);
                    }
                    return callouts;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Reads one aircraft's link rows without the join, hence setDataEx; null when none exist.
     */
    public static ArrayList<Table_Aircraft_Settings_Callouts> getAll(DatabaseHandler db, int aircraft_id) {
        try (Cursor c = db.query(
                    "SELECT " + getAllFields(false) +
                            " FROM " + TABLE_NAME +
                            "  WHERE " + FIELD_AID + "=" + aircraft_id)) {
            if (c != null) {
                if (c.getCount() > 0) {
                    ArrayList<Table_Aircraft_Settings_Callouts> callouts = new ArrayList<>();
                    while (c.moveToNext()) {
                        Table_Aircraft_Settings_Callouts callout = new Table_Aircraft_Settings_Callouts();
                        callout.setDataEx(c);
                        callouts.add(callout);
                    }
                    return callouts;
                }
            }
        } catch (Exception ignored) {}
        return null;
    }
}
