/*
 * Shows the user's playlist groups as one RecyclerView list built from two Realms. getFavData
 * wipes and regenerates the ListFavItemInfoRealm rows in realmUser: type 0 rows are group headers
 * and type 1 rows are playlist entries. The adapter resolves each entry against realmApp to get
 * the lecture, reciter and rewaya. The add, rename and delete dialogs and unFavortie change groups
 * or playlists in realmUser, then call swap(getFavData()) to rebuild. Each group's collapse flag
 * lives in shared preferences under "<groupID>_group", and event-bus posts between onStart and
 * onStop redraw the rows.
 */
package quaritia.mnf.quranvoice.lecturers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import quaritia.mnf.quranvoice.CommunicatorMainActivity;
import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.downloadmanager.DownloadInfo;
import quaritia.mnf.quranvoice.player.PlayerConstants;
import quaritia.mnf.quranvoice.realm.GroupInfoRealm;
import quaritia.mnf.quranvoice.realm.IsDownloadedInfoRealm;
import quaritia.mnf.quranvoice.realm.LecturesInfoRealm;
import quaritia.mnf.quranvoice.realm.ListFavItemInfoRealm;
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.utiltes.BusProvider;
import quaritia.mnf.quranvoice.utiltes.ExpandableLayout;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class LecturersFavFragment extends Fragment {

    /**
     * Adapter positions index the rebuilt fav rows, and item clicks read the position back from
     * the row's tag.
     */
    private RecyclerView realmRecyclerView;
    private LecturesRecyclerViewAdapter recyclerViewAdapter;
    private Activity activity;
    /**
     * Set in onAttach by casting the host context, so the host activity must implement
     * CommunicatorMainActivity. Cleared in onDetach; only the item click uses it, to start
     * playback.
     */
    private CommunicatorMainActivity communicatorMainActivity;
    /**
     * realmUser holds groups, playlists, the fav row table and downloaded flags; realmApp holds
     * the lecture, reciter and rewaya catalog. Both are opened in onCreate and closed in
     * onDestroy, so every query here must run between those two calls.
     */
    private Realm realmUser, realmApp;
    public static LecturersFavFragment newInstance() {

        return new LecturersFavFragment();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Called when a pager page becomes visible, so play and download icons pick up changes
        // made while the page was hidden.
        if (isVisibleToUser) {
            updateViews();
        }
    }

    /**
     * This only redraws the current rows; it does not rebuild the list from groups and playlists
     * the way getFavData does. Before onCreateView there are no rows to redraw.
     */
    public void updateViews() {
        if (recyclerViewAdapter != null) {
            realmRecyclerView.invalidate();
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened before onCreateView, which needs realmUser at once to build the list.
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reassigned here even though onAttach already set it, so the dialogs and the adapter use
        // the current host.
        activity = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_fav_lecturers, container, false);
        Button btnAdd = (Button) rootView.findViewById(R.id.add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the add-group branch, which uses neither the view nor the row, so both
                // are null.
                AddEditPlayList(null, null, 2);

            }
        });
        realmRecyclerView = (RecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        // getFavData writes to realmUser on the main thread, so every view creation throws away
        // and regenerates the whole row table.
        recyclerViewAdapter = new LecturesRecyclerViewAdapter(activity, getFavData());
        realmRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        realmRecyclerView.setAdapter(recyclerViewAdapter);


        return rootView;
    }


    // Rebuilds the flat list: a header row per group followed by its playlist rows
    private RealmResults<ListFavItemInfoRealm> getFavData() {
        // Groups are read first; the delete below touches only fav rows, so this list stays intact
        // for the loop.
        List<GroupInfoRealm> groupInfo = realmUser.where(GroupInfoRealm.class).findAll();
        realmUser.beginTransaction();
        // Clearing all rows first drops rows of deleted groups or playlists and lets ids restart
        // from 0.
        realmUser.where(ListFavItemInfoRealm.class).findAll().deleteAllFromRealm();
        realmUser.commitTransaction();
        for (GroupInfoRealm groupInfoRealm : groupInfo) {
            realmUser.beginTransaction();
            int playListIdGroup = 0;
            // The next id is the current max plus one. On an empty table max returns null, and
            // intValue then throws a NullPointerException, which is caught, so the first row gets
            // 0. For example, if the first group has two playlists, its header is 0, its entries
            // are 1 and 2, and the next header is 3.
            try{playListIdGroup = realmUser.where(ListFavItemInfoRealm.class).max("id").intValue() + 1;}
            catch (ArrayIndexOutOfBoundsException | NullPointerException exp){}

            // The id is passed as the primary key value at creation; the group id is copied so
            // item rows can be filtered by group later.
            ListFavItemInfoRealm listFavItem = realmUser.createObject(ListFavItemInfoRealm.class, playListIdGroup);
            listFavItem.setGroupID(groupInfoRealm.getGroupID());
            listFavItem.setType(0);
            realmUser.copyToRealmOrUpdate(listFavItem);
            realmUser.commitTransaction();
            // Entries inside a group are ordered by ascending lecture id, not by when they were
            // added.
            RealmResults<PlayListInfoRealm> playListInfo = realmUser.where(PlayListInfoRealm.class).equalTo("group_id", groupInfoRealm.getGroupID()).findAll().sort("lecture_id", Sort.ASCENDING);
            for (PlayListInfoRealm playListInfoRealm : playListInfo) {
                // Each row gets its own transaction because the max query must see the row
                // committed just before it.
                realmUser.beginTransaction();
                int playListId = 0;
                try{ playListId = realmUser.where(ListFavItemInfoRealm.class).max("id").intValue() + 1;}
                catch (ArrayIndexOutOfBoundsException | NullPointerException exp){}

                ListFavItemInfoRealm playListItem = realmUser.createObject(ListFavItemInfoRealm.class, playListId);
                playListItem.setPlayListID(playListInfoRealm.getPlayListID());
                playListItem.setType(1);
                playListItem.setGroupID(groupInfoRealm.getGroupID());
                realmUser.copyToRealmOrUpdate(playListItem);
                realmUser.commitTransaction();
            }
        }
        // Unsorted, so adapter positions follow the order this query yields; headers must precede
        // their entries for the list to read correctly.
        return realmUser.where(ListFavItemInfoRealm.class).findAll();
    }


    /**
     * True when at least one downloaded flag exists for the lecture; onBindViewHolder adds such
     * flags when it finds the file on disk.
     */
    private boolean isDownloaded(int lecture_id) {
        RealmResults<IsDownloadedInfoRealm> isDownloadedInfoRealms = realmUser.where(IsDownloadedInfoRealm.class).equalTo("lecture_id", lecture_id).findAll();

        if (isDownloadedInfoRealms.size() > 0) {
            return true;

        } else {
            return false;
        }

    }

    /**
     * True when the lecture is in any group's playlist, not only the group of the row being drawn.
     */
    private boolean isFavAdded(int lecture_id) {
        RealmResults<PlayListInfoRealm> checkResult = realmUser.where(PlayListInfoRealm.class).equalTo("lecture_id", lecture_id).findAll();

        if (checkResult.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Keeps its own reference to the rows; getItemCount, getItemViewType and onBindViewHolder all
     * read this field, and the base class receives the same results with auto-update on.
     */
    public class LecturesRecyclerViewAdapter extends RealmRecyclerViewAdapter<ListFavItemInfoRealm, LecturesRecyclerViewAdapter.ViewHolder> {

        RealmResults<ListFavItemInfoRealm> realmResults;
        Context context;

        public LecturesRecyclerViewAdapter(Context context, RealmResults<ListFavItemInfoRealm> realmResults) {

            super(realmResults, true);
            this.context = context;
            this.realmResults = realmResults;

        }

        /**
         * Only the field that the adapter's own methods read is replaced, followed by a full
         * redraw; the base class keeps the results it got in the constructor.
         */
        public void swap(RealmResults<ListFavItemInfoRealm> realmResults) {
            this.realmResults = null;
            this.realmResults = realmResults;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The view type is stored as the view's tag so the ViewHolder constructor can tell
            // which child views to look up. Any type other than 0 or 1 yields null.
            if (viewType == 0) {
                LinearLayout parent = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_lectures_group, viewGroup, false);
                parent.setTag(viewType);
                return new ViewHolder(parent);
            } else if (viewType == 1) {
                LinearLayout parent = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_lectures_files_fav_list, viewGroup, false); //ur child item layout
                parent.setTag(viewType);
                return new ViewHolder(parent);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return realmResults.size();
        }
        @Override
        public int getItemViewType(int position) {
            // The type was written by getFavData: 0 for a header, 1 for a playlist entry.
            ListFavItemInfoRealm listFavItemInfoRealm = realmResults.get(position);
            return listFavItemInfoRealm.getType();
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final int viewType = getItemViewType(position);
            if (viewType == 0) {//Group Title

                final ListFavItemInfoRealm listFavItemInfoRealm = realmResults.get(position);

                // The group name is looked up on every bind, so a rename shows after the row is
                // redrawn.
                GroupInfoRealm groupInfoRealm = realmUser.where(GroupInfoRealm.class).equalTo("group_id", listFavItemInfoRealm.getGroupID()).findFirst();

                holder.name.setText(groupInfoRealm.getGroupName());
                // The position tag is what AddEditPlayList reads to redraw just this header after
                // a rename.
                holder.edit.setTag(position);
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rows with id 0 or 1, and any group with the reserved name literal,
                        // cannot be edited. Id 0 is always the first group's header; id 1 is a
                        // header only when the first group has no entries.
                        if (!(listFavItemInfoRealm.getID() == 0 || listFavItemInfoRealm.getID() == 1 || groupInfoRealm.getGroupName().equals("المفضلة"))) {

                            AddEditPlayList(v, listFavItemInfoRealm, 1);
                        } else {
                            Toast.makeText(context, "لا يمكن تعديل او حذف مجموعة رئيسية", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.delete.setTag(position);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!(listFavItemInfoRealm.getID() == 0 || listFavItemInfoRealm.getID() == 1 || groupInfoRealm.getGroupName().equals("المفضلة"))) {
                            deletePlayList(listFavItemInfoRealm);
                        } else {
                            Toast.makeText(context, "لا يمكن تعديل او حذف مجموعة رئيسية", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // Reads the stored flag (default true), saves its negation, and redraws all rows
                // so this group's entries fold or unfold. The icon set here is replaced by the
                // rebind below, which draws from the new flag.
                holder.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean isExpanded = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean(listFavItemInfoRealm.getGroupID() + "_group", true);
                        if (!isExpanded) {
                            if (MyApplication.getInstance().getIsRTL()) {
                                holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_left_black_24dp);
                            } else {
                                holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_right_black_24dp);
                            }
                        } else {
                            holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_down_black_24dp);
                        }
                        holder.arrow.setColorFilter(ContextCompat.getColor(context, R.color.backgroundLightWhite));

                        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsBoolean(listFavItemInfoRealm.getGroupID() + "_group", !isExpanded);


                        notifyDataSetChanged();
                    }
                });

                // A stored true shows a side arrow whose direction follows the RTL setting; a
                // stored false shows the down arrow.
                boolean isExpanded = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean(listFavItemInfoRealm.getGroupID() + "_group", true);
                if (isExpanded) {
                    if (MyApplication.getInstance().getIsRTL()) {
                        holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_left_black_24dp);
                    } else {
                        holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_right_black_24dp);
                    }
                } else {
                    holder.arrow.setImageResource(R.mipmap.ic_keyboard_arrow_down_black_24dp);

                }
                holder.arrow.setColorFilter(ContextCompat.getColor(context, R.color.backgroundLightWhite));
            } else if (viewType == 1) {//Group Items

                final ListFavItemInfoRealm listFavItemInfoRealm = realmResults.get(position);


                // Entries call setExpanded with the inverse of the flag. A new group has no stored
                // value, so the flag defaults to true: its entries start collapsed and its header
                // shows the side arrow.
                boolean isExpanded = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsBoolean(listFavItemInfoRealm.getGroupID() + "_group", true);
                holder.expandableLayout.setExpanded(!isExpanded,true);

                // The playlist record is found by the id copied into the fav row; if either this
                // or the lecture lookup finds nothing, no fields of the holder are bound.
                final PlayListInfoRealm playListInfoRealm = realmUser.where(PlayListInfoRealm.class).equalTo("playlist_id", listFavItemInfoRealm.getPlayListID()).findFirst();

                if (playListInfoRealm != null) {
                    final LecturesInfoRealm lecturesInfoRealm = realmApp.where(LecturesInfoRealm.class).equalTo("id", playListInfoRealm.getLectureID()).findFirst();



                    if (lecturesInfoRealm != null) {
                        final SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id", lecturesInfoRealm.getSheekID()).findFirst();

                        holder.name.setText(lecturesInfoRealm.getTitle());
                        final RewaysInfoRealm rewaysInfoRealm = realmApp.where(RewaysInfoRealm.class).equalTo("id", lecturesInfoRealm.getRewaya()).findFirst();

                        // A positive parent points at another lecture record; only a record whose
                        // url is "#" counts as a folder, and its title is placed between reciter
                        // and rewaya in the subtitle.
                        if (lecturesInfoRealm.getparent() > 0) {
                            final LecturesInfoRealm parentFolder = realmApp.where(LecturesInfoRealm.class).equalTo("url", "#").equalTo("id", lecturesInfoRealm.getparent()).findFirst();
                            if (parentFolder != null) {
                                holder.sheek.setText(sheekInfoRealm.getName() + " - " + parentFolder.getTitle() + " - " + rewaysInfoRealm.getTitle());
                            } else {
                                holder.sheek.setText(sheekInfoRealm.getName() + " - " + rewaysInfoRealm.getTitle());
                            }
                        } else {
                            holder.sheek.setText(sheekInfoRealm.getName() + " - " + rewaysInfoRealm.getTitle());
                        }
                        holder.sheek.setSelected(true);
                        holder.sheek.setVisibility(View.VISIBLE);
                        if (holder.playonoff != null) {
                            // The static current-course id decides the highlight, so a redraw
                            // through updateViews is what moves it when playback changes.
                            if (lecturesInfoRealm.getID() == PlayerConstants.CURRENT_COURSE_ID) {
                                holder.playonoff.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.soundfileplay));
                                holder.name.setTextColor(Color.parseColor("#ff4081"));
                            } else {
                                holder.playonoff.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.soundfile));
                                holder.name.setTextColor(Color.parseColor("#212121"));
                            }
                        }
                        if (holder.fav != null) {
                            // Every entry here comes from some playlist, so the filled icon is
                            // expected; a click removes only this row's playlist record through
                            // unFavortie.
                            if(isFavAdded(lecturesInfoRealm.getID())){
                                holder.fav.setImageResource(R.mipmap.ic_interset);
                            }else{
                                holder.fav.setImageResource(R.mipmap.ic_non_interstet);
                            }
                            holder.fav.setTag(position);
                            holder.fav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    unFavortie(listFavItemInfoRealm);

                                }
                            });
                        }
                        if (holder.share != null) {
                            holder.share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    Utilites.ShareLecture(getActivity(), lecturesInfoRealm, sheekInfoRealm);

                                }
                            });
                        }


                        // Holders are recycled, so the bar is reset to hidden and zero on every
                        // bind; an active download shows it again below.
                        if (holder.progressBar != null) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setTag(position);
                        }
                        if (holder.download != null) {
                            holder.download.setTag(position);
                            holder.download.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    DownloadInfo.DownloadMediaPlayerActivity2(activity, v, context, lecturesInfoRealm, realmUser, realmApp);

                                }
                            });
                            // There are three cases: a stored flag, a file found on disk, or
                            // neither. A found file gets a flag written here inside a transaction,
                            // so later binds take the cheaper first branch.
                            if (isDownloaded(lecturesInfoRealm.getID())) {

                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));

                            } else if (Utilites.CheckFileExist(lecturesInfoRealm.getUrl(), sheekInfoRealm.getName())) {


                                realmUser.beginTransaction();
                                IsDownloadedInfoRealm downLoadedItem = new IsDownloadedInfoRealm();
                                downLoadedItem.setDownloadedID(lecturesInfoRealm.getID());
                                downLoadedItem.setLectureID(lecturesInfoRealm.getID());
                                realmUser.copyToRealmOrUpdate(downLoadedItem);
                                realmUser.commitTransaction();
                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                            } else {
                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));

                            }

                        }
                        // The static map is keyed by lecture id for downloads in progress. Handing
                        // this holder's button and bar to the DownloadInfo lets progress updates
                        // reach the row now on screen, and the stop icon replaces whatever was set
                        // above.
                        if (DownloadInfo.hashMapDownloadInfo != null) {
                            if (DownloadInfo.hashMapDownloadInfo.containsKey(lecturesInfoRealm.getID())) {

                                DownloadInfo downloadInfo = DownloadInfo.hashMapDownloadInfo.get(lecturesInfoRealm.getID());
                                downloadInfo.btnSave = holder.download;
                                downloadInfo.progressBar = holder.progressBar;

                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_stop));
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.progressBar.setTag(downloadInfo.downlaod_id);
                            }
                        }

                        // The tag is read back in the click to find the clicked row's group.
                        holder.itemView.setTag(position);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // The player gets, from the current rows, every non-header row
                                // with the clicked row's group id, plus the clicked lecture id to
                                // start from.
                                communicatorMainActivity.addPlayerFragment2(
                                        realmResults.where().equalTo("group_id", realmResults.get((int) v.getTag()).getGroupID()).notEqualTo("type", 0).findAll()
                                        , lecturesInfoRealm.getID());
                            }
                        });
                    }
                }

            }


        }

        /**
         * Only the views of the given type are looked up; the rest stay null, and the entry bind
         * checks for null before using them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {


            public TextView name, sheek;
            public ExpandableLayout expandableLayout;
            public ImageView share, delete, edit, arrow;
            public ImageView download, playonoff;
            public ImageView fav;
            public ProgressBar progressBar;

            public ViewHolder(LinearLayout itemView) {
                super(itemView);

                // The tag must be set before construction, as onCreateViewHolder does; a view
                // without it would fail on unboxing.
                int viewType = (int) itemView.getTag();

                if (viewType == 1) {
                    expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expanded_item);
                    name = (TextView) itemView.findViewById(R.id.name);
                    sheek = (TextView) itemView.findViewById(R.id.sheek);
                    share = (ImageView) itemView.findViewById(R.id.share);
                    download = (ImageView) itemView.findViewById(R.id.download);
                    playonoff = (ImageView) itemView.findViewById(R.id.playonoff);
                    fav = (ImageView) itemView.findViewById(R.id.fav);
                    progressBar = (ProgressBar) itemView.findViewById(R.id.DownloadprogressBar);
                } else if (viewType == 0) {
                    name = (TextView) itemView.findViewById(R.id.name);
                    edit = (ImageView) itemView.findViewById(R.id.edit);
                    delete = (ImageView) itemView.findViewById(R.id.delete);
                    arrow = (ImageView) itemView.findViewById(R.id.arrow);

                }
            }

        }
    }

    /**
     * Deletes this row's playlist record and its fav row in one transaction, and rebuilds only
     * when both deletes removed something. Exceptions are printed and swallowed, so a failed
     * delete leaves the list as it was.
     */
    public void unFavortie(ListFavItemInfoRealm listFavItemInfoRealm) {
        try {

            realmUser.beginTransaction();
            boolean isPlayListDelete = realmUser.where(PlayListInfoRealm.class).equalTo("playlist_id", listFavItemInfoRealm.getPlayListID()).findAll().deleteAllFromRealm();
            boolean isFavListDelete = realmUser.where(ListFavItemInfoRealm.class).equalTo("id", listFavItemInfoRealm.getID()).findAll().deleteAllFromRealm();
            realmUser.commitTransaction();
            if (isPlayListDelete && isFavListDelete) {
                recyclerViewAdapter.swap(getFavData());
            }


        } catch (Exception exp) {
            exp.printStackTrace();

        }
    }

    /**
     * For type 1, v must carry the header's position tag and the row must be non-null; type 2
     * needs neither.
     */
    private void AddEditPlayList(View v, final ListFavItemInfoRealm listFavItemInfoRealm, final int type) {
        //type == 1 edit list name //2 add new list
        LayoutInflater li = activity.getLayoutInflater();
        View promptsView = li.inflate(R.layout.custom_edit_group_name, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
// set dialog title
        String progressTitle = "";
        if (type == 1) {
            progressTitle = "تعديل اسم المجموعة";
        } else {
            progressTitle = "اضافة مجموعة جديدة";
        }
        // The text field comes from the inflated custom layout, and the dialog's positive button
        // reads it.
        final EditText editText = (EditText) promptsView.findViewById(R.id.edittext);

        alertDialogBuilder.setCancelable(false)
                .setTitle(progressTitle)
                .setMessage("الرجاء ادخال الاسم")
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Text equal to the reserved name literal is rejected silently. Empty text
                        // passes this check, but both branches below need a non-empty name, so
                        // empty input just closes the dialog.
                        if (!(editText.getText().length() > 0 && editText.getText().toString().equals("المفضلة"))) {


                            if (type == 1) {
                                //Save Edit ListName
                                if (editText.getText().length() > 0) {
                                    realmUser.beginTransaction();
                                    // The group is found by the header row's group id and renamed
                                    // inside the open transaction.
                                    GroupInfoRealm groupInfoRealm = realmUser.where(GroupInfoRealm.class).equalTo("group_id", listFavItemInfoRealm.getGroupID()).findFirst();
                                    groupInfoRealm.setGroupName(editText.getText().toString());
                                    realmUser.commitTransaction();
                                    // Only the header at the tagged position is redrawn, because
                                    // renaming a group does not change the row table.
                                    recyclerViewAdapter.notifyItemChanged((int) v.getTag());


                                }

                            } else if (type == 2) {//Add New List
                                if (editText.getText().length() > 0) {
                                    int groupPlayListID = 0;
                                    try{
                                        // The new group id is the current max plus one, or 0 when
                                        // no group exists (the NullPointerException is caught).
                                        // For example, groups 0, 1 and 4 give 5. It is read before
                                        // the write transaction opens.
                                        groupPlayListID = realmUser.where(GroupInfoRealm.class).max("group_id").intValue() + 1;
                                    }
                                    catch (ArrayIndexOutOfBoundsException | NullPointerException exp){}

                                    realmUser.beginTransaction();
                                    GroupInfoRealm groupInfoRealmNew = realmUser.createObject(GroupInfoRealm.class, groupPlayListID);
                                    groupInfoRealmNew.setGroupName(editText.getText().toString());
                                    realmUser.commitTransaction();


                                    // The table is rebuilt so the new group's header appears; it
                                    // has no entries yet.
                                    recyclerViewAdapter.swap(getFavData());

                                }

                            }


                        }

                    }
                })
                .setNegativeButton("الغاء الامر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();

    }

    /**
     * After confirmation, one transaction deletes all of the group's playlist records, the group
     * itself and its header row. The list is rebuilt only when each of the three deletes removed
     * at least one object.
     */
    private void deletePlayList(final ListFavItemInfoRealm listFavItemInfoRealm) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false)
                .setTitle("حذف المجموعة")
                .setMessage("تأكيد حذف المجموعة؟")
                .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        realmUser.beginTransaction();
                        boolean isDeletePlayList = realmUser.where(PlayListInfoRealm.class).equalTo("group_id", listFavItemInfoRealm.getGroupID()).findAll().deleteAllFromRealm();
                        boolean isDeleteGruop = realmUser.where(GroupInfoRealm.class).equalTo("group_id", listFavItemInfoRealm.getGroupID()).findAll().deleteAllFromRealm();
                        boolean isDeleteItemFromFavList = realmUser.where(ListFavItemInfoRealm.class).equalTo("id", listFavItemInfoRealm.getID()).findAll().deleteAllFromRealm();

                        realmUser.commitTransaction();

                        if (isDeleteGruop && isDeleteItemFromFavList && isDeletePlayList) {

                            recyclerViewAdapter.swap(getFavData());
                        }

                    }
                })
                .setNegativeButton("الغاء الامر", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast makes attaching fail unless the host activity implements
        // CommunicatorMainActivity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            this.communicatorMainActivity = (CommunicatorMainActivity) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the communicator is cleared; activity keeps its reference until the next attach or
        // view creation.
        this.communicatorMainActivity = null;

    }


    //EventBus events

    @Subscribe
    @SuppressWarnings("unused")
    public void updateVeiwsEvent(BusProvider.UpdateFragmentViews event) {
        // Delivered only while registered, between onStart and onStop, and redraws rows without
        // rebuilding the table.
        updateViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen name is the package string, then ".MainActivity.", then this class's simple
        // name; if no tracker is available, nothing is sent.
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package) + ".MainActivity." + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (activity != null) {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                // Index 4 of the host's title array is used as this page's title.
                activity.setTitle(mainActivity.titleArray[4]);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregistration in onStop, so events arrive only while the
        // fragment is started.
        BusProvider.register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        BusProvider.unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached before the Realms close, so the list stops reading results from
        // a closed Realm.
        if (realmRecyclerView != null)
            realmRecyclerView.setAdapter(null);
        // The isClosed checks keep each Realm from being closed a second time.
        if (realmUser != null) {
            if (!realmUser.isClosed())
                realmUser.close();
        }

        if (realmApp != null) {
            if (!realmApp.isClosed())
                realmApp.close();
        }
    }
}
