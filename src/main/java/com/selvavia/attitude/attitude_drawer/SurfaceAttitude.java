/*
 * Hosts the attitude display on a SurfaceView and relays settings, sensor readings and taps to a
 * SurfaceAttitudePainter that exists only while the surface does. The painter is built in
 * surfaceCreated from the current feature flags, aircraft settings, QNH and frame rate, plus two
 * stored animation preferences. It is paused, cleaned and dropped in surfaceDestroyed. Each update
 * method stores its value first and then forwards it to the painter's drawer if a painter exists,
 * so values set while there is no surface still reach the next painter. Sensor and GPS readings
 * are forwarded only while a painter exists, and QNH is the one reading also kept for later.
 */
package com.selvavia.attitude.attitude_drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selvavia.attitude.activity.Preferences;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.orientation.Orientation;
import com.selvavia.attitude.utilities.SmoothAnimation;

public class SurfaceAttitude extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    private SurfaceAttitudePainter painter;
    /**
     * Handed to the painter as given; setFrameRate changes it for the current painter and for any
     * later one.
     */
    private int frameRate = 300;
    private boolean hasPitchRoll = false;
    private boolean hasBalance = false;
    private boolean hasSkip = false;
    private boolean hasAltitude = false;
    private boolean hasTemperature = false;
    private boolean hasSpeed = false;
    private Table_Aircraft_Settings mSpeedSettings;
    /**
     * Holds the last QNH from onQNHChanged, 0 until one arrives, and is passed to each new
     * painter.
     */
    private float qnh = 0;

    /**
     * This may stay null, in which case null is passed to the painter on touch.
     */
    private AttitudeListeners mAttitudeListeners = null;

    public SurfaceAttitude(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setOnTouchListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (painter != null) {
            // Losing window focus pauses drawing, and regaining it passes false to resume.
            painter.pause(!hasFocus);
        }
    }

    public void setListener(AttitudeListeners listeners) {
        this.mAttitudeListeners = listeners;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (painter != null) {
            // A size change before the painter exists is ignored, because surfaceCreated sizes the
            // painter from getWidth and getHeight.
            painter.setSurfaceSize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A painter is built only when none exists, so a repeated surfaceCreated without a
        // surfaceDestroyed in between keeps the old painter and its settings.
        if (painter == null) {
            // A stored smooth-animation string that matches no SmoothAnimation constant makes
            // valueOf throw IllegalArgumentException; with no stored value, "MEDIUM" is used.
            painter = new SurfaceAttitudePainter(holder, getContext(), new Handler(),
                    getWidth(), getHeight(),
                    SmoothAnimation.valueOf(prefs.getString(Preferences.KEY_SMOOTH_ANIMATION, "MEDIUM")),
                    frameRate,
                    prefs.getBoolean(Preferences.KEY_DISABLE_ANIMATIONS, false),
                    hasPitchRoll,
                    hasBalance,
                    hasSkip,
                    hasSpeed,
                    hasAltitude,
                    hasTemperature,
                    mSpeedSettings,
                    qnh
            );
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (painter != null) {
            // After pause and clean, clearing the field turns every forwarding method below into a
            // no-op until the next surfaceCreated.
            painter.pause(true);
            painter.clean();
            painter = null;
        }
        System.gc();
    }

    public void updateHasPitchRoll(final boolean enable) {
        // The flag is kept so the next painter starts with it even when no painter exists now, and
        // each update method below follows the same pattern.
        hasPitchRoll = enable;
        if (painter != null) {
            painter.getDrawer().updateHasPitchRoll(hasPitchRoll);
        }
    }

    public void updateHasBalance(final boolean enable) {
        hasBalance = enable;
        if (painter != null) {
            painter.getDrawer().updateHasBalance(hasBalance);
        }
    }

    public void updateHasSkip(final boolean enable) {
        hasSkip = enable;
        if (painter != null) {
            painter.getDrawer().updateHasSkip(hasSkip);
        }
    }

    public void updateHasAltitude(final boolean enable) {
        hasAltitude = enable;
        if (painter != null) {
            painter.getDrawer().updateHasAltitude(hasAltitude);
        }
    }

    public void updateHasSpeed(final boolean enable) {
        hasSpeed = enable;
        if (painter != null) {
            painter.getDrawer().updateHasSpeed(hasSpeed);
        }
    }

    public void updateSpeedSettings(Table_Aircraft_Settings settings) {
        mSpeedSettings = settings;
        if (painter != null) {
            painter.getDrawer().updateSpeedSettings(mSpeedSettings);
        }
    }

    public void updateHasTemperature(final boolean enable) {
        hasTemperature = enable;
        if (painter != null) {
            painter.getDrawer().updateHasTemperature(hasTemperature);
        }
    }

    public void setFrameRate(int rate) {
        frameRate = rate;
        if (painter != null) {
            painter.setFrameRate(frameRate);
        }
    }

    /**
     * Unlike the settings above, readings are not stored, so any that arrive while there is no
     * painter are lost.
     */
    public void onOrientationChanged(final Orientation orientation, float pitch, float roll, float balance) {
        if (painter != null) {
            painter.onOrientationChanged(orientation, pitch, roll, balance);
        }
    }

    public void onSkipChanged(final float skip) {
        if (painter != null) {
            painter.onSkipChanged(skip);
        }
    }

    public void onGPSChanged(float speedInKnots, float altitudeInFeet) {
        if (painter != null) {
            painter.onGPSChanged(speedInKnots, altitudeInFeet);
        }
    }

    public void onTemperatureChanged(float tempInCelsius) {
        if (painter != null) {
            painter.onTemperatureChanged(tempInCelsius);
        }
    }

    public void onQNHChanged(float QNH) {
        // QNH is the one reading kept, so a rebuilt painter starts with the latest value.
        qnh = QNH;
        if (painter != null) {
            painter.onQNHChanged(QNH);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the touch-down is forwarded, with coordinates truncated to whole pixels, so 120.7
        // becomes 120.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (painter != null) {
                painter.onTouch((int)event.getX(), (int)event.getY(), mAttitudeListeners);
            }
        }
        // Returning true consumes the gesture, so its later move and up events also come to this
        // listener.
        return true;
    }

}
