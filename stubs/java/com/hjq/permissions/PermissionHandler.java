// Stand-in for the XXPermissions library (com.hjq.permissions, not served): makes the runtime
// request through a headless fragment and reports what was granted.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.List;

public final class PermissionHandler {
    private PermissionHandler() {
    }

    /** The interceptor is taken for the library's signature; the result goes to callback. */
    public static void request(Activity activity, List<String> allPermissions, OnPermissionCallback callback,
                               OnPermissionInterceptor interceptor) {
        RequestFragment f = new RequestFragment();
        f.permissions = allPermissions.toArray(new String[0]);
        f.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(f, "permission").commitNow();
        f.requestPermissions(f.permissions, 1);
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int code, @NonNull String[] asked, @NonNull int[] results) {
            List<String> granted = new ArrayList<>();
            for (int i = 0; i < asked.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) granted.add(asked[i]);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null && !granted.isEmpty()) {
                callback.onGranted(granted, granted.size() == asked.length);
            }
        }
    }
}
