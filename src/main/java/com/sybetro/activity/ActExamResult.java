/*
 * Shows the outcome of a finished exam: the result JSON and percentage arrive as intent extras
 * from the screen that started this one, the JSON is parsed into ModelExamResult in onCreate, and
 * initViews then fills the labels and the result list. Views are looked up only after the extras
 * are read, because the percentage label and the score fields are filled as they are found. The OK
 * button moves on to the exam history screen.
 */
package com.sybetro.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.adapter.ExamResultAdapter;
import com.sybetro.model.ModelExamResult;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class ActExamResult extends AppCompatActivity {

	/**
	 * Kept exactly as passed in, so the label shows whatever text the caller sent, without any
	 * formatting.
	 */
	String percentage = "";

	KcsTextView percentageLabel, scoreLabel, scoreText, timeLabel, timeText,
			okButton;
	RecyclerView resultList;
	LinearLayoutManager layoutManager;
	ExamResultAdapter adapter;
	ModelExamResult examResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_exam_result);
		Toolbar toolbar = (Toolbar) findViewById(R.id.exam_toolbar);
		toolbar.setTitle("Result");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.sel_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Gson yields null when the extra is absent, which is why initViews checks examResult
		// before use.
		examResult = new Gson().fromJson(getIntent().getStringExtra(
				"INTENT_EXAMRESULTJSON"), ModelExamResult.class);
		percentage = getIntent().getStringExtra("INTENT_EXAM_PERCENTAGE");
		initViews();
	}

	private void initViews() {
		scoreLabel = (KcsTextView) findViewById(R.id.result_txtScoreLabel);
		scoreText = (KcsTextView) findViewById(R.id.result_txtscore);
		timeLabel = (KcsTextView) findViewById(R.id.result_txtTimeLabel);
		timeText = (KcsTextView) findViewById(R.id.result_txtTime);
		resultList = (RecyclerView) findViewById(R.id.result_revycleview);
		layoutManager = new LinearLayoutManager(this);
		resultList.setLayoutManager(layoutManager);
		okButton = (KcsTextView) findViewById(R.id.result_txtOk);
		percentageLabel = (KcsTextView) findViewById(R.id.result_txtPercentageLabel);
		percentageLabel.setText("Percentage: " + percentage + " %");
		// Without a result or with an empty list, the list, score and time stay blank and only the
		// percentage is shown.
		if (examResult != null && examResult.getResult().size() > 0) {
			adapter = new ExamResultAdapter(this);
			adapter.setResults((ArrayList) examResult.getResult());
			resultList.setAdapter(adapter);
			// The totals are read from the first entry only; for example a total score of 7 and 10
			// questions shows "7/10".
			scoreText.setText(examResult.getResult().get(0)
					.getTotalScoreCount().toString()
					+ "/"
					+ examResult.getResult().get(0).getTotalQuestionCount()
							.toString());
			timeText.setText(examResult.getResult().get(0).getExamTime());
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openActivity(ActExamResult.this, ActExamHistory.class);
			}
		});
	}
}
