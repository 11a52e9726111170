package com.selvavia.attitude.orientation.fusions.filter;

/**
 * A filter over sensor samples, as LinearAcceleration and OrientationProvider use it. Nothing in
 * the app creates one yet.
 */
public abstract class BaseFilter {
    public abstract float[] filter(float[] values);

    public abstract void setTimeConstant(float timeConstant);

    public abstract void reset();
}
