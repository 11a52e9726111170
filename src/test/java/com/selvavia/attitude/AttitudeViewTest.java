package com.selvavia.attitude;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;

import com.selvavia.attitude.activity.AttitudeView;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitude;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudeDrawer;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudePainter;
import com.selvavia.attitude.orientation.OrientationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AttitudeViewTest {

    @Before
    public void freshProvider() {
        // OrientationProvider keeps the first activity in a static; each test starts a new app
        ReflectionHelpers.setStaticField(OrientationProvider.class, "provider", null);
    }

    static SurfaceAttitudeDrawer createSurface(AttitudeView activity) {
        SurfaceAttitude surface = activity.findViewById(R.id.level);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 480, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SurfaceAttitudePainter painter = ReflectionHelpers.getField(surface, "painter");
        return painter.getDrawer();
    }

    @Test
    public void startShowsAircraftTitleAndCrossedOutReadouts() {
        AttitudeView activity = Robolectric.buildActivity(AttitudeView.class).setup().get();
        SurfaceAttitudeDrawer drawer = createSurface(activity);
        assertEquals("My Aircraft", activity.getTitle().toString());
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasSpeed"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasAltitude"));
        assertFalse(ReflectionHelpers.<Boolean>getField(drawer, "hasTemperature"));
    }
}
