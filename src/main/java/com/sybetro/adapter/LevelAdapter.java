/*
 * Binds Model_Levels to level tiles in ActLevel. The type string and AppUtils.getLearningMethodId
 * decide what a tile opens. Most branches start ActSutraList with the level id and a pad type
 * extra. AudioBook starts ActAudioSutraList. Examination first shows a dialog, and the choice made
 * there starts ActExamination or ActSutraList. At bind, each tile's view id is set to its list
 * position, and every click handler finds its level as levels.get(v.getId()).
 */
package com.sybetro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelletix.KcsButton;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActAudioSutraList;
import com.sybetro.activity.ActExamination;
import com.sybetro.activity.ActLevel;
import com.sybetro.activity.ActSutraList;
import com.sybetro.model.Model_Levels;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows one tile per level and routes a click by screen type and learning method. The first
 * matching branch wins, so the learning-method checks take precedence over the plain type checks.
 */
public class LevelAdapter extends RecyclerView.Adapter
{
    ArrayList<Model_Levels> levels;
    /**
     * Compared with case ignored in every branch.
     */
    private final String type;
    private ActLevel activity;
    SLPApp app;

    public LevelAdapter(ActLevel activity, ArrayList<Model_Levels> levels, String type,SLPApp app)
    {
        this.levels = levels;
        this.type = type;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_level, parent, false);
        return new LevelViewHolder(rootView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LevelViewHolder vHolder = (LevelViewHolder) holder;

        vHolder.levelText.setText(levels.get(position).Name);
        // The layout id is replaced by the position. The holder keeps its own reference to the
        // tile, so the layout id is not needed after the holder is built.
        vHolder.levelText.setId(position);

        //learning method 1: only completed or currently selected levels open for Punravartan
        if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("1") && type.equalsIgnoreCase("Punravartan"))
        {
            //color change on rule selected
            if(levels.get(position).CompleteFlag.equalsIgnoreCase("True") || levels.get(position).Levelid.equalsIgnoreCase(activity.selectedLevel.Levelid))
            {
                vHolder.levelText.setBackgroundResource(R.drawable.round_level_selected);
                // Only a completed level (CompleteFlag "True", case ignored) or the activity's
                // selected level gets a click handler; the else branch below sets the white
                // background and drops the handler a recycled row may still hold.
                vHolder.levelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent obIntent = new Intent(activity, ActSutraList.class);
                        obIntent.putExtra("INTENT_LEVELID", levels.get(v.getId()).Levelid);
                        // The extra key includes a trailing space in every branch, so the screen
                        // that receives it must read it with that exact string.
                        obIntent.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
                        AppUtils.startActivity(obIntent, activity);
                    }
                });
            }
            else
            {
                vHolder.levelText.setBackgroundResource(R.drawable.round_white);
                vHolder.levelText.setOnClickListener(null);
            }
        }

        else if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("2") && (type.equalsIgnoreCase("Gokho") || type.equalsIgnoreCase("Lakho") || type.equalsIgnoreCase("Punravartan")))
        {
            // Learning method 2 opens the list for Gokho, Lakho and Punravartan and passes the
            // screen type on. Punravartan under learning method 1 is taken by the branch above.
            vHolder.levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent obIntent = new Intent(activity, ActSutraList.class);
                    obIntent.putExtra("INTENT_LEVELID", levels.get(v.getId()).Levelid);
                    obIntent.putExtra("INTENT_PADLOG_TYPE ", type);
                    AppUtils.startActivity(obIntent, activity);
                }
            });
        }

        else if(type.equalsIgnoreCase("Examination"))
        {
            // The tile is passed as the anchor, and the dialog reads the level from the anchor's
            // id.
            vHolder.levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                openExaminationDialog(activity,v,levels.get(v.getId()).Levelid);
                }
            });
        }
        else if(type.equalsIgnoreCase("AudioBook"))
        {
            vHolder.levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent obIntent = new Intent(activity, ActAudioSutraList.class);
                    obIntent.putExtra("INTENT_LEVELID", levels.get(v.getId()).Levelid);
                    obIntent.putExtra("INTENT_PADLOG_TYPE ", type);
                    AppUtils.startActivity(obIntent, activity);
                }
            });
        }
        else
        {
            // Catches every case not taken above. Example: learning method "1" with type "Gokho"
            // fails the first branch, the second and both type checks, so it lands here and opens
            // the list as PAGE_SUTRA_ARTH.
            vHolder.levelText.setBackgroundResource(R.drawable.sel_roundlevel);
            vHolder.levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent obIntent = new Intent(activity, ActSutraList.class);
                    obIntent.putExtra("INTENT_LEVELID", levels.get(v.getId()).Levelid);
                    obIntent.putExtra("INTENT_PADLOG_TYPE ", "PAGE_SUTRA_ARTH");
                    AppUtils.startActivity(obIntent, activity);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    class LevelViewHolder extends RecyclerView.ViewHolder
    {
        KcsTextView levelText;
        public LevelViewHolder(View view)
        {
            super(view);
            levelText = (KcsTextView) view.findViewById(R.id.rowlevel_txtLevel);
        }
    }

    /**
     * Builds a centered, untitled dialog with a transparent background. It cannot be cancelled by
     * back or an outside touch, so only the OK button and the close icon dismiss it.
     */
    public void openExaminationDialog(Activity activity,View anchorView, String levelId)
    {
        final Dialog dialog = new Dialog(activity,android.R.style.Theme_Holo_Light_Dialog);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_examinationtype);
        dialog.setCanceledOnTouchOutside(false);

        KcsButton btnOk = (KcsButton) dialog.findViewById(R.id.dialog_btnOk);
        final RadioGroup rGroup = (RadioGroup) dialog.findViewById(R.id.examinationtype_rGroup);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.dialog_header_imgclose);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The code that follows calls getText on the result, so it expects one radio
                // button to be checked when OK is pressed.
                int selectedId = rGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) dialog.findViewById(selectedId);

                // The choice is found by comparing the button's label with the examination_level
                // string, so that button's text in the layout must equal the resource.
                if (radioButton.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.examination_level)))
                {
                    // A level exam is passed as type "L", with the level id as the exam type id
                    // and the level's Seqno as the level.
                    Intent obIntent = new Intent(activity,ActExamination.class);
                    obIntent.putExtra("INTENT_EXAMTYPEID",levels.get(anchorView.getId()).Levelid);
                    obIntent.putExtra("INTENT_LEVEL",levels.get(anchorView.getId()).Seqno);
                    obIntent.putExtra("INTENT_EXAMTYPE","L");
                    AppUtils.startActivity(obIntent,activity);

                }
                else
                {
                    // Any other choice opens the sutra list with this adapter's type. From the
                    // Examination branch, that is the type matching "Examination" with case
                    // ignored.
                    Intent intent = new Intent(activity,ActSutraList.class);
                    intent.putExtra("INTENT_PADLOG_TYPE ",type);
                    intent.putExtra("INTENT_LEVEL",levels.get(anchorView.getId()).Seqno);
                    intent.putExtra("INTENT_LEVELID",levels.get(anchorView.getId()).Levelid);
                    AppUtils.startActivity(intent,activity);
                }

                // Dismissed only after the chosen activity has been started, in both cases.
                dialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });

        dialog.show();

    }
}
