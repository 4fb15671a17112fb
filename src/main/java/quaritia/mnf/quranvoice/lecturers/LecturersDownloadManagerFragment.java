/*
 * Lists the downloads currently held in the static DownloadInfo.hashMapDownloadInfo map and lets
 * the user cancel all of them at once. The list is rebuilt from that map when the page becomes
 * visible, when a BusProvider.UpdateFragmentViews event arrives, and after the stop button is
 * pressed. Two Realm instances are opened in onCreate and closed in onDestroy. The inner adapter
 * uses the app Realm to look up each row's lecture and rewaya titles by id, and it hands both
 * Realms to the download click handler. Bus registration lasts from onStart to onStop, so events
 * are only handled while the fragment is started.
 */
package quaritia.mnf.quranvoice.lecturers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.liulishuo.okdownload.OkDownload;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import quaritia.mnf.quranvoice.CommunicatorMainActivity;
import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.downloadmanager.DownloadInfo;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.utiltes.BusProvider;

public class LecturersDownloadManagerFragment extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DownlaodManagerAdapter recyclerViewAdapter;
    private List<DownloadInfo> downloadInfoList;

    private CommunicatorMainActivity communicatorMainActivity;
    private Activity activity;
    private Realm realmApp, realmUser;
    private TextView emptyView;

    public static LecturersDownloadManagerFragment newInstance() {
        return new LecturersDownloadManagerFragment();
    }


    /**
     * A pager calls this when the page comes on screen, and it can do so before onCreateView. At
     * that point the adapter is still null, so only the list gets rebuilt.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateViews();
        }
    }

    public void updateViews(){
        getDownloadingFiles();
    }

    public LecturersDownloadManagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both instances stay open until onDestroy. The adapter queries realmApp while binding,
        // and the row click passes both instances on.
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final View view = inflater.inflate(R.layout.fragment_lecturers_download_manager, container, false);

        Button stop = (Button) view.findViewById(R.id.stop);
        // Any failure to cancel is only printed. The static maps are then nulled, so the refresh
        // below finds no entries and shows the empty view.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OkDownload.with().downloadDispatcher().cancelAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadInfo.hashMapCourseID = null;
                DownloadInfo.hashMapDownloadInfo = null;
                updateViews();
            }
        });
        // This must run before the adapter is built, because it is what creates downloadInfoList.
        // Since the adapter and views are not assigned yet, only the list is filled here.
        getDownloadingFiles();
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(activity).drawable(R.drawable.dividorfull);
        recyclerView.addItemDecoration(builder.build());
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerViewAdapter = new DownlaodManagerAdapter(activity, downloadInfoList);
        recyclerView.setAdapter(recyclerViewAdapter);
        // Both checks test the same thing: the list shows when there is at least one download,
        // otherwise the empty view shows.
        if (downloadInfoList.size() > 0 && !downloadInfoList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void getDownloadingFiles() {
        // A fresh list is built on every call. After swap, the adapter holds this same list
        // object. The row order follows the HashMap's iteration order, not the order the downloads
        // started.
        downloadInfoList = new ArrayList<>();
        if (DownloadInfo.hashMapDownloadInfo != null && DownloadInfo.hashMapDownloadInfo.size() > 0) {
            downloadInfoList.addAll(DownloadInfo.hashMapDownloadInfo.values());
        }
        // The adapter is null until onCreateView runs. The recyclerView and emptyView fields are
        // set at the same point, so this guard also keeps them from being used while still null.
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.swap(downloadInfoList);
            recyclerView.invalidate();
            if (downloadInfoList.size() > 0 && !downloadInfoList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CommunicatorMainActivity, or this cast throws
        // ClassCastException.
        if (context instanceof Activity) {
            activity = (Activity) context;
            communicatorMainActivity = (CommunicatorMainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicatorMainActivity = null;
    }

    /**
     * This is invoked by the event bus while the fragment is registered, meaning between onStart
     * and onStop.
     */
    @Subscribe
    public void updateVeiwsEvent(BusProvider.UpdateFragmentViews event) {
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart pairs with unregistering in onStop, so no events reach a stopped
        // fragment.
        BusProvider.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApplication application = MyApplication.getInstance();
        Tracker mTracker = application.getTracker(
                MyApplication.TrackerName.APP_TRACKER);

        if (mTracker != null) {
            // The name takes the form app_package.MainActivity.LecturersDownloadManagerFragment,
            // where the first part is the string resource value.
            mTracker.setScreenName(this.getString(R.string.app_package) + "." +
                    MainActivity.class.getSimpleName() + "."
                    + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (activity != null && activity instanceof MainActivity) {
            // Entry 6 of the host's titleArray is used as this screen's title.
            activity.setTitle(((MainActivity) activity).titleArray[6]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each instance is closed only if it was opened and is not already closed, so this is safe
        // to repeat.
        if (realmApp != null && !realmApp.isClosed())
            realmApp.close();
        if (realmUser != null && !realmUser.isClosed())
            realmUser.close();
    }

    /**
     * This is a non-static inner class, so rows can read the fragment's realmApp, realmUser and
     * activity fields.
     */
    public class DownlaodManagerAdapter extends RecyclerView.Adapter<DownlaodManagerAdapter.ViewHolder> {
        private List<DownloadInfo> downloadInfoList;
        private LayoutInflater inflater;

        // data is passed into the constructor
        public DownlaodManagerAdapter(Context context, List<DownloadInfo> downloadInfoList) {
            this.downloadInfoList = Collections.emptyList();
            this.inflater = LayoutInflater.from(context);
            this.downloadInfoList = downloadInfoList;
        }

        public void swap(List<DownloadInfo> data) {
            downloadInfoList = null;
            downloadInfoList = data;
            // There are no per-item change notices, so every visible row is rebound after a swap.
            notifyDataSetChanged();
        }

        // inflates the row layout from xml when needed
        @Override
        public DownlaodManagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_lectures_downloadmanager_files_list, parent, false);
            return new DownlaodManagerAdapter.ViewHolder(view);
        }

        // binds the data to the view and textview in each row
        @Override
        public void onBindViewHolder(DownlaodManagerAdapter.ViewHolder holder, int position) {
            // This guard skips binding if the position is past the end of the current list.
            if (position < downloadInfoList.size()) {
                DownloadInfo downloadInfo = downloadInfoList.get(position);
                // The lecture is found by the download's lectures_id. Its rewaya field is then
                // used as the id of the RewaysInfoRealm record whose title appears in the
                // subtitle.
                final LecturesInfoRealm lecturesInfoRealm = realmApp.where(LecturesInfoRealm.class)
                        .equalTo("id", downloadInfo.lectures_id).findFirst();
                holder.name.setText(lecturesInfoRealm.getTitle());

                RewaysInfoRealm rewaysInfoRealm = realmApp.where(RewaysInfoRealm.class)
                        .equalTo("id", lecturesInfoRealm.getRewaya()).findFirst();
                holder.sheek.setText(downloadInfo.Sheek_name + " - " + rewaysInfoRealm.getTitle());
                // A parent id above zero marks a nested lecture. If a parent record with that id
                // and url "#" exists, its title is inserted, giving for example "Sheek -
                // ParentTitle - RewayaTitle". Otherwise the text stays "Sheek - RewayaTitle".
                if (lecturesInfoRealm.getparent() > 0) {
                    LecturesInfoRealm parent_lecturesInfoRealm = realmApp.where(LecturesInfoRealm.class)
                            .equalTo("url", "#").equalTo("id", lecturesInfoRealm.getparent()).findFirst();
                    if (parent_lecturesInfoRealm != null) {
                        holder.sheek.setText(downloadInfo.Sheek_name + " - " + parent_lecturesInfoRealm.getTitle() + " - " + rewaysInfoRealm.getTitle());
                    } else {
                        holder.sheek.setText(downloadInfo.Sheek_name + " - " + rewaysInfoRealm.getTitle());
                    }
                } else {
                    holder.sheek.setText(downloadInfo.Sheek_name + " - " + rewaysInfoRealm.getTitle());
                }
                // Marking the TextView as selected is what lets a marquee-ellipsized label scroll.
                holder.sheek.setSelected(true);

                // The row's button and progress bar are stored on the DownloadInfo so download
                // code can update them directly. Holders are recycled, so these references point
                // to whichever row bound this entry last.
                downloadInfo.btnSave = holder.download;
                downloadInfo.progressBar = holder.progressBar;

                // Every listed entry is an active download, so each row always shows the stop icon
                // and a visible progress bar.
                holder.download.setImageDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.save_stop));
                holder.progressBar.setVisibility(View.VISIBLE);
                // The progress bar is tagged with the download id, which identifies which download
                // this bar belongs to.
                holder.progressBar.setTag(downloadInfo.downlaod_id);

                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the lecture and both Realm instances on to
                        // DownloadInfo's handler, with the tapped view.
                        DownloadInfo.DownloadMediaPlayerActivity2(activity, v,
                                getContext(), lecturesInfoRealm, realmUser, realmApp);
                    }
                });
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // This returns the current list's size, which is zero when the static map was null or
            // empty.
            return downloadInfoList.size();
        }

        // stores and recycles views as they are scrolled off screen
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView name, sheek;
            public ImageView download, playonoff;
            public ProgressBar progressBar;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                sheek = itemView.findViewById(R.id.sheek);
                download = itemView.findViewById(R.id.download);
                playonoff = itemView.findViewById(R.id.playonoff);
                progressBar = itemView.findViewById(R.id.DownloadprogressBar);
            }

            @Override
            public void onClick(View v) {
                downloadInfoList.size();
            }
        }

    }
}
