/*
 * Notice board screen that loads the credentials saved at login from preferences, requests the
 * notice board through WebApi.getNoticeboard and shows the returned HTML in a text view. A Status
 * of "1" in the reply shows the server's Errortext in a dialog whose callback restarts ActLogin in
 * a fresh task. Any other Status is parsed into Model_Main. The back key and the close menu item
 * both leave through AppUtils.closeActivity.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class ActNoticeBoard extends AppCompatActivity {

	ActNoticeBoard context;
	private KcsTextView noticeBoardText;
	private String username, password;
	private Tracker tracker;
	SLPApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_noticeboard);
		context = this;
		app=(SLPApp)getApplicationContext(); 
		
		setupViews();
	}

	private void setupViews() {
		// Both default to "" when no login has been saved, and the request is then sent with empty
		// credentials.
		username = (String) AppUtils.getPreference(context,
				"SP_USER", "");
		password = (String) AppUtils.getPreference(context,
				"SP_PASSWORD", "");
		
		tracker = ((SLPApp) getApplicationContext())
				.getTracker(SLPApp.TrackerId.APP_TRACKER);
		// Records one screen view named NoticeBoard each time the activity is created.
		tracker.setScreenName("NoticeBoard");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		noticeBoardText=(KcsTextView)findViewById(R.id.noticeboard_txtView);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.noticeboard_toolbar);
		toolbar.setTitle(R.string.noticeboard_header);
		setSupportActionBar(toolbar);
		
		// The request starts only after the toolbar and the text view are set up, because the
		// response handler writes into noticeBoardText.
		loadNoticeBoard();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_act_competition, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The close item calls AppUtils.closeActivity and then still passes the item on to the
		// superclass handler.
		if (item.getItemId() == R.id.menu_close)
			AppUtils.closeActivity(context);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back goes through AppUtils.closeActivity instead of the default behaviour.
		AppUtils.closeActivity(context);
	}
	
	/**
	 * If WebApi.getNoticeboard throws a JSONException, its message is shown and no callback
	 * follows.
	 */
	private void loadNoticeBoard() {
		WebRequester webRequester = new WebRequester(context, true, true);
		try {
			WebApi.getNoticeboard(webRequester, username, password,
					new ResultCallback() {
						@Override
						public void onSuccess(String response) {
							AppLog.log("WebCalls", response);
							onNoticeBoardResponse(response);
						}

						@Override
						public void onError(String error) {
							AppLog.log("WebCalls", error);
							AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), error, false, 3, null);
						}
					});
		} catch (JSONException e) {
			AppUtils.showMessageDialog(context, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	public void onNoticeBoardResponse(String response) {
		if ( AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
			WebRequester.dismissLoading();
			String errorText =AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(context,
					getResources().getString(R.string.app_name), errorText, true,
					3, new TextViewsCallback() {

						@Override
						public void onViewsSelected(View view, KcsTextView txtPos,
								KcsTextView txtNeg) {
							// Acts only when the dialog gives a positive view and no negative one.
							// The flags clear the task, so ActLogin starts as its only activity.
							if (txtNeg == null && txtPos != null) {
								Intent intent = new Intent(context,
										ActLogin.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(intent, context);
								finish();
							}
						}
					});

		} else {
			try {

				Model_Main model_Main = AppUtils.parseJson(new Model_Main(),
						response);

				// Content is rendered as HTML only when it is present and non-empty; otherwise the
				// text view keeps what the layout gave it.
				if (model_Main.model_noticeboard != null&&model_Main.model_noticeboard.NoticeboardContent!=null&&model_Main.model_noticeboard.NoticeboardContent.length()>0) {
					noticeBoardText.setText(Html.fromHtml(model_Main.model_noticeboard.NoticeboardContent));
				}
			} catch (XmlPullParserException e) {
				AppUtils.showMessageDialog(context,
						getResources().getString(R.string.app_name), e.getMessage(),
						false, 3, null);
			} catch (IOException e) {
				AppUtils.showMessageDialog(context,
						getResources().getString(R.string.app_name) , e.getMessage(),
						false, 3, null);
			}

		}
	}
}
