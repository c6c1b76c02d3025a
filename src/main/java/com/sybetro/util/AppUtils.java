/*
 * Holds the static helpers used across the app. Two fields are shared state. app is set by
 * initApplication and read by getResultText. profile is created empty by initCache and replaced by
 * loadUserProfile, and the profile getters read it. initCache must therefore run before any of
 * those getters. Every preference goes through one private file. Every text that depends on
 * language goes through inLanguage, with the id from getLanguageId, where "1" is Hindi, "2" is
 * Gujarati and any other id is English.
 */
package com.sybetro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActWelcome;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Language;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_Sponser;
import com.sybetro.model.Model_Sutra;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.network.WebRequester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the DAOs and the network layer. The application is set by
 * initApplication, which runs before SLPApp creates its stores, so the stores are read only when
 * a helper is called.
 */
public class AppUtils {

    /** Name of the one preferences file every key is written to and read from. */
    private static final String PREFERENCES = "SLPPreferences";

    /**
     * A pad counts as learned when a result is above this score; the DAO queries get the same
     * threshold as their "20" accuracy ratio.
     */
    private static final double PASS_SCORE = 20;

    /**
     * Among the helpers here, only getResultText reads this. It stays null until initApplication
     * runs.
     */
    private static SLPApp app;

    /** The signed-in user shown in the drawer, refreshed by loadUserProfile. */
    private static Model_UserInfo profile;

    public static void initApplication(SLPApp application) {
        app = application;
    }

    /**
     * The empty user lets the getters return null fields instead of failing before any user has
     * been loaded.
     */
    public static void initCache() {
        profile = new Model_UserInfo();
    }

