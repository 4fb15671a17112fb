/*
 * Static helpers used by the player screens: running-service lookup, queueing of lecture
 * downloads, album art decoding, duration formatting, SDK checks, local file lookup, a network
 * check, group dialogs and a capped recent-played list. The shared static fields downloadTask and
 * downloadInfo hold one Downloader and the list of DownloadInfo entries.
 * DownloadMediaPlayerActivity appends to that list and starts a new Downloader only when none is
 * running. Downloaded files are located at the external storage root plus the ProgLocation string,
 * a folder named after the reader, and the URL's file base name with an ".ish" extension. Methods
 * that write to MyApplication.db open it lazily when it is still null.
 */
package quaritia.mnf.quranvoice.Player;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import quaritia.mnf.quranvoice.CursorAdapter.CursorsData;
import quaritia.mnf.quranvoice.CursorAdapter.getGroupsDataAdapter;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.SlidingTabItemsActivity2;
import quaritia.mnf.quranvoice.util.DatabaseHelper;
import quaritia.mnf.quranvoice.util.DownloadInfo;
import quaritia.mnf.quranvoice.util.Downloader;

public class UtilFunctions {

    static String LOG_CLASS = "UtilFunctions";
    /**
     * One Downloader is shared by all download requests; it is replaced by a new instance whenever
     * the previous one is not RUNNING.
     */
    public static Downloader downloadTask;
    public static int id = -1;

    public static int CurrentFragmentID =2;

    /**
     * One entry per queued download; entries are matched by course_id so a second click on the
     * same row cancels it.
     */
    public static ArrayList<DownloadInfo> downloadInfo = new ArrayList<>();

