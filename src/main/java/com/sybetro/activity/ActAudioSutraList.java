/*
 * Lists the sutras of one level from the local store and fetches them from the server when the
 * store has none. Tapping a sutra fetches its gathas and opens ActAudioBook with them. The fetch
 * chain runs onResume, loadSutras, fetchSutraList, onSutraListLoaded, fetchGathaList,
 * onGathaListLoaded and then loadSutras again once the store is filled. A Status of "1" in either
 * response clears the login data and leads to ActLogin. A second path, openGatha, downloads any
 * missing pad audio files with AudioDownloadTask and then opens a practice screen. The permission
 * methods reach that path through the pending fields.
 */
package com.sybetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.AudioSutraAdapter;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_Sutra;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ActAudioSutraList extends AppCompatActivity implements AudioSutraAdapter.OnSutraClickListener
{

    /**
     * Position of the last tapped sutra, passed along as the index of the gatha fetch.
     */
    int selectedIndex = 0;
    /**
     * Set in onSutraClick and never cleared in this class, so from then on each gatha response
     * opens ActAudioBook instead of reloading the list.
     */
    boolean openAudioBookPending = false;
    String writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    private ActAudioSutraList activity;
    private RecyclerView recyclerView;
    private AudioSutraAdapter sutraAdapter;
    private ArrayList<Model_Sutra> sutras;
    private String levelId;
    private String userName, password;
    private Tracker tracker;
    /**
     * Written by findFirstIncomplete. Neither field is reset between scans.
     */
    private String firstIncompleteGathaId = "";
    private String firstIncompleteSutraId = "";
    /**
     * Values that openPendingGatha hands to openGatha once storage permission is granted.
     */
    private String pendingGathaId = "";
    private String pendingSutraId = "";
    private String pendingPadlogType = "";
    LinearLayoutManager layoutManager;
    /**
     * Passed to findSutrasByLevelId as the list filter.
     */
    public String padlogType;
    /**
     * Created on first use in showProgress and reused after that.
     */
    private LoadingDialog progressDialog;
    SLPApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_sutralist);
        activity = this;
        app = (SLPApp) getApplicationContext();
        initViews();

    }

    private void initViews() {
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Sutra List");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The key includes its trailing space, the same key that openGatha and onDownloadFinished
        // write for ActPunravartan.
        padlogType = getIntent().getStringExtra("INTENT_PADLOG_TYPE ");
        // Saved credentials are sent with every request. An empty string is used when none are
        // saved.
        userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
        password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");
        final Toolbar toolbar = (Toolbar) findViewById(R.id.audio_sutralist_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        recyclerView = (RecyclerView) findViewById(R.id.sutralist_recyclerView);

        toolbar.setTitle(R.string.selectSutra);
        setSupportActionBar(toolbar);

        // Created here but attached to the list only when loadSutras first builds the adapter.
        layoutManager = new LinearLayoutManager(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume refreshes progress flags after returning from a gatha or
        // audiobook screen.
        loadSutras();
    }

    private void fetchSutraList(final String levelId) {
        // The request shows a dialog that stays up after the response, matching the showDialog and
        // dismissOnResponse order in fetchGathaList.
        WebRequester webRequester = new WebRequester(activity, true, false);
        try {
            WebApi.getSutra(webRequester, userName, password, levelId, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    onSutraListLoaded(response, levelId);

                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, true, 3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            e.printStackTrace();
        }
    }


    public void onSutraListLoaded(String response, String levelId) {
        // A Status of "1" counts as a failed session. When the dialog's callback gets tv1 and no
        // tv2, a new task is started on ActLogin and this screen finishes.
        if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
            AppUtils.clearLoginData(activity);
            String errorText = AppUtils.getJsonValue("Errortext", response);
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errorText, true, 3, new TextViewsCallback() {
                @Override
                public void onViewsSelected(View view, KcsTextView tv1, KcsTextView tv2) {
                    if (tv2 == null && tv1 != null) {
                        Intent intent = new Intent(activity, ActLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.startActivity(intent, activity);
                        finish();
                    }
                }
            });
            return;

        }

        try {
            Model_Main main = AppUtils.parseJson(new Model_Main(), response);
            // After saving, the store's pending sutra, if any, has its gathas fetched without a
            // dialog, and the list reloads via onGathaListLoaded. Otherwise the progress dialog is
            // hidden and the stored list shown here (an empty one would only fetch again).
            if (main.aryListSutra != null) {
                // The sutras are saved under the level before the store is queried, so
                // findFirstIncompleteSutra sees the new rows.
                app.sutraDao.saveSutras(main.aryListSutra, levelId);
                Model_Sutra sutra = app.sutraDao.findFirstIncompleteSutra();
                if (sutra != null) {
                    fetchGathaList(sutra, sutra.SutraId, false, true, selectedIndex);
                } else {
                    WebRequester.dismissLoading();
                    if (main.aryListSutra.size() > 0) loadSutras();
                }
            }

        } catch (XmlPullParserException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);

        } catch (IOException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
        }
    }

    /**
     * showDialog and dismissOnResponse go straight to WebRequester. The sutra is passed through so
     * that onGathaListLoaded can attach the gathas and send it to ActAudioBook.
     */
    public void fetchGathaList(final Model_Sutra sutra, final String sutraId, final boolean showDialog, final boolean dismissOnResponse, final int index) {
        WebRequester webRequester = new WebRequester(activity, showDialog, dismissOnResponse);
        try {
            WebApi.getGatha(webRequester, userName, password, sutraId, new ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    AppLog.log("WebCalls", response);
                    onGathaListLoaded(response, sutraId, index, sutra);
                }

                @Override
                public void onError(String error) {
                    AppLog.log("WebCalls", error);
                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, false, 3, null);
                }
            });
        } catch (JSONException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
            e.printStackTrace();
        }
    }

    /**
     * Handles Status "1" the same way as onSutraListLoaded.
     */
    public void onGathaListLoaded(String response, String sutraId, int index, Model_Sutra sutra) {
        if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1")) {
            AppUtils.clearLoginData(activity);
            String errorText = AppUtils.getJsonValue("Errortext", response);
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errorText, true, 3, new TextViewsCallback() {
                @Override
                public void onViewsSelected(View view, KcsTextView tv1, KcsTextView tv2) {
                    if (tv2 == null && tv1 != null) {
                        Intent intent = new Intent(activity, ActLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);

                        AppUtils.startActivity(intent, activity);
                        finish();
                    }
                }
            });
            return;

        }

        try {
            Model_Main main = AppUtils.parseJson(new Model_Main(), response);
            if (main.aryListGatha != null) {
                // The gathas are stored before either branch, so the store holds them whether the
                // audiobook opens or the list reloads.
                app.gathaDao.saveGathas(main.aryListGatha, sutraId, app);
                if (openAudioBookPending) {
                    // The fetched gathas are attached to the sutra, which is sent as JSON for
                    // ActAudioBook to read back.
                    sutra.mListGatha = main.aryListGatha;
                    Intent intent = new Intent(activity, ActAudioBook.class);
                    intent.putExtra("INTENT_MODEL_SUTRA", new Gson().toJson(sutra));
                    startActivity(intent);
                } else
                    loadSutras();
            }
        } catch (XmlPullParserException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
        } catch (IOException e) {
            AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false, 3, null);
        }
    }

    private void loadSutras() {
        levelId = getIntent().getStringExtra("INTENT_LEVELID");
        // A null or empty result leads to a fetch, whose success path calls this method again
        // after saving.
        sutras = app.sutraDao.findSutrasByLevelId(padlogType, "20", levelId);
        if (sutras != null && sutras.size() > 0) {
            findFirstIncomplete();
            // The adapter is built once. Later reloads swap its list and notify it.
            if (sutraAdapter == null) {
                sutraAdapter = new AudioSutraAdapter(activity,app, this);
                sutraAdapter.setSutras(sutras);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(sutraAdapter);
            } else {
                sutraAdapter.setSutras(sutras);
                sutraAdapter.notifyDataSetChanged();
            }
        } else {
            fetchSutraList(levelId);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sutralist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_close) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AppUtils.closeActivity(activity);
    }

    /**
     * Finds the first sutra whose CompleteFlag is "False" (ignoring case) and records its id. If
     * that sutra has gathas, it records the first gatha whose localCompleteFlag is "False" and
     * stops. If the sutra has no gathas, the scan moves on and the sutra id is overwritten.
     * Example: flags [True, False with no gathas, False with g1 True and g2 False] give the third
     * sutra and g2. If all of that sutra's gathas are complete, the scan stops and leaves the
     * gatha id as it was.
     */
    public void findFirstIncomplete() {
        int sutraSize = sutras.size();
        for (int sutraCount = 0; sutraCount < sutraSize; sutraCount++) {
            if (sutras.get(sutraCount).CompleteFlag.equalsIgnoreCase("False")) {
                firstIncompleteSutraId = sutras.get(sutraCount).SutraId;

                if (sutras.get(sutraCount).mListGatha != null && sutras.get(sutraCount).mListGatha.size() > 0) {
                    int gathaSize = sutras.get(sutraCount).mListGatha.size();

                    for (int gathaCount = 0; gathaCount < gathaSize; gathaCount++) {
                        if (sutras.get(sutraCount).mListGatha.get(gathaCount).localCompleteFlag.equalsIgnoreCase("False")) {
                            firstIncompleteGathaId = sutras.get(sutraCount).mListGatha.get(gathaCount).GathaId;
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    private void openGatha(String sutraId, String gathaId, String padlogType) {
        // A download is skipped as soon as any one pad's file is found on disk. With no pads at
        // all, the task still runs and then opens the screen.
        ArrayList<Model_Pad> pads = app.padDao.findPadsByGathaId(gathaId);
        boolean isRequireDownload = true;

        for (Model_Pad pad : pads) {
            String path = AppUtils.getAudioFilePath(pad.Audiofile);
            if (AppUtils.getExistingFile(path) != null) {
                isRequireDownload = false;
                break;
            }
        }

        if (isRequireDownload) {

            // The network is checked only when something must be downloaded, so stored files still
            // open offline.
            if (!AppUtils.isNetworkAvailable(activity)) {
                AppUtils.showMessageDialog(activity, activity.getResources().getString(R.string.app_name),
                        activity.getResources().getString(R.string.msg_internet_unavailable_msg), false, 3, null);
                return;
            }
            new AudioDownloadTask(sutraId, gathaId, padlogType).execute(new String[]{sutraId, gathaId});
        } else {
            // A non-empty padlogType opens ActPunravartan. Otherwise ActSutraGokho opens with
            // request code 225.
            if (padlogType != null && padlogType.length() > 0) {
                Intent intent = new Intent(activity, ActPunravartan.class);
                intent.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
                intent.putExtra("INTENT_SUTRAID", sutraId);
                intent.putExtra("INTENT_GATHAID", gathaId);
                AppUtils.startActivity(intent, activity);
            } else {
                Intent intent = new Intent(activity, ActSutraGokho.class);
                intent.putExtra("INTENT_SUTRAID", sutraId);
                intent.putExtra("INTENT_GATHAID", gathaId);
                AppUtils.startActivityForResult(intent, 225, activity);
            }
        }
    }

    /**
     * Does nothing for a finishing activity, where a dialog could not be shown, and reuses one
     * dialog so repeat calls do not stack.
     */
    public void showProgress(final Activity activity) {
        if (activity.isFinishing())
            return;
        if (progressDialog == null)
            progressDialog = new LoadingDialog(activity, "", false);

        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Skips the dismiss while finishing, matching the guard in showProgress.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
            progressDialog.dismiss();
    }

    @Override
    public void onSutraClick(int position, Model_Sutra model) {
        selectedIndex = position;
        openAudioBookPending = true;
        // Shows a dialog that closes on the response, and sets the flag first so the response
        // opens the audiobook.
        fetchGathaList(sutras.get(position), sutras.get(position).SutraId, true, true, position);
    }

    /**
     * Looks up the gatha's pads in the constructor, on the calling thread. It shows the progress
     * dialog before the background work, downloads each missing file one after another, and then
     * hides the dialog and opens the practice screen.
     */
    class AudioDownloadTask extends AsyncTask {
        int index = 0;
        String gathaId, sutraId;
        String padlogType;
        ArrayList<Model_Pad> pads;
        String localPath;

        public AudioDownloadTask(String sutraId, String gathId, String padlogTyp) {
            this.gathaId = gathId;
            this.sutraId = sutraId;
            padlogType = padlogTyp;

            pads = app.padDao.findPadsByGathaId(gathId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadAudioFiles((String[]) params);
        }

        protected String downloadAudioFiles(String... ids) {
            int count;
            int totalRows = pads.size();
            // index advances after every pad, including failed ones, so one bad file does not stop
            // the rest.
            while (index < totalRows) {
                try {
                    System.out.println("Current:  " + index + "\t\tRows: " + pads.size());
                    localPath = AppUtils.getAudioFilePath(pads.get(index).Audiofile);
                    // Files already on disk are skipped, so a rerun fetches only what is missing.
                    if (AppUtils.getExistingFile((localPath)) == null) {
                        URL urlCon = new URL(pads.get(index).Audiofile);
                        URLConnection connection = urlCon.openConnection();
                        connection.connect();
                        connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(urlCon.openStream(), 512);

                        OutputStream output = new FileOutputStream(localPath);

                        byte data[] = new byte[512];

                        // Copies the stream in 512-byte chunks until read returns -1.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.flush();
                        output.close();
                        input.close();
                    } else {
                        System.out.println("Current:  " + index + "\t\t in Rows: " + pads.size());
                    }
                    // Cleared after each pad, so the catch below deletes only the file that was
                    // being written when the failure happened.
                    localPath = null;
                } catch (Exception e) {
                    // a file cut short would pass for a stored one
                    if (localPath != null) new File(localPath).delete();
                }
                index++;
            }
            // Always returns null, so onDownloadFinished receives null.
            return null;

        }


        @Override
        protected void onPostExecute(Object object) {
            onDownloadFinished((String) object);
        }

        /**
         * Opens the screen however many downloads succeeded. Unlike openGatha, ActSutraGokho is
         * started here without a request code.
         */
        protected void onDownloadFinished(String url) {
            hideProgress();
            System.out.println("TYPE=: " + padlogType);
            if (padlogType != null && padlogType.length() > 0) {
                Intent intent = new Intent(activity, ActPunravartan.class);
                intent.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
                intent.putExtra("INTENT_SUTRAID", sutraId);
                intent.putExtra("INTENT_GATHAID", gathaId);
                AppUtils.startActivity(intent, activity);
            } else {
                Intent intent = new Intent(activity, ActSutraGokho.class);
                intent.putExtra("INTENT_SUTRAID", sutraId);
                intent.putExtra("INTENT_GATHAID", gathaId);

                AppUtils.startActivity(intent, activity);
                System.out.println("unused: " + url);
            }
        }
    }

    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, writeStoragePermission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 222 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(activity, new String[]{writeStoragePermission}, 222);

        } else {
            openPendingGatha();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 222: {
                // An empty result array is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPendingGatha();
                } else {
                    String message = getResources().getString(R.string.permission_writestorage);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 on, when the system would not show a rationale, as after a
                        // permanent denial, the message adds a pointer to the settings.
                        if (!shouldShowRequestPermissionRationale(writeStoragePermission)) {
                            message = message + " " + getResources().getString(R.string.permission_goto_setting);
                        }
                    }

                    AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
                            message, false, 5, new TextViewsCallback() {
                                @Override
                                public void onViewsSelected(View view, KcsTextView tv1, KcsTextView tv2) {
                                    if (tv2 == null && tv1 != null) {
                                        // Confirming the dialog runs the check again, so the
                                        // request repeats until permission is granted or the
                                        // dialog is dismissed another way.
                                        checkStoragePermission();
                                    }
                                }
                            });
                }
                return;
            }
        }
    }

    /**
     * Opens whatever the pending fields hold at the time of the call.
     */
    private void openPendingGatha() {
        openGatha(pendingSutraId, pendingGathaId, pendingPadlogType);
    }

}
