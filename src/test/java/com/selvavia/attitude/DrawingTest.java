/*
 * Checks how the attitude painter hands orientation and GPS values to its drawer, and how the
 * drawer marks a readout that has no data. The painter helper builds a painter on a fresh
 * SurfaceView at 480×800 with animations on or off. Tests drive it through its listener methods,
 * then read the drawer's private fields by reflection.
 */
package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.selvavia.attitude.attitude_drawer.SurfaceAttitudeDrawer;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudePainter;
import com.selvavia.attitude.db.Table_Aircraft_Settings;
import com.selvavia.attitude.orientation.Orientation;
import com.selvavia.attitude.utilities.SmoothAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only disableAnimations varies between tests; every other constructor argument is the same
     * for all of them.
     */
    private SurfaceAttitudePainter painter(boolean disableAnimations) {
        SurfaceAttitudePainter painter = new SurfaceAttitudePainter(new SurfaceView(app).getHolder(), app,
                new Handler(Looper.getMainLooper()), 480, 800, SmoothAnimation.MEDIUM, 300, disableAnimations,
                true, true, true, true, true, true, null, 1013);
        painter.setSurfaceSize(480, 800);
        return painter;
    }

    private static float field(Object target, String name) {
        return ReflectionHelpers.<Float>getField(target, name);
    }

    @Test
    public void painterEasesChangesAndSnapsLargeJumps() {
        // From rest, one run is expected to move pitch to 20/35 ≈ 0.571 and altitude to 400/35 ≈
        // 11.43, a fraction of the gap. The later jumps to 150 and 1200 are expected to be reached
        // in a single run.
        SurfaceAttitudePainter painter = painter(false);
        SurfaceAttitudeDrawer drawer = painter.getDrawer();
        painter.onOrientationChanged(Orientation.TOP, 20, 0, 0);
        painter.onGPSChanged(400, 0);
        painter.run();
        assertEquals(20 / 35.0, field(drawer, "mPitch"), 0.001);
        assertEquals(400 / 35.0, field(drawer, "mAltitude"), 0.001);
        painter.onOrientationChanged(Orientation.TOP, 150, 0, 0);
        painter.onGPSChanged(1200, 0);
        painter.run();
        assertEquals(150, field(drawer, "mPitch"), 0.001);
        assertEquals(1200, field(drawer, "mAltitude"), 0.001);
    }

    @Test
    public void simpleRenderingShowsTargetsAtOnce() {
        SurfaceAttitudePainter painter = painter(true);
        SurfaceAttitudeDrawer drawer = painter.getDrawer();
        painter.onOrientationChanged(Orientation.TOP, 20, 10, 1);
        painter.onSkipChanged(1.5f);
        painter.onGPSChanged(100, 50);
        // With animations disabled, the values are expected to reach the drawer exactly, with no
        // easing, once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, field(drawer, "mPitch"), 0);
        assertEquals(10, field(drawer, "mRoll"), 0);
        assertEquals(1.5, field(drawer, "mSkip"), 0);
        assertEquals(100, field(drawer, "mAltitude"), 0);
        assertEquals(50, field(drawer, "mSpeed"), 0);
    }

    /**
     * Draws one frame of a fresh 480×800 drawer into a bitmap and returns the pixel at the centre
     * of the inner temperature box. Speed settings from a default aircraft row are set before
     * drawing.
     */
    private static int centreOfTemperatureBox(boolean hasTemperature) {
        SurfaceAttitudeDrawer drawer = new SurfaceAttitudeDrawer(RuntimeEnvironment.getApplication(), 480, 800);
        drawer.updateSpeedSettings(new Table_Aircraft_Settings());
        drawer.updateHasTemperature(hasTemperature);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        drawer.onDraw(new Canvas(bitmap));
        RectF box = ReflectionHelpers.getField(drawer, "rectTemperatureInner");
        return bitmap.getPixel((int) box.centerX(), (int) box.centerY());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readoutWithoutDataIsCrossedOut() {
        int crossed = centreOfTemperatureBox(false);
        assertTrue(Color.red(crossed) > 200 && Color.green(crossed) < 80);
        int shown = centreOfTemperatureBox(true);
        assertFalse(Color.red(shown) > 200 && Color.green(shown) < 80);
    }
}
