/*
 * Shows a paged list of past exams and opens an exam's detail screen when its row is tapped.
 * Paging state lives on the activity: getItemViewType reads its pageNumber, totalPages and
 * isLoading fields to decide whether the last position is a footer. Binding that footer calls
 * activity.loadExams(false, false) to fetch the next page. Exam rows show the name, the score as a
 * percentage, a result text derived from the score, and the start time as "dd/MM/yy".
 */
package com.sybetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActExamHistory;
import com.sybetro.activity.ActExaminationDetail;
import com.sybetro.model.Model_Exam;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class ExamHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions index this list directly, and the last index may be drawn as the footer.
     */
    private final ArrayList<Model_Exam> exams;
    private final LayoutInflater inflater;
    private ActExamHistory activity;

    public ExamHistoryAdapter(ActExamHistory activity, ArrayList<Model_Exam> exams) {
        this.activity = activity;
        this.exams = exams;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: exam row, 0: loading footer
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_examhistory, parent, false);
            return new ExamViewHolder(view);
        } else if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_recyclerview_footer, parent, false);
            return new ExamFooterViewHolder(view);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A footer holder triggers the next page load when bound. While isLoading is true,
        // getItemViewType yields no footer, so rebinding does not request the same page again.
        if (holder instanceof ExamViewHolder) {
            ExamViewHolder examViewHolder = (ExamViewHolder) holder;
            // Declared final so the click listener below can capture the exam of this row.
            final Model_Exam exam = exams.get(position);
            examViewHolder.fullNameText.setText(exam.ExamFullName);
            examViewHolder.examNameText.setText(exam.ExamName);
            examViewHolder.scoreText.setText(exam.ExamScore + "%");
            // ExamScore is a string: it is parsed as a double and then truncated, so "72.9"
            // becomes 72 before getResultText sees it. A non-numeric score throws
            // NumberFormatException during binding.
            examViewHolder.resultText.setText(AppUtils.getResultText((int) Double.parseDouble(exam.ExamScore)));
            examViewHolder.dateText.setText((AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "dd/MM/yy", exam.StartTime)));
            // The root view's id is set to the row position.
            examViewHolder.rootLayout.setId(position);
            examViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exam is serialized to JSON with Gson and passed as a string extra,
                    // together with an ExaminationHistory flag set to true.
                    Intent intent = new Intent(activity, ActExaminationDetail.class);
                    intent.putExtra("ExaminationHistory", true);
                    intent.putExtra("INTENT_EXAMJSON", new Gson().toJson(exam));
                    AppUtils.startActivity(intent, activity);
                }
            });
        } else if (holder instanceof ExamFooterViewHolder) {
            // reaching the footer loads the next page
            activity.loadExams(false, false);
        }
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    /**
     * Type 0 (footer) is returned only for the last position, and only when pageNumber has not
     * passed totalPages and nothing is loading. Example: 3 exams, page 1 of 2, not loading:
     * positions 0 and 1 are rows and position 2 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Once pageNumber is past totalPages there is nothing left to fetch. For example, with
        // page 3 of 2, every position is a normal row.
        if (activity.pageNumber > activity.totalPages)
            return 1;
        else if (activity.isLoading)
            return 1;
        else
            return isLastItem(position) ? 0 : 1;
    }

    /**
     * With an empty list, size() - 1 is -1, so no position counts as last and no footer appears.
     */
    private boolean isLastItem(int position) {
        return position == exams.size() - 1;
    }

    class ExamFooterViewHolder extends RecyclerView.ViewHolder {
        public ExamFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ExamViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        KcsTextView fullNameText;
        KcsTextView examNameText;
        KcsTextView scoreText;
        KcsTextView resultText;
        KcsTextView dateText;

        public ExamViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rowexamhistory_rltvMain);
            fullNameText = itemView.findViewById(R.id.rowexamhistory_txtExamFullNAme);
            examNameText = itemView.findViewById(R.id.rowexamhistory_txtExamName);
            scoreText = itemView.findViewById(R.id.rowexamhistory_txtPercentage);
            resultText = itemView.findViewById(R.id.rowexamhistory_txtResult);
            dateText = itemView.findViewById(R.id.rowexamhistory_txtDate);
        }
    }
}
