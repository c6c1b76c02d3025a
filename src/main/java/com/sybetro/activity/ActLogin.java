/*
 * Login screen that checks the typed username and password, sends them through WebApi.login, and
 * on success stores the returned user in app.userInfoDao and in preferences before requesting
 * settings. The settings reply refreshes the stored learning methods, languages and sponsor data,
 * then opens ActInstruction and closes this screen. A second path opens a forgot-password dialog
 * whose request leaves the dialog open until the server accepts it. Every server reply is checked
 * the same way: a Status of "1" shows its Errortext field, and any other Status is treated as
 * success.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsButton;
import com.pelletix.KcsEditText;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Main;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity is the click listener for its own login, signup and forgot-password views, and
 * onClick dispatches on the view id.
 */
public class ActLogin extends Activity implements View.OnClickListener {

	private KcsEditText editUsername, editPassword;
	private KcsTextView txtForgot;
	private ActLogin activity;
	SLPApp app;

	/**
	 * Set on each login tap and read again by requestSettings, so the settings request reuses the
	 * credentials of the last login attempt.
	 */
	private String username, password;
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_login);
		app = (SLPApp) getApplicationContext();

		setupViews();
	}

	private void setupViews() {
		// Kept so the anonymous callbacks and dialogs below can reach the activity without
		// qualifying this.
		activity = this;
		// Records one screen view named Login each time the activity is created.
		tracker = ((SLPApp) getApplicationContext())
				.getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Login");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		editUsername = (KcsEditText) findViewById(R.id.login_editUsername);
		editPassword = (KcsEditText) findViewById(R.id.login_editPassword);
		KcsButton btnLogin = (KcsButton) findViewById(R.id.login_btnLogin);
		KcsButton btnSignup = (KcsButton) findViewById(R.id.login_btnSignup);
		txtForgot = (KcsTextView) findViewById(R.id.login_txtForgot);

		btnLogin.setOnClickListener(activity);
		btnSignup.setOnClickListener(activity);
		txtForgot.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btnLogin:

			// Both values are trimmed, so input of only spaces becomes empty and is rejected
			// below. The checks run in order, so an empty username is reported before the password
			// is looked at.
			username = editUsername.getText().toString().trim();
			password = editPassword.getText().toString().trim();

			if (username == null || username.trim().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(
						activity,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.valid_username),
						false, 3, null);
				return;
			}

			if (password == null || password.trim().equalsIgnoreCase("")) {
				AppUtils.showMessageDialog(
						activity,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.valid_password),
						false, 3, null);
				return;
			}

			// Only reached when both fields are non-empty. The result arrives later in
			// onLoginResponse or in the error callback.
			login(username, password);
			break;

		case R.id.login_btnSignup:
			AppUtils.openActivity(activity, ActSignup.class);
			break;

		case R.id.login_txtForgot:
			showForgotPasswordDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * Starts the login request. If WebApi.login throws a JSONException, its message is shown and
	 * no callback follows.
	 */
	private void login(final String username, String password) {
		WebRequester webRequester = new WebRequester(activity, true, false);
		try {
			WebApi.login(webRequester, username, password, new ResultCallback() {
				@Override
				public void onSuccess(String response) {
					AppLog.log("WebCalls", response);
					onLoginResponse(response);
				}

				@Override
				public void onError(String error) {
					AppLog.log("WebCalls", error);
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
				}
			});

		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity,
					getResources().getString(R.string.app_name) ,
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * A Status of "1" shows the server's Errortext and stops; any other Status is parsed into
	 * Model_Main. If the parsed reply has no user info, nothing is saved and no settings request
	 * is made.
	 */
	public void onLoginResponse(String response) {
		if ( AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					AppUtils.getJsonValue("Errortext", response), false, 3, null);
		} else {
			// Save User information
			try {
				Model_Main model_Main = AppUtils.parseJson(new Model_Main(),
						response);

				if (model_Main.modelUserInfo != null) {

					// The password saved with the user is read again from the edit field and
					// trimmed, not taken from the reply.
					model_Main.modelUserInfo.Password = editPassword.getText().toString().trim();
					app.userInfoDao.saveUserInfo(model_Main.modelUserInfo);
					// Later screens read the preferences written here; ActNoticeBoard, for
					// example, loads SP_USER and SP_PASSWORD to send with its own request.
					AppUtils.savePreference(activity, "SP_PASSWORD",
							editPassword.getText().toString().trim());
					AppUtils.savePreference(activity, "SP_USERID",
							model_Main.modelUserInfo.UserId);
					AppUtils.savePreference(activity, "SP_ISLOGIN",
							true);
					AppUtils.savePreference(activity, "SP_USER",
							model_Main.modelUserInfo.Username);
					AppUtils.savePreference(activity, "SP_REGISTRATIONDATE",
							model_Main.modelUserInfo.RegistrationDate);
					AppUtils.saveSession(app);

					// Settings are requested only after the user and session are saved, so the
					// next screen opens with user data already stored.
					requestSettings();
				}

			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name) ,
						e.getMessage(), false, 3, null);
			}

		}
	}

	/**
	 * Builds a title-less dialog with a transparent background from dialog_forgotpassword.
	 * Touching outside does not cancel it, so it closes only through the close image, the cancel
	 * button or a successful request.
	 */
	private void showForgotPasswordDialog() {
		final Dialog d = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(R.layout.dialog_forgotpassword);
		d.setCanceledOnTouchOutside(false);
		
		final KcsEditText usernameEdit = (KcsEditText) d.findViewById(R.id.dialog_forgot_editUsername);
		final KcsEditText emailEdit = (KcsEditText) d.findViewById(R.id.dialog_forgot_editEmail);
		KcsTextView ok = (KcsTextView) d.findViewById(R.id.dialog_forgot_btnOk);
		KcsTextView cancel = (KcsTextView) d.findViewById(R.id.dialog_forgot_btnCancel);
		KcsTextView header = (KcsTextView) d.findViewById(R.id.dialog_header_txtHeader);
		header.setText(getResources().getString(R.string.forgot_header));
		
		ImageView closeImage = (ImageView) d.findViewById(R.id.dialog_header_imgclose);
		closeImage.setVisibility(View.VISIBLE);
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty username, empty email, then email format through
				// AppUtils.isValidEmail. The first failure shows a message and leaves the dialog
				// open.
				String email = emailEdit.getText().toString();
				
				if (usernameEdit.getText().toString().length() <= 0) {
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), "Please enter Username", false, 3, null);
					return;
				}
				
				if (emailEdit.getText().toString().length() <= 0) {
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), "Please enter Email", false, 3, null);
					return;
				}

				if (!AppUtils.isValidEmail(email)) {
					AppUtils.showMessageDialog(
							activity,
							getResources().getString(R.string.app_name),
							getString(R.string.forgot_pleaseEnterValidEmail),
							false, 3, null);
					return;
				}

				// The dialog is passed along so it is dismissed only when the server accepts the
				// request.
				requestForgotPassword(email, usernameEdit.getText().toString().trim(), d);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

		d.show();
	}

	private void requestForgotPassword(final String email, String username,
			final Dialog dialog) {
		WebRequester webRequester = new WebRequester(activity, true, true);
		try {
			WebApi.getForgetPassword(webRequester, email, username,
					new ResultCallback() {
						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							onForgotPasswordResponse(response, dialog);
						}

						@Override
						public void onError(String error) {
							AppLog.log("WebCalls", error);
							AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * A Status of "1" shows Errortext and leaves the dialog open for another try. Any other Status
	 * dismisses the dialog and shows the success message.
	 */
	private void onForgotPasswordResponse(String response, Dialog dialog) {
		if ( AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					AppUtils.getJsonValue("Errortext", response), false, 3, null);
		} else {
			dialog.dismiss();
			AppUtils.showMessageDialog(
					activity,
					getResources().getString(R.string.app_name),
					getResources().getString(
							R.string.forgot_successMsg),
					false, 3, null);

		}
	}

	/**
	 * Sends the username and password fields set by the last login tap, so it only works after
	 * onClick has filled them.
	 */
	private void requestSettings() {
		WebRequester webRequester = new WebRequester(activity, false, true);
		try {
			WebApi.getSettings(webRequester, username, password,
					new ResultCallback() {
						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							handleSettingsResponse(response);
						}

						@Override
						public void onError(String error) {
							AppLog.log("WebCalls", error);
							AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
					3, null);
			e.printStackTrace();
		}
	}

	/**
	 * On Status "1" it calls WebRequester.dismissLoading, then shows an error dialog whose
	 * callback restarts ActLogin. The callback acts only when it gets a positive view and no
	 * negative one.
	 */
	public void handleSettingsResponse(String response) {
		if ( AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
			WebRequester.dismissLoading();
			String errorText =AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity,
					getResources().getString(R.string.app_name), errorText, true,
					3, new TextViewsCallback() {

						@Override
						public void onViewsSelected(View view, KcsTextView txtPos,
								KcsTextView txtNeg) {
							if (txtNeg == null && txtPos != null) {
								Intent intent = new Intent(activity,
										ActLogin.class);
								// NEW_TASK together with CLEAR_TASK removes every activity in the
								// task, so the restarted login screen is the only one left.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(intent, activity);
								finish();
							}
						}
					});

		} else {
			try {
				Model_Main model_Main = AppUtils.parseJson(new Model_Main(),
						response);

				// Saved whatever the lists below contain.
				AppUtils.savePreference(activity,
						"SP_NOOFFREEDAYS", model_Main.NoofFreeDays);

				// Each stored list is replaced only when the reply contains it. Deleting first
				// leaves no old rows next to the new ones, and a missing list keeps the previous
				// rows.
				if (model_Main.aryListLearningMethod != null) {
					app.learningMethodDao.deleteAllLearningMethods();
					app.learningMethodDao.saveLearningMethods(model_Main.aryListLearningMethod);
				}

				if (model_Main.aryListLanguage != null) {
					app.languageDao.deleteAllLanguages();
					app.languageDao.saveLanguages(model_Main.aryListLanguage);
				}

				// When sponsor data is present, the whole parsed Model_Main, not just the sponsor
				// list, is serialised with Gson and kept under SP_SPONSER_JSON.
				if (model_Main.mListSponser != null) {
					com.google.gson.Gson gson = new com.google.gson.Gson();
					String jsonstr = gson.toJson(model_Main);
					AppUtils.savePreference(activity,
							"SP_SPONSER_JSON", jsonstr);
				}

				// Calling finish() after opening ActInstruction takes the login screen off the
				// back stack.
				AppUtils.openActivity(activity, ActInstruction.class);
				finish();

			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name), e.getMessage(),
						false, 3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name) , e.getMessage(),
						false, 3, null);
			}
		}
	}
}
