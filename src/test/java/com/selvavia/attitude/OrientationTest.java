/*
 * Feeds synthetic accelerometer events through Robolectric's sensor manager into the orientation
 * provider and checks the orientation, pitch and roll it reports to a listener. The listener
 * stores only the last callback's values in fields, so each assertion reads the result of the
 * event just sent. Setup clears the provider's static singleton, so each test builds a new
 * provider bound to a fresh activity that has an accelerometer registered.
 */
package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.Surface;

import com.selvavia.attitude.orientation.Orientation;
import com.selvavia.attitude.orientation.OrientationListener;
import com.selvavia.attitude.orientation.OrientationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    private SensorManager sensors;
    private OrientationProvider provider;
    private Orientation orientation;
    private float pitch, roll;
    private Boolean calibrationSaved;

    private final OrientationListener listener = new OrientationListener() {
        public void onOrientationChanged(SensorEvent event, Orientation o, float p, float r, float balance) {
            orientation = o;
            pitch = p;
            roll = r;
        }
        public void onRawDataGyroscope(SensorEvent event) {}
        public void onCalibrationSaved(boolean status) { calibrationSaved = status; }
        public void onCalibrationReset(boolean status) {}
        public void testListen(float a, float b, float c, float d, float e, float f, String reason) {}
    };

    @Before
    public void listen() {
        // Clearing this field means getInstance cannot reuse a provider stored by an earlier test.
        ReflectionHelpers.setStaticField(OrientationProvider.class, "provider", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        provider = OrientationProvider.getInstance(activity);
        provider.startListening(listener);
    }

    /**
     * Sends one event with the given x, y and z to every registered listener, always with
     * timestamp 1.
     */
    private void accelerate(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, z})
                .setTimestamp(1).build());
    }

    @Test
    public void isLevelWithinTheAngleOfItsOwnAxis() {
        // Each case checks one orientation's isLevel against a tolerance of 2, with angles just
        // inside or beyond it.
        assertTrue(Orientation.LANDING.isLevel(179, 1, 50, 2));
        assertFalse(Orientation.LANDING.isLevel(90, 1, 0, 2));
        assertFalse(Orientation.LANDING.isLevel(0, 3, 0, 2));
        assertTrue(Orientation.TOP.isLevel(90, 90, 1, 2));
        assertFalse(Orientation.BOTTOM.isLevel(0, 0, 3, 2));
        assertTrue(Orientation.LEFT.isLevel(-179, 90, 90, 2));
        assertFalse(Orientation.RIGHT.isLevel(90, 0, 0, 2));
    }

    @Test
    public void accelerometerReadingsClassifyTheOrientation() {
        // Gravity along +z is expected to read as LANDING, +y as TOP, +x as RIGHT, −x as LEFT and
        // −y as BOTTOM. The last reading is also expected to give pitch 92.92 and roll 0.
        accelerate(0, 0, 9.81f);
        assertEquals(Orientation.LANDING, orientation);
        accelerate(0, 9.81f, 0.5f);
        assertEquals(Orientation.TOP, orientation);
        accelerate(9.81f, 0, 0.5f);
        assertEquals(Orientation.RIGHT, orientation);
        accelerate(-9.81f, 0, 0.5f);
        assertEquals(Orientation.LEFT, orientation);
        accelerate(0, -9.81f, 0.5f);
        assertEquals(Orientation.BOTTOM, orientation);
        assertEquals(92.92, pitch, 0.05);
        assertEquals(0, roll, 0.05);
    }

    @Test
    public void aNewActivityGetsAProviderThatFollowsItsDisplayRotation() {
        // The old provider stops before a screen turned by 90 degrees builds its own. The new
        // provider's readings must follow the new rotation, so gravity along +x now reads as TOP
        // instead of RIGHT.
        provider.stopListening(); // as the first screen's onPause does
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Activity turned = Robolectric.buildActivity(Activity.class).setup().get();
        OrientationProvider.getInstance(turned).startListening(listener);
        accelerate(9.81f, 0, 0.5f); // upright for the turned screen
        assertEquals(Orientation.TOP, orientation);
    }

    @Test
    public void savedCalibrationIsSubtractedFromLaterReadings() {
        // The first reading after saveCalibration is expected to report pitch 0 and confirm the
        // save. A flat reading afterwards is expected at pitch 30.03 and roll −17.15 relative to
        // that baseline.
        provider.saveCalibration();
        accelerate(2.5f, 4.9f, 8.1f);
        assertEquals(Boolean.TRUE, calibrationSaved);
        assertEquals(0, pitch, 0.001);
        accelerate(0, 0, 9.81f);
        assertEquals(30.03, pitch, 0.05);
        assertEquals(-17.15, roll, 0.05);
        // Twenty identical readings are expected to leave getSensibility at 0.
        for (int i = 0; i < 20; i++) accelerate(0, 0, 9.81f);
        assertEquals("a steady reading is no change", 0, provider.getSensibility(), 0);
    }
}
