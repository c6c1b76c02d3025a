/*
 * Shows the pads of one gatha as text rows inside a GathaAdapter row. GathaAdapter creates one
 * instance per bound row and calls setPads before attaching it. setPads supplies the list and the
 * index to highlight, and -1 highlights nothing because no position equals -1. pads is null until
 * setPads runs, so getItemCount depends on that call.
 */
package com.sybetro.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActAudioBook;
import com.sybetro.model.Model_Pad;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows the pads of one gatha. The row whose position equals mPlayingPos is drawn as the one
 * currently playing.
 */
public class PadAdapter extends RecyclerView.Adapter<PadAdapter.PadViewHolder> {
    RecyclerView recyclerView;
    ArrayList<Model_Pad> pads;
    SLPApp app;
    ActAudioBook mActivity;
    int unusedIndexA = 0;
    int unusedIndexB = 0;
    /**
     * Holds the flag passed to setPads: 1 for the expanded gatha, -1 otherwise.
     */
    int mInitialFlag = 0;
    /**
     * Position drawn larger and in red. It is -1 when no pad of this gatha is playing.
     */
    int mPlayingPos = 0;
    int unusedIndexC = 0;

    public PadAdapter(ActAudioBook activity, SLPApp app, RecyclerView rvPad) {
        mActivity = activity;
        recyclerView = rvPad;
        this.app = app;
    }

    @Override
    public PadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_pad, parent, false);
        return new PadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PadViewHolder holder, final int position) {

        // the pad currently playing is shown larger and in red
        if (mPlayingPos == position) {
            holder.label.setTextColor(mActivity.getResources().getColor(R.color.red, null));
            // The size is given in pixels from a dimension resource, so setTextSize does not scale
            // it a second time.
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.font_20dp));
        } else {
            // The else branch resets the color and size, because a recycled row may still carry
            // the highlight from another position.
            holder.label.setTextColor(mActivity.getResources().getColor(R.color.blackDark, null));
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.font_17dp));
        }

        // The nested list must use a LinearLayoutManager, as GathaViewHolder sets, or this cast
        // throws ClassCastException.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        llm.scrollToPosition(20);
        holder.label.setText(AppUtils.getPadText(app, pads.get(position)));

    }

    /**
     * pos picks the highlighted row. The list is not copied, and no redraw is requested here.
     */
    public void setPads(ArrayList<Model_Pad> pads, int flag, int pos) {
        this.pads = pads;
        mInitialFlag = flag;
        mPlayingPos = pos;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setPads has not been called yet.
        return pads.size();
    }

    class PadViewHolder extends RecyclerView.ViewHolder {
        private final KcsTextView label;

        public PadViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.row_txt_pad);
        }
    }
}
