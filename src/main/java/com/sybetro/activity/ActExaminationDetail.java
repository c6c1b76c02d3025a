/*
 * Runs a timed four-page exam, or shows a past one read-only, from exam JSON passed in the intent.
 * init parses the exam with Gson, sorts each question's answers into one of four lists by
 * QuestionTypeId, keeps the expected order for the sequence page and binds one RecyclerView
 * adapter per page. The ViewFlipper pages are walked with the previous and next arrows, and each
 * forward step first stores the current page's input as UserAnswer through recordUserAnswers. On
 * the last page of a live exam, or when the countdown ends, a dialog calls back onViewsSelected.
 * That posts the exam, then fetches the score with the returned ExamId and opens ActExamResult.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pelletix.KcsButton;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.FindSequenceAdapter;
import com.sybetro.adapter.IncorrectOptionAdapter;
import com.sybetro.adapter.JodkaDetailAdapter;
import com.sybetro.adapter.RightWrongAdapter;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.ModelExamResult;
import com.sybetro.model.Model_Answer;
import com.sybetro.model.Model_Exam;
import com.sybetro.model.Model_Main;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActExaminationDetail extends AppCompatActivity implements View.OnClickListener, TextViewsCallback {
    KcsButton startButton;
    /**
     * Reference to this screen, used as the context and as the click and dialog callback.
     */
    private ActExaminationDetail activity;
    ViewFlipper viewFlipper;
    ImageView previousImage, nextImage;
    FindSequenceAdapter findSequenceAdapter;
    IncorrectOptionAdapter incorrectOptionAdapter;
    RightWrongAdapter rightWrongAdapter;
    JodkaDetailAdapter jodkaAdapter;
    SLPApp app;
    private Toolbar toolbar;
    private RecyclerView findSequenceRecyclerView, incorrectOptionRecyclerView, rightWrongRecyclerView, jodkaRecyclerView;
    private KcsTextView topDescText;
    /**
     * The question texts are shown in topDescText for the current page; the stored user name and
     * password are sent with both server requests.
     */
    private String jodkaQuestion, incorrectOptionQuestion, findSequenceQuestion, rightWrongQuestion, userName, password;
    private KcsTextView sectionText;
    /**
     * CorrectAns of each sequence answer in the order the server sent them, taken before any drag;
     * recordUserAnswers compares it index by index with the dragged order.
     */
    private ArrayList<Object> correctSequence;
    private Model_Exam exam;
    private Tracker tracker;
    /**
     * Read from the "ExaminationHistory" extra; when true there is no drag, no timer, no leave
     * dialog and no submission from the last page.
     */
    public boolean isExamHistory;
    private KcsTextView timerText, levelText;
    /**
     * Filled in init by question type; when a type appears twice the later question's list
     * replaces the earlier one.
     */
    public ArrayList<Model_Answer> jodkaAnswers, rightWrongAnswers, incorrectOptionAnswers, sequenceAnswers;
    private String level = "0";
    /**
     * Created only for a live exam, so it stays null when viewing history.
     */
    private CountDownTimer timer;
    /**
     * Allows vertical drag only; the swipe flags are zero, so onSwiped is never reached.
     */
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // onMove is called once for each neighbour the dragged row passes, so repeated swaps
            // carry it to the drop point: dragging row 0 down to row 2 swaps 0 with 1, then 1 with
            // 2. The adapter list order is what the sequence page later records.
            Collections.swap(findSequenceAdapter.answers, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            findSequenceAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_examinationdetail);
        init();
    }

    private void init() {
        activity = this;
        app = (SLPApp) getApplicationContext();
        // Sends one screen-view hit to the app tracker.
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Examination");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Intent intent = getIntent();

        // Defaults to false, so a plain launch runs a live exam.
        isExamHistory = intent.getBooleanExtra("ExaminationHistory", false);
        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
        toolbar = (Toolbar) findViewById(R.id.examinationdetail_toolbar);
        toolbar.setTitle(R.string.examinationdetail_findsequence);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);
        // For a live exam the back arrow shows a message dialog instead of leaving; for history it
        // closes the screen directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isExamHistory) {
                    String title = "";
                    String errorText = getResources()
                            .getString(R.string.msg_examinationdataclear);
                    AppUtils.showMessageDialog(activity, title, errorText, true, 2, null);
                } else {
                    onBackPressed();
                }
            }
        });
        timerText = (KcsTextView) findViewById(R.id.examinationdetail_txtTimer);
        sectionText = (KcsTextView) findViewById(R.id.examinationdetail_txtSection);
        viewFlipper = (ViewFlipper) findViewById(R.id.examinationdetail_viewflipper);
        previousImage = (ImageView) findViewById(R.id.examinationdetail_imgprevious);
        nextImage = (ImageView) findViewById(R.id.examinationdetail_imgnext);
        levelText = (KcsTextView) findViewById(R.id.examinationdetail_txtLevel);
        previousImage.setOnClickListener(activity);
        nextImage.setOnClickListener(activity);
        findSequenceRecyclerView = (RecyclerView) findViewById(R.id.examinationdetail_recyclerviewfindsequence);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews at once.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        findSequenceRecyclerView.setLayoutManager(mLayoutManager);
        rightWrongRecyclerView = (RecyclerView) findViewById(R.id.examinationdetail_recyclerviewfindrightwrong);
        RecyclerView.LayoutManager mRightWrongLayoutManager = new LinearLayoutManager(activity);
        rightWrongRecyclerView.setLayoutManager(mRightWrongLayoutManager);
        incorrectOptionRecyclerView = (RecyclerView) findViewById(R.id.examinationdetail_recyclerviewfindincorrectoption);
        RecyclerView.LayoutManager mIncorrectLayoutManager = new LinearLayoutManager(activity);
        incorrectOptionRecyclerView.setLayoutManager(mIncorrectLayoutManager);
        jodkaRecyclerView = (RecyclerView) findViewById(R.id.examinationdetail_recyclerviewjodka1);
        RecyclerView.LayoutManager mJodkaLayoutManager = new LinearLayoutManager(activity);
        jodkaRecyclerView.setLayoutManager(mJodkaLayoutManager);

        RecyclerView.LayoutManager mJodka1LayoutManager = new LinearLayoutManager(activity);

        // Always opens on page 0, the sequence page.
        viewFlipper.setDisplayedChild(0);
        topDescText = (KcsTextView) findViewById(R.id.examinationdetail_txtTopDesc);
        if (!isExamHistory) {
            // Drag reordering is attached only for a live exam, so a past exam's order cannot be
            // changed.
            new ItemTouchHelper(touchCallback).attachToRecyclerView(findSequenceRecyclerView);
            timerText.setVisibility(View.VISIBLE);
        }
        // The whole exam model comes from the intent; its question and answer objects are the ones
        // the pages edit and submit.
        exam = new Gson().fromJson(getIntent().getStringExtra("INTENT_EXAMJSON"), Model_Exam.class);
        if (getIntent().getStringExtra("INTENT_LEVEL") != null) {
            level = getIntent().getStringExtra("INTENT_LEVEL");
        }
        levelText.setText(level);
        if (!isExamHistory) {
            // Start is stamped when the screen opens; EndTime is set later in buildExamJson.
            exam.StartTime = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            // TimeLimit is a whole number of minutes as text: "30" gives 1,800,000 ms, ticking
            // once a second.
            timer = new CountDownTimer(TimeUnit.MINUTES.toMillis(Long.parseLong(exam.TimeLimit)), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes, then the remaining seconds: 125,000 ms left gives 2 min and 125 -
                    // 120 = 5 sec, shown as "2 min, 5 sec".
                    timerText.setText("" + String.format("%d min, %d sec",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    ));
                }

                public void onFinish() {
                    timerText.setText("done!");
                    // This dialog has this screen as its callback, so confirming it reaches
                    // onViewsSelected and submits.
                    AppUtils.showMessageDialog(activity, "", getResources()
                            .getString(R.string.msg_timerValdiationforexam), false, 3, activity);
                }
            }.start();
        }
        // With no questions, no adapters are set and the pages stay empty.
        if (exam.mListQuestion != null && exam.mListQuestion.size() > 0) {
            for (int i = 0; i < exam.mListQuestion.size(); i++) {
                // Type "1" feeds the jodka page, "4" the incorrect-option page, "2" the sequence
                // page and "3" the right/wrong page; other ids are ignored.
                if (exam.mListQuestion.get(i).QuestionTypeId.equalsIgnoreCase("1")) {
                    jodkaAnswers = exam.mListQuestion.get(i).mListAnswer;
                    jodkaQuestion = exam.mListQuestion.get(i).QuestionName;
                } else if (exam.mListQuestion.get(i).QuestionTypeId.equalsIgnoreCase("4")) {
                    incorrectOptionAnswers = exam.mListQuestion.get(i).mListAnswer;
                    incorrectOptionQuestion = exam.mListQuestion.get(i).QuestionName;
                } else if (exam.mListQuestion.get(i).QuestionTypeId.equalsIgnoreCase("2")) {
                    sequenceAnswers = exam.mListQuestion.get(i).mListAnswer;
                    findSequenceQuestion = exam.mListQuestion.get(i).QuestionName;
                } else if (exam.mListQuestion.get(i).QuestionTypeId.equalsIgnoreCase("3")) {
                    rightWrongAnswers = exam.mListQuestion.get(i).mListAnswer;
                    rightWrongQuestion = exam.mListQuestion.get(i).QuestionName;
                }
            }
            correctSequence = new ArrayList<>();
            for (int i = 0; i < sequenceAnswers.size(); i++) {
                correctSequence.add(sequenceAnswers.get(i).CorrectAns);
            }

            //Restore jodka numbers from the saved user answers.
            for (int i = 0; i < jodkaAnswers.size(); i++) {
                if (jodkaAnswers.get(i).UserAnswer != null && jodkaAnswers.get(i).UserAnswer.length() > 0) {
                    // Turns a saved answer text back into its 1-based position in the same list,
                    // so reopened answers show their numbers; no match gives "".
                    jodkaAnswers.get(i).JodkaNumber = findJodkaNumber(jodkaAnswers.get(i).UserAnswer, jodkaAnswers);
                }
            }
            //Setting Adapters.
            setupAdapters();
        }
        // Sets the title and question text for page 0.
        updateTitleForPage();
    }

    // The timer belongs to this screen: once it is gone, time running out shows and submits nothing.
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back press closes the screen directly in both modes, unlike the toolbar arrow in a live
        // exam.
        AppUtils.closeActivity(activity);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            AppUtils.openActivity(activity, ActExaminationDetail.class);
        } else if (v == previousImage) {
            // Page 0 has no previous page, so the arrow does nothing there.
            if (viewFlipper.getDisplayedChild() == 0) {
                return;
            }
            viewFlipper.showPrevious();
            updateTitleForPage();
        } else if (v == nextImage) {
            // Input is stored before any move, so it is kept even when the last-page dialog stops
            // the move.
            recordUserAnswers();
            // On a live exam's last page the arrow asks for confirmation instead of moving. In
            // history mode showNext wraps round, so next on the last page returns to page 0.
            if (!isExamHistory && viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_confirmExamComplete), false, 1, activity);
                return;
            } else {
                viewFlipper.showNext();
            }
            updateTitleForPage();
        }
    }

    /**
     * Maps the shown page to its title and question text; sectionText shows the 1-based page
     * number, so child 2 shows "3".
     */
    private void updateTitleForPage() {
        if (viewFlipper.getDisplayedChild() == 0) {
            toolbar.setTitle(R.string.examinationdetail_findsequence);
            topDescText.setText(findSequenceQuestion);
        } else if (viewFlipper.getDisplayedChild() == 1) {
            toolbar.setTitle(R.string.examinationdetail_findincorrectoption);
            topDescText.setText(incorrectOptionQuestion);
        } else if (viewFlipper.getDisplayedChild() == 2) {
            toolbar.setTitle(R.string.examinationdetail_findright_wrong);
            topDescText.setText(rightWrongQuestion);
        } else if (viewFlipper.getDisplayedChild() == 3) {
            toolbar.setTitle(R.string.examinationdetail_jodka);
            topDescText.setText(jodkaQuestion);
        }
        sectionText.setText("" + (viewFlipper.getDisplayedChild() + 1));
    }

    public void setupAdapters() {
        // The sequence and jodka lists are passed as they are, while a missing incorrect-option
        // list becomes an empty one.
        findSequenceAdapter = new FindSequenceAdapter(activity, sequenceAnswers);
        findSequenceRecyclerView.setAdapter(findSequenceAdapter);
        if (incorrectOptionAnswers == null)
            incorrectOptionAnswers = new ArrayList<>();
        incorrectOptionAdapter = new IncorrectOptionAdapter(activity, incorrectOptionAnswers);
        incorrectOptionRecyclerView.setAdapter(incorrectOptionAdapter);
        // Without right/wrong answers no adapter is built, and that RecyclerView is given the
        // field's current value.
        if (rightWrongAnswers != null)
            rightWrongAdapter = new RightWrongAdapter(activity, rightWrongAnswers);
        rightWrongRecyclerView.setAdapter(rightWrongAdapter);
        jodkaAdapter = new JodkaDetailAdapter(activity, jodkaAnswers);
        jodkaRecyclerView.setAdapter(jodkaAdapter);
    }

    /**
     * Shared by the timer-expiry and last-page alerts. It submits only when callingView is okView
     * and cancelView is null.
     */
    @Override
    public void onViewsSelected(View callingView, KcsTextView okView, KcsTextView cancelView) {
        // A live exam's last-page confirmation and the timer's end dialog both arrive here.
        if (callingView == okView && cancelView == null) {
            //Submit Exam Code; the page on show when the time runs out is read first
            recordUserAnswers();
            submitExam();
        }
    }

    //-------------START :: Submit Answer Methods-----------------
    private void submitExam() {
        // The response is handled by handleStartResponse, which starts the second, score request.
        JSONObject params = buildExamJson();
        WebRequester httpRequester = new WebRequester(activity, true, true);
        try {
            WebApi.setExamHistory(httpRequester, params, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    handleStartResponse(response);
                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    String title = getResources().getString(R.string.app_name);
                    AppUtils.showMessageDialog(activity, title, error, false, 3, null);
                }
            });
        } catch (JSONException e) {
            String title = getResources().getString(R.string.app_name);
            String errorText = e.getMessage();
            AppUtils.showMessageDialog(activity, title, errorText, false, 3, null);
            e.printStackTrace();
        }
    }

    private void handleStartResponse(String response) {
        // Status "1" shows the server's Errortext; pressing OK then starts ActLogin in a cleared
        // task and finishes this screen.
        String status = AppUtils.getJsonValue("Status", response);
        if (status.equalsIgnoreCase("1")) {
            WebRequester.dismissLoading();
            String errText = AppUtils.getJsonValue("Errortext", response);
            String title = getResources().getString(R.string.app_name);
            AppUtils.showMessageDialog(activity, title, errText, true, 3, new TextViewsCallback() {

                @Override
                public void onViewsSelected(View callingView, KcsTextView okView,
                                            KcsTextView cancelView) {
                    if (cancelView == null && okView != null) {
                        Intent in = new Intent(activity, ActLogin.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppUtils.startActivity(in, activity);
                        finish();
                    }
                }
            });
        } else {
            try {
                Model_Main result = AppUtils.parseJson(new Model_Main(), response);
                // Only the first exam in the response is used; its ExamId is needed to fetch the
                // score, and a null score is sent as "".
                Model_Exam exam = result.mListExam.get(0);
                String examScore = "";
                if (exam.ExamScore != null) {
                    examScore = exam.ExamScore;
                }
                submitAnswers(userName, password, exam.ExamId, examScore);
            } catch (XmlPullParserException e) {
                String title = getResources().getString(R.string.app_name);
                String errorText = e.getMessage();
                AppUtils.showMessageDialog(activity, title, errorText, false, 3, null);
            } catch (IOException e) {
                String title = getResources().getString(R.string.app_name);
                String errorText = e.getMessage();
                AppUtils.showMessageDialog(activity, title, errorText, false, 3, null);
            }
        }
    }

    private void handleSubmitResponse(String response, String examScore) {
        // Status "1" is handled as in handleStartResponse and leads back to ActLogin.
        String status = AppUtils.getJsonValue("Status", response);
        if (status.equalsIgnoreCase("1")) {
            WebRequester.dismissLoading();
            String errText = AppUtils.getJsonValue("Errortext", response);
            String title = getResources().getString(R.string.app_name);
            AppUtils.showMessageDialog(activity, title, errText, true, 3, new TextViewsCallback() {

                @Override
                public void onViewsSelected(View callingView, KcsTextView okView,
                                            KcsTextView cancelView) {
                    if (cancelView == null && okView != null) {
                        Intent in = new Intent(activity, ActLogin.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppUtils.startActivity(in, activity);
                        finish();
                    }
                }
            });
        } else {
            try {
                // The parsed result goes to ActExamResult as JSON, with the first result's
                // percentage as text. Finishing here means back from the result does not return to
                // the exam.
                ModelExamResult result = AppUtils.parseJson(new ModelExamResult(), response);
                Intent c_intent = new Intent(activity, ActExamResult.class);
                c_intent.putExtra("INTENT_EXAMRESULTJSON", new Gson().toJson(result));
                c_intent.putExtra("INTENT_EXAM_PERCENTAGE", result.getResult().get(0).getPercentage().toString());
                AppUtils.startActivity(c_intent, activity);
                finish();
            } catch (XmlPullParserException e) {
                String title = getResources().getString(R.string.app_name);
                String errorText = e.getMessage();
                AppUtils.showMessageDialog(activity, title, errorText, false, 3, null);
            } catch (IOException e) {
                String title = getResources().getString(R.string.app_name);
                String errorText = e.getMessage();
                AppUtils.showMessageDialog(activity, title, errorText, false, 3, null);
            }
        }
    }

    private JSONObject buildExamJson() {
        // Stamped at submit time, so StartTime to EndTime spans the whole attempt.
        exam.EndTime = AppUtils
                .formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

        // The exam is wrapped in a one-item list under the key "Exam", and the credentials are
        // added at the top level of the same object.
        ArrayList<Object> list = new ArrayList<>();
        list.add(exam);
        try {
            JSONObject smplJson = AppUtils.toJsonObject(activity, list, "Exam");
            smplJson.put("UserName", userName);
            smplJson.put("Password", password);
            return smplJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when putting the credentials fails, leaving params null.
        return null;
    }
    //-------------END :: Submit Answer Methods-----------------


    public void recordUserAnswers() {
        // Page 0: for each index i, the row now at i is compared with the expected answer at i. A
        // match stores the expected text, otherwise the row's LeftAns, so UserAnswer always
        // follows the dragged order. The loop assumes both lists have the same length.
        if (viewFlipper.getDisplayedChild() == 0) {
            for (int i = 0; i < correctSequence.size(); i++) {
                if (correctSequence.get(i).toString().equalsIgnoreCase(findSequenceAdapter.answers.get(i).LeftAns)) {
                    findSequenceAdapter.answers.get(i).UserAnswer = correctSequence.get(i).toString();
                } else {
                    findSequenceAdapter.answers.get(i).UserAnswer = findSequenceAdapter.answers.get(i).LeftAns;
                }
            }
        }
        // Page 3: JodkaNumber is a 1-based index into the same list, and UserAnswer takes that
        // entry's CenterAns. For example, "2" stores answers[1].CenterAns. Numbers outside 1 to the
        // list size are skipped. Pages 1 and 2 record nothing here.
        if (viewFlipper.getDisplayedChild() == 3) {
            for (int i = 0; i < jodkaAdapter.answers.size(); i++) {
                if (jodkaAdapter.answers.get(i).JodkaNumber != null && jodkaAdapter.answers.get(i).JodkaNumber.length() > 0 &&
                        Integer.parseInt(jodkaAdapter.answers.get(i).JodkaNumber) - 1 < jodkaAdapter.answers.size() && Integer.parseInt(jodkaAdapter.answers.get(i).JodkaNumber) > 0) {
                    String JodkaNumber = jodkaAdapter.answers.get(i).JodkaNumber;
                    String JodkaAnswer = jodkaAdapter.answers.get(Integer.parseInt(JodkaNumber) - 1).CenterAns;
                    jodkaAdapter.answers.get(i).UserAnswer = JodkaAnswer;
                }
            }
        }


    }

    /**
     * Linear search by CenterAns, ignoring case; the first match at index 2 returns "3", and no
     * match returns "". This is the reverse of the number-to-answer mapping in recordUserAnswers.
     */
    public String findJodkaNumber(String userAnswer, ArrayList<Model_Answer> jodkaAnswers) {
        String num = "";
        for (int i = 0; i < jodkaAnswers.size(); i++) {
            if (jodkaAnswers.get(i).CenterAns.equalsIgnoreCase(userAnswer)) {
                num = "" + (i + 1);
                break;
            }
        }
        return num;
    }

    private void submitAnswers(String userName, String password, String examId, final String score) {
        WebRequester httpRequester = new WebRequester(this, true, false);
        try {
            // Asks for the score of the exam just saved; the reply goes to handleSubmitResponse
            // along with the score.
            WebApi.getExamScore(httpRequester, userName, password, examId, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    handleSubmitResponse(response, score);
                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    String title = getResources().getString(R.string.app_name);
                    AppUtils.showMessageDialog(ActExaminationDetail.this, title, error, false, 3, null);
                }
            });
        } catch (JSONException e) {
            String title = getResources().getString(R.string.app_name);
            String errorText = e.getMessage();
            AppUtils.showMessageDialog(ActExaminationDetail.this, title, errorText, false, 3, null);
            e.printStackTrace();
        }
    }
}
