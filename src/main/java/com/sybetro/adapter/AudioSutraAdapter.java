/*
 * Binds a list of Model_Sutra items to rows on the audio book sutra screen. Each row shows the
 * name AppUtils.getSutraName builds and passes a tap to the OnSutraClickListener given to the
 * constructor. The constructor takes no list, so setSutras must be called before the RecyclerView
 * asks for getItemCount, which reads sutras.size().
 */
package com.sybetro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActAudioSutraList;
import com.sybetro.model.Model_Sutra;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class AudioSutraAdapter extends RecyclerView.Adapter
{
    /**
     * Null until setSutras runs; getItemCount and onBindViewHolder both read it without a check.
     */
    ArrayList<Model_Sutra> sutras;
    ActAudioSutraList activity;
    SLPApp app;
    OnSutraClickListener listener;

    public AudioSutraAdapter(ActAudioSutraList activity,SLPApp app,OnSutraClickListener listener)
    {
        this.activity = activity;
        this.app = app;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_sutra_for_audiobook, parent, false);
        return new SutraViewHolder(rootView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        SutraViewHolder vHolder = (SutraViewHolder) holder;
        vHolder.sutraText.setTextColor(activity.getResources().getColor(R.color.blackDark,null));
        vHolder.sutraText.setText(AppUtils.getSutraName(app, sutras.get(position)));
        final Model_Sutra sutra = sutras.get(position);
        // The handler is replaced on every bind, so a recycled row reports the position and sutra
        // it was last bound with, not those of its earlier row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       listener.onSutraClick(position,sutra);
                    }
                });
    }

    public void setSutras(ArrayList<Model_Sutra> sutras)
    {
        // Keeps the caller's list reference. Nothing here calls notifyDataSetChanged, so rows
        // already on screen change only when they are next bound.
        this.sutras = sutras;
    }

    @Override
    public int getItemCount()
    {
        return sutras.size();
    }

    class SutraViewHolder extends RecyclerView.ViewHolder
    {
        private final KcsTextView sutraText;
        public SutraViewHolder(View view)
        {
            super(view);
            sutraText = (KcsTextView) view.findViewById(R.id.row_txt_pad);
        }
    }

    public interface OnSutraClickListener
    {
        void onSutraClick(int position,Model_Sutra sutra);
    }
}
