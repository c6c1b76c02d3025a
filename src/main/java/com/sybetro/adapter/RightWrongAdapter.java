/*
 * Shows a statement per answer with True and False radio buttons and stores the choice in
 * UserAnswer as the string "True" or "False". Each RadioGroup's id is set to its row position, so
 * the change listener writes to answers.get(radioGroup.getId()). When activity.isExamHistory is
 * true, the buttons are disabled and no listener is attached.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActExaminationDetail;
import com.sybetro.model.Model_Answer;

import java.util.ArrayList;

public class RightWrongAdapter extends RecyclerView.Adapter
{
    ArrayList<Model_Answer> answers;
    ActExaminationDetail activity;
    public RightWrongAdapter(ActExaminationDetail activity,ArrayList<Model_Answer> answers)
    {
        this.answers = answers;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_rightwrong, parent, false);
        return new RightWrongViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        RightWrongViewHolder vHolder = (RightWrongViewHolder) holder;

        vHolder.leftText.setText(answers.get(position).LeftAns);
        // The group's own id becomes the position. The button ids used by check stay unchanged, so
        // checking by button id still works.
        vHolder.radioGroup.setId(position);

        // A recycled row drops the listener of the row it showed before, then shows this row's
        // saved answer. An answer other than "True" or "False" (case ignored) leaves both unchecked.
        vHolder.radioGroup.setOnCheckedChangeListener(null);
        if("True".equalsIgnoreCase(answers.get(position).UserAnswer)) vHolder.radioGroup.check(R.id.row_rightwrong_rBtnTrue);
        else if("False".equalsIgnoreCase(answers.get(position).UserAnswer)) vHolder.radioGroup.check(R.id.row_rightwrong_rBtnFalse);
        else vHolder.radioGroup.clearCheck();

        // In history mode the buttons are read-only and only show the saved answer.
        if(activity.isExamHistory)
        {
            vHolder.trueButton.setEnabled(false);
            vHolder.falseButton.setEnabled(false);
            vHolder.radioGroup.setEnabled(false);
        }
        else vHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                // Any checkedId other than the True button is stored as "False". A cleared group
                // reports -1 and would be saved as False, which is why bind detaches the listener
                // before restoring or clearing the check.
                if(checkedId == R.id.row_rightwrong_rBtnTrue) answers.get(radioGroup.getId()).UserAnswer = "True";
                else answers.get(radioGroup.getId()).UserAnswer = "False";
            }
        });
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    class RightWrongViewHolder extends RecyclerView.ViewHolder
    {
        RadioGroup radioGroup;
        RadioButton falseButton,trueButton;
        KcsTextView leftText;
        RelativeLayout rootLayout;

        public RightWrongViewHolder(View view)
        {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.row_rightwrong_rltvMain);
            leftText = (KcsTextView) view.findViewById(R.id.row_rightwrong_txtDesc);
            radioGroup = (RadioGroup) view.findViewById(R.id.row_rightwrong_rGroup);
            falseButton = (RadioButton) view.findViewById(R.id.row_rightwrong_rBtnFalse);
            trueButton =  (RadioButton) view.findViewById(R.id.row_rightwrong_rBtnTrue);
        }
    }
}
