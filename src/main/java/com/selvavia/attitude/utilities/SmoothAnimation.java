/*
 * Pairs each smoothing level with a string resource for its summary and a numeric coefficient,
 * which runs from 100 for VHIGH down to 8 for VLOW.
 */
package com.selvavia.attitude.utilities;

import com.selvavia.attitude.R;

public enum SmoothAnimation {
    VHIGH(R.string.animation_very_high_summary,100d),
    HIGH(R.string.animation_high_summary,50d),
    MEDIUM(R.string.animation_medium_summary,35d),
    LOW(R.string.animation_low_summary,15d),
    VLOW(R.string.animation_very_low_summary,8d);

    private double coeff;
    private int summary;

    /**
     * The arguments come in the order summary then coefficient, which is the reverse of the field
     * order above.
     */
    private SmoothAnimation(int summary, double coeff) {
        this.summary = summary;
        this.coeff = coeff;
    }

    public double getCoeff() {
        return coeff;
    }

    public int getSummary() {
        return summary;
    }
}
