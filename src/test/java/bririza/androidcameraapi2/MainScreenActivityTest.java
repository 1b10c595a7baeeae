/*
 * Checks, on Robolectric, how MainScreenActivity asks for runtime permissions and when it shows
 * the camera screen. The first test grants CAMERA beforehand and expects a request for just the
 * other three. It also expects no fragment until PermissionDialog answers Allow. The second
 * answers Deny and expects no new request while that answer is handled, then at the next resume a
 * request for only what is still missing. Both drive the lifecycle through an ActivityController,
 * so the order of pause and resume calls is what the activity sees.
 */
package bririza.androidcameraapi2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import bririza.androidcameraapi2.camera2.Camera2BasicFragment;
import bririza.androidcameraapi2.utiliy.CameraUtility;
import phone.CameraHardware;
import phone.Gallery;
import phone.PermissionDialog;
import phone.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    public void requestsOnlyMissingPermissionsThenShowsTheCameraScreenOnce() {
        CameraHardware.install(2);
        Gallery.install();
        // Only the parent is made here; the wait below takes the store directory's own appearance
        // as the sign that the camera screen has started.
        new File(CameraUtility.storeDirectory).getParentFile().mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        MainScreenActivity activity = controller.get();

        // CAMERA was granted before setup, so it is left out of the request; the other three come
        // in this order.
        assertArrayEquals(new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE,
                permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Other window flags may be set too, so only these two bits are compared.
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));

        PermissionDialog.answer(controller, true);
        // This extra pause and resume, with every permission now granted, checks that a later
        // resume does not add the screen again: the container must still hold one child.
        controller.pause().resume();
        StartApp.waitUntil(() -> new File(CameraUtility.storeDirectory).isDirectory());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof Camera2BasicFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aRefusalIsNotAskedAgainAtOnceButAtALaterResume() {
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        // Granting these after the first request means the repeat below must ask for the two
        // storage permissions only.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA, permission.RECORD_AUDIO);
        PermissionsRequest refused = shadowOf(controller.get()).getLastRequestedPermission();
        PermissionDialog.answer(controller, false);
        // The same request object means the activity made no new one while the Deny answer was
        // handled.
        assertSame(refused, shadowOf(controller.get()).getLastRequestedPermission());

        controller.pause().resume();
        assertArrayEquals(new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertNull(controller.get().getFragmentManager().findFragmentById(R.id.container));
    }
}
