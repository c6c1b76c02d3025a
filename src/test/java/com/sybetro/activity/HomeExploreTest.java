package com.sybetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Spinner;

import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;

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
public class HomeExploreTest {

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? "none" : i.getComponent().getShortClassName() + " " + (i.getExtras() == null ? "" : i.getExtras().keySet() + " " + i.getStringExtra("INTENT_PADLOG_TYPE "));
    }

    static String nav(Activity a, int id) {
        NavigationView nv = a.findViewById(R.id.nav_view);
        nv.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? "none dialog=" + ShadowDialog.getLatestDialog() : i.getComponent().getShortClassName() + " " + (i.getExtras() == null ? "" : i.getExtras().keySet());
    }

    @Test
    public void explore() throws Exception {
        Intent next = AppRun.signUpAndLogIn("homex1", "pw1");
        Activity inst = open(next);
        inst.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity app = open(shadowOf(inst).getNextStartedActivity());
        app.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity home = open(shadowOf(app).getNextStartedActivity());
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> slp.favoriteStore.getActiveLearningMethod() != null);
        System.out.println("name " + ((android.widget.TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.drawer_txtName)).getText());
        for (int id : new int[]{R.id.welcome_txtPunravartan, R.id.welcome_txtAudiobook, R.id.welcome_txtSutraGokho, R.id.welcome_txtSutraLakho, R.id.welcome_txtSutranoArth, R.id.welcome_txtExamination, R.id.txt_KnowMore}) {
            System.out.println("tile " + home.getResources().getResourceEntryName(id) + " -> " + tap(home, id));
        }
        for (int id : new int[]{R.id.nav_competition, R.id.nav_examhistory, R.id.nav_settings, R.id.nav_help, R.id.nav_aboutus, R.id.nav_feedback, R.id.nav_paynow}) {
            System.out.println("nav " + home.getResources().getResourceEntryName(id) + " -> " + nav(home, id));
        }
        System.out.println("header -> " + tap(home, R.id.drawer_imgArrow));
        shadowOf(home).clickMenuItem(R.id.menu_Noticeboard);
        System.out.println("menu -> " + shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("back dialog " + ShadowDialog.getLatestDialog() + " showing " + ShadowDialog.getLatestDialog().isShowing());
        AppRun.writePng(home, "home_exit");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
        System.out.println("after no finishing=" + home.isFinishing());

        // settings method 2
        Activity set = open(new Intent(home, ActSetting.class));
        ((Spinner) set.findViewById(R.id.setting_spinLearningMethod)).setSelection(1);
        shadowOf(set).clickMenuItem(R.id.menu_saveProfile);
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        Activity home2 = open(shadowOf(set).getNextStartedActivity());
        AppRun.idleUntil(() -> false);
        System.out.println("method " + slp.favoriteStore.getActiveLearningMethod().LearningMethodID);
        for (int id : new int[]{R.id.welcome_txtPunravartan, R.id.welcome_txtAudiobook, R.id.welcome_txtSutraGokho, R.id.welcome_txtSutraLakho, R.id.welcome_txtSutranoArth, R.id.welcome_txtExamination, R.id.txt_KnowMore}) {
            System.out.println("tile2 " + home.getResources().getResourceEntryName(id) + " -> " + tap(home2, id));
        }
        DrawerLayout dl = home2.findViewById(R.id.drawer_layout);
        dl.openDrawer(Gravity.START);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.writePng(home2, "home_drawer");
    }
}
