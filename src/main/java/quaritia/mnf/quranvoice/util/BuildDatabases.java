/*
 * Opens the app's writable database on a background thread and keeps it in MyApplication.db. Then,
 * on the UI thread, it records the schema version and starts SlidingTabItemsActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Because opening goes through DatabaseHelper, any first-time build or
 * upgrade runs inside doInBackground rather than on the UI thread.
 */
package quaritia.mnf.quranvoice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.SlidingTabItemsActivity;

public class BuildDatabases extends AsyncTask<Void, Void, Void> {

   Activity activity;

    public BuildDatabases(Activity activity) {
        this.activity=activity;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The helper caches one static connection, so this object is the same one other callers of
        // getMyWritableDatabase receive.
        MyApplication.db = DatabaseHelper.getInstance(activity.getApplicationContext()).getMyWritableDatabase();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d("TAG","post execute");
        // The stored version is DatabaseHelper.databaseVer, so it agrees with the schema.
        SharedPreferences preferences = activity.getSharedPreferences("dbVer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ver", DatabaseHelper.databaseVer);
        editor.apply();
        Intent i = new Intent(activity.getApplicationContext(), SlidingTabItemsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }
}
