/*
 * Callbacks through which the provider passes corrected angles and pose for each sensor event, raw
 * gyroscope events, and the outcome of saving or resetting calibration.
 */
package com.selvavia.attitude.orientation;

import android.hardware.SensorEvent;

public interface OrientationListener {
	void onOrientationChanged(SensorEvent event,Orientation orientation,float pitch,float roll,float balance);
	void onRawDataGyroscope(SensorEvent event);
	void onCalibrationSaved(boolean status);
	void onCalibrationReset(boolean status);
	void testListen(float roll, float pitch, float balance, float oldRoll, float oldPitch, float oldBalance, String reason);
}
