/*
 * Exercises helpers from com.sybetro.util one by one under Robolectric: the message dialog, JSON
 * parsing, preferences and log-out, learning method lookup, the session result, audio paths, edit
 * distance, text resizing and drawing.
 */
package com.sybetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of com.sybetro.util (AppUtils' getJsonValue has its own test in AppUtilsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilPackageTest {

    @Test
    public void messageDialogOkReportsTheClickedViewAndFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous callback can record what it is given.
        final View[] seen = new View[3];
        // With these arguments the cancel button is hidden and OK finishes the activity, as the
        // asserts below check.
        AppUtils.showMessageDialog(activity, "", "Saved", true, 3, new TextViewsCallback() {
            @Override
            public void onViewsSelected(View view, KcsTextView ok, KcsTextView cancel) {
                seen[0] = view;
                seen[1] = ok;
                seen[2] = cancel;
            }
        });
        // Runs the queued main-thread work so the dialog exists before getLatestDialog is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_commonmsg_txtCancelBtn).getVisibility());
        dialog.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // The clicked view is passed as the OK view too, and the cancel view is passed as null.
        assertSame(seen[1], seen[0]);
        assertNull(seen[2]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableBodyIsAnIOException() throws Exception {
        try {
            // Levels is given a string that Model_Main cannot read into that field, so parseJson
            // must throw IOException.
            AppUtils.parseJson(new Model_Main(), "{\"Levels\":\"x\"}");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void logoutKeepsOnlyThePushToken() {
        // Built but not set up; that is enough for preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppUtils.savePreference(activity, "SP_NOOFFREEDAYS", 7);
        AppUtils.savePreference(activity, "SP_ISLOGIN", true);
        AppUtils.savePreference(activity, "GCMTOKEID", "token");
        // The stored int comes back as 7 even though the default given is a string.
        assertEquals(7, AppUtils.getPreference(activity, "SP_NOOFFREEDAYS", ""));
        AppUtils.clearLoginData(activity);
        assertEquals(false, AppUtils.getPreference(activity, "SP_ISLOGIN", false));
        // clearLoginData keeps GCMTOKEID while SP_ISLOGIN goes back to false.
        assertEquals("token", AppUtils.getPreference(activity, "GCMTOKEID", ""));
    }

    @Test
    public void learningMethodAndCounterComeFromTheSelectedMethod() {
        SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();
        // Before any learning method is saved, the id comes back as "1".
        assertEquals("1", AppUtils.getLearningMethodId(app));
        Model_LearningMethod method = new Model_LearningMethod();
        method.LearningMethodID = "2";
        method.RepeartCounter = "3";
        method.IsSelected = "True";
        ArrayList<Model_LearningMethod> methods = new ArrayList<>();
        methods.add(method);
        app.learningMethodDao.saveLearningMethods(methods);
        assertEquals("2", AppUtils.getLearningMethodId(app));
        // RepeartCounter is stored as the string "3" and read back as the int 3.
        assertEquals(3, AppUtils.getRepeatCounter(app));
    }

    @Test
    public void sessionIsRejectedAtAnAverageOfTwentyOrLess() {
        // 60 over 3 sessions is an average of 20, which is rejected; 63 over 3 is 21, which is
        // accepted.
        assertEquals("Rejected", AppUtils.getResultStatus(60, 3));
        assertEquals("Accepted", AppUtils.getResultStatus(63, 3));
    }

    @Test
    public void rawAndEncodedAudioAddressesShareOneFile() throws Exception {
        String raw = "http://host/audio/pad one.mp3";
        assertNull(AppUtils.getLocalAudioPath(raw));
        // The file is created at the path of the %20 form of the address, and the raw form with a
        // space must then resolve to that same file.
        new FileOutputStream(AppUtils.getAudioFilePath(raw.replace(" ", "%20"))).close();
        assertEquals(AppUtils.getAudioFilePath(raw), AppUtils.getLocalAudioPath(raw));
        assertTrue(new File(AppUtils.getLocalAudioPath(raw)).exists());
    }

    @Test
    public void editDistanceCountsSingleCharacterEdits() {
        // kitten to sitting takes 3 edits: k to s, e to i, and adding g. From "" to "abcd" takes 4
        // insertions.
        assertEquals(3, new TextSimilarity("kitten", "sitting").getEditDistance());
        assertEquals(4, new TextSimilarity("", "abcd").getEditDistance());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longTextShrinksToFitTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AutoResizeTextView view = new AutoResizeTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "60px").build());
        view.setText("a long line of pad text");
        // Laying out the view at 200 by 70 px is what makes the 60 px text shrink.
        view.layout(0, 0, 200, 70);
        assertTrue(view.getTextSize() < 60);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokesAreExactlyBlackOnTransparentUntilCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CanvasView view = new CanvasView(activity);
        view.layout(0, 0, 100, 100);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 90, 50, 0));
        // The stroke runs along y = 50 from x 10 to 90, so (50, 50) lies on it and (50, 5) lies
        // far from it.
        assertEquals(Color.BLACK, draw(view).getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(50, 5));
        view.clear();
        assertEquals(Color.TRANSPARENT, draw(view).getPixel(50, 50));
    }

    private static Bitmap draw(View view) {
        // Each call draws onto a fresh, fully transparent 100 by 100 bitmap, so nothing carries
        // over from an earlier draw.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
