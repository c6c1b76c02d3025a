/*
 * Drives each account and settings job through the real activities and checks the result three
 * ways: the next started intent, the app's stores and preferences, and a direct HTTP call to the
 * server. The server-side helpers at the end create users and settings without the UI. The screen
 * helpers open the intent an activity started, tap Save, and wait for the common message dialog.
 * home() also adds a RequestQueue listener that counts queued requests minus finished ones in
 * pending, so awaitAnswers can wait for every reply; only tests that go through home() can use it.
 */
package com.sybetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetro.AppRun;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_PadLog;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.util.AppUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account and settings jobs (sign up, log in, forgot password, log out, change password, settings,
 * profile) run from the launcher (ActLogin) through the app's own screens against the stand-in
 * server, then the mistakes and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * The server's error text for a wrong user name or password. It also appears once a password
     * has been changed outside the app.
     */
    private static final String INVALID = "Invalid username or password";

    /**
     * Set by home(). Tests pause and resume it to make the home screen run its onPause and
     * onResume work again.
     */
    private ActivityController<ActWelcome> homeController;
    /**
     * Requests queued but not yet finished, as counted by the listener home() adds; it stays 0 in
     * tests that never call home().
     */
    private final AtomicInteger pending = new AtomicInteger();

    //-------------START :: Jobs-----------------
    @Test
    public void signUpFromTheLauncherStoresTheUserAndOpensTheInstructions() throws Exception {
        AppRun.startServer();
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.login_btnSignup).performClick();
        Activity signup = next(login);
        AppRun.type(signup, R.id.signup_editFullname, "Asha Devi");
        AppRun.type(signup, R.id.signup_editMobile, "9123456780");
        AppRun.type(signup, R.id.signup_editUsername, "acc_asha");
        AppRun.type(signup, R.id.signup_editEmail, "asha@mail.example");
        // A padded password. The stored password and the one on the server are the trimmed form,
        // as the assertions below show.
        AppRun.type(signup, R.id.signup_editPassword, " asha pw ");
        AppRun.writePng(signup, "account_signup");
        signup.findViewById(R.id.signup_btnSignup).performClick();

        assertTrue(AppRun.idleUntil(() -> shadowOf(signup).peekNextStartedActivity() != null));
        Intent instruction = shadowOf(signup).getNextStartedActivity();
        assertEquals(ActInstruction.class.getName(), instruction.getComponent().getClassName());
        // CLEAR_TASK is set, so opening the instructions clears the back stack behind them.
        assertTrue((instruction.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(signup.isFinishing());
        Model_UserInfo user = app().userInfoDao.findUserInfo();
        assertEquals("acc_asha", user.Username);
        assertEquals("9123456780", user.Mobile);
        assertEquals("asha pw", user.Password);
        assertEquals(true, AppUtils.getPreference(signup, "SP_ISLOGIN", false));
        // Reads the profile straight from the server with the trimmed password, which shows that
        // the trimmed form is what was sent.
        JsonObject onServer = serverGet("/api/UserProfile/GetUserProfile", "acc_asha", "asha pw", "").getAsJsonObject("LoginData");
        assertEquals(user.UserId, onServer.get("UserId").getAsString());
        assertEquals("Asha Devi", onServer.get("FullName").getAsString());
        assertEquals("asha@mail.example", onServer.get("Email").getAsString());
    }

    @Test
    public void logInFromTheLauncherStoresTheUserSettingsAndListsThenOpensTheInstructions() throws Exception {
        // The user and the chosen settings exist only on the server, so the log-in has to bring
        // them down.
        signUpOnServer("acc_lina", "lina pw");
        // Language 2, method 2 and counter 4, which the log-in has to copy into the preferences
        // and the stores.
        serverSetSettings("acc_lina", "lina pw", "2", "2", "4");
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // Typed with upper case and padding; the assertions below expect the trimmed, lower-case
        // name.
        AppRun.type(login, R.id.login_editUsername, " ACC_Lina ");
        AppRun.type(login, R.id.login_editPassword, "lina pw");
        login.findViewById(R.id.login_btnLogin).performClick();

        assertTrue(AppRun.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(ActInstruction.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        Model_UserInfo user = app().userInfoDao.findUserInfo();
        assertEquals("acc_lina", user.Username);
        assertEquals("lina pw", user.Password);
        assertEquals("acc_lina", AppUtils.getPreference(login, "SP_USER", ""));
        assertEquals("2", AppUtils.getPreference(login, "SP_SEL_LANGUAGEID", ""));
        assertEquals("2", AppUtils.getPreference(login, "SP_SEL_LEARNINGMETHOD_ID", ""));
        // Nothing in this test sets the free days, so the 30 arrives with the log-in.
        assertEquals(30, AppUtils.getPreference(login, "SP_NOOFFREEDAYS", 0));
        // Three languages and two methods arrive with the log-in, and the selected ones are the id
        // 2 set above.
        assertEquals(3, app().languageDao.getAllLanguages().size());
        assertEquals("Gujarati", app().languageDao.getSelectedLanguage().LanguageName);
        assertEquals(2, app().learningMethodDao.getAllLearningMethods().size());
        assertEquals("Repeat", app().learningMethodDao.getActiveLearningMethod().LearningMethodName);
        // The repeat counter is the 4 passed to serverSetSettings.
        assertEquals(4, AppUtils.getRepeatCounter(app()));
    }

    @Test
    public void forgotPasswordFromTheLogInScreenSendsTheReminder() throws Exception {
        signUpOnServer("acc_fay", "fay pw");
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // askForPassword returns the forgot dialog; once the success message shows, that dialog is
        // no longer showing.
        Dialog forgot = askForPassword(login, "acc_fay", "acc_fay@mail.example");

        assertEquals(login.getString(R.string.forgot_successMsg), awaitMessage());
        assertFalse(forgot.isShowing());
    }

    @Test
    public void logOutFromTheHomeDrawerAfterConfirmingClearsTheSession() throws Exception {
        Activity home = home("acc_leo");
        // Logout only asks for confirmation and starts no activity. Cancel has to leave both the
        // screen and the stored user as they were.
        pick(home, R.id.nav_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_confirm_logout), messageOf(confirm));
        confirm.findViewById(R.id.dialog_commonmsg_txtCancelBtn).performClick();
        assertFalse(home.isFinishing());
        assertEquals("acc_leo", app().userInfoDao.findUserInfo().Username);

        pick(home, R.id.nav_logout);
        // This time OK is tapped: the log-in opens with CLEAR_TASK, and the user row and login
        // preferences are gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
        assertNull(app().userInfoDao.findUserInfo());
        assertEquals("", AppUtils.getPreference(home, "SP_USER", ""));
        assertEquals(false, AppUtils.getPreference(home, "SP_ISLOGIN", false));
    }

    @Test
    public void changePasswordFromSettingsReplacesTheOldOne() throws Exception {
        Activity home = home("acc_cato");
        Activity settings = pick(home, R.id.nav_settings);
        settings.findViewById(R.id.setting_txtChangePwd).performClick();
        Activity change = next(settings);
        AppRun.writePng(change, "account_changepassword");
        // The new password contains a space and an ampersand, and both have to reach the server
        // and the stores unchanged.
        submitPasswords(change, "pw", "new & pw", "new & pw");

        assertEquals(change.getString(R.string.changepass_success), awaitMessage());
        assertEquals("new & pw", AppUtils.getPreference(change, "SP_PASSWORD", ""));
        assertEquals("new & pw", app().userInfoDao.findUserInfo().Password);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertTrue(change.isFinishing());
        // The old password is now refused and the new one accepted; Status "0" is success, as in
        // signUpOnServer.
        assertEquals(INVALID, serverGet("/api/Login/GetLogin", "acc_cato", "pw", "").get("Errortext").getAsString());
        assertEquals("0", serverGet("/api/Login/GetLogin", "acc_cato", "new & pw", "").get("Status").getAsString());
        // back on home, the pad logs go up with the new password
        app().padLogDao.insertLog(padLog("1001", "55"));
        // Pausing and resuming home makes it send the unsynced log. The log is only cleared if the
        // server accepts the new password.
        homeController.pause().resume();
        awaitAnswers();
        // findUnsyncedLogs returns null, not an empty list, when nothing is left.
        assertNull(app().padLogDao.findUnsyncedLogs());
    }

    @Test
    public void settingsSaveUploadsPendingPadLogsThenTheChoiceAndTheLocaleFollows() throws Exception {
        Activity home = home("acc_sam");
        // A pad log is waiting before Save, and Save has to upload it before it sends the
        // settings.
        app().padLogDao.insertLog(padLog("1001", "55"));
        Activity settings = pick(home, R.id.nav_settings);
        Spinner language = settings.findViewById(R.id.setting_spinLang);
        Spinner method = settings.findViewById(R.id.setting_spinLearningMethod);
        View counterLayout = settings.findViewById(R.id.setting_txtInputLayout);
        assertEquals("English", language.getSelectedItem().toString());
        assertEquals("Standard", method.getSelectedItem().toString());
        assertEquals(View.GONE, counterLayout.getVisibility());

        language.setSelection(1);
        method.setSelection(1);
        // Spinner selection callbacks are posted, so the looper has to run before the counter
        // field appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, counterLayout.getVisibility());
        // The second method's counter before any change is 3.
        assertEquals("3", text(settings, R.id.setting_edtRepeatCounter));
        AppRun.type(settings, R.id.setting_edtRepeatCounter, "5");
        AppRun.writePng(settings, "account_settings");
        save(settings);

        assertEquals(settings.getString(R.string.msg_settingchangesucess), awaitMessage());
        assertNull(app().padLogDao.findUnsyncedLogs());
        // padOnServer finds pad 1001 in GetGatha for sutra id 11. CompleteFlag "True" shows the
        // uploaded log was applied.
        assertEquals("True", padOnServer("acc_sam", "pw", "11", "1001").get("CompleteFlag").getAsString());
        JsonObject onServer = serverGet("/api/Setting/GetSettings", "acc_sam", "pw", "");
        assertEquals("2", selectedId(onServer, "Language", "LanguageID"));
        assertEquals("2", selectedId(onServer, "LearningMethod", "LearningMethodID"));
        // Index 1 is the second method, which is the selected one, and its counter is the 5 typed
        // above.
        assertEquals("5", onServer.getAsJsonArray("LearningMethod").get(1).getAsJsonObject().get("RepeartCounter").getAsString());
        assertEquals("2", app().languageDao.getSelectedLanguage().LanguageID);
        assertEquals("2", app().learningMethodDao.getActiveLearningMethod().LearningMethodID);
        assertEquals(5, AppUtils.getRepeatCounter(app()));
        Model_UserInfo user = app().userInfoDao.findUserInfo();
        assertEquals("2", user.Language);
        assertEquals("2", user.LearningMethod);
        // Choosing language 2 switches both the activity's configuration and the application's to
        // the gu locale.
        assertEquals("gu", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("gu", app().getResources().getConfiguration().getLocales().get(0).getLanguage());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        // OK opens a new home screen and finishes settings.
        assertEquals(ActWelcome.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void profileFromTheDrawerHeaderShowsTheStoredOneAndASavedChangeReachesServerAndDrawer() throws Exception {
        Activity home = home("acc_pia");
        // The drawer shows the full name that signUpAndLogIn gave at sign-up.
        assertEquals("Full acc_pia", text(home, R.id.drawer_txtName));
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        home.findViewById(R.id.navigation_header).performClick();
        Activity profile = next(home);
        // The profile screen fetches from the server when it opens, so wait before reading its
        // fields.
        awaitAnswers();
        assertEquals("Full acc_pia", text(profile, R.id.profile_editFullname));
        assertEquals("acc_pia@mail.example", text(profile, R.id.profile_editEmail));
        assertEquals("9876543210", text(profile, R.id.profile_editMobile));
        AppRun.writePng(profile, "account_profile");

        // A non-ASCII full name checks that the text survives the request, the server and the
        // store.
        AppRun.type(profile, R.id.profile_editFullname, "\u0AAA\u0ABF\u0AAF\u0ABE Shah");
        AppRun.type(profile, R.id.profile_editEducation, "B.Sc.");
        save(profile);

        assertEquals(profile.getString(R.string.profile_success), awaitMessage());
        JsonObject onServer = serverGet("/api/UserProfile/GetUserProfile", "acc_pia", "pw", "").getAsJsonObject("LoginData");
        assertEquals("\u0AAA\u0ABF\u0AAF\u0ABE Shah", onServer.get("FullName").getAsString());
        assertEquals("B.Sc.", onServer.get("Education").getAsString());
        assertEquals("acc_pia@mail.example", onServer.get("Email").getAsString());
        assertEquals("\u0AAA\u0ABF\u0AAF\u0ABE Shah", app().userInfoDao.findUserInfo().FullName);
        // Saving the profile must not change the stored password.
        assertEquals("pw", app().userInfoDao.findUserInfo().Password);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertTrue(profile.isFinishing());

        // Resuming home refreshes the drawer's name and degree from the saved profile.
        homeController.pause().resume();
        assertEquals("\u0AAA\u0ABF\u0AAF\u0ABE Shah", text(home, R.id.drawer_txtName));
        assertEquals("B.Sc.", text(home, R.id.drawer_txtDegree));
    }
    //-------------END :: Jobs-----------------

    //-------------START :: Mistakes and error paths-----------------
    /**
     * An empty field, a short mobile and a bad e-mail stop before the server; a taken user name
     * gets the server's message. Nothing is stored and the screen stays.
     */
    @Test
    public void signUpMistakesAreShownAndNothingIsStored() throws Exception {
        // The name is registered in lower case first; the upper-case name typed below still counts
        // as taken.
        signUpOnServer("acc_taken", "pw");
        Activity signup = Robolectric.buildActivity(ActSignup.class).setup().get();
        AppRun.type(signup, R.id.signup_editMobile, "9123456780");
        AppRun.type(signup, R.id.signup_editUsername, "ACC_TAKEN");
        AppRun.type(signup, R.id.signup_editEmail, "t@mail.example");
        AppRun.type(signup, R.id.signup_editPassword, "pw2");
        signup.findViewById(R.id.signup_btnSignup).performClick();
        // The empty full name is flagged on the field itself, and no message dialog shows.
        assertEquals("Fullname", ((EditText) signup.findViewById(R.id.signup_editFullname)).getError().toString());
        assertNull(messageOf(ShadowDialog.getLatestDialog()));

        AppRun.type(signup, R.id.signup_editFullname, "Taken Again");
        AppRun.type(signup, R.id.signup_editMobile, "912345678");
        // A nine-digit mobile number is refused before anything is sent.
        assertEquals(signup.getString(R.string.msg_invalidMobile), tapForMessage(signup, R.id.signup_btnSignup));
        AppRun.type(signup, R.id.signup_editMobile, "9123456780");
        // An e-mail with no dot after the @ is refused before anything is sent.
        AppRun.type(signup, R.id.signup_editEmail, "t@mail");
        assertEquals(signup.getString(R.string.msg_invalidEmail), tapForMessage(signup, R.id.signup_btnSignup));
        AppRun.type(signup, R.id.signup_editEmail, "t@mail.example");
        // Only now does a request go out, and the server's own message comes back.
        assertEquals("Username already exists", tapForMessage(signup, R.id.signup_btnSignup));

        assertNull(shadowOf(signup).getNextStartedActivity());
        assertFalse(signup.isFinishing());
        assertNull(app().userInfoDao.findUserInfo());
    }

    /**
     * Empty user name or password: the app's messages; a wrong password: the server's, and nothing
     * is stored.
     */
    @Test
    public void logInMistakesAreShownAndNothingIsStored() throws Exception {
        signUpOnServer("acc_lou", "right");
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        AppRun.type(login, R.id.login_editPassword, "right");
        // tapForMessage dismisses the previous dialog first, so each message read belongs to this
        // tap.
        assertEquals(login.getString(R.string.valid_username), tapForMessage(login, R.id.login_btnLogin));
        AppRun.type(login, R.id.login_editUsername, "acc_lou");
        // A password of spaces only counts as empty.
        AppRun.type(login, R.id.login_editPassword, "  ");
        assertEquals(login.getString(R.string.valid_password), tapForMessage(login, R.id.login_btnLogin));
        AppRun.type(login, R.id.login_editPassword, "wrong");
        assertEquals(INVALID, tapForMessage(login, R.id.login_btnLogin));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().userInfoDao.findUserInfo());
        // getAllLanguages returns null here, so the log-in's lists were never saved.
        assertNull(app().languageDao.getAllLanguages());
        assertEquals(false, AppUtils.getPreference(login, "SP_ISLOGIN", false));
    }

    /**
     * A name and e-mail that do not belong together get the server's message, a bad e-mail or no
     * user name the app's; the dialog stays open for another try.
     */
    @Test
    public void forgotPasswordMistakesKeepTheDialogOpen() throws Exception {
        signUpOnServer("acc_finn", "pw");
        Activity login = Robolectric.buildActivity(ActLogin.class).setup().get();
        // A real user name with an e-mail that is not its own.
        Dialog forgot = askForPassword(login, "acc_finn", "someone@mail.example");
        assertEquals("No user with this user name and e-mail", awaitMessage());
        assertTrue(forgot.isShowing());
        // This dismisses only the message dialog; the forgot dialog underneath stays open.
        ShadowDialog.getLatestDialog().dismiss();

        // An e-mail without @ is refused in the app, so no request is sent.
        forgot = askForPassword(login, "acc_finn", "acc_finn.mail.example");
        assertEquals(login.getString(R.string.forgot_pleaseEnterValidEmail), messageOf(ShadowDialog.getLatestDialog()));
        assertTrue(forgot.isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        askForPassword(login, "", "acc_finn@mail.example");
        assertEquals("Please enter Username", messageOf(ShadowDialog.getLatestDialog()));
    }

    /**
     * An empty field, a wrong current password and new passwords that differ stop in the app; a
     * password changed elsewhere gets the server's message and OK leads to the log-in. The server
     * keeps the password it had each time.
     */
    @Test
    public void changePasswordMistakesChangeNothing() throws Exception {
        // A logged-in user with password "pw", reached without going through home().
        AppRun.signUpAndLogIn("acc_cody", "pw");
        Activity change = Robolectric.buildActivity(ActChangePassword.class).setup().get();
        // An empty current password is flagged on the field, and no dialog shows.
        submitPasswords(change, "", "n1", "n1");
        assertEquals(change.getString(R.string.changepass_pleaseEnterCurrent),
                ((EditText) change.findViewById(R.id.changepass_edtCurrentPass)).getError().toString());
        assertNull(messageOf(ShadowDialog.getLatestDialog()));
        // A wrong current password stops in the app; the server's password stays "pw", as checked
        // below.
        submitPasswords(change, "pw1", "n1", "n1");
        assertEquals(change.getString(R.string.changepass_pleaseEnterValidCurrent), messageOf(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        submitPasswords(change, "pw", "n1", "n2");
        assertEquals(change.getString(R.string.changepass_passNoMatch), messageOf(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("0", serverGet("/api/Login/GetLogin", "acc_cody", "pw", "").get("Status").getAsString());

        // Changes the password on the server directly, so the "pw" the app has stored is now
        // stale.
        serverGet("/api/Password/ChangePassword", "acc_cody", "pw", "&NewPassword=elsewhere");
        submitPasswords(change, "pw", "n1", "n1");
        assertEquals(INVALID, awaitMessage());
        // The failed change leaves the stored password at "pw".
        assertEquals("pw", AppUtils.getPreference(change, "SP_PASSWORD", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The server still has the password that was set outside the app.
        assertEquals("0", serverGet("/api/Login/GetLogin", "acc_cody", "elsewhere", "").get("Status").getAsString());
    }

    /**
     * Settings -> Change password -> back to the same settings screen -> Save: the settings go out
     * with the new password, so the session stays and the server takes the choice.
     */
    @Test
    public void settingsSavedAfterAPasswordChangeKeepTheSession() throws Exception {
        AppRun.signUpAndLogIn("acc_sid", "pw");
        Activity settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        // Change password is opened from this settings screen, which stays alive underneath it.
        settings.findViewById(R.id.setting_txtChangePwd).performClick();
        Activity change = next(settings);
        submitPasswords(change, "pw", "pw2", "pw2");
        assertEquals(change.getString(R.string.changepass_success), awaitMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();

        ((Spinner) settings.findViewById(R.id.setting_spinLang)).setSelection(0);
        // Save from the same settings instance has to send "pw2"; sending "pw" would get INVALID
        // and clear the session.
        save(settings);
        assertEquals(settings.getString(R.string.msg_settingchangesucess), awaitMessage());
        assertEquals("acc_sid", app().userInfoDao.findUserInfo().Username);
        // Spinner index 0 is the server's language id 1, checked with the new password.
        assertEquals("1", selectedId(serverGet("/api/Setting/GetSettings", "acc_sid", "pw2", ""), "Language", "LanguageID"));
        assertEquals("hi", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * The stored repeat method shows its counter on opening; the standard method hides it and keeps
     * the stored counter. With no network nothing is sent; with the server out of reach the pending
     * pad logs' failure is shown; with a password changed elsewhere the server refuses them, the
     * session is cleared and OK leads to the log-in.
     */
    @Test
    public void settingsBranchesForTheCounterNoNetworkAndAStaleSession() throws Exception {
        AppRun.signUpAndLogIn("acc_ria", "pw");
        // Selects method 2 with counter 6 in the local store before settings opens.
        app().learningMethodDao.selectLearningMethod("2");
        app().learningMethodDao.updateRepeatCounter("2", "6");
        Activity settings = Robolectric.buildActivity(ActSetting.class).setup().get();
        // Lets the posted spinner callbacks run, so the counter field shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_txtInputLayout).getVisibility());
        assertEquals("6", text(settings, R.id.setting_edtRepeatCounter));
        ((Spinner) settings.findViewById(R.id.setting_spinLearningMethod)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_txtInputLayout).getVisibility());
        // Typing 9 while the standard method is selected must change no stored counter, as the
        // loop below checks.
        AppRun.type(settings, R.id.setting_edtRepeatCounter, "9");
        save(settings);
        assertEquals(settings.getString(R.string.msg_settingchangesucess), awaitMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("1", app().learningMethodDao.getActiveLearningMethod().LearningMethodID);
        for (Model_LearningMethod method : app().learningMethodDao.getAllLearningMethods()) {
            assertEquals("6", method.RepeartCounter);
        }

        // Keeps the current network info so it can be restored after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the save has to stop in the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((Spinner) settings.findViewById(R.id.setting_spinLang)).setSelection(1);
        save(settings);
        assertEquals(settings.getString(R.string.msg_internet_unavailable_msg), messageOf(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        // The server's language is unchanged, so nothing was sent.
        assertEquals("3", selectedId(serverGet("/api/Setting/GetSettings", "acc_ria", "pw", ""), "Language", "LanguageID"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A pending pad log makes the save send the logs first, so their failure is the one shown.
        app().padLogDao.insertLog(padLog("1001", "55"));
        String server = System.getProperty("slp.server");
        try {
            // Nothing answers at this address, so the request fails as a network error. The
            // finally block restores the real address for the steps that follow.
            System.setProperty("slp.server", "http://127.0.0.1:1");
            save(settings);
            assertEquals(settings.getString(R.string.msg_networkerror), awaitMessage());
        } finally {
            System.setProperty("slp.server", server);
        }
        ShadowDialog.getLatestDialog().dismiss();

        // The server's password is changed outside the app, so the next save is refused with
        // INVALID.
        serverGet("/api/Password/ChangePassword", "acc_ria", "pw", "&NewPassword=elsewhere");
        save(settings);
        assertEquals(INVALID, awaitMessage());
        assertNull(app().userInfoDao.findUserInfo());
        assertEquals("", AppUtils.getPreference(settings, "SP_USER", ""));
        // Clearing the session leaves the local language choice as it was.
        assertEquals("3", app().languageDao.getSelectedLanguage().LanguageID);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the server out of reach the profile keeps the stored values and a save says so; with a
     * password changed elsewhere opening it gets the server's message and OK leads to the log-in.
     */
    @Test
    public void profileWithTheServerOutOfReachOrAStaleSession() throws Exception {
        AppRun.signUpAndLogIn("acc_ola", "pw");
        String server = System.getProperty("slp.server");
        Activity profile;
        try {
            // The profile opens while the server is out of reach, so its first fetch fails.
            System.setProperty("slp.server", "http://127.0.0.1:1");
            profile = Robolectric.buildActivity(ActProfile.class).setup().get();
            assertEquals(profile.getString(R.string.msg_networkerror), awaitMessage());
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals("Full acc_ola", text(profile, R.id.profile_editFullname));
            AppRun.type(profile, R.id.profile_editFullname, "Ola Nova");
            save(profile);
            assertEquals(profile.getString(R.string.msg_networkerror), awaitMessage());
        } finally {
            System.setProperty("slp.server", server);
        }
        assertFalse(profile.isFinishing());
        // The failed save left the stored name as it was.
        assertEquals("Full acc_ola", app().userInfoDao.findUserInfo().FullName);

        serverGet("/api/Password/ChangePassword", "acc_ola", "pw", "&NewPassword=elsewhere");
        // A new profile screen with the stale password gets INVALID as soon as it opens.
        Activity stale = Robolectric.buildActivity(ActProfile.class).setup().get();
        assertEquals(INVALID, awaitMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commonmsg_txtOkBtn).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        assertTrue(stale.isFinishing());
    }
    //-------------END :: Mistakes and error paths-----------------

    //-------------START :: Screens-----------------
    /**
     * Signs up and logs in with password "pw", skips both instruction screens and returns home.
     */
    private Activity home(String userName) throws Exception {
        // open() builds the activity named in the intent that signUpAndLogIn returns.
        Activity instruction = open(AppRun.signUpAndLogIn(userName, "pw"));
        instruction.findViewById(R.id.generalinstruction_btnSkip).performClick();
        Activity appUse = next(instruction);
        appUse.findViewById(R.id.generalinstruction_btnSkip).performClick();
        // The listener is added after log-in, so pending counts only requests from the home screen
        // on. It has to be in place before ActWelcome is built, or home's first requests would go
        // uncounted.
        app().dataManager.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        // Built from the intent the second instruction screen started, the same way the app would
        // open it.
        homeController = Robolectric.buildActivity(ActWelcome.class, shadowOf(appUse).getNextStartedActivity()).setup();
        awaitAnswers();
        return homeController.get();
    }

    /**
     * Turns the main looper until every request sent since home() has had its answer delivered.
     */
    private void awaitAnswers() {
        // Fails the test if the answers have not arrived within idleUntil's limit.
        assertTrue(AppRun.idleUntil(() -> pending.get() == 0));
    }

    /**
     * Picks a drawer item on the home screen and opens the screen it starts, if any.
     */
    private static Activity pick(Activity home, int item) throws Exception {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Peeking first means an item that only shows a dialog returns null and leaves no intent
        // consumed.
        return shadowOf(home).peekNextStartedActivity() == null ? null : next(home);
    }

    private static Activity next(Activity activity) throws Exception {
        // Takes the intent off the queue, so a later peek sees only newer ones.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the returned screen is ready for taps.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static Dialog askForPassword(Activity login, String userName, String email) {
        login.findViewById(R.id.login_txtForgot).performClick();
        // Read right after the tap, while the forgot dialog is still the latest one and before any
        // message dialog appears.
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.dialog_forgot_editUsername)).setText(userName);
        ((EditText) forgot.findViewById(R.id.dialog_forgot_editEmail)).setText(email);
        forgot.findViewById(R.id.dialog_forgot_btnOk).performClick();
        return forgot;
    }

    private static void submitPasswords(Activity change, String current, String newPassword, String confirm) {
        AppRun.type(change, R.id.changepass_edtCurrentPass, current);
        AppRun.type(change, R.id.changepass_edtNewPass, newPassword);
        AppRun.type(change, R.id.changepass_edtConfirmPass, confirm);
        save(change);
    }

    /**
     * Taps the toolbar's Save (menu_saveProfile, shared by settings, change password and profile).
     */
    private static void save(Activity activity) {
        // Clicking through the shadow calls the activity's options-item handler without a real
        // toolbar.
        shadowOf(activity).clickMenuItem(R.id.menu_saveProfile);
    }

    private static String tapForMessage(Activity activity, int id) {
        Dialog shown = ShadowDialog.getLatestDialog();
        // Dismissing the previous dialog keeps awaitMessage from returning an old message.
        if (shown != null) {
            shown.dismiss();
        }
        activity.findViewById(id).performClick();
        return awaitMessage();
    }

    /**
     * The message of the common dialog once one shows.
     */
    private static String awaitMessage() {
        // This does not fail on a timeout; the caller's assertEquals then sees null.
        AppRun.idleUntil(() -> messageOf(ShadowDialog.getLatestDialog()) != null);
        return messageOf(ShadowDialog.getLatestDialog());
    }

    private static String messageOf(Dialog dialog) {
        // Only a showing dialog counts. A dialog without the common message view, such as the
        // forgot dialog, also gives null.
        TextView message = dialog == null || !dialog.isShowing() ? null
                : (TextView) dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
        return message == null ? null : message.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SLPApp app() {
        return (SLPApp) RuntimeEnvironment.getApplication();
    }

    /**
     * A local log that has not been synced. Tests insert it and expect the next sync to send it
     * and clear it.
     */
    private static Model_PadLog padLog(String padId, String result) {
        Model_PadLog log = new Model_PadLog();
        log.PadId = padId;
        log.Session = "1";
        log.EntryDate = "2024-05-01 10:00:00";
        log.Result = result;
        log.Type = "Gokho";
        log.LearningMethodID = "1";
        return log;
    }
    //-------------END :: Screens-----------------

    //-------------START :: Server side-----------------
    private static void signUpOnServer(String userName, String password) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("email", userName + "@mail.example");
        params.addProperty("username", userName);
        params.addProperty("password", password);
        params.addProperty("fullName", "Full " + userName);
        params.addProperty("mobile", "9876543210");
        // Status "0" is success. If the server refuses the sign-up, the test fails during set-up.
        assertEquals("0", serverPost("/api/Signup/Setsignup", params).get("Status").getAsString());
    }

    private static void serverSetSettings(String userName, String password, String languageId, String methodId,
            String counter) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("UserName", userName);
        params.addProperty("Password", password);
        params.addProperty("LanguageID", languageId);
        params.addProperty("LearningMethodID", methodId);
        params.addProperty("RepeartCounter", counter);
        assertEquals("0", serverPost("/api/Setting/SetSettings", params).get("Status").getAsString());
    }

    private static JsonObject serverGet(String path, String userName, String password, String more) throws Exception {
        AppRun.startServer();
        // The credentials are URL-encoded, so spaces and & arrive intact. more is appended as it
        // stands, so the caller has to start it with & and encode it.
        URL url = new URL(System.getProperty("slp.server") + path
                + "?UserName=" + URLEncoder.encode(userName, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8") + more);
        // read() throws when the server answers with an HTTP error status, because getInputStream
        // does.
        return read((HttpURLConnection) url.openConnection());
    }

    private static JsonObject serverPost(String path, JsonObject body) throws Exception {
        AppRun.startServer();
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("slp.server") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static JsonObject read(HttpURLConnection connection) throws Exception {
        // Expects the body to be a JSON object; an array or a body that is not JSON throws.
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The id of the item the server marks IsSelected in one of its GetSettings lists.
     */
    private static String selectedId(JsonObject settings, String list, String idKey) {
        for (JsonElement item : settings.getAsJsonArray(list)) {
            // IsSelected is compared as the string "True".
            if ("True".equals(item.getAsJsonObject().get("IsSelected").getAsString())) {
                return item.getAsJsonObject().get(idKey).getAsString();
            }
        }
        // null when no item in the list is selected.
        return null;
    }

    /**
     * The server's pad of a sutra, as GetGatha gives it to this user.
     */
    private static JsonObject padOnServer(String userName, String password, String sutraId, String padId) throws Exception {
        for (JsonElement gatha : serverGet("/api/Gatha/GetGatha", userName, password, "&SutraId=" + sutraId).getAsJsonArray("Gatha")) {
            for (JsonElement pad : gatha.getAsJsonObject().getAsJsonArray("Pad")) {
                if (padId.equals(pad.getAsJsonObject().get("PadId").getAsString())) {
                    return pad.getAsJsonObject();
                }
            }
        }
        // null when no gatha in the answer contains the pad.
        return null;
    }
    //-------------END :: Server side-----------------
}
