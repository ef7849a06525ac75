/*
 * Robolectric tests of the mortgage screen reached from HomeActivity. openTab opens the tab, calc
 * fills amount and rate and reads back the monthly, interest and total fields, and open returns
 * the latest dialog after a click. The expected figures show the amount is read in units of ten
 * thousand: an input of 100 gives a total of 1910616.19, of which 910616.19 is interest, which
 * leaves 1,000,000 of principal.
 */
package com.elmemex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.contrarywind.view.WheelView;
import com.sr.cejuyiczclds.activity.HomeActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the mortgage calculator tab. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {
    private Activity a;

    @Before
    public void openTab() {
        a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.mortgageCalculator).performClick();
        // Idles the main looper so work posted by the tab switch finishes before any view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private String calc(String amount, String rate) {
        ((TextView) a.findViewById(R.id.loanAmount)).setText(amount);
        ((TextView) a.findViewById(R.id.loanRate)).setText(rate);
        a.findViewById(R.id.loanCalculate).performClick();
        // The fields are joined with single spaces, so three empty fields give two spaces.
        return text(R.id.loanMonthly) + " " + text(R.id.loanInterest) + " " + text(R.id.loanTotal);
    }

    private Dialog open(int id) {
        a.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void job1_bothMethods() {
        assertEquals("30年 等额本息", text(R.id.loanYears) + " " + text(R.id.loanMethod));
        // With equal payments, 1,000,000 at 4.9% a year over 360 months gives 5307.27 a month.
        assertEquals("5307.27 910616.19 1910616.19", calc("100", "4.9"));
        shadowOf(Looper.getMainLooper()).idle();
        View total = a.findViewById(R.id.loanTotal); // the last result scrolls into view on a small screen
        total.requestRectangleOnScreen(new Rect(0, 0, total.getWidth(), total.getHeight()), true);
        Rect seen = new Rect(0, 0, total.getWidth(), total.getHeight());
        ViewGroup pager = a.findViewById(R.id.viewPage);
        pager.offsetDescendantRectToMyCoords(total, seen);
        // The result's rectangle, mapped into the pager's coordinates, must be non-empty and lie
        // within the pager's height.
        assertTrue(!seen.isEmpty() && seen.top >= 0 && seen.bottom <= pager.getHeight());
        Dialog d = open(R.id.loanMethod);
        d.findViewById(R.id.capital).performClick();
        d.findViewById(R.id.confirm).performClick();
        // With equal principal the first month is 1,000,000/360 + 1,000,000 × 4.9%/12 = 2777.78 +
        // 4083.33 = 6861.11, and the interest is 4083.33 × 361/2 = 737041.67.
        assertEquals("6861.11 737041.67 1737041.67", calc("100", "4.9"));
        open(R.id.loanMethod).findViewById(R.id.confirm).performClick(); // no tap keeps 等额本金
        assertEquals("等额本金", text(R.id.loanMethod));
    }

    /** Drags the wheel far down (to 1年), then presses the given button. */
    private int dragToFirst(int button) {
        Dialog d = open(R.id.loanYears);
        WheelView wheel = d.findViewById(R.id.yearWheelView);
        int before = wheel.getCurrentItem();
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The up event is 5000 px below the down event, a drag long enough to run the wheel to its
        // first item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5000, 0));
        d.findViewById(button).performClick();
        return before;
    }

    @Test
    public void job1_yearsConfirmOrCancel() {
        // Index 29 is 30年, so index 0 is 1年. The second call also sees 29, which shows a cancel
        // left the chosen year alone.
        assertEquals(29, dragToFirst(R.id.yearsCancel));
        assertEquals("30年", text(R.id.loanYears));
        assertEquals(29, dragToFirst(R.id.yearsConfirm));
        assertEquals("1年", text(R.id.loanYears));
        // Over 12 months the same loan costs 85561.66 a month.
        assertEquals("85561.66 26739.95 1026739.95", calc("100", "4.9"));
    }

    @Test
    public void job2_emptyOrZeroRefused() {
        // Filling the results first means the loop also shows that a refused input empties them.
        calc("100", "4.9");
        String[][] cases = {{"", "4.9", "请输入贷款金额"}, {"0", "4.9", "请输入贷款金额"}, {"100", "", "请输入年利率"}, {"100", "0", "请输入年利率"}};
        for (String[] c : cases) {
            assertEquals("  ", calc(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }
}
