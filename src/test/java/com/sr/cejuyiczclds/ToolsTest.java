package com.sr.cejuyiczclds;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.custom.GaugeView;
import com.sr.cejuyiczclds.widget.*;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

/** Issue 6: the tools without a camera, opened from HomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
    private ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        static volatile int amplitude;
        @Implementation protected int getMaxAmplitude() { return amplitude; }
    }

    private Intent tap(int id) {
        home.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ok.getAsBoolean());
    }

    private Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(s);
        return s;
    }

    private void send(Sensor s, float... v) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    /** The last text the view draws: MyRuler's result. */
    private static String drawn(View v) {
        String[] last = {null};
        v.draw(new Canvas() {
            @Override public void drawText(String t, float x, float y, Paint p) { last[0] = t; }
        });
        return last[0];
    }

    private void answer(int button, int result) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowActivity.PermissionsRequest r = shadowOf(home.get()).getLastRequestedPermission();
        if (result != 1) home.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
    }

    @Test public void job1_permissions() {
        assertNull(tap(R.id.decibelMeter)); // dialog first
        answer(AlertDialog.BUTTON_NEGATIVE, 1); // 不允许: no request
        assertNull(shadowOf(home.get()).getLastRequestedPermission());
        assertNull(tap(R.id.decibelMeter));
        answer(AlertDialog.BUTTON_POSITIVE, -1); // refused
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(tap(R.id.decibelMeter));
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        answer(AlertDialog.BUTTON_POSITIVE, 0);
        assertEquals(SoundActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SoundActivity.class.getName(), tap(R.id.decibelMeter).getComponent().getClassName()); // at once
    }

    @Test public void job2_rulerCalibratedWithBankCard() {
        RulerActivity2 r = Robolectric.buildActivity(RulerActivity2.class, tap(R.id.ruler)).setup().get();
        MyRuler ruler = r.findViewById(R.id.myRuler);
        assertEquals("7.94cm", drawn(ruler)); // handles 500 px apart at 160 dpi
        touch(ruler, MotionEvent.ACTION_DOWN, 700);
        touch(ruler, MotionEvent.ACTION_MOVE, 450);
        assertEquals("3.97cm", drawn(ruler));
        Intent asked = calibrate(r);
        BankProofreadActivity b = Robolectric.buildActivity(BankProofreadActivity.class, asked).setup().get();
        View w = b.findViewById(R.id.bankCardWidth), h = b.findViewById(R.id.bankCardHeight);
        BankProofreadView card = b.findViewById(R.id.bankProofread);
        assertTrue(w.isSelected() && !h.isSelected());
        touch(card, MotionEvent.ACTION_MOVE, 20 + 428); // long side 85.6 mm over 428 px
        assertEquals(50, card.getUnitCMLength(), 0.01);
        h.performClick();
        assertTrue(h.isSelected() && !w.isSelected());
        touch(card, MotionEvent.ACTION_MOVE, 20 + 539.8f); // short side 53.98 mm over 539.8 px
        assertEquals(100, card.getUnitCMLength(), 0.01);
        b.findViewById(R.id.ok).performClick();
        shadowOf(r).receiveResult(asked, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals("2.50cm", drawn(ruler)); // 250 px at 100 px/cm
        asked = calibrate(r);
        b = Robolectric.buildActivity(BankProofreadActivity.class, asked).setup().get();
        b.findViewById(R.id.cancel).performClick();
        shadowOf(r).receiveResult(asked, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        assertEquals("2.50cm", drawn(ruler));
    }

    private static Intent calibrate(RulerActivity2 r) {
        r.findViewById(R.id.calibrate).performClick();
        return shadowOf(r).getNextStartedActivityForResult().intent;
    }

    @Test public void job3_compassHeadingAndLocationFailure() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent i = tap(R.id.compass); // granted: opens at once
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity c = Robolectric.buildActivity(CompassActivity.class, i).setup().get();
        send(acc, 0, 0, 9.81f);
        send(mag, -20, 20, -40);
        assertEquals("东北 45°", text(c, R.id.compassDegree));
        send(mag, 30, 0, -40); // north to the right: the top points west
        assertEquals("西 270°", text(c, R.id.compassDegree));
        assertEquals("北 北 东 东南", CompassActivity.Companion.direction(22) + " "
                + CompassActivity.Companion.direction(338) + " " + CompassActivity.Companion.direction(90) + " "
                + CompassActivity.Companion.direction(157));
        await(() -> text(c, R.id.compassLocation).startsWith("定位失败"));
    }

    @Test @Config(shadows = Mic.class) public void job4_decibelMeter() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        Mic.amplitude = 1000;
        ActivityController<SoundActivity> s = Robolectric.buildActivity(SoundActivity.class, tap(R.id.decibelMeter)).setup();
        await(() -> "60 分贝".equals(text(s.get(), R.id.dbTv))); // 20 log10(1000)
        Mic.amplitude = 0; // no reading: the last value stays
        Thread.sleep(300);
        Mic.amplitude = 20;
        await(() -> "26 分贝".equals(text(s.get(), R.id.dbTv)));
        assertEquals(26, ((GaugeView) s.get().findViewById(R.id.dbView3)).getDegree());
        File f = new File(s.get().getExternalCacheDir(), "temp.amr");
        assertTrue(f.exists());
        s.pause();
        assertFalse(f.exists());
    }

    @Test public void job5_level() {
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        HorizontalActivity h = Robolectric.buildActivity(HorizontalActivity.class, tap(R.id.gradienter)).setup().get();
        LevelView level = h.findViewById(R.id.levelView);
        send(acc, 0, 0, 9.81f);
        assertEquals("左右 0° 前后 0°", text(h, R.id.angleXTv) + " " + text(h, R.id.angleYTv));
        assertEquals(level.getWidth() / 2f, level.getBubbleX(), 0.01);
        float y = level.getBubbleY();
        send(acc, 4.905f, 0, 8.496f); // right side 30° up
        assertEquals("左右 30° 前后 0°", text(h, R.id.angleXTv) + " " + text(h, R.id.angleYTv));
        assertTrue(level.getBubbleX() > level.getWidth() / 2f);
        assertEquals(y, level.getBubbleY(), 0.01);
    }

    @Test public void job6_flashlight() {
        CameraManager cm = (CameraManager) app.getSystemService(Application.CAMERA_SERVICE);
        CameraCharacteristics noFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(noFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cm).addCamera("0", noFlash);
        shadowOf(cm).addCamera("1", flash);
        assertNull(tap(R.id.flashlight));
        assertTrue(shadowOf(cm).getTorchMode("1"));
        tap(R.id.flashlight);
        assertFalse(shadowOf(cm).getTorchMode("1"));
        tap(R.id.flashlight);
        home.destroy(); // leaving turns it off
        assertFalse(shadowOf(cm).getTorchMode("1"));
    }
}
