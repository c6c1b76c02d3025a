/*
 * loadExams sets isLoading and sends the stored user name, password and current pageNumber to
 * WebApi.getExamHistory. Either callback clears isLoading. On success, handleExamResponse appends
 * the parsed exams to one list that the adapter also holds, records TotalPage, advances pageNumber
 * and refreshes the views. A Status "1" reply instead routes to ActLogin. isScrolledToEnd reports
 * whether the final row of that list is fully on screen.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.ExamHistoryAdapter;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Exam;
import com.sybetro.model.Model_Main;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the user's exam history, loaded page by page.
 */

public class ActExamHistory extends AppCompatActivity
{
	public SLPApp app;
	private Tracker tracker;
	private RecyclerView recyclerView;
	/**
	 * Next page to request; it starts at 1 and grows by one after each parsed page.
	 */
	public int pageNumber = 1;
	public String rawResponse;
	/**
	 * TotalPage from the latest parsed reply; 0 before any reply has been parsed.
	 */
	public int totalPages = 0;
	/**
	 * True from the start of loadExams until the success or error callback arrives.
	 */
	public boolean isLoading;
	private ExamHistoryAdapter adapter;
	private ArrayList<Model_Exam> exams;
	private ActExamHistory activity;
	private String userName;
	private String password;
	private LinearLayoutManager layoutManager;
	KcsTextView noResultText;

	/**
	 * Set up activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_exam_history);
		setUp();
	}

	/**
	 * Set up activity.
	 */
	private void setUp()
	{
		activity = this;
		app = (SLPApp) getApplicationContext();
		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Exam History");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
		Toolbar toolbar = (Toolbar) findViewById(R.id.examhistory_toolbar);
		toolbar.setTitle(R.string.drawer_examhistory);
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

		noResultText = (KcsTextView) findViewById(R.id.examhitory_txtNoResultFound);
		recyclerView = (RecyclerView) findViewById(R.id.examhitory_recyclerView);
		// Created once and never replaced, so the adapter built from it sees every page appended
		// later.
		exams = new ArrayList<>();
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		loadExams(true, true);
	}

	@Override
	public void onBackPressed()
	{
		AppUtils.closeActivity(activity);
	}

	/**
	 * Call web service for get exams
	 */
	public void loadExams(boolean showProgress, boolean dismissOnResponse)
	{
		WebRequester requester = new WebRequester(activity, showProgress, dismissOnResponse);
		// Set before the request is sent, so it is already true by the time the request is handed
		// to WebApi.
		isLoading = true;
		try
		{
			WebApi.getExamHistory(requester, userName, password, pageNumber, new ResultCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					isLoading = false;
					AppLog.log("WebCalls", response);
					//Handle response
					handleExamResponse(response);
				}

				@Override
				public void onError(String message)
				{
					isLoading = false;
					AppLog.log("WebCalls", message);
					//Show error
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 3, null);
				}
			});
		}
		catch (JSONException e)
		{
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * Handle exam web service response.
	 *
	 * @param response web service response
	 */
	private void handleExamResponse(String response)
	{
		String status = AppUtils.getJsonValue("Status", response);
		// Status "1" is treated as a signed-out state. pageNumber is not advanced, so nothing is
		// appended.
		if (status.equalsIgnoreCase("1"))
		{
			WebRequester.dismissLoading();
			String message = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 3, new TextViewsCallback()
			{
				@Override
				public void onViewsSelected(View view, KcsTextView okView, KcsTextView cancelView)
				{
					if (cancelView == null && okView != null)
					{
						Intent logoutIntent = new Intent(activity, ActLogin.class);
						logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						AppUtils.startActivity(logoutIntent, activity);
						finish();
					}
				}
			});
		}
		else
		{
			try
			{
				// Kept as text before parsing, so it survives a parse failure.
				rawResponse = response.toString();
				Model_Main main = new Model_Main();
				main = AppUtils.parseJson(main, response);
				// Appends in reply order. With 10 exams on page 1 and 8 on page 2, the list holds
				// 18 entries after the second reply.
				for (int i = 0; i < main.mListExam.size(); i++)
				{
					Model_Exam exam = main.mListExam.get(i);
					exams.add(exam);
				}
				totalPages = main.TotalPage;
				// Advances only after a page has parsed, so an error reply or parse failure leaves
				// the same page for the next call.
				pageNumber += 1;
				if (exams != null && exams.size() > 0)
				{
					// The adapter shows this same list, so later pages only need a refresh.
					if (adapter == null)
					{
						adapter = new ExamHistoryAdapter(activity, exams);
						recyclerView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				}
				updateVisibility();
			}
			catch (XmlPullParserException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			}
			catch (IOException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			}
		}
	}

	/**
	 * Recycler view visibility.
	 */
	private void updateVisibility()
	{
		// The list is never cleared, so once any page has rows the RecyclerView stays visible.
		if (exams != null && exams.size() > 0)
		{
			recyclerView.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Is scrolled to end.
	 *
	 * @return True if scrolled end
	 */
	public boolean isScrolledToEnd()
	{
		// NO_POSITION, for example when no rows are laid out, counts as being at the end.
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		if (lastVisibleItem == RecyclerView.NO_POSITION)
		{
			return true;
		}
		// True only when the last visible row is the adapter's final item and its bottom edge lies
		// within the RecyclerView's height. With 18 items, position 17 must be visible and fully
		// shown.
		return ((lastVisibleItem == layoutManager.getItemCount() - 1)
				&& layoutManager.findViewByPosition(lastVisibleItem).getBottom() <= recyclerView.getHeight());
	}
}
