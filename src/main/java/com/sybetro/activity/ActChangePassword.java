/*
 * Lets a signed-in user change their password. The toolbar's save item runs submitPassword, which
 * checks that all three fields are filled, that the new and confirm entries match, and that the
 * current entry equals the password stored under SP_PASSWORD; only then does it call
 * changePassword. changePassword sends the request through WebApi and passes a successful reply to
 * handleChangeResponse, while error callbacks and request-building failures end in a message
 * dialog. A reply with Status "1" sends the user back to ActLogin on a fresh task. Any other reply
 * writes the new password to the local user table and to preferences, so the next local check
 * compares against it.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsEditText;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import org.json.JSONException;

public class ActChangePassword extends AppCompatActivity
{
	private Tracker tracker;
	private ActChangePassword context;
	/**
	 * Account name read from SP_USER in setUp and sent with the change request; it falls back to
	 * an empty string when the preference is missing.
	 */
	private String userName;
	SLPApp app;
	KcsEditText newPass;
	KcsEditText confirmPass;
	KcsEditText currentPass;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changepass);
		// setUp looks up the three edit fields, so it must run after setContentView, or
		// findViewById finds nothing.
		setUp();
	}

	private void setUp()
	{
		context = this;
		// Kept for handleChangeResponse, which writes the new password through app.userInfoDao.
		app = (SLPApp) getApplicationContext();
		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Change Password");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		userName = (String) AppUtils.getPreference(context, "SP_USER", "");
		Toolbar toolbar = (Toolbar) findViewById(R.id.changepass_toolbar);
		toolbar.setTitle(R.string.chngepass_header);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.sel_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		newPass = (KcsEditText) findViewById(R.id.changepass_edtNewPass);
		currentPass = (KcsEditText) findViewById(R.id.changepass_edtCurrentPass);
		confirmPass = (KcsEditText) findViewById(R.id.changepass_edtConfirmPass);
	}

	@Override
	public void onBackPressed()
	{
		// Back from both the toolbar icon and the device button ends in AppUtils.closeActivity
		// rather than the default back handling.
		AppUtils.closeActivity(context);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The edit-profile menu is reused here, so its save item, menu_saveProfile, acts as this
		// screen's submit button.
		getMenuInflater().inflate(R.menu.menu_act_editprofile, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the save item triggers submitPassword; every item is still passed on to the
		// superclass afterwards.
		if (item.getItemId() == R.id.menu_saveProfile)
		{
			submitPassword();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Check valid password and submit password to service for change
	 */
	private void submitPassword()
	{
		//Validate confirm password and new password
		String currentPassword = currentPass.getText().toString();
		String newPassword = newPass.getText().toString();
		String confirmPassword = confirmPass.getText().toString();
		// The three hint strings are given in the same order as the fields: current, new, confirm.
		// Any result other than "valid" ends this method without a dialog from it.
		String validation = AppUtils.validateFields(new String[]{getString(R.string.changepass_pleaseEnterCurrent), getString(R.string.changepass_pleaseEnterNew), getString(R.string.changepass_pleaseEnterConfi)}, currentPass, newPass, confirmPass);
		if (validation.equalsIgnoreCase("valid"))
		{
			// The comparison is exact and case-sensitive, so "Pass1" and "pass1" count as a
			// mismatch.
			if (newPassword.equals(confirmPassword))
			{
				// The current password is checked against the locally stored value, so a wrong
				// entry is rejected before any request is sent.
				String savedPassword = (String) AppUtils.getPreference(context, "SP_PASSWORD", "");
				//Validate current password
				if (currentPassword.equals(savedPassword))
				{
					changePassword(currentPassword, newPassword);
				}
				else
				{
					//Show alert for a wrong current password.
					AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), getString(R.string.changepass_pleaseEnterValidCurrent), false, 3, null);
				}
			}
			else
			{
				//Show alert for a mismatching confirm password.
				AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), getString(R.string.changepass_passNoMatch), false, 3, null);
			}
		}
	}

	/**
	 * Call service for change password
	 *
	 * @param currentPassword current password of user
	 * @param newPassword     new password
	 */
	private void changePassword(String currentPassword, final String newPassword)
	{
		WebRequester requester = new WebRequester(context, true, true);
		try
		{
			// newPassword is final because the anonymous callback captures it and forwards it to
			// handleChangeResponse on success.
			WebApi.changePassword(requester, userName, currentPassword, newPassword, new ResultCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					AppLog.log("WebCalls", response);
					//Handle response
					handleChangeResponse(response, newPassword);
				}

				@Override
				public void onError(String message)
				{
					AppLog.log("WebCalls", message);
					//Show error
					AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), message, false, 3, null);
				}
			});
		}
		catch (JSONException e)
		{
			//Show error
			AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * Handle response
	 *
	 * @param response web service response
	 * @param newPassword new password
	 */
	private void handleChangeResponse(String response, final String newPassword)
	{
		// Status "1" is treated as a failure that requires signing in again; every other value
		// takes the success branch.
		String status = AppUtils.getJsonValue("Status", response);
		if (status.equalsIgnoreCase("1"))
		{
			// The loading indicator is closed explicitly before the dialog opens.
			WebRequester.dismissLoading();
			String message = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), message, true, 3, new TextViewsCallback()
			{
				@Override
				public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView)
				{
					// Only a selection that reports an OK view and no cancel view opens the login
					// screen.
					if (cancelView == null && okView != null)
					{
						Intent logoutIntent = new Intent(context, ActLogin.class);
						// NEW_TASK with CLEAR_TASK empties the back stack, so Back from ActLogin
						// cannot return here; finish() also closes this activity.
						logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						AppUtils.startActivity(logoutIntent, context);
						finish();
					}
				}
			});
		}
		else
		{
			// The user id from SP_USERID picks the local row whose stored password is replaced.
			String userId = (String) AppUtils.getPreference(context, "SP_USERID", "");
			app.userInfoDao.updatePassword(userId, newPassword);
			// Saving under SP_PASSWORD keeps submitPassword's current-password check in step with
			// the change just made.
			AppUtils.savePreference(context, "SP_PASSWORD", newPassword);
			AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), getResources().getString(R.string.changepass_success), true, 3, null);
		}
	}
}
