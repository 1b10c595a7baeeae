package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Stand-in for the phone's permission dialog: it covers the activity, and the user's answer
 * grants (Allow) or refuses (Deny) each permission last requested; then it closes.
 */
public final class PermissionDialog {

    private PermissionDialog() {
    }

    public static void answer(ActivityController<? extends Activity> controller, boolean allow) {
        Activity activity = controller.get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission gets the same answer, where the real dialog asks about each in turn.
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }
}
