/*
 * Help menu with four text entries, each opening another screen: privacy and work policy both open
 * ActAboutUs, told apart by INTENT_ABOUTUSTYPE; app-use instructions open ActAppUseInstruction
 * with two extras; app help opens ActHelpApp.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.util.AppUtils;

public class ActHelp extends AppCompatActivity implements View.OnClickListener {

    private ActHelp activity;
    /**
     * Entries matched by reference in onClick to pick the screen to open.
     */
    KcsTextView appUseInstructionText,privacyPolicyText,workPolicyText;
    private Tracker tracker;
    private KcsTextView appHelpText;
    private SLPApp app;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);
        setupViews();
    }

    private void setupViews() {
        activity = this;
        app = (SLPApp)getApplicationContext();
        // Sends one screen-view hit to the app tracker.
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Help");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.help_toolbar);
        toolbar.setTitle(R.string.help_header);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        appUseInstructionText = (KcsTextView)findViewById(R.id.help_txtAppuseInst);
        privacyPolicyText = (KcsTextView)findViewById(R.id.help_txtPrivacyPolicy);
        workPolicyText = (KcsTextView)findViewById(R.id.help_txtWorkPolicy);
        appHelpText= (KcsTextView)findViewById(R.id.help_txtAppHelp);
        // This screen is the single click listener, so onClick must compare the clicked view with
        // each field.
        appUseInstructionText.setOnClickListener(activity);
        workPolicyText.setOnClickListener(activity);
        privacyPolicyText.setOnClickListener(activity);
        appHelpText.setOnClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        // Privacy and work policy share one screen and differ only in the INTENT_ABOUTUSTYPE
        // value.
        if(v ==privacyPolicyText){
            Intent in = new Intent(activity,ActAboutUs.class);
            in.putExtra("INTENT_ABOUTUSTYPE","PRIVACYPOLICY");
            AppUtils.startActivity(in, activity);
        } else if(v ==appUseInstructionText){
            // This entry passes both a boolean flag and a type string.
            Intent in = new Intent(activity,ActAppUseInstruction.class);
            in.putExtra("APPUSERINSTRUCTION",true);
            in.putExtra("INTENT_ABOUTUSTYPE","APPUSERINSTRUCTION");
            AppUtils.startActivity(in, activity);
        } else if(v == workPolicyText){
            Intent in = new Intent(activity,ActAboutUs.class);
            in.putExtra("INTENT_ABOUTUSTYPE","WORKPOLICY");
            AppUtils.startActivity(in, activity);
        }else if(v == appHelpText){
            Intent in = new Intent(activity,ActHelpApp.class);
            AppUtils.startActivity(in, activity);
        }
    }

    @Override
    public void onBackPressed() {
        // Back press and the toolbar arrow both close the screen through AppUtils.closeActivity.
        AppUtils.closeActivity(activity);
    }
}
