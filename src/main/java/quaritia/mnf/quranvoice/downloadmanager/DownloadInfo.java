/*
 * Starts, cancels or clears a lecture's audio download, depending on the state the call finds. A
 * lecture id present in hashMapDownloadInfo means a download is under way, so the call cancels it.
 * A saved file already in the reciter's folder means the call deletes the lecture's downloaded
 * records. Otherwise a link lookup runs, and its callback builds an OkDownload task, registers it
 * in both static maps and enqueues it. The listener's taskEnd finds the row again through the task
 * id, records the download in the user Realm, moves the file out of the temp folder on a new
 * thread and resets the row.
 */
package quaritia.mnf.quranvoice.downloadmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.utiltes.Utilites;

/**
 * Per-download record kept in hashMapDownloadInfo, holding the views to update and the paths and
 * id that the cancel and completion steps need.
 */
public class DownloadInfo {

    /**
     * Full temp-file path; the cancel branch deletes this file.
     */
    public String path;
    public String Sheek_name;
    /**
     * File name with the ".ish" extension, used by the move after completion.
     */
    public String download_name;
    /**
     * OkDownload task id, set only once the task is built; used to cancel the task and as the key
     * into hashMapCourseID.
     */
    public int downlaod_id;
    public int lectures_id;
    public ImageView btnSave;
    public ProgressBar progressBar;

    /**
     * Lecture id to record. A key is present from task registration until completion, error or
     * cancel; its presence is what turns the next call for that lecture into a cancel.
     */
    public static HashMap<Integer, DownloadInfo> hashMapDownloadInfo;
    /**
     * Task id to lecture id, so listener callbacks, which receive only the task, can find the
     * lecture's record.
     */
    public static HashMap<Integer, Integer> hashMapCourseID;


    /**
     * Scales the done fraction to the bar's max: with max 100, offset 2,500,000 and total
     * 10,000,000 the rate is 0.25 and progress is 25. A total of 0 gives NaN (cast to 0) or
     * Infinity (cast to Integer.MAX_VALUE).
     */
    public static void calcProgressToView(ProgressBar progressBar, long offset, long totalLength) {
        final float rate = (float) offset / totalLength;
        progressBar.setProgress((int) (progressBar.getMax() * rate));
    }

