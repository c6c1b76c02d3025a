/*
 * Shows one text row per Model_Answer for a sequence question inside ActExaminationDetail. When
 * activity.isExamHistory is true, a row shows the saved UserAnswer and its main layout is
 * disabled; otherwise it shows LeftAns. The answers list is public and is read on every bind, so a
 * change to it appears once the rows are bound again.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActExaminationDetail;
import com.sybetro.model.Model_Answer;

import java.util.ArrayList;

public class FindSequenceAdapter extends RecyclerView.Adapter
{
    ActExaminationDetail activity;
    public ArrayList<Model_Answer> answers;
    public FindSequenceAdapter(ActExaminationDetail activity,ArrayList<Model_Answer> answers)
    {
        this.activity = activity;
        this.answers = answers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_findsequence, parent, false);
        return new FindSequenceViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        FindSequenceViewHolder vHolder = (FindSequenceViewHolder) holder;

        // The activity flag is read at each bind, not stored, so both modes go through this one
        // adapter.
        if(activity.isExamHistory)
        {
            vHolder.mainLayout.setEnabled(false);
            vHolder.textView.setText(answers.get(position).UserAnswer);
        }
        else vHolder.textView.setText(answers.get(position).LeftAns);
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    class FindSequenceViewHolder extends RecyclerView.ViewHolder
    {
        KcsTextView textView;
        LinearLayout mainLayout;

        public FindSequenceViewHolder(View view)
        {
            super(view);

            textView = (KcsTextView) view.findViewById(R.id.row_findseq_textView);
            mainLayout = (LinearLayout) view.findViewById(R.id.row_findseq_lnrMain);
        }
    }
}
