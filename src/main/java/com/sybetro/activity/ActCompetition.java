/*
 * Shows a competition image in one of two modes, chosen by the boolean intent extra
 * APPUSERINSTRUCTION. With the flag set, the toolbar is shown, the skip button is hidden, the
 * image URL comes from AppUtils.getImageUrl(activity, false), and leaving opens
 * ActCompetitionList. Without the flag, the toolbar is hidden, the skip button stays, the URL is
 * built with true, and leaving opens ActWelcome. Skip, device Back and the close menu item all go
 * through onBackPressed, which starts the next screen and then finishes this one.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.util.AppUtils;

public class ActCompetition extends AppCompatActivity
{
	SLPApp app;
	String imageUrl;
	ActCompetition activity;
	private Tracker tracker;
	private KcsTextView skipButton;
	private String userName;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_competition);
		activity = this;
		// app must be set before setUp, which uses app.imageLoader to display the image.
		app = (SLPApp) getApplicationContext();
		setUp();
	}

	/**
	 * Set up activity.
	 */
	private void setUp()
	{
		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Home Competition");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		skipButton = (KcsTextView) findViewById(R.id.competition_btnSkip);
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		Toolbar toolbar = (Toolbar) findViewById(R.id.competition_toolbar);
		toolbar.setTitle(R.string.competition_header);
		setSupportActionBar(toolbar);
		// A missing extra reads as false, so a plain launch gets the skip-button layout.
		if (getIntent().getBooleanExtra("APPUSERINSTRUCTION", false))
		{
			skipButton.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
		}
		else
			toolbar.setVisibility(View.GONE);

		// The flag is read again here; both branches differ only in the boolean given to
		// AppUtils.getImageUrl.
		if (getIntent().getBooleanExtra("APPUSERINSTRUCTION", false))
			imageUrl = AppUtils.getImageUrl(activity, false);
		else
			imageUrl = AppUtils.getImageUrl(activity, true);
		ImageView competitionImage = (ImageView) findViewById(R.id.competition_imgMain);
		app.imageLoader.displayImage(imageUrl, competitionImage, AppUtils.getDisplayOptions(this, false, getResources().getDrawable(R.drawable.nopad)));
	}

	@Override
	public void onBackPressed()
	{
		// Both branches finish this activity after starting the next screen, so it never stays on
		// the back stack.
		if (getIntent().getBooleanExtra("APPUSERINSTRUCTION", false))
		{
			AppUtils.openActivity(activity, ActCompetitionList.class);
			finish();
		}
		else
		{
			AppUtils.openActivity(activity, ActWelcome.class);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_act_competition, menu);
		MenuItem closeItem = menu.findItem(R.id.menu_close);
		// The close item is hidden only when the intent carries extras and the flag is false. An
		// intent with no extras leaves it visible, although the toolbar holding it is hidden in
		// that case.
		if (getIntent().getExtras() != null)
		{
			if (!getIntent().getBooleanExtra("APPUSERINSTRUCTION", false))
			{
				closeItem.setVisible(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_close)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
