/*
 * Starts the manifest's launcher activity under Robolectric and calls the attitude SurfaceView's
 * holder callbacks so its painter starts. It then lets 500 ms of main-looper time pass and
 * composites the window and the drawer's output into one bitmap. Finally it prints the visible
 * texts and the drawer's state. The drawer is reached through the surface's private painter field,
 * and its values are read after the idle so they include what the painter did in that time.
 */
package com.selvavia.attitude;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavia.attitude.attitude_drawer.SurfaceAttitude;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudeDrawer;
import com.selvavia.attitude.attitude_drawer.SurfaceAttitudePainter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start command (see README): `mvn test -Dtest=StartApp`. It starts the launcher
 * activity in Robolectric as Android would, prints what the screen shows and writes a picture of
 * the window to target/attitude-view.png. Robolectric gives a SurfaceView no canvas, so this does
 * the compositor's part: it creates the surface and draws what the painter draws at its place.
 * The build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land-xxhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package's launch intent by name, which is why the
        // unchecked cast is suppressed.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        SurfaceAttitude surface = activity.findViewById(R.id.level);
        // Each registered callback gets surfaceCreated and then surfaceChanged with the view's
        // laid-out size. This is the order the system uses when a surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        // Half a second of looper time lets the painter's posted work run before the frame is
        // captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SurfaceAttitudeDrawer drawer = ReflectionHelpers.<SurfaceAttitudePainter>getField(surface, "painter").getDrawer();

        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // The window is drawn first and the drawer's frame on top of it. The frame is moved to the
        // surface's position in the window and clipped to its bounds, so it covers only the area
        // where the surface sits.
        window.draw(canvas);
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        canvas.translate(at[0], at[1]);
        canvas.clipRect(0, 0, surface.getWidth(), surface.getHeight());
        drawer.onDraw(canvas);
        // The path is relative to the working directory, so the target folder must already exist
        // or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/attitude-view.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Started " + launcher.getSimpleName() + " (" + window.getWidth() + "x" + window.getHeight() + ")");
        System.out.println("Title: " + activity.getTitle());
        printTexts(window);
        System.out.println("Attitude display: pitch " + ReflectionHelpers.getField(drawer, "mPitch")
                + ", roll " + ReflectionHelpers.getField(drawer, "mRoll")
                + ", heading " + ReflectionHelpers.getField(drawer, "mBalance")
                + ", QNH " + drawer.getQNH());
        // Each name maps to a boolean field on the drawer named "has" plus that name, printed as
        // shown or crossed out.
        for (String readout : new String[]{"PitchRoll", "Balance", "Skip", "Speed", "Altitude", "Temperature"}) {
            boolean has = ReflectionHelpers.getField(drawer, "has" + readout);
            System.out.println("  " + readout + (has ? ": shown" : ": crossed out (no data)"));
        }
        System.out.println("Picture of the window: target/attitude-view.png");
    }

    /**
     * Walks the view tree depth first and prints only non-empty text. A view that isn't visible is
     * skipped together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
