/*
 * Static helpers for an audio app that link a server API, Realm databases, local files and a few
 * UI widgets. Lecture links are fetched with getLectureLink, which reports failures through
 * ReportBrokenLink, and ShareLecture turns the fetched link into a shareable short link. The
 * export methods copy downloaded audio into per-sheek folders named by lecture title, and pass
 * each copy through removeMetaData, which rewrites its tags or falls back to copyFile.
 * backUpSettings writes four "~"-separated text files, and importBackupSettings reads the same
 * files back into the user realm. The class keeps no state of its own: shuffle and repeat settings
 * live in the QuranIServiceV2 static flag and in shared preferences.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import quaritia.mnf.quranvoice.Models.BaseResponse;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.GroupInfoRealm;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;
import quaritia.mnf.quranvoice.services.NotificationBroadcast;
import quaritia.mnf.quranvoice.services.QuranIServiceV2;

public class Utilites {

    /**
     * Asynchronously asks the server for a lecture's current URL and always answers through the
     * callback exactly once per response path: a non-empty URL with a null error on success, or an
     * empty URL otherwise. Callers must treat an empty string as "no link".
     */
    public static void getLectureLink(int lectureID, final LectureURLInterface lectureURLInterface) {
        Retrofit2Client.getInstance().getApiService().getSoraLink(lectureID).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // Success needs a body, a status object whose flag is true and a non-empty
                    // URL; a null URL throws here and is handled by the catch below, which reports
                    // it and passes the exception to the callback.
                    if (response.body() != null
                            && response.body().getStatus() != null
                            && response.body().getStatus().getStatus()
                            && !response.body().getUrl().isEmpty()) {

                        Log.e("getLectureLink", "Url: " + response.body().getUrl());
                        lectureURLInterface.GetLectureURLInterface(null, "" + response.body().getUrl());

                    } else {
                        // An unsuccessful status gives no error object, only an empty URL, and the
                        // raw HTTP response text is sent to the server as a broken-link report.
                        lectureURLInterface.GetLectureURLInterface(null, "");
                        ReportBrokenLink("" + response.raw().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ReportBrokenLink("" + e.getLocalizedMessage());
                    lectureURLInterface.GetLectureURLInterface(e, "");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e("ReportBrokenLink", "error: " + t.toString());
                ReportBrokenLink(t.toString());
                lectureURLInterface.GetLectureURLInterface(t, "");
            }
        });

    }

    public interface LectureURLInterface {
        void GetLectureURLInterface(Throwable error, String url);
    }

    public interface CheckFileValidFromURLInterface {
        void CheckFileValidFromURL(boolean isValid, String msg);
    }

    /**
     * Fire-and-forget report to the server tagged with a fixed source label. Nothing is returned
     * to the caller, and a failed report is only logged.
     */
    public static void ReportBrokenLink(String report) {

        Retrofit2Client.getInstance().getApiService().reportLink(report, "quran_audio").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // A null body makes toString throw; the catch keeps that from escaping the
                    // callback.
                    Log.e("ReportBrokenLink", "url: " + response.body().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.e("ReportBrokenLink", "error: " + t.toString());
            }
        });
    }


    /**
     * Sends one analytics event through the app tracker. The session timeout is given in seconds,
     * so 5 * 60 makes a session end after 300 seconds of inactivity.
     */
    public static void sendEvent(String category, String action, String label) {
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setSessionTimeout(5 * 60);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }


    /**
     * Writes a copy of the given realm to the external storage root as "<databaseName>.realm",
     * replacing any older copy first. The realm is closed afterwards whether or not the copy
     * succeeded, so the caller must not use that instance again.
     */
    public static void exportDatabase(Realm realm, String databaseName) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), databaseName + ".realm");
            if (file.exists()) {
                file.delete();
            }
            realm.writeCopyTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        realm.close();
        Log.e("copy", "succes");
    }

    /**
     * Overwrites ver.txt in internal storage with "<nVer>~<desc>", for example "5~notes" for nVer
     * "5" and desc "notes". It only updates an existing file: when ver.txt is missing nothing is
     * written and only the failure log runs.
     */
    public static void updateSDVer(Context c, String nVer, String desc) {
        try {
            File file = new File(c.getFilesDir(), "ver.txt");
            if (file.exists()) {
                // Passing false opens the writer in truncate mode, so the old version line is
                // replaced rather than appended to.
                FileWriter fileWriter = new FileWriter(file, false);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(nVer + "~" + desc);
                bufferedWriter.flush();
                bufferedWriter.close();
                Log.e("updated", "verSD updated to " + nVer);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("updateSDVer", "faild");
        }
        Log.e("updateSDVer", "faild");
    }

    /**
     * Makes sure a realm file named databaseName exists in internal storage by copying a bundled
     * raw resource into it, and returns the name, or null on an I/O error. With deleteIfExist
     * false an existing file is kept as is; with true it is always replaced by a fresh copy.
     */
    public static String copyRawToRealmFile(String databaseName, Context context, Boolean deleteIfExist) {
        File realmFile = new File(context.getFilesDir(), databaseName);
        if (deleteIfExist) {
            if (realmFile.exists()) {
                realmFile.delete();
            }
        } else {
            if (realmFile.exists()) {
                return databaseName;
            }
        }


        try {

            InputStream myInput = null;
            // Any name containing "appdb" is filled from the appdb resource; every other name gets
            // the userdb resource.
            if (databaseName.contains("appdb")) {
                myInput = context.getResources().openRawResource(R.raw.appdb);
            } else {
                myInput = context.getResources().openRawResource(R.raw.userdb);
            }
            FileOutputStream outputStream = new FileOutputStream(realmFile);
            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, and the > 0 test stops the loop there.
            while ((length = myInput.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.close();
            myInput.close();
            Log.e("copy user", "success copy");
            return databaseName;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("copy user", "faild");
            Log.e("copy user", "faild");
            return null;
        }

    }

    /**
     * Checks by fully qualified class name whether a service of this app is running; the list is
     * requested with Integer.MAX_VALUE so that no running service is cut off.
     */
    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningServices(Integer.MAX_VALUE) != null && !manager.getRunningServices(Integer.MAX_VALUE).isEmpty()) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (className.equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Expanded notification layouts need API level 16 (Jelly Bean) or later.
     */
    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * Lock-screen media controls are gated on API level 14 (Ice Cream Sandwich) or later.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    public static File CheckFile(String uPath, String ID) {

        try {
            String file_name = uPath.substring(uPath.lastIndexOf('/') + 1, uPath.length());
            String file_name_without = file_name.substring(0, file_name.lastIndexOf('.'));
            return new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location + ID + "/" + file_name_without + ".ish");
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * True as soon as one network reported as CONNECTED is of type WIFI or MOBILE. Any other
     * connected type, or no connection manager, gives false.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] allNetworkInfos;
        if (cm != null && (allNetworkInfos = cm.getAllNetworkInfo()) != null) {
            for (NetworkInfo ni : allNetworkInfos) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                        if (ni.isConnected())
                            haveConnectedWifi = true;
                    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                        if (ni.isConnected())
                            haveConnectedMobile = true;
                    // A connected network of another type goes on to the next one in the list.
                    if (haveConnectedWifi || haveConnectedMobile)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * The notificationId is used as the request code, so each notification gets its own
     * PendingIntent and does not reuse the extras of another one; the receiver reads the id back
     * from the "notificationId" extra.
     */
    public static PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationBroadcast.class);

        intent.putExtra("notificationId", notificationId);

        return PendingIntent.getBroadcast(context,
                notificationId, intent, 0);
    }

    /**
     * Copies inputPath + inputFile to outputPath + inputFile, then deletes the source. The parts
     * are joined without a separator, so both paths must end with one. Errors are only logged, and
     * the source is kept when the copy fails before the delete.
     */
    public static void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + inputFile);
            // FileOutputStream truncates any existing file of the same name in the output folder.
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();


        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }

    }

    /**
     * Same path rule as CheckFile, but reports whether the file is there. The "#" URL counts as
     * absent, and any parsing error also gives false.
     */
    public static Boolean CheckFileExist(String uPath, String ID) {
        try {

            if (uPath.equals("#")) {
                return false;
            }

            String file_name = uPath.substring(uPath.lastIndexOf('/') + 1, uPath.length());
            String file_name_without = file_name.substring(0, file_name.lastIndexOf('.'));
            File mFile = new File(MyApplication.getInstance().generalLocation
                    + MyApplication.getInstance().Location
                    + ID
                    + "/" + file_name_without + ".ish");
            return mFile.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shares plain text made of the title, a fixed caption with the sheek name, the stored lecture
     * URL and a store link built from the app_package string. Nothing happens for a null lecture,
     * and sheek must not be null.
     */
    public static void ShareLecture(Context mContext, LecturesInfoRealm lecture, SheekInfoRealm sheek) {
        if (lecture != null) {
            String url = lecture.getUrl();
            String sName = sheek.getName();
            String title = lecture.getTitle();
            Intent i = new Intent(Intent.ACTION_SEND);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT,
                    title + "\n\n" + "للشيخ: " + sName + "\n\n" + url +
                            "\n\nhttps://play.google.com/store/apps/details?id=" + mContext.getResources().getString(R.string.app_package));
            mContext.startActivity(Intent.createChooser(i, "مشاركة عبر"));

        }

    }

    /**
     * Fetches a fresh link from the server, wraps it as a dynamic link and shares its short form,
     * falling back to the long dynamic link and then to the encoded lecture URL. sheek must not be
     * null.
     */
    public static void ShareLecture(Activity activity, LecturesInfoRealm lecture, SheekInfoRealm sheek) {
        if (lecture == null) {
            return;
        }


        String sName = sheek.getName();
        String title = lecture.getTitle();
        // The loading dialog stays up during the network call and the link shortening, and every
        // exit path below dismisses it.
        ProgressDialog progressDialog = createProgressDialog(activity);
        progressDialog.setCancelable(true);
        if (!progressDialog.isShowing())
            progressDialog.show();

        getLectureLink(lecture.getID(), new LectureURLInterface() {
            @Override
            public void GetLectureURLInterface(Throwable error, String url) {
                try {

                    // No link from the server: the dialog is closed and nothing is shared.
                    if (error != null || url.isEmpty()) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex) {
                        }
                        return;
                    }
                    Uri shortDynamicLinkUri = Uri.parse(url.replaceAll(" ", "%20").replaceAll("https", "http"));

                    try {
                        DynamicLink.SocialMetaTagParameters.Builder socialMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("" + title + "\n\n" + "للشيخ: " + sName)
                                .setDescription("مكتبة القرآن الكريم الصوتية");
                        try {
                            socialMetaTagParameters
                                    .setImageUrl(Uri.parse("https://library.example/quranaudios/ic_launcher.png"));
                        } catch (Exception es) {
                            es.printStackTrace();
                        }

                        // The long dynamic link is built locally on a fixed link domain and
                        // carries the title, description and image for link previews; shortening
                        // it below is the only step that needs the network.
                        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLink(shortDynamicLinkUri)
                                .setSocialMetaTagParameters(socialMetaTagParameters.build())
                                .setDynamicLinkDomain("audio.library.example").buildDynamicLink();
                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLongLink(dynamicLink.getUri())
                                .setSocialMetaTagParameters(socialMetaTagParameters.build())
                                .buildShortDynamicLink()
                                .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    Uri shortLink = task.getResult().getShortLink();
                                    Log.e("shortLinks", "" + shortLink.toString());
                                    try {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                    }
                                    StartShare(activity, shortLink.toString(), title);
                                } else {
                                    try {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                    }
                                    Log.e("dynamicLink", "" + dynamicLink.getUri().toString());
                                    StartShare(activity, dynamicLink.getUri().toString(), title);
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the dynamic-link builders throw, the stored lecture URL is shared
                        // after percent-encoding, with the characters in ALLOWED_URI_CHARS left as
                        // they are.
                        String mLink = lecture.getUrl();
                        String encodedUrl = Uri.encode(lecture.getUrl(), ALLOWED_URI_CHARS);

                        mLink = encodedUrl;
                        StartShare(activity, mLink, title);

                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception es) {

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns a ProgressDialog that shows only the custom loading layout on a transparent window.
     * It is returned hidden, and the caller shows it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        final ProgressDialog dialog = new ProgressDialog(context);
        try {
            // Showing and dismissing once runs the dialog's creation step now, so the layout set
            // below replaces ProgressDialog's own content view instead of being replaced when the
            // caller later shows it.
            dialog.show();
        } catch (Exception e) {
        } finally {
            try {
                dialog.dismiss();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.view_loading_dialog);
        return dialog;
    }

    /**
     * Opens the system share chooser with the link as the only text.
     */
    private static void StartShare(Activity activity, String shortLink, String title) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shortLink);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, "مشاركة"));

    }

    /**
     * Recursively exports a sheek folder. For the folder src, a folder of the same name is created
     * under dst. Each child file is matched to a lecture of the sheek whose name equals that
     * folder name, by looking for "/<child name without extension>.mp3" in the lecture URL. The
     * child is then copied as "<title>_tmp.mp3" and renamed through removeMetaData. For example,
     * child "12.ish" of "/x/Ali" with dst "/out" and a lecture titled "Fatiha" becomes
     * "/out/Ali/Fatiha.mp3".
     */
    public static void ExportDirectoryOneLocationToAnotherLocation(Context context, File src, File dst, Realm realm) {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            File newFil = new File(dst, src.getName());
            if (!newFil.exists()) {
                newFil.mkdir();
            }
            String files[] = src.list();

            for (int i = 0; i < src.listFiles().length; i++) {
                File srcFile = new File(newFil, files[i]);
                String name = srcFile.getName();
                int pos = name.lastIndexOf(".");
                // Names with no dot, or only a leading dot (pos 0), are skipped, as are files
                // whose sheek or lecture is not found.
                if (pos > 0) {
                    name = name.substring(0, pos);
                    SheekInfoRealm sheekInfoRealm = realm.where(SheekInfoRealm.class).equalTo("name", newFil.getName()).findFirst();
                    LecturesInfoRealm realmLecture = null;
                    if (sheekInfoRealm != null) {
                        realmLecture = realm.where(LecturesInfoRealm.class)
                                .equalTo("sheek_id", sheekInfoRealm.getID())
                                .contains("url", "/" + name + ".mp3").findFirst();

                        if (realmLecture != null) {
                            File dstFile = new File(newFil, realmLecture.getTitle() + "_tmp.mp3");

                            // The recursive call reaches the file branch below, with dst being the
                            // temporary "_tmp.mp3" target.
                            ExportDirectoryOneLocationToAnotherLocation(context, new File(src, files[i]), dstFile, realm);

                        }
                    }
                }

            }

        } else {
            // The final name drops the "_tmp.mp3" suffix and adds ".mp3", so "Fatiha_tmp.mp3"
            // becomes "Fatiha.mp3" in the same folder.
            File finalLectureFile = new File(dst.getParentFile().getAbsolutePath(),
                    dst.getName().replace("_tmp.mp3", "") + ".mp3");

            OutputStream out = null;
            InputStream in = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            byte[] buf = new byte[1024];
            int len;
            try {
                // If a stream failed to open it is still null here, and the NullPointerException
                // caught below skips this file without stopping the rest of the export.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                removeMetaData(context, dst, finalLectureFile);

            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one file's bytes. When both paths are the same file it returns true without touching
     * it, because opening the output stream would truncate the source before it is read.
     */
    private static boolean copyFile(File src, File dst) throws IOException {
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return true;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return true;
    }

    /**
     * Exports one downloaded file the same way the folder export handles each child. The sheek
     * name is taken from the parent folder of src, the file becomes "<title>_tmp.mp3" under
     * dst/<sheek>, and removeMetaData turns it into "<title>.mp3". Nothing is written when the
     * sheek or lecture is not found or the name has no extension.
     */
    public static void ExportSelectedDirectoryOneLocationToAnotherLocation(Context context, File src, File dst, Realm realm) {
        String sheekName = src.getParentFile().getName();
        File newFil = new File(dst, sheekName);
        if (!newFil.exists()) {
            newFil.mkdir();
        }
        // Only the name of this File is used, to strip the extension and build the "/<name>.mp3"
        // pattern that is matched against lecture URLs.
        File srcFile = new File(src.getName());
        String name = srcFile.getName();
        int pos = name.lastIndexOf(".");
        if (pos > 0) {
            name = name.substring(0, pos);
            SheekInfoRealm sheekInfoRealm = realm.where(SheekInfoRealm.class).equalTo("name", newFil.getName()).findFirst();
            LecturesInfoRealm realmLecture = null;
            if (sheekInfoRealm != null) {
                realmLecture = realm.where(LecturesInfoRealm.class)
                        .equalTo("sheek_id", sheekInfoRealm.getID())
                        .contains("url", "/" + name + ".mp3").findFirst();

                if (realmLecture != null) {
                    File tmpFile = new File(newFil, realmLecture.getTitle() + "_tmp.mp3");
                    File finalLectureFile = new File(newFil, realmLecture.getTitle() + ".mp3");


                    OutputStream out = null;
                    InputStream in = null;
                    try {
                        in = new FileInputStream(src);
                        out = new FileOutputStream(tmpFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    byte[] buf = new byte[1024];
                    int len;
                    try {
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();

                        removeMetaData(context, tmpFile, finalLectureFile);

                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            }
        }


    }

    /**
     * Produces lectureFile from tmpFile and deletes tmpFile once that works. When no tag set can
     * be read, it makes a plain byte copy; otherwise it writes the file again with a fixed artist
     * and the launcher image as cover art.
     */
    private static void removeMetaData(Context context, File tmpFile, File lectureFile) {

        MusicMetadataSet src_set = null; // read metadata
        try {
            src_set = new MyID3().read(tmpFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read leaves src_set null, and the untouched copy is then used as the final
        // file.
        if (src_set == null) {
            Log.i("NULL", "NULL");

            try {
                if (copyFile(tmpFile, lectureFile)) {
                    tmpFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            MusicMetadata meta = new MusicMetadata("name");
            meta.setArtist("www.library.example");
            Vector<ImageData> mCoverArt = new Vector<ImageData>();
            try {
                InputStream stream = null;

                // available() is used as the size of the whole raw resource, and the full image is
                // read in one call.
                stream = context.getResources().openRawResource(R.raw.ic_launcher);

                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                stream.close();

                mCoverArt.add(new ImageData(bytes, "", "", 3));
                meta.setPictureList(mCoverArt);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // The write happens even if loading the cover image failed; meta then simply has no
            // picture list.
            try {
                new MyID3().write(tmpFile, lectureFile, src_set, meta);

                // The temporary file is removed only after the tagged file was written, and any
                // write exception keeps it in place.
                tmpFile.delete();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Formats milliseconds as "H:MM:SS" when there is at least one hour, or else "MM:SS". Hours
     * are not padded: 3725000 gives second 5, minute 62 % 60 = 2 and hour 1, so "1:02:05", while
     * 65000 gives "01:05".
     */
    public static String getDuration(long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60));

        String sec = (second < 10) ? "0" + second : "" + second;
        String min = (minute < 10) ? "0" + minute : "" + minute;
        String hor = (hour < 10) ? "" + hour : "" + hour;
        if (hour > 0) {
            return hor + ":" + min + ":" + sec;
        } else {
            return min + ":" + sec;
        }
    }

    /**
     * Adds a lecture to the recent list, which is the playlist rows with group_id 1, unless it is
     * already there. The trim runs before the insert, so with 11 rows the oldest is removed and
     * the new one makes 11 again; the list settles at 11 entries. The method opens its own
     * transactions, so the caller must not already be in one, and a bus event then asks fragments
     * to refresh.
     */
    public static void addRecentPlayed(Realm realm, LecturesInfoRealm mLecturesInfoRealm) {
        //check lecture in recent playlist before
        if (realm.where(PlayListInfoRealm.class).equalTo("lecture_id", mLecturesInfoRealm.getID())
                .equalTo("group_id", 1).findAll().size() > 0) {
            return;
        }

        //save to recent playlist
        PlayListInfoRealm mPlayListInfoRealm = new PlayListInfoRealm();
        int playListID = 0;
        try {
            // The new id is one above the largest playlist_id of any group. On an empty table max
            // gives null, the NullPointerException is caught, and the first id is 0.
            playListID = realm.where(PlayListInfoRealm.class).max("playlist_id").intValue() + 1;
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {

        }
        if (realm.where(PlayListInfoRealm.class).equalTo("group_id", 1).findAll().size() > 10) {
            // The oldest recent entry is the group-1 row with the smallest playlist_id, and every
            // row with that id is deleted.
            int oldPlaylistID = realm.where(PlayListInfoRealm.class).equalTo("group_id", 1).min("playlist_id").intValue();
            realm.beginTransaction();
            realm.where(PlayListInfoRealm.class).equalTo("playlist_id", oldPlaylistID)
                    .findAll().deleteAllFromRealm();
            realm.commitTransaction();
        }
        GroupInfoRealm recentGroup = realm.where(GroupInfoRealm.class).equalTo("group_id", 1).findFirst();
        // Group 1 must exist in this realm, or recentGroup is null and this line throws.
        int groupID = recentGroup.getGroupID();
        mPlayListInfoRealm.setPlayListID(playListID);
        mPlayListInfoRealm.setGroupID(groupID);
        mPlayListInfoRealm.setLectureID(mLecturesInfoRealm.getID());

        realm.beginTransaction();
        // copyToRealmOrUpdate copies the unmanaged object into the realm and overwrites a row that
        // has the same primary key.
        realm.copyToRealmOrUpdate(mPlayListInfoRealm);
        realm.commitTransaction();

        new BusProvider.UpdateFragmentViews().postEvent();

    }

    /**
     * Children are deleted first because File.delete on a directory only succeeds once it is
     * empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /** Copies src to dst, folders with their files; false when a file was not copied whole. */
    public static boolean copyDirectoryOneLocationToAnotherLocation(File src, File dst) {
        boolean copied = true;
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            String files[] = src.list();
            for (int i = 0; i < src.listFiles().length; i++) {
                File srcs = new File(src, files[i]);
                File dsts = new File(dst, files[i]);
                // The &= keeps the result false once any file in the tree has failed, while the
                // remaining files are still copied.
                copied &= copyDirectoryOneLocationToAnotherLocation(srcs, dsts);
            }
        } else {
            OutputStream out = null;
            InputStream in = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }


            byte[] buf = new byte[1024];
            int len;
            try {
                // A stream that failed to open is null here; the NullPointerException is caught
                // with the I/O errors and marks this file as not copied.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                copied = false;
            }

        }
        return copied;
    }

    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    /**
     * Flips the shuffle flag shared with the playback service, shows green for on and white for
     * off, and saves the new value under "isShuffle" so it is restored later.
     */
    public static void shuffleOnOff(Button btnShuffle) {
        if (QuranIServiceV2.isShuffle) {
            btnShuffle.setBackgroundResource(R.mipmap.shuffle_white);
            QuranIServiceV2.isShuffle = false;
        } else {
            btnShuffle.setBackgroundResource(R.mipmap.shuffle_green);
            QuranIServiceV2.isShuffle = true;
        }
        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean("isShuffle", QuranIServiceV2.isShuffle);
    }

    /**
     * Shows the repeat choices from repeat_array. Indices 0, 1 and 2 set the matching icon and are
     * saved as the "repeat" preference. Index 3 only closes the dialog and saves nothing, so the
     * order of repeat_array must match these cases.
     */
    public static void repeatOnOff(final Button btnRepeat, Activity activity) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setTitle(R.string.Repeat).setItems(R.array.repeat_array,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                btnRepeat.setBackgroundResource(R.mipmap.repeatoff);
                                break;
                            case 1:
                                btnRepeat.setBackgroundResource(R.mipmap.repeatone2);
                                break;
                            case 2:
                                btnRepeat.setBackgroundResource(R.mipmap.repeatall2);
                                break;
                            case 3:
                                dialog.cancel();
                                break;
                        }
                        if (!(which == 3)) {
                            MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("repeat", which);
                        }
                    }

                });
        mBuilder.create().show();
    }

    /**
     * Builds a fade-in alpha animation (300 ms per pass after a 50 ms offset) that reverses on
     * each repeat. With 20 repeats it runs 21 passes. The text is given one color at start and end
     * and a second color on every repeat, and the caller starts the returned animation.
     */
    public static Animation anim(final TextView textView) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(300); //You can manage the blinking time with this parameter
        anim.setStartOffset(50);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(20);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#FF383838"));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#FF4081"));

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#FF383838"));

                }
            }
        });
        return anim;
    }

    private static int getNotificationIcon() {
        // Lollipop and later use the white notification icon, and older versions the launcher
        // icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_notifications_white_24dp : R.mipmap.ic_launcher;
    }


    /**
     * Writes the user's favourite sheeks, groups, playlists and downloads as "~"-separated text
     * files in a backUpSettings folder on external storage. The queries run asynchronously on
     * realm, so the files are written later, from change listeners; the calling thread needs a
     * looper, and both realms must stay open until every listener has fired. The success log below
     * comes before any file is written.
     */
    public static void backUpSettings(Realm realm, Realm realmApp) {
        try {
            final String backUpPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + "quranivoice" + "/backUpSettings/";
            File mFile = new File(backUpPath);
            boolean created = true;
            if (!mFile.exists())
                created = mFile.mkdirs();

            if (created) {

                // Each favourite is written as "favID~sheekID~rewaya", using the id and rewaya of
                // the sheek in realmApp whose fid matches. That pair is what the import uses to
                // find the sheek again.
                final RealmResults<SheekIsFavInfoRealm> sheekFavs = realm.where(SheekIsFavInfoRealm.class).findAllAsync();
                sheekFavs.addChangeListener(new RealmChangeListener<RealmResults<SheekIsFavInfoRealm>>() {
                    @Override
                    public void onChange(RealmResults<SheekIsFavInfoRealm> element) {
                        if (element.isLoaded()) {
                            final File sheekFavFile = new File(backUpPath + "sheeks.txt");
                            try {
                                FileWriter writer = new FileWriter(sheekFavFile);
                                for (SheekIsFavInfoRealm sheekFav : sheekFavs) {
                                    SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("fid", sheekFav.getSheekID()).findFirst();
                                    writer.write(sheekFav.getFavID()+"~"+sheek.getID()+"~"+sheek.getRewaya()+"\n");
                                    writer.flush();
                                }
                                writer.close();
                                // A listener removes itself only after its file is fully written;
                                // if writing throws, it stays registered and tries again on the
                                // next change of those results.
                                sheekFavs.removeChangeListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                final RealmResults<GroupInfoRealm> groups = realm.where(GroupInfoRealm.class).findAllAsync();
                groups.addChangeListener(new RealmChangeListener<RealmResults<GroupInfoRealm>>() {
                    @Override
                    public void onChange(RealmResults<GroupInfoRealm> element) {
                        if (element.isLoaded()) {
                            final File groupsFile = new File(backUpPath + "groups.txt");
                            try {
                                FileWriter writer = new FileWriter(groupsFile);
                                for (GroupInfoRealm group : groups) {
                                    // A group line is "groupID~groupName". A name that itself
                                    // contains "~" splits into more than two parts and is skipped
                                    // on import.
                                    writer.write(group.getGroupID()+"~"+group.getGroupName()+"\n");
                                    writer.flush();
                                }
                                writer.close();
                                groups.removeChangeListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                final RealmResults<PlayListInfoRealm> playlists = realm.where(PlayListInfoRealm.class).findAllAsync();
                playlists.addChangeListener(new RealmChangeListener<RealmResults<PlayListInfoRealm>>() {
                    @Override
                    public void onChange(RealmResults<PlayListInfoRealm> element) {
                        if (element.isLoaded()) {
                            final File playlistsFile = new File(backUpPath + "playlists.txt");
                            try {
                                FileWriter writer = new FileWriter(playlistsFile);
                                for (PlayListInfoRealm playlist : playlists) {
                                    LecturesInfoRealm lecture = realmApp.where(LecturesInfoRealm.class).equalTo("id", playlist.getLectureID()).findFirst();
                                    // Playlist lines are "playlistID~lectureID~groupID~rewaya",
                                    // with the rewaya taken from the lecture in realmApp.
                                    writer.write(playlist.getPlayListID()+"~"+playlist.getLectureID()+"~"+playlist.getGroupID()+"~"+ lecture.getRewaya() +"\n");
                                    writer.flush();
                                }
                                writer.close();
                                playlists.removeChangeListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                final RealmResults<IsDownloadedInfoRealm> downloads = realm.where(IsDownloadedInfoRealm.class).findAllAsync();
                downloads.addChangeListener(new RealmChangeListener<RealmResults<IsDownloadedInfoRealm>>() {
                    @Override
                    public void onChange(RealmResults<IsDownloadedInfoRealm> element) {
                        if (element.isLoaded()) {
                            final File downloadsFile = new File(backUpPath + "downloads.txt");
                            try {
                                FileWriter writer = new FileWriter(downloadsFile);
                                for (IsDownloadedInfoRealm download:downloads) {
                                    LecturesInfoRealm lecture = realmApp.where(LecturesInfoRealm.class).equalTo("id", download.getLectureID()).findFirst();
                                    // Download lines are "downloadedID~lectureID~rewaya".
                                    writer.write(download.getDownloadedID()+"~"+lecture.getID()+"~"+lecture.getRewaya()+"\n");
                                    writer.flush();
                                }
                                writer.close();
                                downloads.removeChangeListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                Log.e("backup: ", "backup success");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the backup files written by backUpSettings into realm inside one transaction, so
     * the caller must not be in a transaction already. A missing file is skipped. Each object is
     * reused for every line, which works because copyToRealmOrUpdate copies it into the realm, and
     * rows with an existing primary key are updated rather than duplicated.
     */
    public static void importBackupSettings(Realm realm, Realm realmApp) {
        final String backUpPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + "quranivoice" + "/backUpSettings/";
        File mFile = new File(backUpPath);
        if(mFile.exists()) {
            final File sheekFavFile = new File(backUpPath + "sheeks.txt");
            final File groupsFile = new File(backUpPath + "groups.txt");
            final File playlistsFile = new File(backUpPath + "playlists.txt");
            final File downloadsFile = new File(backUpPath + "downloads.txt");
            boolean sheeksRead = false, groupsRead = false, playlistsRead = false, downloadsRead = false;
            // Rows copied before an exception in one file still belong to this transaction and are
            // committed with the others below.
            realm.beginTransaction();
            if(sheekFavFile.exists()) {
                try {
                    InputStream instream = new FileInputStream(sheekFavFile);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    SheekIsFavInfoRealm sFav = new SheekIsFavInfoRealm();
                    while ((line = buffreader.readLine()) != null) {
                        String[] segments = line.split("~");
                        // Lines with the wrong number of fields are ignored. split also drops
                        // trailing empty fields, so "12~3~" gives two parts and is skipped.
                        if (segments.length != 3) {
                            continue;
                        }
                        if(segments[0]==null ||segments[1]==null ||segments[2]==null ){
                            continue;
                        }
                        int favID = Integer.parseInt(segments[0].trim());
                        int sheekID = Integer.parseInt(segments[1].trim());
                        int rewaya = Integer.parseInt(segments[2].trim());
                        // The sheek is found again by its id and rewaya in realmApp, and its fid
                        // is stored. For the line "12~3~1" this means favourite 12 for the sheek
                        // with id 3 and rewaya 1.
                        SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("id",sheekID).equalTo("rewaya",rewaya).findFirst();
                        sFav.setFavID(favID);
                        sFav.setSheekID(sheek.getFID());
                        realm.copyToRealmOrUpdate(sFav);
                    }
                    instream.close();
                    sheeksRead = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(groupsFile.exists()) {
                try {
                    InputStream instream = new FileInputStream(groupsFile);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    GroupInfoRealm groupInfoRealm = new GroupInfoRealm();
                    while ((line = buffreader.readLine()) != null) {
                        String[] segments = line.split("~");
                        // Only lines of exactly "id~name" are accepted.
                        if (segments.length != 2) {
                            continue;
                        }
                        if(segments[0]==null ||segments[1]==null){
                            continue;
                        }
                        int groupID = Integer.parseInt(segments[0].trim());
                        String groupName = segments[1].trim();
                        groupInfoRealm.setGroupID(groupID);
                        groupInfoRealm.setGroupName(groupName);
                        realm.copyToRealmOrUpdate(groupInfoRealm);
                    }
                    instream.close();
                    groupsRead = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(playlistsFile.exists()) {
                try {
                    InputStream instream = new FileInputStream(playlistsFile);

                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    PlayListInfoRealm playListInfoRealm = new PlayListInfoRealm();
                    while ((line = buffreader.readLine()) != null) {
                        String[] segments = line.split("~");
                        if (segments.length != 4) {
                            continue;
                        }
                        if(segments[0]==null ||segments[1]==null ||segments[2]==null ){
                            continue;
                        }
                        // Fields are read as playlist id, then group from the third field and
                        // lecture from the second; the fourth field, the rewaya, is not used on
                        // import.
                        int playListID = Integer.parseInt(segments[0].trim());
                        int groupID = Integer.parseInt(segments[2].trim());
                        int lectureID = Integer.parseInt(segments[1].trim());
                        playListInfoRealm.setPlayListID(playListID);
                        playListInfoRealm.setGroupID(groupID);
                        playListInfoRealm.setLectureID(lectureID);
                        realm.copyToRealmOrUpdate(playListInfoRealm);
                    }
                    instream.close();
                    playlistsRead = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(downloadsFile.exists()) {
                try {
                    InputStream instream = new FileInputStream(downloadsFile);
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    IsDownloadedInfoRealm isDownloadedInfoRealm = new IsDownloadedInfoRealm();
                    while ((line = buffreader.readLine()) != null) {
                        String[] segments = line.split("~");
                        if (segments.length != 3) {
                            continue;
                        }
                        if(segments[0]==null ||segments[1]==null){
                            continue;
                        }
                        // Only the download id and lecture id are restored; the third field is not
                        // read.
                        int downloadID = Integer.parseInt(segments[0].trim());
                        int lectureID = Integer.parseInt(segments[1].trim());

                        isDownloadedInfoRealm.setDownloadedID(downloadID);
                        isDownloadedInfoRealm.setLectureID(lectureID);
                        realm.copyToRealmOrUpdate(isDownloadedInfoRealm);
                    }
                    instream.close();
                    downloadsRead = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After the commit, each backup file is deleted only if all its lines were read, so a
            // file whose import stopped on an error stays; the folder goes only once it is empty.
            realm.commitTransaction();
            if(sheeksRead && sheekFavFile.exists()) {
                sheekFavFile.delete();
            }
            if(groupsRead && groupsFile.exists()) {
                groupsFile.delete();
            }
            if(playlistsRead && playlistsFile.exists()) {
                playlistsFile.delete();
            }
            if(downloadsRead && downloadsFile.exists()) {
                downloadsFile.delete();
            }
            if(mFile.exists()) {
                mFile.delete();
            }
        }

    }

    /**
     * Puts a count badge into the icon's ic_badge layer, reusing the existing badge drawable when
     * that layer already holds one.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BagdeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BagdeDrawable) {
            badge = (BagdeDrawable) reuse;
        } else {
            badge = new BagdeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing its layer does not change
        // other views that were loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Shows a simple title and message dialog whose OK button only closes it. Any error while
     * building or showing it, for example with a finished activity, is caught and printed.
     */
    public static void showMessage(String Title, String Msg, Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Msg).setTitle(Title).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            // Create the AlertDialog object and show it
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, and OK finishes the activity, so pressing OK is the only way
     * out and it closes that screen.
     */
    public static void showMessageAdsBlock(String title, String Msg, final Activity context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Msg).setTitle(title).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            context.finish();
                        }
                    });
            // Create the AlertDialog object and show it
            builder.setCancelable(false).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
