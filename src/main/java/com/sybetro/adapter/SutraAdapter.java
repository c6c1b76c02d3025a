/*
 * Shows sutras as expandable groups with their gathas as children. For the "Gokho" sutra type,
 * each child has an audio button that plays the gatha's pad files one after another. selectedGroup
 * and selectedChild mark the gatha that was started, and playing, userStarted and autoPlayPending
 * decide whether its icon shows pause or play. Tapping the selected child pauses or resumes the
 * current player; tapping another child loads that gatha's pads, releases the old player and
 * starts playPads, whose completion listener chains the files and clears the selection after the
 * last one. How many children a group shows, and the completion backgrounds, depend on the
 * learning method and the activity's padlogType.
 */
package com.sybetro.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActSutraList;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_Sutra;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SutraAdapter extends BaseExpandableListAdapter {
    public ArrayList<Model_Sutra> sutras;
    SLPApp app;
    ActSutraList activity;
    /**
     * Pads of the gatha tapped most recently.
     */
    ArrayList<Model_Pad> pads;
    /**
     * Index into the file list of the current sequence. It is reset to 0 before each new playPads
     * call.
     */
    int padIndex = 0;
    MediaPlayer player;
    /**
     * Group and child position of the selected gatha; -1 when none is selected.
     */
    int selectedGroup = -1;
    int selectedChild = -1;
    /**
     * Group and child position recorded on each tap.
     */
    int previousChild = -1;
    int previousGroup = -1;
    /**
     * Set to true when a new gatha is tapped, and flipped by each pause or resume tap on the
     * selected child.
     */
    boolean playing = false;
    /**
     * Becomes true after the first pause or resume tap. From then on, the selected row's icon
     * follows playing.
     */
    boolean userStarted = false;
    /**
     * Set when a gatha is started while nothing was selected. The next draw of the selected child
     * shows pause once and then clears it.
     */
    boolean autoPlayPending = false;
    /**
     * Only the "Gokho" type shows audio buttons on children.
     */
    String sutraType;

    public SutraAdapter(ActSutraList activity, SLPApp app, String sutraType) {
        this.activity = activity;
        this.app = app;
        this.sutraType=sutraType;
    }

    /**
     * The order is child and then group, so setSutras(list, 2, 0) selects child 2 of group 0.
     * Passing -1 and -1 clears the selection.
     */
    public void setSutras(ArrayList<Model_Sutra> sutras, int selectedChild, int selectedGroup) {
        this.sutras = sutras;
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Builds the row label from the gatha name and the text of its first pad, with a padDao
        // lookup on every call.
        return (sutras.get(groupPosition).mListGatha.get(childPosition).Name + " - " + (AppUtils.getPadText(app, app.padDao.findFirstPadByGathaId(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId))));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String gathaName = (String) getChild(groupPosition, childPosition);
        // A recycled row is reused, and only a new row is inflated. It is inflated without a
        // parent, so the list supplies its layout params.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_sutrachild, null);
        }

        KcsTextView txtName = convertView.findViewById(R.id.row_sutra_txtName);
        txtName.setText(gathaName);

        ImageView imgAudio = convertView.findViewById(R.id.row_sutra_child_ivAudio);
        // audio is only offered for the Gokho sutras
        if(sutraType.equals("Gokho")){
            imgAudio.setVisibility(View.VISIBLE);
            // On the selected child: pause is shown right after an automatic start, pause or play
            // follows playing once the user has toggled, and pause is shown otherwise. Every other
            // child shows play.
            if (selectedChild == childPosition && selectedGroup == groupPosition) {
                if (autoPlayPending) {
                    imgAudio.setImageResource(R.drawable.iconpause);
                    autoPlayPending = false;

                } else {
                    if (userStarted && playing) {

                        imgAudio.setImageResource(R.drawable.iconpause);

                    } else if (userStarted && !playing) {

                        imgAudio.setImageResource(R.drawable.playicn);

                    } else {

                        imgAudio.setImageResource(R.drawable.iconpause);

                    }
                }

            } else {

                imgAudio.setImageResource(R.drawable.playicn);


            }

        } else {
            imgAudio.setVisibility(View.GONE);
        }


        // The listener is set again on every draw, so a recycled view captures the positions of
        // the row it shows now.
        imgAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected child again pauses or resumes the existing player instead
                // of reloading the files.
                if (selectedChild == childPosition && selectedGroup == groupPosition) {
                    userStarted = true;
                    if (playing) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    playing = !playing;

                } else {
                    // selectedGroup is -1 only when nothing is selected, which is when this is the
                    // first start or the previous sequence has ended.
                    if (selectedGroup == -1) {
                        autoPlayPending = true;
                    }


                    // Tapping another child loads its pads with the same fixed arguments used
                    // elsewhere for Gokho. A gatha without pads (null) plays nothing and leaves the
                    // selection as it is.
                    ArrayList<Model_Pad> pads = app.padDao.findPadsWithResults("Gokho", sutras.get(groupPosition).mListGatha.get(childPosition).GathaId, "20", false);
                    if (pads == null) return;
                    SutraAdapter.this.pads = new ArrayList<>();
                    final ArrayList<String> padFiles = new ArrayList<>();
                    SutraAdapter.this.pads = pads;
                    // Set even when the gatha has no pads. In that case no player starts, but the
                    // child is still marked selected below.
                    playing = true;
                    if (pads.size() > 0) {
                        // playPads reads padIndex for its first file, so it starts from 0 here.
                        padIndex = 0;
                        for (Model_Pad pad : pads) {
                            padFiles.add(pad.Audiofile);
                        }
                        // The previous player is released before the new sequence starts. When the
                        // file cannot be loaded, nothing plays and no gatha stays selected.
                        try {
                            if (player != null)
                                player.release();
                            playPads(padFiles);
                        } catch (IOException e) {
                            e.printStackTrace();
                            setSutras(sutras, -1, -1);
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }

                // notifyDataSetChanged redraws every icon.
                setSutras(sutras, childPosition, groupPosition);
                notifyDataSetChanged();

                // Recorded on every tap that gets this far.
                previousChild = childPosition;
                previousGroup = groupPosition;
            }
        });


        // The completion background applies only under learning method "1".
        if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
            // Rows are recycled, so the background is set in both branches. Any value other than
            // "True", in any letter case, clears it.
            if (sutras.get(groupPosition).mListGatha.get(childPosition).localCompleteFlag.equalsIgnoreCase("True")) {
                txtName.setBackgroundResource(R.color.blueVividDark);
            } else {
                txtName.setBackgroundResource(android.R.color.transparent);
            }
        }

        return convertView;
    }

    /**
     * padIndex must already point at the first file to play. prepare() blocks until the file is
     * ready. Each pad gets a fresh MediaPlayer, and the completion listener releases the finished
     * one and chains to the next file.
     */
    public void playPads(final ArrayList<String> files) throws IOException {

        Log.e("SLP", "FileName= " + files);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDataSource(files.get(padIndex));
        player.prepare();
        player.start();
        // plays the remaining pads one after another
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each finished player is released before the next file gets a new one.
                padIndex++;
                if (files.size() > padIndex) {
                    try {
                        mp.release();
                        playPads(files);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setSutras(sutras, -1, -1);
                        notifyDataSetChanged();
                    }
                } else {
                    // After the last file, the selection is cleared so that every icon shows play
                    // again.
                    setSutras(sutras, -1, -1);
                    notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Under learning method "1", PAGE_SUTRA_ARTH and Punravartan show every gatha, and other
     * padlog types show gathas only for sutras whose CompleteFlag is "False". Under other methods,
     * an Examination list shows none when the method is "2". A null or empty gatha list always
     * gives 0. For example, with method "1", type Examination and CompleteFlag "True", the group
     * does not expand.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")){
            if(activity.padlogType.equalsIgnoreCase("PAGE_SUTRA_ARTH") || activity.padlogType.equalsIgnoreCase("Punravartan")){
                if (sutras.get(groupPosition).mListGatha != null && sutras.get(groupPosition).mListGatha.size() > 0)
                    return sutras.get(groupPosition).mListGatha.size();
            } else if ((sutras.get(groupPosition).CompleteFlag.equalsIgnoreCase("False") && (sutras.get(groupPosition).mListGatha != null && sutras.get(groupPosition).mListGatha.size() > 0))) {
                return sutras.get(groupPosition).mListGatha.size();
            }
        }else{
            if(activity.padlogType.equalsIgnoreCase("Examination") && AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")){
                return 0;
            }else if (sutras.get(groupPosition).mListGatha != null && sutras.get(groupPosition).mListGatha.size() > 0){
                return sutras.get(groupPosition).mListGatha.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group label comes from AppUtils.getSutraName for the sutra at this position.
        return (AppUtils.getSutraName(app, sutras.get(groupPosition)));
    }

    @Override
    public int getGroupCount() {
        return sutras.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String sutraName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.row_sutra, null);
        }
        KcsTextView txtName = convertView.findViewById(R.id.row_sutra_txtName);

        txtName.setText(sutraName);
        final ImageView imgAudio = convertView.findViewById(R.id.row_sutra_ivAudio);
        // Group rows always hide their audio icon, so only child rows offer playback.
        imgAudio.setVisibility(View.GONE);

        imgAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
            // Rows are recycled, so the background is reset when the sutra is not marked complete.
            if (sutras.get(groupPosition).CompleteFlag.equalsIgnoreCase("True")) {
                txtName.setBackgroundResource(R.color.blueVividDark);
            } else {
                txtName.setBackgroundResource(android.R.color.transparent);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child accepts taps, so the list's child clicks reach the host.
        return true;
    }

    /**
     * Releases the current player when the host leaves the foreground, and drops the selection,
     * so a later tap plays the gatha anew. Does nothing if nothing has played yet.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            setSutras(sutras, -1, -1);
        }
    }


}
