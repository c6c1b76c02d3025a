/*
 * Lists pads for ActSutraGokho with one row highlighted. setData must be called before binding; it
 * supplies the list and the highlighted index. The selected row is drawn orangeDark and the others
 * blackDark. A tap moves selectedPosition to the tapped row, and notifyDataSetChanged redraws
 * every row so the previous highlight turns back to black.
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActSutraGokho;
import com.sybetro.model.Model_Pad;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class PadAdapter2 extends RecyclerView.Adapter
{
    ArrayList<Model_Pad> pads;
    ActSutraGokho activity;
    int clickedPosition = 0;
    /**
     * Starts at 0 and is overwritten by setData. A value outside 0 to size-1 highlights no row.
     */
    int selectedPosition = 0;
    SLPApp app;

    public PadAdapter2(ActSutraGokho activity, SLPApp app)
    {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pad, parent, false);
        return new PadViewHolder(rootView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        PadViewHolder vHolder = (PadViewHolder) holder;

        if (selectedPosition == position) vHolder.padText.setTextColor(activity.getResources().getColor(R.color.orangeDark, null));
        else vHolder.padText.setTextColor(activity.getResources().getColor(R.color.blackDark, null));
        vHolder.padText.setText(AppUtils.getPadText(app, pads.get(position)));

        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind, so tapping row 3 sets 3. The text colors
                // change only after the rebind that notifyDataSetChanged triggers.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Like setSutras elsewhere, this stores the reference and does not notify, so the caller
     * decides when rows are redrawn.
     */
    public void setData(ArrayList<Model_Pad> pads, int selectedPosition)
    {
        this.pads = pads;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount()
    {
        return pads.size();
    }

    class PadViewHolder extends RecyclerView.ViewHolder
    {
        private final KcsTextView padText;
        public PadViewHolder(View view)
        {
            super(view);
            padText = (KcsTextView) view.findViewById(R.id.row_txt_pad);
        }
    }
}
