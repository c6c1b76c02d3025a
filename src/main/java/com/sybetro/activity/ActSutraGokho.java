/*
 * Runs a recite-and-score practice screen for the pads of one gatha, whose id comes from the
 * launching intent. loadPads fills padList from the local DAOs. Learning method "1" keeps only
 * pads whose stored Result is "False"; any other method keeps all of them. currentIndex then walks
 * through padList while the adapter highlights the current pad. Start plays the pad's audio,
 * downloading it first when no local copy exists, and the end of playback starts speech
 * recognition. SpeechListener scores the first result against the pad's GoogleText by edit
 * distance and adds the score to totalScore. After the configured number of repeats it logs the
 * average and either restarts the pad or advances. Microphone and storage permissions use request
 * codes 111 and 222, and their results create the recognizer or resume the pending download.
 */
package com.sybetro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.PadAdapter2;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_PadLog;
import com.sybetro.model.Model_Sutra;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.AutoResizeTextView;
import com.sybetro.util.LoadingDialog;
import com.sybetro.util.TextSimilarity;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves the play, start, meaning, next and previous views, and onClick tells them
 * apart by comparing view identity.
 */
public class ActSutraGokho extends AppCompatActivity implements View.OnClickListener {

    private ActSutraGokho activity;

    /**
     * Read from preferences in initViews. submitRepeatCount reads the same preferences again when
     * it builds its request.
     */
    private String userName,password;

    /* speech recognizer object */
    private SpeechRecognizer speechRecognizer;
    /* tag for logging */
    private String logTag = "SutraGokho";

    /**
     * Working list of pads that currentIndex indexes into. It is replaced by loadUnlearnedPads or
     * loadAllPads and can be empty.
     */
    private ArrayList<Model_Pad> padList;
    private Model_Pad currentPad;
    private String gathaId;
    /**
     * currentIndex can reach padList.size() once the last pad is passed, which both onResume and
     * onResults treat as the gatha being completed. totalPads is the denominator shown as "Seqno /
     * totalPads". repeatCount counts the attempts on the current pad.
     */
    private int currentIndex = 0, totalPads = 0, correctCount, repeatCount = 0;
    /**
     * Written into every saved log as its Session, and renewed each time a pad is passed.
     */
    public long sessionStart = 0;

    /**
     * Sum of the attempt scores for the current pad. saveProgressLog divides it by the repeat
     * counter to get the average.
     */
    private double totalScore;

    private Tracker tracker;

    /**
     * Set when the recognizer is ready and cleared once a result has been handled. onResults
     * ignores any results that arrive while it is false.
     */
    boolean listening = false;

    KcsTextView levelView, padNumberView, meaningView,counterView;

    private KcsTextView menuCounterView;

    private KcsTextView totalResultView;

    KcsTextView startView, sutraNameView, resultView;

    SLPApp app;

    private String sutraTitle;

    private ImageView playButton,nextButton,previousButton;

    /**
     * Filled just before checkStoragePermission, because the permission result may arrive later
     * and downloadAndPlay reads the URL from here.
     */
    String audioUrl = "";
    private String pendingText = "";

    private RecyclerView padRecyclerView;
    private PadAdapter2 padAdapter;

    LinearLayoutManager layoutManager;

    /**
     * isPlaying tracks the looping play-button playback. pendingPlay records whether a download
     * was started by Start (true) or by Play (false), so the audio plays after the download in the
     * right mode.
     */
    boolean isPlaying = false,pendingPlay;

    AutoResizeTextView preTextView;

    private KcsTextView padarthView;

    private boolean completed = false;

    MediaPlayer mediaPlayer;

    /**
     * Created lazily and then reused, so showProgress and dismissProgress always act on one
     * dialog.
     */
    private LoadingDialog progressDialog;
    /**
     * Written by the download thread as it counts the bytes of each read chunk.
     */
    int bytesRead = 0;

