package com.sybetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
public class HomeExplore2Test {

    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static Activity nav(Activity a, int id) throws Exception {
        NavigationView nv = a.findViewById(R.id.nav_view);
        nv.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return open(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        Intent next = AppRun.signUpAndLogIn("homex2", "pw1");
        System.out.println("login ms " + (System.currentTimeMillis() - t0));
        Activity inst = open(next);
        inst.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity app = open(shadowOf(inst).getNextStartedActivity());
        app.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity home = open(shadowOf(app).getNextStartedActivity());
        SLPApp slp = (SLPApp) RuntimeEnvironment.getApplication();
        AppRun.idleUntil(() -> slp.favoriteStore.getActiveLearningMethod() != null);
        System.out.println("home ms " + (System.currentTimeMillis() - t0));

        shadowOf(home).clickMenuItem(R.id.menu_Noticeboard);
        Activity nb = open(shadowOf(home).getNextStartedActivity());
        TextView nbt = nb.findViewById(R.id.noticeboard_txtView);
        AppRun.idleUntil(() -> nbt.getText().length() > 0);
        System.out.println("notice '" + nbt.getText() + "' dialog " + ShadowDialog.getLatestDialog() + " " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AppRun.writePng(nb, "home_notice");

        Activity about = nav(home, R.id.nav_aboutus);
        System.out.println("about title " + ((android.support.v7.widget.Toolbar) about.findViewById(R.id.aboutusdesc_toolbar)).getTitle() + " text " + ((TextView) about.findViewById(R.id.aboutusdesc_txtdesc)).getText());
        AppRun.writePng(about, "home_about");

        Activity help = nav(home, R.id.nav_help);
        AppRun.writePng(help, "home_help");
        for (int id : new int[]{R.id.help_txtPrivacyPolicy, R.id.help_txtWorkPolicy, R.id.help_txtAppuseInst, R.id.help_txtAppHelp}) {
            help.findViewById(id).performClick();
            Intent i = shadowOf(help).getNextStartedActivity();
            Activity s = open(i);
            String txt = "";
            if (s instanceof ActAboutUs) txt = ((android.support.v7.widget.Toolbar) s.findViewById(R.id.aboutusdesc_toolbar)).getTitle() + " / " + ((TextView) s.findViewById(R.id.aboutusdesc_txtdesc)).getText();
            if (s instanceof ActAppUseInstruction) txt = shadowOf((WebView) s.findViewById(R.id.generalinstruction_WebView)).getLastLoadedUrl() + " skip vis " + s.findViewById(R.id.generalinstruction_btnSkip).getVisibility();
            if (s instanceof ActHelpApp) {
                ViewPager vp = s.findViewById(R.id.help_viewpager);
                LinearLayout b = s.findViewById(R.id.help_linearview_bullet);
                txt = "pages " + vp.getAdapter().getCount() + " cur " + vp.getCurrentItem() + " bullets " + b.getChildCount();
                AppRun.writePng(s, "home_helpapp");
                vp.setCurrentItem(3);
                shadowOf(Looper.getMainLooper()).idle();
                txt += " after 3 cur " + vp.getCurrentItem();
                AppRun.writePng(s, "home_helpapp3");
            }
            System.out.println("help " + i.getComponent().getShortClassName() + " " + txt);
        }

        Activity fb = nav(home, R.id.nav_feedback);
        System.out.println("feedback url " + shadowOf((WebView) fb.findViewById(R.id.feedback_webview)).getLastLoadedUrl());

        home.findViewById(R.id.txt_KnowMore).performClick();
        Activity km = open(shadowOf(home).getNextStartedActivity());
        System.out.println("knowmore url " + shadowOf((WebView) km.findViewById(R.id.wvKnowMore)).getLastLoadedUrl());
        for (int id : new int[]{R.id.knowmore_txt_jainOnline, R.id.knowmore_txt_jainHousin, R.id.knowmore_txt_mahamantra, R.id.knowmore_txt_kbg}) {
            km.findViewById(id).performClick();
            System.out.println("link " + shadowOf(km).getNextStartedActivity());
        }
        AppRun.writePng(km, "home_knowmore");

        Activity cl = nav(home, R.id.nav_competition);
        RecyclerView rv = cl.findViewById(R.id.competition_recyclerView);
        AppRun.idleUntil(() -> rv.getAdapter() != null || cl.findViewById(R.id.competition_txtNoResultFound).getVisibility() == View.VISIBLE);
        System.out.println("competitions " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " intro " + ((TextView) cl.findViewById(R.id.competition_txtIntoText)).getText());
        AppRun.writePng(cl, "home_competitions");
        System.out.println("total ms " + (System.currentTimeMillis() - t0));
    }
}
