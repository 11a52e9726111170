package com.selvavia.attitude.attitude_drawer;

/**
 * Callback type that SurfaceAttitude hands to its painter on each touch-down.
 */
public interface AttitudeListeners {

    void onQNHClick();

}
