/*
 * Estimates gravity by running a copy of each accelerometer sample through an averaging filter,
 * and the base class subtracts that estimate to leave linear acceleration.
 */
package com.selvavia.attitude.orientation.fusions.linearacceleration;

import com.selvavia.attitude.orientation.fusions.filter.averaging.AveragingFilter;

public class LinearAccelerationAveraging extends LinearAcceleration {

	/**
	 * Performs linear acceleration (without gravity) calculation
	 */

    public LinearAccelerationAveraging(AveragingFilter filter) {
        super(filter);
    }

    public float[] getGravity(float[] in) {
        return filter.filter(in);
    }
}
