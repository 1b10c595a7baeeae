/*
 * Hosts the camera screen: on every resume it checks camera, storage and audio permissions, and
 * only when all four are granted does it create the photo directory and put a new camera fragment
 * into the container. Missing permissions are requested from the system, and the answer comes back
 * through onRequestPermissionsResult. A refusal sets a flag that makes the next resume skip the
 * request once, so the user can leave. mPermissions is built in onCreate and read on each resume,
 * so it is always set by then.
 */
package bririza.androidcameraapi2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;

import bririza.androidcameraapi2.camera2.Camera2BasicFragment;
import bririza.androidcameraapi2.utiliy.AndroidPermissions;
import bririza.androidcameraapi2.utiliy.CameraUtility;

public class MainScreenActivity extends Activity{

    private final String TAG = "MainScreenActivity";

    private static final int PERMISSIONS_REQUEST_CODE = 382425;
    AndroidPermissions mPermissions;
    private boolean mPermissionsRefused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen_activity);
        // The two flags keep the display awake while the preview runs and hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mPermissions = new AndroidPermissions(this, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPermissions.checkPermissions()) {
            createDirectory();
            // This runs on every resume that finds the permissions granted, so each one swaps in a
            // fresh fragment, and the directory thread is not awaited first.
            openCameraFragment();
        } else if (mPermissionsRefused) {
            // The resume that follows a refusal asks nothing, or the dialog would come back at once
            // and never let the user out; a later resume asks again.
            mPermissionsRefused = false;
        } else {
            Log.i(TAG, "Some needed permissions are missing. Requesting them.");
            mPermissions.requestPermissions(PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A refusal is only noted here; the resume that follows skips the request, and a later
        // one repeats the check and the request.
        if (!mPermissions.areAllRequiredPermissionsGranted(grantResults)) {
            Log.i(TAG, "Some needed permissions are missing. Requesting them.");
            mPermissionsRefused = true;
        }
    }

    private void openCameraFragment(){
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void createDirectory(){
        // mkdir makes only the last folder level, so the DCIM folder above it must already exist;
        // a failed mkdir is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(CameraUtility.storeDirectory);
                if (!file.exists())
                    file.mkdir();
            }
        }).start();
    }
}
