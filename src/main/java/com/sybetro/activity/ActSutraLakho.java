/*
 * Runs a tracing practice screen for the pads of the gatha whose id comes in the intent. Each
 * pad's text is shown in grey and the user draws over it on a canvas. A compare renders both views
 * to bitmaps and scores how much of the grey text the black strokes cover. Each score adds to a
 * running sum, and advanceProgress counts the attempts. Once the repeat target is reached with a
 * status other than Rejected, it logs the average and moves to the next pad. The repeat target can
 * be changed from the toolbar; the new value is sent to the server first and stored locally only
 * on success.
 */
package com.sybetro.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_PadLog;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.AutoResizeTextView;
import com.sybetro.util.CanvasView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so one onClick handles both the previous and next pad
 * buttons.
 */
public class ActSutraLakho extends AppCompatActivity implements View.OnClickListener {

    private Tracker tracker;
    private ImageView previousButton;
    private ImageView nextButton;
    private KcsTextView counterText;
    SLPApp app;
    Menu menu;
    /* Lakho Variables */
    private ActSutraLakho activity;
    KcsTextView totalPadText;
    AutoResizeTextView padNameText;
    /**
     * Canvas the user draws on. Its size is forced to the pad text's measured size so that both
     * captures match pixel for pixel.
     */
    private CanvasView drawingView;
    private int repeatCount = 0;
    KcsTextView repeatCounterText;
    KcsTextView resultText;
    private ArrayList<Model_Pad> pads;
    /**
     * Index into pads of the pad on screen. It reaches pads.size() after the last pad is accepted,
     * which triggers the completion message instead of a pad.
     */
    private int currentIndex;
    /**
     * Count of loaded pads whose stored Result is not False. Only loadFailedPads sets it.
     */
    private int passedCount;
    private Model_Pad currentPad;
    /**
     * Sum of the scores from every compare on the current pad since the counter last reset.
     * saveLog divides it by the repeat target.
     */
    private double accuracySum;
    /**
     * Pixel tallies from the latest compare. They are written on the worker thread and read on the
     * UI thread only after the loop has finished.
     */
    int matchCount = 0;
    int greyCount = 0;
    int missCount = 0;
    /**
     * Holds a new session id only during the saveLog call and is set back to zero straight after.
     */
    private long sessionId;
    /**
     * Denominator of the "Seqno / total" position label.
     */
    private int totalCount;
    String gathaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sutra_lakho);
        activity = this;

        initViews();
    }

    private void initViews() {
        // Sends one analytics screen view each time the activity is created.
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Sutra Lakho");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        app = (SLPApp) getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.sutralakho_toolbar);
        toolbar.setTitle(R.string.welcome_sutralakho);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* Init All Layouts */
        totalPadText = (KcsTextView) findViewById(R.id.sutra_lakho_txtTotalPad);
        padNameText = (AutoResizeTextView) findViewById(R.id.sutralakho_txtPadNAme);

        repeatCounterText = (com.pelletix.KcsTextView) findViewById(R.id.sutra_lakho_txtRepeatCounter);
        // Color.GRAY is exactly the pixel value compareBitmaps counts as text to cover, so this
        // color and the comparison must stay in step.
        padNameText.setTextColor(Color.GRAY);
        padNameText.setGravity(Gravity.CENTER);
        resultText = (com.pelletix.KcsTextView) findViewById(R.id.sutra_lakho_txtResultMain);
        drawingView = (CanvasView) findViewById(R.id.drawingimageView);
        previousButton = (ImageView) findViewById(R.id.sutra_lakho_ivPre);
        nextButton = (ImageView) findViewById(R.id.sutra_lakho_lvNext);

        previousButton.setOnClickListener(activity);
        nextButton.setOnClickListener(activity);

        // Called last because loading shows the first pad at once and needs every view found
        // above.
        loadPads();
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(activity);
    }

    private void loadPads() {
        gathaId = getIntent().getStringExtra("INTENT_GATHAID");

        // Learning method "1" trains only pads with a failed result. Any other method loads every
        // pad of the gatha under a different type string.
        if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
            ArrayList<Model_Pad> failedPads = app.padDao.findPadsWithResults("Lakho", gathaId, "20", true);
            loadFailedPads(failedPads);
        } else {
            ArrayList<Model_Pad> allPads = app.padDao.findPadsWithResults("Gokho", gathaId, "20", false);
            loadAllPads(allPads);
        }
    }

    public void showPad() {
        // On the first call currentIndex is still its default 0, so currentPad and the text shown
        // are both the first pad in the list.
        currentPad = pads.get(currentIndex);
        currentIndex = 0;
        repeatCounterText.setText(repeatCount + " / " + AppUtils.getRepeatCounter(app));
        totalPadText.setText(pads.get(currentIndex).Seqno + " / " + totalCount);
        padNameText.setText(AppUtils.getPadText(app, pads.get(currentIndex)));

        // Match the drawing area to the measured size of the pad text
        padNameText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Removing the listener first makes the sizing run once, on the next
                        // layout pass after this call, not on every later pass.
                        padNameText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int width = padNameText.getMeasuredWidth();
                        int height = padNameText.getMeasuredHeight();

                        // Fixing both views to the measured text size gives captureView positive
                        // pixel sizes. It also makes the two bitmaps equal in size, which
                        // compareBitmaps needs before it counts any pixel.
                        padNameText.getLayoutParams().width = width;
                        padNameText.getLayoutParams().height = height;
                        drawingView.getLayoutParams().height = padNameText.getLayoutParams().height;
                        drawingView.getLayoutParams().width = padNameText.getLayoutParams().width;
                    }
                });
    }

    /**
     * Draws a view into a new ARGB bitmap sized from its layout params. Those params must already
     * hold real pixel sizes, as the layout listener in showPad sets them; Bitmap.createBitmap
     * rejects zero or negative sizes such as the match_parent constant.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(view.getLayoutParams().width,
                view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Lays the view out at the origin so that draw renders it fully inside the bitmap.
        view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
        view.draw(c);
        return bitmap;
    }

    /**
     * Runs the pixel loop on a new thread behind a progress dialog that cannot be cancelled. It
     * then posts the scoring, the display and advanceProgress back to the UI thread, so state
     * changes stay on that thread.
     */
    public void compareBitmaps(final Bitmap bitmap1, final Bitmap bitmap2) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Comparing...");
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap1.getWidth() != bitmap2.getWidth() || bitmap1.getHeight() != bitmap2.getHeight())
                    return;
                matchCount = 0;
                greyCount = 0;
                missCount = 0;
                for (int y = 0; y < bitmap1.getHeight(); y++) {
                    for (int x = 0; x < bitmap1.getWidth(); x++) {
                        // Colors are compared for exact equality, with bitmap2 as the drawing and
                        // bitmap1 as the pad text. A blended edge pixel that is not exactly black,
                        // grey or transparent falls into no tally.
                        if (bitmap2.getPixel(x, y) == Color.BLACK && bitmap1.getPixel(x, y) == Color.GRAY)
                            matchCount++;
                        if (bitmap2.getPixel(x, y) == Color.BLACK && bitmap1.getPixel(x, y) == Color.TRANSPARENT)
                            missCount++;
                        if (bitmap1.getPixel(x, y) == Color.GRAY) {
                            greyCount++;
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        padNameText.setGravity(Gravity.CENTER);

                        // Coverage is integer-divided to a whole percent before scaling by the
                        // pad's Accuracyratio. For example, 450 matches of 600 grey gives 75, then
                        // 7500 / 80 = 93.75. A capture with no grey pixel scores 0.
                        double accuracy = greyCount == 0 ? 0 : ((matchCount * 100) / greyCount) * 100 / Double.parseDouble(currentPad.Accuracyratio);
                        // Coverage above the pad's ratio would score over 100. For example, 90
                        // percent coverage with a ratio of 80 gives 112.5, which is kept as 100.
                        if (accuracy > 100.0) {
                            accuracy = 100;
                        }
                        accuracySum += accuracy;
                        resultText.setVisibility(View.VISIBLE);
                        // The hint keeps the raw score, while the text shows the result label for
                        // the score truncated to an int.
                        resultText.setHint("" + accuracy);
                        resultText.setText(AppUtils.getResultText((int) accuracy));
                        advanceProgress();
                    }
                });
            }
        });

        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_sutralakho, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // counterText is assigned only here, so setCounterText works only after the menu has been
        // prepared.
        RelativeLayout view = (RelativeLayout) menu.findItem(R.id.menu_lakho_repeat_counter).getActionView();
        counterText = (KcsTextView) view.findViewById(R.id.txtCounter);

        setCounterText(String.valueOf(AppUtils.getRepeatCounter(app)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatCounterDialog();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sutralakho_compare:
                resultText.setVisibility(View.GONE);
                resultText.setText("");
                // The pad text is passed first as bitmap1 and the drawing second. compareBitmaps
                // relies on this order to tell grey text pixels from black strokes.
                compareBitmaps(captureView(padNameText), captureView(drawingView));
                break;


            case R.id.menu_sutralakho_reset:
                // Clears the strokes and the shown result only. repeatCount and accuracySum keep
                // their values, so earlier attempts on this pad still count.
                drawingView.clear();
                resultText.setVisibility(View.GONE);
                resultText.setText("");
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setCounterText(String text) {
        text = "Counter: " + text;
        counterText.setText(text);
    }

    /**
     * Modal dialog that back and outside touches cannot close; only OK or Cancel dismiss it.
     */
    public void showRepeatCounterDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_reapeat_counter);
        dialog.setCanceledOnTouchOutside(false);

        final EditText counterEdit = (EditText) dialog.findViewById(R.id.dialog_edt_counter);
        counterEdit.setText(String.valueOf(AppUtils.getRepeatCounter(app)));

        KcsTextView okButton = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtOkBtn);
        KcsTextView cancelButton = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtCancelBtn);
        okButton.setText(getResources().getString(R.string.common_ok));
        cancelButton.setText(getResources().getString(R.string.common_cancel));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The trimmed text is sent as typed, with no check here. The dialog closes at once
                // while the request shows its own progress.
                submitRepeatCounter(true, counterEdit.getText().toString().trim(), true);
                dialog.dismiss();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void submitRepeatCounter(boolean showProgress, final String repeatCounter, boolean dismissOnResponse) {
        WebRequester request = new WebRequester(activity, showProgress, dismissOnResponse);
        try {
            // Read once before the request, so that the success callback updates the same learning
            // method row that was sent.
            final String learningMethodId = AppUtils.getPreference(activity, "SP_SEL_LEARNINGMETHOD_ID", "").toString();
            JSONObject json = new JSONObject();
            json.put("UserName", AppUtils.getPreference(activity, "SP_USER", ""));
            json.put("Password", AppUtils.getPreference(activity, "SP_PASSWORD", ""));
            json.put("LanguageID", AppUtils.getPreference(activity, "SP_SEL_LANGUAGEID", ""));
            json.put("LearningMethodID", AppUtils.getPreference(activity, "SP_SEL_LEARNINGMETHOD_ID", ""));
            json.put("RepeartCounter", repeatCounter);
            WebApi.setSettings(request, json, new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    AppLog.log("WebCalls", result);

                    // A new target starts the current pad's attempts over, dropping any scores
                    // already summed.
                    repeatCount = 0;
                    accuracySum = 0;
                    repeatCounterText.setText(repeatCount + " / " + repeatCounter);
                    // The local store and the menu label change only after the server accepts the
                    // value. On error both keep the old target.
                    app.learningMethodDao.updateRepeatCounter(learningMethodId, repeatCounter);
                    setCounterText(repeatCounter);
                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
                }
            });
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; no request is sent then.
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            e.printStackTrace();
        }
    }

    /* Lakho Methods */
    private void advanceProgress() {
        /* Repeat Counter */
        repeatCount = repeatCount + 1;
        // A session ends when the count reaches the target.
        if (repeatCount == AppUtils.getRepeatCounter(app)) {
            // At the target, a Rejected status restarts counting on the same pad with no log
            // entry. currentIndex stays put and the drawing is cleared below.
            if (AppUtils.getResultStatus(accuracySum, AppUtils.getRepeatCounter(app)).equalsIgnoreCase("Rejected")) {
                accuracySum = 0;
                repeatCount = 0;
                resultText.setText("");
                resultText.setHint("");
                resultText.setVisibility(View.GONE);
                repeatCounterText.setText(repeatCount + " / " + AppUtils.getRepeatCounter(app));
                return;
            }

            // The session id must be set before saveLog, and accuracySum reset only after it,
            // because saveLog reads both. Then the next pad starts with a clean counter and
            // canvas.
            sessionId = AppUtils.newSessionId();
            saveLog();
            accuracySum = 0;
            sessionId = 0L;
            currentIndex++;
            repeatCount = 0;
            drawingView.clear();
            resultText.setText("");
            resultText.setHint("");
            resultText.setVisibility(View.GONE);
        }
        drawingView.clear();
        repeatCounterText.setText(repeatCount + " / " + AppUtils.getRepeatCounter(app));
        // currentIndex equal to pads.size() means the last pad was just accepted, so the
        // completion message replaces any pad.
        if (currentIndex > -1 && currentIndex < pads.size()) {
            currentPad = pads.get(currentIndex);
            totalPadText.setText(currentPad.Seqno + " / " + totalCount);
            padNameText.setText(AppUtils.getPadText(app, pads.get(currentIndex)));
        } else if (currentIndex == pads.size()) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_gathaCompletedforlakho), true, 3, null);
        }
    }

    /**
     * Stores one row per accepted pad, with Result set to the mean score over the repeat target.
     * For example, a target of 3 with scores 90, 80 and 70 gives 240 / 3 = 80.0.
     */
    private void saveLog() {
        Model_PadLog log = new Model_PadLog();
        log.EntryDate = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        log.PadId = currentPad.PadId;
        log.Type = "Lakho";
        log.Session = String.valueOf(sessionId);
        log.Result = "" + accuracySum / AppUtils.getRepeatCounter(app);
        // Tags the row with the learning method active at save time, which is not necessarily the
        // one read at load time.
        log.LearningMethodID = app.learningMethodDao.getActiveLearningMethod().LearningMethodID;
        app.padLogDao.insertLog(log);
    }

    /**
     * Keeps only pads whose stored Result is False, ignoring case, and counts the rest as passed.
     */
    public void loadFailedPads(ArrayList<Model_Pad> padsList) {
        passedCount = 0;
        // The denominator counts every loaded pad, passed ones included, while the list holds only
        // the failed ones.
        totalCount = padsList.size();
        pads = new ArrayList<>();
        if (padsList != null && padsList.size() > 0) {
            for (int i = 0; i < padsList.size(); i++) {
                if (padsList.get(i).Result.equalsIgnoreCase("False")) {
                    pads.add(padsList.get(i));
                } else {
                    passedCount++;
                }

            }

            // When every pad has passed, nothing is shown and the screen stays empty.
            if (pads.size() <= 0) {
                return;
            }
            showPad();
        }
    }

    /**
     * Copies every pad in order and shows the first one.
     */
    public void loadAllPads(ArrayList<Model_Pad> padsList) {
        pads = new ArrayList<>();
        if (padsList != null && padsList.size() > 0) {
            for (int i = 0; i < padsList.size(); i++) {
                pads.add(padsList.get(i));
            }

            if (pads.size() <= 0) {
                onBackPressed();
                return;
            }
            // Here the denominator equals the number of pads that can be shown.
            totalCount = pads.size();
            showPad();
        }
    }

    @Override
    public void onClick(View view) {

        /* NEXT PAD BUTTON */
        if (view == nextButton) {
            // Moves forward only when not already on the last pad. On the last pad,
            // advanceProgress reloads the same pad.
            if (currentIndex >= 0 && currentIndex < pads.size() - 1) {
                currentIndex++;
            }

            // advanceProgress counts one up, so the pad shown starts with no attempt and no score.
            repeatCount = -1;
            accuracySum = 0;
            resultText.setVisibility(View.INVISIBLE);
            advanceProgress();
            // Previous shows from the second pad on, and next hides on the last. For example, with
            // 5 pads, pressing next from index 3 reaches 4, showing previous and hiding next.
            if (currentIndex > 0 && currentIndex <= pads.size() - 1) {
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.INVISIBLE);
            }

            if (currentIndex >= 0 && currentIndex < pads.size() - 1) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }
            /* PREVIOUS PAD BUTTON */
        } else if (view == previousButton) {
            // Moves back only from index 1 or more, so index 0 stays and its pad is reloaded.
            if (currentIndex > 0 && currentIndex <= pads.size()) {
                currentIndex--;
            }

            // advanceProgress counts one up, so the pad shown starts with no attempt and no score.
            repeatCount = -1;
            accuracySum = 0;
            resultText.setVisibility(View.INVISIBLE);
            advanceProgress();
            // The same visibility rules as for next, applied after the index has moved back.
            if (currentIndex >= 0 && currentIndex < pads.size() - 1) {
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.INVISIBLE);
            }

            if (currentIndex > 0 && currentIndex <= pads.size()) {
                previousButton.setVisibility(View.VISIBLE);
            } else {
                previousButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
