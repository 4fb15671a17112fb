/*
 * Handles the result of a lecture-link lookup as a named LectureURLInterface. The values that
 * DownloadInfo's anonymous callback captures are held here as fields. With a link it builds the
 * same single-connection task to the temp folder and registers the task id in DownloadInfo's two
 * static maps. It marks the progress bar with that id and enqueues the task with a listener that,
 * like DownloadInfo's, records completion in the user Realm, moves the file and resets the row, or
 * reports an error and clears the maps. Both static maps must already exist when a link arrives,
 * since this class puts into them without creating them.
 */
package quaritia.mnf.quranvoice.downloadmanager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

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

import java.util.List;
import java.util.Map;

import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.utiltes.Utilites;

/**
 * Shares state only through DownloadInfo's static maps and its realmUserM and realmAppM fields, so
 * it and DownloadInfo's own callback see the same downloads.
 */
final class LectureUrlCallback implements Utilites.LectureURLInterface{

    /**
     * Record whose views are updated. Its path and downlaod_id are filled in here once the task
     * exists.
     */
    final DownloadInfo downloadInfo;
    /**
     * Realms from the caller, possibly closed by the time the task ends; taskEnd then falls back
     * to DownloadInfo's kept instances.
     */
    final Realm realmUser;
    final Realm realmApp;
    final Context context;
    final Activity activity;
    /**
     * Temp folder ending in "/", joined directly with the file name both for the task's parent
     * directory and for downloadInfo.path.
     */
    final String tempsheekLocation;
    /**
     * Base name without spaces or extension; ".ish" is appended wherever a file name is built.
     */
    final String NameWithoutExtension;
    /**
     * Key under which the record is put in hashMapDownloadInfo and the value stored for the task
     * id.
     */
    final int lectureId;


    // Make a LectureUrlCallback to satisfy LectureURLInterface
    LectureUrlCallback(DownloadInfo downloadInfo,final Realm realmUser, final Realm realmApp,

                       final Context context, final Activity activity, String tempsheekLocation,

                       String NameWithoutExtension, int lectureId) {

        this.downloadInfo= downloadInfo;
        this.realmUser = realmUser;
        this.realmApp = realmApp;
        this.context = context;
        this.activity = activity;
        this.tempsheekLocation = tempsheekLocation;
        this.NameWithoutExtension = NameWithoutExtension;
        this.lectureId = lectureId;

    }

