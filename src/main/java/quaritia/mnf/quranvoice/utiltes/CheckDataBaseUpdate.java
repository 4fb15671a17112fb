/*
 * Work runs in a set order: a network check, a progress dialog, a background thread that fetches
 * the version and perhaps the file, then a hop back to the main thread to install or report. The
 * thread passes its result to the main thread only through copied final values, and the dialog
 * stays up until one of the two branches removes it.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import io.realm.Realm;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;

/**
 * Asks the app's server for the newest app database; when it is newer than the saved
 * "database_ver" it downloads it (off the main thread), then on the main thread swaps it in for the
 * app's realm file, keeping the user's favourites, playlists and downloads, and saves its version
 * and date. Everything starts in the constructor.
 */
public class CheckDataBaseUpdate {

    public CheckDataBaseUpdate(final Activity activity) {
        // Without a network nothing starts and no dialog is shown.
        if (!Utilites.haveNetworkConnection(activity)) {
            Toast.makeText(activity, R.string.dbnonetwork, Toast.LENGTH_LONG).show();
            return;
        }
        DoWaitingWithCancel.showSimpleProgressDialog(activity, "", activity.getString(R.string.wait), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File newFile = new File(activity.getFilesDir(), "appdb_new.realm");
                // Stays the failure message unless a step below succeeds, so any exception ends in
                // the failure toast.
                int message = R.string.dbupdatefailed;
                int version = 0;
                String date = "";
                try {
                    JSONObject json = new JSONObject(Retrofit2Client.getInstance().getApiService()
                            .getDataBaseVersion().execute().body().string());
                    version = json.getInt("version");
                    date = json.getString("date");
                    // With no saved version the default 2 is used: a server version of 2 counts as
                    // current, while 3 starts the download.
                    if (version <= MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("database_ver", 2)) {
                        message = R.string.dbuptodate;
                    } else {
                        InputStream in = Retrofit2Client.getInstance().getApiService().getDataBase().execute().body().byteStream();
                        FileOutputStream out = new FileOutputStream(newFile);
                        byte[] buff = new byte[8192];
                        int length;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((length = in.read(buff)) > 0) {
                            out.write(buff, 0, length);
                        }
                        out.close();
                        in.close();
                        message = R.string.dbupdated;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The inner Runnable can only capture final values, so the results are copied
                // here.
                final int finalMessage = message, finalVersion = version;
                final String finalDate = date;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a finished download installs; install then removes the dialog
                        // itself.
                        if (finalMessage == R.string.dbupdated) {
                            install(activity, newFile, finalVersion, finalDate);
                        } else {
                            DoWaitingWithCancel.removeSimpleProgressDialog();
                            Toast.makeText(activity, finalMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private static void install(final Activity activity, final File newFile, final int version, final String date) {
        // Fresh instances on the main thread, as the main-looper Runnable below uses them.
        final Realm realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        final Realm realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        Utilites.backUpSettings(realmUser, realmApp);
        // The backup writes its files from change listeners on the main looper: the swap follows them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The old file is renamed over only after this instance lets go of it.
                realmApp.close();
                newFile.renameTo(new File(activity.getFilesDir(), "appdb.realm"));
                // Opening the app realm again reads the new file into every open instance.
                Realm realmNew = Realm.getInstance(MyApplication.getInstance().appConfig);
                Utilites.importBackupSettings(realmUser, realmNew);
                realmNew.close();
                realmUser.close();
                // The new version is saved only after the user's data has been brought back into
                // the new database.
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("database_ver", version);
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("database_ver_date", date);
                DoWaitingWithCancel.removeSimpleProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.dbupdated) + " " + version, Toast.LENGTH_LONG).show();
            }
        });
    }
}
