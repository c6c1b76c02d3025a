/*
 * Shows one of three HTML texts from the locally stored about-us record, picked by the
 * INTENT_ABOUTUSTYPE extra, under a matching toolbar title. onCreate sets the layout and then
 * calls setupViews. setupViews logs the screen view, sets the title and back arrow, finds the text
 * view and then calls loadContent, which writes the text into that view.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_AboutUs;
import com.sybetro.util.AppUtils;

public class ActAboutUs extends AppCompatActivity
{
    /**
     * Kept so the back handler can pass this screen to AppUtils.closeActivity.
     */
    private ActAboutUs activity;

    private Toolbar toolbar;

    private String aboutUsType;

    private SLPApp app;

    private Tracker tracker;

    private KcsTextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aboutus);
        setupViews();
    }
    private void setupViews()
    {
        activity = this;
        // loadContent reads aboutUsDao from this application object, so it must be set before
        // loadContent runs.
        app = (SLPApp) getApplicationContext();
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("About Us");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        aboutUsType=getIntent().getStringExtra("INTENT_ABOUTUSTYPE");
        toolbar = (Toolbar) findViewById(R.id.aboutusdesc_toolbar);
        // "PRIVACYPOLICY" and "WORKPOLICY" are matched ignoring case, so "privacypolicy" also
        // gives the privacy title. Any other value, or no extras at all, gives the general header.
        if(getIntent().getExtras()!=null)
        {
            if(getIntent().getStringExtra("INTENT_ABOUTUSTYPE").equalsIgnoreCase("PRIVACYPOLICY"))
                toolbar.setTitle(R.string.aboutus_Privacy);
            else if(getIntent().getStringExtra("INTENT_ABOUTUSTYPE").equalsIgnoreCase("WORKPOLICY"))
                toolbar.setTitle(R.string.aboutus_Work);
            else
                toolbar.setTitle(R.string.aboutus_header);
        }
        else
        {
            toolbar.setTitle(R.string.aboutus_header);
        }

        // The title is set before the toolbar becomes the action bar, so the chosen title is the
        // one shown.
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

        descriptionView=(KcsTextView)findViewById(R.id.aboutusdesc_txtdesc);
        // Called only after descriptionView is found, because loadContent writes into it.
        loadContent();
    }

    private void loadContent()
    {
        // With no stored record the method returns, and the view keeps whatever text the layout
        // gives it.
        Model_AboutUs aboutUs=app.aboutUsDao.getAboutUs();
        if(aboutUs==null)
            return;

        // Uses the same type matching as the title branch, so title and text always agree: privacy
        // policy, work policy, or app-use instructions by default.
        if(getIntent().getExtras()!=null)
        {
            if(getIntent().getStringExtra("INTENT_ABOUTUSTYPE").equalsIgnoreCase("PRIVACYPOLICY"))
            {
                // Html.fromHtml turns the stored markup into styled text.
                descriptionView.setText(Html.fromHtml(aboutUs.PrivacyPolicy));
            }
            else if(getIntent().getStringExtra("INTENT_ABOUTUSTYPE").equalsIgnoreCase("WORKPOLICY"))
            {
                descriptionView.setText(Html.fromHtml(aboutUs.WorkPolicy));
            }
            else
            {
                descriptionView.setText(Html.fromHtml(aboutUs.Appuseinstruction));
            }
        }
        else
        {
            descriptionView.setText(Html.fromHtml(aboutUs.Appuseinstruction));
        }
    }
    /**
     * Both the system back key and the toolbar arrow end here.
     */
    @Override
    public void onBackPressed()
    {
        AppUtils.closeActivity(activity);
    }
}
