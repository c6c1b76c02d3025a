/*
 * Lists the result of each question of an exam, each row showing the question text and
 * "score/question count". The results list is null until setResults is called, and getItemCount
 * reads results.size(), so setResults must run before the RecyclerView queries the adapter.
 * setResults does not call notifyDataSetChanged itself.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActExamResult;
import com.sybetro.model.ModelExamResultResponse;

import java.util.ArrayList;

public class ExamResultAdapter extends RecyclerView.Adapter<ExamResultAdapter.ResultViewHolder> {

    ActExamResult activity;
    /**
     * Stays null until setResults assigns it.
     */
    ArrayList<ModelExamResultResponse> results;

    public ExamResultAdapter(ActExamResult activity) {
        this.activity = activity;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_result, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        final ModelExamResultResponse result = results.get(position);
        holder.titleText.setText(result.getQuestion());
        // For example, a scoreCount of 3 and a questionCount of 5 show "3/5".
        holder.scoreText.setText(result.getScoreCount() + "/" + result.getQuestionCount());

    }

    /**
     * The list is stored as given; no redraw is requested here.
     */
    public void setResults(ArrayList<ModelExamResultResponse> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setResults has not been called yet.
        return results.size();
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        private final KcsTextView titleText;
        private final KcsTextView scoreText;

        public ResultViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.row_result_title);
            scoreText = view.findViewById(R.id.row_result_score);
        }
    }
}
