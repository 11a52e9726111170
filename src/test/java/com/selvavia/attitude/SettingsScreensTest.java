/*
 * Drives the settings screens as a user would: it opens the aircraft and airstrip lists from
 * preferences, adds, edits and deletes entries, and checks what an entry screen requires before it
 * saves or leaves. Robolectric records a started screen without creating it, so opened builds the
 * activity another screen just requested, and returnTo hands the finished screen's result back.
 * The two helpers share lastIntent and must be used in pairs, in that order.
 */
package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavia.attitude.activity.AeroplaneSettings;
import com.selvavia.attitude.activity.AeroplaneSettingsEntry;
import com.selvavia.attitude.activity.Airstrips;
import com.selvavia.attitude.activity.AirstripsEntry;
import com.selvavia.attitude.activity.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Holds the request intent of the screen opened most recently. returnTo passes it back as the
     * request, so each returnTo must follow the opened call for the screen it finishes.
     */
    private Intent lastIntent;

    /** The screen `from` started last, started as Android would. */
    private <T extends Activity> T opened(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails unless the next screen started is of the expected class.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        lastIntent = next.intent;
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    private void returnTo(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        // The result code and data come from what the finished screen set. Idling the main looper
        // lets any work the receiving screen posts in response run before the assertions.
        shadowOf(to).receiveResult(lastIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rvList);
        // Measuring and laying out at 480×800 makes the RecyclerView create row views, and
        // findViewByPosition only finds rows that layout has created.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    private static String rowCount(Activity list) {
        return String.valueOf(((RecyclerView) list.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the preference's click listener directly instead of performing a click through the
     * list.
     */
    private static void click(Preferences preferences, String key) {
        Preference preference = preferences.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** The callout row of the given list (llSpeedCallouts, llLandingCallouts) at a position (each row is followed by a gap). */
    private static CheckBox tick(Activity entry, int listId, int position) {
        return (CheckBox) ((LinearLayout) entry.findViewById(listId)).getChildAt(position * 2).findViewById(R.id.cbSelected);
    }

    @Test
    public void aircraftListAddsEditsAndDeletesAircraft() {
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        click(preferences, Preferences.KEY_AEROPLANE_SETTINGS_TEMPLATES);
        AeroplaneSettings list = opened(preferences, AeroplaneSettings.class);
        // A fresh database gives the list its default "My Aircraft" at row 0, so the new aircraft
        // lands at row 1.
        assertEquals("My Aircraft", text(row(list, 0), R.id.tvName));

        shadowOf(list).clickMenuItem(R.id.action_new_setting);
        AeroplaneSettingsEntry entry = opened(list, AeroplaneSettingsEntry.class);
        type(entry, R.id.edName, "Piper Cub");
        type(entry, R.id.edVSOL, "39");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        returnTo(list, entry);
        assertEquals("Piper Cub", text(row(list, 1), R.id.tvName));

        row(list, 1).findViewById(R.id.btnEdit).performClick();
        entry = opened(list, AeroplaneSettingsEntry.class);
        // The edit screen must come back showing the speed saved earlier.
        assertEquals("39", text(entry.getWindow().getDecorView(), R.id.edVSOL));
        type(entry, R.id.edName, "Piper J-3");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        returnTo(list, entry);
        assertEquals("Piper J-3", text(row(list, 1), R.id.tvName));

        shadowOf(list).clickMenuItem(R.id.action_close);
        returnTo(preferences, list);
        // Closing the list refreshes the preferences screen: its summary counts the aircraft, and
        // the current-aircraft choice lists the new name second.
        assertEquals("2 aircraft", preferences.findPreference(Preferences.KEY_AEROPLANE_SETTINGS_TEMPLATES).getSummary().toString());
        assertEquals("Piper J-3", ((ListPreference) preferences.findPreference(Preferences.KEY_AEROPLANE_CURRENT_SETTINGS)).getEntries()[1]);

        click(preferences, Preferences.KEY_AEROPLANE_SETTINGS_TEMPLATES);
        list = opened(preferences, AeroplaneSettings.class);
        row(list, 1).findViewById(R.id.btnDelete).performClick();
        // Deleting goes through a confirmation dialog, after which one row remains.
        confirmDialog();
        assertEquals("1", rowCount(list));
        shadowOf(list).clickMenuItem(R.id.action_close);
        returnTo(preferences, list);
        assertEquals("1 aircraft", preferences.findPreference(Preferences.KEY_AEROPLANE_SETTINGS_TEMPLATES).getSummary().toString());
    }

    @Test
    public void aircraftEntryRefusesBlankNameOrSpeedAndAsksBeforeLeavingUnsavedChanges() {
        AeroplaneSettingsEntry entry = Robolectric.buildActivity(AeroplaneSettingsEntry.class).setup().get();
        // Each callout list has a gap view after every row, so halving the child count gives 13
        // speed, 13 landing and 2 other callouts.
        assertEquals(13, ((LinearLayout) entry.findViewById(R.id.llSpeedCallouts)).getChildCount() / 2);
        assertEquals(13, ((LinearLayout) entry.findViewById(R.id.llLandingCallouts)).getChildCount() / 2);
        assertEquals(2, ((LinearLayout) entry.findViewById(R.id.llOtherCallouts)).getChildCount() / 2);
        // A name made only of spaces counts as blank and is refused with a toast, leaving the
        // screen open. An empty speed field is refused the same way.
        type(entry, R.id.edName, "   ");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        assertEquals(entry.getString(R.string.message_please_enter_a_name), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
        type(entry, R.id.edName, "Piper Cub");
        type(entry, R.id.edVSOL, "");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        assertEquals(entry.getString(R.string.message_please_enter_the_speeds), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());

        // With unsaved edits, closing shows a confirmation dialog instead of finishing, and
        // confirming it finishes the screen.
        shadowOf(entry).clickMenuItem(R.id.action_close);
        assertFalse("unsaved changes ask first", entry.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(entry.getString(R.string.message_confirm_exit), shadowOf(dialog).getMessage().toString());
        confirmDialog();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void newAircraftKeepsTheCalloutsTickedBeforeItsFirstSave() {
        AeroplaneSettingsEntry entry = Robolectric.buildActivity(AeroplaneSettingsEntry.class).setup().get();
        // These ticks are made before the aircraft has an ID. The save must still store them, so
        // reopening with that ID shows items 2 and 4 ticked and item 3 not.
        tick(entry, R.id.llSpeedCallouts, 2).performClick();   // Speed 50 Knots
        tick(entry, R.id.llLandingCallouts, 4).performClick(); // Altitude 100 Feet
        type(entry, R.id.edName, "Piper Cub");
        shadowOf(entry).clickMenuItem(R.id.action_save);

        int id = com.selvavia.attitude.db.Table_Aircraft_Settings.getList(
                new com.selvavia.attitude.db.DatabaseHandler(entry), false).get(0).getID();
        // Passing the ID as the "ID" extra opens the entry screen on the saved aircraft.
        AeroplaneSettingsEntry again = Robolectric.buildActivity(AeroplaneSettingsEntry.class,
                new Intent().putExtra("ID", id)).setup().get();
        assertTrue(tick(again, R.id.llSpeedCallouts, 2).isChecked());
        assertTrue(tick(again, R.id.llLandingCallouts, 4).isChecked());
        assertFalse(tick(again, R.id.llSpeedCallouts, 3).isChecked());
    }

    @Test
    public void airstripListAddsEditsAndDeletesAirstrips() {
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        click(preferences, Preferences.KEY_AIRSTRIP_SETTINGS);
        Airstrips list = opened(preferences, Airstrips.class);
        // The empty-list message shows while no airstrip exists.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoResult).getVisibility());

        list.findViewById(R.id.btnAddNew).performClick();
        AirstripsEntry entry = opened(list, AirstripsEntry.class);
        type(entry, R.id.edName, "Home Field");
        type(entry, R.id.edAddress, "Bengaluru");
        type(entry, R.id.edLatitude, "12.95288");
        type(entry, R.id.edLongitude, "77.627403");
        type(entry, R.id.edAltitude, "100");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        returnTo(list, entry);
        assertEquals(View.GONE, list.findViewById(R.id.llNoResult).getVisibility());
        View row = row(list, 0);
        assertEquals("Home Field", text(row, R.id.tvName));
        // Coordinates are shown in degrees, minutes and seconds: 12.95288° gives 0.95288×60 =
        // 57.17′ and 0.1728×60 ≈ 10.4″, hence 12°57'10.4"N. The altitude entered as 100 is shown
        // as 328, and 200 later shows as 656.
        assertEquals("12\u00B057'10.4\"N 77\u00B037'38.7\"E", text(row, R.id.tvPosition));
        assertEquals("Altitude: 328", text(row, R.id.tvAltitude));

        row.findViewById(R.id.btnEdit).performClick();
        entry = opened(list, AirstripsEntry.class);
        type(entry, R.id.edAltitude, "200");
        shadowOf(entry).clickMenuItem(R.id.action_save);
        returnTo(list, entry);
        assertEquals("Altitude: 656", text(row(list, 0), R.id.tvAltitude));

        shadowOf(list).clickMenuItem(R.id.action_new_setting);
        entry = opened(list, AirstripsEntry.class);
        // Closing a new entry with nothing typed finishes at once and adds nothing, so the count
        // stays 1.
        shadowOf(entry).clickMenuItem(R.id.action_close);
        returnTo(list, entry);
        assertEquals("1", rowCount(list));

        row(list, 0).findViewById(R.id.btnDelete).performClick();
        confirmDialog();
        // Deleting the last airstrip brings the empty-list message back.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoResult).getVisibility());
    }

    @Test
    public void airstripEntryRefusesBlankName() {
        AirstripsEntry entry = Robolectric.buildActivity(AirstripsEntry.class).setup().get();
        // Saving with the name never filled in is refused with the same toast the aircraft entry
        // uses.
        shadowOf(entry).clickMenuItem(R.id.action_save);
        assertEquals(entry.getString(R.string.message_please_enter_a_name), ShadowToast.getTextOfLatestToast());
        assertFalse(entry.isFinishing());
    }
}
