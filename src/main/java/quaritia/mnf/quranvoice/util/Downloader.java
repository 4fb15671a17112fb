/*
 * Downloads each entry of the shared list UtilFunctions.downloadInfo in order on a background
 * thread, writing each into a temp folder under external storage plus Location. For each finished
 * entry, a UI-thread step moves the file into a folder named by its Sheek_name and marks its
 * course row downloaded in sheek_lectures_table. Progress is shown on the entry's progress bar and
 * in a notification. Clearing an entry's isDownloading flag ends its read loop. stop() cancels the
 * task, resets every row, clears the list and sends command 4 to SlidingTabItemsActivity2. A
 * partial wake lock is held from onPreExecute until the task ends.
 */
package quaritia.mnf.quranvoice.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import quaritia.mnf.quranvoice.Player.Communicator;
import quaritia.mnf.quranvoice.Player.NotificationBroadcast;
import quaritia.mnf.quranvoice.Player.PlayerConstants;
import quaritia.mnf.quranvoice.Player.UtilFunctions;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.SlidingTabItemsActivity2;

public class Downloader extends AsyncTask<String, Integer, String> {

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private String Location;
  private  Activity activity;
    SQLiteDatabase db;



    /**
     * Hides every queued row's progress bar and restores its save icon, then empties the shared
     * list. A NullPointerException, such as from an entry with no progress bar, is swallowed and
     * skips the remaining steps.
     */
    public  void  stop()
    {
        try {

            // Interrupts the background thread and makes isCancelled true in the read loop.
            // onCancelled then runs in place of onPostExecute.
            cancel(true);
            mNotifyManager.cancel(mNotificationId);
            // When reached from a finish callback, the list was already cleared, so this loop does
            // nothing and only the cancel, the notification removal and the command take effect.
            for (int i=0;i<UtilFunctions.downloadInfo.size();i++){
                UtilFunctions.downloadInfo.get(i).isDownloading=false;

                UtilFunctions.downloadInfo.get(i).progress.setVisibility(View.GONE);
                UtilFunctions.downloadInfo.get(i).imageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.save));

            }

