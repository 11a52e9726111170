package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.selvavia.attitude.activity.AttitudeView;
import com.selvavia.attitude.activity.Preferences;
import com.selvavia.attitude.activity.QNHEntry;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitude;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudeDrawer;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudePainter;
import com.selvavia.attitude.db.DatabaseHandler;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.db.Table_Aircraft_Settings_Callouts;
import com.selvavia.attitude.db.Table_Callout_Items;
import com.selvavia.attitude.orientation.OrientationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AttitudeViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<AttitudeView> controller;
    private AttitudeView activity;
    private SurfaceAttitudeDrawer drawer;

    @Before
    public void freshProvider() {
        // OrientationProvider keeps the first activity in a static; each test starts a new app
        ReflectionHelpers.setStaticField(OrientationProvider.class, "provider", null);
    }

    /** Starts the launcher with the given sensors and creates its surface, as the compositor would. */
    private void start(int... sensorTypes) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        controller = Robolectric.buildActivity(AttitudeView.class).setup();
        activity = controller.get();
        // the location permission request, if any
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).getNextStartedActivityForResult();
        SurfaceAttitude surface = activity.findViewById(R.id.level);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        idle();
        drawer = ReflectionHelpers.<SurfaceAttitudePainter>getField(surface, "painter").getDrawer();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private float field(Object target, String name) {
        return ReflectionHelpers.<Float>getField(target, name);
    }

    private void sense(int type, float... values) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    private void fix(double knots, double metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.95);
        location.setLongitude(77.62);
        location.setSpeed((float) (knots / 1.943844));
        location.setAltitude(metres);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void simpleRendering() {
        prefs.edit().putBoolean(Preferences.KEY_DISABLE_ANIMATIONS, true).commit();
    }

    @Test
    public void startShowsAircraftTitleAndCrossedOutReadouts() {
        start();
        assertEquals("My Aircraft", activity.getTitle().toString());
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasSpeed"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasAltitude"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasTemperature"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasPitchRoll"));
    }

    @Test
    public void sensorsGiveSurfacePitchRollAndHeading() {
        simpleRendering();
        start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
        sense(Sensor.TYPE_ACCELEROMETER, 2.5f, 4.9f, 8.1f);
        assertTrue(ReflectionHelpers.<Boolean>getField(drawer, "hasPitchRoll"));
        assertEquals(-30.03, field(drawer, "mPitch"), 0.1);
        assertEquals(17.15, field(drawer, "mRoll"), 0.1);
        assertEquals(18.33, field(drawer, "mBalance"), 0.1);
    }

    @Test
    public void gyroscopePeaksMoveSkidBallUntilThreeSecondsPass() throws InterruptedException {
        simpleRendering();
        start(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
        sense(Sensor.TYPE_GYROSCOPE, 0, 0, -2.5f);
        assertEquals(-2.5, field(drawer, "mSkip"), 0.001);
        sense(Sensor.TYPE_GYROSCOPE, 0, 0, -1.5f);
        assertEquals("a lower rate keeps the peak", -2.5, field(drawer, "mSkip"), 0.001);
        Thread.sleep(3100); // AttitudeView measures the 3 s on the wall clock
        sense(Sensor.TYPE_GYROSCOPE, 0, 0, -1.5f);
        assertEquals(0, field(drawer, "mSkip"), 0.001);
    }

    @Test
    public void gpsFixAfterPermissionGivesKnotsAndQnhCorrectedFeet() {
        simpleRendering();
        prefs.edit().putFloat(Preferences.KEY_CURRENT_QNH_VALUE, 1020).commit();
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});

        fix(58.3, 300);
        assertEquals(58.3, field(drawer, "mSpeed"), 0.01);
        assertEquals(984.25 - 189, field(drawer, "mAltitude"), 0.01);
        assertTrue(ReflectionHelpers.<Boolean>getField(drawer, "hasSpeed"));

        controller.pause();
        idle();
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasSpeed"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasAltitude"));
        assertEquals(0, field(drawer, "mSpeed"), 0.001);
    }

    @Test
    public void altitudeIsLeftAsIsWithoutStoredQnh() {
        simpleRendering();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        fix(58.3, 300);
        assertEquals(984.25, field(drawer, "mAltitude"), 0.01);
    }

    @Test
    public void takeoffCalloutPlaysItsSoundWhenSpeedCrossesIt() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        Table_Callout_Items.getList(db, true);
        Table_Aircraft_Settings aircraft = Table_Aircraft_Settings.getList(db, true).get(0);
        ArrayList<Table_Aircraft_Settings_Callouts> takeoff = Table_Aircraft_Settings_Callouts.getAll(db, true, aircraft.getID(), "TAKEOFF");
        takeoff.get(2).setFieldAid(aircraft.getID()); // Speed 50 Knots
        aircraft.saveCallouts(db, aircraft.getID(), takeoff);
        Sounds.record(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();

        fix(45, 100);
        fix(52, 100);
        assertEquals("[takeoff/50.mp3]", Sounds.played.toString());
        Object callout = ReflectionHelpers.getField(activity, "mCallout");
        MediaPlayer player = ReflectionHelpers.getField(callout, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void fixAsksWeatherWhichRefusesSoTemperatureStaysCrossedOut() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        fix(0, 100);
        assertNotNull("a weather request was made", ReflectionHelpers.getField(activity, "mLastTemperatureAt"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasTemperature"));
        assertEquals(0, field(activity, "mTemperature"), 0);
    }

    private void touch(SurfaceAttitude surface, float x, float y) {
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void touchOnQnhBoxOpensQnhEntryWhoseOkStoresTheValue() {
        prefs.edit().putFloat(Preferences.KEY_CURRENT_QNH_VALUE, 1020).commit();
        start();
        SurfaceAttitude surface = activity.findViewById(R.id.level);
        RectF box = drawer.getQNHRect();
        touch(surface, box.right + 20, box.centerY());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        touch(surface, box.centerX(), box.centerY());
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QNHEntry.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(503, opened.requestCode);

        QNHEntry qnh = Robolectric.buildActivity(QNHEntry.class, opened.intent).setup().get();
        assertEquals("1020", ((TextView) qnh.findViewById(R.id.tvQNHInMBar)).getText().toString());
        VerticalSeekBar bar = qnh.findViewById(R.id.sbQNH);
        bar.setProgress(1030 - 890);
        assertEquals("1030", ((TextView) qnh.findViewById(R.id.tvQNHInMBar)).getText().toString());
        assertEquals("30.42", ((TextView) qnh.findViewById(R.id.tvQNHInInches)).getText().toString());
        shadowOf(qnh).clickMenuItem(R.id.action_ok);
        assertTrue(qnh.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qnh).getResultCode());
        assertEquals(1030, prefs.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, 0), 0);

        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(qnh).getResultIntent());
        assertEquals(1030, drawer.getQNH(), 0);
    }

    @Test
    public void qnhStartsAtStandardPressureWhenNoneIsStored() {
        start();
        assertEquals(1013, drawer.getQNH(), 0);
        RectF box = drawer.getQNHRect();
        touch(activity.findViewById(R.id.level), box.centerX(), box.centerY());
        QNHEntry qnh = Robolectric.buildActivity(QNHEntry.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("1013", ((TextView) qnh.findViewById(R.id.tvQNHInMBar)).getText().toString());
        shadowOf(qnh).clickMenuItem(R.id.action_ok);
        assertEquals(1013, prefs.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, 0), 0);
    }

    @Test
    public void qnhScreenShowsTheRangeInInchesAndCancelStoresNothing() {
        prefs.edit().putFloat(Preferences.KEY_CURRENT_QNH_VALUE, 1020).commit();
        QNHEntry qnh = Robolectric.buildActivity(QNHEntry.class).setup().get();
        assertEquals("26.28 in", ((TextView) qnh.findViewById(R.id.tvQNHMinIn)).getText().toString());
        assertEquals("31.01 in", ((TextView) qnh.findViewById(R.id.tvQNHMaxIn)).getText().toString());
        ((VerticalSeekBar) qnh.findViewById(R.id.sbQNH)).setProgress(10);
        shadowOf(qnh).clickMenuItem(R.id.action_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qnh).getResultCode());
        assertEquals(1020, prefs.getFloat(Preferences.KEY_CURRENT_QNH_VALUE, 0), 0);
    }

    @Test
    public void calibrateSavesNextReadingAndResetClearsIt() {
        start(Sensor.TYPE_ACCELEROMETER);
        shadowOf(activity).clickMenuItem(R.id.action_calibrate);
        sense(Sensor.TYPE_ACCELEROMETER, 2.5f, 4.9f, 8.1f);
        assertEquals(app.getString(R.string.calibrate_saved), ShadowToast.getTextOfLatestToast());
        SharedPreferences offsets = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(-30.03, offsets.getFloat("pitch.", 0), 0.1);

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertEquals(app.getString(R.string.calibrate_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(offsets.contains("pitch."));
    }

    @Test
    public void updateOpensDownloadAddressInBrowser() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_update);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://vendor.example/downloads/attitude.apk", intent.getDataString());
    }

    @Test
    public void sendQnhReadingsIsHiddenAndSharesOnlyStoredReadings() {
        start();
        activity.invalidateOptionsMenu();
        idle();
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_send_data).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_send_data);
        assertEquals("Nothing to share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        prefs.edit().putInt("QNH_UPDATE_COUNT", 1).putFloat("QNH_1", 1020).commit();
        shadowOf(activity).clickMenuItem(R.id.action_send_data);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("QNH: 1020.0, "));
    }

    @Test
    public void preferencesChooseTheCurrentAircraftForTheTitle() {
        DatabaseHandler db = new DatabaseHandler(app);
        Table_Aircraft_Settings.getList(db, true);
        Table_Aircraft_Settings cessna = new Table_Aircraft_Settings();
        cessna.setFieldAeroplaneName("Cessna 152, G-ABCD");
        cessna.save(db);
        start();
        shadowOf(activity).clickMenuItem(R.id.action_preferences);
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Preferences.class.getName(), opened.intent.getComponent().getClassName());

        Preferences preferences = Robolectric.buildActivity(Preferences.class, opened.intent).setup().get();
        ListPreference current = (ListPreference) preferences.findPreference(Preferences.KEY_AEROPLANE_CURRENT_SETTINGS);
        assertEquals(2, current.getEntries().length);
        assertEquals("2 aircraft", preferences.findPreference(Preferences.KEY_AEROPLANE_SETTINGS_TEMPLATES).getSummary().toString());
        assertEquals("Tap to add airstrips", preferences.findPreference(Preferences.KEY_AIRSTRIP_SETTINGS).getSummary().toString());
        String id = String.valueOf(cessna.getID());
        // what the list's dialog does with a choice
        assertTrue(current.getOnPreferenceChangeListener().onPreferenceChange(current, id));
        current.setValue(id);
        assertEquals("Cessna 152, G-ABCD", current.getSummary().toString());

        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCallout"), "mMediaPlayer");
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cessna 152, G-ABCD", activity.getTitle().toString());
        assertEquals("the replaced callout's player is released", ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
