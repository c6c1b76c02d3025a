/*
 * Drives each learning screen end to end under Robolectric, from sign-up and log-in through home,
 * the levels, the sutra list and the learning screens, against the server named by the slp.server
 * property. Tests act only through views, menus and dialogs, and read results back from views, the
 * app's DAOs and that server's JSON. The shadows of the media player, speech recogniser and
 * permissions stand in for the device. State flows through the application's store, so a test
 * first seeds or learns what a later screen reads. The helpers at the end wait on the main looper,
 * because downloads, requests and clips finish asynchronously.
 */
package com.sybetro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_PadLog;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppUtils;
import com.sybetro.util.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning jobs (levels, sutra list, Sutra Gokho, Sutra Lakho, Punravartan, Sutra Arth, audio
 * book, progress to the server), each run from sign-up and log-in through the app's own screens
 * against the stand-in server. The device's player, recogniser and permission answers are fed
 * through Robolectric's shadows: every clip plays for 200 ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearningJobsTest {

    /**
     * The running application, taken from Robolectric in setUp; tests seed and read its DAOs
     * directly instead of going through screens.
     */
    private SLPApp app;
    /** Every audio source a player was given, in order. */
    private final List<DataSource> played = new ArrayList<>();
    /** Host of the seeded pads' audio. */
    private String audioHost = "audio.example";

    /**
     * Runs before each test: every media source is recorded in played, in order, so assertions can
     * compare the exact sequence of clips any screen asked for.
     */
    @Before
    public void setUp() {
        app = (SLPApp) RuntimeEnvironment.getApplication();
        // MediaInfo(200, 0) gives every source a 200 ms duration and no preparation delay, so
        // idling 300 ms always outlasts one clip and 200 ms more plays exactly one further clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /**
     * Checks which levels the learning method lets open, and what the sutra-list intent carries,
     * for Punravartan and Gokho.
     */
    @Test
    public void levelsOpenAsTheLearningMethodAllows() throws Exception {
        // Each test signs up its own user, so its progress on the server starts from nothing.
        Activity home = home("levels1").get();

        // method 1: for revision only the current level (or a completed one) opens
        home.findViewById(R.id.welcome_txtPunravartan).performClick();
        // The Punravartan tile goes to the levels screen first, not straight to a sutra list.
        Activity levels = open(nextScreen(home));
        AppRun.writePng(levels, "learning_levels");
        RecyclerView list = levels.findViewById(R.id.level_recyclerView);
        assertEquals("Level One", level(list, 0).getText().toString());
        assertEquals("Level Two", level(list, 1).getText().toString());
        // Exam history is hidden on this levels screen.
        assertEquals(View.GONE, levels.findViewById(R.id.act_txt_examhistory).getVisibility());
        level(list, 1).performClick();
        // Level Two is locked under method 1, so tapping it starts nothing at all.
        assertNull(shadowOf(levels).peekNextStartedActivity());
        level(list, 0).performClick();
        Intent sutras = nextScreen(levels);
        assertEquals(ActSutraList.class.getName(), sutras.getComponent().getClassName());
        // The level id travels as a string extra, "1" for the first row.
        assertEquals("1", sutras.getStringExtra("INTENT_LEVELID"));
        // The extra key ends in a space; every intent in this file reads and writes it with that
        // space, and a key without it would read null.
        assertEquals("Punravartan", sutras.getStringExtra("INTENT_PADLOG_TYPE "));

        // method 2: every level opens, and Gokho goes through the levels too
        chooseSettings(home, 2, 1, "2");
        // By now chooseSettings picked the second learning method with counter "2", which unlocks
        // every level.
        home.findViewById(R.id.welcome_txtPunravartan).performClick();
        levels = open(nextScreen(home));
        level(levels.findViewById(R.id.level_recyclerView), 1).performClick();
        // Level Two now opens, and its id "2" reaches the sutra list.
        assertEquals("2", nextScreen(levels).getStringExtra("INTENT_LEVELID"));
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        levels = open(nextScreen(home));
        level(levels.findViewById(R.id.level_recyclerView), 1).performClick();
        sutras = nextScreen(levels);
        // Gokho goes through the same level screen, and the chosen level id reaches the list with
        // type Gokho.
        assertEquals("2", sutras.getStringExtra("INTENT_LEVELID"));
        assertEquals("Gokho", sutras.getStringExtra("INTENT_PADLOG_TYPE "));
    }

    /**
     * Covers the Gokho sutra list: it stores what it loads, keeps the gatha order, needs storage
     * for pad audio, and Lakho leaves the list behind.
     */
    @Test
    public void sutraListStoresTheLevelAndDownloadsPadAudioWithThePermission() throws Exception {
        Activity home = home("sutralist1").get();
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        Activity sutras = open(nextScreen(home));
        ExpandableListView list = sutraList(sutras);
        assertEquals("Sutra Alpha", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Sutra Beta", list.getExpandableListAdapter().getGroup(1));
        // Opening the list stores sutra 11 and the three pads of gatha 101, before any gatha is
        // tapped.
        assertEquals("11", app.sutraDao.findSutraById("11").SutraId);
        assertEquals(3, app.padDao.findPadsByGathaId("101").size());
        list.expandGroup(0);
        AppRun.writePng(sutras, "learning_sutralist");

        // method 1 keeps the order: the second gatha is not the next one
        tapGatha(list, 0, 1);
        // Tapping gatha 2 while gatha 1 is unlearned only shows a toast, and no screen starts.
        assertEquals(sutras.getString(R.string.msg_selectedSutra), ShadowToast.getTextOfLatestToast());

        // the first one asks for storage; a refusal offers to ask again
        tapGatha(list, 0, 0);
        // Tapping the first gatha without storage permission first asks for write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(sutras).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal goes back with request code 222, the code this list's storage request is
        // answered on.
        sutras.onRequestPermissionsResult(222, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal's dialog is posted to the main looper, so it shows only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText().startsWith(sutras.getString(R.string.permission_writestorage)));
        // Permission is granted before OK, so the retry OK triggers finds storage allowed and
        // downloads.
        grantPermissions();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        Intent gokho = nextScreen(sutras);
        assertEquals(ActSutraGokho.class.getName(), gokho.getComponent().getClassName());
        assertEquals("101", gokho.getStringExtra("INTENT_GATHAID"));
        // Every downloaded pad file must match silence.wav in length, so a partial download fails
        // the loop below.
        long size = new File("stubs/com/sybetro/stubserver/silence.wav").length();
        for (String padId : new String[]{"1001", "1002", "1003"}) {
            File audio = new File(AppUtils.getAudioFilePath(app.padDao.findPadById(padId).Audiofile));
            // The pad id is the assertion message, so a failure names the pad whose file is short.
            assertEquals(padId, size, audio.length());
        }

        // Lakho opens the writing screen and leaves the list
        home.findViewById(R.id.welcome_txtSutraLakho).performClick();
        sutras = open(nextScreen(home));
        list = sutraList(sutras);
        list.expandGroup(0);
        tapGatha(list, 0, 0);
        assertEquals(ActSutraLakho.class.getName(), nextScreen(sutras).getComponent().getClassName());
        // Opening Lakho finishes the list, so Back from writing does not return to it.
        assertTrue(sutras.isFinishing());
    }

    /**
     * Walks one Gokho gatha: clip then recognition, scoring, repeats, the counter menu and
     * completion.
     */
    @Test
    public void gokhoScoresTheRecitationAndMovesOnAfterTheRepeats() throws Exception {
        grantPermissions();
        Activity gokho = openGokho(home("gokho1").get());
        AppRun.writePng(gokho, "learning_gokho");
        // The first pad's text is shown as the line to recite; the counter reads 0 of the 3
        // repeats from the learning method.
        assertEquals("bright morning sun", text(gokho, R.id.sutragokho_txtPreText));
        assertEquals("1 / 3", text(gokho, R.id.sutragokho_txtPadNumber));
        assertEquals("0 / 3", text(gokho, R.id.sutragokho_txtCounter));

        // Start plays the pad's stored audio, then listens
        say(gokho, R.id.sutragokho_txtStart, "bright morning sun");
        // Gokho plays the downloaded local copy of pad 1001, not the remote URL stored on the pad.
        assertEquals(DataSource.toDataSource(AppUtils.getLocalAudioPath(app.padDao.findPadById("1001").Audiofile)), played.get(0));
        // The recogniser is asked for hi-IN speech.
        assertEquals("hi-IN", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(gokho.getString(R.string.result_pass), text(gokho, R.id.sutragokho_txtResult));
        assertEquals("1 / 3", text(gokho, R.id.sutragokho_txtCounter));
        // 4 edits in 18 characters: 77.8, scaled by the pad's accuracy ratio 80
        say(gokho, R.id.sutragokho_txtStart, "bright morning");
        // "bright morning" against "bright morning sun": 14 of 18 characters kept is 77.78, and
        // 77.78 × 100 / 80 = 97.22, shown as the result's hint.
        assertEquals(77.78 * 100 / 80, hint(gokho, R.id.sutragokho_txtResult), 0.01);
        say(gokho, R.id.sutragokho_txtStart, "calm river flows");
        // The third try moves to pad 2 and resets the counter to 0 of 3, even though that try
        // misses.
        assertEquals("calm river flows", text(gokho, R.id.sutragokho_txtPreText));
        assertEquals("0 / 3", text(gokho, R.id.sutragokho_txtCounter));
        Model_PadLog log = onlyLog("1001");
        assertEquals("Gokho", log.Type);
        assertEquals("1", log.LearningMethodID);
        // The pad's single log holds the mean of its three scores: (100 + 97.22 + 13.89) / 3 ≈
        // 70.37.
        assertEquals((100 + 97.22 + 13.89) / 3, Double.parseDouble(log.Result), 0.01);

        // a failed try, then the counter from the menu: an empty one keeps 3, 1 goes to the server
        say(gokho, R.id.sutragokho_txtStart, "zzz");
        // "zzz" scores as a fail on pad 2.
        assertEquals(gokho.getString(R.string.result_fail), text(gokho, R.id.sutragokho_txtResult));
        View counterMenu = ((Toolbar) gokho.findViewById(R.id.sutragokho_toolbar)).getMenu().findItem(R.id.menu_gokho_repeat_counter).getActionView();
        // A blank entry changes nothing: the counter stays 3 and the pad keeps 0 of 3.
        setCounter(counterMenu, " ");
        assertEquals("0 / 3", text(gokho, R.id.sutragokho_txtCounter));
        assertEquals("Counter: 3", ((TextView) counterMenu.findViewById(R.id.txtCounter)).getText().toString());
        setCounter(counterMenu, "1");
        assertEquals("Counter: 1", ((TextView) counterMenu.findViewById(R.id.txtCounter)).getText().toString());
        assertEquals("0 / 1", text(gokho, R.id.sutragokho_txtCounter));
        // A counter of 1 is saved to the server's settings, under the field spelled
        // RepeartCounter.
        assertEquals("1", server("/api/Setting/GetSettings", "gokho1").getAsJsonArray("LearningMethod").get(0).getAsJsonObject().get("RepeartCounter").getAsString());

        // the counter restarted the pad: only the new try counts
        say(gokho, R.id.sutragokho_txtStart, "calm river flows");
        // After the counter change, pad 2's log holds only the one new try, 100.0, and not the
        // earlier fail.
        assertEquals("100.0", onlyLog("1002").Result);
        say(gokho, R.id.sutragokho_txtStart, "birds sing softly");
        // Pad 3 completes the gatha with counter 1, and the completion dialog shows.
        assertEquals(gokho.getString(R.string.msg_gathaCompleted), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // OK on the completion dialog finishes the Gokho screen.
        assertTrue(gokho.isFinishing());
    }

    /**
     * Gokho asks for the microphone again on Start after an earlier refusal.
     */
    @Test
    public void gokhoStartWithTheMicrophoneRefusedAsksForItAgain() throws Exception {
        // Only storage is granted, so the microphone stays refused on this device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gokho = openGokho(home("gokhomic1").get());
        // A refusal on code 111 is delivered and its dialog cancelled before Start is tapped.
        refuseMicrophone(gokho, 111);
        gokho.findViewById(R.id.sutragokho_txtStart).performClick();
        // 300 ms lets the 200 ms clip end, after which Start needs the microphone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Start must not stay disabled while the permission is missing.
        assertTrue(gokho.findViewById(R.id.sutragokho_txtStart).isEnabled());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(gokho).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * A pad clip that throws on preparation must not leave the screen stuck.
     */
    @Test
    public void gokhoAudioThatCannotPlayFreesStartAndPlay() throws Exception {
        grantPermissions();
        Activity gokho = openGokho(home("gokhobad1").get());
        spoil("1001");
        gokho.findViewById(R.id.sutragokho_txtStart).performClick();
        assertEquals(gokho.getString(R.string.msg_audiofile_not_associate), dialogText());
        // No loading dialog is left showing after the failure.
        assertFalse(loading());
        // Both Start and Play are enabled again, so the user can retry.
        assertTrue(gokho.findViewById(R.id.sutragokho_txtStart).isEnabled());
        assertTrue(gokho.findViewById(R.id.sutragokho_imgPlay).isEnabled());
    }

    /**
     * Lakho scores finger strokes against the pad text over three repeats and steps through pads.
     */
    @Test
    public void lakhoComparesTheStrokesWithThePadText() throws Exception {
        Activity home = home("lakho1").get();
        home.findViewById(R.id.welcome_txtSutraLakho).performClick();
        Activity sutras = open(nextScreen(home));
        ExpandableListView list = sutraList(sutras);
        list.expandGroup(0);
        tapGatha(list, 0, 0);
        Activity lakho = open(nextScreen(sutras));
        TextView padText = lakho.findViewById(R.id.sutralakho_txtPadNAme);
        View canvas = lakho.findViewById(R.id.drawingimageView);
        assertEquals("bright morning sun", padText.getText().toString());
        // The pad text is drawn gray, as a guide to write over.
        assertEquals(Color.GRAY, padText.getCurrentTextColor());
        // The pad position reads 1 of 3 pads.
        assertEquals("1 / 3", text(lakho, R.id.sutra_lakho_txtTotalPad));

        // strokes over all of the text match it; one short line does not
        draw(canvas, true);
        // Captured after dense strokes, so the image shows the written pad.
        AppRun.writePng(lakho, "learning_lakho");
        compare(lakho);
        assertEquals(lakho.getString(R.string.result_pass), text(lakho, R.id.sutra_lakho_txtResultMain));
        // Full coverage scores exactly 100.0 in the hint.
        assertEquals(100.0, hint(lakho, R.id.sutra_lakho_txtResultMain), 0);
        // Every compare, pass or fail, adds one to the repeat counter.
        assertEquals("1 / 3", text(lakho, R.id.sutra_lakho_txtRepeatCounter));
        draw(canvas, false);
        compare(lakho);
        assertEquals(lakho.getString(R.string.result_fail), text(lakho, R.id.sutra_lakho_txtResultMain));
        // The short line fails, yet the counter still goes to 2 of 3.
        assertEquals("2 / 3", text(lakho, R.id.sutra_lakho_txtRepeatCounter));
        draw(canvas, true);
        compare(lakho);
        // The third compare reaches the counter, so the next pad shows and the counter restarts.
        assertEquals("calm river flows", padText.getText().toString());
        assertEquals("0 / 3", text(lakho, R.id.sutra_lakho_txtRepeatCounter));
        Model_PadLog log = onlyLog("1001");
        assertEquals("Lakho", log.Type);
        // The log holds 200 / 3 ≈ 66.67, the mean of 100, the short line's 0 and 100.
        assertEquals(200 / 3.0, Double.parseDouble(log.Result), 0.01);

        lakho.findViewById(R.id.sutra_lakho_lvNext).performClick();
        assertEquals("birds sing softly", padText.getText().toString());
        // Next from pad 2 shows pad 3 of 3.
        assertEquals("3 / 3", text(lakho, R.id.sutra_lakho_txtTotalPad));
        lakho.findViewById(R.id.sutra_lakho_ivPre).performClick();
        assertEquals("calm river flows", padText.getText().toString());

        // Reset wipes the strokes
        draw(canvas, true);
        ((Toolbar) lakho.findViewById(R.id.sutralakho_toolbar)).getMenu().performIdentifierAction(R.id.menu_sutralakho_reset, 0);
        // Reset must leave no black stroke pixel in the canvas capture.
        assertFalse(hasBlack(ActSutraLakho.captureView(canvas)));
    }

    /**
     * Punravartan only offers gathas already learned, scores each try and logs one result per pad.
     */
    @Test
    public void punravartanRevisesLearnedPadsAndLogsEachTry() throws Exception {
        grantPermissions();
        ActivityController<? extends Activity> homeRun = home("punravartan1");
        Activity home = homeRun.get();
        // Learning and sending first is what makes gatha 1 appear as learned here.
        learnAndSend(homeRun);

        Activity sutras = sutrasThroughLevels(home, R.id.welcome_txtPunravartan, 0);
        ExpandableListView list = sutraList(sutras);
        list.expandGroup(0);
        tapGatha(list, 0, 1);
        // Gatha 2 is not learned, so only a toast shows.
        assertEquals(sutras.getString(R.string.msg_notcompletedGatha), ShadowToast.getTextOfLatestToast());
        tapGatha(list, 0, 0);
        Intent intent = nextScreen(sutras);
        assertEquals("Punravartan", intent.getStringExtra("INTENT_PADLOG_TYPE "));
        Activity revision = open(intent);
        AppRun.writePng(revision, "learning_punravartan");

        // Start listens at once; the score stays on the pad until Next
        String[][] tries = {{"bright morning sun", "100.0"}, {"calm river", "78.125"}, {"birds sing softly", "100.0"}};
        // Start listens at once, with no clip first, so results go straight to the recogniser.
        for (String[] attempt : tries) {
            revision.findViewById(R.id.punravartan_txtStart).performClick();
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard(attempt[0]));
            shadowOf(Looper.getMainLooper()).idle();
            // "calm river" against "calm river flows": 10 of 16 characters is 62.5, and 62.5 × 100
            // / 80 = 78.125.
            assertEquals(attempt[1], String.valueOf(hint(revision, R.id.punravartan_txtResult)));
            // Next leaves the pad after one try, whatever its score.
            revision.findViewById(R.id.punravartan_txtNext).performClick();
        }
        // After the last pad, a dialog points back to Gokho.
        assertEquals(revision.getString(R.string.msg_completePunravertangotogokho), dialogText());
        List<String> logs = new ArrayList<>();
        for (Model_PadLog log : app.padLogDao.findUnsyncedLogs()) {
            logs.add(log.PadId + " " + log.Type + " " + log.Result);
        }
        // One unsynced log per pad, in pad order, typed Punravartan with that try's score.
        assertEquals(Arrays.asList("1001 Punravartan 100.0", "1002 Punravartan 78.125", "1003 Punravartan 100.0"), logs);
    }

    /**
     * Punravartan asks for the microphone again on Start after a refusal.
     */
    @Test
    public void punravartanStartWithTheMicrophoneRefusedAsksForItAgain() throws Exception {
        grantPermissions();
        ActivityController<? extends Activity> homeRun = home("punramic1");
        learnAndSend(homeRun);
        // The microphone is taken away after learning, which needed it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity revision = openThroughLevels(homeRun.get(), R.id.welcome_txtPunravartan, 0, 0);
        // 123 is the request code Punravartan's microphone request is answered on.
        refuseMicrophone(revision, 123);
        revision.findViewById(R.id.punravartan_txtStart).performClick();
        // Start is enabled and asks again, since no clip plays first here.
        assertTrue(revision.findViewById(R.id.punravartan_txtStart).isEnabled());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(revision).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * A pad clip that cannot be prepared frees Play on the revision screen.
     */
    @Test
    public void punravartanAudioThatCannotPlayFreesPlay() throws Exception {
        grantPermissions();
        ActivityController<? extends Activity> homeRun = home("punrabad1");
        learnAndSend(homeRun);
        Activity revision = openThroughLevels(homeRun.get(), R.id.welcome_txtPunravartan, 0, 0);
        spoil("1001");
        // Play, not Start, is what plays the clip here.
        revision.findViewById(R.id.punravartan_imgPlay).performClick();
        assertEquals(revision.getString(R.string.msg_audiofile_not_associate), dialogText());
        assertFalse(loading());
        assertTrue(revision.findViewById(R.id.punravartan_imgPlay).isEnabled());
    }

    /**
     * Learning method "2": a Level Two gatha opened while Level One is unfinished names its own
     * level on Sutra Gokho.
     */
    @Test
    public void gokhoNamesTheLevelOfItsGatha() throws Exception {
        // Settings: language position 2, the second method and counter 3, so Level Two opens while
        // Level One is unfinished.
        grantPermissions();
        Activity home = home("gokholevel1").get();
        chooseSettings(home, 2, 1, "3");
        Activity gokho = openThroughLevels(home, R.id.welcome_txtSutraGokho, 1, 0);
        // The screen names Level Two, the level of its own gatha, not the current one.
        assertEquals("Level Two", text(gokho, R.id.sutragokho_txtLevel));
    }

    /**
     * Once every pad is learned and every exam passed, the Punravartan list still shows the stored
     * sutras, and a learned gatha opens with its level named.
     */
    @Test
    public void punravartanListShowsTheSutrasOfAFinishedCourse() throws Exception {
        // After the whole course is passed, Punravartan's list still reads the stored sutras.
        ActWelcome home = finishedCourse("finished1");
        Activity sutras = sutrasThroughLevels(home, R.id.welcome_txtPunravartan, 0);
        ExpandableListView list = sutraList(sutras);
        // Two sutras are listed; the second group is used next.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(1);
        tapGatha(list, 1, 0);
        Activity revision = open(nextScreen(sutras));
        assertEquals(ActPunravartan.class, revision.getClass());
        // The revision screen names the gatha's level, Level One.
        assertEquals("Level One", text(revision, R.id.punravartan_txtLevel));
    }

    /**
     * Method 1: a level row recycled from the open level for a locked one does not open it.
     */
    @Test
    public void levelRowRecycledForALockedLevelDoesNotOpenIt() throws Exception {
        // A level row rebound to a locked level must drop the open level's click.
        Activity home = home("levels2").get();
        home.findViewById(R.id.welcome_txtPunravartan).performClick();
        Activity levels = open(nextScreen(home));
        RecyclerView list = levels.findViewById(R.id.level_recyclerView);
        // Row 0 is Level One, the only level open under method 1.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The same holder is rebound to position 1, the locked Level Two.
        list.getAdapter().bindViewHolder(row, 1);
        // The row's text view has the position as its id, as level() relies on.
        row.itemView.findViewById(1).performClick();
        assertNull(shadowOf(levels).peekNextStartedActivity());
    }

    /**
     * A device that stores no sutras yet shows the audio book's list of a finished course.
     */
    @Test
    public void audioBookListsTheSutrasOfAFinishedCourseOnANewDevice() throws Exception {
        // The audio book lists a finished course even when nothing is stored locally.
        ActWelcome home = finishedCourse("finished2");
        // With every sutra deleted, the list must come from the server.
        app.sutraDao.deleteAllSutras();
        Activity sutras = sutrasThroughLevels(home, R.id.welcome_txtAudiobook, 0);
        RecyclerView rows = sutras.findViewById(R.id.sutralist_recyclerView);
        // The adapter is set only after the load finishes, so the test waits for it.
        AppRun.idleUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void sutraArthShowsTheMeaningInTheSelectedLanguage() throws Exception {
        // Sutra Arth shows a gatha's meaning in the chosen language, and for a pad falls back to
        // English.
        grantPermissions();
        Activity home = home("arth1").get();
        // Default settings: level position 1, first gatha, which is Sutra Gamma's.
        Activity arth = openThroughLevels(home, R.id.welcome_txtSutranoArth, 1, 0);
        AppRun.writePng(arth, "learning_arth");
        assertEquals("Sutra Gamma - Gatha 1", text(arth, R.id.sutraarth_txtSutraName));
        assertEquals("Placeholder meaning of gatha 4.", text(arth, R.id.sutraarth_txtArth));

        // Language position 1, first method, counter 3.
        chooseSettings(home, 1, 0, "3");
        arth = openThroughLevels(home, R.id.welcome_txtSutranoArth, 0, 1);
        // Names and meanings now come in the "(gu)" language.
        assertEquals("Sutra Alpha (gu) - Gatha 2", text(arth, R.id.sutraarth_txtSutraName));
        assertEquals("Placeholder meaning (gu).", text(arth, R.id.sutraarth_txtArth));

        // a pad's meaning, from the pad on Sutra Gokho: it has none in Gujarati, so English shows
        Activity gokho = openGokho(home);
        // Gokho shows pad text in the chosen language too.
        assertEquals("bright morning sun (gu)", text(gokho, R.id.sutragokho_txtPreText));
        // The meaning tile opens Sutra Arth for the current pad.
        gokho.findViewById(R.id.sutragokho_txtMeaning).performClick();
        arth = open(nextScreen(gokho));
        assertEquals("Sutra Alpha (gu) - Gatha 1", text(arth, R.id.sutraarth_txtSutraName));
        // The pad has no meaning in that language, so the English one shows.
        assertEquals("The day begins.", text(arth, R.id.sutraarth_txtArth));
    }

    /**
     * The audio book plays every pad of every gatha of a sutra in sequence and marks the playing
     * pad.
     */
    @Test
    public void audioBookPlaysEveryPadOfEveryGathaInOrder() throws Exception {
        Activity home = home("audiobook1").get();
        Activity sutras = sutrasThroughLevels(home, R.id.welcome_txtAudiobook, 0);
        RecyclerView sutraRows = sutras.findViewById(R.id.sutralist_recyclerView);
        AppRun.idleUntil(() -> sutraRows.getAdapter() != null);
        // Two sutras are listed; the first row is opened.
        assertEquals(2, sutraRows.getAdapter().getItemCount());
        sutraRows.getChildAt(0).performClick();
        Activity book = open(nextScreen(sutras));
        AppRun.writePng(book, "learning_audiobook");
        RecyclerView gathas = book.findViewById(R.id.audio_rv_gathalist);

        // the first gatha starts by itself; the pad playing is the one marked
        assertEquals("bright morning sun", playingPad(book, gathas));
        // After 400 ms, two 200 ms clips are done and the third pad plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("birds sing softly", playingPad(book, gathas));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 200 ms later, the second gatha's first pad plays, so gathas chain.
        assertEquals("green leaves grow", playingPad(book, gathas));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After 600 ms more, all five clips have ended and nothing is marked.
        assertEquals("", playingPad(book, gathas));
        // The book plays by each pad's stored URL, in pad order across gathas.
        assertEquals(audio("1001", "1002", "1003", "1004", "1005"), played);

        // a gatha's play button plays that gatha from its first pad
        played.clear();
        // Play on the second gatha's row replays only that gatha.
        gathas.getChildAt(1).findViewById(R.id.audio_iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Two pads of 200 ms each, so 600 ms is enough.
        assertEquals(audio("1004", "1005"), played);
    }

    /**
     * Pad logs leave the device on home's resume, and the server's flags then drive the next list.
     */
    @Test
    public void progressReachesTheServerOnHomeResume() throws Exception {
        grantPermissions();
        ActivityController<? extends Activity> homeRun = home("progress1");
        Activity home = homeRun.get();
        learnFirstGatha(home);
        // Three pad logs wait unsent, and the server still has gatha 1 incomplete.
        assertEquals(3, app.padLogDao.findUnsyncedLogs().size());
        assertEquals("False", gathaOnServer("progress1", 0).get("CompleteFlag").getAsString());

        // Pausing and resuming home is what sends the logs.
        homeRun.pause().resume();
        // findUnsyncedLogs returns null, not an empty list, once all logs are sent.
        AppRun.idleUntil(() -> app.padLogDao.findUnsyncedLogs() == null);
        assertNull(app.padLogDao.findUnsyncedLogs());
        // Only gatha 1 is flagged complete on the server.
        assertEquals("True", gathaOnServer("progress1", 0).get("CompleteFlag").getAsString());
        assertEquals("False", gathaOnServer("progress1", 1).get("CompleteFlag").getAsString());

        // the next list carries the server's flags, and the next gatha is the one to learn
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        Activity sutras = open(nextScreen(home));
        ExpandableListView list = sutraList(sutras);
        // The list's load stores the server's CompleteFlag on gatha and pad.
        assertEquals("True", app.gathaDao.getGatha("101").CompleteFlag);
        assertEquals("True", app.padDao.findPadById("1003").CompleteFlag);
        list.expandGroup(0);
        tapGatha(list, 0, 0);
        // A learned gatha under method 1 only shows a toast.
        assertEquals(sutras.getString(R.string.msg_selectedSutra), ShadowToast.getTextOfLatestToast());
        tapGatha(list, 0, 1);
        // Gatha 2 is the one that opens now.
        assertEquals("102", nextScreen(sutras).getStringExtra("INTENT_GATHAID"));
    }

    //-------------START :: Rules the jobs rest on-----------------

    @Test
    public void gokhoNextAndPreviousStartThePadAfresh() {
        // A seeded gatha of two pads with counter 3.
        ActSutraGokho gokho = seededScreen(ActSutraGokho.class, "3");
        // Two passes leave the counter at 2 of 3.
        say(gokho, R.id.sutragokho_txtStart, "bright morning sun");
        say(gokho, R.id.sutragokho_txtStart, "bright morning sun");
        // Next abandons the tries, so the new pad starts at 0.
        gokho.findViewById(R.id.sutragokho_txtNext).performClick();
        assertEquals("0 / 3", text(gokho, R.id.sutragokho_txtCounter));
        // Three fails on pad 2 reach the counter.
        for (int i = 0; i < 3; i++) {
            say(gokho, R.id.sutragokho_txtStart, "zzz");
        }
        // three failed tries alone do not pass the pad
        assertEquals("calm river flows", text(gokho, R.id.sutragokho_txtPreText));
        // The log for those tries averages 0.0.
        assertEquals("0.0", onlyLog("1002").Result);

        // One pass, then Previous.
        say(gokho, R.id.sutragokho_txtStart, "calm river flows");
        gokho.findViewById(R.id.sutragokho_txtPrevious).performClick();
        for (int i = 0; i < 3; i++) {
            say(gokho, R.id.sutragokho_txtStart, "zzz");
        }
        // Previous restarts pad 1 with its two earlier passes gone, so three fails keep it.
        assertEquals("bright morning sun", text(gokho, R.id.sutragokho_txtPreText));
    }

    /**
     * A recogniser error scores nothing and frees Start.
     */
    @Test
    public void gokhoRecogniserErrorLeavesThePadToTryAgain() {
        ActSutraGokho gokho = seededScreen(ActSutraGokho.class, "3");
        gokho.findViewById(R.id.sutragokho_txtStart).performClick();
        // Once the clip ends the recogniser listens, and Start stays disabled meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(gokho.findViewById(R.id.sutragokho_txtStart).isEnabled());
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // The error text is prefixed "error ".
        assertEquals("error " + gokho.getString(R.string.speech_error_no_match), text(gokho, R.id.sutragokho_txtResult));
        assertTrue(gokho.findViewById(R.id.sutragokho_txtStart).isEnabled());
        // No repeat is counted.
        assertEquals("0 / 3", text(gokho, R.id.sutragokho_txtCounter));
        // Nor is a log written.
        assertNull(app.padLogDao.findUnsyncedLogs());
    }

    /**
     * Logs for both pads of the seeded gatha make it learned before the screen opens.
     */
    @Test
    public void gokhoOnALearnedGathaSaysItIsCompleted() {
        for (String padId : new String[]{"1001", "1002"}) {
            Model_PadLog log = new Model_PadLog();
            log.PadId = padId;
            log.Type = "Gokho";
            log.Result = "90";
            log.LearningMethodID = "1";
            app.padLogDao.insertLog(log);
        }
        ActSutraGokho gokho = seededScreen(ActSutraGokho.class, "3");
        // Opening it then shows only the completion dialog.
        assertEquals(gokho.getString(R.string.msg_gathaCompleted), dialogText());
    }

    /**
     * With counter 1, a single passing compare finishes pad 1.
     */
    @Test
    public void lakhoTargetOfOneCompletesAPadOnOneCompare() {
        ActSutraLakho lakho = seededScreen(ActSutraLakho.class, "1");
        draw(lakho.findViewById(R.id.drawingimageView), true);
        compare(lakho);
        assertEquals("calm river flows", text(lakho, R.id.sutralakho_txtPadNAme));
        // That one compare is logged as 100.0.
        assertEquals("100.0", onlyLog("1001").Result);
    }

    /**
     * In Lakho, Next and Previous count as no try and clear tries made.
     */
    @Test
    public void lakhoNextAndPreviousAreNoAttempts() {
        ActSutraLakho lakho = seededScreen(ActSutraLakho.class, "3");
        View canvas = lakho.findViewById(R.id.drawingimageView);
        for (int i = 0; i < 2; i++) {
            draw(canvas, true);
            compare(lakho);
        }
        lakho.findViewById(R.id.sutra_lakho_lvNext).performClick();
        // The two compares before Next are gone.
        assertEquals("0 / 3", text(lakho, R.id.sutra_lakho_txtRepeatCounter));
        lakho.findViewById(R.id.sutra_lakho_ivPre).performClick();
        assertEquals("0 / 3", text(lakho, R.id.sutra_lakho_txtRepeatCounter));
        // the two good tries before Next count no more: three poor ones keep the pad
        for (int i = 0; i < 3; i++) {
            draw(canvas, false);
            compare(lakho);
        }
        // Three short lines on a fresh pad 1 keep it.
        assertEquals("bright morning sun", text(lakho, R.id.sutralakho_txtPadNAme));
        // Nothing is logged for tries that do not move on.
        assertNull(app.padLogDao.findUnsyncedLogs());
    }

    /**
     * Logs stay unsynced while sending fails and go on the next resume.
     */
    @Test
    public void padLogsStayUnsyncedUntilTheServerTakesThem() throws Exception {
        // Logs in so there is a user to sync for.
        AppRun.signUpAndLogIn("unsynced1", "pw1");
        Model_PadLog log = new Model_PadLog();
        log.PadId = "1001";
        log.Type = "Gokho";
        log.Result = "90";
        log.LearningMethodID = "1";
        app.padLogDao.insertLog(log);

        // Saved to be restored in finally, whatever the setup throws.
        String server = System.getProperty("slp.server");
        // The socket is bound then closed, so its port refuses connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("slp.server", "http://localhost:" + closed.getLocalPort());
        }
        ActivityController<ActWelcome> homeRun;
        try {
            homeRun = Robolectric.buildActivity(ActWelcome.class).setup();
            // Home is built while the server is unreachable, so its send fails and shows a dialog.
            AppRun.idleUntil(() -> dialogText() != null);
        } finally {
            // Restored so later requests reach the real server again.
            System.setProperty("slp.server", server);
        }
        assertEquals(homeRun.get().getString(R.string.msg_networkerror), dialogText());
        // The failed send keeps the log.
        assertEquals(1, app.padLogDao.findUnsyncedLogs().size());

        // A resume with the server back sends it.
        homeRun.pause().resume();
        AppRun.idleUntil(() -> app.padLogDao.findUnsyncedLogs() == null);
        assertNull(app.padLogDao.findUnsyncedLogs());
        // The server then marks pad 1001 complete.
        assertEquals("True", gathaOnServer("unsynced1", 0).getAsJsonArray("Pad").get(0).getAsJsonObject().get("CompleteFlag").getAsString());
    }

    /**
     * Tapping a pad in Gokho's list colours it orangeDark.
     */
    @Test
    public void gokhoPadTappedInTheListIsHighlighted() throws Exception {
        ActSutraGokho gokho = seededScreen(ActSutraGokho.class, "3");
        RecyclerView pads = gokho.findViewById(R.id.rvPadList);
        pads.getChildAt(1).performClick();
        // The highlight is applied through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gokho.getColor(R.color.orangeDark), ((TextView) pads.getChildAt(1).findViewById(R.id.row_txt_pad)).getCurrentTextColor());
    }

    /**
     * A download cut short leaves no file that would pass for the pad's audio.
     */
    @Test
    public void sutraListKeepsNoAudioFileCutShort() throws Exception {
        // A local server that sends a truncated body.
        try (ServerSocket cut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Accepts connections until the socket closes.
            new Thread(() -> {
                while (true) {
                    try (Socket client = cut.accept()) {
                        // Reads the request so the client is not refused mid-send.
                        client.getInputStream().read(new byte[4096]);
                        // Chunked headers declare a chunk of 0x400 bytes but send only four, then
                        // the socket closes.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nRIFF".getBytes());
                    } catch (IOException e) {
                        // accept fails once the socket closes at the end of the test, ending the
                        // thread.
                        return;
                    }
                }
            }).start();
            // The seeded pads now fetch audio from this server.
            audioHost = "localhost:" + cut.getLocalPort();
            ActSutraList sutras = offlineSutraList();
            File audio = new File(AppUtils.getAudioFilePath(app.padDao.findPadById("1001").Audiofile));
            // The empty seeded files are deleted so the tap must download.
            audio.delete();
            new File(AppUtils.getAudioFilePath(app.padDao.findPadById("1002").Audiofile)).delete();
            ExpandableListView list = sutraList(sutras);
            list.expandGroup(0);
            tapGatha(list, 0, 0);
            // Waits for the screen the tap starts, after the downloads.
            nextScreen(sutras);
            // The short file must not be kept under pad 1001's path.
            assertFalse(audio.exists());
        }
    }

    /**
     * Each pad played from the list releases its player.
     */
    @Test
    public void sutraListReleasesThePlayerOfEachPadPlayed() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ExpandableListView list = sutraList(offlineSutraList());
        list.expandGroup(0);
        // The gatha's icon plays its two seeded pads.
        audioIcon(list, 0).performClick();
        // 300 ms lets the first 200 ms clip end and the second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One player per pad.
        assertEquals(2, players.size());
        // The first is released, in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /**
     * Leaving the list stops the gatha playing there; back on it, its icon plays the gatha anew.
     */
    @Test
    public void sutraListPlaysAgainAfterALeave() throws Exception {
        // EMULATE makes calls in a wrong player state fail as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActSutraList sutras = offlineSutraList();
        ExpandableListView list = sutraList(sutras);
        list.expandGroup(0);
        audioIcon(list, 0).performClick();
        // Only clips after the leave are checked.
        played.clear();
        // Pause and resume as when leaving the list and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(sutras);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(sutras);
        audioIcon(list, 0).performClick();
        // The gatha plays again from its first pad.
        assertEquals(audio("1001"), played);
    }

    /**
     * A gatha without pads plays nothing, even tapped twice.
     */
    @Test
    public void sutraListPlaysNothingForAGathaWithoutPads() throws Exception {
        // Gatha 102 is saved with an empty Pad list.
        Model_Gatha gatha = new Gson().fromJson("{'GathaId':'102','Name':'Gatha 2','Seqno':'2','CompleteFlag':'False','Pad':[]}", Model_Gatha.class);
        app.gathaDao.saveGathas(new ArrayList<>(Arrays.asList(gatha)), "11", app);
        ExpandableListView list = sutraList(offlineSutraList());
        list.expandGroup(0);
        // The second child is the padless gatha.
        audioIcon(list, 1).performClick();
        audioIcon(list, 1).performClick();
        // No source was ever prepared.
        assertTrue(played.isEmpty());
    }

    //-------------START :: Helpers-----------------

    /**
     * The Gokho sutra list of the seeded level, read from the store with the network off.
     */
    private ActSutraList offlineSutraList() {
        // The shadow holds the active network shown to the app.
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Kept to restore after the screen is built.
        NetworkInfo on = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network, so the list reads its store.
        network.setActiveNetworkInfo(null);
        ActSutraList sutras = seededScreen(ActSutraList.class, "3");
        // Restored, so later downloads can run.
        network.setActiveNetworkInfo(on);
        return sutras;
    }

    /**
     * The adapter builds a fresh child view for sutra 0 and the given gatha, then returns its
     * audio icon.
     */
    private static View audioIcon(ExpandableListView list, int gatha) {
        return list.getExpandableListAdapter().getChildView(0, gatha, false, null, list).findViewById(R.id.row_sutra_child_ivAudio);
    }

    /**
     * Home once every pad is learned and every exam passed.
     */
    private ActWelcome finishedCourse(String user) throws Exception {
        // Every learning and exam screen needs these permissions.
        grantPermissions();
        ExamJobsTest.home(user);
        // Learns all nine pads of the course through ExamJobsTest's helpers.
        ActWelcome home = ExamJobsTest.learn("1001", "1002", "1003", "1004", "1005", "1006", "1007", "2001", "2002");
        ActExamination exam = ExamJobsTest.examinationFrom(home);
        // Takes exams with all answers right until a dialog shows, which happens once none is
        // left.
        while (dialogText() == null) {
            ActExaminationDetail detail = ExamJobsTest.start(exam);
            ExamJobsTest.answer(detail, true, true);
            ExamJobsTest.submit(detail);
            exam = ExamJobsTest.examinationFrom(home);
        }
        // No sutra is left incomplete.
        assertNull(app.sutraDao.findFirstIncompleteSutra());
        return home;
    }

    /**
     * One level, sutra and gatha of two pads stored as the server sends them, with the pads' audio
     * on the device, the learning method "1" with the repeat counter; then the screen for the gatha
     * (a sutra list for Gokho).
     */
    private <T extends Activity> T seededScreen(Class<T> screen, String counter) {
        // Pads 1001 and 1002 of gatha 101.
        String pads = "[" + pad("1001", "1", "bright morning sun") + "," + pad("1002", "2", "calm river flows") + "]";
        // Parsed with Gson as a server answer would be.
        Model_Main content = new Gson().fromJson("{'LearningMethod':[{'LearningMethodID':'1','LearningMethodName':'Standard',"
                + "'IsSelected':'True','RepeartCounter':'" + counter + "'}],"
                + "'Levels':[{'Levelid':'1','Name':'Level One','Seqno':'1','CompleteFlag':'False'}],"
                + "'Sutra':[{'SutraId':'11','LevelId':'1','SutraName':'Sutra Alpha','Seqno':'1','CompleteFlag':'False'}],"
                + "'Gatha':[{'GathaId':'101','SutraId':'11','Name':'Gatha 1','Seqno':'1','CompleteFlag':'False','Pad':" + pads + "}]}",
                Model_Main.class);
        // Saved in the order level, sutra, gatha, with sutra 11 under level "1" and gathas under
        // sutra 11.
        app.learningMethodDao.saveLearningMethods(content.aryListLearningMethod);
        app.levelsDao.saveLevels(content.aryListLevels);
        app.sutraDao.saveSutras(content.aryListSutra, "1");
        app.gathaDao.saveGathas(content.aryListGatha, "11", app);
        // An empty file at each pad's audio path stands for downloaded audio.
        for (Model_Pad pad : content.aryListGatha.get(0).mListPad) {
            try {
                new File(AppUtils.getAudioFilePath(pad.Audiofile)).createNewFile();
            } catch (IOException e) {
                // A failure here fails the test.
                throw new AssertionError(e);
            }
        }
        // Granted so the screen asks for nothing.
        grantPermissions();
        // The extras name the seeded sutra and gatha, with type Gokho.
        Intent intent = new Intent(app, screen).putExtra("INTENT_SUTRAID", "11").putExtra("INTENT_GATHAID", "101")
                .putExtra("INTENT_PADLOG_TYPE ", "Gokho");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Lets the screen finish loading before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * GoogleText equals the English text, and Accuracyratio is 80.
     */
    private String pad(String padId, String seqno, String text) {
        // audioHost decides where pad audio is fetched from.
        return "{'PadId':'" + padId + "','GathaId':'101','Name':'Pad " + seqno + "','Seqno':'" + seqno + "','EnglishText':'" + text
                + "','GoogleText':'" + text + "','Accuracyratio':'80','Audiofile':'http://" + audioHost + "/pad_" + padId + ".wav',"
                + "'CompleteFlag':'False'}";
    }

    /**
     * Signs up and logs in, skips both instruction pages and waits until home stored the settings.
     */
    private ActivityController<? extends Activity> home(String user) throws Exception {
        // signUpAndLogIn returns the intent of the first instruction page.
        Activity instruction = open(AppRun.signUpAndLogIn(user, "pw1"));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = open(nextScreen(instruction));
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Intent home = nextScreen(appUse);
        // Home is built from the intent the last page started.
        ActivityController<? extends Activity> run = Robolectric.buildActivity(screen(home), home).setup();
        // Home has stored the settings once an active learning method exists.
        AppRun.idleUntil(() -> app.learningMethodDao.getActiveLearningMethod() != null);
        return run;
    }

    /**
     * The class the intent names.
     */
    private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Builds and runs the screen an intent names.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(screen(intent), intent).setup().get();
    }

    /**
     * The next screen the activity started, passing over the system's permission prompts.
     */
    private static Intent nextScreen(Activity activity) {
        // Intents with no component are system prompts and are dropped.
        AppRun.idleUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity();
            }
            // Waits until a screen intent is queued.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        // Consumes it, so the next call finds the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Granted to the application for all screens.
     */
    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Language and learning method by their place in the settings lists, saved from the menu.
     */
    private static void chooseSettings(Activity home, int language, int method, String counter) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The settings screen opens from the drawer menu.
        Activity settings = open(nextScreen(home));
        ((Spinner) settings.findViewById(R.id.setting_spinLang)).setSelection(language);
        ((Spinner) settings.findViewById(R.id.setting_spinLearningMethod)).setSelection(method);
        // Lets the spinner listeners run before the counter is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.setting_edtRepeatCounter)).setText(counter);
        ((Toolbar) settings.findViewById(R.id.setting_toolbar)).getMenu().performIdentifierAction(R.id.menu_saveProfile, 0);
        // A dialog confirms the save.
        AppRun.idleUntil(() -> dialogText() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // Drops the screen settings start after OK, so nextScreen on home is not confused.
        shadowOf(settings).getNextStartedActivity();
    }

    /**
     * The level row's text view has its position as its id.
     */
    private static TextView level(RecyclerView levels, int position) {
        return levels.getChildAt(position).findViewById(position);
    }

    private static ExpandableListView sutraList(Activity sutras) {
        // The id names a RecyclerView but the view is an ExpandableListView.
        ExpandableListView list = sutras.findViewById(R.id.sutralist_recyclerView);
        // Waits for the adapter, set after loading.
        AppRun.idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    private static void tapGatha(ExpandableListView list, int sutra, int gatha) {
        // Waits until the sutra has loaded enough gathas.
        AppRun.idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(sutra) > gatha);
        // Clicks the child's flat position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(sutra, gatha)), 0);
    }

    /**
     * Sutra Gokho for the next gatha of the current level, opened from the home tile.
     */
    private static Activity openGokho(Activity home) throws Exception {
        // Goes to the first gatha of the first sutra.
        home.findViewById(R.id.welcome_txtSutraGokho).performClick();
        Activity sutras = open(nextScreen(home));
        ExpandableListView list = sutraList(sutras);
        list.expandGroup(0);
        tapGatha(list, 0, 0);
        return open(nextScreen(sutras));
    }

    /**
     * The sutra list of the home tile for level levelPosition, through the levels.
     */
    private static Activity sutrasThroughLevels(Activity home, int tileId, int levelPosition) throws Exception {
        // Tile, then level row, then the list it starts.
        home.findViewById(tileId).performClick();
        Activity levels = open(nextScreen(home));
        level(levels.findViewById(R.id.level_recyclerView), levelPosition).performClick();
        return open(nextScreen(levels));
    }

    /**
     * The screen of the home tile for a gatha of level levelPosition, through the levels and the
     * sutra list.
     */
    private static Activity openThroughLevels(Activity home, int tileId, int levelPosition, int gatha) throws Exception {
        // Then the gatha in the first sutra.
        Activity sutras = sutrasThroughLevels(home, tileId, levelPosition);
        ExpandableListView list = sutraList(sutras);
        list.expandGroup(0);
        tapGatha(list, 0, gatha);
        return open(nextScreen(sutras));
    }

    /**
     * Learns the three pads of the first gatha on Sutra Gokho with the counter set to 1.
     */
    private static void learnFirstGatha(Activity home) throws Exception {
        Activity gokho = openGokho(home);
        // Counter 1, so each pass finishes a pad.
        setCounter(((Toolbar) gokho.findViewById(R.id.sutragokho_toolbar)).getMenu().findItem(R.id.menu_gokho_repeat_counter).getActionView(), "1");
        // Three passes learn all three pads.
        for (String pad : new String[]{"bright morning sun", "calm river flows", "birds sing softly"}) {
            say(gokho, R.id.sutragokho_txtStart, pad);
        }
        // OK on the completion dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
    }

    /**
     * Learns the first gatha and lets home send the logs, so that Punravartan offers it.
     */
    private void learnAndSend(ActivityController<? extends Activity> homeRun) throws Exception {
        learnFirstGatha(homeRun.get());
        // The resume that sends the logs.
        homeRun.pause().resume();
        // Done once none are left unsent.
        AppRun.idleUntil(() -> app.padLogDao.findUnsyncedLogs() == null);
    }

    /**
     * Refuses the microphone the screen asked for and cancels the dialog that follows.
     */
    private static void refuseMicrophone(Activity screen, int requestCode) {
        // A refusal on the given code.
        screen.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel, so no new request is made.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
    }

    /**
     * The pad's stored audio can no longer be played.
     */
    private void spoil(String padId) {
        // Preparing this local source throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppUtils.getLocalAudioPath(app.padDao.findPadById(padId).Audiofile)), new IOException("corrupt"));
    }

    private static boolean loading() {
        // Any shown LoadingDialog still showing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing());
    }

    private static void setCounter(View counterMenu, String counter) {
        // Opens the counter dialog.
        counterMenu.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edt_counter)).setText(counter);
        // OK saves the counter.
        dialog.findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // The save is a request; done once its loading dialog is cleared.
        AppRun.idleUntil(() -> WebRequester.loadingDialog == null);
    }

    /**
     * Taps Start, lets the pad's clip play out and has the recogniser hear the text.
     */
    private static void say(Activity activity, int startId, String text) {
        // Start plays the clip first.
        activity.findViewById(startId).performClick();
        // 300 ms outlasts the 200 ms clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Ready, then the heard text.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnResults(heard(text));
        // Lets the result show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The one result the recogniser returns.
     */
    private static Bundle heard(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return results;
    }

    /**
     * Finger strokes over the drawing view: dense rows cover all of it, otherwise one short line.
     */
    private static void draw(View canvas, boolean dense) {
        // Event times rise one by one.
        long time = 0;
        // Dense: a row every 10 px from y=2; otherwise one row, since the step is the full height.
        for (int y = 2; y < canvas.getHeight(); y += dense ? 10 : canvas.getHeight()) {
            // The full width, or an eighth of it.
            int end = dense ? canvas.getWidth() : canvas.getWidth() / 8;
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, time++, MotionEvent.ACTION_DOWN, 0, y, 0));
            // Moves every 20 px along the row.
            for (int x = 0; x < end; x += 20) {
                canvas.dispatchTouchEvent(MotionEvent.obtain(0, time++, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, time++, MotionEvent.ACTION_UP, end, y, 0));
        }
    }

    /**
     * Compare from the menu, waiting until its progress dialog closes.
     */
    private static void compare(Activity lakho) {
        ((Toolbar) lakho.findViewById(R.id.sutralakho_toolbar)).getMenu().performIdentifierAction(R.id.menu_sutralakho_compare, 0);
        // The progress dialog compare opens.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Done once it closes.
        AppRun.idleUntil(() -> !progress.isShowing());
    }

    /**
     * Black pixels are the strokes.
     */
    private static boolean hasBlack(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.BLACK) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The text of the pad marked as playing (red) in the audio book, "" when none is.
     */
    private static String playingPad(Activity book, RecyclerView gathas) {
        // Every marked pad's text joined, "" when none.
        String playing = "";
        for (int row = 0; row < gathas.getChildCount(); row++) {
            RecyclerView pads = gathas.getChildAt(row).findViewById(R.id.audio_rv_pad);
            for (int pad = 0; pad < pads.getChildCount(); pad++) {
                TextView padText = pads.getChildAt(pad).findViewById(R.id.row_txt_pad);
                // Red marks the playing pad.
                if (padText.getCurrentTextColor() == book.getColor(R.color.red)) {
                    playing += padText.getText();
                }
            }
        }
        return playing;
    }

    private List<DataSource> audio(String... padIds) {
        List<DataSource> sources = new ArrayList<>();
        for (String padId : padIds) {
            // Built from each pad's stored URL.
            sources.add(DataSource.toDataSource(app.padDao.findPadById(padId).Audiofile));
        }
        return sources;
    }

    /**
     * The pad's only unsynced log, or null when it has none.
     */
    private Model_PadLog onlyLog(String padId) {
        Model_PadLog found = null;
        for (Model_PadLog log : app.padLogDao.findUnsyncedLogs()) {
            if (log.PadId.equals(padId)) {
                // A second log for the pad fails the test.
                assertNull("one log for " + padId, found);
                found = log;
            }
        }
        return found;
    }

    /**
     * The view's text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Screens keep the score in the view's hint.
     */
    private static double hint(Activity activity, int id) {
        return Double.parseDouble(((TextView) activity.findViewById(id)).getHint().toString());
    }

    /**
     * null when no dialog is showing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message view, if the dialog has one.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
        return message == null ? null : message.getText().toString();
    }

    /**
     * A GET on the stand-in server for the user, read as JSON.
     */
    private static JsonObject server(String path, String user) throws Exception {
        // Credentials and sutra 11 as the query.
        URL url = new URL(System.getProperty("slp.server") + path + "?UserName=" + user + "&Password=pw1&SutraId=11");
        // The stream closes after reading.
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The gatha at that position in the server's list.
     */
    private static JsonObject gathaOnServer(String user, int position) throws Exception {
        return server("/api/Gatha/GetGatha", user).getAsJsonArray("Gatha").get(position).getAsJsonObject();
    }
}
