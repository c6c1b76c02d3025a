/*
 * Collects sign-up details, checks them locally and registers the user with the server, then logs
 * them in on this device. The signup button runs submitSignup, which validates the fields and
 * builds the JSON for sendSignupRequest. handleSignupResponse either shows the server's error or
 * stores the returned user and the credentials, then opens the instruction screen in a fresh task.
 * The login button and the back key both just close this screen.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsButton;
import com.pelletix.KcsEditText;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_Main;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActSignup extends Activity implements View.OnClickListener {
	private ActSignup activity;
	private KcsButton signupButton, loginButton;
	/**
	 * Read by submitSignup and again by handleSignupResponse, which takes the password and
	 * username from these fields and not from the response, so text edited while the request runs
	 * is what gets stored.
	 */
	KcsEditText fullName, mobile, email, password, username;
	SLPApp app;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_signup);
		activity = this;
		this.app = (SLPApp) this.getApplicationContext();
		initViews();
	}

	private void initViews() {
		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("SignUp");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		fullName = (KcsEditText) findViewById(R.id.signup_editFullname);
		mobile = (KcsEditText) findViewById(R.id.signup_editMobile);
		email = (KcsEditText) findViewById(R.id.signup_editEmail);
		password = (KcsEditText) findViewById(R.id.signup_editPassword);
		username = (KcsEditText) findViewById(R.id.signup_editUsername);
		signupButton = (KcsButton) findViewById(R.id.signup_btnSignup);
		loginButton = (KcsButton) findViewById(R.id.signup_btnLogin);
		signupButton.setOnClickListener(activity);
		loginButton.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signup_btnLogin:
			AppUtils.closeActivity(activity);
			break;
		case R.id.signup_btnSignup:
			submitSignup();
			break;
		}
	}

	public void submitSignup() {
		String n_username = username.getText().toString().trim();
		String n_email = email.getText().toString().trim();
		String n_password = password.getText().toString().trim();
		String n_mobile = mobile.getText().toString().trim();
		String n_fullName = fullName.getText().toString().trim();
		// Field names and views are passed in matching order; any result other than "valid", in
		// any case, stops here without a dialog from this method.
		String result = AppUtils.validateFields(new String[] { "Fullname", "Mobile", "Username", "Email", "Password" },
				fullName, mobile, username, email, password);
		if (!result.equalsIgnoreCase("valid")) {
			return;
		}
		// The mobile number must be exactly 10 characters after trimming: "9876543210" passes,
		// "+919876543210" (13 characters) fails.
		if (n_mobile.length() != 10) {
			AppUtils.showMessageDialog(this, "", getResources().getString(R.string.msg_invalidMobile), false, 3,
					null);
			mobile.requestFocus();
			return;
		}
		if (!AppUtils.isValidEmail(n_email)) {
			AppUtils.showMessageDialog(this, "", getResources().getString(R.string.msg_invalidEmail), false, 3,
					null);
			email.requestFocus();
			return;
		}
		// Lowercase keys plus LoggedInFrom "Mobile"; a JSONException is only printed, and the
		// partly filled object is still sent.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", n_email);
			jsonParams.put("username", n_username);
			jsonParams.put("password", n_password);
			jsonParams.put("fullName", n_fullName);
			jsonParams.put("mobile", n_mobile);
			jsonParams.put("LoggedInFrom", "Mobile");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendSignupRequest(jsonParams);
	}

	private void sendSignupRequest(JSONObject jsonParams) {
		// Shows a progress indicator and lets the user cancel.
		WebRequester web = new WebRequester(activity, true, true);
		try {
			WebApi.signUp(web, jsonParams, new ResultCallback() {
				@Override
				public void onSuccess(String response) {
					AppLog.log("WebCalls", response);
					handleSignupResponse(response);
				}

				@Override
				public void onError(String message) {
					AppLog.log("WebCalls", message);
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

	public void handleSignupResponse(String response) {
		// Status "1" means the sign-up was rejected: Errortext is shown and the user stays on the
		// form.
		if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
			String errortext = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errortext, false, 3,
					null);
		} else {
			try {

				// If parsing yields no modelUserInfo, nothing is saved and the screen stays open
				// with no message.
				Model_Main modelMain = AppUtils.parseJson(new Model_Main(), response);
				if (modelMain.modelUserInfo != null) {
					// The password in the response is replaced by the typed one before saving, and
					// the same value goes into SP_PASSWORD, which ActSetting later sends back to
					// the server.
					modelMain.modelUserInfo.Password = password.getText().toString().trim();
					app.userInfoDao.saveUserInfo(modelMain.modelUserInfo);
					AppUtils.savePreference(activity, "SP_PASSWORD", password.getText().toString().trim());
					AppUtils.savePreference(activity, "SP_USERID", modelMain.modelUserInfo.UserId);
					AppUtils.savePreference(activity, "SP_ISLOGIN", true);
					// SP_USER is the name ActSetting later reads and sends as UserName.
					AppUtils.savePreference(activity, "SP_USER", username.getText().toString().trim());
					AppUtils.savePreference(activity, "SP_REGISTRATIONDATE", modelMain.modelUserInfo.RegistrationDate);

					Intent intent = new Intent(activity, ActInstruction.class);
					// Clearing the task leaves ActInstruction as the only screen, so back can't
					// return to the sign-up form.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					AppUtils.startActivity(intent, activity);
					finish();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			}

		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.closeActivity(activity);
	}
}
