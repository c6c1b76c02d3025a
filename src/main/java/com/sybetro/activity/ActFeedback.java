/*
 * Shows the feedback survey for the stored user name in a WebView, with a loading dialog until the
 * page reports full progress. A navigation to a link containing a set word closes the screen
 * instead of loading it.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.LoadingDialog;

public class ActFeedback extends AppCompatActivity {
    ActFeedback activity;
    private String userName, password;
    SLPApp app;
    private Tracker tracker;
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        activity = this;
        app = (SLPApp) getApplicationContext();
        setupViews();
    }

    private void setupViews() {
        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Feedback");
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.feedback_toolbar);
        toolbar.setTitle(R.string.Feedback_header);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.sel_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebView id_webview = (WebView) findViewById(R.id.feedback_webview);
        // The user name is URL-encoded, so spaces or '&' in it cannot break the query string.
        String url = "https://survey.example/WebSurvey/WebSurvey?UserName="
                + Uri.encode(userName) + "&From=Mobile";
        Log.i("url", "url=" + url);
        id_webview.getSettings().setBuiltInZoomControls(false);
        // Cache and history are cleared, so each visit loads the survey fresh.
        id_webview.clearCache(true);
        id_webview.clearHistory();

        id_webview.getSettings().setJavaScriptEnabled(true);
        id_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        id_webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress reaches 100 once the page has loaded, and only then is the dialog
                // dismissed.
                if (progress >= 100)
                    dismissProgress();
            }
        });
        id_webview.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {

                // Returning true stops the WebView from loading that URL while the screen closes;
                // any other link loads inside the WebView.
                if (newUrl.contains("google")) {
                    AppLog.log("  Url", newUrl);
                    AppUtils.closeActivity(activity);
                    return true;
                } else {
                    return false;
                }
            }

            public void onPageFinished(WebView view, String pageUrl) {
            }
        });
        showProgress(this);
        id_webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(activity);
    }

    // dismissProgress skips a finishing screen, so a dialog still up goes with the screen.
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showProgress(Activity activity) {
        // A screen that is closing gets no dialog.
        if (activity.isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity, "", false);
        }
        // Shows the dialog only if it is not already showing, so repeated calls do not stack
        // dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }

        }
    }
}
