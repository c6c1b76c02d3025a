package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamExploreTest {

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static String dialogText() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialog_commonmsg_txtMessage);
            if (d.isShowing() && t != null) return t.getText().toString();
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        Intent next = AppRun.signUpAndLogIn("examx1", "pw1");
        Activity inst = open(next);
        inst.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appuse = open(shadowOf(inst).getNextStartedActivity());
        appuse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity home = open(shadowOf(appuse).getNextStartedActivity());
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> slp.favoriteStore.getActiveLearningMethod() != null);
        home.findViewById(R.id.welcome_txtExamination).performClick();
        next = shadowOf(home).getNextStartedActivity();
        System.out.println("EXAM next " + next);
        Activity exam = open(next);
        AppRun.idleUntil(() -> dialogText() != null);
        System.out.println("EXAM dialog " + dialogText());
        AppRun.writePng(exam, "exam_x_notready");
    }
}