    /**
     * Compares serviceClassName with the class name of every running service reported by
     * ActivityManager, so it must be a fully qualified name such as QuranIService.class.getName();
     * returns false when the manager or its list is null or empty.
     */
    public static boolean isServiceRunning(String serviceClassName, Context context){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager != null && activityManager.getRunningServices(Integer.MAX_VALUE) != null){
            if(!activityManager.getRunningServices(Integer.MAX_VALUE).isEmpty()){
                final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                    if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Download toggle for a lecture row: v is the save button, tagged with the row position in
     * cursor. If a download with that row's _id is in progress it is cancelled; otherwise an
     * existing file marks the row as downloaded, and a missing file is queued for download.
     */
    public static void DownloadMediaPlayerActivity(View v, Cursor cursor,Context context){
        if(MyApplication.db==null){
            MyApplication.db = DatabaseHelper.getInstance(context).getMyWritableDatabase();
        }
        // The tag must be an Integer row position; any other tag makes this cast throw.
        int index =(Integer) v.getTag();
        // The progress bar is looked up in the button's grandparent, so the button must sit
        // exactly two levels below that layout.
        View vp=(View) v.getParent().getParent();
        ImageView btnSave = (ImageView) v;
        final  ProgressBar progressBar = (ProgressBar) vp.findViewById(R.id.DownloadprogressBar);
        // moveToFirst confirms the cursor has rows before the jump to index.
        if(cursor!=null && !cursor.isClosed() &&  cursor.moveToFirst()) {
            cursor.moveToPosition(index);
            String oldUrl = cursor.getString(cursor.getColumnIndex("url"));
            // One host prefix of the stored URL is replaced with another; a URL without that
            // prefix passes through unchanged.
            String url = oldUrl.replace("http://audio.", "http://audio3.");
            String sheek_name = cursor.getString(cursor.getColumnIndex("name"));
            int ids = cursor.getInt(cursor.getColumnIndex("_id"));
            // Cancelling only clears isDownloading and resets the icon and progress bar; the entry
            // itself stays in downloadInfo.
            if (downloadInfo.size() > 0) {
                for (int i = 0; i < downloadInfo.size(); i++) {
                    if (downloadInfo.get(i).course_id == ids) {
                        if (downloadInfo.get(i).isDownloading) {
                            downloadInfo.get(i).isDownloading = false;
                            btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                            progressBar.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                            return;
                        }
                    }
                }
            }
            Log.e("Url", "Url is: " + url + " sheek_name is: " + sheek_name + " ids is: " + ids);
            // A URL of "#" marks a row with nothing to download, and the click does nothing.
            if (!url.equals("#")) {
                // Example: a URL ending in "/lectures/001.mp3" gives fileName "001.mp3", base
                // "001" and a local file "001.ish". The file name must contain a dot, or
                // lastIndexOf returns -1 and substring throws.
                String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                String fileNameWithoutExtn= fileName.substring(0, fileName.lastIndexOf('.'));
                String getLocation = context.getResources().getString(R.string.ProgLocation);
                File file_R = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ getLocation+sheek_name+"/"+fileNameWithoutExtn+".ish");
                if (!file_R.exists()) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_stop));
                    DownloadInfo df = new DownloadInfo();
                    df.downlaod_url = url;
                    df.Sheek_name = sheek_name;
                    df.course_id = ids;
                    df.download_name = fileNameWithoutExtn + ".ish";
                    df.progress = progressBar;
                    df.imageView = btnSave;
                    df.isDownloading = true;
                    // A new Downloader is started when none exists yet or the last one is no
                    // longer RUNNING. While one is running, the entry is only appended to
                    // downloadInfo and no task is started here.
                    if (downloadTask == null) {
                        downloadInfo.add(df);
                        downloadTask = new Downloader(context, SlidingTabItemsActivity2.activity, getLocation,MyApplication.db);
                        downloadTask.execute(new String[]{url});
                    } else {
                        if (downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
                            downloadInfo.add(df);
                            // An AsyncTask instance can execute only once, so a finished task is
                            // replaced rather than executed again.
                            downloadTask = new Downloader(context, SlidingTabItemsActivity2.activity, getLocation,MyApplication.db);
                            downloadTask.execute(new String[]{url});
                        } else
                            downloadInfo.add(df);
                    }
                } else {
                    // The file is already on disk, so the row's isDownloaded column is set to the
                    // text 'true' and the button shows the gray icon.
                    MyApplication.db.execSQL("update sheek_lectures_table set isDownloaded='true' where id=" + ids);
                    btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            }
        }
    }

    /**
     * Appends album_id to the media store album art URI, opens the entry read-only and decodes it.
     * Any Exception or Error, including an out-of-memory error or unboxing a null album_id, is
     * caught and yields null, as does a missing descriptor.
     */
    public static Bitmap getAlbumart(Context context,Long album_id)
    {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try
        {
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null)
            {
                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd,null,options);
                // The descriptor is closed only after the decode has finished reading from it.
                pfd.close();
            }
        } catch(Error ee){
        }catch (Exception e) {
        } 
        return bm;
    }

    /**
     * Decodes the bundled default album art; any Exception or Error is caught and yields null.
     */
    public static Bitmap getDefaultAlbumArt(Context context)
    {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try
        {
            bm = BitmapFactory.decodeResource(context.getResources(),R.mipmap.default_album_art, options);
        } catch (Error ee) {
        } 
        catch (Exception e) {
        }
        return bm;
    }


    /**
     * Example: 3725000 ms gives sec 3725 % 60 = 5, min 62 % 60 = 2 and hour 1, so "1:02:05"; 65000
     * ms gives "01:05". Minutes and seconds are padded to two digits, but hours are not.
     */
    public static String getDuration(long milliseconds) {
        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);
         
        String s = (sec < 10) ? "0" + sec : "" + sec;
        String m = (min < 10) ? "0" + min : "" + min;
        String h = "" + hour;
        
        String time = "";
        if (hour > 0) {
            time = h + ":" + m + ":" + s;
        } else {
            time = m + ":" + s;
        }
        
        return time;
    }
    
    /**
     * True on API level 16 and above.
     */
    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }
    
    /**
     * True on API level 14 and above.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same local path that DownloadMediaPlayerActivity checks, without testing that the
     * file exists. It throws StringIndexOutOfBoundsException when the URL's last segment has no
     * dot.
     */
    public static File CheckFile(Context context, String url,String sheek_name){
        String getLocation = context.getResources().getString(R.string.ProgLocation);
        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        String fileNameWithoutExtn= fileName.substring(0, fileName.lastIndexOf('.'));
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()+getLocation+sheek_name+"/"+fileNameWithoutExtn+".ish");
    }

    /**
     * Same path as CheckFile, but a URL whose last segment has no dot returns false instead of
     * throwing; other exceptions still propagate.
     */
    public static Boolean CheckFileExist(Context context, String url,String sheek_name){
        try {
            String getLocation = context.getResources().getString(R.string.ProgLocation);
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            String fileNameWithoutExtn = fileName.substring(0, fileName.lastIndexOf('.'));
            File file_R = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getLocation + sheek_name + "/" + fileNameWithoutExtn + ".ish");
            return file_R.exists();
        }
        catch (StringIndexOutOfBoundsException ex){
            return false;
        }
    }


    /**
     * True when a network whose type name is WIFI or MOBILE (case-insensitive) reports
     * isConnected.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 21 and above every network is examined, and any connected wifi or mobile one
        // gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            for (NetworkInfo ni : netInfo) {

                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;
            }
            return (haveConnectedWifi || haveConnectedMobile);
        } else if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    // Below API 21, the first entry in CONNECTED state decides the result: true
                    // only if its type name is WIFI or MOBILE, and later entries are not examined.
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                            if (anInfo.isConnected())
                                haveConnectedWifi = true;
                        if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                            if (anInfo.isConnected())
                                haveConnectedMobile = true;
                        return haveConnectedWifi || haveConnectedMobile;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mode 1 renames group_id and mode 2 inserts a new group; any other mode does nothing on OK.
     * An empty name is ignored. After a change, the adapter gets a fresh cursor from
     * CursorsData.getCursor so the list shows the new data. The dialog is not cancelable, so only
     * its buttons close it.
     */
    public static void showEditGroupNameDialog(final int mode, final int group_id,
                                               final getGroupsDataAdapter adapter, final SQLiteDatabase db,
                                               final Activity activity) {

        LayoutInflater li = activity.getLayoutInflater();
        View promptView = li.inflate(R.layout.editgroupname, null);
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptView);

        String msgTitle;
        if(mode==1) {
            msgTitle = "تعديل اسم المجموعة";
        }
        else {
            msgTitle = "اضافة مجموعة جديدة";
        }
    final EditText  editText = (EditText) promptView.findViewById(R.id.edittext);
    alertDialogBuilder
            .setCancelable(false)
            .setTitle(msgTitle)
            .setMessage("الرجاء ادخال الاسم")
            .setPositiveButton("موافق",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    if(mode==1){
                    if(editText.getText().length()>0) {
                        // The name and id are bound as placeholder arguments rather than
                        // concatenated into the SQL.
                        db.execSQL("update groups_table set group_name=? where group_id =? ;",
                                new Object[]{editText.getText(), group_id});

                        adapter.changeCursor(CursorsData.getCursor(db,null,0,0,1));
                    }
                    }
                    else if(mode==2){
                        if(editText.getText().length()>0) {
                            // The statement supplies exactly two values, so groups_table must have
                            // two columns with the key first; null there lets SQLite assign the
                            // key.
                            db.execSQL("insert into groups_table values(null,?);", new Object[]{editText.getText()});

                            adapter.changeCursor(CursorsData.getCursor(db, null, 0, 0, 1));
                        }
                    }
                }
            })
            .setNegativeButton("الغاء الامر",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });
    // create alert dialog
    AlertDialog alert = alertDialogBuilder.create();
    alert.show();
    }

    /**
     * On confirmation, deletes the groups_table row for group_id and refreshes the adapter's
     * cursor. This statement touches only groups_table.
     */
    public static void removeGroupDialog(final int group_id,
                                         final getGroupsDataAdapter adapter, final SQLiteDatabase db,
                                         final Activity activity) {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(activity);
        alertDialogBuilder
                .setCancelable(false)
                .setTitle("حذف المجموعة")
                .setMessage("هل انت متأكد من حذف المجموعة ومحتوياتها؟")
                .setPositiveButton("نعم",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        db.execSQL("delete from groups_table where group_id =? ;",new Object[]{group_id});
                        adapter.changeCursor(CursorsData.getCursor(db,null,0,0,1));
                    }
                })
                .setNegativeButton("الغاء الامر",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Group 1 of groups_lectures_table serves as the recent-played list, capped at 10 rows. A
     * lecture is added only when it is not already in the table.
     */
    public static void addRecentPlayed(int course_id,Context context){
        if(MyApplication.db==null){
            MyApplication.db = DatabaseHelper.getInstance(context).getMyWritableDatabase();
        }

        // There is no group filter, so a lecture saved in any group counts as already added and is
        // not put in the recent list.
        Cursor cursorIsAlreadyAdded=MyApplication.db.rawQuery("select count(*) as rowcount from groups_lectures_table"
                +" where lecture_id="+course_id+";",null);
        // count(*) always returns exactly one row, so moveToFirst succeeds here.
        cursorIsAlreadyAdded.moveToFirst();
        int countIsAded = cursorIsAlreadyAdded.getInt(cursorIsAlreadyAdded.getColumnIndex("rowcount"));
        if(countIsAded==0) {
            Cursor cursor = MyApplication.db.rawQuery("select count(*) as coursenum from groups_lectures_table where group_id = 1;", null);
            cursor.moveToFirst();
            int coursenum = cursor.getInt(cursor.getColumnIndex("coursenum"));
            // At 10 entries, the row of group 1 with the lowest _id is removed first, so the count
            // stays at 10.
            if (coursenum < 10) {
                MyApplication.db.execSQL("insert into groups_lectures_table values(" +
                        "null,1,?)", new Integer[]{course_id});
            } else {
                // Example: with 10 rows in group 1, the oldest row is deleted and the insert below
                // brings the count back to 10.
                MyApplication.db.execSQL("DELETE FROM groups_lectures_table WHERE _id = (SELECT Min(_id) FROM groups_lectures_table WHERE group_id = 1);");
                MyApplication.db.execSQL("insert into groups_lectures_table values(" +
                        "null,1,?)", new Integer[]{course_id});
            }
            // This cursor exists only when the lecture was not already added, so it is closed
            // inside this block and the outer cursor after it.
            cursor.close();
        }
        cursorIsAlreadyAdded.close();

    }
}
