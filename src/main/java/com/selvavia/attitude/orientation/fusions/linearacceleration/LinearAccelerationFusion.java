package com.selvavia.attitude.orientation.fusions.linearacceleration;

import com.selvavia.attitude.orientation.fusions.filter.fusion.OrientationFusion;
import com.selvavia.attitude.orientation.fusions.util.Util;

/**
 * Performs linear acceleration (without gravity) calculation
 */
public class LinearAccelerationFusion extends LinearAcceleration {

    /**
     * Constructor
     * @param fusion Orientation fusion algorithm used to detect Device orientation
     */
    public LinearAccelerationFusion(OrientationFusion fusion) {
        super(fusion);
    }

    /**
     * Calculates gravity vector
     */
    @Override
    public float[] getGravity(float[] in) {
        // Estimate orientation
        float[] orientation = filter.filter(in);

        // Return gravity vector
        return Util.getGravityFromOrientation(orientation);
    }
}
