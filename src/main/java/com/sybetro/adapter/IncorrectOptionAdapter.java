/*
 * Shows three checkboxes per answer, labelled LeftAns, CenterAns and RightAns, and keeps the
 * single chosen label in UserAnswer. Each bind unchecks all three boxes, then checks the first one
 * whose label matches UserAnswer with case ignored, so the boxes behave as one choice. Outside
 * history mode, a tap copies the tapped box's label into the answer whose position is held in the
 * tag. It then calls notifyDataSetChanged, and the rebind moves the check mark.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sybetro.R;
import com.sybetro.activity.ActExaminationDetail;
import com.sybetro.model.Model_Answer;

import java.util.ArrayList;

public class IncorrectOptionAdapter extends RecyclerView.Adapter
{
    ArrayList<Model_Answer> answers;
    ActExaminationDetail activity;
    public IncorrectOptionAdapter(ActExaminationDetail activity,ArrayList<Model_Answer> answers)
    {
        this.answers = answers;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_incorrectoption, parent, false);
        return new IncorrectOptionViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        IncorrectOptionViewHolder vHolder = (IncorrectOptionViewHolder) holder;

        vHolder.option1.setText(answers.get(position).LeftAns);
        vHolder.option2.setText(answers.get(position).CenterAns);
        vHolder.option3.setText(answers.get(position).RightAns);

        // The tag carries the row position, so the click handlers find their answer at tap time
        // without capturing the bind position.
        vHolder.option1.setTag(position);
        vHolder.option2.setTag(position);
        vHolder.option3.setTag(position);

        // Recycled rows keep their old check state, so all three boxes are cleared before the
        // match. The match below calls UserAnswer.equalsIgnoreCase, so UserAnswer must not be null
        // when a row binds. When two labels are equal, the earlier one in the order Left, Center,
        // Right wins.
        vHolder.option1.setChecked(false);
        vHolder.option2.setChecked(false);
        vHolder.option3.setChecked(false);

        //check the option matching the user's answer
        if(answers.get(position).UserAnswer.equalsIgnoreCase(answers.get(position).LeftAns)) vHolder.option1.setChecked(true);
        else if(answers.get(position).UserAnswer.equalsIgnoreCase(answers.get(position).CenterAns)) vHolder.option2.setChecked(true);
        else if(answers.get(position).UserAnswer.equalsIgnoreCase(answers.get(position).RightAns)) vHolder.option3.setChecked(true);

        //disable checkbox on history
        if(activity.isExamHistory)
        {
            // In history mode the boxes and the row are disabled and no click handlers are set, so
            // only the saved choice is shown.
            vHolder.option1.setEnabled(false);
            vHolder.option2.setEnabled(false);
            vHolder.option3.setEnabled(false);
            vHolder.rootLayout.setEnabled(false);
        }
        else
        {
            // Example: LeftAns "A", CenterAns "B". Tapping option2 sets UserAnswer to "B". The
            // rebind clears all three boxes and checks option2, because "B" matches CenterAns.
            // Tapping an already checked box stores the same label again, so that box stays
            // checked.
            vHolder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CheckBox rb = (CheckBox) v;
                    // The label comes from the view's text, so it must equal the model text used
                    // in the match for the check to land on this box.
                    answers.get((Integer)v.getTag()).UserAnswer = rb.getText().toString();
                    // Every row is rebound, so the box that was checked before this tap is
                    // cleared.
                    notifyDataSetChanged();
                }
            });
            vHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CheckBox rb = (CheckBox) v;
                    answers.get((Integer)v.getTag()).UserAnswer = rb.getText().toString();
                    notifyDataSetChanged();
                }
            });

            vHolder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CheckBox rb = (CheckBox) v;
                    answers.get((Integer)v.getTag()).UserAnswer = rb.getText().toString();
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    class IncorrectOptionViewHolder extends RecyclerView.ViewHolder
    {
        CheckBox option1,option2,option3;
        LinearLayout rootLayout;
        LinearLayout optionGroup;

        public IncorrectOptionViewHolder(View view)
        {
            super(view);

            rootLayout = (LinearLayout) view.findViewById(R.id.row_incorrectoption_lnrMain);
            option1 = (CheckBox) view.findViewById(R.id.row_incorrectoption_rBthOption1);
            option2 = (CheckBox) view.findViewById(R.id.row_incorrectoption_rBthOption2);
            option3 = (CheckBox) view.findViewById(R.id.row_incorrectoption_rBthOption3);
            optionGroup = (LinearLayout) view.findViewById(R.id.row_incorrectoption_rGroup);
        }
    }
}
