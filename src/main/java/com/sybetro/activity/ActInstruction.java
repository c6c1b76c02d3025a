/*
 * Shows the general instructions in a WebView, choosing a bundled HTML asset from the stored
 * user's Language value. The boolean APPUSERINSTRUCTION extra sets the mode. When it is true, the
 * screen is a revisit with a toolbar back arrow and no skip view, and leaving simply closes it.
 * When it is false, skip and back both move on to ActAppUseInstruction and finish this activity.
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

public class ActInstruction extends AppCompatActivity {
    private ActInstruction instructionActivity;
    private SLPApp slpApp;
    private KcsTextView skipView;
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_generalinstruction);
        instructionActivity = this;
        slpApp = (SLPApp) getApplicationContext();
        setupViews();
    }

    private void setupViews() {
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("General Instruction");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        skipView = (KcsTextView) findViewById(R.id.generalinstruction_btnSkip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        Toolbar toolBar = (Toolbar) findViewById(R.id.generalinst_toolbar);
        toolBar.setTitle(R.string.General_Instruction_header);
        setSupportActionBar(toolBar);
        // Defaults to false, so a launch without the extra stays in first-run mode with the skip
        // view visible.
        if (getIntent().getBooleanExtra("APPUSERINSTRUCTION", false)) {
            skipView.setVisibility(View.GONE);
            toolBar.setNavigationIcon(R.drawable.sel_back);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        WebView wv = (WebView) findViewById(R.id.generalinstruction_WebView);

        Model_UserInfo userInfo = slpApp.userInfoDao.findUserInfo();
        // Language "1", "2" and "3" pick the hindi, gujrati and english assets; any other value
        // loads nothing and leaves the WebView blank, while a missing user record falls back to
        // the hindi page.
        if (userInfo != null) {
            if (userInfo.Language.equalsIgnoreCase("1")) {
                wv.loadUrl("file:///android_asset/hindi_instruction.html");
            } else if (userInfo.Language.equalsIgnoreCase("2")) {
                wv.loadUrl("file:///android_asset/gujrati_instruction.html");
            } else if (userInfo.Language.equalsIgnoreCase("3")) {
                wv.loadUrl("file:///android_asset/english_instruction.html");
            }
        }
        else{
            wv.loadUrl("file:///android_asset/hindi_instruction.html");
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the same extra again, so back and skip follow the mode chosen at creation.
        if (getIntent().getBooleanExtra("APPUSERINSTRUCTION", false)) {
            AppUtils.closeActivity(instructionActivity);
        } else {
            Intent intent = new Intent(instructionActivity, ActAppUseInstruction.class);
            // Passes false on to the next screen; finish() drops this screen from the back stack,
            // so it is not shown again from the next one.
            intent.putExtra("APPUSERINSTRUCTION", false);
            AppUtils.startActivity(intent, instructionActivity);
            finish();
        }

    }
}
