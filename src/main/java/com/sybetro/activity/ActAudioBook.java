/*
 * Plays a sutra's gathas as an audiobook list. The sutra, with its gatha list attached, arrives as
 * Gson JSON in the INTENT_MODEL_SUTRA extra, and a GathaAdapter renders the gathas. The adapter is
 * built with this screen as its scroll listener, and its player is released whenever the screen
 * pauses.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.GathaAdapter;
import com.sybetro.model.Model_Sutra;

public class ActAudioBook extends AppCompatActivity implements GathaAdapter.GathaScrollListener {
    private ActAudioBook activity;
    LinearLayoutManager layoutManager;
    SLPApp app;
    RecyclerView recyclerView;

    GathaAdapter adapter;
    Model_Sutra sutra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_book);
        activity = this;
        app = (SLPApp) getApplicationContext();

        // Gson returns null for a null extra, and the screen then shows a toast and builds no
        // adapter.
        sutra = new Gson().fromJson(getIntent().getStringExtra("INTENT_MODEL_SUTRA"), Model_Sutra.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.audiobook_toolbar);

        // The two-argument getColor with a theme exists only from API 23 on.
        toolbar.setBackgroundColor(getResources().getColor(R.color.blue, null));
        toolbar.setTitle("Audiobook");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.sel_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.audio_rv_gathalist);

        if (sutra != null) {

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // This screen is passed twice, as the context and as the GathaScrollListener, together
            // with the list it scrolls.
            adapter = new GathaAdapter(this, app, this, recyclerView);
            adapter.setGathas(sutra.mListGatha);
            recyclerView.setAdapter(adapter);
        }else
        {
            Toast.makeText(this, "No data available", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // no adapter exists when the sutra could not be read
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }

    @Override
    public void scrollTo(int position) {
        // Scrolls one row past the reported position: a report of 3 brings row 4 into view.
        // layoutManager is set in the same branch that creates the adapter.
        layoutManager.scrollToPosition(position + 1);
    }
}