    /**
     * Starts the download once the link arrives, or resets the row when there is none. Exceptions
     * thrown anywhere in the body are printed and dropped.
     */
    @Override
    public void GetLectureURLInterface(Throwable error, String url) {
        try{

            // Spaces in the link become %20 before Uri.parse.
            url = url.replaceAll(" ", "%20");

            // Both a null error and a non-empty link are needed to start a task.
            if (error == null && !url.isEmpty()) {

                Uri murl=Uri.parse(url);

                final DownloadListener4WithSpeed listener4WithSpeed=new DownloadListener4WithSpeed() {

                    // Holds the size from infoReady for progress to divide by; 0 until infoReady
                    // has run.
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
                        // Only a bar still tagged with this task's id is updated.
                        if (((int)downloadInfo.progressBar.getTag()) == task.getId()) {
                            totalLength = info.getTotalLength();
                            DownloadInfo.calcProgressToView(downloadInfo.progressBar, info.getTotalOffset(), totalLength);
                        }
                    }

                    @Override
                    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

                    }

                    @Override
                    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {

                        if (((int)downloadInfo.progressBar.getTag()) == task.getId()) {
                            try {
                                DownloadInfo.calcProgressToView(downloadInfo.progressBar, currentOffset, totalLength);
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

                            if (DownloadInfo.hashMapDownloadInfo != null) {
                                // The task id leads back to the lecture id, and that to the
                                // record. A task missing from the map, such as one already
                                // cancelled, is skipped.
                                if (DownloadInfo.hashMapCourseID.containsKey(task.getId())) {

                                    int coursID = DownloadInfo.hashMapCourseID.get(task.getId());
                                    if (DownloadInfo.hashMapDownloadInfo.containsKey(coursID)) {

                                        DownloadInfo completedDownloadTask = DownloadInfo.hashMapDownloadInfo.get(coursID);

                                        // The caller's Realm may already be closed by the time the
                                        // download finishes. In that case the instance kept in
                                        // DownloadInfo's static fields is used while it is open;
                                        // otherwise one is reopened from the application config
                                        // and kept there.
                                        if (realmUser != null) {
                                            if (realmUser.isClosed()) {
                                                if (DownloadInfo.realmUserM == null || DownloadInfo.realmUserM.isClosed())
                                                    DownloadInfo.realmUserM = Realm.getInstance(MyApplication.getInstance().userConfig);
                                            } else
                                                DownloadInfo.realmUserM = realmUser;
                                        }

                                        if (realmApp != null) {
                                            if (realmApp.isClosed()) {
                                                if (DownloadInfo.realmAppM == null || DownloadInfo.realmAppM.isClosed())
                                                    DownloadInfo.realmAppM = Realm.getInstance(MyApplication.getInstance().appConfig);
                                            } else
                                                DownloadInfo.realmAppM = realmApp;
                                        }

                                        // One transaction writes a downloaded row whose downloaded
                                        // id and lecture id are both the lecture's id, found again
                                        // in the app Realm by the record's lectures_id.
                                        DownloadInfo.realmUserM.beginTransaction();

                                        IsDownloadedInfoRealm isDownloadedInfoRealm = new IsDownloadedInfoRealm();
                                        LecturesInfoRealm isLecturesInfoRealm = DownloadInfo.realmAppM.where(LecturesInfoRealm.class).equalTo("id", completedDownloadTask.lectures_id).findFirst();
                                        isDownloadedInfoRealm.setDownloadedID(isLecturesInfoRealm.getID());
                                        isDownloadedInfoRealm.setLectureID(isLecturesInfoRealm.getID());

                                        DownloadInfo.realmUserM.copyToRealmOrUpdate(isDownloadedInfoRealm);

                                        DownloadInfo.realmUserM.commitTransaction();

                                        Utilites.sendEvent("download", "finish", isLecturesInfoRealm.getTitle());
                                        // The move from temp to the reciter's folder runs on its
                                        // own thread. Until it finishes, the saved-file check in
                                        // DownloadInfo does not see the file.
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

                                        // Removing both entries means the next call for the
                                        // lecture is not taken as a cancel.
                                        DownloadInfo.hashMapCourseID.remove(task.getId());
                                        DownloadInfo.hashMapDownloadInfo.remove(coursID);
                                    }

                                }

                                // Emptied maps are set to null and recreated by DownloadInfo's
                                // entry point.
                                if (DownloadInfo.hashMapDownloadInfo.size() <= 0) {
                                    DownloadInfo.hashMapCourseID = null;
                                    DownloadInfo.hashMapDownloadInfo = null;
                                }
                            }


                        } else if (cause == EndCause.ERROR) {

                            // Reporting is wrapped so that any exception here, from the message
                            // check or the dialog, still lets the cleanup below run.
                            try {
                                if (activity != null) {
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

                            if (DownloadInfo.hashMapDownloadInfo != null) {
                                if (DownloadInfo.hashMapCourseID.containsKey(task.getId())) {
                                    int coursID = DownloadInfo.hashMapCourseID.get(task.getId());
                                    DownloadInfo.hashMapCourseID.remove(task.getId());
                                    if (DownloadInfo.hashMapDownloadInfo.containsKey(coursID)) {
                                        DownloadInfo.hashMapDownloadInfo.remove(coursID);
                                    }
                                }

                                // Once no download remains, the dispatcher cancels everything it
                                // still holds and both maps are dropped.
                                if (DownloadInfo.hashMapDownloadInfo.size() <= 0) {
                                    try {
                                        OkDownload.with().downloadDispatcher().cancelAll();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    DownloadInfo.hashMapCourseID = null;
                                    DownloadInfo.hashMapDownloadInfo = null;
                                }
                            }

                            // The row is reset from the captured record, whether or not a map
                            // entry existed.
                            downloadInfo.progressBar.setVisibility(View.GONE);
                            downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                            downloadInfo.progressBar.setProgress(0);
                        }
                    }
                };

                // The parent directory must end in "/" or exist as a folder.
                // SetPassIfAlreadyCompleted(false) makes an already complete file download again.
                DownloadTask task = new DownloadTask.Builder(murl.toString(),tempsheekLocation, NameWithoutExtension + (".ish"))
                        .setMinIntervalMillisCallbackProcess(16)// 设置给 listener 的进度回调间隔 (ms)
                        // 设置单线程下载
                        .setConnectionCount(1).setPassIfAlreadyCompleted(false).build();

                // The task id is registered before enqueue, so the first callback can already find
                // it in hashMapCourseID.
                int id=task.getId();
                DownloadInfo.hashMapCourseID.put(id,lectureId);
                downloadInfo.downlaod_id =id;//used for cancel downloading

                // The tag ties the bar to this task for the progress checks above.
                downloadInfo.progressBar.setTag(id);
                downloadInfo.path=tempsheekLocation+ NameWithoutExtension + (".ish");

                // From here on, a DownloadInfo call for this lecture cancels instead of starting.
                DownloadInfo.hashMapDownloadInfo.put(lectureId,downloadInfo);

                // Returns at once; progress and the outcome arrive through the listener.
                task.enqueue(listener4WithSpeed);
            } else {
                // No link came back, so no task starts: the row is reset.
                downloadInfo.progressBar.setVisibility(View.GONE);
                // The row returns to the save icon; neither map was touched, so a later call
                // starts again.
                downloadInfo.btnSave.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
