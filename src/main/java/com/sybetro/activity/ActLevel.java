/*
 * Lists all levels from levelsDao in a vertical RecyclerView and offers an exam-history link. The
 * "INTENT_PADLOG_TYPE " extra is read twice: once to pass into LevelAdapter and once to decide
 * whether the exam-history view shows. setupViews logs the screen view, reads the optional exam
 * type, stores the first incomplete level, sets up the toolbar and list, then wires the history
 * link. Back and the close menu item both leave through AppUtils.closeActivity.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.LevelAdapter;
import com.sybetro.model.Model_Levels;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists the levels from levelsDao. The "INTENT_PADLOG_TYPE " extra decides whether exam history is
 * shown and is also passed to LevelAdapter.
 */
public class ActLevel extends AppCompatActivity {
    SLPApp slpApp;
    /**
     * Stays null unless the launching intent carries INTENT_EXAMTYPE.
     */
    public String examType;
    /**
     * Filled in setupViews from levelsDao.getFirstIncompleteLevel before the list is built.
     */
    public Model_Levels selectedLevel;

    private ActLevel levelActivity;
    private RecyclerView recyclerView;
    private LevelAdapter levelAdapter;
    private Tracker tracker;
    private KcsTextView examHistoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_level);
        levelActivity = this;
        slpApp = (SLPApp) getApplicationContext();
        setupViews();
    }

    private void setupViews() {
        tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
        tracker.setScreenName("Level");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        examHistoryView = (KcsTextView) findViewById(R.id.act_txt_examhistory);
        if (getIntent().getExtras() != null && getIntent().getStringExtra("INTENT_EXAMTYPE") != null) {
            examType = getIntent().getStringExtra("INTENT_EXAMTYPE");
        }

        // Looked up before loadLevels, so it is already set when the adapter is created.
        selectedLevel = slpApp.levelsDao.getFirstIncompleteLevel();
        Toolbar toolBar = (Toolbar) findViewById(R.id.level_toolbar);
        toolBar.setTitle(R.string.level_header);
        setSupportActionBar(toolBar);

        recyclerView = (RecyclerView) findViewById(R.id.level_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(levelActivity);
        recyclerView.setLayoutManager(llm);
        loadLevels();
        // Exam history is shown only for examination requests
        if (getIntent().getStringExtra("INTENT_PADLOG_TYPE ") .equals("Examination") )
        {
            examHistoryView.setVisibility(View.VISIBLE);
        }
        else
        {
            examHistoryView.setVisibility(View.GONE);
        }

        // The listener is set in both modes; while the view is GONE it cannot be tapped.
        examHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    AppUtils.openActivity(levelActivity, ActExamHistory.class);
            }
        });
    }

    private void loadLevels() {
        ArrayList<Model_Levels> levels = slpApp.levelsDao.getAllLevels();
        // A null or empty list leaves the RecyclerView with no adapter, so the screen shows no
        // rows.
        if (levels != null && levels.size() > 0) {
            // The adapter receives the same mode extra that the history check uses, plus the app
            // object.
            levelAdapter = new LevelAdapter(levelActivity, levels, getIntent().getStringExtra("INTENT_PADLOG_TYPE "), slpApp);
            recyclerView.setAdapter(levelAdapter);
        }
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
    public void onBackPressed() {
        // Replaces the default finish so this screen leaves through AppUtils.closeActivity; the
        // close menu item routes here too.
        AppUtils.closeActivity(levelActivity);
    }
}
