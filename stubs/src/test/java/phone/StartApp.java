/*
 * Launches MainScreenActivity after CameraHardware.install and Gallery.install, then answers the
 * permission dialog with Allow. It waits until ShadowCaptureSession.latest has a repeating
 * request, polling up to 500 times with 10 ms sleeps (about five seconds), and then saves the
 * drawn screen as a PNG.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;

import bririza.androidcameraapi2.MainScreenActivity;
import bririza.androidcameraapi2.R;

/**
 * The app's start on Robolectric, with the phone's stand-ins: it launches MainScreenActivity,
 * answers the permission dialog with Allow, lets the renderer give the preview its surface, and
 * writes a picture of the screen to target/screen.png. Tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCaptureSession.class, ShadowJpegImage.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<MainScreenActivity> controller = launch(2);
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        System.out.println("In R.id.container: "
                + controller.get().getFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Starts the app on a phone with {@code cameras} cameras as a user does, allowing what it asks
     * for, and returns once the preview runs.
     */
    public static ActivityController<MainScreenActivity> launch(int cameras) {
        CameraHardware.install(cameras);
        Gallery.install();
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        PermissionDialog.answer(controller, true);
        shadowOf(Looper.getMainLooper()).idle();
        showThePreview(controller.get());
        return controller;
    }

    /** Lets the renderer give the camera screen its surface and returns once the preview runs. */
    public static void showThePreview(Activity activity) {
        Renderer.drawFrame(activity.getWindow().getDecorView());
        waitUntil(() -> ShadowCaptureSession.latest != null
                && ShadowCaptureSession.latest.getRepeatingRequest() != null);
    }

    /** Runs the main looper, while the camera works on its own thread, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting for the app");
    }
}
