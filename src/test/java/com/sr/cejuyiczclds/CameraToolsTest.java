/*
 * Robolectric tests of the camera screens, each reached by tapping its tile on HomeActivity:
 * protractor, picture-hanging level, magnifier, mirror and ranging. setUp registers a back and a
 * front camera and an accelerometer. open builds the target screen and fires its surface callbacks
 * so its CameraPreview opens a camera. tilt sends accelerometer readings, and touch presses the
 * protractor at a given angle. The ranging tests also check the VIP gate and the trial path.
 */
package com.sr.cejuyiczclds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.hardware.*;
import android.view.*;
import android.widget.*;

import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.utils.VipInfo;
import com.sr.cejuyiczclds.widget.CameraPreview;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** Camera tools (issue 7), each started from HomeFragment's tile as a user would. */
@RunWith(RobolectricTestRunner.class)
public class CameraToolsTest {
    SensorManager sm;
    Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id; // 0 back, 1 front
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sm = app.getSystemService(SensorManager.class);
        // Added so the screens can register for accelerometer events.
        shadowOf(sm).addSensor(accel);
    }

    /** Taps the home tile, checks where it leads and builds that screen with its surface ready. */
    <T extends Activity> ActivityController<T> open(int tile, Class<T> cls) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        CameraPreview p = c.get().findViewById(R.id.cameraPreview);
        ShadowSurfaceView s = Shadow.extract(p);
        // Calls surfaceCreated on each callback kept by the shadow holder, which tells the screen
        // its surface exists.
        for (SurfaceHolder.Callback cb : s.getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(p.getHolder());
        return c;
    }

    static Camera camera(Activity a) {
        return ((CameraPreview) a.findViewById(R.id.cameraPreview)).getCamera();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void tilt(float x, float y, float z) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{x, y, z}).setTimestamp(1).build());
    }

    static void touch(View v, int action, double deg) {
        double r = Math.toRadians(deg);
        // Places the point 100 px from the centre at deg counter-clockwise from right; y is
        // subtracted because screen y grows downward, the convention ProtractorView reads.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                v.getWidth() / 2f + 100 * (float) Math.cos(r), v.getHeight() / 2f - 100 * (float) Math.sin(r), 0));
    }

    // Protractor: back camera under two arms; the angle between them follows the drag.
    @Test
    public void protractorShowsAngleBetweenDraggedArms() {
        Activity a = open(R.id.protractor, CycleRulerActivity.class).get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(a)).isPreviewing());
        assertEquals("90°", text(a, R.id.angleTv));
        View v = a.findViewById(R.id.protractor);
        touch(v, MotionEvent.ACTION_DOWN, 100); // nearest arm: the one at 90°
        // Arm 1 moves to 127 while arm 0 stays at 0, so the angle between them is 127.
        touch(v, MotionEvent.ACTION_MOVE, 127);
        assertEquals("127°", text(a, R.id.angleTv));
        touch(v, MotionEvent.ACTION_DOWN, 320); // arm at 0° goes to 320°: 167°, not 193°
        assertEquals("167°", text(a, R.id.angleTv));
    }

    // Picture hanging: turned 30° clockwise, the line turns back by 30°.
    @Test
    public void handleLevelLineFollowsTilt() {
        Activity a = open(R.id.illustration, HandleActivity.class).get();
        assertTrue(shadowOf(camera(a)).isPreviewing());
        // Gravity of 9.8 is split as -4.9 on x and 8.487 on y: atan2(4.9, 8.487) = 30°.
        tilt(-4.9f, 8.487f, 0);
        assertEquals("30.0°", text(a, R.id.tiltTv));
        assertEquals(-30f, a.findViewById(R.id.levelLine).getRotation(), 0.1f);
        tilt(0, 9.8f, 0);
        assertEquals("0.0°", text(a, R.id.tiltTv));
    }

    @Test
    public void magnifierZoomsBackCamera() {
        Activity a = open(R.id.magnifier, MagnifierActivity.class).get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters p = camera(a).getParameters();
        // The shadow camera's parameters get zoom support and a max zoom of 10 for the screen to
        // scale against.
        p.set("zoom-supported", "true");
        p.set("max-zoom", 10);
        camera(a).setParameters(p);
        ((SeekBar) a.findViewById(R.id.zoomBar)).setProgress(50);
        assertEquals(5, camera(a).getParameters().getZoom());
    }

    @Test
    public void mirrorUsesFrontCameraReleasedOnPause() {
        ActivityController<MirrorActivity> c = open(R.id.mirror, MirrorActivity.class);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera cam = shadowOf(camera(c.get()));
        assertTrue(cam.isPreviewing());
        c.pause();
        assertTrue(cam.isReleased());
    }

    // Measuring is VIP-only: no user and no trial goes to the pay page.
    @Test
    public void rangingWithoutVipOpensPay() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.measuring).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // In trial: height asked (empty refused), then distance = h * tan(a).
    @Test
    public void rangingInTrialMeasuresDistance() {
        // Starts a trial; a Kotlin function type called from Java must return Unit, hence
        // Unit.INSTANCE.
        VipInfo.INSTANCE.tryTrial((ok, msg) -> Unit.INSTANCE);
        Activity a = open(R.id.measuring, RangingActivity.class).get();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn).performClick();
        // An empty height is refused and the dialog stays open.
        assertEquals("身高不可为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText)).setText("150");
        d.findViewById(R.id.btn).performClick();
        assertFalse(d.isShowing());
        tilt(0, 8.487f, 4.9f); // 60° from straight down: 150 cm * tan 60° = 2.60 m
        // The height is entered in centimetres and the distance is shown in metres to two places.
        assertEquals("角度：60.0°\n距离：2.60米", text(a, R.id.resultTv));
        tilt(0, 9.8f, 0); // at the horizon: no point on the ground
        assertTrue(text(a, R.id.resultTv).contains("90.0°\n请将准星对准地面"));
        // resetTall opens the height dialog again.
        a.findViewById(R.id.resetTall).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText("100");
        d.findViewById(R.id.btn).performClick();
        // Equal y and z put the aim 45° from straight down, so the distance equals the 1.00 m
        // height.
        tilt(0, 6.93f, 6.93f);
        assertEquals("角度：45.0°\n距离：1.00米", text(a, R.id.resultTv));
    }
}
