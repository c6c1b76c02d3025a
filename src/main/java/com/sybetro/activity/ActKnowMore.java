/*
 * Shows a related-content web page with a progress bar, plus four text links that each open
 * another app. onCreate wires the toolbar and links, shows the progress bar, then loads the page
 * with JavaScript enabled through KnowMoreWebClient. That client keeps link navigation inside the
 * WebView and hides the bar once a page finishes. onClick sends each link, matched by view id, to
 * openAppPage, which launches the app if it is installed or falls back to its store web page.
 */
package com.sybetro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;

public class ActKnowMore extends AppCompatActivity implements View.OnClickListener {

    SLPApp slpApp;
    /**
     * Each of these four views routes its click to onClick, which matches on its layout id.
     */
    KcsTextView jainOnlineView, jainHousingView, mahamantraView, kbgView;

    WebView webView;
    ProgressBar progressBar;

    /**
     * Set in onCreate before loading; only that first address is kept here, and later navigations
     * do not update it.
     */
    String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_know_more);

        slpApp = (SLPApp) getApplicationContext();

        Toolbar toolBar = (Toolbar) findViewById(R.id.knowmore_toolbar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.blue));
        toolBar.setTitle(R.string.knowmoretitle);
        this.setSupportActionBar(toolBar);

        webView = (WebView) findViewById(R.id.wvKnowMore);
        progressBar = (ProgressBar) findViewById(R.id.pbRelatedApp);

        jainOnlineView = (KcsTextView) findViewById(R.id.knowmore_txt_jainOnline);
        jainHousingView = (KcsTextView) findViewById(R.id.knowmore_txt_jainHousin);
        mahamantraView = (KcsTextView) findViewById(R.id.knowmore_txt_mahamantra);
        kbgView = (KcsTextView) findViewById(R.id.knowmore_txt_kbg);

        jainOnlineView.setOnClickListener(this);
        jainHousingView.setOnClickListener(this);
        mahamantraView.setOnClickListener(this);
        kbgView.setOnClickListener(this);

        // Shown before the load starts; only onPageFinished hides it, so it stays up until the
        // first page completes.
        progressBar.setVisibility(View.VISIBLE);

        url = "https://www.portal.example/mobile.asp";

        webView.setWebViewClient(new KnowMoreWebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_act_level, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_close:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.knowmore_txt_jainOnline:
                openAppPage("org.jainonline.jainonline", "https://play.google.com/store/apps/details?id=org.jainonline.jainonline&hl=en_IN");
                break;
            case R.id.knowmore_txt_jainHousin:
                openAppPage("com.housieapps.jain.housie", "https://play.google.com/store/apps/details?id=com.housieapps.jain.housie&hl=en_IN");
                break;
            case R.id.knowmore_txt_mahamantra:
                openAppPage("com.JainOnline.ManglikAR", "https://play.google.com/store/apps/details?id=com.JainOnline.ManglikAR");
                break;
            case R.id.knowmore_txt_kbg:
                openAppPage("com.jainonline.jain.gk.knowledge.quiz.kbg", "https://play.google.com/store/apps/details?id=com.jainonline.jain.gk.knowledge.quiz.kbg&hl=en_IN");
                break;
            default:
                break;
        }
    }

    // Launches the installed app, or opens its store page when it is not installed
    void openAppPage(String packageName, String webUrl) {
        // A null result means no launchable activity exists for that package on this device, which
        // sends the user to the web URL instead.
        Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
        if (i != null)
            startActivity(i);
        else {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(webUrl));
            // CLEAR_TOP, NEW_TASK and NO_ANIMATION start the view target in a new task without a
            // transition animation.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
            );
            startActivity(i);
        }
    }

    private class KnowMoreWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView rather
            // than handing it to an outside browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Fires for every finished page, including pages reached by links, but nothing shows
            // the bar again after the first load.
            progressBar.setVisibility(View.GONE);
        }
    }

}
