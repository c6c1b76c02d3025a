/*
 * Drives the exam screens through Robolectric as a user would, against the server whose answers
 * come from data.json. Each test first reaches the home screen through home(), then works through
 * the screens with the step helpers: open, nextScreen, next, answer and submit. The helpers read
 * dialogs, started intents and laid-out RecyclerView rows through shadows. They share the one
 * application's stores (padLogDao, gathaDao, learningMethodDao) and the latest-dialog record,
 * which is why dialogs are reset before each tap whose message is then read. answer() looks each
 * row up in the question bank of data.json so it can choose the right or the wrong option on
 * purpose.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_Answer;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_PadLog;
import com.sybetro.util.AppUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /** Pads of the two gathas of Sutra Alpha (11) in data.json. */
    static final String[] ALPHA_PADS = {"1001", "1002", "1003", "1004", "1005"};

    /**
     * Learning method "1" from the start: Examination before the gathas are learned gives the
     * app's message and no exam; once the pads' logs have gone up through the home screen, the
     * due exam is the first sutra's.
     */
    @Test
    public void dueExamIsFoundFromTheFirstIncompleteLevelAndSutra() throws Exception {
        // A fresh user has no pad logs yet, so Examination can only show the message asking for
        // the sutra to be completed first.
        ActWelcome home = home("examdue1");
        ActExamination exam = examinationFrom(home);
        assertEquals(exam.getString(R.string.msg_completedSutraforExam), dialogText());
        // While the message is up, no level name has been filled in.
        assertEquals("", text(exam, R.id.examination_txtLavel));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // OK on that message closes the exam screen rather than leaving an empty one open.
        assertTrue(exam.isFinishing());

        // learn() stores passing logs for all five pads and reopens home, whose resume uploads
        // them; only after that does the server report a due exam.
        exam = examinationFrom(learn(ALPHA_PADS));
        AppRun.writePng(exam, "exam_due");
        assertNull(dialogText());
        assertEquals("Sutra", text(exam, R.id.examination_txtLevelLable));
        assertEquals("Sutra Alpha", text(exam, R.id.examination_txtLavel));
        // The sutra counts as complete locally as well once the logs are stored.
        assertTrue(app().gathaDao.isSutraComplete("11"));
    }

    /**
     * The exam screen: timer, previous/next through the titled pages, leaving asks first, Cancel
     * on the last page's confirmation stays, OK submits and the server grades every answer right;
     * once the submitted screen is gone, its timer stops.
     */
    @Test
    public void examIsTakenPageByPageAndSubmitted() throws Exception {
        // Only the signed-up user matters here; this home screen is replaced by the one learn()
        // opens.
        home("examtake1");
        ActExamination exam = examinationFrom(learn(ALPHA_PADS));
        exam.findViewById(R.id.examination_btnStart).performClick();
        // The controller is kept, not just the activity, so the screen can later be paused,
        // stopped and destroyed to check that its timer stops.
        ActivityController<ActExaminationDetail> screen = Robolectric.buildActivity(ActExaminationDetail.class,
                shadowOf(exam).getNextStartedActivity()).setup();
        ActExaminationDetail detail = screen.get();
        layout(detail);
        AppRun.writePng(detail, "exam_page1");
        // Three seconds after the start of a thirty-minute exam the timer reads 29 min and a
        // seconds value in the fifties, hence the prefix check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(detail, R.id.examinationdetail_txtTimer).startsWith("29 min, 5"));
        // Previous on the first page is a no-op: the title stays that of the sequence page.
        detail.findViewById(R.id.examinationdetail_imgprevious).performClick();
        assertEquals(detail.getString(R.string.examinationdetail_findsequence), detail.getSupportActionBar().getTitle());
        next(detail);
        assertEquals(detail.getString(R.string.examinationdetail_findincorrectoption), detail.getSupportActionBar().getTitle());
        assertEquals("2", text(detail, R.id.examinationdetail_txtSection));
        assertEquals("Pick the line that is not in Sutra Alpha", text(detail, R.id.examinationdetail_txtTopDesc));
        // Going back from page two shows section 1 again, so the section number follows the page
        // shown.
        detail.findViewById(R.id.examinationdetail_imgprevious).performClick();
        assertEquals("1", text(detail, R.id.examinationdetail_txtSection));

        // The toolbar's navigation icon asks before throwing the answers away; Cancel must keep
        // the screen open.
        navigationButton(detail).performClick();
        assertEquals(detail.getString(R.string.msg_examinationdataclear), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
        assertFalse(detail.isFinishing());

        answer(detail, true, true);
        // Next on the last page asks for confirmation instead of submitting at once.
        next(detail);
        assertEquals(detail.getString(R.string.msg_confirmExamComplete), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
        // Cancel on that confirmation leaves the last page (child 3) showing and sends nothing.
        assertEquals(3, detail.viewFlipper.getDisplayedChild());
        Intent result = submit(detail);
        assertEquals(ActExamResult.class.getName(), result.getComponent().getClassName());
        // Every answer was chosen right, so the server's percentage passed to the result screen is
        // 100.0.
        assertEquals("100.0", result.getStringExtra("INTENT_EXAM_PERCENTAGE"));
        String left = text(detail, R.id.examinationdetail_txtTimer);
        // After destroy, idling a full exam length must not change the text, which proves the
        // countdown no longer ticks.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(left, text(detail, R.id.examinationdetail_txtTimer));
    }

    /**
     * An exam with the sequence reversed, left to run out of time on the last page: the result
     * screen shows the server's percentage, score, time and a row per section; OK opens the
     * exam history.
     */
    @Test
    public void resultShowsTheServersScoreAndOkOpensTheHistory() throws Exception {
        home("examresult1");
        // Sequence reversed, every other page right: only the sequence page loses marks.
        ActExaminationDetail detail = start(examinationFrom(learn(ALPHA_PADS)));
        answer(detail, false, true);
        // No Next is pressed on the last page; idling past the thirty-minute limit makes the timer
        // end on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("done!", text(detail, R.id.examinationdetail_txtTimer));
        assertEquals(detail.getString(R.string.msg_timerValdiationforexam), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // OK on the time-up message submits and opens the result screen once the server has
        // answered.
        ActExamResult result = (ActExamResult) open(nextScreen(detail));
        layout(result);
        AppRun.writePng(result, "exam_result");

        // Only the middle pad of the reversed sequence is in place; the pairs typed count too.
        assertEquals("Percentage: 77.78 %", text(result, R.id.result_txtPercentageLabel));
        // Three sequence pads with only the middle one in place give 1/3; the other six answers
        // are right, so 1 + 6 = 7 of 9, and 7/9 is 77.78 %.
        assertEquals("7/9", text(result, R.id.result_txtscore));
        // The time taken is only seconds in the test, so only the format is checked.
        assertTrue(text(result, R.id.result_txtTime).matches("00:00:[0-9]{2}"));
        RecyclerView rows = result.findViewById(R.id.result_revycleview);
        assertEquals(4, rows.getAdapter().getItemCount());
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Put the pads of Gatha 1 in order", text(first, R.id.row_result_title));
        assertEquals("1/3", text(first, R.id.row_result_score));
        // Row 3 is the match page, fully right, so 3/3.
        assertEquals("3/3", text(rows.findViewHolderForAdapterPosition(3).itemView, R.id.row_result_score));

        result.findViewById(R.id.result_txtOk).performClick();
        // OK on the result goes to the exam history.
        assertEquals(ActExamHistory.class.getName(), nextScreen(result).getComponent().getClassName());
    }

    /**
     * The history from the home drawer after a failed and a passed attempt: newest first with
     * score, pass or fail and date; the failed one opens read-only with its answers and leaves
     * without asking.
     */
    @Test
    public void historyListsTheAttemptsAndOpensOneReadOnly() throws Exception {
        home("examhistory1");
        ActWelcome home = learn(ALPHA_PADS);
        ActExaminationDetail failed = start(examinationFrom(home));
        // Reversed sequence and every other answer wrong: 1 of 9 correct, which the history shows
        // as 11% and Fail.
        answer(failed, false, false);
        submit(failed);
        ActExaminationDetail passed = start(examinationFrom(home));
        answer(passed, true, true);
        submit(passed);

        // History is opened from the home drawer, and the list loads from the server
        // asynchronously.
        ActExamHistory history = (ActExamHistory) open(drawerItem(home, R.id.nav_examhistory));
        RecyclerView rows = history.findViewById(R.id.examhitory_recyclerView);
        AppRun.idleUntil(() -> rows.getAdapter() != null);
        layout(history);
        AppRun.writePng(history, "exam_history");
        assertEquals(2, rows.getAdapter().getItemCount());
        View newest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Level One - Sutra Alpha", text(newest, R.id.rowexamhistory_txtExamFullNAme));
        assertEquals("100%", text(newest, R.id.rowexamhistory_txtPercentage));
        assertEquals("Pass", text(newest, R.id.rowexamhistory_txtResult));
        String shown = text(newest, R.id.rowexamhistory_txtDate);
        // The date is accepted for now or one minute earlier, so a submission just before midnight
        // still matches.
        assertTrue(shown.equals(AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yy"))
                || shown.equals(AppUtils.formatDate(System.currentTimeMillis() - 60000, "dd/MM/yy")));
        View older = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("11%", text(older, R.id.rowexamhistory_txtPercentage));
        assertEquals("Fail", text(older, R.id.rowexamhistory_txtResult));

        // Tapping a row opens the attempt as it was answered, with the timer hidden and every
        // control disabled.
        older.performClick();
        ActExaminationDetail attempt = (ActExaminationDetail) open(nextScreen(history));
        layout(attempt);
        RecyclerView sequence = attempt.findViewById(R.id.examinationdetail_recyclerviewfindsequence);
        // The first sequence row shows the order that was submitted (reversed), not the bank's
        // order.
        assertEquals("birds sing softly", text(sequence.findViewHolderForAdapterPosition(0).itemView, R.id.row_findseq_textView));
        assertEquals(View.GONE, attempt.findViewById(R.id.examinationdetail_txtTimer).getVisibility());
        next(attempt);
        View option = attempt.<RecyclerView>findViewById(R.id.examinationdetail_recyclerviewfindincorrectoption)
                .findViewHolderForAdapterPosition(0).itemView;
        CheckBox picked = option.findViewById(R.id.row_incorrectoption_rBthOption1);
        // The wrong answer ticked the first option that is not the bank's answer, and it shows
        // checked but locked.
        assertEquals("green leaves grow", picked.getText().toString());
        assertTrue(picked.isChecked());
        assertFalse(picked.isEnabled());
        next(attempt);
        RadioButton statement = attempt.<RecyclerView>findViewById(R.id.examinationdetail_recyclerviewfindrightwrong)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_rightwrong_rBtnFalse);
        // Each statement was answered against the bank, so False is shown checked and cannot be
        // changed.
        assertTrue(statement.isChecked());
        assertFalse(statement.isEnabled());
        next(attempt);
        EditText number = attempt.<RecyclerView>findViewById(R.id.examinationdetail_recyclerviewjodka1)
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_jodka_detail_edtNumber);
        // the number typed, which matched no meaning
        assertEquals("4", number.getText().toString());
        assertFalse(number.isEnabled());
        next(attempt);
        // Next on the last page of a read-only attempt wraps to page 0 without any confirmation.
        assertEquals(0, attempt.viewFlipper.getDisplayedChild());
        navigationButton(attempt).performClick();
        // In read-only mode the navigation icon leaves at once, without the clear-answers
        // question.
        assertTrue(attempt.isFinishing());
    }

    /**
     * Learning method "2", set in Settings: Examination opens the level list; a level's exam dialog
     * gives the level exam or the sutra list, where expanding a sutra gives its exam. A level the
     * server has no questions for gives the app's message.
     */
    @Test
    public void methodTwoChoosesTheExamFromTheLevelDialogAndTheSutraList() throws Exception {
        // methodTwo() saves learning method "2" through Settings and returns the home screen it
        // reopens.
        ActWelcome home = methodTwo(home("exammethod2"));
        assertEquals("2", AppUtils.getLearningMethodId(app()));
        home.findViewById(R.id.welcome_txtExamination).performClick();
        // With method "2", Examination opens the level list instead of ActExamination.
        ActLevel levelList = (ActLevel) open(nextScreen(home));
        layout(levelList);
        AppRun.writePng(levelList, "exam_levels");
        assertEquals(View.VISIBLE, levelList.findViewById(R.id.act_txt_examhistory).getVisibility());

        // Tile 1 with the level radio button gives that level's exam directly.
        ActExamination exam = exam(chooseInDialog(levelList, 1, R.id.examinationtype_rBtnLevel));
        assertEquals("Level", text(exam, R.id.examination_txtLevelLable));
        assertEquals("Level Two", text(exam, R.id.examination_txtLavel));

        ActSutraList sutraList = (ActSutraList) open(chooseInDialog(levelList, 0, R.id.examinationtype_rBtnSutra));
        ExpandableListView sutras = sutraList.findViewById(R.id.sutralist_recyclerView);
        // The sutra list loads from the server; the wait ends once both sutras of level 0 are
        // listed.
        AppRun.idleUntil(() -> sutras.getExpandableListAdapter() != null && sutras.getExpandableListAdapter().getGroupCount() == 2);
        layout(sutraList);
        // Position 1 in the flat list is the second sutra's row when nothing is expanded; the
        // click starts its exam and closes the list.
        sutras.performItemClick(sutras.getChildAt(1), 1, sutras.getItemIdAtPosition(1));
        assertTrue(sutraList.isFinishing());
        exam = exam(nextScreen(sutraList));
        assertEquals("Sutra", text(exam, R.id.examination_txtLevelLable));
        assertEquals("Sutra Beta", text(exam, R.id.examination_txtLavel));
        // The exam detail shows the level number of the chosen sutra.
        assertEquals("1", text(start(exam), R.id.examinationdetail_txtLevel));

        // Level id "9" has no questions on the server, so the screen shows the no-questions
        // message instead of an exam.
        exam = exam(new Intent(home, ActExamination.class)
                .putExtra("INTENT_EXAMTYPE", "L").putExtra("INTENT_EXAMTYPEID", "9"));
        assertEquals(exam.getString(R.string.msg_notgettingexamQuestion), dialogText());
    }

    /**
     * Learning method "1" through the course: each sutra's exam, the level's exam once its sutras
     * are passed, the next level; with every level passed the app says so.
     */
    @Test
    public void levelExamFollowsItsSutrasAndNoneIsDueAfterTheLastLevel() throws Exception {
        home("examcourse1");
        // Nine pads cover every gatha of the course, so every sutra can become due.
        ActWelcome home = learn("1001", "1002", "1003", "1004", "1005", "1006", "1007", "2001", "2002");
        List<String> due = new ArrayList<>();
        ActExamination exam = examinationFrom(home);
        // Each turn passes the due exam with right answers and asks again; the loop ends when
        // Examination shows a message instead of an exam.
        while (dialogText() == null) {
            due.add(text(exam, R.id.examination_txtLevelLable) + " " + text(exam, R.id.examination_txtLavel));
            ActExaminationDetail detail = start(exam);
            answer(detail, true, true);
            submit(detail);
            exam = examinationFrom(home);
        }
        // The order shows that a level's exam comes only after all of its sutras, and that level
        // two follows level one.
        assertEquals("[Sutra Sutra Alpha, Sutra Sutra Beta, Level Level One, Sutra Sutra Gamma, Level Level Two]",
                due.toString());
        // With every level passed, the message is the all-levels-complete one.
        assertEquals(exam.getString(R.string.msg_completedAllLevels), dialogText());
    }

    /**
     * Answers are read from each page on Next: a match number outside 1 to the list's size is
     * skipped, a number in it takes that row's meaning; an attempt opened from the history shows
     * the numbers back.
     */
    @Test
    public void matchNumbersOutsideTheListAreSkipped() throws Exception {
        // A hand-built exam is passed straight in the intent, so no server is involved; it has a
        // two-row sequence page and a three-pair match page.
        String exam = "{\"ExamId\":\"P-1\",\"TimeLimit\":\"30\",\"QuestionList\":["
                + "{\"QuestionTypeId\":\"2\",\"Answer\":[{\"LeftAns\":\"a\",\"CorrectAns\":\"A\"},{\"LeftAns\":\"b\",\"CorrectAns\":\"a\"}]},"
                + "{\"QuestionTypeId\":\"1\",\"Answer\":[" + pair("one", "1st", "") + "," + pair("two", "2nd", "") + ","
                + pair("three", "3rd", "") + "]}]}";
        ActExaminationDetail detail = (ActExaminationDetail) open(new Intent(RuntimeEnvironment.getApplication(),
                ActExaminationDetail.class).putExtra("INTENT_EXAMJSON", exam));
        layout(detail);
        // Next reads the sequence page into sequenceAnswers before moving on.
        next(detail);
        assertEquals("A", detail.sequenceAnswers.get(0).UserAnswer);
        assertEquals("b", detail.sequenceAnswers.get(1).UserAnswer);
        next(detail);
        // Two more Nexts skip the empty middle pages to reach the match page.
        next(detail);
        RecyclerView rows = detail.findViewById(R.id.examinationdetail_recyclerviewjodka1);
        // With three rows, 0 is below the range and 4 above it, so both are skipped; 1 picks row
        // 0's meaning, "1st".
        String[] typed = {"0", "4", "1"};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_jodka_detail_edtNumber))
                    .setText(typed[i]);
        }
        next(detail);
        // Skipped numbers leave UserAnswer empty rather than keeping an out-of-range value.
        assertEquals("", detail.jodkaAnswers.get(0).UserAnswer);
        assertEquals("", detail.jodkaAnswers.get(1).UserAnswer);
        assertEquals("1st", detail.jodkaAnswers.get(2).UserAnswer);

        // Row 0's stored answer becomes "3rd", the meaning of the third row.
        String answered = exam.replace(pair("one", "1st", ""), pair("one", "1st", "3rd"));
        ActExaminationDetail attempt = (ActExaminationDetail) open(new Intent(RuntimeEnvironment.getApplication(),
                ActExaminationDetail.class).putExtra("INTENT_EXAMJSON", answered).putExtra("ExaminationHistory", true));
        // Opened from the history, the stored meaning is turned back into its row number, so "3rd"
        // shows as 3.
        assertEquals("3", attempt.jodkaAnswers.get(0).JodkaNumber);
        // An empty stored answer gives no number at all, not "0".
        assertNull(attempt.jodkaAnswers.get(1).JodkaNumber);
    }

    /**
     * A long true/false page: a row scrolled out and back shows its own choice, and the rows that
     * reuse its view show none.
     */
    @Test
    public void trueFalseRowsKeepTheirOwnChoiceWhenScrolled() throws Exception {
        // Thirty statements are more than fit on the 800-pixel screen, so rows are recycled when
        // scrolling.
        StringBuilder statements = new StringBuilder(pair("line 0", "", ""));
        for (int i = 1; i < 30; i++) {
            statements.append(",").append(pair("line " + i, "", ""));
        }
        ActExaminationDetail detail = (ActExaminationDetail) open(new Intent(RuntimeEnvironment.getApplication(),
                ActExaminationDetail.class).putExtra("INTENT_EXAMJSON", "{\"ExamId\":\"P-1\",\"TimeLimit\":\"30\","
                + "\"QuestionList\":[{\"QuestionTypeId\":\"2\",\"Answer\":[]},{\"QuestionTypeId\":\"1\",\"Answer\":[]},{\"QuestionTypeId\":\"3\",\"Answer\":[" + statements + "]}]}"));
        layout(detail);
        // Two Nexts pass the empty sequence and option pages to reach the true/false page.
        next(detail);
        next(detail);
        RecyclerView rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindrightwrong);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_rightwrong_rBtnTrue).performClick();
        // Scrolling to the end and back forces the first row's view to be reused and then rebound.
        for (int position : new int[]{29, 0}) {
            rows.scrollToPosition(position);
            layout(detail);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                // In every visible row, True is checked only for adapter position 0.
                assertEquals(rows.getChildAdapterPosition(row) == 0,
                        ((RadioButton) row.findViewById(R.id.row_rightwrong_rBtnTrue)).isChecked());
            }
        }
        // Exactly one True in the answer list shows that recycled views did not write their state
        // into other rows' answers.
        assertEquals(1, detail.rightWrongAnswers.stream().filter(answer -> "True".equals(answer.UserAnswer)).count());
    }

    /**
     * The history pages by the server's page size: the last row of an unfinished list is the
     * loading footer, and reaching it fetches the next page.
     */
    @Test
    public void historyLoadsTheNextPageAtTheFooter() throws Exception {
        ActWelcome home = methodTwo(home("exampages1"));
        // Eleven submitted attempts are one more page than the first load can show, so there is a
        // second page to fetch.
        for (int attempt = 0; attempt < 11; attempt++) {
            ActExaminationDetail detail = start(exam(new Intent(home, ActExamination.class)
                    .putExtra("INTENT_EXAMTYPE", "L").putExtra("INTENT_EXAMTYPEID", "2")));
            // Three Nexts reach the last page; submit() presses the fourth, unanswered.
            for (int page = 0; page < 3; page++) {
                next(detail);
            }
            submit(detail);
        }
        ActExamHistory history = (ActExamHistory) open(drawerItem(home, R.id.nav_examhistory));
        // totalPages is set once the first page has arrived.
        AppRun.idleUntil(() -> history.totalPages > 0);
        RecyclerView rows = history.findViewById(R.id.examhitory_recyclerView);
        // Ten items: nine attempt rows (view type 1) and the loading footer (view type 0) at index
        // 9.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(0, rows.getAdapter().getItemViewType(9));
        assertEquals(1, rows.getAdapter().getItemViewType(8));
        // Bringing the footer into view is what starts the next page's request.
        rows.scrollToPosition(9);
        layout(history);
        // The remaining two attempts replace the footer: 9 + 2 = 11 rows, and with no footer the
        // last row is of type 1.
        AppRun.idleUntil(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals(3, history.pageNumber);
        assertEquals(1, rows.getAdapter().getItemViewType(10));
        layout(history);
        // After the new rows are added, the list stays scrolled instead of jumping back to the
        // top.
        assertTrue(((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    /**
     * A stored log-in the server no longer takes: the exam screens show its message and OK goes to
     * a fresh log-in.
     */
    @Test
    public void rejectedLogInLeadsBackToLogIn() throws Exception {
        // No user is signed up; the stored credentials below match no account on the server.
        AppRun.startServer();
        for (Class<? extends Activity> screen : new Class[]{ActExamination.class, ActExamHistory.class}) {
            // The credentials are written again for each screen because the first pass may have
            // cleared them when it sent the user back to log in.
            AppUtils.savePreference(app(), "SP_USER", "nobody");
            AppUtils.savePreference(app(), "SP_PASSWORD", "wrong");
            // The previous screen's dialog must not satisfy the wait below.
            ShadowDialog.reset();
            Activity activity = open(new Intent(app(), screen));
            AppRun.idleUntil(() -> dialogText() != null);
            assertEquals("Invalid username or password", dialogText());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
            Intent login = nextScreen(activity);
            assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
            // Log-in is started with CLEAR_TASK, so the screens behind it cannot be returned to.
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    //-------------START :: Steps a user takes-----------------
    static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static SLPApp app() {
        return (SLPApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The screen the activity has started, once the server's answers have arrived.
     */
    static Intent nextScreen(Activity activity) {
        // Peek, so nothing is consumed while waiting; the get below then takes the intent off the
        // shadow's queue.
        AppRun.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs up, logs in and skips both instruction screens to the home screen, once its levels
     * and settings have arrived.
     */
    static ActWelcome home(String user) throws Exception {
        // The sign-up and log-in intent opens the first instruction screen.
        Activity instruction = open(AppRun.signUpAndLogIn(user, "pw-" + user));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = open(shadowOf(instruction).getNextStartedActivity());
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        ActWelcome home = (ActWelcome) open(shadowOf(appUse).getNextStartedActivity());
        // Home is only ready for Examination once the active learning method has been stored.
        AppRun.idleUntil(() -> app().learningMethodDao.getActiveLearningMethod() != null);
        return home;
    }

    /**
     * Marks the pads learned the way the practice screens do (a passing log in the app's store) and
     * opens the home screen again, whose resume sends the logs to the server.
     */
    static ActWelcome learn(String... pads) {
        for (String pad : pads) {
            // Each log mimics a passed practice session under learning method "1"; the "80" result
            // is the value those screens store for a pass.
            Model_PadLog log = new Model_PadLog();
            log.PadId = pad;
            log.Session = "1";
            log.EntryDate = "2024-01-01 10:00:00";
            log.Type = "Gokho";
            log.Result = "80";
            log.LearningMethodID = "1";
            app().padLogDao.insertLog(log);
        }
        // A fresh home screen is built because its resume is what uploads the pending logs.
        ActWelcome home = Robolectric.buildActivity(ActWelcome.class).setup().get();
        // findUnsyncedLogs() returns null once nothing is left to send; the assert fails if the
        // wait ends without that.
        assertTrue(AppRun.idleUntil(() -> app().padLogDao.findUnsyncedLogs() == null));
        return home;
    }

    /**
     * Opens Settings from the home drawer, picks learning method "2" and saves; OK on the saved
     * message opens the home screen, which is returned.
     */
    static ActWelcome methodTwo(ActWelcome home) throws Exception {
        ActSetting settings = (ActSetting) open(drawerItem(home, R.id.nav_settings));
        Spinner methods = settings.findViewById(R.id.setting_spinLearningMethod);
        // No break is needed: the method ids are expected to be unique, so at most one item is
        // selected.
        for (int i = 0; i < methods.getCount(); i++) {
            if (((Model_LearningMethod) methods.getItemAtPosition(i)).LearningMethodID.equals("2")) {
                methods.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // The reset makes sure that the dialog read afterwards is the saved message and not an
        // older one.
        ShadowDialog.reset();
        shadowOf(settings).clickMenuItem(R.id.menu_saveProfile);
        AppRun.idleUntil(() -> dialogText() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        return (ActWelcome) open(shadowOf(settings).getNextStartedActivity());
    }

    static Intent drawerItem(ActWelcome home, int itemId) {
        // The drawer's listener is called directly with the menu item instead of opening the
        // drawer and tapping.
        home.onNavigationItemSelected(home.<NavigationView>findViewById(R.id.nav_view).getMenu().findItem(itemId));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Taps the level tile at the position, picks the radio button in its exam dialog and taps OK.
     */
    static Intent chooseInDialog(ActLevel levelList, int position, int radioId) {
        // The tile at the position has to be bound, which is why callers lay the list out first.
        RecyclerView levels = levelList.findViewById(R.id.level_recyclerView);
        levels.findViewHolderForAdapterPosition(position).itemView.findViewById(position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.dialog_btnOk).performClick();
        return shadowOf(levelList).getNextStartedActivity();
    }

    /**
     * Taps Examination on the home screen and opens what it starts; for learning method "1" that
     * is ActExamination, which is returned once it shows an exam or a message.
     */
    static ActExamination examinationFrom(ActWelcome home) throws Exception {
        // With method "1", the tap starts ActExamination, which asks the server for the due exam.
        home.findViewById(R.id.welcome_txtExamination).performClick();
        return exam(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Opens ActExamination and returns it once it shows an exam or a message.
     */
    static ActExamination exam(Intent intent) throws Exception {
        // Clearing the dialog record first keeps an earlier screen's message from ending the wait.
        ShadowDialog.reset();
        ActExamination exam = (ActExamination) open(intent);
        // Waits until the screen shows either a level name or a message, whichever the server's
        // reply leads to.
        AppRun.idleUntil(() -> text(exam, R.id.examination_txtLavel).length() > 0 || dialogText() != null);
        return exam;
    }

    static ActExaminationDetail start(ActExamination exam) throws Exception {
        // Start hands the exam JSON to ActExaminationDetail in the intent it starts.
        exam.findViewById(R.id.examination_btnStart).performClick();
        ActExaminationDetail detail = (ActExaminationDetail) open(shadowOf(exam).getNextStartedActivity());
        // Laid out at once so the first page's rows have view holders for answer().
        layout(detail);
        return detail;
    }

    /**
     * Answers the four pages from the bank in data.json, moving on with Next after the first three:
     * the sequence right or reversed; the rest right or wrong (a wrong option, each statement
     * flipped, a match number past the list).
     */
    static void answer(ActExaminationDetail detail, boolean sequenceRight, boolean right) {
        // Page 0: drag the rows into the bank's order (or its reverse), one neighbour at a time
        List<String> order = new ArrayList<>();
        // The bank's rows are in the right order; appending keeps it, while inserting at 0
        // reverses it, e.g. a,b,c becomes c,b,a.
        for (JsonElement row : bankQuestion(detail.sequenceAnswers.get(0).AnswerID).getAsJsonArray("Answer")) {
            order.add(sequenceRight ? order.size() : 0, row.getAsJsonObject().get("LeftAns").getAsString());
        }
        RecyclerView rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindsequence);
        // Works like a selection sort: for each target position, find its row at or below the
        // target and swap it up one place at a time.
        for (int target = 0; target < order.size(); target++) {
            int from = target;
            // Each label must be on the page; the search starts at target, so with duplicate
            // labels the first unplaced one is taken.
            while (!detail.findSequenceAdapter.answers.get(from).LeftAns.equals(order.get(target))) {
                from++;
            }
            for (; from > target; from--) {
                // onMove swaps neighbours the way a drag does; for c,b,a from a,b,c, c moves up
                // twice (c,a,b), then b once (c,b,a).
                detail.touchCallback.onMove(rows, rows.findViewHolderForAdapterPosition(from),
                        rows.findViewHolderForAdapterPosition(from - 1));
                // Layout after each swap rebinds the holders at the new positions before the next
                // lookup.
                layout(detail);
            }
        }
        next(detail);
        // Page 1: tick the line that is not in the sutra (or another)
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindincorrectoption);
        for (int i = 0; i < detail.incorrectOptionAnswers.size(); i++) {
            String key = bankRow(detail.incorrectOptionAnswers.get(i)).get("CorrectAns").getAsString();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.row_incorrectoption_rBthOption1, R.id.row_incorrectoption_rBthOption2,
                    R.id.row_incorrectoption_rBthOption3}) {
                // Right answers click the option whose text is the bank's answer; wrong answers
                // click the first option that differs from it.
                if (key.contentEquals(((TextView) row.findViewById(id)).getText()) == right) {
                    row.findViewById(id).performClick();
                    break;
                }
            }
            // Each row is laid out again after its click before the next row is used.
            layout(detail);
        }
        next(detail);
        // Page 2: true or false per statement
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewfindrightwrong);
        for (int i = 0; i < detail.rightWrongAnswers.size(); i++) {
            // The bank's truth value is kept when right and flipped when wrong.
            boolean isTrue = bankRow(detail.rightWrongAnswers.get(i)).get("CorrectAns").getAsString().equals("True") == right;
            rows.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(isTrue ? R.id.row_rightwrong_rBtnTrue : R.id.row_rightwrong_rBtnFalse).performClick();
        }
        next(detail);
        // Page 3: the number of the meaning that belongs to each line
        rows = detail.findViewById(R.id.examinationdetail_recyclerviewjodka1);
        // The adapter's own list is read because it holds the rows in the order shown on screen.
        List<Model_Answer> pairs = detail.jodkaAdapter.answers;
        for (int i = 0; i < pairs.size(); i++) {
            String meaning = bankRow(pairs.get(i)).get("CenterAns").getAsString();
            // Starts one past the list (e.g. 4 for three pairs), a number the page skips, which is
            // what a wrong answer types.
            String number = String.valueOf(pairs.size() + 1);
            // When right, this looks for the shown row carrying this line's meaning; the last
            // match wins and its 1-based position is typed.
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
     * Next on the last page and OK on the confirmation; returns the screen the submission opens.
     */
    static Intent submit(ActExaminationDetail detail) {
        // No Next is pressed inside answer() after the match page, so this Next is the one that
        // reaches the confirmation.
        next(detail);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // Waits for the server's grading before the started screen can be read.
        return nextScreen(detail);
    }

    static void next(ActExaminationDetail detail) {
        // The reset makes any dialog this tap opens the latest one, and with none opened
        // dialogText() returns null.
        ShadowDialog.reset();
        detail.findViewById(R.id.examinationdetail_imgnext).performClick();
        layout(detail);
    }

    static View navigationButton(ActExaminationDetail detail) {
        Toolbar toolbar = detail.findViewById(R.id.examinationdetail_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's only ImageButton child is taken to be the navigation icon.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                // Cleared so the caller sees only the dialog that its own click opens.
                ShadowDialog.reset();
                return toolbar.getChildAt(i);
            }
        }
        // Reached only if the toolbar has no navigation icon.
        throw new AssertionError("no navigation button");
    }

    /**
     * Lays the screen out as the device would before the next tap.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measuring with exact sizes makes the RecyclerViews bind rows;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Idling runs anything posted during layout, such as adapter updates, before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The message of the common dialog on show, null when none is.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
        // Null when no dialog was recorded, when the latest dialog has no common message view, or
        // when it has been dismissed.
        return message != null && dialog.isShowing() ? message.getText().toString() : null;
    }
    //-------------END :: Steps a user takes-----------------

    //-------------START :: Exam data-----------------
    static String pair(String line, String meaning, String userAnswer) {
        // Values are put into the JSON as they are, without escaping, so callers pass plain words
        // only.
        return "{\"LeftAns\":\"" + line + "\",\"CenterAns\":\"" + meaning + "\",\"UserAnswer\":\"" + userAnswer + "\"}";
    }

    /**
     * The question of the bank in data.json that holds the answer row.
     */
    static JsonObject bankQuestion(String answerId) {
        try {
            // The path is relative to the working directory the tests run in.
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get("stubs/com/sybetro/stubserver/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement question : data.getAsJsonArray("Questions")) {
                // A plain text search: the first question whose JSON contains the id as a quoted
                // string anywhere is taken.
                if (question.toString().contains("\"" + answerId + "\"")) {
                    return question.getAsJsonObject();
                }
            }
        } catch (java.io.IOException e) {
            // An unreadable bank fails the test instead of going on without answers.
            throw new AssertionError(e);
        }
        throw new AssertionError(answerId);
    }

    static JsonObject bankRow(Model_Answer answer) {
        for (JsonElement row : bankQuestion(answer.AnswerID).getAsJsonArray("Answer")) {
            // Within the question, the first row that contains the quoted id is the one returned.
            if (row.toString().contains("\"" + answer.AnswerID + "\"")) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError(answer.AnswerID);
    }
    //-------------END :: Exam data-----------------
}
