/*
 * Shows each answer as a left text, a numbered center text and an edit box where a number is typed
 * into JodkaNumber. Each view holder owns one NumberTextWatcher, created in onCreateViewHolder and
 * attached once in the holder constructor. onBindViewHolder points that watcher at the row
 * position, so typed text goes to answers.get(position).JodkaNumber. When activity.isExamHistory
 * is true, the edit box is disabled.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsEditText;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.activity.ActExaminationDetail;
import com.sybetro.model.Model_Answer;

import java.util.ArrayList;

public class JodkaDetailAdapter extends RecyclerView.Adapter
{

    /**
     * Only its isExamHistory flag is read here.
     */
    ActExaminationDetail activity;//activity
    public ArrayList<Model_Answer> answers;

    public JodkaDetailAdapter(ActExaminationDetail activity, ArrayList<Model_Answer> answers)
    {
        this.activity = activity;
        this.answers = answers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_jodka_detail_old, parent, false);

        return new JodkaViewHolder(rootView,new NumberTextWatcher());
    }

    /**
     * position is the only link between the edit box and the model, and it changes each time the
     * holder is bound to another row.
     */
    private class NumberTextWatcher implements TextWatcher
    {
        private int position;
        public void setPosition(int pos){this.position = pos;}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        /**
         * The model is written on every change, so JodkaNumber always holds the full current text
         * of the box.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            answers.get(position).JodkaNumber = s.toString();}
        @Override
        public void afterTextChanged(Editable s) {}
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JodkaViewHolder viewHolder = (JodkaViewHolder) holder;
        viewHolder.leftText.setText(answers.get(position).LeftAns);
        // The int additions are evaluated before the string joins, so position 2 with CenterAns
        // "xyz" gives "3.xyz".
        viewHolder.centerText.setText(position + 1 + "." + answers.get(position).CenterAns);
        // This must come before setText, because setText fires the watcher. If a holder moved from
        // row 2 to row 5 and setText ran first, row 2's JodkaNumber would be overwritten with row
        // 5's value.
        viewHolder.watcher.setPosition(position);
        viewHolder.numberEdit.setText(answers.get(position).JodkaNumber);
        viewHolder.numberEdit.setTag(position);

        //disable edittext on side of history
        if (activity.isExamHistory) viewHolder.numberEdit.setEnabled(false);
    }

    @Override
    public int getItemCount() { return answers.size(); }

    class JodkaViewHolder extends RecyclerView.ViewHolder
    {
        private final KcsEditText numberEdit;
        private final KcsTextView leftText,centerText;
        public NumberTextWatcher watcher;

        public JodkaViewHolder(View view,NumberTextWatcher watcher)
        {
            super(view);
            numberEdit = (KcsEditText) view.findViewById(R.id.row_jodka_detail_edtNumber);
            leftText = (KcsTextView) view.findViewById(R.id.row_jodka_detail_txtLeftText);
            centerText = (KcsTextView) view.findViewById(R.id.row_jodka_detail_txtRigthText);
            this.watcher = watcher;
            // The watcher is attached once per holder, so binding never stacks watchers on the
            // same box.
            this.numberEdit.addTextChangedListener(watcher);
        }
    }
}