            UtilFunctions.downloadInfo.clear();
            if (SlidingTabItemsActivity2.activity!=null)
            ((Communicator) SlidingTabItemsActivity2.activity).doCommand(4);

        }catch (NullPointerException e) {

        }
    }

    NotificationManager mNotifyManager;
    NotificationCompat.Builder mBuilder;
    /**
     * A random value in [0, 9999], used both as the notification id and as the request code of the
     * dismiss PendingIntent.
     */
    int mNotificationId ;

    /**
     * The db handle is used only to mark rows downloaded. The notification is built here but first
     * shown on the first progress update.
     */
    public Downloader(Context context,Activity activity, String Location, SQLiteDatabase db) {
        this.context = context;
        this.Location=Location;
        this.activity=activity;
        this.db =db;

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationId= new Random().nextInt(10000);
        mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_action_download)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(" نسبة الاكتمال:  - 0%")
                .setDeleteIntent(createOnDismissedIntent(context, mNotificationId))
               ;

    }

    int currindex;
    @Override
    protected String doInBackground(String... sUrl) {
        // Location is joined without separators, so it must start and end with a slash for the
        // path to form correctly.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+Location+"temp/");
        if (!f.exists())
            f.mkdirs();
        currindex=0;
        try {
            // The size is reread on every pass, so if a UI callback or stop() empties the shared
            // list, the loop ends early.
            for (int i=0;i<UtilFunctions.downloadInfo.size();i++){
                currindex=i;
                // Only spaces are percent-encoded; every other character is sent as it stands.
                URL url = new URL(UtilFunctions.downloadInfo.get(i).downlaod_url.replaceAll(" ","%20"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.connect();
                // Any status other than 200 skips the item and moves on to the next; the row reset
                // is posted to the UI thread.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    final int finalI = i;
                    final HttpURLConnection finalConnection = connection;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (finalConnection.getResponseCode()==HttpURLConnection.HTTP_FORBIDDEN && UtilFunctions.downloadInfo.get(finalI).isDownloading){
                                    Toast.makeText(context,"يحدث  هذا الخلل نتيجة ضعف انترنت او انشغال سيرفر الخدمة او وجود تطبيق يمنع الاتصال بالسيرفر او الرابط غير صالح فاذا استمر ذلك الرجاء الابلاغ عن رابط معطوب وذلك بارسال رسالة",Toast.LENGTH_LONG).show();

                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finalConnection.disconnect();
                            // Guards against the list having been cleared by stop() before this
                            // runnable runs.
                            if (UtilFunctions.downloadInfo.size()>0){
                                UtilFunctions.downloadInfo.get(finalI).progress.setVisibility(View.GONE);
                                UtilFunctions.downloadInfo.get(finalI).imageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.save));
                                UtilFunctions.downloadInfo.get(finalI).isDownloading=false;

                            }
                            if (SlidingTabItemsActivity2.activity!=null)
                                ((Communicator) SlidingTabItemsActivity2.activity).doCommand(4);
                            // A failed last item ends the queue as a finished one does.
                            if (finalI +1==UtilFunctions.downloadInfo.size()){
                                UtilFunctions.downloadInfo.clear();
                                stop();
                            }
                        }
                    });
                }else {

                    // Returns -1 when the server sends no length; then no percentage is published.
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = connection.getInputStream();
                    // Written into the temp folder under download_name. An existing file of that
                    // name is overwritten.
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+Location+"temp/" + UtilFunctions.downloadInfo.get(i).download_name);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    int percentDone = -1;


                    // read runs before the flag is checked, so one extra chunk is read but not
                    // written after the flag clears. The partial file then stays in temp, and the
                    // callback skips the move.
                    while ((count = input.read(data)) != -1 && UtilFunctions.downloadInfo.get(i).isDownloading==true) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            output.close();
                            connection.disconnect();
                            return null;
                        }

                        total += count;


                        // For example, fileLength 2048 and total 1024 give 0.5 × 100 = 50. The
                        // cast truncates, and a value is published only when it changes, so each
                        // file sends at most 101 updates.
                        int latestPercentDone = (int) ((total / (float) fileLength) * 100);
                        if (fileLength > 0 && percentDone != latestPercentDone) {
                            percentDone = latestPercentDone;
                            // The item index travels with the percentage so the update lands on
                            // the right row.
                            publishProgress(percentDone, i);
                        }
                        output.write(data, 0, count);

                    }
                    final int finalI = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (UtilFunctions.downloadInfo.size()>0){
                                UtilFunctions.downloadInfo.get(finalI).progress.setVisibility(View.GONE);
                                if (UtilFunctions.downloadInfo.get(finalI).isDownloading){
                                    // Moves the file only if the flag is still set, meaning the
                                    // stream ended rather than being stopped. The target folder is
                                    // root + Location + Sheek_name + "/".
                                    boolean moved = moveFile(Environment.getExternalStorageDirectory().getAbsolutePath()+Location+"temp/",UtilFunctions.downloadInfo.get(finalI).download_name, Environment.getExternalStorageDirectory().getAbsolutePath()+Location+UtilFunctions.downloadInfo.get(finalI).Sheek_name+"/");

                                    // The gray icon marks a finished download. A failed move
                                    // restores the save icon so the item can be fetched again.
                                    UtilFunctions.downloadInfo.get(finalI).imageView.setImageDrawable(ContextCompat.getDrawable(context,moved ? R.mipmap.save_gray : R.mipmap.save));

                                    try {
                                // Only a full disk is caught here; any other SQL error is thrown
                                // on the UI thread. A file that failed to move is not recorded.
                                if (moved)
                                db.execSQL("update sheek_lectures_table set isDownloaded='true' where id="+UtilFunctions.downloadInfo.get(finalI).course_id);
                            }catch (SQLiteFullException e)
                            {
                                e.printStackTrace();
                            }

                                    UtilFunctions.downloadInfo.get(finalI).isDownloading=false;


                                }


                            }
                            if (SlidingTabItemsActivity2.activity!=null)
                                ((Communicator) SlidingTabItemsActivity2.activity).doCommand(4);
                            // The callback for the last item clears the queue and calls stop. If
                            // the background thread has not returned yet, that cancel makes
                            // onCancelled run instead of onPostExecute.
                            if (finalI +1==UtilFunctions.downloadInfo.size()){
                                UtilFunctions.downloadInfo.clear();
                                stop();
                            }

                        }
                    });


                    output.close();
                    input.close();
                    connection.disconnect();
                }

            }

            // Reached whenever the loop ends without an exception, including when some items were
            // skipped for a non-200 status. The message stays up for about a second before
            // removal.
            mBuilder.setContentText("تم تحميل الدرس بنجاح!!")
                    .setProgress(0, 0, false);
            mBuilder.setDeleteIntent(createOnDismissedIntent(context, mNotificationId));
            mNotifyManager.notify(mNotificationId, mBuilder.build());


            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            mNotifyManager.cancel(mNotificationId);


        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, abandons the rest of the
            // queue. The non-null result makes onPostExecute show the error toast and call stop.
            return e.toString();
        }

        return null;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is released in
        // onPostExecute or onCancelled.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Acquired with no timeout, so the release in onPostExecute or onCancelled is what frees
        // it.
        mWakeLock.acquire();

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // An empty list means stop() or a finish callback already ran, so a late update just stops
        // again.
        if (UtilFunctions.downloadInfo.size()>0){
            // The item's index comes with its percentage, as currindex may already point at the
            // next item when this update is applied.
            UtilFunctions.downloadInfo.get(progress[1]).progress.setProgress(progress[0]);
        }else
            stop();


        mBuilder.setProgress(100, progress[0], false);
        // Shows the percentage, the zero-based item index and the queue size. For example, 40% of
        // the second of three items reads "40% 1/ 3".
        mBuilder.setContentText(" نسبة الاكتمال: " + progress[0] + "% "+progress[1]+"/ "+UtilFunctions.downloadInfo.size());
        mBuilder.setDeleteIntent(createOnDismissedIntent(context, mNotificationId));
        mNotifyManager.notify(mNotificationId, mBuilder.build());


    }


    @Override
    protected void onPostExecute(String result) {
        // onPostExecute does not run after cancel(true); onCancelled then releases the wake lock.
        mWakeLock.release();
        // A null result means the loop completed. A non-null result is the text of the exception
        // that ended it.
        if (result != null) {
            Toast.makeText(context, "خطأ في التحميل: الرجاء التأكد من اتصالك بالانترنت", Toast.LENGTH_LONG).show();
            stop();
        }

    }

    @Override
    protected void onCancelled(String result) {
        mWakeLock.release();
    }

    /**
     * Copies and then deletes rather than renaming; the source is deleted only if the copy
     * finished without an exception. Returns whether the copy finished.
     */
    private boolean moveFile(String inputPath, String inputFile, String outputPath) {

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            // mkdirs also creates any missing parent folders.
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            InputStream in = new FileInputStream(inputPath + inputFile);
            OutputStream out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath + inputFile).delete();
            return true;
        }
        catch (FileNotFoundException fnfe1) {

            Log.e("tag", fnfe1.getMessage());
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        return false;
    }
    /**
     * Writes number into the position counter for UtilFunctions.CurrentFragmentID: 2 for Courses,
     * 1 for Favorite, 0 for Downloaded. The guard compares the list size with the current counter,
     * not with number. For example, with 5 courses and Courses_NUMBER 3, any number is stored.
     */
    private static void setNumber(int number ){

        if (UtilFunctions.CurrentFragmentID==2){
            if (PlayerConstants.Courses_LIST.size()>PlayerConstants.Courses_NUMBER)
                PlayerConstants.Courses_NUMBER =number;
        }else if (UtilFunctions.CurrentFragmentID==1){
            if (PlayerConstants.Favorite_LIST.size()>PlayerConstants.Favorite_NUMBER)
                PlayerConstants.Favorite_NUMBER=number;
        }else if (UtilFunctions.CurrentFragmentID==0){
            if (PlayerConstants.Downloaded_LIST.size()>PlayerConstants.Downloaded_NUMBER)
                PlayerConstants.Downloaded_NUMBER=number;
        }

    }

    /**
     * Sends the notification id to NotificationBroadcast when the user dismisses the notification.
     * The id doubles as the request code, so downloaders with different ids get separate
     * PendingIntents; with flags 0, a matching existing one is reused.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationBroadcast.class);
        intent.putExtra("notificationId", notificationId);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context,
                        notificationId, intent, 0);
        return pendingIntent;
    }


}
