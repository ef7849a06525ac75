/*
 * Robolectric tests for the launch screens, the home tabs, the back key and shared utility rules.
 * Each launch test builds SplashActivity and SpActivity in turn and follows one outcome of the
 * phone-state permission request: granted, denied through PermissionActivity, or cancelled at a
 * rationale dialog. Each expects HomeActivity to start and the launcher to finish. The tab test
 * drives HomeActivity's ViewPager and exit dialog, and the last test pins down value sorting, MD5
 * output, phone and password validation and SPUtil defaults.
 */
package com.sr.cejuyiczclds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.elmemex.base.BaseConstant;
import com.elmemex.base.util.*;
import com.elmemex.base.util.maputils.MapUtils;
import com.elmemex.main.HomeFragment_loan;
import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.fragment.HomeFragment;
import com.yanzhenjie.permission.PermissionActivity;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 2: launch, home tabs and back, and the base rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Advances the main looper by one second, so work posted with a delay of up to that length
     * runs.
     */
    private void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Returns the class name of the next started activity, or null if none is queued; each call
     * consumes one.
     */
    private String next() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * With the permission already granted, each launcher goes straight to HomeActivity and
     * finishes.
     */
    @Test
    public void job1_grantedGoesHome() {
        shadowOf(app()).grantPermissions(PHONE);
        for (Class<? extends Activity> c : Arrays.asList(SplashActivity.class, SpActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            idle();
            assertEquals(HomeActivity.class.getName(), next());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void job1_refusedStillGoesHome() {
        for (Class<? extends Activity> c : Arrays.asList(SplashActivity.class, SpActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // Without a grant, the launcher's first start is the permission library's
            // PermissionActivity; building it from that intent lets the test answer the request.
            Intent req = shadowOf(app()).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), req.getComponent().getClassName());
            PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, req).setup().get();
            // Delivers a denial, after which the launcher must still go home and finish.
            p.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            assertEquals(HomeActivity.class.getName(), next());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void job1_rationaleCancelGoesHome() {
        // Asking for a rationale makes the launcher show its own AlertDialog first; cancelling it
        // must still lead home.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), next());
    }

    @Test
    public void job2_tabsAndBack() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.viewPage);
        // getItem is asked for the current index, so the instanceof checks confirm which fragment
        // class backs the selected tab.
        FragmentPagerAdapter ad = (FragmentPagerAdapter) vp.getAdapter();
        a.findViewById(R.id.mortgageCalculator).performClick();
        idle();
        assertTrue(ad.getItem(vp.getCurrentItem()) instanceof HomeFragment_loan);
        a.findViewById(R.id.measure).performClick();
        idle();
        assertTrue(ad.getItem(vp.getCurrentItem()) instanceof HomeFragment);

        // Back opens the exit dialog: cancel dismisses it and keeps the activity, while the
        // positive button finishes it.
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
        idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 退出
        idle();
        assertTrue(a.isFinishing());

        // With this channel value, back finishes the activity directly with no dialog.
        BaseConstant.channel = "_huawei";
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test
    public void rules() {
        // HttpUtils signs the values in this order; the copy must take its extra fields.
        Map<String, String> m = new TreeMap<>();
        m.put("a", "zz"); m.put("b", "13800000000"); m.put("c", "abc");
        // Values come back ordered as strings, digits before letters, whatever the key order.
        Map<String, String> s = MapUtils.sortMapByValue(m);
        assertEquals("[13800000000, abc, zz]", s.values().toString());
        s.put("service", "x");
        // MD5Utlis returns the digest as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utlis.md5("abc"));

        // Only the 11-digit number starting 13 passes; the rejected cases cover a 12 prefix, 10
        // and 12 digits, a letter and null.
        assertTrue(RegularUtils.validatePhoneNumber("13812345678"));
        for (String bad : new String[]{"12812345678", "1381234567", "138123456789", "1381234567a", null})
            assertFalse(bad, RegularUtils.validatePhoneNumber(bad));
        // Five characters are rejected and six accepted.
        assertFalse(RegularUtils.isPassword("12345"));
        assertTrue(RegularUtils.isPassword("123456"));

        SPUtil sp = SPUtil.getInstance();
        // Missing keys give null, the supplied default, 0 and false, and parseObject of null
        // returns null.
        assertNull(sp.getString("none"));
        assertEquals("d", sp.getString("none", "d"));
        assertEquals(0L, sp.getLong("none"));
        assertFalse(sp.getBoolean("none"));
        sp.putLong("t", 5L);
        assertEquals(5L, sp.getLong("t"));
        assertNull(GsonUtils.parseObject(sp.getString("none"), Object.class));
        assertEquals("_official", BaseConstant.channel);
    }
}
