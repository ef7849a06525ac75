// Stand-in for the XXPermissions library (com.hjq.permissions, not served): asked before the
// runtime request; it starts the request itself through PermissionHandler.request.
package com.hjq.permissions;

import android.app.Activity;
import java.util.List;

public interface OnPermissionInterceptor {
    void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback);
}
