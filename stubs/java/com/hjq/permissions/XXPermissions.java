// Stand-in for the XXPermissions library (com.hjq.permissions, not served): the request builder.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment);
    }

    public XXPermissions permission(List<String> list) {
        permissions.addAll(list);
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /** All granted: straight to the callback; otherwise the interceptor (or the runtime request). */
    public void request(OnPermissionCallback callback) {
        FragmentActivity activity = fragment.requireActivity();
        boolean all = true;
        for (String p : permissions) {
            // Every name is checked as a plain runtime permission, while XXPermissions also
            // handles special ones such as SYSTEM_ALERT_WINDOW through settings screens.
            all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            callback.onGranted(permissions, true);
        } else if (interceptor != null) {
            interceptor.launchPermissionRequest(activity, permissions, callback);
        } else {
            PermissionHandler.request(activity, permissions, callback, null);
        }
    }
}
