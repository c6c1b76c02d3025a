/*
 * Finds which exam the user should take, fetches its questions and hands the exam on to
 * ActExaminationDetail. In learning method "2" the exam type, id and level come from the intent
 * and the questions are requested at once. Otherwise a chain of web calls runs: levels, then
 * sutras of the first incomplete level, then gathas of the first incomplete sutra. Each step saves
 * its list through the app's DAOs and decides on the next. Every handler first checks the response
 * Status and can send the user back to login. examType and examTypeId are set before
 * requestExamQuestions; handleExamResponse sets exam, which onClick needs before Start does
 * anything.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pelletix.KcsButton;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Exam;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Question;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.LoadingDialog;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ActExamination extends AppCompatActivity implements View.OnClickListener {

	private ActExamination activity;
	KcsTextView levelText, levelLabel;
	KcsButton startButton;
	/**
	 * When set by this class, examType is "L" for a level exam or "S" for a sutra exam, and
	 * examTypeId holds that level or sutra id.
	 */
	private String userName, password, level, examType, examTypeId;
	private LoadingDialog progressDialog;
	SLPApp app;
	private Tracker tracker;
	/**
	 * Assigned in handleExamResponse from the first exam of the response; until then Start is
	 * inert.
	 */
	private Model_Exam exam;
	private String rawResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_examination);
		activity = this;
		app = (SLPApp) activity.getApplicationContext();
		init();
	}

	private void init() {
		tracker = ((SLPApp) this.getApplicationContext())
				.getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Examination");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		levelLabel = (KcsTextView) findViewById(R.id.examination_txtLevelLable);
		levelText = (KcsTextView) findViewById(R.id.examination_txtLavel);

		// The stored credentials are sent with every request in the chain below.
		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

		Toolbar toolbar = (Toolbar) findViewById(R.id.examination_toolbar);
		toolbar.setTitle(R.string.examination_header);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.sel_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		startButton = (KcsButton) findViewById(R.id.examination_btnStart);
		startButton.setOnClickListener(activity);

		// In this mode the exam type and id are passed in by the caller
		if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")) {
			examTypeId = getIntent().getStringExtra("INTENT_EXAMTYPEID");
			examType = getIntent().getStringExtra("INTENT_EXAMTYPE");
			level = getIntent().getStringExtra("INTENT_LEVEL");
			// The questions are fetched directly, with progress shown and dismissed on the
			// response, so no level, sutra or gatha lookup is done.
			requestExamQuestions(true, true);
		} else {
			// Starts the level, sutra, gatha chain that picks an exam for the user.
			requestLevels();
		}

	}

	@Override
	public void onBackPressed() {
		// Back, from the toolbar or the system key, closes through AppUtils.closeActivity rather
		// than the default handling.
		AppUtils.closeActivity(activity);
	}

	@Override
	public void onClick(View v) {
		// Start does nothing until an exam with questions has been received.
		if (v == startButton && exam != null && exam.mListQuestion != null && exam.mListQuestion.size() > 0) {
			Intent intent = new Intent(activity, ActExaminationDetail.class);
			// The exam is passed as JSON.
			intent.putExtra("INTENT_EXAMJSON", new Gson().toJson(exam));
			intent.putExtra("INTENT_LEVEL", level);
			intent.putExtra("INTENT_EXAMTYPEID", examTypeId);
			AppUtils.startActivity(intent, activity);
			// Finishing removes this screen from the back stack once the exam has been handed on.
			finish();
		}
	}

	private void requestLevels() {
		// Only this first request is asked to show progress and none asks to dismiss it, so one
		// indicator stays up through the sutra and gatha calls until the exam request or an
		// explicit dismissLoading ends it.
		WebRequester requester = new WebRequester(activity, true, false);
		try {
			WebApi.getLevels(requester, userName, password, new ResultCallback() {
				@Override
				public void onSuccess(String result) {
					AppLog.log("WebCalls", result);
					handleLevelsResponse(result);
				}

				@Override
				public void onError(String message) {
					AppLog.log("WebCalls", message);
					AppUtils.showMessageDialog(activity, getResources()
							.getString(R.string.app_name), message, true,
							3, null);
				}
			});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	public void handleLevelsResponse(String rawJsonRes) {
		// A Status of "1" is treated as a rejected session: saved login data is cleared and the
		// server's Errortext is shown, with the dialog leading back to login.
		if (AppUtils.getJsonValue("Status", rawJsonRes).equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorMsg = AppUtils
					.getJsonValue("Errortext", rawJsonRes);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					errorMsg, true, 3, new TextViewsCallback() {
						@Override
						public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
							// Login is only reopened from OK: the OK view comes back set and the
							// Cancel view null.
							if (cancelView == null) {
								if (okView != null) {
									Intent intent = new Intent(activity,
											ActLogin.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									AppUtils.startActivity(intent, activity);
									finish();
								}
							}
						}
					});
		} else {
			try {
				Model_Main response = AppUtils.parseJson(new Model_Main(),
						rawJsonRes);
				if (response.aryListLevels != null) {
					// The fresh list is saved before the DAO is queried, so the first incomplete
					// level is computed from the latest data.
					app.levelsDao.saveLevels(response.aryListLevels);
				}
				// With every level complete no exam is left to find.
				if (app.levelsDao.getFirstIncompleteLevel() == null) {
					// The chain ends here without an exam request, so the indicator left by
					// requestLevels has to be dismissed directly.
					WebRequester.dismissLoading();
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
							getResources().getString(R.string.msg_completedAllLevels), true, 3, null);
					return;
				}
				// The id of the first incomplete level is passed on, so the sutras saved next are
				// stored under that level.
				requestSutras(app.levelsDao.getFirstIncompleteLevel().Levelid);
			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			}
		}
	}

	private void requestSutras(final String latestLevel) {
		// No progress of its own: the indicator from requestLevels is still showing.
		WebRequester requester = new WebRequester(activity, false, false);
		try {
			WebApi.getSutra(requester, userName, password, latestLevel,
					new ResultCallback() {
						@Override
						public void onSuccess(String result) {
							AppLog.log("WebCalls", result);
							handleSutrasResponse(result, latestLevel);
						}

						@Override
						public void onError(String message) {
							AppLog.log("WebCalls", message);
							AppUtils.showMessageDialog(activity, getResources().getString(
									R.string.app_name), message, false,
									3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	public void handleSutrasResponse(String rawJsonRes, String levelId) {
		// Same session check as in handleLevelsResponse.
		if (AppUtils.getJsonValue("Status", rawJsonRes).equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorMsg = AppUtils
					.getJsonValue("Errortext", rawJsonRes);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					errorMsg, true, 3, new TextViewsCallback() {
						@Override
						public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
							if (cancelView == null) {
								if (okView != null) {
									Intent intent = new Intent(activity,
											ActLogin.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									AppUtils.startActivity(intent, activity);
									finish();
								}
							}
						}
					});
		} else {
			try {
				Model_Main response = AppUtils.parseJson(new Model_Main(),
						rawJsonRes);
				if (response.aryListSutra != null) {
					app.sutraDao.saveSutras(response.aryListSutra, levelId);
				}

				// If every sutra of the level is complete the level itself is examined: for level
				// id "3" the exam is requested with type "L" and id "3". Otherwise the first
				// incomplete sutra's gathas are fetched.
				if (app.sutraDao.findFirstIncompleteSutraIdByLevelId(levelId) == null) {
					examTypeId = levelId;
					examType = "L";
					// Asks to dismiss on response, which ends the indicator started by
					// requestLevels.
					requestExamQuestions(false, true);
				} else {
					requestGatha(app.sutraDao.findFirstIncompleteSutraIdByLevelId(levelId));
				}

			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			}
		}
	}

	public void requestGatha(final String sutraId) {
		// Progress is neither shown nor dismissed here, as in requestSutras.
		WebRequester requester = new WebRequester(activity, false, false);
		try {
			WebApi.getGatha(requester, userName, password, sutraId,
					new ResultCallback() {
						@Override
						public void onSuccess(String result) {
							AppLog.log("WebCalls", result);
							handleGathaResponse(result, sutraId);
						}

						@Override
						public void onError(String message) {
							AppLog.log("WebCalls", message);
							AppUtils.showMessageDialog(activity, getResources().getString(
									R.string.app_name), message, false,
									3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	public void handleGathaResponse(String rawJsonRes, String sutraId) {
		if (AppUtils.getJsonValue("Status", rawJsonRes).equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorMsg = AppUtils
					.getJsonValue("Errortext", rawJsonRes);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					errorMsg, true, 3, new TextViewsCallback() {
						@Override
						public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
							if (cancelView == null) {
								if (okView != null) {
									Intent intent = new Intent(activity,
											ActLogin.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									AppUtils.startActivity(intent, activity);
									finish();
								}
							}
						}
					});
		} else {
			try {
				Model_Main response = AppUtils.parseJson(new Model_Main(),
						rawJsonRes);
				if (response.aryListGatha != null) {
					// The gathas are stored under the sutra id they were requested for.
					app.gathaDao.saveGathas(response.aryListGatha, sutraId, app);
				}
				// A sutra exam is offered only when the DAO reports the sutra complete: for sutra
				// "12" this requests type "S" with id "12". Otherwise the user is shown
				// msg_completedSutraforExam and no exam is fetched.
				boolean isAllGathaExams = app.gathaDao.isSutraComplete(sutraId);
				if (isAllGathaExams) {
					examTypeId = sutraId;
					examType = "S";
					requestExamQuestions(false, true);
				} else {
					// The chain stops without an exam request, so the indicator is dismissed here.
					WebRequester.dismissLoading();
					AppUtils.showMessageDialog(activity, getResources().getString(
							R.string.app_name), getResources().getString(
							R.string.msg_completedSutraforExam), true,
							3, null);
				}

			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
			}
		}
	}

	/**
	 * The intent-driven path passes (true, true) and shows its own indicator; the chain passes
	 * (false, true) so the indicator from requestLevels is closed when questions arrive.
	 */
	private void requestExamQuestions(boolean showProgress,
			boolean dismissOnResponse) {
		WebRequester requester = new WebRequester(activity, showProgress,
				dismissOnResponse);

		try {
			// examType and examTypeId must already be set; the language id is sent with them.
			WebApi.getExam(requester, userName, password,
					examType, examTypeId, AppUtils.getLanguageId(app),
					new ResultCallback() {
						@Override
						public void onSuccess(String result) {
							AppLog.log("WebCalls", result);
							handleExamResponse(result);
						}

						@Override
						public void onError(String message) {
							AppLog.log("WebCalls", message);
							AppUtils.showMessageDialog(activity, getResources().getString(
									R.string.app_name), message, true,
									3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * Checks the session status, keeps the first exam and, when it has questions, labels the
	 * screen with the level or sutra that exam belongs to.
	 */
	private void handleExamResponse(String rawJsonRes) {
		if (AppUtils.getJsonValue("Status", rawJsonRes).equalsIgnoreCase("1")) {
			AppUtils.clearLoginData(activity);
			String errorMsg = AppUtils
					.getJsonValue("Errortext", rawJsonRes);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					errorMsg, true, 3, new TextViewsCallback() {
						@Override
						public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView) {
							if (cancelView == null) {
								if (okView != null) {
									Intent intent = new Intent(activity,
											ActLogin.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TASK);
									AppUtils.startActivity(intent, activity);
									finish();
								}
							}
						}
					});
		} else {
			try {
				Model_Main response = AppUtils.parseJson(new Model_Main(),
						rawJsonRes);
				// Only the first exam in the response is used. A response with no exam is
				// treated as one with no questions.
				ArrayList<Model_Question> list = null;
				if (response.mListExam != null && response.mListExam.size() > 0) {
					list = response.mListExam.get(0).mListQuestion;
					exam = response.mListExam.get(0);
				}
				// With no questions an alert is shown, the labels stay unchanged and Start does
				// nothing.
				if (list == null || list.size() <= 0) {
					AppUtils.showMessageDialog(activity, getResources().getString(
							R.string.app_name), getResources().getString(
							R.string.msg_notgettingexamQuestion), true,
							3, null);
					return;
				}
			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
				return;
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(
						R.string.app_name), e.getMessage(), false,
						3, null);
				return;
			}
			rawResponse = rawJsonRes.toString();
			// Any type other than "L" is labelled as a sutra: type "L" with id "3" shows the
			// stored level 3's Name, while "S" shows the name AppUtils builds for that sutra.
			if (examType.equalsIgnoreCase("L")) {
				levelLabel.setText(getResources().getString(
						R.string.examination_level));
				levelText.setText(app.levelsDao
						.getLevelById(examTypeId).Name);
			} else {
				levelLabel.setText(getResources().getString(
						R.string.examination_sutra));
				levelText.setText(AppUtils
						.getSutraName(
								app,
								app.sutraDao
										.findSutraById(examTypeId)));
			}
		}
	}

	private void dismissProgress() {
		// Dismisses only a dialog that is showing, and not once the activity is finishing.
		if (progressDialog != null && progressDialog.isShowing()) {
			if (!isFinishing()) {
				progressDialog.dismiss();
			}
		}
	}
}
