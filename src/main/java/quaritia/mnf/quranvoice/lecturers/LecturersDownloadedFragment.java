/*
 * Shows the lectures recorded as downloaded in the user Realm, sorted by lecture_id, and builds
 * each row by looking up the lecture, reciter and rewaya in the app Realm. Both Realms are opened
 * in onCreate and closed in onDestroy, and the main-thread code shares them with the adapter; the
 * two export workers open their own app Realm instead. One button rebuilds the download records by
 * scanning reciter folders on storage and matching file names to lecture URLs. The other button,
 * when a purchase flag is set, opens a directory chooser whose result starts a background export.
 * Rows refresh when the page becomes visible, on a bus event while the fragment is started, and
 * after a delete.
 */
package quaritia.mnf.quranvoice.lecturers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import org.greenrobot.eventbus.Subscribe;

import quaritia.mnf.quranvoice.CommunicatorMainActivity;
import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.utiltes.BusProvider;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class LecturersDownloadedFragment extends Fragment {

    /**
     * Request code sent with the directory chooser intent; onActivityResult acts only on results
     * that carry this code.
     */
    private static final int REQUEST_DIRECTORY = 1001;
    private LecturesRecyclerViewAdapter recyclerViewAdapter;
    private CommunicatorMainActivity communicatorMainActivity;
    /**
     * Current query over every download record. getDownloadedDate builds it before the adapter
     * exists, and each refresh replaces it and hands the new results to the adapter.
     */
    private RealmResults<IsDownloadedInfoRealm> isDownloadedInfoRealms;
    private RecyclerView realmRecyclerView;
    /**
     * Set in onAttach and again in onCreateView. The export threads use it for the wait dialog,
     * strings and runOnUiThread after the click that started them.
     */
    private Activity activity;
    /**
     * Files to export. When the list is non-empty, only these are exported; otherwise every
     * reciter folder under the storage location is exported.
     */
    private List<File> checked_items = new ArrayList<>();
    /**
     * Holds the download records, while the app Realm below holds the lecture, reciter and rewaya
     * catalog. Realm instances are bound to the thread that opened them, so the worker threads
     * cannot use these two.
     */
    private Realm realmUser;
    private Realm realmApp;
    private Button btnConvertFiles;


    public LecturersDownloadedFragment() {

    }

    public static LecturersDownloadedFragment newInstance() {
        return new LecturersDownloadedFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the page becomes visible to the user. Before onCreateView the adapter is still
        // null, so updateViews does nothing.
        if (isVisibleToUser) {
            updateViews();
        }

    }

    public void updateViews() {
        // Builds a fresh query and swaps it into the adapter. The null check makes calls that
        // arrive before the view exists harmless.
        if (recyclerViewAdapter != null) {
            isDownloadedInfoRealms = realmUser.where(IsDownloadedInfoRealm.class).findAll().sort("lecture_id", Sort.ASCENDING);
            recyclerViewAdapter.swap(isDownloadedInfoRealms);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy, so they stay open across view recreation. Row
        // binding reads from them on the main thread.
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);

        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_downloaded_lecturers, container, false);

        realmRecyclerView = (RecyclerView) view.findViewById(R.id.realm_recycler_view);

        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(activity)
                .drawable(R.drawable.dividorfull)
                .build();
        realmRecyclerView.addItemDecoration(itemDecoration);
        // Must run before the adapter is built, because the adapter takes isDownloadedInfoRealms
        // as its initial data.
        getDownloadedDate();
        recyclerViewAdapter = new LecturesRecyclerViewAdapter(activity, isDownloadedInfoRealms);
        realmRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        realmRecyclerView.setAdapter(recyclerViewAdapter);
        Button btnUpdateFiles = (Button) view.findViewById(R.id.btnUpdateFiles);
        btnUpdateFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File generalLocation = new File(MyApplication.getInstance().generalLocation);
                // updatePath is called only when the base folder is both missing and not writable.
                // generalLocation is read again below, after that call.
                if (!generalLocation.exists()) {
                    if (!generalLocation.canWrite()) {
                        MyApplication.getInstance().updatePath();
                    }
                }
                // The base path and Location are joined with no separator added, so any separator
                // comes from the two values. Each subfolder found here is matched by its name
                // against SheekInfoRealm.name.
                File currentLocation = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location);
                File[] files = currentLocation.listFiles();
                if (files != null) {
                    for (File file : files) {
                        try {
                            // The temp folder is skipped; every other subfolder is treated as one
                            // reciter's folder.
                            if (file.isDirectory() && !file.getName().equals("temp")) {
                                File[] lectureFiles = new File(file.getPath()).listFiles();
                                if (lectureFiles != null)
                                    for (File lectureFile : lectureFiles) {
                                        String fileName = lectureFile.getName();
                                        // Example: "12.ish" gives pos 2 and baseName "12". Names
                                        // with no dot (pos -1) or only a leading dot (pos 0) are
                                        // skipped.
                                        int pos = fileName.lastIndexOf(".");
                                        if (pos > 0) {

                                            String baseName = fileName.substring(0, pos);
                                            SheekInfoRealm sheekRealm = realmApp.where(SheekInfoRealm.class).equalTo("name", file.getName()).findFirst();
                                            if (sheekRealm != null) {
                                                IsDownloadedInfoRealm item = new IsDownloadedInfoRealm();
                                                // For the example above, this takes the first
                                                // lecture of that reciter whose URL contains
                                                // "/12.mp3", so a file matches by its base name
                                                // whatever its own extension is.
                                                LecturesInfoRealm lec = realmApp.where(LecturesInfoRealm.class).equalTo("sheek_id", sheekRealm.getID()).contains("url", "/" + baseName + ".mp3").findFirst();
                                                if (lec != null) {
                                                    // Both IDs of the record take the lecture's id. Each
                                                    // match is committed in its own transaction, so
                                                    // records written before a later error stay in
                                                    // place.
                                                    realmUser.beginTransaction();
                                                    item.setDownloadedID(lec.getID());
                                                    item.setLectureID(lec.getID());
                                                    realmUser.copyToRealmOrUpdate(item);
                                                    realmUser.commitTransaction();
                                                }
                                            }
                                        }
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                isDownloadedInfoRealms = realmUser.where(IsDownloadedInfoRealm.class).findAll().sort("lecture_id", Sort.ASCENDING);
                recyclerViewAdapter.swap(isDownloadedInfoRealms);
                updateViews();
                // The completion message is shown whether or not any records were found.
                Utilites.showMessage(getString(R.string.recoveryfiles), getString(R.string.recoveryfilesdone), activity);
            }
        });
        btnConvertFiles = (Button) view.findViewById(R.id.btnConvertFiles);
        btnConvertFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export is offered only when the stored isPurchased flag is true. A missing flag
                // reads as false and leads to the upgrade prompt.
                if (MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean("isPurchased", false)) {
                    Intent chooserIntent = new Intent(activity, DirectoryChooserActivity.class);
                    // The chooser lets the user pick read-only folders and create a new folder,
                    // whose name is pre-filled with this value and can be edited.
                    final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                            .newDirectoryName("DirChooserSample")
                            .allowReadOnlyDirectory(true)
                            .allowNewDirectoryNameModification(true)
                            .build();
                    chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

                    // Started from the fragment so the result returns to this fragment's
                    // onActivityResult.
                    startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
                } else {
                    try {

                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getString(R.string.proonlymessage)).setTitle(getString(R.string.proonlytitle))
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The communicator is null after onDetach, so the upgrade
                                        // screen opens only while the fragment is attached.
                                        if (communicatorMainActivity != null)
                                            communicatorMainActivity.gotoInAppPurchaseFragment();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled chooser, falls through and nothing is done.
        if ((requestCode == REQUEST_DIRECTORY) && (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED)) {
            try {
                String selectedDirectoryPath = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                // Exports go into a "Quran Library mp3" folder inside the chosen directory; mkdir
                // creates only that last level.
                String mp3DirPath = selectedDirectoryPath + "/Quran Library mp3";
                final File mp3Dir = new File(mp3DirPath);
                if (!mp3Dir.exists()) {
                    mp3Dir.mkdir();
                }
                final ProgressDialog loading;
                // Chooses between exporting only the checked files and exporting every reciter
                // folder. Both paths show an indeterminate wait dialog and run the copy on a new
                // thread.
                if (checked_items.size() > 0) {
                    loading = ProgressDialog.show(activity, getString(R.string.wait),
                            getString(R.string.waitmore), true);
                    new Thread(new Runnable() {
                        public void run() {

                            // The worker opens its own app Realm, because instances opened on the
                            // main thread cannot be used here, and closes it once the loop ends.
                            Realm localRealm = Realm.getInstance(MyApplication.getInstance().appConfig);
                            for (File itm : checked_items) {
                                // Checked files that have been deleted since they were chosen are
                                // passed over.
                                if (itm.exists()) {
                                    Utilites.ExportSelectedDirectoryOneLocationToAnotherLocation(activity, itm, mp3Dir, localRealm);
                                }
                            }
                            if (loading != null) {
                                loading.dismiss();
                            }
                            if (localRealm != null) {
                                localRealm.close();
                            }
                            // The completion message is posted back to the UI thread, because
                            // dialogs cannot be shown from the worker thread. Its texts come from
                            // the activity, as the user may have left this screen by then.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Utilites.showMessage(activity.getString(R.string.done), activity.getString(R.string.expmess), activity);
                                }
                            });
                        }
                    }).start();

                } else {
                    loading = ProgressDialog.show(activity, getString(R.string.wait),
                            getString(R.string.waitmore), true);
                    new Thread(new Runnable() {
                        public void run() {

                            Realm localRealm = Realm.getInstance(MyApplication.getInstance().appConfig);

                            // Walks the same storage folder as the rebuild button and hands each
                            // reciter folder, except temp, to the directory export.
                            File locationDir = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location);
                            File[] files = locationDir.listFiles();
                            if (files != null) {
                                for (File itm : files) {
                                    if (itm.isDirectory() && !itm.getName().equals("temp")) {
                                        Utilites.ExportDirectoryOneLocationToAnotherLocation(activity, itm, mp3Dir, localRealm);
                                    }
                                }
                            }
                            if (loading != null) {
                                loading.dismiss();
                            }
                            if (localRealm != null) {
                                localRealm.close();
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Utilites.showMessage(activity.getString(R.string.done), activity.getString(R.string.expmess), activity);
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception ex) {
                // Errors raised while preparing the export are only printed, and no message
                // reaches the user.
                ex.printStackTrace();
            }
        }

    }

    // Get All Downloded Date
    private void getDownloadedDate() {
        // Runs the same query as updateViews but without the adapter swap, so it can be used
        // before the adapter exists.
        isDownloadedInfoRealms = this.realmUser.where(IsDownloadedInfoRealm.class).findAll().sort("lecture_id", Sort.ASCENDING);
    }

    // Ask to delete a downloaded lecture file and its record
    private void deleteLecture(final IsDownloadedInfoRealm downloadedItem) {
        // A null item opens no dialog.
        if (downloadedItem == null) return;
        try {

            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);

            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false)
                    .setTitle("حذف الملف")
                    .setMessage("تأكيد حذف الملف؟")
                    .setPositiveButton("نعم",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        RealmQuery<LecturesInfoRealm> lecturesInfoRealmRealmQuery = realmApp.where(LecturesInfoRealm.class).equalTo("id", downloadedItem.getLectureID());
                                        // Both the lecture and its reciter must still be in the
                                        // catalog. If either lookup finds nothing, neither the
                                        // file nor the record is removed.
                                        if (lecturesInfoRealmRealmQuery != null && lecturesInfoRealmRealmQuery.isValid() && lecturesInfoRealmRealmQuery.count() > 0) {
                                            LecturesInfoRealm lectures = lecturesInfoRealmRealmQuery.findFirst();
                                            RealmQuery<SheekInfoRealm> sheekInfoRealmRealmQuery = realmApp.where(SheekInfoRealm.class).equalTo("id", lectures.getSheekID());
                                            if (sheekInfoRealmRealmQuery != null && sheekInfoRealmRealmQuery.isValid() && sheekInfoRealmRealmQuery.count() > 0) {
                                                SheekInfoRealm sheekInfoRealm = sheekInfoRealmRealmQuery.findFirst();
                                                int lecturesID = lectures.getID();
                                                String sheekPath = sheekInfoRealm.getName();
                                                String path = lectures.getUrl();
                                                try {
                                                    // Example: URL ".../my file.mp3" gives fileName "my
                                                    // file.mp3" and fileNamePer "myfile", so the file
                                                    // deleted is the reciter's folder plus "myfile.ish"
                                                    // under the storage location. A name with no dot
                                                    // makes substring throw an exception other than the
                                                    // one caught here; it reaches the outer catch and
                                                    // the record stays.
                                                    String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
                                                    int pos = fileName.lastIndexOf(".");
                                                    String fileNamePer = fileName.substring(0, pos);
                                                    fileNamePer = fileNamePer.replaceAll(" ", "").trim();
                                                    File playFile = new File(MyApplication.getInstance().generalLocation + MyApplication.getInstance().Location + sheekPath + "/" + fileNamePer + ".ish");
                                                    // The delete result is not checked, so the record
                                                    // below is removed whether or not a file was found.
                                                    playFile.delete();
                                                } catch (Resources.NotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                                realmUser.beginTransaction();
                                                // Removes every download record for this lecture,
                                                // then re-queries the list.
                                                realmUser.where(IsDownloadedInfoRealm.class).equalTo("lecture_id", lecturesID).findAll().deleteAllFromRealm();
                                                realmUser.commitTransaction();

                                                updateViews();
                                            }
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton("الغاء الامر",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();

            alert.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            // The host activity is cast to CommunicatorMainActivity, so an activity that does not
            // implement it throws ClassCastException here.
            this.communicatorMainActivity = (CommunicatorMainActivity) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the upgrade prompt's null check skips navigation once the fragment
        // is detached.
        this.communicatorMainActivity = null;
    }
    // ------------------ EventBus ------------------

    // Reload the downloaded list when views need refreshing
    @Subscribe
    public void updateVeiwsEvent(BusProvider.UpdateFragmentViews event) {
        // Delivered only between onStart and onStop, while this fragment is registered with the
        // bus.
        updateViews();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Register to receive messages.
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop receiving messages.
        BusProvider.unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Sends one analytics screen view on each resume, named from the app_package string,
        // ".MainActivity." and this class's simple name.
        Tracker t = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (t != null) {
            t.setScreenName(getString(R.string.app_package) + ".MainActivity." + this.getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if (activity != null && activity instanceof MainActivity) {
            // Takes the title from entry 5 of the host's titleArray, and only when the host is a
            // MainActivity.
            activity.setTitle(((MainActivity) activity).titleArray[5]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove RecyclerView Adapter
        if (realmRecyclerView != null) {
            // The adapter is detached before the Realms below are closed, so no row binding runs
            // against a closed Realm.
            realmRecyclerView.setAdapter(null);
        }
        // Each Realm is closed once, matching its getInstance call in onCreate.
        if (realmUser != null && !realmUser.isClosed()) {
            realmUser.close();
        }

        if (realmApp != null && !realmApp.isClosed()) {
            realmApp.close();
        }
    }

    /**
     * Built with auto-update on, but it counts and binds rows from its own realmResults field,
     * which swap replaces. The lookups in onBindViewHolder use the fragment's app Realm.
     */
    public class LecturesRecyclerViewAdapter extends RealmRecyclerViewAdapter<IsDownloadedInfoRealm, LecturesRecyclerViewAdapter.ViewHolder> {

        Context context;
        RealmResults<IsDownloadedInfoRealm> realmResults;

        public LecturesRecyclerViewAdapter(Context context, RealmResults<IsDownloadedInfoRealm> realmResults) {
            super(realmResults, true);
            this.context = context; // Pass in the context here as no getActivity or getApplicationContext from the adapter.
            this.realmResults = realmResults;
        }

        /**
         * Only the adapter's own field is replaced before a full redraw; the data held by the base
         * class is not changed here.
         */
        public void swap(RealmResults<IsDownloadedInfoRealm> realmResults) {
            this.realmResults = null;
            this.realmResults = realmResults;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypes) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_lectures_downloded, viewGroup, false);
            // The root of item_lectures_downloded must be a LinearLayout, or this cast throws.
            return new ViewHolder((LinearLayout) v);
        }

        @Override
        public int getItemCount() {
            return realmResults.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            // A position past the end of the current results calls swap with the same results,
            // which only redraws the list.
            if (pos < realmResults.size()) {
                final IsDownloadedInfoRealm item = realmResults.get(pos);
                // Each row joins three lookups in the app Realm: the lecture by the record's
                // lecture id, then that lecture's reciter and its rewaya. All three are expected
                // to exist for every record.
                LecturesInfoRealm lecture = realmApp.where(LecturesInfoRealm.class).equalTo("id", item.getLectureID()).findFirst();
                final SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("id", lecture.getSheekID()).findFirst();
                holder.name.setText(lecture.getTitle());
                RewaysInfoRealm rewaysInfoRealm = realmApp.where(RewaysInfoRealm.class).equalTo("id", lecture.getRewaya()).findFirst();
                // Example: with a parent id above 0 and a folder lecture (url "#") of that id, the
                // line reads "Reciter - Folder - Rewaya"; otherwise it reads "Reciter - Rewaya".
                if (lecture.getparent() > 0) {
                    LecturesInfoRealm parentFolder = realmApp.where(LecturesInfoRealm.class).equalTo("url", "#").equalTo("id", lecture.getparent()).findFirst();
                    if (parentFolder != null) {
                        holder.sheek.setText(sheek.getName() + " - " + parentFolder.getTitle() + " - " + rewaysInfoRealm.getTitle());
                    } else {
                        holder.sheek.setText(sheek.getName() + " - " + rewaysInfoRealm.getTitle());
                    }
                } else {
                    holder.sheek.setText(sheek.getName() + " - " + rewaysInfoRealm.getTitle());
                }
                // Selecting the TextView lets a marquee ellipsize scroll the long line, if the
                // layout sets one.
                holder.sheek.setSelected(true);

                if (holder.playonoff != null) {
                    // The lecture the player holds as current gets the play icon and a pink title;
                    // every other row gets the plain icon and a dark title. Both branches set both
                    // values, so a recycled row never keeps the highlight.
                    if ((lecture.getID() == PlayerConstants.CURRENT_COURSE_ID)) {
                        holder.playonoff.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.soundfileplay));
                        holder.name.setTextColor(Color.parseColor("#ff4081"));
                    } else {
                        holder.playonoff.setImageDrawable((ContextCompat.getDrawable(context, R.mipmap.soundfile)));
                        holder.name.setTextColor(Color.parseColor("#212121"));
                    }
                }
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteLecture(item);
                    }
                });
                // The lecture id is stored as the tag, unboxed on click, and passed with the whole
                // results list to addPlayerFragment3.
                holder.itemView.setTag(lecture.getID());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        communicatorMainActivity.addPlayerFragment3(realmResults, (int) view.getTag());

                    }
                });
            } else {
                swap(realmResults);
            }
        }


        /**
         * Looks up the four child views once per holder, so binding only has to set their
         * contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name, sheek;
            public ImageView remove, playonoff;


            public ViewHolder(LinearLayout v) {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                sheek = (TextView) v.findViewById(R.id.sheek);
                remove = (ImageView) v.findViewById(R.id.remove);
                playonoff = (ImageView) v.findViewById(R.id.playonoff);


            }
        }
    }
}
