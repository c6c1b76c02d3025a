/*
 * Lists the gathas of an audio book and plays the audio files of their pads in order through one
 * MediaPlayer. Each row shows the gatha name with its first pad's text, a play/pause button, and a
 * nested PadAdapter that highlights the pad at padIndex in the row at expandedPosition. playPad
 * starts one file, and its completion listener moves padIndex to the next pad, or moves
 * playingGatha and expandedPosition to the next gatha, calling notifyDataSetChanged so the icons
 * and highlights are drawn again. setGathas must be called before the list is shown, and binding
 * row 0 while no player exists starts playback automatically.
 */
package com.sybetro.adapter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.activity.ActAudioBook;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_Pad;
import com.sybetro.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

public class GathaAdapter extends RecyclerView.Adapter<GathaAdapter.GathaViewHolder> {

    ArrayList<Model_Gatha> gathas;
    /**
     * Overwritten on every bind, so it holds the pads of the row bound last, not necessarily the
     * gatha that is playing.
     */
    ArrayList<Model_Pad> pads;
    /**
     * Null until the first playPad, and replaced by a new instance for each file.
     */
    MediaPlayer player;
    GathaScrollListener scrollListener;
    RecyclerView recyclerView;
    /**
     * Row whose pad list shows a highlight. It follows playingGatha on taps and on completion.
     */
    int expandedPosition = 0;
    int startedPadIndex = 0;
    /**
     * Index in gathas of the gatha being played. Completion advances it, and it may reach
     * gathas.size() after the last gatha ends.
     */
    int playingGatha = 0;
    /**
     * Index of the pad file currently playing within the current gatha's file list. It is also the
     * pad highlighted in the expanded row.
     */
    int padIndex = 0;
    /**
     * Toggled by tapping the button of the row at playingGatha. While true, every row shows the
     * play icon.
     */
    boolean stopped = false;
    boolean paused = false;
    ActAudioBook activity;
    SLPApp app;
    /**
     * Reassigned on each bind, so it refers to the pad adapter created most recently.
     */
    public PadAdapter padAdapter;

