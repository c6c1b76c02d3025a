/*
 * Shows the app-use instructions as a bundled HTML page picked by the stored user's language code.
 * The boolean APPUSERINSTRUCTION extra sets the mode. When it is true, Skip is hidden, a back
 * arrow is shown and back just closes the screen. When it is false or absent, Skip stays visible
 * and back moves on to another screen and finishes this one. onCreate sets activity and app before
 * setupViews, because setupViews and onBackPressed both use them.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_UserInfo;
import com.sybetro.util.AppUtils;

public class ActAppUseInstruction extends AppCompatActivity
{
    private ActAppUseInstruction activity;

    private SLPApp app;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_generalinstruction);
        activity = this;
        app=(SLPApp)getApplicationContext();
        setupViews();
    }

    private void setupViews()
    {
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("AppUse Instruction");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Skip and the toolbar arrow both call onBackPressed, so the next screen is chosen in one
        // place.
        KcsTextView txtSkip=(KcsTextView)findViewById(R.id.generalinstruction_btnSkip);
        txtSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        ((KcsTextView)findViewById(R.id.examinationdetail_txtTopDesc)).setText(getResources().getString(R.string.aboutus_Appuseinstruction_desc));
       Toolbar toolbar = (Toolbar) findViewById(R.id.generalinst_toolbar);

        toolbar.setTitle(R.string.aboutus_Appuseinstruction);
        setSupportActionBar(toolbar);
        // The default of false keeps Skip visible and sets no navigation icon.
        if(getIntent().getBooleanExtra("APPUSERINSTRUCTION",false))
        {
            txtSkip.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.sel_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
        WebView wvGenralInstruction=(WebView)findViewById(R.id.generalinstruction_WebView);
        // Language codes "1", "2" and "3" load the Hindi, Gujarati and English assets, matched
        // ignoring case. With no stored user the Hindi page loads. With any other code no page is
        // loaded.
        Model_UserInfo UserInfo=app.userInfoDao.findUserInfo();
        if(UserInfo != null)
        {
            if(UserInfo.Language.equalsIgnoreCase("1"))
                wvGenralInstruction.loadUrl("file:///android_asset/hindi_app_instruction.html");
            else if(UserInfo.Language.equalsIgnoreCase("2"))
                wvGenralInstruction.loadUrl("file:///android_asset/gujrati_app_instruction.html");
            else if(UserInfo.Language.equalsIgnoreCase("3"))
                wvGenralInstruction.loadUrl("file:///android_asset/english_app_instruction.html");
        }
        else
        {
            wvGenralInstruction.loadUrl("file:///android_asset/hindi_app_instruction.html");
        }
    }
    @Override
    public void onBackPressed()
    {
        // In onboarding mode, a sponsor image for the home screen leads on to ActCompetition,
        // otherwise to ActWelcome. Both paths call finish(), so back never returns to this screen.
        if(getIntent().getBooleanExtra("APPUSERINSTRUCTION",false))
            AppUtils.closeActivity(activity);
        else
        {
            // A sponsor image counts as present only when the URL is both non-null and non-empty.
            // For example, an empty string "" leads to ActWelcome.
            if (AppUtils.getImageUrl(activity, true) != null && AppUtils.getImageUrl(activity, true).length() > 0)
            {
                Intent intent = new Intent(activity, ActCompetition.class);
                intent.putExtra("APPUSERINSTRUCTION", false);
                AppUtils.startActivity(intent, activity);
                finish();
            }
            else {
                AppUtils.openActivity(activity, ActWelcome.class);
                finish();
            }
        }
    }
}