    String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sutra_gokho);
        activity = this;
        app = (SLPApp) getApplicationContext();

        // initViews ends by loading the pads, so the layout must be set first and the intent extra
        // must already be present.
        initViews();

        // The recognizer exists only after RECORD_AUDIO is granted. Until then speechRecognizer
        // stays null, and startSpeechRecognition asks for the permission again.
        checkRecordPermission();
    }

    /**
     * Binds the views and listeners, then calls loadPads last, because loadPads and showCurrentPad
     * use the text views, the buttons, padRecyclerView and layoutManager set up above.
     */
    private void initViews() {

        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Sutra Gokho");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        // Starts the first session before any pad is attempted, so the first saved log already has
        // a Session value.
        sessionStart = AppUtils.newSessionId();

        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.sutragokho_toolbar);
        mToolbar.setTitle(R.string.welcome_sutragokho);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.sel_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        totalResultView = (KcsTextView) findViewById(R.id.sutragokho_txttotalResult);

        levelView = (KcsTextView) findViewById(R.id.sutragokho_txtLevel);

        padNumberView = (KcsTextView) findViewById(R.id.sutragokho_txtPadNumber);

        meaningView = (KcsTextView) findViewById(R.id.sutragokho_txtMeaning);

        counterView = (KcsTextView) findViewById(R.id.sutragokho_txtCounter);

        playButton = (ImageView) findViewById(R.id.sutragokho_imgPlay);

        startView = (KcsTextView) findViewById(R.id.sutragokho_txtStart);

        preTextView = (AutoResizeTextView) findViewById(R.id.sutragokho_txtPreText);

        padarthView = (KcsTextView) findViewById(R.id.sutragokho_txtPadarth);

        sutraNameView = (KcsTextView) findViewById(R.id.sutragokho_txtSutraName);

        resultView = (KcsTextView) findViewById(R.id.sutragokho_txtResult);

        playButton.setOnClickListener(activity);

        startView.setOnClickListener(activity);

        meaningView.setOnClickListener(activity);

        padRecyclerView = (RecyclerView) findViewById(R.id.rvPadList);

        nextButton = (ImageView)findViewById(R.id.sutragokho_txtNext);
        previousButton = (ImageView)findViewById(R.id.sutragokho_txtPrevious);

        nextButton.setOnClickListener(this);

        previousButton.setOnClickListener(this);

        // Must be in place before loadPads, because showCurrentPad asks this manager which items
        // are fully visible.
        layoutManager = new LinearLayoutManager(activity);
        padRecyclerView.setLayoutManager(layoutManager);

        loadPads();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_gokho, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // menuCounterView is assigned only here, so updateCounterText works only after the menu
        // has been prepared at least once.
        MenuItem item = menu.findItem(R.id.menu_gokho_repeat_counter);
        RelativeLayout menuLayout = (RelativeLayout) item.getActionView();
        menuCounterView = (KcsTextView) menuLayout.findViewById(R.id.txtCounter);

        // Refreshes the label from the stored repeat counter each time the menu is prepared.
        updateCounterText(String.valueOf(AppUtils.getRepeatCounter(app)));
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRepeatDialog();
            }
        });
        return true;
    }

    private void updateCounterText(String counter) {
        String text = "Counter: "+counter;
        menuCounterView.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the toolbar navigation icon go through AppUtils.closeActivity
        // instead of the default back handling.
        AppUtils.closeActivity(activity);
    }

    /**
     * Opens a modal dialog that cannot be dismissed by back or by an outside touch. It is
     * prefilled with the current repeat counter; OK sends the entered value to the server, and
     * Cancel only closes the dialog.
     */
    public void showRepeatDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_reapeat_counter);
        dialog.setCanceledOnTouchOutside(false);

        final EditText counterEdit = (EditText) dialog.findViewById(R.id.dialog_edt_counter);
        KcsTextView txtOk = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtOkBtn);
        KcsTextView txtCancel = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtCancelBtn);

        txtOk.setText(getResources().getString(R.string.common_ok));
        txtCancel.setText(getResources().getString(R.string.common_cancel));

        counterEdit.setText(String.valueOf(AppUtils.getRepeatCounter(app)));

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field falls back to the current counter, so the request always carries a
                // value. Any other text is sent exactly as typed.
                submitRepeatCount(true, defaultCountIfEmpty(counterEdit.getText().toString().trim()), true);
                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * For example, with a stored counter of 3, "" becomes "3" and "5" stays "5".
     */
    String defaultCountIfEmpty(String text) {
        return text.equals("") ? String.valueOf(AppUtils.getRepeatCounter(app)) : text;
    }

    /**
     * Builds the settings request from stored preferences and the new count and posts it through
     * WebApi.setSettings. Only on success does it touch local state. On error or a JSON failure,
     * the counter and any attempts already made stay as they were.
     */
    private void submitRepeatCount(boolean showProgressDialog, final String count, boolean dismissOnResponse) {
        WebRequester webRequester = new WebRequester(activity, showProgressDialog, dismissOnResponse);
        final String learningMethodId;
        try {
            learningMethodId = AppUtils.getPreference(activity, "SP_SEL_LEARNINGMETHOD_ID", "").toString();

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("UserName", AppUtils.getPreference(activity, "SP_USER", ""));
            jsonRequest.put("Password", AppUtils.getPreference(activity, "SP_PASSWORD", ""));
            jsonRequest.put("LanguageID", AppUtils.getPreference(activity, "SP_SEL_LANGUAGEID", ""));
            jsonRequest.put("LearningMethodID", AppUtils.getPreference(activity, "SP_SEL_LEARNINGMETHOD_ID", ""));
            jsonRequest.put("RepeartCounter", count);

            WebApi.setSettings(webRequester, jsonRequest, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    AppLog.log("WebCalls", result);
                    // Clears the attempts on the current pad, because saveProgressLog divides
                    // totalScore by the counter, and scores gathered under the old count would
                    // give a wrong average.
                    repeatCount=0;
                    totalScore=0;
                    counterView.setText(repeatCount + " / " + count);
                    // The new count is written locally only after the server accepts it, and the
                    // menu label follows.
                    app.learningMethodDao.updateRepeatCounter(learningMethodId, count);
                    updateCounterText(count);
                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            e.printStackTrace();
        }
    }

    /**
     * Resolves gatha to sutra to display name. It needs gathaId, so loadPads calls it only after
     * reading the intent extra.
     */
    public void loadSutraTitle()
    {
        Model_Gatha gatha=app.gathaDao.getGatha(gathaId);
        Model_Sutra sutra=app.sutraDao.findSutraById(gatha.SutraId);
        sutraTitle= AppUtils.getSutraName(app, sutra);
    }

    @Override
    public void finish() {
        // Every close through finish reports RESULT_OK to the caller with an empty result intent.
        Intent data=new Intent();
        setResult(RESULT_OK,data);
        super.finish();
    }

    /**
     * Reads the gatha id from the intent, sets the title and level, and then fills padList in one
     * of two modes. It also builds the adapter and the initial button state.
     */
    private void loadPads() {
        gathaId = getIntent().getStringExtra("INTENT_GATHAID");
        loadSutraTitle();
        levelView.setText(app.levelsDao.getLevelByGathaId(gathaId).Name);
        // Learning method "1" practises only the pads not yet passed. Any other method practises
        // every pad of the gatha.
        if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
            loadUnlearnedPads(app.padDao.findPadsWithResults("Gokho", gathaId, "20", true));
        } else {
            loadAllPads(app.padDao.findPadsWithResults("Gokho", gathaId, "20", false));
        }

        // The adapter starts with the unfiltered list, even in unlearned mode, and currentIndex
        // marks the highlighted row.
        ArrayList<Model_Pad> allPads=app.padDao.findPadsWithResults("Gokho",gathaId,"20",false);
        if(allPads != null && allPads.size() > 0) {
            padAdapter = new PadAdapter2(activity, app);
            padAdapter.setData(allPads,currentIndex);
            padRecyclerView.setAdapter(padAdapter);
            // Next appears only when there is a second pad to move to. Previous stays hidden
            // because every session starts at index 0.
            if(padList.size() > 1)
                nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        // currentPad stays null when padList was empty at load, so every button does nothing on a
        // screen with no pad to learn.
        if(currentPad == null)
            return;

        // Play toggles a looping playback of the local file. Without a local copy, it downloads
        // the file and plays it once without starting recognition.
        if (view == playButton){
            try {

                String localAudioPath = AppUtils.getLocalAudioPath(currentPad.Audiofile);
                if(localAudioPath!=null){
                    togglePlayback(localAudioPath,isPlaying);
                    // The flag flips only on the local path. A download started from Play leaves
                    // isPlaying false.
                    isPlaying = !isPlaying;
                }
                else{
                    // Spaces are escaped as %20 so the file name works inside a URL.
                    audioUrl = currentPad.Audiofile.replace(" ","%20");
                    // False makes the downloaded file play once with Start left enabled, and no
                    // recognition follows.
                    pendingPlay = false;
                    checkStoragePermission();
                }
            } catch (IOException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_audiofile_not_associate), false, 3, null);
            }
        }
        else if (view == startView) {

            // Stops any looping playback so it cannot overlap the prompt that Start is about to
            // play.
            if(mediaPlayer!=null){
                isPlaying = false;
                mediaPlayer.release();
                playButton.setImageResource(R.drawable.playicn);
            }

            resultView.setText("");
            resultView.setHint("");

            try {


                String localAudioPath = AppUtils.getLocalAudioPath(currentPad.Audiofile);
                if(localAudioPath!=null){
                    // disableStart true disables Start and makes the completion callback launch
                    // speech recognition.
                    playAudio(localAudioPath,true,false);
                }
                else{
                    audioUrl = currentPad.Audiofile.replace(" ","%20");
                    pendingPlay = true;
                    checkStoragePermission();
                }
            } catch (IOException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_audiofile_not_associate), false, 3, null);
            }

        }
        else if(view==meaningView) {
            // Opens the meaning screen for the pad now shown.
            Intent intent=new Intent(activity,ActSutraArth.class);
            intent.putExtra("INTENT_PADID",currentPad.PadId);
            AppUtils.startActivity(intent, activity);

        } else if(view==nextButton){
            // Moves forward only when a later pad exists. For example, with 3 pads at index 2 the
            // index stays 2, the same pad is shown again and Next hides.
            if (currentIndex >= 0 && currentIndex < padList.size() - 1) {
                currentIndex++;
            }
            // Changing pads abandons the unfinished attempts, so the count and score start from
            // zero.
            repeatCount=0;
            totalScore=0;
            resultView.setVisibility(View.INVISIBLE);
            showCurrentPad();
            if(currentIndex > 0 && currentIndex<=padList.size()-1){
                previousButton.setVisibility(View.VISIBLE);
            }else {
                previousButton.setVisibility(View.INVISIBLE);
            }
            if (currentIndex >= 0 && currentIndex < padList.size() - 1) {
                nextButton.setVisibility(View.VISIBLE);
            }else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }else if(view == previousButton){
            // The upper bound includes padList.size(), so after every pad is passed (for example
            // index 3 of 3) Previous can step back to index 2.
            if (currentIndex>0&&currentIndex <=padList.size()) {
                currentIndex--;
            }
            repeatCount=0;
            totalScore=0;
            resultView.setVisibility(View.INVISIBLE);
            showCurrentPad();
            if(currentIndex >= 0 && currentIndex<padList.size()-1){
                nextButton.setVisibility(View.VISIBLE);
            }else {
                nextButton.setVisibility(View.INVISIBLE);
            }
            if (currentIndex>0&&currentIndex <=padList.size()) {
                previousButton.setVisibility(View.VISIBLE);
            }else {
                previousButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    private void disableStartButton() {
        // Start shows the pause icon and ignores taps while the prompt plays and the recognizer
        // listens. enableStartButton undoes this on error, on a result or on a failed playback.
        startView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pause), null, null);
        startView.setEnabled(false);
    }

    public void enableStartButton() {
        startView.setEnabled(true);
        startView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sel_start), null, null);
    }

    /**
     * Shows the pad at currentIndex only when the index is in range. When it equals
     * padList.size(), the screen keeps showing the last pad and currentPad is unchanged.
     */
    private void showCurrentPad() {

        if (currentIndex>-1 && currentIndex < padList.size()) {

            // Any playback is stopped before the pad changes, so the old clip does not keep
            // playing under the new pad.
            if(mediaPlayer!=null){
                isPlaying = false;
                mediaPlayer.release();
                playButton.setImageResource(R.drawable.playicn);
            }

            currentPad = padList.get(currentIndex);
            // Example: the fourth of ten fetched pads shows "4 / 10".
            padNumberView.setText(currentPad.Seqno + " / " + totalPads);
            preTextView.setText(AppUtils.getPadText(app, padList.get(currentIndex)));
            counterView.setText(repeatCount+" / "+AppUtils.getRepeatCounter(app));
            padarthView.setText(AppUtils.getPadarthText(app, padList.get(currentIndex),true));

            // Scrolls only when not every row fits fully on screen, which is when the current row
            // might be hidden.
            if(layoutManager.findLastCompletelyVisibleItemPosition() < padAdapter.getItemCount()-1 || layoutManager.findFirstCompletelyVisibleItemPosition() > 0)
                layoutManager.scrollToPosition(currentIndex);

            // From the first call on, the adapter holds padList, which in unlearned mode is the
            // filtered subset rather than the full list passed in loadPads.
            padAdapter.setData(padList,currentIndex);
            padAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Called only from the loaders while currentIndex is still 0, so currentPad becomes the first
     * pad in padList. It fills the text views but leaves the adapter untouched.
     */
    public void resetToFirstPad() {
        currentPad = padList.get(currentIndex);
        currentIndex = 0;
        counterView.setText(repeatCount+" / "+AppUtils.getRepeatCounter(app));
        padNumberView.setText(padList.get(currentIndex).Seqno + " / " + totalPads);
        preTextView.setText(AppUtils.getPadText(app, padList.get(currentIndex)));
        padarthView.setText(AppUtils.getPadarthText(app, padList.get(currentIndex),true));
    }

    /**
     * Records the average score of the finished round for the current pad. For example, scores of
     * 80, 90 and 100 with a counter of 3 store "90.0".
     */
    private void saveProgressLog() {
        Model_PadLog padLog = new Model_PadLog();
        // Local time in yyyy-MM-dd HH:mm:ss form.
        padLog.EntryDate = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        padLog.PadId = currentPad.PadId;
        padLog.Type = "Gokho";
        padLog.Session=String.valueOf(sessionStart);
        padLog.Result = "" + totalScore/AppUtils.getRepeatCounter(app);
        padLog.LearningMethodID = app.learningMethodDao.getSelectedLearningMethod().LearningMethodID;
        app.padLogDao.insertLog(padLog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, a gatha with no pad left to learn (none loaded, or all passed) is completed.
        if (currentIndex == padList.size()) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_gathaCompleted), true, 3, null);
        }
    }

    /**
     * Plays FileName once as a prompt. disableStart locks Start and leads into recognition when
     * playback ends. streamFile marks the download path, where the dialog is already showing.
     * Failures to load release the player, restore both buttons, close the dialog and rethrow so
     * the caller can report the error.
     */
    public void playAudio(String FileName, final boolean disableStart,boolean streamFile) throws IOException {

        if(disableStart){
            disableStartButton();
        }

        // On the download path, downloadAudio already showed the dialog. Either way, the dialog
        // stays up until playback completes or the file fails to play.
        if(!streamFile)
            showProgress(activity);
        Log.e("SLP", "FileName= " + FileName);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(FileName);
            // Play stays disabled while the prompt plays and is re-enabled in the completion
            // callback, or here when the file cannot be played.
            playButton.setEnabled(false);
            // prepare is synchronous, so start below runs only on a player that is ready.
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer.release();
            playButton.setEnabled(true);
            enableStartButton();
            dismissProgress();
            throw e;
        }
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The parameter shadows the field, so this releases the player that just finished.
                playButton.setEnabled(true);
                mediaPlayer.release();
                dismissProgress();

                // Recognition starts only for a prompt started from Start, after the audio has
                // ended, so the microphone does not hear the prompt.
                if(disableStart){

                    resultView.setText("");
                    resultView.setHint("");

                    startSpeechRecognition();
                }
            }
        });
    }

    /**
     * Listens for one free-form utterance in Hindi (India), asking for up to five alternatives.
     * onResults scores only the first of them.
     */
    private void startSpeechRecognition() {

        // Without the microphone permission there is no recognizer, so Start asks for it again.
        if (speechRecognizer == null) {
            enableStartButton();
            checkRecordPermission();
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.sybetro");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        speechRecognizer.startListening(intent);
    }

    /**
     * Keeps only pads whose Result is "False" and counts the others as correct. totalPads stays
     * the count of all fetched pads. For example, 10 fetched with 4 unpassed gives padList 4,
     * correctCount 6 and a label like "3 / 10".
     */
    public void loadUnlearnedPads(ArrayList<Model_Pad> padsList) {
        correctCount = 0;
        totalPads = padsList.size();
        padList = new ArrayList<>();
        if (padsList != null && padsList.size() > 0) {
            for (int i = 0, j = padsList.size(); i < j; i++) {
                if (padsList.get(i).Result.equalsIgnoreCase("False"))
                    padList.add(padsList.get(i));
                else
                    correctCount++;
            }

            // With nothing left to learn, the views stay unfilled and currentPad stays null.
            // onResume then reports the gatha as completed.
            if (padList.size() <= 0)
                return;

            sutraNameView.setText(sutraTitle+" - "+padList.get(0).GathaName);
            resetToFirstPad();
        }

    }

    /**
     * Copies every fetched pad. totalPads becomes the copied count, and with an empty input
     * totalPads keeps its previous value.
     */
    public void loadAllPads(ArrayList<Model_Pad> padsList) {
        padList = new ArrayList<>();
        if (padsList != null && padsList.size() > 0) {
            for (int i = 0, j = padsList.size(); i < j; i++) {
                padList.add(padsList.get(i));
            }

            if (padList.size() <= 0) {
                onBackPressed();
                return;
            }

            totalPads = padList.size();
            sutraNameView.setText(sutraTitle + " - " + padList.get(0).GathaName);
            resetToFirstPad();
        }


    }

    /**
     * stop true releases the current player and restores the play icon. stop false builds a new
     * player for the file and loops it. onClick passes isPlaying, so each tap alternates between
     * the two.
     */
    public void togglePlayback(String FileName,boolean stop) throws IOException {

        if(stop){
            mediaPlayer.release();
            playButton.setImageResource(R.drawable.playicn);
        }
        else{
            playButton.setImageResource(R.drawable.iconpause);
            Log.e("SLP", "FileName= " + FileName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(FileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // loop the clip by restarting the current player
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Restarts whichever player the field holds, which keeps this clip looping
                    // until it is released.
                    ActSutraGokho.this.mediaPlayer.start();
                }
            });
        }
    }


    /**
     * Shows one shared loading dialog, skipping the call when the activity is finishing and never
     * showing the dialog twice.
     */
    public void showProgress(Activity mContext) {
        if (mContext.isFinishing())
            return;

        if (progressDialog == null)
            progressDialog = new LoadingDialog(mContext, "", false);

        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    /**
     * Copies the file at url to filePath on a background thread in 1024-byte chunks. It then plays
     * the file on the UI thread, with play passed through as disableStart. There is no network
     * check on the thread itself; only this early check shows a message.
     */
    public void downloadAudio(final String url, final String filePath, final boolean play) {

        if(!AppUtils.isNetworkAvailable(activity)){
            AppUtils.showMessageDialog(activity,getResources().getString(R.string.app_name),
                    getResources().getString(R.string.msg_internet_unavailable_msg), false, 3, null);
            return;
        }

        // The dialog shown here stays up through playback, because playAudio skips its own
        // showProgress when streamFile is true.
        showProgress(activity);
        bytesRead=0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL _url = new URL(url);
                    InputStream input = new BufferedInputStream(_url.openStream(), 8192);
                    OutputStream output = new FileOutputStream(filePath);
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((bytesRead = input.read(data)) != -1) {
                        total += bytesRead;
                        output.write(data, 0, bytesRead);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // MediaPlayer setup and the view updates inside playAudio are done on the UI
                    // thread rather than on the download thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                playAudio(filePath,play,true);
                            } catch (IOException e) {
                                // When the downloaded file cannot be played, the dialog is closed
                                // and the error is only logged.
                                dismissProgress();
                                Log.e("Error: ", e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure the partial file is removed, the dialog is closed and the error
                    // only logged. The user sees no message.
                    new File(filePath).delete();
                    dismissProgress();
                    Log.e("Error: ", "" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Creates the recognizer at once when RECORD_AUDIO is granted. Otherwise it asks for the
     * permission with code 111, and onRequestPermissionsResult finishes the job.
     */
    private void checkRecordPermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    111);
        }
        else{
            createRecognizer();
        }
    }

    /**
     * Code 111 creates the recognizer or explains the refusal. Code 222 resumes the download that
     * was waiting or explains the refusal. In both refusal dialogs, the callback's OK case (txtOk
     * set, txtCancel null) asks for the permission again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createRecognizer();
                } else {

                    String message=getResources().getString(R.string.permission_recordaudio);

                    // On API 23 and later, no rationale after a refusal means the system will not
                    // show the prompt again, so the message also points the user to settings.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                            && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)){
                        message+=" "+getResources().getString(R.string.permission_goto_setting);
                        AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 4, new TextViewsCallback() {
                            @Override
                            public void onViewsSelected(View v, KcsTextView txtOk, KcsTextView txtCancel) {
                                if(txtCancel==null && txtOk!=null){
                                    checkRecordPermission();
                                }
                            }
                        });
                    }
                    else{
                        AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 4, new TextViewsCallback() {
                            @Override
                            public void onViewsSelected(View v, KcsTextView txtOk, KcsTextView txtCancel) {
                                if(txtCancel==null && txtOk!=null){
                                    checkRecordPermission();
                                }
                            }
                        });
                    }
                }
                return;
            }

            case 222:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // audioUrl and pendingPlay still hold the values set before the request, so
                    // the download continues as if the permission had been granted at once.
                    downloadAndPlay();
                } else {
                    String message=getResources().getString(R.string.permission_writestorage);

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M
                            && !shouldShowRequestPermissionRationale(storagePermission)){
                        message+=" "+getResources().getString(R.string.permission_goto_setting);
                    }

                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, false, 5, new TextViewsCallback() {
                        @Override
                        public void onViewsSelected(View v, KcsTextView txtOk, KcsTextView txtCancel) {
                            if(txtCancel==null && txtOk!=null){
                                checkStoragePermission();
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    private void createRecognizer() {
        // Replaces any earlier recognizer field with a new one whose callbacks go to
        // SpeechListener.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new SpeechListener());
    }

    /**
     * Downloads at once when the storage permission is held. Otherwise it requests it with code
     * 222 and waits for the result.
     */
    private void checkStoragePermission(){
        if (ContextCompat.checkSelfPermission(activity,
                storagePermission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{storagePermission},
                    222);
        }
        else{
            downloadAndPlay();
        }
    }

    private void downloadAndPlay(){
        // The destination path comes from AppUtils for the same URL, and pendingPlay decides
        // whether recognition follows playback.
        downloadAudio(audioUrl, AppUtils.getAudioFilePath(audioUrl),pendingPlay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and the recognizer when the screen is destroyed, so neither holds
        // audio resources afterwards.
        if(mediaPlayer!=null)
            mediaPlayer.release();
        if(speechRecognizer!=null)
            speechRecognizer.destroy();
    }

    /**
     * Receives the recognizer events. Only onError and onResults change the screen: both re-enable
     * Start and show the result row.
     */
    class SpeechListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            AppLog.log(logTag, "onReadyForSpeech");
            // Arms onResults, so only results from a session that became ready are scored.
            listening = true;

        }

        @Override
        public void onBeginningOfSpeech() {
            AppLog.log(logTag, "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            AppLog.log(logTag, "onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            AppLog.log(logTag, "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            AppLog.log(logTag, "onEndofSpeech");
        }

        @Override
        public void onError(int error) {
            AppLog.log(logTag, "error " + error);

            // Codes outside this switch leave the text empty, so the row shows just "error ".
            String errorText = "";

            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorText = getResources().getString(R.string.speech_error_audio);
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    errorText = getResources().getString(R.string.speech_error_client);
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorText = getResources().getString(R.string.speech_error_insufficient_permission);
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    errorText = getResources().getString(R.string.speech_error_network);
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    errorText = getResources().getString(R.string.speech_error_network_timeout);
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    errorText = getResources().getString(R.string.speech_error_no_match);
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    errorText = getResources().getString(R.string.speech_error_recognization_busy);
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorText = getResources().getString(R.string.speech_error_server);
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    errorText = getResources().getString(R.string.speech_error_speechtimeout);
                    break;
            }

            // Start is enabled again so the user can retry the same pad. The attempt count and
            // score do not change.
            enableStartButton();

            resultView.setVisibility(View.VISIBLE);
            resultView.setHint("");
            resultView.setText("error " + errorText);
        }

        @Override
        public void onResults(Bundle results) {

            if (listening) {

                enableStartButton();

                // The alternatives are joined here only for logging, and scoring ignores them.
                String str = new String();
                AppLog.log(logTag, "onResults " + results);
                ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                for (int i = 0; i < data.size(); i++) {
                    AppLog.log(logTag, "result " + data.get(i));
                    str += data.get(i);
                }

                // Only the top alternative is scored.
                String resultsString = data.get(0);

                TextSimilarity textSimilarity = new TextSimilarity(currentPad.GoogleText , resultsString);

                int levenshteinDistance = textSimilarity.getEditDistance();

                int sutraTextLength = currentPad.GoogleText.length();
                int recoginzerTextLength = resultsString.length();
                int maxLength = Math.max(sutraTextLength, recoginzerTextLength);

                // Edit distance as a percentage of the longer text. For example, a 20-character
                // GoogleText, an 18-character result and a distance of 4 give 4/20*100 = 20%, so
                // the score is 80. If both texts are empty, 0/0 makes the score NaN.
                double percentDifference = (double)levenshteinDistance / (double)maxLength * 100;
                double score = Math.abs ( 100 - percentDifference );

                // Scales the score by the pad's Accuracyratio and caps it at 100. For example, 80
                // with a ratio of "90" gives about 88.9, and with a ratio of "80" it gives 100.
                score = (score * 100)/Double.parseDouble(currentPad.Accuracyratio);

                if (score > 100)
                    score = 100;

                totalScore += score;
                AppLog.log(logTag, "Result= " + totalScore);

                resultView.setVisibility(View.VISIBLE);
                // The hint keeps the exact score, while the visible text comes from its
                // whole-number part.
                resultView.setHint(""+score);
                resultView.setText(AppUtils.getResultText((int) score));
                repeatCount++;
                // A round ends when the attempt count reaches the counter, and its average is
                // logged whatever the outcome.
                if (repeatCount == AppUtils.getRepeatCounter(app)) {
                    saveProgressLog();

                    // A "Rejected" round clears the attempts and returns, so the same pad must be
                    // repeated and the index does not move.
                    if(AppUtils.getResultStatus(totalScore, AppUtils.getRepeatCounter(app)).equalsIgnoreCase("Rejected")){
                        totalScore=0;
                        repeatCount = 0;
                        resultView.setText("");
                        resultView.setHint("");
                        counterView.setText(repeatCount + " / " + AppUtils.getRepeatCounter(app));
                        return;
                    }

                    // A passed pad starts a new session and moves the index on. If this was the
                    // last pad, the index becomes padList.size().
                    sessionStart=AppUtils.newSessionId();
                    currentIndex++;
                    totalScore = 0;
                    repeatCount = 0;
                    completed = false;
                }
                listening = false;
                counterView.setText(repeatCount + " / " + AppUtils.getRepeatCounter(app));
                // At padList.size(), showCurrentPad changes nothing, so the last pad stays on
                // screen under the completion dialog.
                showCurrentPad();
                // Example: with 3 pads at index 3 after completion, Previous shows and Next hides.
                previousButton.setVisibility(currentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                nextButton.setVisibility(currentIndex < padList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                if (currentIndex == padList.size())
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_gathaCompleted), true, 3, null);
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            AppLog.log(logTag, "onPartialResults");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            AppLog.log(logTag, "onEvent " + eventType);
        }
    }
}
