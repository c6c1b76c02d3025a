/*
 * Starts the server first, then finds the launcher through the package manager and builds it with
 * that same launch intent. It then checks that the log-in fields are visible and renders the
 * screen. Because the class name comes from the manifest, the test fails if the launcher is ever
 * anything other than ActLogin.
 */
package com.sybetro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the stand-in server, then SLPApp and the manifest's launcher activity, as the host
 * starts them; the first screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensFromTheManifestAndShowsItsFields() throws Exception {
        AppRun.startServer();
        // This is null if the manifest declares no launcher, and then the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sybetro");
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("com.sybetro.activity.ActLogin", launcher.getName());
        for (int id : new int[]{R.id.login_editUsername, R.id.login_editPassword, R.id.login_btnLogin,
                R.id.login_btnSignup, R.id.login_txtForgot}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // A non-empty file shows the window was drawn and compressed. NATIVE graphics mode makes
        // the drawing produce real pixels.
        assertTrue(AppRun.writePng(activity, "start").length() > 0);
    }
}
