package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.selvavia.attitude.callout.Callout;
import com.selvavia.attitude.db.DatabaseHandler;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Aircraft_Settings_Callouts;
import com.selvavia.attitude.db.Table_Airstrips_Settings;
import com.selvavia.attitude.db.Table_Callout_Items;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CalloutTest {

    private static final LatLng NEAR = new LatLng(12.96, 77.62);  // about 1.1 km from the airstrip
    private static final LatLng FAR = new LatLng(13.0, 77.62);    // about 5.6 km
    private Callout callout;

    @Before
    public void aircraftWithCallouts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = new DatabaseHandler(app);
        Table_Callout_Items.getList(db, true);
        Table_Aircraft_Settings aircraft = new Table_Aircraft_Settings();
        aircraft.setFieldCalloutRotateEnabled("T");
        aircraft.setFieldCalloutRotateSpeed(75);
        aircraft.setFieldCalloutPowerEnabled("T");
        aircraft.setFieldCalloutPowerSpeed(45);
        aircraft.save(db);
        int id = aircraft.getID();
        ArrayList<Table_Aircraft_Settings_Callouts> takeoff = Table_Aircraft_Settings_Callouts.getAll(db, true, id, "TAKEOFF");
        for (int i = 1; i <= 4; i++) takeoff.get(i).setFieldAid(id);  // 45, 50, 55, 60 knots
        ArrayList<Table_Aircraft_Settings_Callouts> landing = Table_Aircraft_Settings_Callouts.getAll(db, true, id, "LANDING");
        landing.get(0).setFieldAid(id);  // 500 feet
        aircraft.saveCallouts(db, id, takeoff, landing);
        Table_Airstrips_Settings strip = new Table_Airstrips_Settings();
        strip.setFieldAirstripLat(12.95);
        strip.setFieldAirstripLon(77.62);
        strip.save(db);
        Sounds.record(app);
        callout = new Callout(app, id, strip.getID());
    }

    private void speeds(int... knots) {
        for (int speed : knots) {
            callout.setSpeed(speed);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void altitudes(int... feet) {
        for (int altitude : feet) {
            callout.setAltitude(altitude);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void takeoffItemPlaysWhenCrossedAndAJumpPlaysOnlyTheHighestStep() {
        speeds(40, 46);
        assertEquals("[takeoff/45.mp3]", Sounds.played.toString());
        speeds(58);
        assertEquals("[takeoff/45.mp3, takeoff/55.mp3]", Sounds.played.toString());
        assertFalse(callout.mTakeOffCompleted);
    }

    @Test
    public void rotatePlaysOnlyBeforeTheLastTakeoffItemCompletesTakeoff() {
        speeds(70, 80);
        assertEquals("[rotate/rotate.mp3]", Sounds.played.toString());
        speeds(58, 61);
        assertTrue(callout.mTakeOffCompleted);
        speeds(70, 80);
        assertEquals("[rotate/rotate.mp3, takeoff/60.mp3]", Sounds.played.toString());
    }

    @Test
    public void landingHeightsPlayOnlyAfterTakeoffNearTheAirstrip() {
        callout.setFirstAltitudeIf(1000);
        callout.setLatestLocation(NEAR);
        altitudes(1550, 1450);
        speeds(58, 61);
        callout.setLatestLocation(FAR);
        altitudes(1550, 1450);
        assertEquals("[takeoff/55.mp3, takeoff/60.mp3]", Sounds.played.toString());
        callout.setLatestLocation(NEAR);
        altitudes(1550, 1450);
        assertEquals("[takeoff/55.mp3, takeoff/60.mp3, landing/500.mp3]", Sounds.played.toString());
    }

    @Test
    public void addPowerPlaysWhenLowAndSlowAfterTakeoff() {
        callout.setFirstAltitudeIf(1000);
        altitudes(1000);
        speeds(30, 58, 61);
        altitudes(1600);
        speeds(40);
        assertEquals("[takeoff/55.mp3, takeoff/60.mp3]", Sounds.played.toString());
        altitudes(1400);
        assertEquals("[takeoff/55.mp3, takeoff/60.mp3, power/add_power.mp3]", Sounds.played.toString());
    }

    @Test
    public void sameItemIsNotReplayedWithinFiveSeconds() {
        speeds(40, 46, 44);
        assertEquals("[takeoff/45.mp3]", Sounds.played.toString());
        callout.mLastPlayedTime -= 5001;  // as if five seconds had passed
        speeds(46);
        assertEquals("[takeoff/45.mp3, takeoff/45.mp3]", Sounds.played.toString());
    }
}
