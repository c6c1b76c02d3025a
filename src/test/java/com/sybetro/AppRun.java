/*
 * Helpers shared by the Robolectric tests. startServer launches one StubServer and puts its
 * address in the slp.server system property. idleUntil drains the main looper while the server's
 * threads answer. signUpAndLogIn drives the sign-up and log-in screens. writePng renders a window
 * to a file. startServer can be called any number of times and only starts the server once, which
 * is why other helpers call it first.
 */
package com.sybetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sybetro.activity.ActInstruction;
import com.sybetro.activity.ActLogin;
import com.sybetro.activity.ActSignup;

import com.sybetro.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the stand-in server on this machine with WebApi pointed at it, the
 * main looper turned until the server's answers have arrived, and a screen written out as a PNG.
 */
public final class AppRun {

    /**
     * Static, so every caller in the same class loader shares it. The synchronized startServer
     * guards its creation.
     */
    private static StubServer server;

    private AppRun() {
    }

    /**
     * Starts the stand-in server once, on the port given by -Dslp.port (a free one by default),
     * and points WebApi at it.
     */
    public static synchronized StubServer startServer() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port; port() reports the port that was actually
            // bound, and that is the number the property gets.
            server = StubServer.start(Integer.getInteger("slp.port", 0));
        }
        // Each Robolectric sandbox has its own server; the property is the JVM's.
        System.setProperty("slp.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /**
     * Turns the main looper until the condition holds, for ten seconds at most.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        // 500 rounds of 20 ms sleep bound the wait at about ten seconds, plus the time spent
        // idling.
        for (int i = 0; i < 500; i++) {
            // Idling first lets callbacks that are already posted run before the check. The sleep
            // gives the server and network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, returning false just as a timeout
                // does.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // The caller decides whether a timeout fails the test. signUpAndLogIn ignores the result
        // but throws below if no activity was started.
        return false;
    }

    /**
     * Signs a new user up and logs in through ActSignup and ActLogin, as a user does, and returns
     * the screen the log-in opens (the instructions).
     */
    public static Intent signUpAndLogIn(String userName, String password) throws IOException {
        startServer();
        Activity signup = Robolectric.buildActivity(ActSignup.class).setup().get();
        type(signup, R.id.signup_editFullname, "Full " + userName);
        type(signup, R.id.signup_editMobile, "9876543210");
        type(signup, R.id.signup_editUsername, userName);
        type(signup, R.id.signup_editEmail, userName + "@mail.example");
        type(signup, R.id.signup_editPassword, password);
        signup.findViewById(R.id.signup_btnSignup).performClick();
        ShadowActivity shadowSignup = shadowOf(signup);
        idleUntil(() -> shadowSignup.peekNextStartedActivity() != null);
        // Takes the intent the sign-up started off the queue without opening that screen.
        shadowSignup.getNextStartedActivity();

        // A new ActLogin, so the log-in request runs on its own after the sign-up.
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        type(login, R.id.login_editUsername, userName);
        type(login, R.id.login_editPassword, password);
        login.findViewById(R.id.login_btnLogin).performClick();
        ShadowActivity shadowLogin = shadowOf(login);
        idleUntil(() -> shadowLogin.peekNextStartedActivity() != null);
        Intent next = shadowLogin.getNextStartedActivity();
        // Any other outcome, including a timeout (null), fails with the intent in the message.
        if (next == null || !ActInstruction.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("log-in of " + userName + " opened " + next);
        }
        return next;
    }

    /**
     * Types text into the activity's field with that id.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Lays the activity's window out at 480x800 and writes it to target/NAME.png.
     */
    public static File writePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand, so the capture is 480x800 whatever screen is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // draw() renders the whole view tree into the bitmap, including CanvasView strokes,
        // because those are drawn in onDraw.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target when it is missing.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