    /**
     * Formats a byte count with one decimal: 1536 with si false gives "1.5 KiB", with si true
     * gives "1.5 kB". Values below the unit come back as plain bytes, such as "999 B".
     */
    public static String humanReadableBytes(long bytes, boolean si) {
        final int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // Exp is the whole power of the unit below the value. Even Long.MAX_VALUE gives at most 6,
        // so charAt(exp - 1) stays inside the six-letter prefix string.
        final int exp = (int) (Math.log(bytes) / Math.log(unit));
        final String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
                + (si ? "" : "i");
        return String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    /**
     * These hold whichever Realm the completion handler used last. If the caller's instance was
     * already closed when the download finished, the one held here is used, or a new one is opened
     * when that is closed too.
     */
    static Realm realmUserM;
    static Realm realmAppM;
    /**
     * V must be the save ImageView. Its grandparent row must contain R.id.DownloadprogressBar. The
     * Realms and activity are captured by the listener and used again when the task ends.
     */
    public static void DownloadMediaPlayerActivity2(final Activity activity, View v, final Context context, final LecturesInfoRealm lecture
            , final Realm realmUser, final Realm realmApp) {

        // Without a network the call returns before any map or view is touched.
        if (!Utilites.haveNetworkConnection(context)) {
            Toast.makeText(context, "الرجاء الاتصال بالانترنت!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The maps are nulled when their last download ends, so each entry point recreates them.
        if (hashMapDownloadInfo == null)
            hashMapDownloadInfo = new HashMap<>();

        if (hashMapCourseID == null)
            hashMapCourseID = new HashMap<>();

        View view = (View) v.getParent().getParent();
        final ImageView btnSave = (ImageView) v;
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.DownloadprogressBar);

        if (lecture != null) {

            // The reciter's name names both the saved-file folder and the temp folder.
            SheekInfoRealm sherkInfoRealm=realmApp.where(SheekInfoRealm.class).equalTo("id", lecture.getSheekID()).findFirst();

            final String url=lecture.getUrl();
            final String SheekName=sherkInfoRealm.getName();

            final int lectureId  = lecture.getID();
            // Cancel path: an entry exists only between task registration and task end.
            if (hashMapDownloadInfo.containsKey(lectureId)) {
                DownloadInfo downloadInfo = hashMapDownloadInfo.get(lectureId);
                try {
                    int downloadID = downloadInfo.downlaod_id;
                    // The stored breakpoint is removed as well as the task, so a later start for
                    // the same task id does not resume from the old offset.
                    OkDownload.with().downloadDispatcher().cancel(downloadID);
                    OkDownload.with().breakpointStore().remove(downloadID);

                    try {
                        File f = new File(downloadInfo.path);
                        f.delete();//delete partially downloaded file
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reset has to happen here. A cancelled task ends with EndCause.CANCELED,
                // which taskEnd ignores, so no callback resets the row.
                hashMapDownloadInfo.remove(lectureId);
                hashMapCourseID.remove(downloadInfo.downlaod_id);

                downloadInfo.progressBar.setVisibility(View.GONE);
                downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                downloadInfo.progressBar.setProgress(0);
                return;
            }

            // Example: a link ending in "/Lecture 01.mp3" gives "Lecture 01.mp3", then
            // "Lecture01". The last segment must contain a dot, or substring(0, -1) throws.
            String nameFile = url.substring(url.lastIndexOf('/') + 1, url.length());
            final String NameWithoutExtension = nameFile.substring(0, nameFile.lastIndexOf('.')).replaceAll(" ", "").trim();

            File folder = new File(MyApplication.getInstance().generalLocation);
            boolean resSD = folder.canWrite();
            // UpdatePath runs before generalLocation is read again below, so the paths built next
            // use whatever location it leaves.
            if (!folder.exists() || !resSD) {
                //for select new custom location
                MyApplication.getInstance().updatePath();
            }

            // The final copy lives in generalLocation + Location + name, and the download is
            // written to tempLocation + name. Both end in "/" so a file name can be appended.
            String sheekLocation = MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location + SheekName + "/";
            final String tempDirectory = MyApplication.getInstance().tempLocation + SheekName + "/";

            File tempFolder = new File(MyApplication.getInstance().tempLocation);
            if (!tempFolder.exists())
                tempFolder.mkdirs();

            File sheekFolder = new File(sheekLocation);
            if (!sheekFolder.exists())
                sheekFolder.mkdirs();

            File tempSheekFolder = new File(tempDirectory);
            if (!tempSheekFolder.exists())
                tempSheekFolder.mkdirs();


            // The saved file's existence under its ".ish" name decides between starting a download
            // and clearing the record.
            File savedFile = new File(sheekLocation + NameWithoutExtension + (".ish"));
            if (!savedFile.exists()) {

                // Path and downlaod_id stay unset until the link callback builds the task.
                final DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.Sheek_name = SheekName;
                downloadInfo.download_name = NameWithoutExtension + (".ish");
                downloadInfo.btnSave = btnSave;
                downloadInfo.progressBar = progressBar;
                downloadInfo.lectures_id = lecture.getID();

                downloadInfo.progressBar.setVisibility(View.VISIBLE);
                // The stop icon shows at once, while the link lookup is still pending and before
                // the lecture is in the map.
                downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_stop));

                Utilites.getLectureLink(lecture.getID(), new Utilites.LectureURLInterface() {
                    @Override
                    public void GetLectureURLInterface(Throwable error, String url) {
                        try {

                            // Spaces in the returned link are percent-encoded before it is parsed
                            // as a Uri.
                            url = url.replaceAll(" ", "%20");

                            if (error == null && !url.isEmpty()) {

                                Uri murl = Uri.parse(url);

                                final DownloadListener4WithSpeed listener4WithSpeed = new DownloadListener4WithSpeed() {

                                    // Total size, captured in infoReady and used by every later
                                    // progress call. It stays 0 until infoReady runs.
                                    private long totalLength;

                                    @Override
                                    public void taskStart(@NonNull DownloadTask task) {

                                    }

                                    @Override
                                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                                    }

                                    @Override
                                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                    }

                                    @Override
                                    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                                        // The bar's tag is set to this task's id before enqueue. A
                                        // bar whose tag has since been set to another task id is
                                        // left alone.
                                        if (((int)downloadInfo.progressBar.getTag()) == task.getId()) {
                                            totalLength = info.getTotalLength();
                                            calcProgressToView(downloadInfo.progressBar, info.getTotalOffset(), totalLength);
                                        }
                                    }

                                    @Override
                                    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

                                    }

                                    @Override
                                    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {

                                        if (((int)downloadInfo.progressBar.getTag()) == task.getId()) {
                                            try {
                                                calcProgressToView(downloadInfo.progressBar, currentOffset, totalLength);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

                                    }

                                    @Override
                                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @androidx.annotation.Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {

                                        if (cause == EndCause.COMPLETED) {//task finished

                                            if (hashMapDownloadInfo != null) {
                                                // The completed task is mapped back to its lecture.
                                                // A task no longer in hashMapCourseID, such as a
                                                // cancelled one, is skipped.
                                                if (hashMapCourseID.containsKey(task.getId())) {

                                                    int coursID = hashMapCourseID.get(task.getId());
                                                    if (hashMapDownloadInfo.containsKey(coursID)) {

                                                        DownloadInfo completedDownloadTask = hashMapDownloadInfo.get(coursID);

                                                        // A Realm closed by the screen that started the
                                                        // download cannot be used here, so the instance
                                                        // kept from before, if open, or a new one from the
                                                        // application config is used.
                                                        if (realmUser != null) {
                                                            if (realmUser.isClosed()) {
                                                                if (realmUserM == null || realmUserM.isClosed())
                                                                    realmUserM = Realm.getInstance(MyApplication.getInstance().userConfig);
                                                            } else
                                                                realmUserM = realmUser;
                                                        }

                                                        if (realmApp != null) {
                                                            if (realmApp.isClosed()) {
                                                                if (realmAppM == null || realmAppM.isClosed())
                                                                    realmAppM = Realm.getInstance(MyApplication.getInstance().appConfig);
                                                            } else
                                                                realmAppM = realmApp;
                                                        }

                                                        // The downloaded row stores the lecture id as both
                                                        // its downloaded id and its lecture id.
                                                        // CopyToRealmOrUpdate replaces a row with the same
                                                        // primary key instead of adding a second one.
                                                        realmUserM.beginTransaction();

                                                        IsDownloadedInfoRealm isDownloadedInfoRealm = new IsDownloadedInfoRealm();
                                                        LecturesInfoRealm isLecturesInfoRealm = realmAppM.where(LecturesInfoRealm.class).equalTo("id", completedDownloadTask.lectures_id).findFirst();
                                                        isDownloadedInfoRealm.setDownloadedID(isLecturesInfoRealm.getID());
                                                        isDownloadedInfoRealm.setLectureID(isLecturesInfoRealm.getID());

                                                        realmUserM.copyToRealmOrUpdate(isDownloadedInfoRealm);

                                                        realmUserM.commitTransaction();

                                                        Utilites.sendEvent("download", "finish", isLecturesInfoRealm.getTitle());
                                                        // The file was written under the temp folder, so the
                                                        // saved-file check above sees it only after this
                                                        // move. The move runs off the callback thread.
                                                        Thread thread = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Utilites.moveFile(MyApplication.getInstance().tempLocation + completedDownloadTask.Sheek_name + "/", completedDownloadTask.download_name, MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location + completedDownloadTask.Sheek_name + "/");
                                                            }
                                                        });

                                                        thread.start();


                                                        completedDownloadTask.progressBar.setVisibility(View.GONE);
                                                        completedDownloadTask.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                                                        completedDownloadTask.progressBar.setProgress(0);

                                                        // Both entries are removed so the next call for this
                                                        // lecture is not taken as a cancel.
                                                        hashMapCourseID.remove(task.getId());
                                                        hashMapDownloadInfo.remove(coursID);
                                                    }

                                                }

                                                // Emptied maps are dropped to null; every entry
                                                // point recreates them before use.
                                                if (hashMapDownloadInfo.size() <= 0) {
                                                    hashMapCourseID = null;
                                                    hashMapDownloadInfo = null;
                                                }
                                            }


                                        } else if (cause == EndCause.ERROR) {

                                            // Any exception while reporting the error is caught
                                            // here, so the map cleanup below still runs.
                                            try {
                                                if (activity != null) {
                                                    // A message containing "404" is reported as a broken
                                                    // link with the task URL; other errors show their
                                                    // localized message.
                                                    if (realCause.getMessage().contains("404")) {
                                                        Utilites.ReportBrokenLink(task.getUrl() + "");
                                                        Utilites.showMessage("خطأ", "الملف غير متوفر!", activity);
                                                    } else {
                                                        Utilites.showMessage("خطأ", realCause.getLocalizedMessage(), activity);
                                                    }
                                                }

                                                Utilites.sendEvent("download2", "failed2", realCause.getMessage());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            if (hashMapDownloadInfo != null) {
                                                if (hashMapCourseID.containsKey(task.getId())) {
                                                    int coursID = hashMapCourseID.get(task.getId());
                                                    hashMapCourseID.remove(task.getId());
                                                    if (hashMapDownloadInfo.containsKey(coursID)) {
                                                        hashMapDownloadInfo.remove(coursID);
                                                    }
                                                }

                                                // With no download left in the map, every task still
                                                // held by the dispatcher is cancelled and both maps
                                                // are dropped.
                                                if (hashMapDownloadInfo.size() <= 0) {
                                                    try {
                                                        OkDownload.with().downloadDispatcher().cancelAll();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    hashMapCourseID = null;
                                                    hashMapDownloadInfo = null;
                                                }
                                            }

                                            // The reset uses this listener's own record, so it
                                            // runs even when the maps had no entry for the task.
                                            downloadInfo.progressBar.setVisibility(View.GONE);
                                            downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                                            downloadInfo.progressBar.setProgress(0);
                                        }
                                    }
                                };

                                // The task writes to the temp folder under the ".ish" name over
                                // one connection. SetPassIfAlreadyCompleted(false) makes it
                                // download again even if a completed file is found.
                                DownloadTask task = new DownloadTask.Builder(murl.toString(), tempDirectory, NameWithoutExtension + (".ish"))
                                        .setMinIntervalMillisCallbackProcess(16)// 设置给 listener 的进度回调间隔 (ms)
                                        // 设置单线程下载
                                        .setConnectionCount(1).setPassIfAlreadyCompleted(false).build();

                                // The task id is registered in both maps before enqueue, so the id
                                // is already mapped when the first callback runs. A download that
                                // ended while this link was on its way may have nulled them.
                                if (hashMapDownloadInfo == null)
                                    hashMapDownloadInfo = new HashMap<>();
                                if (hashMapCourseID == null)
                                    hashMapCourseID = new HashMap<>();
                                int id = task.getId();
                                hashMapCourseID.put(id,lectureId);
                                downloadInfo.downlaod_id = id;//used for cancel downloading

                                // The tag is what infoReady and progress compare with the task id.
                                downloadInfo.progressBar.setTag(id);
                                downloadInfo.path = tempDirectory + NameWithoutExtension + (".ish");

                                hashMapDownloadInfo.put(lectureId, downloadInfo);

                                // Enqueue returns at once; the listener's callbacks report the
                                // outcome later.
                                task.enqueue(listener4WithSpeed);
                            } else {
                                // No link came back, so no task starts: the row is reset.
                                downloadInfo.progressBar.setVisibility(View.GONE);
                                downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });


            } else {
                // The saved file exists: the lecture's downloaded rows are deleted in one
                // transaction, and the file itself stays on disk.
                RealmResults<IsDownloadedInfoRealm> isDownloadedInfoRealmList = realmUser.where(IsDownloadedInfoRealm.class).equalTo("lecture_id", lecture.getID()).findAll();
                realmUser.beginTransaction();

                for (IsDownloadedInfoRealm downloaded : isDownloadedInfoRealmList) {
                    downloaded.deleteFromRealm();
                }

                realmUser.commitTransaction();

                // The row gets the same gray icon that a completed download sets.
                btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }

        }
    }


}
