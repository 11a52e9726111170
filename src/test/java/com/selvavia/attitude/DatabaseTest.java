/*
 * Exercises the database layer against Robolectric's SQLite: seeding of callout items, choice of
 * the default aircraft and airstrip through shared preferences, replacement of an aircraft's
 * chosen callouts, cursor closing, and upgrade of an old-schema file. JUnit builds a new instance
 * for each test, so the application, its preferences and the handler held in the fields are fresh
 * each time. Tests that need callout items seed them first with getList(db, true). The helpers
 * aircraft and choose build rows through the same public calls the screens use.
 */
package com.selvavia.attitude;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.selvavia.attitude.db.DatabaseHandler;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Aircraft_Settings_Callouts;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.selvavia.attitude.db.Table_Callout_Items;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final DatabaseHandler db = new DatabaseHandler(app);

    @Test
    public void calloutItemsAreSeededOncePerSettingVersion() {
        // The table is expected to hold 28 rows on first read. Deleting one and reading again at
        // the same stored setting version must not reseed, while raising CALLOUT_SETTING_VERSION
        // to 2 brings the count back to 28.
        assertEquals(28, Table_Callout_Items.getList(db, false).size());
        Table_Callout_Items.delete(db, 1);
        assertEquals("same version: no reseed", 27, Table_Callout_Items.getList(db, false).size());
        prefs.edit().putInt("CALLOUT_SETTING_VERSION", 2).commit();
        assertEquals(28, Table_Callout_Items.getList(db, false).size());
    }

    /**
     * Saves a new aircraft row that has only a name and returns the ID the save assigned to the
     * object.
     */
    private int aircraft(String name) {
        Table_Aircraft_Settings aircraft = new Table_Aircraft_Settings();
        aircraft.setFieldAeroplaneName(name);
        aircraft.save(db);
        return aircraft.getID();
    }

    @Test
    public void aircraftDefaultIsCreatedWhenEmptyAndFallsBackToFirstByName() {
        // On an empty table getList(db, false) returns null rather than an empty list, while
        // passing true creates a default named "My Aircraft" that getDefault then reports.
        assertNull(Table_Aircraft_Settings.getList(db, false));
        ArrayList<Table_Aircraft_Settings> list = Table_Aircraft_Settings.getList(db, true);
        assertEquals("My Aircraft", list.get(0).getFieldAeroplaneName());
        assertEquals(list.get(0).getID(), Table_Aircraft_Settings.getDefault(db));

        int zulu = aircraft("Zulu");
        int alpha = aircraft("Alpha");
        // The preference holds the ID as a string. While it names an existing row getDefault
        // follows it; after that row is deleted the fallback is the first by name, so Alpha wins
        // although Zulu was inserted first.
        prefs.edit().putString("preference_aeroplane_current_settings", String.valueOf(zulu)).commit();
        assertEquals(zulu, Table_Aircraft_Settings.getDefault(db));
        Table_Aircraft_Settings.delete(db, zulu);
        assertEquals(alpha, Table_Aircraft_Settings.getDefault(db));
    }

    @Test
    public void airstripDefaultFallsBackToFirstByNameOrZero() {
        // With no airstrips getDefault returns 0 and also writes "0" into the preference.
        assertEquals(0, Table_Airstrips_Settings.getDefault(db));
        assertEquals("0", prefs.getString("preference_airstrips_current_settings", null));
        Table_Airstrips_Settings zulu = new Table_Airstrips_Settings();
        zulu.setFieldAirstripName("Zulu");
        zulu.save(db);
        Table_Airstrips_Settings alpha = new Table_Airstrips_Settings();
        alpha.setFieldAirstripName("Alpha");
        alpha.save(db);
        // An ID that matches no row, 99 here, falls back to the first airstrip by name rather than
        // to 0.
        prefs.edit().putString("preference_airstrips_current_settings", "99").commit();
        assertEquals(alpha.getID(), Table_Airstrips_Settings.getDefault(db));
    }

    /**
     * Loads every TAKEOFF item for the aircraft, clears the aid of each, then sets it to the
     * aircraft ID at the given positions only, so an aid above zero marks a chosen item in the
     * list handed to saveCallouts.
     */
    private ArrayList<Table_Aircraft_Settings_Callouts> choose(int aircraftId, int... positions) {
        ArrayList<Table_Aircraft_Settings_Callouts> all = Table_Aircraft_Settings_Callouts.getAll(db, true, aircraftId, "TAKEOFF");
        for (Table_Aircraft_Settings_Callouts callout : all) callout.setFieldAid(0);
        for (int position : positions) all.get(position).setFieldAid(aircraftId);
        return all;
    }

    @Test
    public void savedCalloutsReplaceOldOnesAndMarkExactlyTheChosenItems() {
        // Callout items must exist before choose can build a list from them.
        Table_Callout_Items.getList(db, true);
        int id = aircraft("Piper");
        Table_Aircraft_Settings settings = Table_Aircraft_Settings.get(db, id);
        settings.saveCallouts(db, id, choose(id, 0, 1));
        // The second save must replace the first: only positions 2 and 4 stay chosen, giving 2
        // stored rows and 13 listed items with exactly those two marked.
        settings.saveCallouts(db, id, choose(id, 2, 4));
        int other = aircraft("Other");
        ArrayList<Table_Aircraft_Settings_Callouts> stored = Table_Aircraft_Settings_Callouts.getAll(db, id);
        assertEquals(2, stored.size());
        ArrayList<Table_Aircraft_Settings_Callouts> full = Table_Aircraft_Settings_Callouts.getAll(db, true, id, "TAKEOFF");
        assertEquals(13, full.size());
        for (int i = 0; i < full.size(); i++) {
            assertEquals("item " + i, i == 2 || i == 4, full.get(i).getFieldAid() > 0);
        }
        assertEquals("Speed 50 Knots", full.get(2).getFieldCalloutText());
        // An aircraft with no saved callouts gets null from the per-aircraft getAll.
        assertNull(Table_Aircraft_Settings_Callouts.getAll(db, other));
    }

    @Test
    public void lookupsCloseTheirCursorsAndPlainStatementsRun() {
        ArrayList<Cursor> opened = new ArrayList<>();
        // The subclass records every cursor handed out by query so the test can check afterwards
        // that each lookup closed what it opened.
        DatabaseHandler db = new DatabaseHandler(app) {
            @Override
            public Cursor query(String sql, String[] selectionArgs) {
                Cursor cursor = super.query(sql, selectionArgs);
                opened.add(cursor);
                return cursor;
            }
        };
        db.execute("INSERT INTO airstrips_settings(AIRSTRIP_NAME) VALUES ('Home')");
        assertEquals("Home", Table_Airstrips_Settings.getDefaultName(db));
        int aircraft = Table_Aircraft_Settings.getDefault(db);
        Table_Callout_Items.getList(db, true);
        Table_Callout_Items.get(db, 1);
        Table_Callout_Items.get(db, "ROTATE");
        Table_Aircraft_Settings_Callouts.getAll(db, true, aircraft, "TAKEOFF");
        Table_Aircraft_Settings_Callouts.getAll(db, aircraft);
        assertFalse(opened.isEmpty());
        for (Cursor cursor : opened) assertTrue(cursor.isClosed());
    }

    @Test
    public void upgradeAddsTheLaterColumnsToAnOldDatabase() {
        // Writes a file at the app's "attitude" database path holding only the earlier columns of
        // both tables and marks it version 6. It is closed before db is used, so the handler must
        // open it as an old database and upgrade it in place.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("attitude"), null);
        old.execSQL("CREATE TABLE aeroplane_settings(ID INTEGER PRIMARY KEY AUTOINCREMENT, AEROPLANE_NAME VARCHAR(100),"
                + " SPEED_VSO_VFE_L INTEGER, SPEED_VSO_VFE_U INTEGER, SPEED_VS1_VNO_L INTEGER, SPEED_VS1_VNO_U INTEGER,"
                + " SPEED_VNO_VNE_L INTEGER, SPEED_VNO_VNE_U INTEGER, SPEED_VNE_ABOVE INTEGER)");
        old.execSQL("INSERT INTO aeroplane_settings(AEROPLANE_NAME) VALUES ('Old')");
        old.execSQL("CREATE TABLE airstrips_settings(ID INTEGER PRIMARY KEY AUTOINCREMENT, AIRSTRIP_NAME VARCHAR(100),"
                + " AIRSTRIP_ADDRESS TEXT, AIRSTRIP_LAT DOUBLE, AIRSTRIP_LON DOUBLE, AIRSTRIP_ALT DOUBLE)");
        old.setVersion(6);
        old.close();

        // The "Old" row survives the upgrade, and writing then reading back the power-callout flag
        // and the airstrip code shows those columns were added.
        Table_Aircraft_Settings aircraft = Table_Aircraft_Settings.getList(db, false).get(0);
        assertEquals("Old", aircraft.getFieldAeroplaneName());
        aircraft.setFieldCalloutPowerEnabled("T");
        aircraft.save(db);
        assertEquals("T", Table_Aircraft_Settings.get(db, aircraft.getID()).getFieldCalloutPowerEnabled());
        Table_Airstrips_Settings strip = new Table_Airstrips_Settings();
        strip.setFieldAirstripCode("VOBG");
        strip.save(db);
        assertEquals("VOBG", Table_Airstrips_Settings.get(db, strip.getID()).getFieldAirstripCode());
    }
}
