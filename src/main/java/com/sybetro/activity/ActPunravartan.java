/*
 * Runs a recitation screen. It loads a gatha's pads from the database, sorts them by sequence
 * number and shows them one at a time. It plays each pad's audio from a local file or after
 * downloading it, and scores the user's spoken recitation against the pad's expected text with the
 * platform speech recognizer. initialize reads the intent extras and picks a loading path that
 * ends in sortAndShowPads and showFirstPad, and onClick then drives playback, recognition and
 * navigation. RecognitionHandler scores the first recognition candidate, keeps the score in the
 * result view's hint, writes a pad log through saveLog and, outside Punravartan mode, moves to the
 * next pad; currentIndex, currentPad and pads tie these steps together.
 */
package com.sybetro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Gatha;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_PadLog;
import com.sybetro.model.Model_Sutra;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.AutoResizeTextView;
import com.sybetro.util.LoadingDialog;
import com.sybetro.util.TextSimilarity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActPunravartan extends AppCompatActivity implements View.OnClickListener {

	private String tag = "ActPunravartan";
	private ActPunravartan activity;

	private Tracker tracker;

	private ImageView playButton;
	KcsTextView levelText, padNumberText, meaningText, counterText;
	KcsTextView startText;
	KcsTextView sutraNameText, resultText, nextText;
	AutoResizeTextView preText;

	private LoadingDialog progressDialog;
	// SPEECH TO TEXT
	private SpeechRecognizer speechRecognizer;

	/**
	 * Position in pads of the pad on screen. It can reach pads.size() after the last pad, which
	 * showNextPad and onBackPressed both treat as finished.
	 */
	private int currentIndex = 0;
	private SLPApp app;

	private String sutraName;

	/**
	 * Number of pads in pads, as text. sortAndShowPads sets it, and it is shown as the right side
	 * of the pad number.
	 */
	private String padCount;
	private ArrayList<Model_Pad> pads;
	/**
	 * Created once per screen opening in initialize and written into every log saveLog makes, so
	 * the logs of one visit share it.
	 */
	public long sessionId = 0;
	/**
	 * Read from the intent in initialize. It turns on Punravartan mode and, with learning method
	 * 2, picks the query in loadPads.
	 */
	private String padlogType = "";

	boolean isPunravartan = false;

	private Model_Pad currentPad;
	/**
	 * Passed by downloadAndPlay to downloadAudio as its startRecognition flag; onClick sets it
	 * before a download.
	 */
	private boolean autoAdvance;
	/**
	 * Audio address of the current pad with spaces written as %20. It is kept in a field so the
	 * download can start later, once the storage permission result arrives.
	 */
	private String audioUrl = "";

	/**
	 * Size of the last chunk the download thread read; reset before each download.
	 */
	int downloadedBytes = 0;
	private String userName;
	private String userPassword;
	KcsTextView padarthText;

	String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_punravartan);
		activity = this;
		app = (SLPApp) getApplicationContext();

		// initialize loads and shows the pads first. The microphone check then either creates the
		// recognizer or asks for the permission, whose answer arrives in
		// onRequestPermissionsResult.
		initialize();
		checkRecordPermission();
	}

	private void initialize() {

		tracker = ((SLPApp) getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);
		tracker.setScreenName("Punravartan");

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		gokhoInitial = getIntent().getBooleanExtra("INTENT_GOKHOPAGE_INITIAL", false);
		gathaId = getIntent().getStringExtra("INTENT_GATHAID");

		// The key includes a trailing space. It is the same key onOptionsItemSelected writes when
		// it opens ActSutraList, so the two must change together.
		padlogType = getIntent().getStringExtra("INTENT_PADLOG_TYPE ");

		if (padlogType != null && padlogType.equalsIgnoreCase("Punravartan"))
			isPunravartan = true;

		sessionId = AppUtils.newSessionId();

		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		userPassword = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

		Toolbar toolbar = (Toolbar) findViewById(R.id.punravartan_toolbar);
		toolbar.setTitle(R.string.welcome_punravartan);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.sel_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		nextText = (KcsTextView) findViewById(R.id.punravartan_txtNext);
		levelText = (KcsTextView) findViewById(R.id.punravartan_txtLevel);
		padNumberText = (KcsTextView) findViewById(R.id.punravartan_txtPadNumber);
		meaningText = (KcsTextView) findViewById(R.id.punravartan_txtMeaning);
		counterText = (KcsTextView) findViewById(R.id.punravartan_txtCounter);
		playButton = (ImageView) findViewById(R.id.punravartan_imgPlay);
		startText = (KcsTextView) findViewById(R.id.punravartan_txtStart);
		preText = (AutoResizeTextView) findViewById(R.id.punravartan_txtPreText);
		padarthText = (KcsTextView) findViewById(R.id.punravartan_txtPadarth);
		sutraNameText = (KcsTextView) findViewById(R.id.punravartan_txtSutraName);
		resultText = (KcsTextView) findViewById(R.id.punravartan_txtResult);

		counterText.setVisibility(View.INVISIBLE);

		playButton.setOnClickListener(activity);
		startText.setOnClickListener(activity);
		meaningText.setOnClickListener(activity);
		nextText.setOnClickListener(activity);

		// Next appears only in Punravartan mode, where the pad does not advance by itself after a
		// recognition result.
		if (isPunravartan)
			nextText.setVisibility(View.VISIBLE);

		levelText.setText(app.levelsDao.getLevelByGathaId(gathaId).Name);

		// Must come after the view lookups, because loading ends in showFirstPad, which writes to
		// those views.
		loadPads();

	}

	String gathaId;
	private boolean gokhoInitial;

	/**
	 * Finds the gatha's sutra and stores its display name for the header that sortAndShowPads
	 * sets.
	 */
	public void loadSutraName() {
		Model_Gatha gatha = app.gathaDao.getGatha(gathaId);
		Model_Sutra sutra = app.sutraDao.findSutraById(gatha.SutraId);

		sutraName = AppUtils.getSutraName(app, sutra);
	}

	/**
	 * Picks the query from the learning method id and padlogType. Method 1 keeps only completed
	 * Gokho pads: from the whole sutra on the initial Gokho page, otherwise from the gatha. Method
	 * 2 keeps completed pads for Gokho and all pads for Punravartan. Any other combination loads
	 * nothing, and pads stays null.
	 */
	private void loadPads() {

		loadSutraName();

		if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {

			if (gokhoInitial) {
				Model_Gatha gatha = app.gathaDao.getGatha(gathaId);
				filterCompletedPads(app.padDao.findPadsBySutraWithResults("Gokho", gatha.SutraId, "20"));
			} else {
				filterCompletedPads(app.padDao.findPadsWithResults("Gokho", gathaId, "20", true));
			}
		} else if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("2") && padlogType.equalsIgnoreCase("Gokho")) {

			filterCompletedPads(app.padDao.findPadsWithResults("Gokho", gathaId, "20", true));

		} else if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("2") && padlogType.equalsIgnoreCase("Punravartan")) {
			setAllPads(app.padDao.findPadsWithResults("Gokho", gathaId, "20", false));
		}
	}

	/**
	 * Restarts at the first pad; pads must not be empty. The label shows the pad's own Seqno, not
	 * its list position, over padCount.
	 */
	public void showFirstPad() {

		currentIndex = 0;

		currentPad = pads.get(currentIndex);

		padNumberText.setText(pads.get(0).Seqno + " / " + padCount);
		padarthText.setText(AppUtils.getPadarthText(app, pads.get(currentIndex), true));
		preText.setText(AppUtils.getPadText(app, pads.get(currentIndex)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_act_punravartan, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit item does something only in Punravartan mode with learning method 2. It opens
		// the sutra list for this gatha's level in Punravartan mode; super is called in every
		// case.
		if (item.getItemId() == R.id.menu_editSelect && isPunravartan && AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")) {
			Intent i = new Intent(activity, ActSutraList.class);
			i.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
			i.putExtra("INTENT_LEVELID", app.levelsDao.getLevelByGathaId(gathaId).Levelid);
			AppUtils.startActivity(i, activity);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Every button needs a pad, so clicks do nothing until a pad is shown, which never happens
		// when no pads were loaded.
		if (currentPad == null)
			return;

		if (v == playButton) {
			try {
				// A non-null path is played as a local file. Otherwise the audio is downloaded,
				// once storage permission is granted.
				String mediaFile = AppUtils.getLocalAudioPath(currentPad.Audiofile);
				if (mediaFile != null) {
					playAudio(mediaFile, false, false);

				} else {

					// Spaces are encoded so the value works as a URL. downloadAndPlay also builds
					// the local file path from it.
					audioUrl = currentPad.Audiofile.replace(" ", "%20");
					autoAdvance = false;
					requestStoragePermission();
				}
			} catch (IOException e) {
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
						getResources().getString(R.string.msg_audiofile_not_associate), false, 3, null);
			}
		} else if (v == startText) {

			// Start stays disabled until the recognizer reports a result or an error, both of
			// which call enableStart.
			disableStart();
			resultText.setText("");
			resultText.setHint("");
			resultText.setVisibility(View.GONE);

			startSpeechRecognition();

		} else if (v == meaningText) {
			Intent i = new Intent(activity, ActSutraArth.class);
			i.putExtra("INTENT_PADID", currentPad.PadId);
			AppUtils.startActivity(i, activity);
		} else if (v == nextText) {
			// showNextPad handles moving past the end: at pads.size() it shows the completion
			// message, and beyond that it goes back to the first pad.
			currentIndex = currentIndex + 1;
			showNextPad();

		}
	}

	/**
	 * Chooses by currentIndex. Inside the list it shows that pad. Equal to the size, it keeps the
	 * last pad on screen and shows the completion dialog. Any other value restarts at pad 0. With
	 * three pads, Next from index 2 gives 3 and the dialog, and Next again gives 4 and the first
	 * pad.
	 */
	private void showNextPad() {

		if (currentIndex > -1 && currentIndex < pads.size()) {
			currentPad = pads.get(currentIndex);
			padNumberText.setText(currentPad.Seqno + " / " + padCount);
			padarthText.setText(AppUtils.getPadarthText(app, pads.get(currentIndex), true));
			preText.setText(AppUtils.getPadText(app, pads.get(currentIndex)));
		} else if (currentIndex == pads.size()) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					getResources().getString(R.string.msg_completePunravertangotogokho), true, 3, null);
		} else {
			showFirstPad();
		}
	}

	/**
	 * Writes one log for the current pad. Result is read from resultText's hint, so onResults must
	 * put the score there before calling this. The type is always Punravartan, whatever the mode.
	 */
	private void saveLog() {
		Model_PadLog log = new Model_PadLog();
		log.EntryDate = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		log.PadId = currentPad.PadId;
		log.Type = "Punravartan";
		log.Session = String.valueOf(sessionId);
		log.Result = resultText.getHint().toString();
		log.LearningMethodID = app.learningMethodDao.getActiveLearningMethod().LearningMethodID;
		app.padLogDao.insertLog(log);
	}

	private void startSpeechRecognition() {

		// Without the microphone permission there is no recognizer, so Start asks for it again.
		if (speechRecognizer == null) {
			enableStart();
			checkRecordPermission();
			return;
		}
		// Uses the free-form model for Hindi (India) and asks for up to five candidates; the
		// results go to RecognitionHandler.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.sybetro");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
		speechRecognizer.startListening(intent);

	}

	@Override
	public void onBackPressed() {

		// Back never calls the default handler. It closes the screen only in Punravartan mode or
		// when no pads were loaded, and otherwise just warns while pads remain.
		if (isPunravartan || pads == null)
			AppUtils.closeActivity(activity);
		else if (currentIndex != pads.size())
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					getResources().getString(R.string.msg_punravartannotComplete), false, 3, null);
	}

	/**
	 * Keeps pads whose Result or CompleteFlag equals "True", ignoring case, so both fields must be
	 * non-null. If none qualify, the screen closes. A null or empty list does nothing and leaves
	 * pads null.
	 */
	public void filterCompletedPads(ArrayList<Model_Pad> padList) {

		ArrayList<Model_Pad> padList_complete = new ArrayList<Model_Pad>();

		if (padList != null && padList.size() > 0) {

			int padCount = padList.size();

			for (int i = 0; i < padCount; i++) {
				if (padList.get(i).Result.equalsIgnoreCase("True")
						|| padList.get(i).CompleteFlag.equalsIgnoreCase("True"))
					padList_complete.add(padList.get(i));
			}

			if (padList_complete.size() <= 0) {
				AppUtils.closeActivity(activity);
				return;
			} else {
				sortAndShowPads(padList_complete);
			}
		}
	}

	/**
	 * Copies every pad into a new list, so the sort does not reorder the caller's list. A null or
	 * empty list leaves pads null.
	 */
	public void setAllPads(ArrayList<Model_Pad> padList) {

		ArrayList<Model_Pad> padListTemp = new ArrayList<Model_Pad>();
		if (padList != null && padList.size() > 0) {

			int padCount = padList.size();
			for (int i = 0; i < padCount; i++) {
				padListTemp.add(padList.get(i));
			}

			if (padListTemp.size() <= 0) {
				AppUtils.closeActivity(activity);
				return;
			} else {
				sortAndShowPads(padListTemp);
			}
		}
	}

	/**
	 * Sorts by Seqno parsed as an integer, so every Seqno must be numeric. It then builds pads,
	 * sets the header and shows the first pad.
	 */
	public void sortAndShowPads(ArrayList<Model_Pad> padListTemp) {

		// Sort by Seq No
		Collections.sort(padListTemp, new Comparator<Model_Pad>() {

			@Override
			public int compare(Model_Pad lhs, Model_Pad rhs) {
				if (Integer.parseInt(lhs.Seqno) < Integer.parseInt(rhs.Seqno))
					return -1;
				else if (Integer.parseInt(lhs.Seqno) > Integer.parseInt(rhs.Seqno))
					return 1;
				else
					return 0;
			}
		});

		pads = new ArrayList<Model_Pad>();

		int padCount = padListTemp.size();

		// Count the pads that belong to the gatha of the first pad
		String initialPadGatha = padListTemp.get(0).GathaId;
		int initialPadGatha_padCount = 0;
		for (int k = 0; k < padCount; k++) {
			if (padListTemp.get(k).GathaId.equalsIgnoreCase(initialPadGatha))
				initialPadGatha_padCount++;
		}

		// On the initial Gokho page a partially listed first gatha is left out
		if (!gokhoInitial || initialPadGatha_padCount == app.padDao.countPadsByGathaId(initialPadGatha)
				|| initialPadGatha_padCount == padListTemp.size()) {
			// Example: 3 listed pads of gatha A, which has 6 pads in total, plus 5 pads of gatha
			// B. On the initial Gokho page, 3 matches neither 6 nor 8, so only the 5 pads of B are
			// kept. If every listed pad were from A, all of them would stay.
			for (int i = 0; i < padCount; i++) {
				pads.add(padListTemp.get(i));
			}
		} else {
			for (int i = 0; i < padCount; i++) {
				if (!padListTemp.get(i).GathaId.equalsIgnoreCase(initialPadGatha))
					pads.add(padListTemp.get(i));
			}
		}

		// Dropping the first gatha can leave no pads; the screen then closes before any pad is
		// shown.
		if (pads.size() <= 0) {
			AppUtils.closeActivity(activity);
			return;
		}

		this.padCount = "" + pads.size();

		// The header uses the gatha name of the first pad left after filtering.
		sutraNameText.setText(sutraName + " - " + pads.get(0).GathaName);

		showFirstPad();
	}

	private void disableStart() {
		startText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.pause), null,
				null);
		startText.setEnabled(false);
	}

	public void enableStart() {
		startText.setEnabled(true);
		startText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sel_start), null,
				null);
	}

	/**
	 * The dialog is made once, for the activity passed on the first call, and then reused. Nothing
	 * is shown while the activity is finishing.
	 */
	public void showProgress(Activity show_activity) {
		if (show_activity.isFinishing())
			return;

		if (progressDialog == null) {
			progressDialog = new LoadingDialog(show_activity, "", false);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Prepares the file synchronously on the calling thread, then starts it. The play button stays
	 * disabled from prepare until completion, so it cannot start a second playback on top of the
	 * first.
	 */
	public void playAudio(String audioFile, final boolean startRecognition, boolean fileFromInternet)
			throws IOException {

		// A downloaded file already has the progress dialog from downloadAudio. It is dismissed
		// when playback completes or the file fails to play.
		if (!fileFromInternet)
			showProgress(activity);

		Log.e("SLP", "FileName= " + audioFile);

		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mp.setDataSource(audioFile);
			playButton.setEnabled(false);
			mp.prepare();
		} catch (IOException e) {
			// A file that cannot be played frees the player, the button and the dialog.
			mp.release();
			playButton.setEnabled(true);
			dismissProgress();
			throw e;
		}
		mp.start();
		// On completion the player is released, the dialog dismissed and the result view cleared.
		// Recognition starts only when startRecognition is true.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setEnabled(true);
				mp.release();
				resultText.setText("");
				resultText.setHint("");
				resultText.setVisibility(View.GONE);
				dismissProgress();
				if (startRecognition)
					startSpeechRecognition();
			}

		});
	}

	/**
	 * Copies the URL's content to filePath on a new thread in 1024-byte reads, then plays it on
	 * the UI thread. fileFromInternet is passed as true so the dialog shown here is not shown
	 * again. With no network it only shows a message.
	 */
	public void downloadAudio(final String url, final String filePath, final boolean startRecognition) {

		if (!AppUtils.isNetworkAvailable(activity)) {
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
					getResources().getString(R.string.msg_internet_unavailable_msg), false, 3, null);
			return;
		}

		showProgress(activity);

		downloadedBytes = 0;

		new Thread(new Runnable() {
			public void run() {
				try {

					URL downloadAudiUrl = new URL(url);

					// download the file
					InputStream input = new BufferedInputStream(downloadAudiUrl.openStream(), 8192);
					OutputStream output = new FileOutputStream(filePath);

					byte data[] = new byte[1024];

					while ((downloadedBytes = input.read(data)) != -1) {
						output.write(data, 0, downloadedBytes);
					}

					output.flush();
					output.close();
					input.close();

					// play
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								playAudio(filePath, startRecognition, true);
							} catch (IOException e) {
								dismissProgress();
								Log.e("Error: ", e.getMessage());
							}
						}
					});

				} catch (Exception e) {
					// A partial file would pass for the pad's audio next time.
					new File(filePath).delete();
					dismissProgress();
					Log.e("Error: ", "" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Request code 123 links this request to onRequestPermissionsResult. If the permission is
	 * already granted, the recognizer is created at once.
	 */
	private void checkRecordPermission() {

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO }, 123);
		} else {
			createRecognizer();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Code 123 is the microphone request from checkRecordPermission and 333 the storage
		// request from requestStoragePermission; other codes are ignored.
		if (requestCode == 123) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				createRecognizer();
			} else {

				String msg = getResources().getString(R.string.permission_recordaudio);

				// From API 23, a false rationale after a denial usually means the system will no
				// longer show the request, so the message adds the settings hint. The version
				// check guards a method that exists only from API 23.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
					msg += " " + getResources().getString(R.string.permission_goto_setting);
				}

				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), msg, true, 4, new TextViewsCallback() {

					@Override
					public void onViewsSelected(View view, KcsTextView primary, KcsTextView secondary) {
						// Asks again only when the dialog reports a primary view and no secondary
						// one.
						if (secondary == null && primary != null) {
							checkRecordPermission();
						}
					}

				});
			}
		} else if (requestCode == 333) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadAndPlay();
			} else {

				String msg = getResources().getString(R.string.permission_writestorage);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(storagePermission)) {
					msg += " " + getResources().getString(R.string.permission_goto_setting);
				}

				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), msg, false, 5, new TextViewsCallback() {

					@Override
					public void onViewsSelected(View view, KcsTextView primary, KcsTextView secondary) {
						if (secondary == null && primary != null) {
							requestStoragePermission();
						}
					}

				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recognizer exists only if microphone permission was granted, so it may still be null
		// here.
		if (speechRecognizer != null)
			speechRecognizer.destroy();
	}

	/**
	 * startSpeechRecognition treats a null recognizer as missing permission, so this is the only
	 * place recognition becomes possible.
	 */
	private void createRecognizer() {
		// Instantiating speech recognizer
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		speechRecognizer.setRecognitionListener(new RecognitionHandler());
	}

	private void requestStoragePermission() {

		if (ContextCompat.checkSelfPermission(activity, storagePermission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { storagePermission }, 333);
		} else {
			downloadAndPlay();
		}
	}

	private void downloadAndPlay() {
		// Uses the fields onClick saved, because the permission result can arrive after onClick
		// has returned. The local file path comes from the same URL.
		downloadAudio(audioUrl, AppUtils.getAudioFilePath(audioUrl), autoAdvance);
	}

	/**
	 * Receives the recognizer's callbacks. Only onResults and onError change the screen; the
	 * others only log.
	 */
	class RecognitionHandler implements RecognitionListener {

		@Override
		public void onRmsChanged(float rmsdB) {
			AppLog.log(tag, "onRmsChanged");
		}

		@Override
		public void onResults(Bundle results) {
			enableStart();
			String str = new String();
			AppLog.log(tag, "onResults " + results);
			ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// Every candidate is logged, but only the first one is scored.
			for (int i = 0; i < data.size(); i++) {
				AppLog.log(tag, "result " + data.get(i));
				str += data.get(i);
			}
			String sttText = data.get(0);
			// Compare
			TextSimilarity similarity = new TextSimilarity(currentPad.GoogleText, sttText);
			// The score is 100 minus the edit distance as a percentage of the longer text, then
			// scaled by the pad's Accuracyratio, which must parse as a number, and capped at 100.
			// Example: expected text of 20 characters, heard text of 18, distance 5. That gives
			// 100 - 5/20*100 = 75; with ratio "90", 75*100/90 = 83.3, shown through
			// getResultText(83).
			int maxLength = Math.max(currentPad.GoogleText.length(), sttText.length());
			int editDistance = similarity.getEditDistance();
			double percentage = (100 - ((double) editDistance / maxLength * 100));
			percentage = Math.abs(percentage);
			percentage = (percentage * 100) / Double.parseDouble(currentPad.Accuracyratio);
			if (percentage > 100)
				percentage = 100;

			resultText.setVisibility(View.VISIBLE);
			// The hint keeps the full score for saveLog, while the text shows the rating for the
			// score cut down to an integer.
			resultText.setHint("" + percentage);
			resultText.setText(AppUtils.getResultText((int) percentage));

			saveLog();

			// In Punravartan mode the pad stays on screen for another try or for Next; otherwise
			// the next pad follows at once.
			if (isPunravartan)
				return;

			currentIndex = currentIndex + 1;
			showNextPad();
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
			AppLog.log(tag, "onReadyForSpeech");
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			AppLog.log(tag, "onPartialResults");
		}

		@Override
		public void onError(int error) {
			AppLog.log(tag, "error " + error);

			String msg = "";

			// Codes not listed leave msg empty, so only "error " is shown.
			switch (error) {

			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				msg = getResources().getString(R.string.speech_error_network_timeout);
				break;
			case SpeechRecognizer.ERROR_NETWORK:
				msg = getResources().getString(R.string.speech_error_network);
				break;
			case SpeechRecognizer.ERROR_AUDIO:
				msg = getResources().getString(R.string.speech_error_audio);
				break;
			case SpeechRecognizer.ERROR_SERVER:
				msg = getResources().getString(R.string.speech_error_server);
				break;
			case SpeechRecognizer.ERROR_CLIENT:
				msg = getResources().getString(R.string.speech_error_client);
				break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				msg = getResources().getString(R.string.speech_error_speechtimeout);
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				msg = getResources().getString(R.string.speech_error_no_match);
				break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				msg = getResources().getString(R.string.speech_error_recognization_busy);
				break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				msg = getResources().getString(R.string.speech_error_insufficient_permission);
				break;
			}

			// Start is enabled again and the hint cleared; an error writes no log.
			enableStart();
			resultText.setVisibility(View.VISIBLE);
			resultText.setHint("");
			resultText.setText("error " + msg);
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			AppLog.log(tag, "onEvent " + eventType);
		}

		@Override
		public void onEndOfSpeech() {
			AppLog.log(tag, "onEndofSpeech");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			AppLog.log(tag, "onBufferReceived");
		}

		@Override
		public void onBeginningOfSpeech() {
			AppLog.log(tag, "onBeginningOfSpeech");
		}
	}
}
