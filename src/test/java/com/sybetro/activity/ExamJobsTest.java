package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_Answer;
import com.sybetro.model.Model_PadLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The examination jobs from the app's start against the stand-in server: which exam is due
 * (ActExamination), taking it (ActExaminationDetail), its result (ActExamResult) and the history
 * (ActExamHistory).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamJobsTest {

    /** Pads of the gathas of Sutra Alpha (11) and Sutra Beta (12) in data.json. */
    static final String[] ALPHA_PADS = {"1001", "1002", "1003", "1004", "1005"};
    static final String[] BETA_PADS = {"1006", "1007"};

    @Test
    public void explore() throws Exception {
        ActWelcome home = home("examj1");
        ActExamination exam = examinationFrom(home);
        System.out.println("EXAM msg " + dialogText());
        home = learn(ALPHA_PADS);
        exam = examinationFrom(home);
        System.out.println("EXAM label " + text(exam, R.id.examination_txtLevelLable) + " " + text(exam, R.id.examination_txtLavel));
        ActExaminationDetail detail = start(exam);
        answer(detail, true);
        Intent resultIntent = submit(detail);
        ActExamResult result = (ActExamResult) open(resultIntent);
        AppRun.writePng(result, "exam_result");
        System.out.println("EXAM result " + text(result, R.id.result_txtPercentageLabel) + " " + text(result, R.id.result_txtscore) + " " + text(result, R.id.result_txtTime));
        result.findViewById(R.id.result_txtOk).performClick();
        ActExamHistory history = (ActExamHistory) open(shadowOf(result).getNextStartedActivity());
        AppRun.idleUntil(() -> history.findViewById(R.id.examhitory_recyclerView).getVisibility() == View.VISIBLE);
        layout(history);
        AppRun.writePng(history, "exam_history");
        RecyclerView list = history.findViewById(R.id.examhitory_recyclerView);
        System.out.println("EXAM history rows " + list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActExaminationDetail old = (ActExaminationDetail) open(shadowOf(history).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            layout(old);
            AppRun.writePng(old, "exam_old" + i);
            old.findViewById(R.id.examinationdetail_imgnext).performClick();
        }
    }

    @Test
    public void explore2() throws Exception {
        ActWelcome home = home("examj2");
        home = methodTwo(home);
        System.out.println("EXAM method " + com.sybetro.util.AppUtils.getLearningMethodId(app()));
        ShadowDialog.reset();
        home.findViewById(R.id.welcome_txtExamination).performClick();
        Intent levelIntent = shadowOf(home).getNextStartedActivity();
        System.out.println("EXAM next " + levelIntent + " " + levelIntent.getExtras());
        ActLevel level = (ActLevel) open(levelIntent);
        layout(level);
        AppRun.writePng(level, "exam_level");
        RecyclerView levels = level.findViewById(R.id.level_recyclerView);
        levels.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        System.out.println("EXAM dialog " + choose);
        ((android.widget.RadioButton) choose.findViewById(R.id.examinationtype_rBtnLevel)).setChecked(true);
        choose.findViewById(R.id.dialog_btnOk).performClick();
        Intent examIntent = shadowOf(level).getNextStartedActivity();
        System.out.println("EXAM next " + examIntent + " " + examIntent.getExtras());
        ActExamination exam = (ActExamination) open(examIntent);
        AppRun.idleUntil(() -> text(exam, R.id.examination_txtLavel).length() > 0 || dialogText() != null);
        System.out.println("EXAM label " + text(exam, R.id.examination_txtLevelLable) + " " + text(exam, R.id.examination_txtLavel) + " " + dialogText());
        levels.findViewHolderForAdapterPosition(0).itemView.findViewById(0).performClick();
        choose = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) choose.findViewById(R.id.examinationtype_rBtnSutra)).setChecked(true);
        choose.findViewById(R.id.dialog_btnOk).performClick();
        Intent sutraIntent = shadowOf(level).getNextStartedActivity();
        System.out.println("EXAM next " + sutraIntent + " " + sutraIntent.getExtras());
        ActSutraList sutras = (ActSutraList) open(sutraIntent);
        android.widget.ExpandableListView sl = sutras.findViewById(R.id.sutralist_recyclerView);
        AppRun.idleUntil(() -> sl.getExpandableListAdapter() != null && sl.getExpandableListAdapter().getGroupCount() > 0);
        layout(sutras);
        AppRun.writePng(sutras, "exam_sutralist");
        System.out.println("EXAM groups " + sl.getExpandableListAdapter().getGroupCount());
        sl.expandGroup(1);
        Intent examIntent2 = shadowOf(sutras).getNextStartedActivity();
        System.out.println("EXAM next " + examIntent2 + " " + examIntent2.getExtras());
        ActExamination exam2 = (ActExamination) open(examIntent2);
        AppRun.idleUntil(() -> text(exam2, R.id.examination_txtLavel).length() > 0 || dialogText() != null);
        System.out.println("EXAM label " + text(exam2, R.id.examination_txtLevelLable) + " " + text(exam2, R.id.examination_txtLavel) + " " + dialogText());
        ActExaminationDetail d = start(exam2);
        System.out.println("EXAM level " + text(d, R.id.examinationdetail_txtLevel));
    }

    /**
     * Opens Settings from the home drawer, picks learning method "2" and saves; returns the home
     * screen the saved settings open.
     */
    static ActWelcome methodTwo(ActWelcome home) throws Exception {
        android.support.design.widget.NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        ActSetting settings = (ActSetting) open(shadowOf(home).getNextStartedActivity());
        android.widget.Spinner methods = settings.findViewById(R.id.setting_spinLearningMethod);
        for (int i = 0; i < methods.getCount(); i++) {
            if (((com.sybetro.model.Model_LearningMethod) methods.getItemAtPosition(i)).LearningMethodID.equals("2")) {
                methods.setSelection(i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        shadowOf(settings).clickMenuItem(R.id.menu_saveProfile);
        AppRun.idleUntil(() -> dialogText() != null);
        System.out.println("EXAM settings " + dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        return (ActWelcome) open(shadowOf(settings).getNextStartedActivity());
    }

    //-------------START :: Steps a user takes-----------------
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static SLPApp app() {
        return (SLPApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Signs up, logs in and skips both instruction screens to the home screen, once its levels
     * and settings have arrived.
     */
    static ActWelcome home(String user) throws Exception {
        Activity instruction = open(AppRun.signUpAndLogIn(user, "pw-" + user));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = open(shadowOf(instruction).getNextStartedActivity());
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        ActWelcome home = (ActWelcome) open(shadowOf(appUse).getNextStartedActivity());
        AppRun.idleUntil(() -> app().favoriteStore.getActiveLearningMethod() != null);
        return home;
    }

    /**
     * Marks the pads learned the way the practice screens do (a passing log in the app's store) and
     * opens the home screen again, whose resume sends the logs to the server.
     */
    static ActWelcome learn(String... pads) {
        for (String pad : pads) {
            Model_PadLog log = new Model_PadLog();
            log.PadId = pad;
            log.Session = "1";
            log.EntryDate = "2024-01-01 10:00:00";
            log.Type = "Gokho";
            log.Result = "80";
            log.LearningMethodID = "1";
            app().userStore.insertLog(log);
        }
        ActWelcome home = Robolectric.buildActivity(ActWelcome.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> app().userStore.findUnsyncedLogs() == null));
        return home;
    }

    /**
     * Taps Examination on the home screen and opens what it starts; for learning method "1" that
     * is ActExamination, which is returned once it shows an exam or a message.
     */
    static ActExamination examinationFrom(ActWelcome home) throws Exception {
        ShadowDialog.reset();
        home.findViewById(R.id.welcome_txtExamination).performClick();
        ActExamination exam = (ActExamination) open(shadowOf(home).getNextStartedActivity());
        AppRun.idleUntil(() -> text(exam, R.id.examination_txtLavel).length() > 0 || dialogText() != null);
        return exam;
    }

    static ActExaminationDetail start(ActExamination exam) throws Exception {
        exam.findViewById(R.id.examination_btnStart).performClick();
        ActExaminationDetail detail = (ActExaminationDetail) open(shadowOf(exam).getNextStartedActivity());
        layout(detail);
        return detail;
    }

    /**
     * Answers the four pages from the bank in data.json and moves on with Next after each: all
     * right, or all wrong (sequence reversed, a wrong option, each statement flipped, an
     * out-of-range match number).
     */
    static void answer(ActExaminationDetail detail, boolean right) {
        // Page 0: drag the rows into the bank's order (or its reverse), one neighbour at a time
        List<String> order = new ArrayList<>();
        for (JsonElement row : bankQuestion(detail.sequenceAnswers.get(0).AnswerID).getAsJsonArray("Answer")) {
            order.add(right ? order.size() : 0, row.getAsJsonObject().get("LeftAns").getAsString());
        }
        RecyclerView rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindsequence);
        for (int target = 0; target < order.size(); target++) {
            int from = target;
            while (!detail.findSequenceAdapter.answers.get(from).LeftAns.equals(order.get(target))) {
                from++;
            }
            for (; from > target; from--) {
                detail.touchCallback.onMove(rows, rows.findViewHolderForAdapterPosition(from),
                        rows.findViewHolderForAdapterPosition(from - 1));
                layout(detail);
            }
        }
        next(detail);
        // Page 1: tick the line that is not in the sutra
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindincorrectoption);
        for (int i = 0; i < detail.incorrectOptionAnswers.size(); i++) {
            String key = bankRow(detail.incorrectOptionAnswers.get(i)).get("CorrectAns").getAsString();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.row_incorrectoption_rBthOption1, R.id.row_incorrectoption_rBthOption2,
                    R.id.row_incorrectoption_rBthOption3}) {
                if (((TextView) row.findViewById(id)).getText().toString().equals(key) == right) {
                    row.findViewById(id).performClick();
                    break;
                }
            }
            layout(detail);
        }
        next(detail);
        // Page 2: true or false per statement
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindrightwrong);
        for (int i = 0; i < detail.rightWrongAnswers.size(); i++) {
            boolean isTrue = bankRow(detail.rightWrongAnswers.get(i)).get("CorrectAns").getAsString().equals("True") == right;
            rows.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(isTrue ? R.id.row_rightwrong_rBtnTrue : R.id.row_rightwrong_rBtnFalse).performClick();
        }
        next(detail);
        // Page 3: the number of the meaning that belongs to each line
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewjodka1);
        List<Model_Answer> pairs = detail.jodkaAdapter.answers;
        for (int i = 0; i < pairs.size(); i++) {
            String meaning = bankRow(pairs.get(i)).get("CenterAns").getAsString();
            String number = String.valueOf(pairs.size() + 1);
            for (int n = 0; n < pairs.size() && right; n++) {
                if (pairs.get(n).CenterAns.equals(meaning)) {
                    number = String.valueOf(n + 1);
                }
            }
            ((EditText) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_jodka_detail_edtNumber))
                    .setText(number);
        }
    }

    /**
     * Next on the last page, OK on the confirmation; returns the screen the submission opens.
     */
    static Intent submit(ActExaminationDetail detail) {
        ShadowDialog.reset();
        next(detail);
        assertEquals(detail.getString(R.string.msg_confirmExamComplete), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        AppRun.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }

    static void next(ActExaminationDetail detail) {
        detail.findViewById(R.id.examinationdetail_imgnext).performClick();
        layout(detail);
    }

    /**
     * Lays the screen out as the device would before the next tap.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The message of the common dialog on show, null when none is.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
        return message != null && dialog.isShowing() ? message.getText().toString() : null;
    }
    //-------------END :: Steps a user takes-----------------

    //-------------START :: The bank's answer key-----------------
    static JsonObject bankQuestion(String answerId) {
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs", "com", "sybetro", "stubserver", "data.json")), "UTF-8")).getAsJsonObject();
            for (JsonElement question : data.getAsJsonArray("Questions")) {
                for (JsonElement row : question.getAsJsonObject().getAsJsonArray("Answer")) {
                    if (row.getAsJsonObject().get("AnswerID").getAsString().equals(answerId)) {
                        return question.getAsJsonObject();
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no bank question has " + answerId);
    }

    static JsonObject bankRow(Model_Answer answer) {
        for (JsonElement row : bankQuestion(answer.AnswerID).getAsJsonArray("Answer")) {
            if (row.getAsJsonObject().get("AnswerID").getAsString().equals(answer.AnswerID)) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError(answer.AnswerID);
    }
    //-------------END :: The bank's answer key-----------------
}
