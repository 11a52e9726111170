package com.selvavia.attitude.orientation.fusions.linearacceleration;

import com.selvavia.attitude.orientation.fusions.filter.BaseFilter;

import java.util.Arrays;

/**
 * Base for removing gravity from accelerometer samples. Subclasses decide how gravity is
 * estimated; the subtraction is shared here.
 */
public abstract class LinearAcceleration {

	/**
	 * Performs linear acceleration (without gravity) calculation
	 */

	private static final String tag = LinearAcceleration.class.getSimpleName();

    /**
     * One array reused by every call to filter(): each call overwrites the previous result, so
     * callers must copy it if they keep it.
     */
    private float output[] = new float[] { 0, 0, 0 };
    protected BaseFilter filter;

    public LinearAcceleration(BaseFilter filter) {
        this.filter = filter;
    }

    abstract public float[] getGravity(float[] in);

    /**
     * Applies a low-pass filter to input data to isolate gravity component.
     * Then subtracts Gravity to retain linear acceleration.
     *
     * @param in Input data from accelerometer.
     * @return Linear acceleration values.
     */
    public float[] filter(float[] in) {
        // Obtain gravity from a local copy of the raw input data
        float[] gravity = getGravity(Arrays.copyOf(in, in.length));

        // Subtract gravity
        output[0] = in[0] - gravity[0];
        output[1] = in[1] - gravity[1];
        output[2] = in[2] - gravity[2];

        return output;
    }

    public void setTimeConstant(float timeConstant) {
        filter.setTimeConstant(timeConstant);
    }

    public void reset() {
        this.filter.reset();
    }
}
