/*
 * Lets a logged-in user pick a language, a learning method and, for method "2", a repeat counter,
 * and sends the choice to the server. initViews fills both spinners from the DAOs and preselects
 * the stored choice. The menu's save item calls saveSettings, which stores the ids in preferences
 * and, if unsynced pad logs exist, uploads them through sendPadLogs before sendSettingsRequest
 * runs. handleSettingsResponse then either sends the user back to log in on Status "1", or writes
 * the choice into the local DAOs, switches the locale and shows showCommonDialog, whose OK opens
 * the welcome screen. The id fields are filled by saveSettings and read later by the response
 * handlers, so those handlers rely on a save having run first.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsEditText;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Language;
import com.sybetro.model.Model_LearningMethod;
import com.sybetro.model.Model_PadLog;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSetting extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Backs languageSpinner; spinner positions are used directly as indexes into this list, both
     * by the preselection loop and by saveSettings.
     */
    ArrayList<Model_Language> languages;
    ArrayList<Model_LearningMethod> learningMethods;
    KcsEditText repeatCounterInput;
    TextInputLayout repeatCounterLayout;
    private ActSetting activity;
    private Spinner languageSpinner, learningMethodSpinner;
    private KcsTextView changePasswordText;
    private KcsTextView changeLanguageText;
    /**
     * Set from the spinners in saveSettings and read afterwards by handleSettingsResponse to
     * update the DAOs and choose the locale.
     */
    private String languageId = "",learningMethodId="";
    private SLPApp app;
    /**
     * Credentials read from preferences and sent with both the pad-log request and the settings
     * request.
     */
    private String userName, password;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        initViews();
    }

    private void initViews() {
        activity = this;
        app = (SLPApp) getApplicationContext();
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Setting");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Read once here; password is read again in saveSettings, but userName is not.
        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
        repeatCounterLayout = (TextInputLayout) findViewById(R.id.setting_txtInputLayout);
        repeatCounterInput = (KcsEditText) findViewById(R.id.setting_edtRepeatCounter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        toolbar.setTitle(R.string.settings_header);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        changePasswordText = (KcsTextView) findViewById(R.id.setting_txtChangePwd);
        changePasswordText.setOnClickListener(activity);
        changeLanguageText = (KcsTextView) findViewById(R.id.setting_txtChangeLang);
        languageSpinner = (Spinner) findViewById(R.id.setting_spinLang);
        learningMethodSpinner = (Spinner) findViewById(R.id.setting_spinLearningMethod);
        languages = app.languageDao.getAllLanguages();
        // Subclassed only to right-align each row of the closed spinner; only getView is
        // overridden, not getDropDownView, so the dropdown rows keep the default alignment.
        ArrayAdapter<Model_Language> lang_adapter = new ArrayAdapter<Model_Language>(
                activity, android.R.layout.simple_list_item_1, languages) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // right aligned, vertically centered
                ((TextView) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return view;
            }
        };
        languageSpinner.setAdapter(lang_adapter);
        learningMethods = app.learningMethodDao.getAllLearningMethods();
        ArrayAdapter<Model_LearningMethod> method_adapter = new ArrayAdapter<Model_LearningMethod>(
                activity, android.R.layout.simple_list_item_1, learningMethods) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return view;
            }
        };
        learningMethodSpinner.setAdapter(method_adapter);
        // Preselects the first language whose IsSelected equals "True", ignoring case; if none
        // matches, the spinner keeps its default first item.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).IsSelected.equalsIgnoreCase("True")) {
                languageSpinner.setSelection(i);
                break;
            }
        }
        for (int i = 0; i < learningMethods.size(); i++) {
            if (learningMethods.get(i).IsSelected.equalsIgnoreCase("True")) {
                learningMethodSpinner.setSelection(i);
                break;
            }
        }

        // Registered after the preselection; a Spinner reports its selection once it is laid out,
        // so this listener also sets the counter's initial visibility.
        learningMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the repeat counter is only shown for learning method "2"
                if (learningMethods.get(parent.getSelectedItemPosition()).LearningMethodID.equalsIgnoreCase("2")) {
                    repeatCounterLayout.setVisibility(View.VISIBLE);
                    // Both branches refill the field from AppUtils.getRepeatCounter on every
                    // selection, so a value typed before switching method is replaced; the hidden
                    // field still holds a value because sendSettingsRequest always sends it.
                    String count = String.valueOf(AppUtils.getRepeatCounter(app));
                    repeatCounterInput.setText(count);
                } else {
                    repeatCounterLayout.setVisibility(View.GONE);
                    String count = String.valueOf(AppUtils.getRepeatCounter(app));
                    repeatCounterInput.setText(count);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the toolbar arrow close the screen through
        // AppUtils.closeActivity instead of the default handling.
        AppUtils.closeActivity(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // The save item comes from the edit-profile menu resource.
        inflater.inflate(R.menu.menu_act_editprofile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item, including save, still reaches the
        // superclass call below.
        switch (item.getItemId()) {
            case R.id.menu_saveProfile:
                saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSettings() {
        // read again: Change password, opened from here, may have changed it
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
        // Selected positions map directly to list entries; for example, position 1 in the language
        // spinner picks languages.get(1).LanguageID.
        languageId = languages.get(languageSpinner.getSelectedItemPosition()).LanguageID;
        learningMethodId = learningMethods.get(learningMethodSpinner.getSelectedItemPosition()).LearningMethodID;
        // Stored before any request is sent, so these preferences hold the new choice whatever the
        // server later answers.
        AppUtils.savePreference(activity, "SP_SEL_LANGUAGEID", languageId);
        AppUtils.savePreference(activity,"SP_SEL_LEARNINGMETHOD_ID",learningMethodId);
        // pending pad logs are uploaded first, the settings request follows on success
        JSONObject jsonPadParams = getPendingPadLogs();
        // null means there are no unsynced logs, or converting them threw; in either case the
        // settings go out at once with a cancellable progress indicator.
        if (jsonPadParams == null) {
            sendSettingsRequest(true, true);
        } else {
            sendPadLogs(true, false, jsonPadParams);
        }
    }

    private void sendSettingsRequest(boolean showProgress, boolean isCancelable) {
        // The progress and cancel flags go straight to WebRequester; when called from
        // handlePadLogResponse, this request runs with no progress indicator.
        WebRequester web = new WebRequester(activity, showProgress, isCancelable);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("UserName", userName);
            jsonParams.put("Password", password);
            jsonParams.put("LanguageID", languageId);
            jsonParams.put("LearningMethodID", learningMethodId);
            // The counter is sent for every learning method, trimmed, even while its field is
            // hidden.
            jsonParams.put("RepeartCounter", repeatCounterInput.getText().toString().trim());
            WebApi.setSettings(web, jsonParams, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    handleSettingsResponse(response);
                }

                @Override
                public void onError(String message) {
                    AppLog.log("WebCalls", message);
                    // An error only shows a dialog; the preferences saved in saveSettings stay as
                    // they are.
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, false,
                            3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
                    3, null);
            e.printStackTrace();
        }
    }

    /**
     * Status "1" is the refusal path: login data is cleared before the server's Errortext is
     * shown, and only the OK button (okView set, cancelView null) restarts the app at ActLogin
     * with the task cleared. Any other status is treated as success.
     */
    private void handleSettingsResponse(String response) {
        if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
            AppUtils.clearLoginData(activity);
            String errortext = AppUtils.getJsonValue("Errortext", response);
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errortext, true,
                    3, new TextViewsCallback() {

                        @Override
                        public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
                            if (cancelView == null) {
                                if (okView != null) {
                                    Intent i = new Intent(activity, ActLogin.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AppUtils.startActivity(i, activity);
                                    finish();
                                }
                            }
                        }


                    });
        } else {
            // The local DAOs follow the server only after success, and the repeat counter is
            // stored only for method "2".
            app.languageDao.selectLanguage(languageId);
            app.learningMethodDao.selectLearningMethod(learningMethodId);
            if (learningMethodId.equalsIgnoreCase("2")) {
                app.learningMethodDao.updateRepeatCounter(learningMethodId, repeatCounterInput.getText().toString().trim());
            }
            // map the language id to its locale
            if (this.languageId.equalsIgnoreCase("3")) {
                AppUtils.setLocale("en", activity);
            }
            else if (this.languageId.equalsIgnoreCase("1")) {
                AppUtils.setLocale("hi", activity);
            }
            else if (this.languageId.equalsIgnoreCase("2")) {
                AppUtils.setLocale("gu", activity);
            }
            // Runs for every language id, including one with no locale mapping above, in which
            // case the locale stays as it was.
            app.userInfoDao.updateLanguageAndLearningMethod(this.learningMethodId, this.languageId);

            // isDismiss is true, so OK here opens ActWelcome and finishes this screen.
            showCommonDialog(activity, getResources().getString(
                    R.string.app_name), getResources().getString(
                    R.string.msg_settingchangesucess), true, 3, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == changePasswordText) {
            AppUtils.openActivity(activity, ActChangePassword.class);
        }
    }

    /**
     * Builds a custom message dialog on the UI thread, and returns at once without showing
     * anything if the given activity is finishing. The dialog can't be cancelled by the back key
     * or by an outside touch, so it closes only through its buttons.
     */
    public void showCommonDialog(final Activity activity, final String title, final String message,
                                 final boolean isDismiss, final int buttonsMode, final TextViewsCallback callback) {
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_commonmsg);
                dialog.setCanceledOnTouchOutside(false);
                KcsTextView bodyText = (KcsTextView) dialog
                        .findViewById(R.id.dialog_commonmsg_txtMessage);
                bodyText.setText(message);
                KcsTextView titleText = (KcsTextView) dialog
                        .findViewById(R.id.dialog_commonmsg_txtTitle);
                // An empty title leaves the title view as the layout defines it.
                if (title.length() > 0) {
                    titleText.setText(title);
                    titleText.setVisibility(View.VISIBLE);
                }
                final KcsTextView btnOk = (KcsTextView) dialog
                        .findViewById(R.id.dialog_commonmsg_txtOkBtn);
                final KcsTextView btnCancel = (KcsTextView) dialog
                        .findViewById(R.id.dialog_commonmsg_txtCancelBtn);
                btnOk.setText(activity.getResources().getString(
                        R.string.common_ok));
                btnCancel.setText(activity.getResources().getString(
                        R.string.common_cancel));
                // 3: single button, 2: yes/no buttons, 1: ok/cancel buttons
                if (buttonsMode == 3) {
                    btnCancel.setVisibility(View.INVISIBLE);
                } else if (buttonsMode == 2) {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnOk.setText(activity.getResources().getString(
                            R.string.common_yes));
                    btnCancel.setText(activity.getResources().getString(
                            R.string.common_no));
                } else if (buttonsMode == 1) {
                    // Mode 1 keeps the OK/Cancel labels set above; a mode outside 1 to 3 changes
                    // neither the labels nor the cancel button's visibility.
                    btnCancel.setVisibility(View.VISIBLE);
                }
                // OK dismisses first, then reports okView with a null cancelView, and only then,
                // if isDismiss is set, opens ActWelcome; the finish always applies to this
                // ActSetting, not to the activity argument.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onViewsSelected(v, btnOk, null);
                        }
                        if (isDismiss) {
                            AppUtils.openActivity(ActSetting.this.activity, ActWelcome.class);
                            ActSetting.this.activity.finish();
                        }
                    }
                });
                // Cancel never navigates, even when isDismiss is set; it reports a null okView.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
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

    /**
     * Adds the credentials to the caller's object, so jsonPadParams is changed in place before it
     * is posted; only a successful answer leads on to the settings request.
     */
    public void sendPadLogs(boolean showProgress, boolean isCancelable,  JSONObject jsonPadParams) {
        WebRequester web = new WebRequester(activity, showProgress, isCancelable);
        try {
            jsonPadParams.put("UserName", userName);
            jsonPadParams.put("Password", password);
            WebApi.setPadLog(web, jsonPadParams, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    handlePadLogResponse(response);
                }

                @Override
                public void onError(String message) {
                    AppLog.log("WebCalls", message);
                    // On failure the settings request is never sent, although saveSettings has
                    // already stored the new ids in preferences.
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, false,
                            3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
                    3, null);
            e.printStackTrace();
        }

    }

    private void handlePadLogResponse(String response) {
        // A refused log-in is shown, and leads to the log-in, as the settings response does.
        if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1"))
            handleSettingsResponse(response);
        else {
            // Logs are marked synced before the settings request is sent, so a later failure of
            // that request does not resend them.
            app.padLogDao.markLogsSynced();
            sendSettingsRequest(false, true);
        }
    }

    /**
     * Returns the unsynced logs wrapped by AppUtils.toJsonObject under "PadLog", or null when the
     * list is null or empty, or when the conversion throws.
     */
    private JSONObject getPendingPadLogs() {
        ArrayList<Model_PadLog> params = app.padLogDao.findUnsyncedLogs();
        if (params == null || params.size() <= 0)
            return null;
        JSONObject jsonParams = null;
        try {
            jsonParams = AppUtils.toJsonObject(activity, params, "PadLog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams;
    }

}
