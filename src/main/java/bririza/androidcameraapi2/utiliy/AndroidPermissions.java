/*
 * Wraps the runtime permission calls for one activity: checkPermissions fills a list of the
 * permissions not yet granted, requestPermissions asks the system for exactly that list, and
 * areAllRequiredPermissionsGranted reads the answer. A request must follow a check, because it
 * sends whatever the last check left in the list, and that list is empty before any check.
 */
package bririza.androidcameraapi2.utiliy;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidPermissions{

    private String mRequiredPermissions[] = null;
    private List<String> mPermissionsToRequest = new ArrayList<>();
    private Activity mContext;
    public AndroidPermissions(Activity context, String ... permissions){
        this.mContext = context;
        this.mRequiredPermissions = permissions;
    }

    public boolean checkPermissions(){
        // Cleared first so permissions granted since the previous check are not asked for again.
        mPermissionsToRequest.clear();
        for(String permission : mRequiredPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionsToRequest.add(permission);
            }
        }

        if(mPermissionsToRequest.isEmpty())
            return true;

        return false;
    }

    public void requestPermissions(int requestCode){
        String[] permissions = mPermissionsToRequest.toArray(new String[mPermissionsToRequest.size()]);
        StringBuilder output = new StringBuilder();
        output.append("Requesting permissions:\n");
        for(String s : permissions){
            output.append(s).append("\n");
        }
        Log.i(getClass().getSimpleName(), output.toString());
        ActivityCompat.requestPermissions(mContext, permissions, requestCode);
    }

    public boolean areAllRequiredPermissionsGranted(int[] grantResults){
        // A missing or empty result counts as refused, so an interrupted request never reads as
        // granted.
        if (grantResults == null || grantResults.length == 0)
            return false;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
