package com.sybetro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_PadLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningExploreTest {

    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
    }

    static Intent nextScreen(Activity a) {
        AppRun.idleUntil(() -> { Intent n = shadowOf(a).peekNextStartedActivity(); if (n != null && n.getComponent() == null) shadowOf(a).getNextStartedActivity(); return shadowOf(a).peekNextStartedActivity() != null; });
        return shadowOf(a).getNextStartedActivity();
    }

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static org.robolectric.android.controller.ActivityController<? extends Activity> home(String user) throws Exception {
        Activity inst = open(AppRun.signUpAndLogIn(user, "pw1"));
        inst.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity use = open(shadowOf(inst).getNextStartedActivity());
        use.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Intent i = shadowOf(use).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> home = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> slp.favoriteStore.getActiveLearningMethod() != null);
        return home;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(R.id.dialog_commonmsg_txtMessage);
        return t == null ? "(other dialog)" : t.getText().toString();
    }

    static Bundle said(String text) {
        Bundle b = new Bundle();
        ArrayList<String> l = new ArrayList<>();
        l.add(text);
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, l);
        return b;
    }

    @Test
    public void gokho() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        org.robolectric.android.controller.ActivityController<? extends Activity> homeC = home("learnx1");
        Activity home = homeC.get();
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        System.out.println("method " + slp.favoriteStore.getActiveLearningMethod().LearningMethodID + " counter " + slp.favoriteStore.getActiveLearningMethod().RepeartCounter);
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        Activity list = open(next);
        AppRun.idleUntil(() -> ((ExpandableListView) list.findViewById(R.id.sutralist_recyclerView)).getExpandableListAdapter() != null);
        ExpandableListView elv = list.findViewById(R.id.sutralist_recyclerView);
        System.out.println("groups " + elv.getExpandableListAdapter().getGroupCount() + " dialog " + dialogText());
        for (int g = 0; g < elv.getExpandableListAdapter().getGroupCount(); g++) {
            System.out.println(" g" + g + " " + elv.getExpandableListAdapter().getGroup(g) + " children " + elv.getExpandableListAdapter().getChildrenCount(g));
        }
        elv.expandGroup(0);
        AppRun.writePng(list, "learn_sutralist");
        // tap the second gatha (not next): toast
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        System.out.println("requested perms " + java.util.Arrays.toString(shadowOf(list).getLastRequestedPermission() == null ? null : shadowOf(list).getLastRequestedPermission().requestedPermissions));
        // refuse
        list.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("refused dialog " + dialogText());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        next = nextScreen(list);
        System.out.println("next " + next + " audio " + slp.imageStore.findPadsByGathaId("101").get(0).Audiofile + " -> "
                + com.sybetro.util.AppUtils.getLocalAudioPath(slp.imageStore.findPadsByGathaId("101").get(0).Audiofile));
        Activity gokho = open(next);
        AppRun.writePng(gokho, "learn_gokho");
        System.out.println("pad " + ((TextView) gokho.findViewById(R.id.sutragokho_txtPreText)).getText() + " num " + ((TextView) gokho.findViewById(R.id.sutragokho_txtPadNumber)).getText()
                + " counter " + ((TextView) gokho.findViewById(R.id.sutragokho_txtCounter)).getText());
        for (String s : new String[]{"bright morning sun", "bright morning", "bright morning sun", "bright morning sun", "calm river flows"}) {
            gokho.findViewById(R.id.sutragokho_txtStart).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            System.out.println("listening intent " + (sr == null ? null : shadowOf(sr).getLastRecognizerIntent()));
            shadowOf(sr).triggerOnReadyForSpeech(new Bundle());
            shadowOf(sr).triggerOnResults(said(s));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("said " + s + " result " + ((TextView) gokho.findViewById(R.id.sutragokho_txtResult)).getText() + " hint " + ((TextView) gokho.findViewById(R.id.sutragokho_txtResult)).getHint()
                    + " counter " + ((TextView) gokho.findViewById(R.id.sutragokho_txtCounter)).getText() + " pad " + ((TextView) gokho.findViewById(R.id.sutragokho_txtPreText)).getText());
        }
        // menu counter
        android.support.v7.widget.Toolbar tb = gokho.findViewById(R.id.sutragokho_toolbar);
        android.view.MenuItem item = tb.getMenu().findItem(R.id.menu_gokho_repeat_counter);
        System.out.println("menu item " + item + " view " + (item == null ? null : item.getActionView()));
        TextView ct = item.getActionView().findViewById(R.id.txtCounter);
        System.out.println("menu counter " + ct.getText());
        item.getActionView().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.EditText e = d.findViewById(R.id.dialog_edt_counter);
        System.out.println("dialog edit " + e.getText());
        e.setText("  ");
        d.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        settle();
        System.out.println("after empty: menu " + ct.getText() + " counter " + ((TextView) gokho.findViewById(R.id.sutragokho_txtCounter)).getText() + " store " + slp.favoriteStore.getActiveLearningMethod().RepeartCounter);
        item.getActionView().performClick();
        d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.dialog_edt_counter)).setText("1");
        d.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        AppRun.idleUntil(() -> ct.getText().toString().endsWith("1"));
        System.out.println("after 1: menu " + ct.getText() + " counter " + ((TextView) gokho.findViewById(R.id.sutragokho_txtCounter)).getText() + " store " + slp.favoriteStore.getActiveLearningMethod().RepeartCounter);
        for (String s : new String[]{"calm river flows", "birds sing softly"}) {
            gokho.findViewById(R.id.sutragokho_txtStart).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            shadowOf(sr).triggerOnReadyForSpeech(new Bundle());
            shadowOf(sr).triggerOnResults(said(s));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("said " + s + " result " + ((TextView) gokho.findViewById(R.id.sutragokho_txtResult)).getText()
                    + " counter " + ((TextView) gokho.findViewById(R.id.sutragokho_txtCounter)).getText() + " pad " + ((TextView) gokho.findViewById(R.id.sutragokho_txtPreText)).getText() + " dialog " + dialogText());
        }
        ArrayList<Model_PadLog> logs = slp.userStore.findUnsyncedLogs();
        for (Model_PadLog l : logs) System.out.println("log " + l.PadId + " " + l.Type + " " + l.Result + " " + l.Session + " " + l.LearningMethodID);
        homeC.pause().resume();
        AppRun.idleUntil(() -> slp.userStore.findUnsyncedLogs() == null);
        System.out.println("unsynced after home resume " + slp.userStore.findUnsyncedLogs());
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        Activity list2 = open(shadowOf(home).getNextStartedActivity());
        ExpandableListView elv2 = list2.findViewById(R.id.sutralist_recyclerView);
        AppRun.idleUntil(() -> elv2.getExpandableListAdapter() != null);
        System.out.println("gatha 101 flag " + slp.settingsStore.getGatha("101").CompleteFlag + " 102 " + slp.settingsStore.getGatha("102").CompleteFlag);
        elv2.expandGroup(0);
        AppRun.writePng(list2, "learn_sutralist2");
        elv2.performItemClick(null, elv2.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " next " + shadowOf(list2).peekNextStartedActivity());
        elv2.performItemClick(null, elv2.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        System.out.println("next " + nextScreen(list2).getExtras());
    }

    static void scribble(View v, boolean dense) {
        int w = v.getWidth(), h = v.getHeight();
        long t = 0;
        int step = dense ? 10 : h;
        for (int y = 2; y < h; y += step) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t++, android.view.MotionEvent.ACTION_DOWN, 0, y, 0));
            for (int x = 0; x <= w; x += 20)
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t++, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, t++, android.view.MotionEvent.ACTION_UP, dense ? w : w / 8, y, 0));
            if (!dense) break;
        }
    }

    @Test
    public void lakho() throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> homeC = home("learnx2");
        Activity home = homeC.get();
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        home.findViewById(R.id.welcome_txtSutraLakho).performClick();
        Activity list = open(nextScreen(home));
        ExpandableListView elv = list.findViewById(R.id.sutralist_recyclerView);
        AppRun.idleUntil(() -> elv.getExpandableListAdapter() != null);
        elv.expandGroup(0);
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent next = nextScreen(list);
        System.out.println("next " + next + " " + next.getExtras() + " list finishing " + list.isFinishing());
        Activity lakho = open(next);
        AppRun.writePng(lakho, "learn_lakho0");
        View canvas = lakho.findViewById(R.id.drawingimageView);
        TextView padText = lakho.findViewById(R.id.sutralakho_txtPadNAme);
        System.out.println("pad " + padText.getText() + " lp " + padText.getLayoutParams().width + "x" + padText.getLayoutParams().height + " canvas " + canvas.getWidth() + "x" + canvas.getHeight()
           + " total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText());
        android.support.v7.widget.Toolbar tb = lakho.findViewById(R.id.sutralakho_toolbar);
        android.graphics.Bitmap bm = ActSutraLakho.captureView(padText);
        java.util.Map<Integer,Integer> hist = new java.util.TreeMap<>();
        for (int y = 0; y < bm.getHeight(); y++) for (int x = 0; x < bm.getWidth(); x++) hist.merge(bm.getPixel(x, y), 1, Integer::sum);
        hist.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(8).forEach(en -> System.out.println("color " + Integer.toHexString(en.getKey()) + " " + en.getValue()));
        System.out.println("gray " + Integer.toHexString(android.graphics.Color.GRAY) + " textcolor " + Integer.toHexString(padText.getCurrentTextColor()));
        for (boolean dense : new boolean[]{true, false, true, true, true}) {
            scribble(canvas, dense);
            AppRun.writePng(lakho, "learn_lakho_drawn");
            tb.getMenu().performIdentifierAction(R.id.menu_sutralakho_compare, 0);
            TextView res = lakho.findViewById(R.id.sutra_lakho_txtResultMain);
            AppRun.idleUntil(() -> res.getVisibility() == View.VISIBLE || "x".equals(dialogText()));
            System.out.println("dense " + dense + " result " + res.getText() + " hint " + res.getHint() + " vis " + res.getVisibility()
              + " total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText() + " pad " + padText.getText() + " dialog " + dialogText());
        }
        ArrayList<Model_PadLog> logs = slp.userStore.findUnsyncedLogs();
        if (logs != null) for (Model_PadLog l : logs) System.out.println("log " + l.PadId + " " + l.Type + " " + l.Result + " " + l.Session + " " + l.LearningMethodID);
        lakho.findViewById(R.id.sutra_lakho_lvNext).performClick();
        System.out.println("after next: total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText() + " pad " + padText.getText());
        lakho.findViewById(R.id.sutra_lakho_ivPre).performClick();
        System.out.println("after prev: total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText() + " pad " + padText.getText());
        for (int k = 0; k < 2; k++) {
            scribble(canvas, false);
            tb.getMenu().performIdentifierAction(R.id.menu_sutralakho_compare, 0);
            TextView res = lakho.findViewById(R.id.sutra_lakho_txtResultMain);
            settle();
            System.out.println("after prev compare result " + res.getText() + " hint " + res.getHint() + " total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText() + " pad " + padText.getText());
        }
        logs = slp.userStore.findUnsyncedLogs();
        if (logs != null) for (Model_PadLog l : logs) System.out.println("log " + l.PadId + " " + l.Type + " " + l.Result + " " + l.Session + " " + l.LearningMethodID);
        android.view.MenuItem item = tb.getMenu().findItem(R.id.menu_lakho_repeat_counter);
        item.getActionView().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.dialog_edt_counter)).setText("1");
        d.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        AppRun.idleUntil(() -> slp.favoriteStore.getActiveLearningMethod().RepeartCounter.equals("1"));
        for (int k = 0; k < 3; k++) {
            scribble(canvas, true);
            tb.getMenu().performIdentifierAction(R.id.menu_sutralakho_compare, 0);
            TextView res = lakho.findViewById(R.id.sutra_lakho_txtResultMain);
            settle();
            System.out.println("counter1 compare result " + res.getText() + " hint " + res.getHint() + " total " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtTotalPad)).getText() + " rc " + ((TextView) lakho.findViewById(R.id.sutra_lakho_txtRepeatCounter)).getText() + " pad " + padText.getText() + " dialog " + dialogText());
        }
        scribble(canvas, true);
        tb.getMenu().performIdentifierAction(R.id.menu_sutralakho_reset, 0);
        AppRun.writePng(lakho, "learn_lakho_reset");
    }
}
