/*
 * Lists upcoming competitions under an intro paragraph that links to the competition website in
 * the selected language. setUp reads the stored user name and password and requests page
 * pageNumber through WebApi.getUpComingCompetitions. It then picks the intro text from the
 * language that languageDao marks as selected. The reply reaches handleCompetitionResponse. With
 * Status "1" it routes to ActLogin. Otherwise it parses the JSON into Model_Main, swaps in the
 * parsed competition list, and shows either the list or a no-result message.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.CompetitionAdapter;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Competition;
import com.sybetro.model.Model_Language;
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

public class ActCompetitionList extends AppCompatActivity
{
	public SLPApp app;
	private Tracker tracker;
	private RecyclerView recyclerView;
	/**
	 * Page sent with each request, starting at 1.
	 */
	public int pageNumber = 1;
	/**
	 * Copied from TotalPage of the last parsed reply; stays 0 until a reply has been parsed.
	 */
	public int totalPages = 0;
	private CompetitionAdapter adapter;
	private ArrayList<Model_Competition> competitions;
	private ActCompetitionList activity;
	private String userName;
	private String password;
	private LinearLayoutManager layoutManager;
	KcsTextView noResultText;
	KcsTextView introText;
	/**
	 * Last non-error reply kept as text; it is set before parsing, so it is kept even if parsing
	 * then throws.
	 */
	public String rawResponse;

	/**
	 * Set up activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_competitionlist);
		setUp();
	}

	/**
	 * Set up activity.
	 */
	private void setUp()
	{
		activity = this;
		app = (SLPApp) getApplicationContext();
		// Runs before setIntroText reads app.languageDao from the same application object.
		AppUtils.initApplication(app);
		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Competition List");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
		Toolbar toolbar = (Toolbar) findViewById(R.id.competition_toolbar);
		toolbar.setTitle(R.string.drawer_competition);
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

		noResultText = (KcsTextView) findViewById(R.id.competition_txtNoResultFound);
		recyclerView = (RecyclerView) findViewById(R.id.competition_recyclerView);
		introText = (KcsTextView) findViewById(R.id.competition_txtIntoText);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		// The first load passes true for both showProgress and dismissOnResponse.
		loadCompetitions(true, true);
		setIntroText();
	}

	/**
	 * Set intro text according to selected language
	 */
	private void setIntroText()
	{
		Model_Language language = app.languageDao.getSelectedLanguage();
		// LanguageID "1" selects the Hindi text and "2" the Gujarati text; "3" and any other id
		// fall back to English. getSelectedLanguage must return a language here, since its
		// LanguageID is read directly.
		if (language.LanguageID.equalsIgnoreCase("1"))
			showHindiIntro();
		else if (language.LanguageID.equalsIgnoreCase("2"))
			showGujaratiIntro();
		else if (language.LanguageID.equalsIgnoreCase("3"))
			showEnglishIntro();
		else
			showEnglishIntro();
	}

	/**
	 * Open the official website.
	 */
	void openWebsite()
	{
		// Handed to whichever app handles ACTION_VIEW for the address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studyhubcompanion.example"));
		startActivity(intent);
	}

	/**
	 * Show intro text in English.
	 */
	private void showEnglishIntro()
	{

		// The address is 29 characters long and starts right after "Please visit ", which is 13
		// characters, so the span below covers indices 13 to 42.
		Spannable introText = new SpannableString("Please visit www.studyhubcompanion.example to take part in the competition.\n Competition will be best viewed from Desktop PC or Laptop.");
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				openWebsite();
			}

			@Override
			public void updateDrawState(TextPaint p)
			{
				super.updateDrawState(p);
				// The default link styling from the superclass is applied first; only the colour
				// is then overridden to blue.
				p.setColor(getResources().getColor(R.color.blue, null));
			}
		};
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span. The indices
		// must change whenever the sentence changes.
		introText.setSpan(clickableSpan, 13, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.introText.setText(introText);
		// LinkMovementMethod makes the TextView pass taps to the ClickableSpan; without it,
		// onClick never fires.
		this.introText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Show intro text in Hindi.
	 */
	private void showHindiIntro()
	{
		Spannable introText = new SpannableString("प्रतियोगिता में भाग लेने के लिए कृपया www.studyhubcompanion.example पर जाएँ।\n प्रतियोगिता को डेस्कटॉप पीसी या लैपटॉप से सबसे अच्छा देखा जाएगा।");
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				openWebsite();
			}

			@Override
			public void updateDrawState(TextPaint p)
			{
				super.updateDrawState(p);
				p.setColor(getResources().getColor(R.color.blue, null));
			}
		};
		// In the Hindi sentence the address starts at index 38, so the 29-character span ends at
		// 38 + 29 = 67.
		introText.setSpan(clickableSpan, 38, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.introText.setText(introText);
		this.introText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Show intro text in Gujarati.
	 */
	private void showGujaratiIntro()
	{
		Spannable introText = new SpannableString("કૃપા કરીને સ્પર્ધામાં ભાગ લેવા માટે www.studyhubcompanion.example ની મુલાકાત લો.\n ડેસ્કટોપ અથવા લેપટોપથી સ્પર્ધા શ્રેષ્ઠ રીતે જોવામાં આવશે.");
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				openWebsite();
			}

			@Override
			public void updateDrawState(TextPaint p)
			{
				super.updateDrawState(p);
				p.setColor(getResources().getColor(R.color.blue, null));
			}
		};
		// In the Gujarati sentence the address starts at index 36, so the span ends at 36 + 29 =
		// 65.
		introText.setSpan(clickableSpan, 36, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.introText.setText(introText);
		this.introText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onBackPressed()
	{
		AppUtils.closeActivity(activity);
	}

	/**
	 * Call web service for get competitions
	 */
	public void loadCompetitions(boolean showProgress, boolean dismissOnResponse)
	{
		// The two flags go straight to WebRequester, so each caller decides how the progress
		// indicator behaves for its load.
		WebRequester requester = new WebRequester(activity, showProgress, dismissOnResponse);
		try
		{
			WebApi.getUpComingCompetitions(requester, userName, password, pageNumber, new ResultCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					AppLog.log("WebCalls", response);
					//Handle response
					handleCompetitionResponse(response);
				}

				@Override
				public void onError(String message)
				{
					AppLog.log("WebCalls", message);
					//Show error
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), message, true, 3, null);
				}
			});
		}
		catch (JSONException e)
		{
			// Reached when WebApi.getUpComingCompetitions throws JSONException; the dialog shows
			// the exception message.
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
			e.printStackTrace();
		}
	}

	/**
	 * Handle competitions web service response.
	 *
	 * @param response web service response
	 */
	private void handleCompetitionResponse(String response)
	{
		String status = AppUtils.getJsonValue("Status", response);
		// Status "1" is treated as a signed-out state; every other value is parsed as a
		// competition list.
		if (status.equalsIgnoreCase("1"))
		{
			// The indicator is closed explicitly because the dialog below replaces the normal
			// reply handling.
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
						// NEW_TASK with CLEAR_TASK empties the back stack before ActLogin opens,
						// and finish() closes this screen as well.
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
				rawResponse = response.toString();
				Model_Main main = new Model_Main();
				main = AppUtils.parseJson(main, response);
				// Each reply replaces the list rather than adding to it. A reply with an empty or
				// missing list leaves any earlier adapter attached, and updateVisibility then
				// hides the RecyclerView.
				competitions = main.mListCompetition;
				totalPages = main.TotalPage;
				if (competitions != null && competitions.size() > 0)
				{
					adapter = new CompetitionAdapter(activity, competitions);
					recyclerView.setAdapter(adapter);
				}
				updateVisibility();
			}
			catch (XmlPullParserException e)
			{
				// Parsing errors only show the message, and updateVisibility is skipped, so the
				// views keep their previous state.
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
		// A null or empty list shows the no-result text in place of the RecyclerView.
		if (competitions != null && competitions.size() > 0)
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
}
