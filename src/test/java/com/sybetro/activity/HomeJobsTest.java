/*
 * Drives the app's screens under Robolectric, end to end, by following started intents. Each test
 * signs up and logs in through AppRun, then builds every next screen itself from the intent the
 * previous activity started, using the helpers open, next, nav and home. Shared state sits in the
 * application's DAOs, the stored preferences and ShadowDialog's list of shown dialogs, so the
 * asserts read those directly. The common message dialog and the loading dialog are told apart
 * only by whether the dialog holds the message view. Most stops also render a PNG through
 * AppRun.writePng.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding, home, notice board, about us and help, feedback, know more and competitions, each run
 * from sign-up and log-in through the app's own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * The order of these ids sets the order of entries in tapTiles' result, so both expected
     * strings in the home test depend on it.
     */
    private static final int[] TILES = {R.id.welcome_txtPunravartan, R.id.welcome_txtAudiobook,
            R.id.welcome_txtSutraGokho, R.id.welcome_txtSutraLakho, R.id.welcome_txtSutranoArth,
            R.id.welcome_txtExamination, R.id.txt_KnowMore};

    /**
     * The user that AppRun.signUpAndLogIn creates gets the English assets, unlike language codes
     * "1" and "2", which are tried in a later test.
     */
    @Test
    public void onboardingShowsBothInstructionsInTheUsersLanguageThenHome() throws Exception {
        // signUpAndLogIn returns the intent that log-in started, and open builds the activity it
        // names, here the first instruction page.
        Activity instruction = open(AppRun.signUpAndLogIn("onboard1", "pw1"));
        assertEquals("file:///android_asset/english_instruction.html", loadedUrl(instruction, R.id.generalinstruction_WebView));
        AppRun.writePng(instruction, "onboarding_instruction");

        // back on an onboarding page moves on, as Skip does
        instruction.onBackPressed();
        // Finishing, rather than staying put, shows that back moves on; next then builds whatever
        // the page started.
        assertTrue(instruction.isFinishing());
        Activity appUse = next(instruction);
        assertEquals("file:///android_asset/english_app_instruction.html", loadedUrl(appUse, R.id.generalinstruction_WebView));
        // Skip is shown when this page is reached during onboarding; opened from Help it is GONE
        // instead.
        assertEquals(View.VISIBLE, appUse.findViewById(R.id.generalinstruction_btnSkip).getVisibility());

        // the server's home sponsor is inactive and its active one is not for home: home follows
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        // Skip reaches ActWelcome directly because neither stored sponsor is both active and meant
        // for home.
        assertTrue(next(appUse) instanceof ActWelcome);
    }

    @Test
    public void homeStoresTheServerDataAndEachTileFollowsTheLearningMethod() throws Exception {
        Activity home = home("home1");
        SLPApp app = (SLPApp) home.getApplication();
        // These counts come from the server's answer as stored by home: two levels and three
        // languages.
        assertEquals(2, app.levelsDao.getAllLevels().size());
        assertEquals(3, app.languageDao.getAllLanguages().size());
        assertEquals("1", AppUtils.getLearningMethodId(app));
        // The default of 0 is returned when the preference is absent, so 30 proves the server's
        // free-days value was stored.
        assertEquals(30, AppUtils.getPreference(home, "SP_NOOFFREEDAYS", 0));
        assertFalse(loadingShown());
        AppRun.writePng(home, "home");
        // With method "1", Gokho and Lakho go straight to ActSutraList, and Examination and Know
        // more open their own screens. A "null" entry means the tile set no padlog-type extra.
        assertEquals("ActLevel Punravartan|ActLevel AudioBook|ActSutraList Gokho|ActSutraList Lakho|"
                + "ActLevel PAGE_SUTRA_ARTH|ActExamination null|ActKnowMore null|", tapTiles(home));

        // back asks before leaving; No stays at home
        home.onBackPressed();
        // Back does not finish the activity; it shows the exit question in the common dialog.
        assertEquals(home.getString(R.string.msg_exitapp), messageShown());
        // The Cancel button is the dialog's No, which closes it and leaves home running.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
        assertFalse(home.isFinishing());

        // learning method "2", chosen in the settings, routes every learning tile through the levels
        Activity settings = nav(home, R.id.nav_settings);
        ((Spinner) settings.findViewById(R.id.setting_spinLearningMethod)).setSelection(1);
        // Index 1 of the spinner is the second learning method. It is saved through the toolbar's
        // save menu item, not when the selection changes.
        shadowOf(settings).clickMenuItem(R.id.menu_saveProfile);
        // The save answers asynchronously, so the loop idles until a message dialog appears.
        AppRun.idleUntil(() -> messageShown() != null);
        // OK on the saved message makes settings start home again, and next builds that new home.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        Activity home2 = next(settings);
        assertEquals("2", AppUtils.getLearningMethodId(app));
        // With method "2", Gokho, Lakho and Examination also pass through ActLevel, each with its
        // own extra. Only Know more still opens its screen directly.
        assertEquals("ActLevel Punravartan|ActLevel AudioBook|ActLevel Gokho|ActLevel Lakho|"
                + "ActLevel PAGE_SUTRA_ARTH|ActLevel Examination|ActKnowMore null|", tapTiles(home2));

        home2.onBackPressed();
        // OK on the exit question, unlike Cancel earlier, finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertTrue(home2.isFinishing());
    }

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
        Activity home = home("drawer1");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The header's name is filled from the stored user when home is created.
        assertEquals("Full drawer1", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawer_txtName)).getText().toString());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        AppRun.writePng(home, "home_drawer");
        int[] items = {R.id.nav_competition, R.id.nav_examhistory, R.id.nav_settings, R.id.nav_help,
                R.id.nav_aboutus, R.id.nav_feedback};
        Class<?>[] screens = {ActCompetition.class, ActExamHistory.class, ActSetting.class, ActHelp.class,
                ActAboutUs.class, ActFeedback.class};
        // items and screens are parallel arrays. getNextStartedActivity removes the intent it
        // returns, so each round sees only the screen its own menu item started.
        for (int i = 0; i < items.length; i++) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.getHeaderView(0).findViewById(R.id.navigation_header).performClick();
        // Tapping the header, not a menu item, opens the profile.
        assertEquals(ActProfile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // with no active sponsor stored, Competitions goes straight to the list
        AppUtils.savePreference(home, "SP_SPONSER_JSON", "{\"Sponser\":[]}");
        // Once the stored sponsor list is empty, the banner step is skipped, unlike the
        // ActCompetition opened above.
        drawer.getMenu().performIdentifierAction(R.id.nav_competition, 0);
        assertEquals(ActCompetitionList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeBoardShowsTheServersNotice() throws Exception {
        Activity home = home("notice1");
        shadowOf(home).clickMenuItem(R.id.menu_Noticeboard);
        Activity notice = next(home);
        TextView text = notice.findViewById(R.id.noticeboard_txtView);
        // The notice is fetched asynchronously, so the test idles until the text view is filled.
        AppRun.idleUntil(() -> text.getText().length() > 0);
        assertEquals("Placeholder notice: practice exams are open every weekend.", text.getText().toString());
        assertFalse(loadingShown());
        AppRun.writePng(notice, "noticeboard");
        // The close menu item only finishes the notice screen.
        shadowOf(notice).clickMenuItem(R.id.menu_close);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aboutUsAndHelpShowTheStoredTextsAndTheHelpPages() throws Exception {
        Activity home = home("help1");
        Activity aboutUs = nav(home, R.id.nav_aboutus);
        // aboutText joins the toolbar title and the trimmed description, so each expected string
        // names the screen's title first.
        assertEquals("About Us: Placeholder instructions: pick a level, learn its pads, then take the exam.", aboutText(aboutUs));

        Activity help = nav(home, R.id.nav_help);
        help.findViewById(R.id.help_txtPrivacyPolicy).performClick();
        // Both policy links open the same description screen, and only the title and text differ.
        assertEquals("Privacy Policy: Placeholder privacy policy text.", aboutText(next(help)));
        help.findViewById(R.id.help_txtWorkPolicy).performClick();
        assertEquals("Work Policy: Placeholder work policy text.", aboutText(next(help)));

        help.findViewById(R.id.help_txtAppuseInst).performClick();
        Activity appUse = next(help);
        assertEquals("file:///android_asset/english_app_instruction.html", loadedUrl(appUse, R.id.generalinstruction_WebView));
        // Opened from Help, the same app-use page hides Skip.
        assertEquals(View.GONE, appUse.findViewById(R.id.generalinstruction_btnSkip).getVisibility());
        appUse.onBackPressed();
        assertTrue(appUse.isFinishing());
        // Back here finishes without starting anything, unlike onboarding, where back moved on to
        // the next page.
        assertNull(shadowOf(appUse).getNextStartedActivity());

        help.findViewById(R.id.help_txtAppHelp).performClick();
        Activity pages = next(help);
        ViewPager pager = pages.findViewById(R.id.help_viewpager);
        // Five pages, with one bullet each; the selected bullet follows the current page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("X____", bullets(pages));
        // Moving to the last index, 4, moves the X from the first bullet to the fifth.
        pager.setCurrentItem(4);
        assertEquals("____X", bullets(pages));
        AppRun.writePng(pages, "helppages");
        pages.findViewById(R.id.help_btnSkip).performClick();
        assertTrue(pages.isFinishing());
    }

    @Test
    public void feedbackLoadsTheUsersSurveyAndClosesOnAGooglePage() throws Exception {
        Activity home = home("feedback1");
        Activity feedback = nav(home, R.id.nav_feedback);
        WebView web = feedback.findViewById(R.id.feedback_webview);
        // The survey URL carries the logged-in user name and From=Mobile.
        assertEquals("https://survey.example/WebSurvey/WebSurvey?UserName=feedback1&From=Mobile", shadowOf(web).getLastLoadedUrl());
        // The loading dialog stays up until the chrome client reports progress 100.
        assertTrue(loadingShown());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(loadingShown());
        // False means survey pages keep loading inside the WebView, and the screen stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://survey.example/WebSurvey/Page2"));
        assertFalse(feedback.isFinishing());
        // A google.com URL is taken over by the client, which finishes the screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.google.com/"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void knowMoreLoadsItsPageAndOpensEachAppOrItsStorePage() throws Exception {
        Activity home = home("know1");
        home.findViewById(R.id.txt_KnowMore).performClick();
        Activity knowMore = next(home);
        WebView web = knowMore.findViewById(R.id.wvKnowMore);
        assertEquals("https://www.portal.example/mobile.asp", shadowOf(web).getLastLoadedUrl());
        // The progress bar shows until the WebView client's onPageFinished hides it.
        assertEquals(View.VISIBLE, knowMore.findViewById(R.id.pbRelatedApp).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.portal.example/mobile.asp");
        assertEquals(View.GONE, knowMore.findViewById(R.id.pbRelatedApp).getVisibility());

        ComponentName housie = new ComponentName("com.housieapps.jain.housie", "com.housieapps.jain.housie.Main");
        ShadowPackageManager packages = shadowOf(knowMore.getPackageManager());
        // Registering a launcher activity for this package makes it look installed, so its link
        // can start that app.
        packages.addActivityIfNotPresent(housie);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(housie, launcher);

        int[] links = {R.id.knowmore_txt_jainOnline, R.id.knowmore_txt_jainHousin, R.id.knowmore_txt_mahamantra,
                R.id.knowmore_txt_kbg};
        StringBuilder opened = new StringBuilder();
        for (int link : links) {
            knowMore.findViewById(link).performClick();
            Intent intent = shadowOf(knowMore).getNextStartedActivity();
            // An intent for an installed app names a component, while a store page has only data.
            // The entry records whichever is present.
            opened.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString()).append('|');
        }
        // Only the registered app opens directly; the three others fall back to their store pages.
        assertEquals("https://play.google.com/store/apps/details?id=org.jainonline.jainonline&hl=en_IN|"
                + "com.housieapps.jain.housie.Main|"
                + "https://play.google.com/store/apps/details?id=com.JainOnline.ManglikAR|"
                + "https://play.google.com/store/apps/details?id=com.jainonline.jain.gk.knowledge.quiz.kbg&hl=en_IN|", opened.toString());
    }

    @Test
    public void competitionsShowTheSponsorBannerThenTheUpcomingList() throws Exception {
        Activity home = home("compete1");
        Activity banner = nav(home, R.id.nav_competition);
        // Opened from the drawer, the banner keeps its toolbar and hides Skip, the reverse of the
        // onboarding case further down.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.competition_toolbar).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.competition_btnSkip).getVisibility());
        ImageView image = banner.findViewById(R.id.competition_imgMain);
        // The banner image arrives asynchronously. The wait ends only when a bitmap 320 pixels
        // wide is set, and assertTrue fails the test if that never happens.
        assertTrue(AppRun.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320));
        AppRun.writePng(banner, "competition_banner");

        // Closing the banner both finishes it and starts the competition list.
        shadowOf(banner).clickMenuItem(R.id.menu_close);
        assertTrue(banner.isFinishing());
        Activity list = next(banner);
        RecyclerView rows = list.findViewById(R.id.competition_recyclerView);
        // The adapter is set only once the competitions arrive from the server.
        AppRun.idleUntil(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Explicit measure and layout make the RecyclerView bind its rows; without them
        // getChildAt(0) would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals("Placeholder spring quiz", ((TextView) rows.getChildAt(0).findViewById(R.id.rowexamhistory_txtExamName)).getText().toString());
        // The row reuses the exam-history row views, so the percentage view holds the start date
        // on two lines.
        assertEquals("Start Date\n10/03/40", ((TextView) rows.getChildAt(0).findViewById(R.id.rowexamhistory_txtPercentage)).getText().toString());
        AppRun.writePng(list, "competitions");
        // followIntroLink also asserts that tapping the link asks the browser for the site.
        assertEquals("www.studyhubcompanion.example", followIntroLink(list));
    }

    /**
     * The instruction pages follow the stored user's language code: "1" Hindi, "2" Gujarati, none
     * stored Hindi.
     */
    @Test
    public void instructionPagesFollowTheStoredLanguage() throws Exception {
        SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();
        StringBuilder pages = new StringBuilder();
        for (String language : new String[]{"1", "2", null}) {
            // Clearing the stored user each round leaves the last, null round with no user at all.
            app.userInfoDao.deleteAllUserInfo();
            if (language != null) {
                Model_UserInfo user = new Model_UserInfo();
                user.UserId = "5";
                user.Language = language;
                app.userInfoDao.saveUserInfo(user);
            }
            // Both pages are built without intent extras, so only the stored user's language
            // chooses the asset.
            pages.append(loadedUrl(Robolectric.buildActivity(ActInstruction.class).setup().get(), R.id.generalinstruction_WebView))
                    .append(' ').append(loadedUrl(Robolectric.buildActivity(ActAppUseInstruction.class).setup().get(), R.id.generalinstruction_WebView))
                    .append('|');
        }
        String asset = "file:///android_asset/";
        assertEquals(asset + "hindi_instruction.html " + asset + "hindi_app_instruction.html|"
                + asset + "gujrati_instruction.html " + asset + "gujrati_app_instruction.html|"
                + asset + "hindi_instruction.html " + asset + "hindi_app_instruction.html|", pages.toString());
    }

    /**
     * An active home sponsor in the stored settings puts its banner, with Skip and without the
     * toolbar, between the instructions and home.
     */
    @Test
    public void activeHomeSponsorBannerComesBetweenTheInstructionsAndHome() throws Exception {
        // This bare activity is never set up; it serves only as a context for the preference and
        // the intent.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // Both sponsors are active but only the second is for home, so the banner must choose by
        // ShowOnHome, not by order.
        AppUtils.savePreference(context, "SP_SPONSER_JSON", "{\"Sponser\":["
                + "{\"ImagePath\":\"http://sponsor.invalid/other.png\",\"IsActive\":true,\"ShowOnHome\":false},"
                + "{\"ImagePath\":\"http://sponsor.invalid/home.png\",\"IsActive\":true,\"ShowOnHome\":true}]}");
        // The extra set to false takes the onboarding path, where Skip leads on rather than
        // finishing.
        Intent onboarding = new Intent(context, ActAppUseInstruction.class).putExtra("APPUSERINSTRUCTION", false);
        Activity appUse = Robolectric.buildActivity(ActAppUseInstruction.class, onboarding).setup().get();
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();

        ActCompetition banner = (ActCompetition) next(appUse);
        // imageUrl is read straight from the activity to check which sponsor was chosen.
        assertEquals("http://sponsor.invalid/home.png", banner.imageUrl);
        assertEquals(View.GONE, banner.findViewById(R.id.competition_toolbar).getVisibility());
        // Besides the hidden toolbar, its close item is hidden too, so Skip is the only way on.
        assertFalse(((Toolbar) banner.findViewById(R.id.competition_toolbar)).getMenu().findItem(R.id.menu_close).isVisible());
        banner.findViewById(R.id.competition_btnSkip).performClick();
        // Skip on the banner continues to home.
        assertTrue(next(banner) instanceof ActWelcome);
    }

    /**
     * A session the server rejects (password changed elsewhere) ends at home with the server's
     * message; OK clears the stored login and opens the log-in screen as a new task.
     */
    @Test
    public void homeLeavesForTheLogInWhenTheServerRejectsTheSession() throws Exception {
        Activity instruction = open(AppRun.signUpAndLogIn("reject1", "pw1"));
        // Storing a different password makes home's log-in with the stored credentials fail on the
        // server.
        AppUtils.savePreference(instruction, "SP_PASSWORD", "changed elsewhere");
        Activity home = Robolectric.buildActivity(ActWelcome.class).setup().get();
        AppRun.idleUntil(() -> messageShown() != null);
        assertEquals("Invalid username or password", messageShown());
        // The stored user is already gone while the message shows, before OK is tapped.
        assertNull(((SLPApp) home.getApplication()).userInfoDao.findUserInfo());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        // The flags must match exactly, so adding another flag to that intent would fail this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(home.isFinishing());
    }

    /**
     * Offline, home fetches nothing when levels are stored and tries (and says so) when none are.
     */
    @Test
    public void homeOfflineFetchesOnlyWhenNoLevelsAreStored() throws Exception {
        Activity home = home("offline1");
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // reset drops earlier dialogs, so any message found afterwards comes from this second
        // home.
        ShadowDialog.reset();
        Robolectric.buildActivity(ActWelcome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No message means no fetch was attempted, since the levels were stored.
        assertNull(messageShown());

        ((SLPApp) home.getApplication()).database.delete("Levels", null, null);
        Robolectric.buildActivity(ActWelcome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.msg_internet_unavailable_msg), messageShown());
    }

    /**
     * The competitions' intro is in the selected language, with the link over the site's address.
     */
    @Test
    public void competitionIntroFollowsTheSelectedLanguage() throws Exception {
        AppRun.signUpAndLogIn("intro1", "pw1");
        SLPApp app = (SLPApp) RuntimeEnvironment.getApplication();
        StringBuilder intros = new StringBuilder();
        for (String language : new String[]{"1", "2"}) {
            // selectLanguage sets the language used for the intro of the list built next.
            app.languageDao.selectLanguage(language);
            Activity list = Robolectric.buildActivity(ActCompetitionList.class).setup().get();
            String intro = ((TextView) list.findViewById(R.id.competition_txtIntoText)).getText().toString();
            // Only the intro's first eight characters are kept, enough to tell the two languages
            // apart, followed by the linked text.
            intros.append(intro, 0, 8).append(' ').append(followIntroLink(list)).append('|');
        }
        assertEquals("प्रतियोग www.studyhubcompanion.example|કૃપા કરી www.studyhubcompanion.example|", intros.toString());
    }

    //-------------START :: Steps-----------------

    /**
     * Signs up, logs in, skips both instruction pages and waits at home until the levels and then the
     * settings have arrived (the loading dialog goes with the settings' answer).
     */
    private static Activity home(String userName) throws Exception {
        // The first instruction page is opened with the intent that log-in started, carrying its
        // extras.
        Activity instruction = open(AppRun.signUpAndLogIn(userName, "pw1"));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = next(instruction);
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity home = next(appUse);
        SLPApp app = (SLPApp) home.getApplication();
        // assertTrue turns an idle timeout into a failure, so callers always get a home with
        // stored levels.
        assertTrue(AppRun.idleUntil(() -> app.levelsDao.getAllLevels() != null && !loadingShown()));
        return home;
    }

    private static Activity open(Intent intent) throws Exception {
        // Class.forName and asSubclass resolve the started component to an activity class. setup
        // then runs the lifecycle to resume with the intent, so its extras reach the screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Opens the screen the activity started last.
     */
    private static Activity next(Activity activity) throws Exception {
        // If the activity started nothing, the intent is null and open fails on it.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity nav(Activity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return next(home);
    }

    /**
     * Taps each home tile and lists the screens they start with their padlog-type extra.
     */
    private static String tapTiles(Activity home) {
        StringBuilder started = new StringBuilder();
        for (int tile : TILES) {
            home.findViewById(tile).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            // getShortClassName gives the name relative to the package, e.g. ".activity.ActLevel",
            // and replace cuts it to "ActLevel". A missing extra appends "null". The extra key is
            // used exactly as written, trailing space included.
            started.append(intent.getComponent().getShortClassName().replace(".activity.", ""))
                    .append(' ').append(intent.getStringExtra("INTENT_PADLOG_TYPE ")).append('|');
        }
        return started.toString();
    }

    private static String loadedUrl(Activity activity, int webViewId) {
        // This is the URL the shadow recorded as last loaded, or null if nothing was loaded.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static String aboutText(Activity aboutUs) {
        return ((Toolbar) aboutUs.findViewById(R.id.aboutusdesc_toolbar)).getTitle() + ": "
                + ((TextView) aboutUs.findViewById(R.id.aboutusdesc_txtdesc)).getText().toString().trim();
    }

    /**
     * The help pager's bullets, X for the selected one.
     */
    private static String bullets(Activity pages) {
        LinearLayout bullets = pages.findViewById(R.id.help_linearview_bullet);
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < bullets.getChildCount(); i++) {
            // The drawable's source resource id tells the selected indicator from any other bullet
            // drawable.
            int drawable = shadowOf(((ImageView) bullets.getChildAt(i)).getDrawable()).getCreatedFromResId();
            marks.append(drawable == R.drawable.drawable_selected_indicator ? 'X' : '_');
        }
        return marks.toString();
    }

    /**
     * Taps the intro's link and checks the browser is asked for the site; returns the linked text.
     */
    private static String followIntroLink(Activity list) {
        TextView intro = list.findViewById(R.id.competition_txtIntoText);
        Spanned text = (Spanned) intro.getText();
        // The first ClickableSpan is taken; if the intro had none, the index would throw.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        link.onClick(intro);
        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.studyhubcompanion.example", browser.getDataString());
        // The span's start and end give the exact text the link covers.
        return text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
    }

    /**
     * Message of the common dialog on screen, or null.
     */
    private static String messageShown() {
        // Dismissed dialogs stay in this list, so only one still showing counts. The first such
        // dialog with a message view wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
            if (dialog.isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any showing dialog without the message view counts as the loading dialog.
            if (dialog.isShowing() && dialog.findViewById(R.id.dialog_commonmsg_txtMessage) == null) {
                return true;
            }
        }
        return false;
    }
}
