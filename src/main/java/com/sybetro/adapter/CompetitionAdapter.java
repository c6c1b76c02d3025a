/*
 * Shows a list of competitions in a RecyclerView, one row per competition with its name and its
 * active, start and end dates, each converted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yy".
 * onCreateViewHolder can build a competition row (type 1) or a footer (type 0). getItemViewType
 * always returns 1, so only competition rows are created and bound. The adapter keeps the list it
 * is given, and getItemCount reads that list's current size.
 */
package com.sybetro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActCompetitionList;
import com.sybetro.model.Model_Competition;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are read from this list by position, so changes to it show on the next refresh.
     */
    private final ArrayList<Model_Competition> competitions;
    private final LayoutInflater inflater;
    private ActCompetitionList activity;

    public CompetitionAdapter(ActCompetitionList activity, ArrayList<Model_Competition> competitions) {
        this.activity = activity;
        this.competitions = competitions;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: competition row, 0: loading footer
        if (viewType == 1) {
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params without adding the view twice.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_competition, parent, false);
            return new CompetitionViewHolder(view);
        } else if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_recyclerview_footer, parent, false);
            return new CompetitionFooterViewHolder(view);
        } else {
            // Any type other than 0 or 1 stops with a RuntimeException.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CompetitionViewHolder) {
            CompetitionViewHolder competitionViewHolder = (CompetitionViewHolder) holder;
            // No footer row is ever inserted, so the adapter position is the list index.
            Model_Competition competition = competitions.get(position);
            // The active date follows its label on the same line, while the start and end dates
            // below go on a second line under their labels.
            competitionViewHolder.activeDateText.setText(("Active Date" + AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yy", competition.ActiveDateTime)));
            competitionViewHolder.competitionNameText.setText(competition.CompetitionName);
            competitionViewHolder.startDateText.setText("Start Date" + "\n" + (AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yy", competition.StartDateTime)));
            competitionViewHolder.endDateText.setText("End Date" + "\n" + AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yy", competition.EndDateTime));
        } else if (holder instanceof CompetitionFooterViewHolder) {
            // the footer has nothing to bind
        }
    }

    @Override
    public int getItemCount() {
        return competitions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A constant 1 means every position is a competition row, so the footer holder is never
        // requested by this adapter.
        return 1;
    }

    class CompetitionViewHolder extends RecyclerView.ViewHolder {
        KcsTextView activeDateText;
        KcsTextView competitionNameText;
        KcsTextView startDateText;
        KcsTextView endDateText;

        /**
         * The holder reuses the exam-history row ids: the name goes into txtExamName, the end date
         * into txtDate, the start date into txtPercentage and the active date into
         * txtExamFullNAme.
         */
        public CompetitionViewHolder(View itemView) {
            super(itemView);
            competitionNameText = itemView.findViewById(R.id.rowexamhistory_txtExamName);
            endDateText = itemView.findViewById(R.id.rowexamhistory_txtDate);
            startDateText = itemView.findViewById(R.id.rowexamhistory_txtPercentage);
            activeDateText = itemView.findViewById(R.id.rowexamhistory_txtExamFullNAme);
        }
    }

    /**
     * The footer row has no views to look up, so this holder only wraps the inflated layout.
     */
    class CompetitionFooterViewHolder extends RecyclerView.ViewHolder {
        public CompetitionFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