    /**
     * Logging stays off in release builds: responses carry personal data.
     */
    public static void initLogger(SLPApp application) {
        // Logging is on only when the FLAG_DEBUGGABLE bit is set in the application's flags.
        AppLog.enabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    //-------------START :: Responses-----------------

    /**
     * Returns the value of key in a JSON response as text, e.g. a numeric Status 1 as "1". A
     * missing key, a JSON null or a body that is not JSON gives "".
     */
    public static String getJsonValue(String key, String response) {
        try {
            // opt returns null for a missing key and JSONObject.NULL for a JSON null. Any other
            // value becomes text, so a boolean true gives "true".
            Object value = new JSONObject(response).opt(key);
            return value == null || value == JSONObject.NULL ? "" : value.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Fills a new object of the model's class from a JSON response. A body Gson cannot read is
     * reported as an IOException, which every caller catches.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseJson(T model, String response) throws XmlPullParserException, IOException {
        try {
            // The passed model supplies only its class and is never changed, so callers must use
            // the returned object.
            return (T) new Gson().fromJson(response, model.getClass());
        } catch (JsonParseException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds { key : [ items ] }, each item written by Gson under its SerializedName keys.
     */
    public static JSONObject toJsonObject(Activity activity, List<?> list, String key) throws JSONException {
        JSONObject json = new JSONObject();
        // The Gson text is parsed back into a JSONArray, so the list nests as an array and not as
        // a quoted string.
        json.put(key, new JSONArray(new Gson().toJson(list)));
        return json;
    }
    //-------------END :: Responses-----------------

    //-------------START :: Preferences and session-----------------

    /**
     * Returns the stored value whatever its type (String, Boolean, Integer), or defaultValue.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        // getAll returns the value with its stored type, and the caller's cast has to match that
        // type.
        Object value = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll().get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Booleans and Integers keep their type; anything else is stored as text, null removes the key.
     */
    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // Longs and Floats fall through to the text branch. For example, saving 5L stores "5", and
        // getPreference then returns a String.
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, value == null ? null : value.toString());
        // apply writes to disk in the background, but the new value is visible to getPreference at
        // once.
        editor.apply();
    }

    /**
     * Signs the user out: every preference but the device's push token goes, and so does the
     * stored user.
     */
    public static void clearLoginData(Activity activity) {
        // The token is read before the clear. If no token was stored, saving null just leaves the
        // key absent.
        String gcmToken = (String) getPreference(activity, "GCMTOKEID", null);
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
        // This edit is applied after the clear, so the token survives the sign-out.
        savePreference(activity, "GCMTOKEID", gcmToken);
        ((SLPApp) activity.getApplicationContext()).userInfoDao.deleteAllUserInfo();
    }

    /**
     * Called once the signed-in user is stored: the selected language and learning method start
     * as the user's own.
     */
    public static void saveSession(SLPApp application) {
        Model_UserInfo user = application.userInfoDao.findUserInfo();
        // Without a stored user, the current selections are left as they were.
        if (user != null) {
            savePreference(application, "SP_SEL_LANGUAGEID", user.Language);
            savePreference(application, "SP_SEL_LEARNINGMETHOD_ID", user.LearningMethod);
        }
    }

    public static void loadUserProfile(SLPApp application) {
        Model_UserInfo user = application.userInfoDao.findUserInfo();
        // A missing row keeps the previous profile, for example the empty one from initCache.
        if (user != null)
            profile = user;
    }

    public static String getProfileName(SLPApp application) {
        // This reads the cached static profile, not the database, so it shows old values until
        // loadUserProfile runs again.
        return profile.FullName;
    }

    public static String getProfileDegree(SLPApp application) {
        return profile.Education;
    }

    public static String getProfileImageUrl(SLPApp application) {
        return profile.ProfilePic;
    }

    /**
     * Shows the placeholder until the picture is loaded in onResume.
     */
    public static void setupProfileImage(Activity activity, ImageView imageView) {
        imageView.setImageResource(R.drawable.noprofile);
    }

    /**
     * The drawable stands in while loading, for an empty address and on failure; rounded draws the
     * image as a circle.
     */
    public static DisplayImageOptions getDisplayOptions(Activity activity, boolean rounded, Drawable drawable) {
        // Caching in memory and on disk means another display of the same address does not fetch
        // it again.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (rounded)
            builder.displayer(new CircleBitmapDisplayer());
        return builder.build();
    }

    /**
     * Image of the first active sponsor in the stored settings; onHome takes only one shown on the
     * home screen. "" when there is none.
     */
    public static String getImageUrl(Activity activity, boolean onHome) {
        String json = (String) getPreference(activity, "SP_SPONSER_JSON", "");
        // Gson returns null for the "" default, so a missing setting returns "".
        Model_Main main = new Gson().fromJson(json, Model_Main.class);
        if (main == null || main.mListSponser == null)
            return "";
        for (Model_Sponser sponser : main.mListSponser) {
            // Boolean.TRUE.equals treats a null flag as false. When onHome is false, ShowOnHome is
            // not checked at all.
            if (Boolean.TRUE.equals(sponser.IsActive) && (!onHome || Boolean.TRUE.equals(sponser.ShowOnHome)) && sponser.ImagePath != null)
                return sponser.ImagePath;
        }
        return "";
    }

    public static String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    //-------------END :: Preferences and session-----------------

    //-------------START :: Dialogs-----------------

    /**
     * The common message dialog. buttons: 3 OK only, 2 Yes/No, 1 OK/Cancel; other codes keep the
     * layout's OK/Cancel. The callback gets (clicked view, OK view, null) or (clicked view, null,
     * Cancel view). finishOnOk closes the calling screen after OK.
     */
    public static void showMessageDialog(final Activity activity, final String title, final String message,
                                         final boolean finishOnOk, final int buttons, final TextViewsCallback callback) {
        // A finishing activity cannot show a window, so the call does nothing.
        if (activity.isFinishing())
            return;
        // Posting to the UI thread lets callers on background threads show a message.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Back and outside touches cannot close the dialog, so one of the buttons must be
                // pressed.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_commonmsg);
                dialog.setCanceledOnTouchOutside(false);
                KcsTextView bodyText = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtMessage);
                bodyText.setText(message);
                KcsTextView titleText = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtTitle);
                // title must not be null. An empty title leaves the title view as the layout sets
                // it.
                if (title.length() > 0) {
                    titleText.setText(title);
                    titleText.setVisibility(View.VISIBLE);
                }
                final KcsTextView btnOk = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtOkBtn);
                final KcsTextView btnCancel = (KcsTextView) dialog.findViewById(R.id.dialog_commonmsg_txtCancelBtn);
                btnOk.setText(activity.getResources().getString(R.string.common_ok));
                btnCancel.setText(activity.getResources().getString(R.string.common_cancel));
                if (buttons == 3) {
                    // INVISIBLE keeps Cancel's space, so OK stays where the layout places it.
                    btnCancel.setVisibility(View.INVISIBLE);
                } else if (buttons == 2) {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnOk.setText(activity.getResources().getString(R.string.common_yes));
                    btnCancel.setText(activity.getResources().getString(R.string.common_no));
                } else if (buttons == 1) {
                    btnCancel.setVisibility(View.VISIBLE);
                }
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback, so the callback may open
                        // another screen or dialog.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onViewsSelected(v, btnOk, null);
                        }
                        // The screen is finished after the callback, so the callback still runs on
                        // a live activity.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel never finishes the screen, even when finishOnOk is set.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onViewsSelected(v, null, btnCancel);
                        }
                    }
                });
                dialog.show();
            }
        });
    }
    //-------------END :: Dialogs-----------------

    //-------------START :: Navigation-----------------

    public static void openActivity(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    public static void startActivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Intent intent, int requestCode, Activity activity) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void closeActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Back to the home screen (ActWelcome), reusing the one below if there is one.
     */
    public static void goToNextScreen(Activity activity) {
        Intent intent = new Intent(activity, ActWelcome.class);
        // CLEAR_TOP removes every screen above an existing ActWelcome, and SINGLE_TOP hands the
        // intent to that instance instead of creating a new one. When none is on the stack, a new
        // one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // The caller is finished in every case, so it is not left behind the home screen.
        activity.finish();
    }
    //-------------END :: Navigation-----------------

    //-------------START :: Learning method, level, language-----------------

    /**
     * Id of the selected learning method: "1" guided, one level and pad after another; "2" free
     * choice with a repeat counter. "1" when none is selected.
     */
    public static String getLearningMethodId(SLPApp application) {
        Model_LearningMethod method = application.learningMethodDao.getActiveLearningMethod();
        return method != null ? method.LearningMethodID : "1";
    }

    /**
     * Repetitions of a pad per session, from the selected learning method; 1 when none is set.
     */
    public static int getRepeatCounter(SLPApp application) {
        Model_LearningMethod method = application.learningMethodDao.getActiveLearningMethod();
        // The counter is stored as text. null, blank or non-digit values such as "3x" give 1,
        // while " 5 " gives 5.
        if (method == null || method.RepeartCounter == null || !method.RepeartCounter.trim().matches("\\d+"))
            return 1;
        return Integer.parseInt(method.RepeartCounter.trim());
    }

    /**
     * Id of the selected language: "1" Hindi, "2" Gujarati, "3" English; "" when none is selected.
     */
    public static String getLanguageId(SLPApp application) {
        Model_Language language = application.languageDao.getSelectedLanguage();
        return language != null ? language.LanguageID : "";
    }

    /**
     * The sutra's name in the selected language, or its plain name when that one is empty.
     */
    public static String getSutraName(SLPApp application, Model_Sutra sutra) {
        // With no language selected, the id is "", so the English name is tried first.
        String name = inLanguage(getLanguageId(application), sutra.NameHin, sutra.NameGuj, sutra.NameEng);
        return name != null && name.length() > 0 ? name : sutra.SutraName;
    }

    /**
     * The pad's text in the selected language, or its name when that one is empty; "" for no pad.
     */
    public static String getPadText(SLPApp application, Model_Pad pad) {
        if (pad == null)
            return "";
        String text = inLanguage(getLanguageId(application), pad.HindiText, pad.GujaratiText, pad.EnglishText);
        // A null or empty text in the selected language falls back to Name.
        return text != null && text.length() > 0 ? text : pad.Name;
    }

    /**
     * The pad's meaning in the selected language; withEnglish falls back to the English meaning
     * when that one is empty.
     */
    public static String getPadarthText(SLPApp application, Model_Pad pad, boolean withEnglish) {
        String text = inLanguage(getLanguageId(application), pad.ArthTextHindi, pad.ArthTextGuj, pad.ArthTextEng);
        // Without withEnglish, a missing meaning gives "" and never null.
        if (withEnglish && (text == null || text.length() == 0))
            text = pad.ArthTextEng;
        return text != null ? text : "";
    }

    /**
     * The text for the language id: "1" the Hindi one, "2" the Gujarati one, any other the English one.
     */
    public static String inLanguage(String languageId, String hindi, String gujarati, String english) {
        // languageId must not be null. "3", "" and any unknown id all select the English text.
        if (languageId.equalsIgnoreCase("1"))
            return hindi;
        if (languageId.equalsIgnoreCase("2"))
            return gujarati;
        return english;
    }

    /**
     * Applies the language ("en", "hi", "gu") to the app and the screen.
     */
    public static void setLocale(String lang, Activity activity) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either context use the new locale.
        for (Resources resources : new Resources[] { activity.getResources(), activity.getApplicationContext().getResources() }) {
            Configuration config = resources.getConfiguration();
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
    //-------------END :: Learning method, level, language-----------------

    //-------------START :: Scores and sessions-----------------

    /**
     * "Accepted" when the session's average score passes, otherwise "Rejected".
     */
    public static String getResultStatus(double totalScore, int repeatCount) {
        // This uses double division. A total of 75 over 3 repeats averages 25, which is above 20,
        // so it gives Accepted. A total of 60 over 3 averages exactly 20, which is not above the
        // mark, so it gives Rejected.
        return totalScore / repeatCount > PASS_SCORE ? "Accepted" : "Rejected";
    }

    /**
     * The word shown for a score of 0 to 100, by the same pass mark as getResultStatus.
     */
    public static String getResultText(int score) {
        // A score of 20 shows the fail word and 21 shows the pass word. This needs initApplication
        // to have run.
        return app.getString(score > PASS_SCORE ? R.string.result_pass : R.string.result_fail);
    }

    public static long newSessionId() {
        // The current time in milliseconds serves as the id, so a later session gets a larger id.
        return System.currentTimeMillis();
    }

    /**
     * Formats the time with English digits, as the server reads them.
     */
    public static String formatDate(long millis, String pattern) {
        // Locale.ENGLISH keeps Latin digits and English month names even after setLocale changes
        // the default locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Rewrites a date from one pattern to another; "" when it cannot be read.
     */
    public static String formatDate(String inPattern, String outPattern, String value) {
        try {
            // Any failure, including a null value or a bad pattern, is caught and gives "".
            Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return "";
        }
    }
    //-------------END :: Scores and sessions-----------------

    //-------------START :: Audio files-----------------

    /**
     * Where a pad's audio is kept: its file name (spaces decoded, so the raw and the %20 address
     * give the same file) in the app's audio folder, which is created if missing.
     */
    public static String getAudioFilePath(String audioUrl) {
        // Uri.decode turns %20 into a space, so "a%20b.mp3" and "a b.mp3" map to the same file.
        String name = Uri.decode(audioUrl);
        File folder = new File(Environment.getExternalStorageDirectory(), "SLP/Audio");
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        // When there is no '/', lastIndexOf gives -1, and +1 makes the whole name the file name.
        return new File(folder, name.substring(name.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    public static File getExistingFile(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * The path of the pad's downloaded audio, or null when it has not been downloaded.
     */
    public static String getLocalAudioPath(String audioUrl) {
        // The check goes through getAudioFilePath, so it also creates the audio folder when that
        // folder is missing.
        File file = getExistingFile(getAudioFilePath(audioUrl));
        return file != null ? file.getAbsolutePath() : null;
    }
    //-------------END :: Audio files-----------------

    //-------------START :: Everything else-----------------

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Only the shape of the address is checked against Android's built-in pattern.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns "valid" when every field has text. Otherwise the first empty field shows its
     * message as an error, takes the focus, and the message is returned.
     */
    public static String validateFields(String[] messages, EditText... fields) {
        // messages is paired with fields by index, so it needs at least as many entries.
        // Whitespace-only text counts as empty, and only the first empty field is flagged.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getText().toString().trim().length() == 0) {
                fields[i].setError(messages[i]);
                fields[i].requestFocus();
                return messages[i];
            }
        }
        return "valid";
    }

    /**
     * The app's font for a widget from XML: the medium face for textStyle bold, else the regular
     * one. null for a widget made in code, which keeps its inherited font.
     */
    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        if (attrs == null)
            return null;
        SLPApp application = (SLPApp) context.getApplicationContext();
        // The raw attribute is read from the android namespace, and NORMAL is the default when it
        // is absent. bold|italic includes the bold bit, so it gets the medium face.
        int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        return (textStyle & Typeface.BOLD) != 0 ? application.mediumTypeface : application.regularTypeface;
    }

    /**
     * Whether table has a row whose column equals value; db is the caller's, so this runs inside
     * its transaction.
     */
    public static boolean recordExists(String table, String column, String value, SQLiteDatabase db) {
        // Only the value is bound as an argument; table and column are put into the SQL as
        // written.
        return DatabaseUtils.queryNumEntries(db, table, column + "=?", new String[] { value }) > 0;
    }

    public static boolean recordExistsWithValue(String table, String column1, String value1, String column2, String value2, SQLiteDatabase db) {
        // A row must match both pairs at once to count.
        return DatabaseUtils.queryNumEntries(db, table, column1 + "=? and " + column2 + "=?", new String[] { value1, value2 }) > 0;
    }

    //-------------END :: Everything else-----------------
}
