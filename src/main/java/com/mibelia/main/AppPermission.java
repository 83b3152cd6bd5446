/*
 * Checks the external-storage write permission and starts the runtime request when it is missing
 * on API 23 or later; older versions always pass.
 */
package com.mibelia.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppPermission {

    /**
     * 检查外部存储写权限，没有时向用户申请
     */
    public static boolean isGrantExternalRW(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            // false only means the request has started. The user's answer arrives later in the
            // activity's onRequestPermissionsResult with request code 1.
            return false;
        }
        return true;
    }
}
