// Stand-in for the XXPermissions library (com.hjq.permissions, not served): the grant callback.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Called with the granted permissions; all is true when every asked permission is granted. */
    void onGranted(List<String> permissions, boolean all);
}
