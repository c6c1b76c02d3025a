/*
 * Shows the sutras of one level as expandable groups, with their gathas as children, and opens a
 * gatha in the screen that matches the padlog type. onResume calls refreshList, which works out
 * the level id. While the network is up and gathaListLoaded is false, refreshList requests sutras
 * from the server; onSutraListResponse stores them and requests the gathas of the first incomplete
 * sutra. onGathaListResponse stores the gathas, sets gathaListLoaded and calls refreshList again,
 * which now fills the adapter from the DAOs. A gatha click goes through openGatha, then through
 * the storage permission check and openPending, then to openSutra, which may run AudioDownloadTask
 * before launching the next screen.
 */
package com.sybetro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelletix.KcsTextView;
import com.sybetro.R;
import com.sybetro.SLPApp;
import com.sybetro.adapter.SutraAdapter;
import com.sybetro.callback.TextViewsCallback;
import com.sybetro.model.Model_Levels;
import com.sybetro.model.Model_Main;
import com.sybetro.model.Model_Pad;
import com.sybetro.model.Model_Sutra;
import com.sybetro.network.ResultCallback;
import com.sybetro.network.WebApi;
import com.sybetro.network.WebRequester;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;
import com.sybetro.util.LoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The suppression covers File.delete in AudioDownloadTask, whose boolean result is ignored when a
 * failed download is removed.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ActSutraList extends AppCompatActivity
{
	/**
	 * Holds this instance, so anonymous callbacks and the inner task can pass the activity as a
	 * Context.
	 */
	private ActSutraList activity;
	private ExpandableListView sutraListView;
	/**
	 * The application object; its DAOs (levelsDao, sutraDao, gathaDao, padDao) are the store that
	 * every response is saved to and every list is read from.
	 */
	SLPApp app;

	private SutraAdapter adapter;
	private LoadingDialog progressDialog;

	private ArrayList<Model_Sutra> sutras;
	private Tracker tracker;

	/**
	 * Read once in initViews. Its values Lakho, Gokho, Punravartan, PAGE_SUTRA_ARTH and
	 * Examination pick the click rules and the screen each gatha opens.
	 */
	public String padlogType;
	private String userName, password;
	private String levelId;

	/**
	 * Set by findFirstIncomplete; an empty string means no incomplete gatha was found in the first
	 * incomplete sutra that has gathas loaded.
	 */
	private String nextGathaId = "";
	private String currentSutraId = "";
	/**
	 * Stays "0" unless the intent carries INTENT_LEVEL; it is only forwarded to ActExamination.
	 */
	private String level = "0";

	// for Permission
	private String pendingGathaId = "";
	/**
	 * The pending fields carry a gatha choice across the asynchronous permission request, so
	 * openPending can finish it once the permission is granted.
	 */
	private String pendingSutraId = "";
	private String pendingType = "";
	/**
	 * Becomes true after gathas are saved, or when every sutra is complete. From then on
	 * refreshList reads the store instead of calling the server again, which keeps the refreshList
	 * and response cycle from repeating.
	 */
	private boolean gathaListLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sutralist);
		activity = this;
		app = (SLPApp) this.getApplicationContext();

		initViews();
	}

	private void initViews()
	{
		//GA
		tracker = ((SLPApp) this.getApplicationContext()).getTracker(SLPApp.TrackerId.APP_TRACKER);

		tracker.setScreenName("Sutra List");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// The extra key ends in a space, and openSutra and AudioDownloadTask write the same spaced
		// key, so a sender must match it exactly.
		padlogType = getIntent().getStringExtra("INTENT_PADLOG_TYPE ");
		userName = (String) AppUtils.getPreference(activity, "SP_USER", "");
		password = (String) AppUtils.getPreference(activity, "SP_PASSWORD", "");

		Toolbar toolbar = (Toolbar) findViewById(R.id.sutralist_toolbar);
		toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
		toolbar.setTitle(R.string.selectSutra);
		setSupportActionBar(toolbar);

		sutraListView = (ExpandableListView) findViewById(R.id.sutralist_recyclerView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshList();

	}

	/**
	 * Call Server for sutra/gatha list for logged user
	 */
	private void fetchSutraList(final String levelId)
	{
		// The sutra request passes true and false to WebRequester. The error branch of
		// onSutraListResponse, and the all-complete branch, call WebRequester.dismissLoading
		// themselves.
		WebRequester requester = new WebRequester(activity, true, false);
		try
		{
			WebApi.getSutra(requester, userName, password, levelId, new ResultCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					AppLog.log("WebCalls", response);
					onSutraListResponse(response,levelId);
				}

				@Override
				public void onError(String error)
				{
					AppLog.log("WebCalls", error);
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error, true,
							3, null);

				}
			});
		} catch (JSONException e)
		{
			// getSutra can throw before any callback is registered; in that case the message is
			// shown and no response handler runs.
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
					3, null);
			e.printStackTrace();
		}

	}

	/**
	 * Receives the level id from fetchSutraList, and saveSutras stores the sutras under it. A
	 * Status of "1" is the error case.
	 */
	public void onSutraListResponse(String response,String levelId)
	{
		// Status "1" leads to a dialog. In its callback, when okView is set and cancelView is
		// null, ActLogin starts in a new task with the old one cleared, and this screen finishes.
		if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1"))
		{
			WebRequester.dismissLoading();
			String errorText = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errorText, true,
					3, new TextViewsCallback()
					{
						@Override
						public void onViewsSelected(View mainView, KcsTextView okView, KcsTextView cancelView)
						{
							if (cancelView == null && okView != null)
							{
								Intent iLogin = new Intent(activity, ActLogin.class);
								iLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(iLogin, activity);
								finish();
							}
						}
					});
		} else
		{
			try
			{
				//Save response to store
				Model_Main mainModel = AppUtils.parseJson(new Model_Main(), response);
				if (mainModel.aryListSutra != null)
				{
					// Sutras are stored under the level id that was passed in, so the later
					// findSutrasByLevelId in refreshList can read them back.
					app.sutraDao.saveSutras(mainModel.aryListSutra,levelId);
					Model_Sutra firstModel = app.sutraDao.findFirstIncompleteSutra();
					// With every sutra complete, no gatha request follows, so the progress is closed
					// and the stored list shown here.
					if (firstModel != null)
					{
						fetchGathaList(firstModel.SutraId, false, true);
					} else
					{
						WebRequester.dismissLoading();
						gathaListLoaded = true;
						refreshList();
					}

				}

			} catch (XmlPullParserException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			}
		}
	}

	/**
	 * Call Server for Gatha List of the given sutra
	 */

	public void fetchGathaList(final String sutraId, boolean showProgress,
			final boolean dismissOnResponse)
	{
		// onSutraListResponse calls this with showProgress false and dismissOnResponse true, while
		// a group expand passes true and true.
		WebRequester requester = new WebRequester(activity, showProgress, dismissOnResponse);
		try
		{

			WebApi.getGatha(requester, userName, password, sutraId, new ResultCallback()
			{
				@Override
				public void onSuccess(String response)
				{
					AppLog.log("WebCalls", response);
					onGathaListResponse(response,sutraId);
				}

				@Override
				public void onError(String error)
				{
					AppLog.log("WebCalls", error);
					AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), error,
							false, 3, null);
				}
			});
		} catch (JSONException e)
		{
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
					3, null);
			e.printStackTrace();
		}
	}

	public void onGathaListResponse(String response,String sutraId)
	{
		if (AppUtils.getJsonValue("Status", response).equalsIgnoreCase("1"))
		{
			WebRequester.dismissLoading();
			String errorText = AppUtils.getJsonValue("Errortext", response);
			AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), errorText, true,
					3, new TextViewsCallback()
					{
						@Override
						public void onViewsSelected(View mainView, KcsTextView okView, KcsTextView cancelView)
						{
							if (cancelView == null && okView != null)
							{
								Intent iLogin = new Intent(activity, ActLogin.class);
								iLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								AppUtils.startActivity(iLogin, activity);
								finish();
							}
						}
					});
		} else
		{
			try
			{
				//Save response to store
				Model_Main mainModel = AppUtils.parseJson(new Model_Main(), response);
				if (mainModel.aryListGatha != null)
				{
					// gathaListLoaded is set only when aryListGatha is present. When it is
					// missing, nothing is stored and the list is not refreshed from this response.
					app.gathaDao.saveGathas(mainModel.aryListGatha,sutraId,app);
					gathaListLoaded = true;
					refreshList();
				}

			} catch (XmlPullParserException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			} catch (IOException e)
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), e.getMessage(), false,
						3, null);
			}

		}
	}

	//Update UI with new sutra list
	private void refreshList()
	{
		// # Resolve level id as per user and padlog type
		if(getIntent().getStringExtra("INTENT_LEVEL") != null) {
			level = getIntent().getStringExtra("INTENT_LEVEL");
		}
		// With learning method "2", both of the first branches take the level id from the intent,
		// whatever the padlog type.
		if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("2") && padlogType.equalsIgnoreCase("Examination")){
			levelId = getIntent().getStringExtra("INTENT_LEVELID");
		} else if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")){
			levelId = getIntent().getStringExtra("INTENT_LEVELID");
		} else if(padlogType.equalsIgnoreCase("PAGE_SUTRA_ARTH") || padlogType.equalsIgnoreCase("Punravartan")) {
			levelId = getIntent().getStringExtra("INTENT_LEVELID");
		} else {
			Model_Levels firstIncompleteLevel = app.levelsDao.getFirstIncompleteLevel();
			// The return comes before the listeners below are set, so with no incomplete level
			// stored the list gets neither data nor click handling.
			if (firstIncompleteLevel == null) return;
			levelId = firstIncompleteLevel.Levelid;
		}
		// Example: on the first resume with the network up, this fetches. After
		// onGathaListResponse sets the flag, the recursive refreshList takes the else path and
		// reads the store. When the network is down, the else path runs at once.
		if (AppUtils.isNetworkAvailable(activity) && !gathaListLoaded)
		{
			fetchSutraList(levelId);
		}
		else
		{
			// If the store returns nothing for this level, the else below fetches from the server
			// even when gathaListLoaded is already true.
			sutras = app.sutraDao.findSutrasByLevelId(padlogType,"20", levelId);
			if(sutras != null && sutras.size() > 0)
			{
				// Must run before the adapter is bound, because the Lakho and Gokho click rule
				// compares against the nextGathaId it sets.
				findFirstIncomplete();
				if (adapter == null)
				{
					adapter = new SutraAdapter(activity, app, padlogType);
					adapter.setSutras(sutras, -1, -1);
					sutraListView.setAdapter(adapter);
				} else
				{
					// The adapter already exists, so its list is swapped in place and notified
					// rather than rebuilt. This keeps the adapter instance that onPause releases
					// the player from.
					adapter.sutras = sutras;
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				fetchSutraList(levelId);
			}
		}

		//Event Listeners

		sutraListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Learning method "1": Lakho and Gokho open only the next incomplete gatha. Punravartan
				// opens gathas complete locally or on the server. PAGE_SUTRA_ARTH opens any gatha.
				// Learning method "2" opens any gatha. Returns false in all cases.
				if (AppUtils.getLearningMethodId(app).equalsIgnoreCase("1")) {
					if(padlogType.equalsIgnoreCase("Lakho") || padlogType.equalsIgnoreCase("Gokho"))
					{
						if(nextGathaId != null && nextGathaId.length() > 0)
						{
							// Example: if nextGathaId is G2, a click on G2 opens it and a click on
							// G1 or G3 shows msg_selectedSutra.
							if(nextGathaId.equalsIgnoreCase(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId))
							{
								openGatha(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId,sutras.get(groupPosition).SutraId);
							}
							else
							{
								Toast.makeText(activity, getResources().getString(R.string.msg_selectedSutra), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(activity, getResources().getString(R.string.msg_completedSutraforExam), Toast.LENGTH_SHORT).show();
						}
					}
					else if (padlogType.equalsIgnoreCase("Punravartan")){
						// localCompleteFlag is checked first, so a gatha finished on this device
						// but not yet marked on the server still opens.
						if(sutras.get(groupPosition).mListGatha.get(childPosition).localCompleteFlag.equalsIgnoreCase("True"))
						{
							openGatha(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId,sutras.get(groupPosition).SutraId);
						}
						else if(sutras.get(groupPosition).mListGatha.get(childPosition).CompleteFlag.equalsIgnoreCase("True"))
						{
							openGatha(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId,sutras.get(groupPosition).SutraId);
						}
						else
						{
							Toast.makeText(activity, getResources().getString(R.string.msg_notcompletedGatha), Toast.LENGTH_SHORT).show();
						}
					} else if (padlogType.equalsIgnoreCase("PAGE_SUTRA_ARTH")){
						openGatha(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId,sutras.get(groupPosition).SutraId);
					}
				} else if(AppUtils.getLearningMethodId(app).equalsIgnoreCase("2")) {
					openGatha(sutras.get(groupPosition).mListGatha.get(childPosition).GathaId, sutras.get(groupPosition).SutraId);
				}

				return false;
			}
		});

		sutraListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// For learning method "2" in Examination, expanding a sutra starts its exam with type
				// "S" and closes this list. Otherwise, expanding a group with no gathas fetches
				// them.
				if(padlogType.equalsIgnoreCase("Examination") && AppUtils.getLearningMethodId(app).equalsIgnoreCase("2"))
				{
					Intent iExam = new Intent(activity, ActExamination.class);
					iExam.putExtra("INTENT_EXAMTYPEID", sutras.get(groupPosition).SutraId);
					iExam.putExtra("INTENT_LEVEL", level);
					iExam.putExtra("INTENT_LEVELID", levelId);

					// Type "S" passes the sutra id as INTENT_EXAMTYPEID. The list closes, so the
					// expand never reaches the gatha fetch below.
					iExam.putExtra("INTENT_EXAMTYPE", "S");
					AppUtils.startActivity(iExam,activity);
					finish();
				} else
				if(sutras.get(groupPosition).mListGatha == null || sutras.get(groupPosition).mListGatha.size() <= 0 )
				{
					fetchGathaList(sutras.get(groupPosition).SutraId, true,true);
				}
			}
		});

	}

	/**
	 * Lakho replaces this screen. PAGE_SUTRA_ARTH opens on top of it. Gokho and Punravartan store
	 * their ids and go through the storage permission check, because openSutra may write audio
	 * files. Any other padlog type does nothing.
	 */
	private void openGatha(String gathaId,String sutraId)
	{
		if(padlogType.equalsIgnoreCase("Gokho"))
		{
			pendingGathaId = gathaId;
			pendingSutraId = sutraId;
			// An empty pendingType later makes openSutra and AudioDownloadTask launch
			// ActSutraGokho; "Punravartan" makes them launch ActPunravartan.
			pendingType = "";
			checkStoragePermission();
		}
		else if(padlogType.equalsIgnoreCase("Lakho"))
		{
			Intent mIntent = new Intent(activity, ActSutraLakho.class);
			mIntent.putExtra("INTENT_SUTRAID", sutraId);
			mIntent.putExtra("INTENT_GATHAID", gathaId);
			AppUtils.startActivity(mIntent, activity);
			finish();
		}
		else if(padlogType.equalsIgnoreCase("PAGE_SUTRA_ARTH"))
		{
			Intent iGatharead = new Intent(activity, ActSutraArth.class);
			iGatharead.putExtra("INTENT_GATHAID", gathaId);
			iGatharead.putExtra("INTENT_SUTRAID", sutraId);
			AppUtils.startActivity(iGatharead,activity);
		}
		else if(padlogType.equalsIgnoreCase("Punravartan"))
		{
			pendingGathaId = gathaId;
			pendingSutraId = sutraId;
			pendingType = "Punravartan";
			checkStoragePermission();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sutralist, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case R.id.menu_close: // User chose BACK button function
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back goes to AppUtils.closeActivity instead of the default finish, and the close menu item
		// goes the same way.
		AppUtils.closeActivity(activity);
	}

	/**
	 * Finds the first sutra with CompleteFlag "False" that has gathas loaded, and takes its first
	 * gatha with localCompleteFlag "False". Example: S1 "True"; S2 "False" with gathas G1 "True"
	 * and G2 "False". This sets currentSutraId to S2 and nextGathaId to G2. An incomplete sutra
	 * with no gathas loaded is passed over, though currentSutraId is still overwritten. If the
	 * chosen sutra has every gatha complete, the outer break leaves nextGathaId empty.
	 */
	public void findFirstIncomplete()
	{
		nextGathaId = "";
		for(int i=0; i< sutras.size(); i++)
		{
			if(sutras.get(i).CompleteFlag.equalsIgnoreCase("False"))
			{
				currentSutraId = sutras.get(i).SutraId;
				if (sutras.get(i).mListGatha != null && sutras.get(i).mListGatha.size() > 0)
				{
					for (int x = 0; x < sutras.get(i).mListGatha.size(); x++)
					{
						if (sutras.get(i).mListGatha.get(x).localCompleteFlag.equalsIgnoreCase("False"))
						{
							nextGathaId = sutras.get(i).mListGatha.get(x).GathaId;
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Downloads each pad audio file of one gatha that is not already stored, one after another,
	 * then launches the screen for the type. The pad list is read when the task is built, on the
	 * calling thread.
	 */
	class AudioDownloadTask extends AsyncTask<String, String, String>
	{
		ArrayList<Model_Pad> pads;
		String gathaId,sutraId,type;
		String filePath;
		/**
		 * Kept as a field so the catch block can move past a failed pad; a failure skips that pad
		 * and does not retry it.
		 */
		int index = 0;
		public AudioDownloadTask(String sutraId, String gathaId,String type)
		{
			this.gathaId = gathaId;
			this.sutraId = sutraId;
			this.type = type;
			pads = app.padDao.findPadsByGathaId(gathaId);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(activity);
		}

		@Override
		protected String doInBackground(String... params)
		{
			int count = pads.size();
			while (index < count)
			{

				try
				{
					System.out.println("Current:  " + index + "\t\tRows: " + pads.size());
					filePath = AppUtils.getAudioFilePath(pads.get(index).Audiofile);
					File audioFile = AppUtils.getExistingFile(filePath);
					// A file that already exists is kept and not downloaded again. Only missing
					// files are fetched, using a 512-byte buffer.
					if (audioFile == null)
					{
						URL url = new URL(pads.get(index).Audiofile);
						URLConnection conection = url.openConnection();
						conection.connect();
						conection.getContentLength();

						// download the file
						InputStream input = new BufferedInputStream(url.openStream(), 512);
						OutputStream output = new FileOutputStream(filePath);

						byte data[] = new byte[512];

						int len;
						while ((len = input.read(data)) != -1)
						{
							output.write(data, 0, len);

						}
						output.flush();
						output.close();
						input.close();
					} else
					{
						System.out.println("Current:  " + index + "\t\t in Rows: " + pads.size());
					}
					index++;
					// Cleared after a success so the catch block only deletes a file from the pad
					// that failed. The same applies when getAudioFilePath itself throws and
					// filePath is still null.
					filePath = null;
				} catch (Exception e)
				{
					// Skip the failed file so the loop cannot spin forever; a file cut short would
					// pass for a stored one, so it goes
					if (filePath != null) new File(filePath).delete();
					index++;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// doInBackground always returns null, so result carries no status. The next screen
			// launches whether or not the downloads succeeded.
			launchNextActivity(result);
		}

		protected void launchNextActivity(String result)
		{
			hideProgress();
			System.out.println("TYPE=: "+type);

			if(type != null && type.length() > 0)
			{
				Intent iPunraDownload = new Intent(activity, ActPunravartan.class);
				iPunraDownload.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
				iPunraDownload.putExtra("INTENT_SUTRAID", sutraId);
				iPunraDownload.putExtra("INTENT_GATHAID", gathaId);
				AppUtils.startActivity(iPunraDownload, activity);
			}

			else
			{
				// This launch uses AppUtils.startActivity rather than startActivityForResult with
				// 225, so onActivityResult does not rebind the list on this path.
				Intent iLaunch = new Intent(activity, ActSutraGokho.class);
				iLaunch.putExtra("INTENT_SUTRAID", sutraId);
				iLaunch.putExtra("INTENT_GATHAID", gathaId);
				AppUtils.startActivity(iLaunch, activity);

				System.out.println("unused: " + result);
			}
		}
	}

	/**
	 * Opens the gatha, downloading its audio files first when none of them is stored locally
	 */
	private void openSutra(String sutraId, String gathaId,String type)
	{
		ArrayList<Model_Pad> pads = app.padDao.findPadsByGathaId(gathaId);
		boolean isAudioExists = false;
		for(int i=0; i< pads.size(); i++)
		{
			String filePath = AppUtils.getAudioFilePath(pads.get(i).Audiofile);
			File audioFile = AppUtils.getExistingFile(filePath);
			if (audioFile != null)
			{
				isAudioExists = true;
				break;
			}
		}
		if(!isAudioExists)
		{
			if (AppUtils.isNetworkAvailable(activity))
			{
				new ActSutraList.AudioDownloadTask(sutraId, gathaId,type).execute(sutraId, gathaId);
			} else
			{
				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name),
						getResources().getString(R.string.msg_internet_unavailable_msg), false, 3,
						null);
			}
		}
		else
		{
			if(type != null && type.length() > 0)
			{
				Intent iPun = new Intent(activity, ActPunravartan.class);
				iPun.putExtra("INTENT_PADLOG_TYPE ", "Punravartan");
				iPun.putExtra("INTENT_SUTRAID", sutraId);
				iPun.putExtra("INTENT_GATHAID", gathaId);
				AppUtils.startActivity(iPun, activity);
			}
			else
			{
				Intent iGokho = new Intent(activity, ActSutraGokho.class);
				iGokho.putExtra("INTENT_SUTRAID", sutraId);
				iGokho.putExtra("INTENT_GATHAID", gathaId);
				// Request code 225 pairs with onActivityResult, which rebinds the list when
				// ActSutraGokho returns RESULT_OK.
				AppUtils.startActivityForResult(iGokho, 225, activity);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 225)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Rebinds the same sutras list without reloading it from the store.
				adapter.setSutras(sutras, -1, -1);
				sutraListView.setAdapter(adapter);

			}
		}
	}

	/**
	 * Does nothing while the activity is finishing. Otherwise it creates the dialog once and shows
	 * it only when it is hidden, so repeated calls do not stack dialogs.
	 */
	public void showProgress(final Activity activity)
	{
		if (activity.isFinishing())
		{
			return;
		}
		if (progressDialog == null)
		{
			progressDialog = new LoadingDialog(activity, "", false);
		}
		if (!progressDialog.isShowing())
		{
			progressDialog.show();
		}
	}

	private void hideProgress()
	{
		// The isFinishing check keeps dismiss from running against a window that is being torn
		// down.
		if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing())
		{
			progressDialog.dismiss();
		}
	}

	/*Permission*/
	String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Request code 222 ties this request to onRequestPermissionsResult. When the permission is
	 * already granted, the pending gatha opens at once.
	 */
	private void checkStoragePermission()
	{
		if(ContextCompat.checkSelfPermission(activity, writeStoragePermission)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// We do not have this permission. Let's ask the user
			ActivityCompat.requestPermissions(activity,
					new String[]{writeStoragePermission},
					222);
		}
		else
		{
			openPending();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 222)
		{
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				openPending();
			}
			else
			{
				String stopShowing = "";
				String msgWriteStorage =  getResources().getString(R.string.permission_writestorage);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// On Android M and above, a false rationale after a denial means the system
					// will not ask again, so the message also points to the settings.
					if(!shouldShowRequestPermissionRationale(writeStoragePermission))
					{
						stopShowing = getResources().getString(R.string.permission_goto_setting);
						msgWriteStorage = msgWriteStorage + " " + stopShowing;
					}
				}

				AppUtils.showMessageDialog(activity, getResources().getString(R.string.app_name), msgWriteStorage,
						false, 5, new TextViewsCallback()
						{
							@Override
							public void onViewsSelected(View mainView, KcsTextView okView, KcsTextView cancelView)
							{
								// Choosing OK runs the check again. That asks for the permission
								// once more or, if it is now granted, opens the pending gatha.
								if(cancelView == null && okView != null)
									checkStoragePermission();
							}
						});
			}
		}
	}

	private void openPending()
	{
		// Reads the pending fields last set by openGatha; each new choice overwrites the previous
		// one.
		openSutra(pendingSutraId,pendingGathaId,pendingType);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(adapter != null)
		{
			// The adapter's player is released whenever the screen leaves the foreground. onResume
			// then runs refreshList, which reuses the same adapter.
			adapter.releasePlayer();
		}
	}

}