    public GathaAdapter(ActAudioBook activity, SLPApp app, GathaScrollListener listener, RecyclerView recyclerView) {
        this.activity = activity;
        scrollListener = listener;
        this.app = app;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(GathaViewHolder holder, final int position) {
        // While stopped is true, every row shows the play icon. Otherwise only playingGatha shows
        // pause.
        if (stopped) {
            holder.playButton.setImageResource(R.drawable.playicn);
        } else {
            if (playingGatha == position) {
                holder.playButton.setImageResource(R.drawable.iconpause);
            } else {
                holder.playButton.setImageResource(R.drawable.playicn);
            }
        }
        holder.gathaText.setTextColor(activity.getResources().getColor(R.color.blackDark, null));

        final Model_Gatha gatha = gathas.get(position);
        // The label joins the gatha name and the text of the gatha's first pad, looked up through
        // padDao on every bind.
        String name = gatha.Name + " - " + (AppUtils.getPadText(app, app.padDao.findFirstPadByGathaId(gatha.GathaId)));
        holder.gathaText.setText(name);
        // Uses the same query arguments as getPadFiles, so pad positions here match the file
        // indexes playPad walks through, and padIndex highlights the pad being heard.
        pads = app.padDao.findPadsWithResults("Gokho", gatha.GathaId, "20", false);
        // A fresh PadAdapter is made for every bind and filled by setPads before it is attached
        // below.
        padAdapter = new PadAdapter(activity, app, holder.padRecycler);

        if (position == expandedPosition)
            padAdapter.setPads(pads, 1, padIndex);
        else
            padAdapter.setPads(pads, -1, -1);

        // playback starts automatically with the first gatha
        if (player == null && position == 0) {
            // Runs only while player is still null, so after the first start, rebinding row 0 does
            // not restart playback.
            try {
                playPad(getPadFiles(position), 0, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        holder.padRecycler.setAdapter(padAdapter);
    }

    @Override
    public GathaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_gatha, parent, false);
        return new GathaViewHolder(view);
    }

    /**
     * files holds one gatha's audio sources in pad order, and startIndex is the first one played.
     * An IOException from loading the file reaches the caller.
     */
    public void playPad(final ArrayList<String> files, int startIndex, final boolean restart) throws IOException {
        // restart: the same gatha was tapped again, so stop it or play it from its first pad
        if (restart) {
            // By now a tap has just toggled stopped. If stopped is true, the player is released.
            // If it is false, playback restarts from pad 0 of the current gatha with restart off.
            if (stopped)
                player.release();
            else
                playPad(getPadFiles(playingGatha), 0, false);
        } else {
            // The old player is released first so that two files never play at once.
            if (player != null)
                player.release();
            if (gathas.size() > 1) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                // When the playing row is the last one visible, the host is asked to scroll to it.
                // For example, with rows 0 to 3 visible and playingGatha 3, scrollTo(3) is called.
                if (playingGatha == manager.findLastVisibleItemPosition())
                    scrollListener.scrollTo(playingGatha);
            }
            padIndex = startIndex;
            startedPadIndex = startIndex;

            Log.e("SLP", "FileName= " + files);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // An empty files list throws IndexOutOfBoundsException here. prepare() loads the file
            // synchronously before start().
            player.setDataSource(files.get(padIndex));
            player.prepare();
            player.start();

            // This listener is only installed on the path where restart is false, so the chained
            // calls below always pass false.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The next pad of the same gatha plays. notifyDataSetChanged rebinds the rows
                    // so the new padIndex is highlighted.
                    padIndex++;
                    if (files.size() > padIndex) {
                        try {
                            notifyDataSetChanged();
                            playPad(files, padIndex, restart);
                            startedPadIndex = padIndex;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The gatha's last pad has finished, so playback moves on to pad 0 of the
                        // next gatha and expands that row.
                        playingGatha++;
                        expandedPosition++;
                        if (gathas.size() > playingGatha) {
                            try {
                                notifyDataSetChanged();
                                playPad(getPadFiles(playingGatha), 0, restart);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Past the last gatha, the most recently created pad adapter loses its
                            // highlight. For example, with 3 gathas, playingGatha goes from 2 to 3
                            // and reaches this branch.
                            padAdapter.setPads(pads, -1, -1);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    public void setGathas(ArrayList<Model_Gatha> gathas) {
        this.gathas = gathas;
    }

    /**
     * Returns each pad's Audiofile in query order, which is the order playPad uses.
     */
    ArrayList<String> getPadFiles(int position) {
        Model_Gatha gatha = gathas.get(position);
        ArrayList<Model_Pad> padList = app.padDao.findPadsWithResults("Gokho", gatha.GathaId, "20", false);
        ArrayList<String> files = new ArrayList<>();
        for (Model_Pad pad : padList)
            files.add(pad.Audiofile);
        return files;
    }

    @Override
    public int getItemCount() {
        return gathas.size();
    }

    /**
     * Each holder gives its nested pad list its own LinearLayoutManager. PadAdapter casts the
     * layout manager to that type when it binds.
     */
    class GathaViewHolder extends RecyclerView.ViewHolder {
        private final KcsTextView gathaText;
        private final RecyclerView padRecycler;
        private final ImageView playButton;
        LinearLayoutManager padLayoutManager;

        public GathaViewHolder(View view) {
            super(view);
            gathaText = view.findViewById(R.id.row_txt_gatha);
            padRecycler = view.findViewById(R.id.audio_rv_pad);
            playButton = view.findViewById(R.id.audio_iv_play);
            padLayoutManager = new LinearLayoutManager(activity);
            padRecycler.setLayoutManager(padLayoutManager);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean restart;
                    // Tapping the gatha already marked as playing toggles stopped and takes the
                    // restart path. Tapping any other gatha clears stopped and starts it from its
                    // first pad.
                    if (getAdapterPosition() == playingGatha) {

                        stopped = !stopped;
                        restart = true;
                    } else {
                        stopped = false;
                        restart = false;
                    }
                    // The tapped row becomes both the playing and the expanded row before the
                    // redraw, so the icons show the new state.
                    playingGatha = getAdapterPosition();
                    expandedPosition = getAdapterPosition();
                    try {
                        notifyDataSetChanged();
                        // getPadFiles is called with the tapped row. On the restart path, playPad
                        // either releases the player or plays this gatha from pad 0.
                        playPad(getPadFiles(playingGatha), 0, restart);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // nothing plays: every row shows the play icon again
                        stopped = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host so the adapter can bring the playing row into view.
     */
    public interface GathaScrollListener {

        void scrollTo(int position);
    }

    /**
     * Does nothing if playback never started.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }
}
