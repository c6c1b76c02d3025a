/*
 * Shows the meaning of either one pad or a whole gatha. loadArth looks up the pad named by
 * INTENT_PADID. When one is found, its gatha comes from pad.GathaId; otherwise the gatha comes
 * from INTENT_GATHAID. The header joins the sutra name in the selected language with the gatha's
 * name. The meaning text and the image come from the pad when there is one, or from the gatha when
 * there is not. Every time the screen is created, a screen view is sent to analytics.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_Pad;
import com.sybetro.util.AppUtils;

/**
 * Meaning (Arth) screen. With "INTENT_PADID" it shows that pad's meaning and ArthImage; otherwise
 * the meaning and ArthImage of the gatha in "INTENT_GATHAID". The text is in the selected
 * language, under the sutra and gatha name.
 */
public class ActSutraArth extends AppCompatActivity {

    /**
     * This is kept so the navigation click listener can close this screen.
     */
    private ActSutraArth activity;
    SLPApp app;
    private Tracker tracker;

    KcsTextView sutraNameView, arthView;
    ImageView arthImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sutraarth);
        activity = this;
        app = (SLPApp) getApplicationContext();

        initViews();
    }

    private void initViews() {
        // A screen-view hit is sent each time this activity is created, including after
        // recreation.
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Sutra Arth");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Toolbar mToolbar = (Toolbar) findViewById(R.id.sutraarth_toolbar);
        mToolbar.setTitle(R.string.welcome_sutranoarth);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.sel_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sutraNameView = (KcsTextView) findViewById(R.id.sutraarth_txtSutraName);
        arthView = (KcsTextView) findViewById(R.id.sutraarth_txtArth);
        arthImage = (ImageView) findViewById(R.id.sutraarth_imgArth);

        loadArth();
    }

    /**
     * A pad (from the Gokho and Punravartan screens) shows its own meaning; a gatha (from the
     * sutra list) shows the gatha's meaning.
     */
    private void loadArth() {
        // Without "INTENT_PADID" the lookup finds no pad.
        Model_Pad pad = app.padDao.findPadById(getIntent().getStringExtra("INTENT_PADID"));
        // The gatha is read without a null check, so one of the two extras must lead to a stored
        // gatha.
        Model_Gatha gatha = app.gathaDao.getGatha(pad != null ? pad.GathaId : getIntent().getStringExtra("INTENT_GATHAID"));

        // The sutra name falls back to the plain SutraName when the name in the selected language
        // is empty.
        sutraNameView.setText(AppUtils.getSutraName(app, app.sutraDao.findSutraById(gatha.SutraId)) + " - " + gatha.Name);
        String imageUrl;
        if (pad != null) {
            // Passing true falls back to the English meaning, so a pad never shows a blank meaning
            // when only its English text exists.
            arthView.setText(AppUtils.getPadarthText(app, pad, true));
            imageUrl = pad.ArthImage;
        } else {
            // A language id of "" (none selected) picks the English text.
            arthView.setText(AppUtils.inLanguage(AppUtils.getLanguageId(app), gatha.ArthTextHindi, gatha.ArthTextGuj, gatha.ArthTextEng));
            imageUrl = gatha.ArthImage;
        }
        // The nopad drawable stands in while loading, for a null or empty address and on failure.
        // The image is drawn unrounded.
        app.imageLoader.displayImage(imageUrl, arthImage, AppUtils.getDisplayOptions(this, false, getResources().getDrawable(R.drawable.nopad)));
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(activity);
    }
}
