/*
 * Sets up shared state once per process in onCreate: the preferences wrapper, the FAQ address, the
 * two Realm configurations and the storage paths. Other classes reach it through the static
 * getInstance, which returns null until onCreate has run. The bundled database files are copied
 * before their configurations are built, and the tracker and Volley queue are made only on first
 * request.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import quaritia.mnf.quranvoice.realm.realmMigration.appMigration;
import quaritia.mnf.quranvoice.realm.realmMigration.userMigration;
import quaritia.mnf.quranvoice.realm.realmModules.appDB;
import quaritia.mnf.quranvoice.realm.realmModules.userDB;
import quaritia.mnf.quranvoice.utiltes.LocalSharedManager;
import quaritia.mnf.quranvoice.utiltes.Utilites;

/**
 * Installs and opens the app and user databases and holds what the whole app shares: storage
 * paths, preferences, tracker and the Volley queue.
 */
public class MyApplication extends Application {

    public enum TrackerName { APP_TRACKER }

    /**
     * Set by MainActivity in its onCreate.
     */
    public static Activity currentActivty;
    /**
     * Filled in onCreate from the server address string with "faq" appended.
     */
    public static String URL_FAQ_FEED;
    private static MyApplication instance;

    /**
     * Built in onCreate and used wherever a Realm instance for either database is opened.
     */
    public RealmConfiguration userConfig, appConfig;
    public String generalLocation, tempLocation;
    public String Location = "/quranivoice/";
    private LocalSharedManager localSharedManager;
    private Tracker tracker;
    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        localSharedManager = new LocalSharedManager(this);
        URL_FAQ_FEED = getString(R.string.server_url) + "faq";
        // Realm must be initialised before any configuration is built or any instance opened.
        Realm.init(this);
        Utilites.copyRawToRealmFile("userdb.realm", this, false);
        Utilites.copyRawToRealmFile("appdb.realm", this, false);
        // When a stored file's schema version is lower than the one set here, Realm runs the given
        // migration as the file is opened.
        userConfig = new RealmConfiguration.Builder().name("userdb.realm").schemaVersion(4)
                .modules(new userDB()).migration(new userMigration(this)).build();
        appConfig = new RealmConfiguration.Builder().name("appdb.realm").schemaVersion(1)
                .modules(new appDB()).migration(new appMigration(this)).build();
        generalLocation = localSharedManager.GetValueFromSharedPrefsString("generalLocation", "");
        // An empty value means no location has been saved, so the primary external storage is
        // used.
        if (generalLocation.equals(""))
            generalLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: a generalLocation of "/mnt/card" gives "/mnt/card/quranivoice/temp/".
        tempLocation = generalLocation + Location + "temp/";
    }

    /**
     * Falls back to the primary storage when the chosen place is missing or read-only, and saves it.
     */
    public void updatePath() {
        File folder = new File(generalLocation);
        // A path that no longer exists or can't be written, such as a removed card, is replaced
        // and the replacement saved with its display name cleared.
        if (!folder.exists() || !folder.canWrite()) {
            generalLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
            localSharedManager.SaveValueToSharedPrefsString("generalLocation", generalLocation);
            localSharedManager.SaveValueToSharedPrefsString("generalLocationName", "");
        }
        // Recomputed in both cases, so it always follows the current generalLocation.
        tempLocation = generalLocation + Location + "temp/";
    }

    public LocalSharedManager getLocalSharedManager() {
        return localSharedManager;
    }

    /**
     * Synchronized so that two first calls at once can't create two trackers; later calls return
     * the one made first.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        return tracker;
    }

    public boolean getIsRTL() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A TLS context over the platform's default trust managers, for the player's OkHttp client.
     */
    public SSLContext trustCert() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    /**
     * Built on the application context so the queue is not bound to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
