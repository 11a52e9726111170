package com.selvavia.attitude.orientation.fusions.filter.fusion;

import com.selvavia.attitude.orientation.fusions.filter.BaseFilter;

/**
 * A filter that fuses gyroscope rates with acceleration and magnetic field into an orientation
 * (azimuth, pitch, roll), as OrientationProvider and LinearAccelerationFusion use it.
 */
public abstract class OrientationFusion extends BaseFilter {
    public abstract void setAcceleration(float[] acceleration);

    public abstract void setMagneticField(float[] magneticField);

    public abstract float[] getMagneticField();
}
