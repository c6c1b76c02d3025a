/*
 * Shows the signed-in user's profile, refreshes it from the server and saves the user's edits.
 * setUp fills the form from the stored user row, then loadProfile asks the server with the saved
 * user name and password and shows that copy instead. Saving copies the trimmed fields into the
 * same profile object and uploads them on a background task. Only a successful reply writes that
 * object back to the stored row. A Status of "1" in any reply is treated as an error that carries
 * Errortext; on a load, the user is sent back to the login screen.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelletix.KcsEditText;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The user's profile: shown from the cached user, refreshed from the server, edited here and
 * saved back. The upload runs off the UI thread; once saved, the profile replaces the cached user
 * row, which the drawer header of ActWelcome reads when it resumes.
 */
public class ActProfile extends AppCompatActivity {
    /**
     * This is kept so the anonymous callbacks below can reach the screen instead of the inner
     * class.
     */
    private ActProfile activity;
    private SLPApp app;
    /**
     * These are read from preferences in setUp and are "" when never saved. Both are sent with the
     * load request and with the save request.
     */
    private String userName, password;
    /**
     * This is the object shown and edited. It starts as the stored row, is replaced by the
     * server's copy after a good load, receives the edits in saveProfile, and is stored by
     * handleSaveResponse.
     */
    private Model_UserInfo profile;
    /**
     * These are bound in setUp and are read and written in the same order by showProfile and
     * saveProfile.
     */
    KcsEditText fullName, email, mobile, address, dob, country, education, religiousStudy, parentMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        setUp();
    }

    private void setUp() {
        activity = this;
        app = (SLPApp) getApplicationContext();
        // getPreference returns the stored object as it is, so this cast expects the key to have
        // been saved as text.
        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        toolbar.setTitle(R.string.profile_header);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fullName = (KcsEditText) findViewById(R.id.profile_editFullname);
        email = (KcsEditText) findViewById(R.id.profile_editEmail);
        mobile = (KcsEditText) findViewById(R.id.profile_editMobile);
        address = (KcsEditText) findViewById(R.id.profile_editAddress);
        dob = (KcsEditText) findViewById(R.id.profile_editDob);
        country = (KcsEditText) findViewById(R.id.profile_editCountry);
        education = (KcsEditText) findViewById(R.id.profile_editEducation);
        religiousStudy = (KcsEditText) findViewById(R.id.profile_editReligiousStudy);
        parentMobile = (KcsEditText) findViewById(R.id.profile_editParentMobile);

        // showProfile reads this object's fields directly, so a stored user row must exist before
        // this screen opens.
        profile = app.userInfoDao.findUserInfo();
        // The stored values are shown first, so the form is filled while the request runs; a good
        // reply overwrites them.
        showProfile();
        loadProfile();
    }

    private void showProfile() {
        fullName.setText(profile.FullName);
        email.setText(profile.Email);
        mobile.setText(profile.Mobile);
        address.setText(profile.Address);
        dob.setText(profile.Dob);
        country.setText(profile.Country);
        education.setText(profile.Education);
        religiousStudy.setText(profile.ReligiousStudy);
        parentMobile.setText(profile.ParentMobile);
    }

    @Override
    public void onBackPressed() {
        // Leaving only finishes the screen. Unsaved edits in the form are dropped, and the stored
        // row is unchanged.
        AppUtils.closeActivity(activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_editprofile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_saveProfile) {
            // Edits reach the server and the stored row only through this menu item.
            saveProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Call web service for the user's profile
     */
    private void loadProfile() {
        WebRequester requester = new WebRequester(activity, true, true);
        WebApi.getUserProfile(requester, userName, password, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                AppLog.log("WebCalls", response);
                handleProfileResponse(response);
            }

            @Override
            public void onError(String message) {
                AppLog.log("WebCalls", message);
                // This is an OK-only dialog that leaves the screen open with the cached values.
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, false, 3, null);
            }
        });
    }

    private void handleProfileResponse(String response) {
        // getJsonValue gives "" for a missing key, so a reply with no Status falls through to the
        // success branch.
        if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
            String message = AppUtils.getJsonValue("Errortext", response);
            // Button code 3 hides Cancel, so the callback always gets the OK view and a null
            // Cancel view. Because finishOnOk is true, the dialog also closes this screen after
            // the callback.
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 3, new TextViewsCallback() {
                @Override
                public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
                    if (cancelView == null && okView != null) {
                        Intent logoutIntent = new Intent(activity, ActLogin.class);
                        // Clearing the task removes every screen behind the login screen, so Back
                        // cannot return to this signed-in screen.
                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppUtils.startActivity(logoutIntent, activity);
                        finish();
                    }
                }
            });
        } else {
            try {
                // parseJson reports a body that Gson cannot read as an IOException, which the
                // second catch shows.
                Model_Main main = AppUtils.parseJson(new Model_Main(), response);
                // When the reply has no user object, the stored values stay on screen.
                if (main.modelUserInfo != null) {
                    // as at login, the stored password is the one the user typed
                    profile = main.modelUserInfo;
                    profile.Password = password;
                    showProfile();
                }
            } catch (XmlPullParserException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            } catch (IOException e) {
                AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            }
        }
    }

    /**
     * Upload the edited profile as multipart text parts named like the LoginData keys
     */
    private void saveProfile() {
        // Edits go into profile before the upload. If the save fails, the object holds the edits
        // while the stored row keeps the old values until a later save succeeds.
        profile.FullName = fullName.getText().toString().trim();
        profile.Email = email.getText().toString().trim();
        profile.Mobile = mobile.getText().toString().trim();
        profile.Address = address.getText().toString().trim();
        profile.Dob = dob.getText().toString().trim();
        profile.Country = country.getText().toString().trim();
        profile.Education = education.getText().toString().trim();
        profile.ReligiousStudy = religiousStudy.getText().toString().trim();
        profile.ParentMobile = parentMobile.getText().toString().trim();

        // Every part is declared as UTF-8 plain text, so non-ASCII input reaches the server
        // unchanged.
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        // It is final so the background task can read it.
        final MultipartEntity entity = new MultipartEntity();
        // The field names are the keys the server reads, and userName is "" when no user name was
        // saved.
        entity.addPart("UserName", new StringBody(userName, text));
        entity.addPart("Password", new StringBody(password, text));
        entity.addPart("FullName", new StringBody(profile.FullName, text));
        entity.addPart("Email", new StringBody(profile.Email, text));
        entity.addPart("Mobile", new StringBody(profile.Mobile, text));
        entity.addPart("Address", new StringBody(profile.Address, text));
        entity.addPart("Dob", new StringBody(profile.Dob, text));
        entity.addPart("Country", new StringBody(profile.Country, text));
        entity.addPart("Education", new StringBody(profile.Education, text));
        entity.addPart("ReligiousStudy", new StringBody(profile.ReligiousStudy, text));
        entity.addPart("ParentMobile", new StringBody(profile.ParentMobile, text));

        // uploadUserProfile blocks on the network, so it runs off the UI thread
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WebApi.uploadUserProfile(entity);
            }

            @Override
            protected void onPostExecute(String response) {
                // The reply is null when the upload got no answer, and String.valueOf logs that as
                // "null".
                AppLog.log("WebCalls", String.valueOf(response));
                handleSaveResponse(response);
            }
        }.execute();
    }

    private void handleSaveResponse(String response) {
        // A null reply means there was no answer, which is shown as a network error.
        if (response == null) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.msg_networkerror), false, 3, null);
        } else if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
            // Status "1" shows the server's Errortext and leaves the screen open with the edits
            // still in the form.
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), AppUtils.getJsonValue("Errortext", response), false, 3, null);
        } else {
            // The stored row is replaced only here, after the server accepts the edits. finishOnOk
            // then closes the screen once OK is pressed.
            app.userInfoDao.updateUserInfo(profile);
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.profile_success), true, 3, null);
        }
    }
}
