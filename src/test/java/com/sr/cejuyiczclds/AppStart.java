/*
 * Runs the app from SplashActivity to HomeActivity under Robolectric with a BackendServer running,
 * then draws the home screen's decor view into a Bitmap and writes it out as a PNG. NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package com.sr.cejuyiczclds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.sr.cejuyiczclds.activity.HomeActivity;
import com.sr.cejuyiczclds.activity.SplashActivity;
import com.sr.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app in Robolectric as a user would, from the launcher to
 * the home screen, with the backend stand-in running, and saves the home screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("api.url", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the splash is built, so its permission check passes.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Robolectric.buildActivity(SplashActivity.class).setup();
            // One second of main-looper time lets the splash's delayed start of the next screen
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // Built from the intent the splash sent, so HomeActivity receives its extras.
            Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = home.getWindow().getDecorView();
            // Sized from the decor view, which setup has already laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory of the test run.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen saved to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
