/*
 * Robolectric tests for the tools opened from HomeActivity: the decibel meter's permission flow,
 * the ruler and its bank-card calibration, compass, decibel meter, level and flashlight. Each test
 * taps a tool button on a freshly built HomeActivity and usually builds the started activity from
 * the returned intent. It then feeds that activity sensor events, touch moves or shadowed hardware
 * values and reads back texts, drawn strings or torch state. Two custom shadows, enabled per test
 * through @Config, fix the microphone amplitude at 20 and make the external cache directory null.
 */
package com.sr.cejuyiczclds;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.hardware.*;
import android.hardware.camera2.*;
import android.media.MediaRecorder;
import android.view.*;
import android.widget.TextView;
import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.custom.GaugeView;
import com.sr.cejuyiczclds.widget.*;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = app.getSystemService(SensorManager.class);
    /**
     * JUnit builds a new test instance for each test, so each starts with its own HomeActivity;
     * job1 replaces it to get a fresh prompt.
     */
    ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * A fixed amplitude of 20 gives 20·log10(20) ≈ 26.02 dB, so the meter settles on 26.
         */
        @Implementation protected int getMaxAmplitude() { return 20; }
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoSdCard extends ShadowContextImpl {
        /**
         * Lets a test run the meter without external storage; it only checks that a reading still
         * appears.
         */
        @Implementation protected File getExternalCacheDir() { return null; }
    }

    Intent tap(int id) {
        home.get().findViewById(id).performClick();
        idleMainLooper();
        // Returns null when the tap started nothing, for example when a dialog was shown instead.
        return shadowOf(app).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Besides the 50 ms sleep, each round advances the looper by one second, so timed
            // updates fire within the 200 rounds.
            idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertTrue(ok.getAsBoolean());
    }

    Sensor sensor(int type) {
        // Sensors are registered on the shadow SensorManager before the tool is opened, so the
        // activity can find them when it starts listening.
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(s);
        return s;
    }

    void send(Sensor s, float... v) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build());
    }

    /**
     * Sends a single ACTION_MOVE at height 50 with no ACTION_DOWN first; the calibration relies on
     * the view using the move's x position.
     */
    static void drag(View v, float x) { v.dispatchTouchEvent(obtain(0, 0, ACTION_MOVE, x, 50, 0)); }

    /**
     * Draws the view onto a Canvas that only records text and returns the last string drawn, or
     * null if none.
     */
    static String drawn(View v) {
        String[] last = {null};
        v.draw(new Canvas() {
            @Override public void drawText(String t, float x, float y, Paint p) { last[0] = t; }
        });
        return last[0];
    }

    /** Answers the dialog, then the system prompt (1: no prompt). */
    void answer(int button, int result) {
        // Any result other than 1 is passed back as the permission outcome: -1 is
        // PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idleMainLooper();
        ShadowActivity.PermissionsRequest r = shadowOf(home.get()).getLastRequestedPermission();
        if (result == 1) assertNull(r);
        else home.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
    }

    @Test public void job1_permissions() {
        // The first tap shows an explanatory dialog instead of starting anything, and refusing it
        // requests nothing from the system.
        assertNull(tap(R.id.decibelMeter)); // dialog first
        answer(AlertDialog.BUTTON_NEGATIVE, 1); // 不允许
        assertNull(tap(R.id.decibelMeter));
        // Agreeing and then being denied starts exactly one activity.
        answer(AlertDialog.BUTTON_POSITIVE, -1); // refused
        assertNotNull(shadowOf(app).getNextStartedActivity()); // the system prompt
        assertNull(shadowOf(app).getNextStartedActivity());
        home = Robolectric.buildActivity(HomeActivity.class).setup(); // one prompt per activity
        tap(R.id.decibelMeter);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        answer(AlertDialog.BUTTON_POSITIVE, 0);
        String sound = SoundActivity.class.getName();
        assertEquals(sound, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(sound, tap(R.id.decibelMeter).getComponent().getClassName()); // granted: at once
    }

    void calibrate(RulerActivity2 r, int button) {
        r.findViewById(R.id.calibrate).performClick();
        // Calibration is requested for a result: the test builds BankProofreadActivity from that
        // intent and later feeds its result back by hand.
        Intent asked = shadowOf(r).getNextStartedActivityForResult().intent;
        BankProofreadActivity b = open(BankProofreadActivity.class, asked);
        View w = b.findViewById(R.id.bankCardWidth), h = b.findViewById(R.id.bankCardHeight);
        BankProofreadView card = b.findViewById(R.id.bankProofread);
        assertTrue(w.isSelected() && !h.isSelected());
        // The x includes a 20 px start, so 428 px across the 8.56 cm width gives 50 px/cm; on the
        // height side, 539.8 px over 5.398 cm gives 100 px/cm.
        drag(card, 20 + 428); // 8.56 cm
        assertEquals(50, card.getUnitCMLength(), 0.01);
        h.performClick();
        assertTrue(h.isSelected() && !w.isSelected());
        drag(card, 20 + 539.8f); // 5.398 cm
        assertEquals(100, card.getUnitCMLength(), 0.01);
        b.findViewById(button).performClick();
        // Hands the result code and intent the activity set back to the ruler, as the framework
        // would after it finishes.
        shadowOf(r).receiveResult(asked, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    @Test public void job2_rulerCalibratedWithBankCard() {
        RulerActivity2 r = open(RulerActivity2.class, tap(R.id.ruler));
        MyRuler ruler = r.findViewById(R.id.myRuler);
        assertEquals("7.94cm", drawn(ruler)); // handles 500 px apart at 160 dpi
        // Cancel keeps the default of 160/2.54 ≈ 62.99 px/cm, so 500 px still reads 7.94cm. OK
        // applies the last measured 100 px/cm.
        calibrate(r, R.id.cancel);
        assertEquals("7.94cm", drawn(ruler));
        calibrate(r, R.id.ok);
        assertEquals("5.00cm", drawn(ruler)); // at 100 px/cm
    }

    @Test public void job3_compassHeadingAndLocationFailure() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<CompassActivity> cc = Robolectric.buildActivity(CompassActivity.class, tap(R.id.compass)).setup();
        CompassActivity c = cc.get();
        // Gravity straight along z means the phone lies flat. The horizontal field (-20, 20) then
        // points to the upper left, giving a 45° heading.
        send(acc, 0, 0, 9.81f);
        send(mag, -20, 20, -40);
        assertEquals("东北 45°", text(c, R.id.compassDegree));
        send(mag, 30, 0, -40); // north on the right
        assertEquals("西 270°", text(c, R.id.compassDegree));
        // The location text must end in the failure message. A service stays bound until the
        // activity is destroyed.
        await(() -> text(c, R.id.compassLocation).startsWith("定位失败"));
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        cc.destroy(); // leaving stops locating
        await(() -> shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test @Config(shadows = Mic.class) public void job4_decibelMeter() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ActivityController<SoundActivity> s = Robolectric.buildActivity(SoundActivity.class, tap(R.id.decibelMeter)).setup();
        await(() -> "26 分贝".equals(text(s.get(), R.id.dbTv))); // 20 log10(20) = 26.02
        // The gauge shows the same rounded value as the text.
        assertEquals(26, ((GaugeView) s.get().findViewById(R.id.dbView3)).getDegree());
        // While metering, the recorder keeps temp.amr in the external cache dir, and pausing
        // deletes it.
        File f = new File(s.get().getExternalCacheDir(), "temp.amr");
        assertTrue(f.exists());
        s.pause();
        assertFalse(f.exists());
    }

    @Test @Config(shadows = {Mic.class, NoSdCard.class}) public void job4_decibelMeterWithoutSdCard() throws Exception {
        SoundActivity s = Robolectric.buildActivity(SoundActivity.class).setup().get();
        // With no external cache dir, the meter must still reach the same 26 reading.
        await(() -> "26 分贝".equals(text(s, R.id.dbTv)));
    }

    @Test public void job5_level() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        HorizontalActivity h = open(HorizontalActivity.class, tap(R.id.gradienter));
        LevelView level = h.findViewById(R.id.levelView);
        send(acc, 0, 0, 9.81f);
        // Lying flat reads 0° on both axes with the bubble centred.
        assertEquals("左右 0°前后 0°", text(h, R.id.angleXTv) + text(h, R.id.angleYTv));
        assertEquals(level.getWidth() / 2f, level.getBubbleX(), 0.01);
        // 4.905 and 8.496 are 9.81·sin 30° and 9.81·cos 30°, giving a 30° side tilt that moves the
        // bubble right of centre.
        send(acc, 4.905f, 0, 8.496f); // right side 30° up
        assertEquals("左右 30°前后 0°", text(h, R.id.angleXTv) + text(h, R.id.angleYTv));
        assertTrue(level.getBubbleX() > level.getWidth() / 2f);
    }

    @Test public void job6_flashlight() {
        CameraManager cm = app.getSystemService(CameraManager.class);
        for (int id = 0; id < 2; id++) { // 1 has the flash
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, id == 1);
            shadowOf(cm).addCamera("" + id, c);
        }
        // Each tap toggles the torch of camera 1, the only one reporting a flash unit.
        tap(R.id.flashlight);
        assertTrue(shadowOf(cm).getTorchMode("1"));
        tap(R.id.flashlight);
        assertFalse(shadowOf(cm).getTorchMode("1"));
        tap(R.id.flashlight);
        home.destroy(); // leaving turns it off
        assertFalse(shadowOf(cm).getTorchMode("1"));
    }
}
