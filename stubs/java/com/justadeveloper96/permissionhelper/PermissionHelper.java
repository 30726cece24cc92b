// Stand-in for PermissionHelper (com.justadeveloper96.permissionhelper), not served by any
// registry: asks a fragment's runtime permissions and reports the outcome to a listener.
package com.justadeveloper96.permissionhelper;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface PermissionsListener {
        void onPermissionGranted(int requestCode);

        /** The permissions were denied and the system will not ask for them again. */
        void onPermissionRejectedManyTimes(List<String> rejectedPerms, int requestCode);
    }

    private final Fragment fragment;

    public PermissionsListener listener;

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public PermissionHelper setListener(PermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    /** Reports a grant at once when every permission is held; otherwise asks the user. */
    public void requestPermission(String[] permissions, int requestId) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onPermissionGranted(requestId);
        } else {
            fragment.requestPermissions(missing.toArray(new String[0]), requestId);
        }
    }

    /**
     * To be called from the fragment's onRequestPermissionsResult. All granted: onPermissionGranted.
     * Some denied for good (no rationale to show any more): onPermissionRejectedManyTimes with
     * those. Denied but still askable, or a cancelled request: nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) return;
        List<String> rejectedForGood = new ArrayList<>();
        boolean allGranted = true;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (!fragment.shouldShowRequestPermissionRationale(permissions[i])) {
                    rejectedForGood.add(permissions[i]);
                }
            }
        }
        if (listener == null) return;
        if (allGranted) {
            listener.onPermissionGranted(requestCode);
        } else if (!rejectedForGood.isEmpty()) {
            listener.onPermissionRejectedManyTimes(rejectedForGood, requestCode);
        }
    }
}
