package com.selvavia.attitude.orientation.fusions.util;

import android.hardware.SensorManager;

public class Util {

    private static final String tag = Util.class.getSimpleName();

    /**
     * Extrapolates Gravity acceleration components from a @{link Orientation} vector.
     *
     * @param orientation Orientation vector in form of azimuth, pitch, roll.
     */
    public static float[] getGravityFromOrientation(float[] orientation) {
        // Extract Gravity components
        float[] gravity = new float[3];
        // Only pitch (index 1) and roll (index 2) are used; azimuth does not change gravity. Level
        // device (0, 0) gives (0, 0, +9.81).
        gravity[0] = (float) (-SensorManager.GRAVITY_EARTH * Math.cos(orientation[1])
                * Math.sin(orientation[2]));
        // Pitch of pi/2 gives about (0, -9.81, 0).
        gravity[1] = (float) (-SensorManager.GRAVITY_EARTH * Math.sin(orientation[1]));
        gravity[2] = (float) (+SensorManager.GRAVITY_EARTH * Math.cos(orientation[1])
                * Math.cos(orientation[2]));
        // Return gravity vector
        return gravity;
    }
}
