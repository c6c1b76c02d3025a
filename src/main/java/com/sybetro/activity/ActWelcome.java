/*
 * Runs the home screen shown after login, with learning-section entries, a navigation drawer that
 * has a profile header, and a noticeboard item in the options menu. On creation it requests level
 * data, and a successful levels reply chains into a settings request that refreshes learning
 * methods, languages, free days and sponsor data. Every resume refreshes the drawer header,
 * registers the push token until one call succeeds, and uploads any unsynced pad logs. A levels or
 * settings reply with Status "1" clears the stored login and sends the user back to ActLogin.
 * Dialogs, screen launches and callbacks all go through the activity field.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.model.Model_Levels;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_PadLog;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ActWelcome extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
	/**
	 * Alias of this, set first in onCreate. Anonymous callbacks below pass it as the context
	 * because inside them this would be the callback object, so it must be assigned before any
	 * listener or web call can fire.
	 */
	ActWelcome activity;
	SLPApp app;

	/**
	 * Read once from preferences in onCreate and reused by the levels, settings and pad-log
	 * requests. They are not reread if preferences change while this instance lives.
	 */
	private String userName, password;

	private Tracker tracker;

	// Navigaton header
	private DrawerLayout drawerLayout;
	/**
	 * Kept as fields because onResume, not onCreate, fills them.
	 */
	private ImageView profileImage;
	private KcsTextView profileNameText, profileDegreeText;

	// Base View
	KcsTextView punravartanText, sutraGokhoText, sutraLakhoText,
			sutraArthText, examinationText, audiobookText, knowMoreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
		activity = this;
		// Holds the DAOs and image loader used throughout; the cast throws if the application
		// object is not an SLPApp.
		app = (SLPApp) getApplicationContext();

		// Google Analytics
		tracker = ((SLPApp) getApplicationContext())
				.getTracker(SLPApp.TrackerId.APP_TRACKER);
		// The screen view is sent once per creation, not on every resume.
		tracker.setScreenName("Welcome Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

		// Set header
		Toolbar toolbar = (Toolbar) findViewById(R.id.welcome_toolbar);
		toolbar.setTitle(R.string.welcome_header);
		toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
		setSupportActionBar(toolbar);

		// Navigation Drawer
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		// Matches the toolbar's drawer icon to the drawer's current open or closed state once the
		// toggle is attached as the listener.
		actionBarDrawerToggle.syncState();

		// Sets custom width for navigation drawer
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(activity);
		View drawerHeaderView = navigationView.getHeaderView(0);
		// Makes the drawer about two thirds of the screen width using integer division; for
		// example, 1080 - 1080/3 = 1080 - 360 = 720 pixels, and 1000 - 333 = 667.
		int drawerWidth = getResources().getDisplayMetrics().widthPixels
				- (getResources().getDisplayMetrics().widthPixels / 3);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView
				.getLayoutParams();
		params.width = drawerWidth;
		navigationView.setLayoutParams(params);

		RelativeLayout headerLayout = (RelativeLayout) drawerHeaderView
				.findViewById(R.id.navigation_header);
		ImageView arrowImage = (ImageView) drawerHeaderView
				.findViewById(R.id.drawer_imgArrow);

		// The header area and the arrow both lead to the same profile case in onClick.
		headerLayout.setOnClickListener(activity);
		arrowImage.setOnClickListener(activity);

		profileImage = (ImageView) drawerHeaderView
				.findViewById(R.id.drawer_imgProfile);
		AppUtils.setupProfileImage(activity, profileImage);

		profileNameText = (KcsTextView) drawerHeaderView
				.findViewById(R.id.drawer_txtName);
		profileDegreeText = (KcsTextView) drawerHeaderView
				.findViewById(R.id.drawer_txtDegree);

		// Base View Initialization.
		punravartanText = (KcsTextView) findViewById(R.id.welcome_txtPunravartan);
		examinationText = (KcsTextView) findViewById(R.id.welcome_txtExamination);
		sutraGokhoText = (KcsTextView) findViewById(R.id.welcome_txtSutraGokho);
		sutraLakhoText = (KcsTextView) findViewById(R.id.welcome_txtSutraLakho);
		sutraArthText = (KcsTextView) findViewById(R.id.welcome_txtSutranoArth);
		audiobookText = (KcsTextView) findViewById(R.id.welcome_txtAudiobook);
		knowMoreText = (KcsTextView) findViewById(R.id.txt_KnowMore);

		// Base View onClick Listener
		punravartanText.setOnClickListener(activity);
		audiobookText.setOnClickListener(activity);
		sutraGokhoText.setOnClickListener(activity);
		sutraArthText.setOnClickListener(activity);
		sutraLakhoText.setOnClickListener(activity);
		examinationText.setOnClickListener(activity);
		knowMoreText.setOnClickListener(activity);

		// Main Data Fetch
		if (AppUtils.isNetworkAvailable(activity)) {
			fetchMainData();
		} else {
			ArrayList<Model_Levels> listLevels = app.levelsDao.getAllLevels();
			if (listLevels == null || listLevels.size() <= 0) {
				// If internet is not there and levels are not downloaded, then
				// this method needs to call.
				fetchMainData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is set here rather than in onCreate, so its name, degree and image are
		// refreshed each time the screen returns to the foreground, with noprofile as the
		// placeholder image.
		AppUtils.loadUserProfile(app);
		// Set Navigation values
		profileNameText.setText(AppUtils.getProfileName(app));
		profileDegreeText.setText(AppUtils.getProfileDegree(app));
		((SLPApp) getApplicationContext())
				.imageLoader.displayImage(
						AppUtils.getProfileImageUrl(app),
						profileImage,
						AppUtils.getDisplayOptions(activity, true, getResources()
								.getDrawable(R.drawable.noprofile)));

		// Gcm token registration
		boolean isTokenWebCall = (Boolean) AppUtils.getPreference(activity,
				"isTokenWebCall", false);
		// The flag is saved only in the token call's onSuccess, so registration is retried on
		// every resume until one call succeeds.
		if (!isTokenWebCall) {
			registerGcmToken();
		}

		// Runs on every resume, so pad logs that failed earlier are offered again each time the
		// user comes back here.
		syncPadLog();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back closes an open drawer first. Only with the drawer closed does it show the
		// msg_exitapp dialog.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			AppUtils.showMessageDialog(activity, "",
					getResources().getString(R.string.msg_exitapp), true, 2,
					null);
		}
	}

	// Navigation Drawer click events
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each drawer item opens its screen. Unknown ids fall through to the drawer close below.
		if (item.getItemId() == R.id.nav_aboutus) {
			AppUtils.openActivity(activity, ActAboutUs.class);
		} else if (item.getItemId() == R.id.nav_examhistory) {
			AppUtils.openActivity(activity, ActExamHistory.class);
		} else if (item.getItemId() == R.id.nav_help) {
			AppUtils.openActivity(activity, ActHelp.class);
		} else if (item.getItemId() == R.id.nav_settings) {
			AppUtils.openActivity(activity, ActSetting.class);
		} else if (item.getItemId() == R.id.nav_logout) {
			String message = getResources()
					.getString(R.string.msg_confirm_logout);
			AppUtils.showMessageDialog(activity, "", message, false, 1,
					new TextViewsCallback() {

						@Override
						public void onViewsSelected(View calledView,
								KcsTextView confirmView, KcsTextView cancelView) {
							// Logout proceeds only when a confirm view is passed. Stored login
							// data is cleared before ActLogin is started with NEW_TASK and
							// CLEAR_TASK, so this screen is not left in the back stack, and finish
							// ends this instance as well.
							if (confirmView != null) {
								AppUtils.clearLoginData(activity);
								Intent main = new Intent(activity,
										ActLogin.class);
								main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(main, activity);
								finish();
							}
						}
					});
		} else if (item.getItemId() == R.id.nav_paynow) {
			// Pay now opens the payment screen
			AppUtils.openActivity(activity, ActPayNow.class);
		} else if (item.getItemId() == R.id.nav_competition) {
			// A non-empty image URL sends the user to ActCompetition with APPUSERINSTRUCTION set
			// to true. A null or empty URL opens ActCompetitionList instead.
			if (AppUtils.getImageUrl(activity, false) != null
					&& AppUtils.getImageUrl(activity, false).length() > 0) {
				Intent intentCompetition = new Intent(activity, ActCompetition.class);
				intentCompetition.putExtra("APPUSERINSTRUCTION", true);
				AppUtils.startActivity(intentCompetition, activity);
			} else {
				AppUtils.openActivity(activity, ActCompetitionList.class);
			}
		} else if (item.getItemId() == R.id.nav_feedback) {
			AppUtils.openActivity(activity, ActFeedback.class);
		}

		// The drawer closes after every item, including unmatched ones. Returning true marks the
		// item as handled.
		drawerLayout.closeDrawer(Gravity.START);
		return true;
	}

	// Noticeboard Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_act_welcome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_Noticeboard) {
			AppUtils.openActivity(activity, ActNoticeBoard.class);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View clickedView) {
		Intent intLevelChoose;

		// The section entries all pass a mode string under the same extra key. The receiving
		// screen must read that key exactly as written, trailing space included.
		switch (clickedView.getId()) {
			case R.id.navigation_header:
			case R.id.drawer_imgArrow:
				// Profile Screen
				AppUtils.openActivity(activity, ActProfile.class);
				drawerLayout.closeDrawer(Gravity.START);
				break;

			case R.id.welcome_txtPunravartan:
				// Punaravtan
				intLevelChoose = new Intent(activity, ActLevel.class);
				intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
				AppUtils.startActivity(intLevelChoose, activity);
				break;

			case R.id.welcome_txtAudiobook:
				// Audio Book
				intLevelChoose = new Intent(activity, ActLevel.class);
				intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "AudioBook");
				AppUtils.startActivity(intLevelChoose, activity);
				break;

			case R.id.welcome_txtSutraGokho:
				//noinspection ConstantConditions
				if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
					intLevelChoose = new Intent(activity, ActSutraList.class);
					intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Gokho");
					AppUtils.startActivity(intLevelChoose, activity);
				} else {
					intLevelChoose = new Intent(activity, ActLevel.class);
					intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Gokho");
					AppUtils.startActivity(intLevelChoose, activity);
				}

				break;

			case R.id.welcome_txtSutraLakho:
				//noinspection ConstantConditions
				if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
					intLevelChoose = new Intent(activity, ActSutraList.class);
					intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Lakho");
					AppUtils.startActivity(intLevelChoose, activity);
				} else {
					intLevelChoose = new Intent(activity, ActLevel.class);
					intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Lakho");
					AppUtils.startActivity(intLevelChoose, activity);
				}

				break;

			case R.id.welcome_txtSutranoArth:
				// Arth - Yaad
				intLevelChoose = new Intent(activity, ActLevel.class);
				// This mode value, unlike the others, is a page constant rather than a section
				// name.
				intLevelChoose.putExtra("INTENT_PADLOG_TYPE ",
						"PAGE_SUTRA_ARTH");
				AppUtils.startActivity(intLevelChoose, activity);
				break;

			case R.id.welcome_txtExamination:
				//noinspection ConstantConditions
				if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")) {
					intLevelChoose = new Intent(activity, ActLevel.class);
					intLevelChoose.putExtra("INTENT_PADLOG_TYPE ", "Examination");
					AppUtils.startActivity(intLevelChoose, activity);
				} else {
					// New Examination Screen
					Intent i = new Intent(activity, ActExamination.class);
					AppUtils.startActivity(i, activity);
				}

				break;

			case R.id.txt_KnowMore:
				AppUtils.startActivity(new Intent(activity, ActKnowMore.class), activity);
				break;

		}
	}

	// Web Calls
	private void fetchMainData() {
		// Starts the chain: a successful levels reply reaches handleMainResponse, which may then
		// call fetchCourseData. A JSONException thrown while building the request is shown in a
		// dialog.
		WebRequester requester = new WebRequester(activity, true, false);
		try {
			WebApi.getLevels(requester, userName, password,
					new ResultCallback() {

						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							handleMainResponse(response);
						}

						@Override
						public void onError(String error) {
							AppLog.log("WebCalls", error);
							// Unlike the settings and pad-log calls, a failed levels call is shown
							// to the user.
							AppUtils.showMessageDialog(activity,
									getResources().getString(R.string.app_name),
									error, false, 3, null);
						}
					});
		} catch (JSONException error) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					error.getMessage(), false, 3, null);
			error.printStackTrace();
		}
	}

	/**
	 * A Status of "1" is treated as a rejected login. Stored login data is cleared straight away,
	 * and ActLogin opens only when the dialog reports a confirm view with no cancel view. Any
	 * other status is parsed as level data.
	 */
	public void handleMainResponse(String response) {
		String status = AppUtils.getJsonValue("Status", response);
		if (status.equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorText = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity,
					getResources().getString(R.string.app_name), errorText,
					true, 3, new TextViewsCallback() {

						@Override
						public void onViewsSelected(View calledView,
								KcsTextView confirmView,
								KcsTextView cancelView) {
							if (cancelView == null && confirmView != null) {
								Intent main = new Intent(activity,
										ActLogin.class);
								main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(main, activity);
								finish();
							}
						}
					});
		} else {
			try {
				Model_Main modelMain = new Model_Main();
				modelMain = AppUtils.parseJson(modelMain, response);
				// Levels are saved, and the settings request made, only when the parsed reply
				// carries a levels list; without one the chain stops here silently.
				if (modelMain.aryListLevels != null) {
					app.levelsDao.saveLevels(modelMain.aryListLevels);
					// Passes false and true for the settings requester's two flags, where
					// fetchMainData used true and false.
					fetchCourseData(false, true);
				}
			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name),
						e.getMessage(), false, 3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name),
						e.getMessage(), false, 3, null);
			}
		}
	}

	/**
	 * Requests settings with the saved credentials and hands a successful reply to
	 * handleCourseResponse. The two flags go straight to the WebRequester.
	 */
	private void fetchCourseData(boolean isProgress, boolean dismissOnResponse) {
		WebRequester requester = new WebRequester(activity, isProgress,
				dismissOnResponse);
		try {
			WebApi.getSettings(requester, userName, password,
					new ResultCallback() {

						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							handleCourseResponse(response);
						}

						@Override
						public void onError(String error) {
							// A failed settings call is only logged, leaving the previously stored
							// methods and languages in place.
							AppLog.log("WebCalls", error);
						}
					});
		} catch (JSONException error) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					error.getMessage(), false, 3, null);
			error.printStackTrace();
		}

	}

	/**
	 * Uses the same Status "1" logout handling as handleMainResponse. Otherwise it stores each
	 * settings section that is present in the reply.
	 */
	public void handleCourseResponse(String response) {
		String status = AppUtils.getJsonValue("Status", response);
		if (status.equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorText = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity,
					getResources().getString(R.string.app_name), errorText,
					true, 3, new TextViewsCallback() {

						@Override
						public void onViewsSelected(View calledView,
								KcsTextView confirmView,
								KcsTextView cancelView) {
							if (cancelView == null && confirmView != null) {
								Intent main = new Intent(activity,
										ActLogin.class);
								main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(main, activity);
								finish();
							}
						}
					});
		} else {
			try {
				Model_Main modelMain = new Model_Main();
				modelMain = AppUtils.parseJson(modelMain, response);
				// Saved on every non-"1" reply, whether or not the reply contains the other lists.
				AppUtils.savePreference(activity, "SP_NOOFFREEDAYS",
						modelMain.NoofFreeDays);
				if (modelMain.aryListLearningMethod != null) {
					// The table is emptied and refilled only when the reply has a list, so a
					// missing list keeps the old rows instead of wiping them. Languages below
					// follow the same rule.
					app.learningMethodDao.deleteAllLearningMethods();
					app.learningMethodDao.saveLearningMethods(modelMain.aryListLearningMethod);
				}

				if (modelMain.aryListLanguage != null) {
					app.languageDao.deleteAllLanguages();
					app.languageDao.saveLanguages(modelMain.aryListLanguage);
				}
				if (modelMain.mListSponser != null) {
					Gson gson = new Gson();
					// The whole parsed model is serialized, not just the sponsor list, whenever a
					// sponsor list is present.
					AppUtils.savePreference(activity, "SP_SPONSER_JSON",
							gson.toJson(modelMain));
				}
			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity,
						getResources().getString(R.string.app_name),
						e.getMessage(), false, 3, null);
			} catch (IOException e) {
			}
		}
	}

	// Web Calls for pad log
	public void syncPadLog() {
		// Does nothing when getPendingPadLog returns null. Otherwise it adds credentials to the
		// log object and posts it, and the reply decides in handlePadLogResponse whether the logs
		// are marked synced.
		JSONObject objLog = getPendingPadLog();
		if (objLog == null) {
			return;
		}

		WebRequester requester = new WebRequester(activity, true, true);
		try {
			objLog.put("UserName", userName);
			// The password is reread from preferences here, while the user name comes from the
			// field read in onCreate.
			objLog.put("Password", AppUtils.getPreference(activity, "SP_PASSWORD", ""));
			WebApi.setPadLog(requester, objLog, new ResultCallback() {

				@Override
				public void onSuccess(String response) {
					AppLog.log("WebCalls", response);
					handlePadLogResponse(response);
				}

				@Override
				public void onError(String error) {
					AppLog.log("WebCalls", error);
				}
			});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	private void handlePadLogResponse(String response) {
		String status = AppUtils.getJsonValue("Status", response);
		// Status "1" leaves the logs unsynced, so the next resume sends them again. Any other
		// status marks them synced.
		if (status.equalsIgnoreCase("1")) {
			return;
		}
		app.padLogDao.markLogsSynced();
	}

	/**
	 * Returns null both when no unsynced logs exist and when conversion throws a JSONException,
	 * since objLog stays null. Either way syncPadLog skips the upload.
	 */
	private JSONObject getPendingPadLog() {
		ArrayList<Model_PadLog> listPadLogs = app.padLogDao.findUnsyncedLogs();
		JSONObject objLog = null;
		if (listPadLogs != null && listPadLogs.size() > 0) {
			try {
				// Wraps the list under the PadLog key of a single object.
				objLog = AppUtils.toJsonObject(activity, listPadLogs, "PadLog");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}
		return objLog;
	}

	/**
	 * Skips the call when no stored token exists or the user is not logged in. Both checks run
	 * before any request is built.
	 */
	public void registerGcmToken() {
		String gcmToken = (String) AppUtils.getPreference(activity,
				"GCMTOKEID", "");
		if (gcmToken == null || gcmToken.length() <= 0) {
			return;
		}
		boolean isLogin = (Boolean) AppUtils.getPreference(activity,
				"SP_ISLOGIN", false);
		if (!isLogin) {
			return;
		}
		// These locals shadow the fields and are read fresh from preferences.
		String userName = (String) AppUtils.getPreference(activity, "SP_USER",
				"");
		String password = (String) AppUtils.getPreference(activity,
				"SP_PASSWORD", "");
		String deviceId = AppUtils.getDeviceId(activity);

		WebRequester reqToken = new WebRequester(activity, false, false);
		try {
			WebApi.setToken(reqToken, userName, password, deviceId, gcmToken,
					"A", new ResultCallback() {

						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							// The only place the flag is set; a failure is ignored, which leaves
							// it false so onResume tries again.
							AppUtils.savePreference(activity, "isTokenWebCall",
									true);
						}

						@Override
						public void onError(String error) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
