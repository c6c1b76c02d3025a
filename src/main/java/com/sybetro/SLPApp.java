/*
 * Builds process-wide services in onCreate and keeps them in public fields for the rest of the
 * app. These services are crash reporting, the image loader, three typefaces, the Volley wrapper,
 * the database opened through DatabaseHelper, the DAOs and a logger. The steps run in order: the
 * context and app fields are captured before anything that is given them, and a CrashHandler is
 * installed last. Analytics trackers are created on first request per TrackerId and cached.
 */
package com.sybetro;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sybetro.database.AboutUsDao;
import com.sybetro.database.DatabaseHelper;
import com.sybetro.database.GathaDao;
import com.sybetro.database.LanguageDao;
import com.sybetro.database.LearningMethodDao;
import com.sybetro.database.LevelsDao;
import com.sybetro.database.PadDao;
import com.sybetro.database.PadLogDao;
import com.sybetro.database.SutraDao;
import com.sybetro.database.UserInfoDao;
import com.sybetro.network.VolleySingleton;
import com.sybetro.util.AppUtils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class SLPApp extends Application {

    private static Tracker defaultTracker;

    public ImageLoader imageLoader;
    public VolleySingleton dataManager;
    public Typeface regularTypeface;
    public Typeface mediumTypeface;
    public Typeface lightTypeface;

    public Context context;
    public  DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    SLPApp app;

    public UserInfoDao userInfoDao;
    public LevelsDao levelsDao;
    public SutraDao sutraDao;
    public GathaDao gathaDao;
    public LanguageDao languageDao;
    public LearningMethodDao learningMethodDao;
    public PadDao padDao;
    public PadLogDao padLogDao;
    public AboutUsDao aboutUsDao;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Set first because VolleySingleton, the DAOs and the AppUtils calls below all receive one
        // of these.
        context = getApplicationContext();
        app = this;

        // ImageLoader is a singleton and must be initialised with a configuration before anything
        // displays images through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init( ImageLoaderConfiguration.createDefault(this));

        loadFonts();

        dataManager = new VolleySingleton(this.context);
        databaseHelper = new DatabaseHelper(this);
        // If prepareDatabase or openDatabase throws IOException, the trace is printed and startup
        // continues. database then stays null and AppUtils.initApplication is skipped.
        try {
            databaseHelper.prepareDatabase();
            database = databaseHelper.openDatabase();
            AppUtils.initApplication(app);
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        // These run whether or not the database block succeeded.
        AppUtils.initCache();
        initStores();
        AppUtils.initLogger(app);

        // The constructor argument is evaluated and the handler built before it is installed. So
        // it captures the previous default handler rather than itself.
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler(
                Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    /**
     * Renders the throwable and the current time as text, then always passes the crash on to the
     * handler that was the default before this one was installed.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler defaultHandler;
        private String reportDirectory;

        public CrashHandler( String reportDirectory ) {
            this.reportDirectory = reportDirectory;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException( Thread thread, Throwable throwable ) {

            java.text.DateFormat df = DateFormat.getDateFormat( getApplicationContext() );
            String date = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

            // Printing through a PrintWriter into a StringWriter turns the whole stack trace into
            // one string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace( pw );
            String strStackTrace = sw.toString();
            pw.close();

            String reportName = reportDirectory;

            // Delegating means the earlier handler still receives every uncaught exception.
            defaultHandler.uncaughtException( thread, throwable );
        }
    }

    /**
     * Each DAO gets the application context.
     */
    private void initStores() {
        userInfoDao = new UserInfoDao( this.context );
        levelsDao = new LevelsDao( this.context );
        sutraDao = new SutraDao( this.context );
        gathaDao = new GathaDao( this.context );
        languageDao = new LanguageDao( this.context );
        learningMethodDao = new LearningMethodDao( this.context );
        padDao = new PadDao( this.context );
        padLogDao = new PadLogDao( this.context );
        aboutUsDao = new AboutUsDao( this.context );
    }

    /**
     * Asset paths come from string resources. Typeface.createFromAsset throws if an asset is
     * missing, which would abort onCreate.
     */
    private void loadFonts() {
        this.lightTypeface = Typeface.createFromAsset( this.getAssets(), this.getResources().getString(R.string.fontface_roboto_light) );
        this.mediumTypeface = Typeface.createFromAsset( this.getAssets(), this.getResources().getString(R.string.fontface_roboto_medium) );
        this.regularTypeface = Typeface.createFromAsset( this.getAssets(), this.getResources().getString(R.string.fontface_roboto_regular) );
    }


    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        E_COMMERCE_TRACKER,
    }

    /**
     * Filled only by getTracker, holding at most one Tracker per TrackerId.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    /**
     * On the first request for an id, builds the tracker. APP_TRACKER uses the tracking-id string,
     * GLOBAL_TRACKER uses analytics_global_config, and E_COMMERCE_TRACKER falls to app_tracker.
     * Advertising-id collection is enabled and the tracker is cached. Synchronisation stops two
     * threads from creating the same tracker twice, and later calls return the cached instance.
     */
    public synchronized Tracker getTracker( TrackerId trackerId ) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker tracker;

            if ( trackerId == TrackerId.APP_TRACKER ) {
                tracker = analytics.newTracker( getResources().getString(R.string.ga_trackingId) );
            } else if ( trackerId == TrackerId.GLOBAL_TRACKER ) {
                tracker = analytics.newTracker( R.xml.analytics_global_config );
            }
            else {
                tracker = analytics.newTracker( R.xml.app_tracker );
            }

            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }
}
