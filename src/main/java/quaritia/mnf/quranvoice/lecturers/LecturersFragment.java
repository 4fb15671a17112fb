/*
 * Lists lecture records from the app Realm in a RecyclerView with a header row, filtered by sheek,
 * parent folder, rewaya or a search text. getCoursesData builds an async query, and the fragment
 * registers itself as the change listener on the results; onChange then swaps them into the
 * adapter. Rows whose url is "#" are folders. Tapping a folder asks the activity, through
 * CommunicatorMainActivity, to open a nested list; tapping a file hands the result list and index
 * to the player. File rows carry favourite, share and download controls whose state is read from
 * and written to a second, user Realm. Both Realms are opened in onCreate and closed in onDestroy,
 * and the bus is registered between onStart and onStop so refresh events reach the rows.
 */
package quaritia.mnf.quranvoice.lecturers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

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
import quaritia.mnf.quranvoice.realm.PlayListInfoRealm;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.utiltes.BusProvider;
import quaritia.mnf.quranvoice.utiltes.Utilites;

/**
 * Listens to its own query results, so each completed async query and each later change to the
 * current results arrives in onChange.
 */
public class LecturersFragment extends Fragment implements RealmChangeListener {
    private static final String REWAYA_ID = "REWAYA_ID";
    private static final String PARENT_ID = "PARENT_ID";
    private static final String SEARCH_TEXT = "SEARCH_TEXT";
    private static final String TITLE_TEXT = "TITLE_TEXT";
    /**
     * Bundle key for the screen type string, which the fragment never interprets itself; it only
     * forwards it to getLectures when a folder is opened.
     */
    private static final String SCREEN_TYPE2 = "allFav";
    private static final String SHEEK_ID = "SHEEK_ID";
    private String MSCREEN_TYPE2;
    /**
     * A positive value limits queries to one sheek together with MPARENT_ID and MREWAYA_ID. When
     * it is 0 or negative, an empty search lists every lecture. Rows show the sheek subtitle only
     * when it is negative, so with the default 0 all lectures are listed and no subtitle appears.
     */
    private int MSHEEK_ID;
    /**
     * Parent folder id used by the sheek-scoped queries and kept by doSearch. A value of 0 is used
     * when no arguments are supplied.
     */
    private int MPARENT_ID = 0;
    /**
     * Filter for the sheek-scoped queries; the folder click handler overwrites it with the tapped
     * folder's rewaya before opening the nested list.
     */
    private int MREWAYA_ID;
    /**
     * Never reassigned after this declaration, so getItemCount always requeries with parent 0.
     */
    private int parent = 0;
    private String MTITLE_TEXT;
    private String searchText;
    private CommunicatorMainActivity communicatorMainActivity;
    /**
     * Holds per-user records: playlist rows that act as favourites and downloaded markers. The
     * catalogue Realm below holds lectures, sheeks and rewayas; both stay open until onDestroy.
     */
    private Realm realmUser;
    private Realm realmApp;
    /**
     * Result set of the latest query; getCoursesData replaces it and moves the change listener
     * onto the new one.
     */
    private RealmResults<LecturesInfoRealm> lecturesInfoRealms;
    private RecyclerView realmRecyclerView;
    private FloatingActionButton btn_fab;
    private Activity activity;
    private LecturesRecyclerViewAdapter recyclerViewAdapter;

    /**
     * Stores every parameter in the arguments Bundle so the values survive fragment recreation;
     * onCreate reads them back into the M-prefixed fields.
     */
    public static LecturersFragment newInstance(String StcreenTypes, int sheek_id, int parent_id, int rewaya_id, String search_text, String title_text) {
        LecturersFragment fragment = new LecturersFragment();
        Bundle args = new Bundle();
        args.putString(SCREEN_TYPE2, StcreenTypes);
        args.putInt(SHEEK_ID, sheek_id);
        args.putInt(REWAYA_ID, rewaya_id);
        args.putString(SEARCH_TEXT, search_text);
        args.putString(TITLE_TEXT, title_text);
        args.putInt(PARENT_ID, parent_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When a pager shows this page, rows are rebound so the playing highlight and download icons
     * reflect current state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateViews();
        }
    }

    /**
     * Refreshes every row, for example to move the playing highlight; it is called when the
     * fragment becomes visible and on bus events. Before onCreateView there are no rows to refresh.
     */
    public void updateViews() {
        if (recyclerViewAdapter != null) {
            // invalidate forces a redraw, and notifyDataSetChanged rebinds every row, which
            // re-runs the comparison with PlayerConstants.CURRENT_COURSE_ID.
            realmRecyclerView.invalidate();
            recyclerViewAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Without arguments, the ids stay 0 and the strings stay null, which selects the
        // unfiltered query in getCoursesData.
        if (getArguments() != null) {
            MSCREEN_TYPE2 = getArguments().getString(SCREEN_TYPE2);
            MSHEEK_ID = getArguments().getInt(SHEEK_ID);
            MPARENT_ID = getArguments().getInt(PARENT_ID);
            MTITLE_TEXT = getArguments().getString(TITLE_TEXT);
            MREWAYA_ID = getArguments().getInt(REWAYA_ID);
            searchText = getArguments().getString(SEARCH_TEXT);
        }
        // Each fragment opens its own instances, so any Realm object read through them, including
        // those captured by row click listeners, is valid only until onDestroy closes them.
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_lecturers, container, false);
        // The query starts before the adapter exists so the adapter can be built on the result
        // set; findAllAsync returns at once, and onChange fills the rows once the query completes.
        getCoursesData(searchText, MPARENT_ID);
        realmRecyclerView = (RecyclerView) rootView.findViewById(R.id.realm_recycler_view);
        realmRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(activity)
                        .drawable(R.drawable.dividorfull)
                        .build());
        // The adapter keeps its own reference to these results, and swap later replaces that
        // reference with each new result set.
        recyclerViewAdapter = new LecturesRecyclerViewAdapter(activity, lecturesInfoRealms);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        realmRecyclerView.setLayoutManager(mLayoutManager);
        realmRecyclerView.setAdapter(recyclerViewAdapter);

        // Hides the scroll-to-top button once the last row is on screen. With 10 visible children,
        // the first at position 40 and 50 items, 10 + 40 >= 50 hides it; at first position 20 it
        // shows. btn_fab is assigned below, before any scroll callback can run, since those only
        // arrive after layout.
        realmRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    btn_fab.setVisibility(View.GONE);
                } else {
                    btn_fab.setVisibility(View.VISIBLE);
                }
            }
        });

        btn_fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        btn_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header row, so this returns to the very top.
                realmRecyclerView.smoothScrollToPosition(0);
            }
        });
        return rootView;
    }

    /**
     * Chooses one of several query shapes. A search inside a sheek also filters by parent and
     * rewaya. A search without a sheek uses either the "title&sheek name" form or the title alone.
     * No search text gives either the sheek folder's children or the whole catalogue. A search
     * text wrapped in single quotes matches the title exactly; otherwise the title only has to
     * contain the text.
     */
    private void getCoursesData(String searchText, int parentID) {
        // The old results lose their listener before being replaced, so a slower earlier query
        // cannot overwrite the list through onChange.
        if (lecturesInfoRealms != null)
            lecturesInfoRealms.removeChangeListener(this);
        if (searchText != null && !searchText.isEmpty()) {
            if (MSHEEK_ID > 0) {
                Pair<String, Boolean> boolean_and_text = getIsThereQuota(searchText);
                // Exact match uses the trimmed, unquoted text from getIsThereQuota, while the
                // contains branch below uses the original untrimmed searchText.
                if (boolean_and_text.second) {
                    lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                            .equalTo("sheek_id", MSHEEK_ID)
                            .equalTo("parent", parentID)
                            .equalTo("title", boolean_and_text.first)
                            .equalTo("rewaya", MREWAYA_ID)
                            .findAllAsync();
                } else {
                    lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                            .equalTo("sheek_id", MSHEEK_ID)
                            .equalTo("parent", parentID)
                            .contains("title", searchText)
                            .equalTo("rewaya", MREWAYA_ID)
                            .findAllAsync();

                }
            } else {
                // The first "&" splits the text in two: "a&" searches title "a" with any sheek, and
                // "a&b&c" title "a" with a sheek name containing "b&c".
                if (searchText.contains("&")) {
                    String[] parts = searchText.split("&", 2);
                    if (parts.length == 2) {
                        String title = parts[0];
                        String sheekName = parts[1];
                        // Sheek names are matched first, and their ids become the set of sheeks
                        // the lecture query may belong to.
                        RealmResults<SheekInfoRealm> sheekInfoRealms = realmApp.where(SheekInfoRealm.class)
                                .contains("name", sheekName)
                                .findAll();
                        int size = sheekInfoRealms.size();
                        // Sized from the result count. An entry stays null only if get returns
                        // null, and in() then receives that null among the ids.
                        Integer[] idsArrays = new Integer[size];
                        for (int i = 0; i < sheekInfoRealms.size(); i++) {
                            SheekInfoRealm sheekInfoRealm = sheekInfoRealms.get(i);
                            if (sheekInfoRealm != null) {
                                idsArrays[i] = sheekInfoRealm.getID();
                            }
                        }
                        if (size > 0) {
                            Pair<String, Boolean> booleanStringPair = getIsThereQuota(title);
                            // Same quoting rule as the other branches, applied to the title part
                            // only. For example, "'Yasin'&Ali" asks for the exact title Yasin with
                            // a sheek whose name contains Ali.
                            if (booleanStringPair.second) {
                                lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                                        .equalTo("title", booleanStringPair.first)
                                        .in("sheek_id", idsArrays)
                                        .findAllAsync();

                            } else {
                                lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                                        .contains("title", title)
                                        .in("sheek_id", idsArrays)
                                        .findAllAsync();
                            }
                        } else {
                            // When no sheek name matched, the query requires sheek_id -1 instead
                            // of an in() over an empty array. lecturesInfoRealms is still replaced
                            // by a fresh async result that the listener below can attach to.
                            lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                                    .contains("title", title)
                                    .equalTo("sheek_id", -1)
                                    .findAllAsync();
                        }
                    }
                } else {
                    Pair<String, Boolean> boolean_and_text = getIsThereQuota(searchText);
                    if (boolean_and_text.second) {
                        lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                                .equalTo("title", boolean_and_text.first)
                                .findAllAsync();
                    } else {
                        lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                                .contains("title", searchText)
                                .findAllAsync();
                    }
                }
            }
        } else {
            // No search text: inside a sheek this lists the children of MPARENT_ID for the current
            // rewaya, and otherwise it lists the whole lecture table.
            if (MSHEEK_ID > 0) {
                lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class)
                        .equalTo("sheek_id", MSHEEK_ID)
                        .equalTo("parent", parentID)
                        .equalTo("rewaya", MREWAYA_ID)
                        .findAllAsync();
            } else {
                lecturesInfoRealms = realmApp.where(LecturesInfoRealm.class).findAllAsync();
            }
        }
        // Removing before adding keeps this fragment registered once on the current results, so
        // repeated calls through doSearch on the same results do not stack listeners. Results from
        // earlier searches lost their listener above, so onChange fires only for the current ones.
        lecturesInfoRealms.removeChangeListener(this);
        lecturesInfoRealms.addChangeListener(this);
    }

    /**
     * Detects a single-quoted search. The text is trimmed first, and if it is longer than one
     * character and both starts and ends with a quote, the quotes are stripped and the flag is
     * true. For example, " 'Fatiha' " gives ("Fatiha", true), "'" gives ("'", false), "''" gives
     * ("", true), and "abc" gives ("abc", false).
     */
    private Pair<String, Boolean> getIsThereQuota(String searchText) {
        String text = searchText.trim();
        Boolean quoted = false;
        if (text.contains("'") && text.length() > 0 && text.length() > 1) {
            String startSubstring = text.substring(0, 1);
            String endsubstring = text.substring(text.length() - 1, text.length());
            if (startSubstring.equals("'") && endsubstring.equals("'")) {
                text = text.substring(1, text.length() - 1);
                quoted = true;
            }
        }
        // The returned text is trimmed even when unquoted, but the unquoted callers ignore it and
        // use their own string.
        return Pair.create(text, quoted);
    }

    /**
     * Called with the result set itself when its async query finishes or its data changes. The
     * swap makes the adapter read positions from exactly the results the fragment is listening to.
     */
    @Override
    public void onChange(Object element) {
        if (recyclerViewAdapter != null && element != null) {
            recyclerViewAdapter.swap((RealmResults<LecturesInfoRealm>) element);
            realmRecyclerView.invalidate();
        }
    }

    /**
     * Entry point for a new search typed while this list is shown; it keeps the current parent
     * folder and replaces the result set.
     */
    public void doSearch(String search_text) {
        getCoursesData(search_text, MPARENT_ID);
    }

    /**
     * A lecture counts as a favourite when any playlist row outside group 1 references it. Group 1
     * is also excluded from the group picker, so it is never offered as a favourites group.
     */
    private boolean isFavAdded(int lecture_id) {
        return realmUser.where(PlayListInfoRealm.class)
                .equalTo("lecture_id", lecture_id)
                .notEqualTo("group_id", 1)
                .findAll().size() > 0;
    }

    /**
     * True when the user Realm holds any downloaded marker for the lecture; the bind code creates
     * such markers when it finds the file on disk.
     */
    private boolean isDownloaded(int lecture_id) {
        return realmUser.where(IsDownloadedInfoRealm.class)
                .equalTo("lecture_id", lecture_id)
                .findAll().size() > 0;
    }

    /**
     * Toggles a favourite. A lecture that is not yet a favourite gets a group-picker dialog and a
     * new playlist row on confirm. Otherwise every playlist row for the lecture is deleted. v is
     * the tapped icon, whose tag holds the adapter position set at bind.
     */
    public void favortie(final View v, final LecturesInfoRealm lecturesInfoRealm) {
        if (!isFavAdded(lecturesInfoRealm.getID())) //Fav selecting or unselecting
        {
            LayoutInflater layoutInflaterAndroid = activity.getLayoutInflater();
            View mView = layoutInflaterAndroid.inflate(R.layout.custom_select_group, null);

            // A one-element array lets the spinner listener, an inner class, store the chosen
            // group where the dialog's OK handler can read it.
            final GroupInfoRealm[] selectedGroup = new GroupInfoRealm[1]; //WORKAROUND TO CHANGE OBJECT FROM INSIDE INNER CLASS
            RealmResults<GroupInfoRealm> groupInfoRealms = realmUser.where(GroupInfoRealm.class).notEqualTo("group_id", 1).findAll();
            // The spinner position chosen last time is restored. The empty default means nothing
            // was saved yet, so position 0 is used.
            String strSelectedSpinn = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("selectedFav", "");
            int intSelectedSpinn;
            if (strSelectedSpinn.equals("")) {
                intSelectedSpinn = 0;
            } else {
                intSelectedSpinn = Integer.parseInt(strSelectedSpinn);
            }

            final FavSpinAdapter adapter =
                    new FavSpinAdapter(activity, android.R.layout.simple_spinner_item, groupInfoRealms);
            final Spinner mySpinner = (Spinner) mView.findViewById(R.id.spinnerGetGroupsName);
            mySpinner.setAdapter(adapter);
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    selectedGroup[0] = adapter.getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // The saved position can exceed the current group count after groups are deleted. For
            // example, a saved 3 with two groups falls back to 0, as does a spinner that rejects
            // the selection.
            try {
                if (intSelectedSpinn < mySpinner.getCount()) {
                    mySpinner.setSelection(intSelectedSpinn);
                } else {
                    mySpinner.setSelection(0);
                }
            } catch (IllegalStateException e) {
                mySpinner.setSelection(0);
            }

            // Not cancelable, so the dialog closes only through its two buttons.
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(activity);
            alertDialogBuilderUserInput.setView(mView);
            alertDialogBuilderUserInput
                    .setCancelable(false)
                    .setTitle("اختيار المجموعة")
                    .setMessage("الرجاء اختيار المجموعة من القائمة")
                    .setPositiveButton("موافق",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (selectedGroup[0] == null)
                                        return;
                                    // The position is saved only on a confirmed choice, so
                                    // cancelling keeps the previous default.
                                    String strSelectedSpinn = String.valueOf(mySpinner.getSelectedItemPosition());
                                    MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("selectedFav", strSelectedSpinn);
                                    PlayListInfoRealm playListInfoRealm = new PlayListInfoRealm();
                                    // The new id is the highest existing playlist_id plus 1; for
                                    // ids 0 to 4 it becomes 5. On an empty table, max gives null
                                    // and intValue throws, which is caught, so the first row gets
                                    // id 0.
                                    int currentIdNum = 0;
                                    try {
                                        currentIdNum = realmUser.where(PlayListInfoRealm.class).max("playlist_id").intValue() + 1;
                                    } catch (ArrayIndexOutOfBoundsException | NullPointerException ignored) {
                                    }
                                    playListInfoRealm.setPlayListID(currentIdNum);
                                    // selectedGroup is set by the spinner listener; with no groups
                                    // it stays null and the dialog closes above without adding.
                                    playListInfoRealm.setGroupID(selectedGroup[0].getGroupID());
                                    playListInfoRealm.setLectureID(lecturesInfoRealm.getID());
                                    realmUser.beginTransaction();
                                    // Inserts the row, or overwrites an existing row with the same
                                    // primary key, inside the user Realm's write transaction.
                                    realmUser.copyToRealmOrUpdate(playListInfoRealm);
                                    realmUser.commitTransaction();
                                    // Only the tapped row is rebound, so its icon switches to the
                                    // favourite state that isFavAdded now reports.
                                    recyclerViewAdapter.notifyItemChanged((Integer) v.getTag());
                                    Utilites.sendEvent("fav", "click", lecturesInfoRealm.getTitle());
                                }
                            })
                    .setNegativeButton("الغاء الامر",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
            alertDialogAndroid.show();
        } else {
            // This query has no group filter, so it deletes every playlist row for the lecture,
            // group 1 rows included.
            RealmResults<PlayListInfoRealm> playListInfoRealms = realmUser.where(PlayListInfoRealm.class)
                    .equalTo("lecture_id", lecturesInfoRealm.getID())
                    .findAll();
            realmUser.beginTransaction();
            for (PlayListInfoRealm playList : playListInfoRealms) {
                playList.deleteFromRealm();
            }
            realmUser.commitTransaction();
            // Rebinds the same row so its icon returns to the non-favourite state.
            recyclerViewAdapter.notifyItemChanged((Integer) v.getTag());
        }
    }


    /**
     * Bus event that asks every visible list to rebind, for example after the player changes
     * track.
     */
    @Subscribe
    public void updateVeiwsEvent(BusProvider.UpdateFragmentViews playerStates) {
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so refresh events are not delivered while the
        // fragment is stopped.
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
        // Reports a screen view named from the package string, MainActivity and this class name
        // whenever the fragment resumes.
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package) + ".MainActivity." + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        // Only the search screen sets the activity title here; other titles are left as the
        // activity has them.
        if (MTITLE_TEXT.equals(getString(R.string.search))) {
            if (activity != null && activity instanceof MainActivity) {
                activity.setTitle(MTITLE_TEXT);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement CommunicatorMainActivity, since folder and file taps
        // call it; the cast fails for any other activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            communicatorMainActivity = (CommunicatorMainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        communicatorMainActivity = null;
    }

    /**
     * The adapter is detached before the Realms close, so no row binds against closed Realm
     * objects afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (realmRecyclerView != null) {
            realmRecyclerView.setAdapter(null);
        }
        if (realmApp != null && realmUser!= null) {
            if(!realmUser.isClosed()){
                realmUser.close();
            }
            if(!realmApp.isClosed()){
                realmApp.close();
            }
        }
    }


    /**
     * Position 0 is a header row, and positions 1 to n map to realmResults indices 0 to n-1. Rows
     * are split into folder and file layouts by the lecture's url.
     */
    public class LecturesRecyclerViewAdapter extends RealmRecyclerViewAdapter<LecturesInfoRealm, LecturesRecyclerViewAdapter.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM_FILES = 1;
        private static final int TYPE_ITEM_FOLDERS = 2;
        Context context;
        /**
         * This field, not the base class data, is what getItemCount, getItemViewType and
         * onBindViewHolder read, so swap must replace it for new results to appear.
         */
        RealmResults<LecturesInfoRealm> realmResults;

        /**
         * Shared by the adapter and filled by the header ViewHolder constructor; the header bind
         * writes into whichever header view was created last.
         */
        private TextView headerName;

        public LecturesRecyclerViewAdapter(Context context, RealmResults<LecturesInfoRealm> realmResults) {
            // Passing true lets the base adapter follow changes on the results it was constructed
            // with.
            super(realmResults, true);
            this.realmResults = realmResults;
            this.context = context;
        }

        /**
         * Replaces the results read by all position lookups and rebinds everything; a null
         * argument clears the field without a refresh.
         */
        public void swap(RealmResults<LecturesInfoRealm> realmResults) {
            this.realmResults = null;
            this.realmResults = realmResults;
            if (realmResults != null) {
                notifyDataSetChanged();
            }
        }

        /**
         * Each layout is tagged with its view type so the ViewHolder constructor knows which child
         * views to look up.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout;
            if (viewType == TYPE_HEADER) {
                linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_lectures_head, parent, false);
                linearLayout.setTag(viewType);
                return new ViewHolder(linearLayout);
            } else if (viewType == TYPE_ITEM_FILES) {
                linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_lectures_files_list, parent, false);
                linearLayout.setTag(viewType);
                return new ViewHolder(linearLayout);
            } else if (viewType == TYPE_ITEM_FOLDERS) {
                linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_lectures_folders_list, parent, false);
                linearLayout.setTag(viewType);
                return new ViewHolder(linearLayout);

            }
            // Reached only for a view type that getItemViewType never returns.
            return null;
        }

        /**
         * One extra row for the header: 12 lectures give 13 items. With no results, a new query is
         * started and 0 rows are reported until onChange swaps results in.
         */
        @Override
        public int getItemCount() {
            if (realmResults == null) {
                getCoursesData(searchText, parent);
                return 0;
            }
            return realmResults.size() + 1;
        }


        /**
         * Position 3 reads realmResults.get(2). A url of "#" marks a folder, and any other url is
         * a playable file.
         */
        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;
            if (realmResults.get(position - 1).getUrl().equals("#")) {
                return TYPE_ITEM_FOLDERS;
            }
            return TYPE_ITEM_FILES;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Converts the adapter position to a results index; the header at position 0 gives -1,
            // which the type checks below skip.
            final int new_position = position - 1;
            // A position past the current results, for example after the results shrink between
            // layout and bind, triggers a full refresh instead of a lookup.
            if (new_position < realmResults.size()) {
                if (holder.Holderid == TYPE_ITEM_FILES || holder.Holderid == TYPE_ITEM_FOLDERS) {
                    final LecturesInfoRealm lecturesInfoRealm = realmResults.get(new_position);
                    // Looked up per bind and captured by the share and folder click listeners. It
                    // may be null when no sheek has this id.
                    final SheekInfoRealm sheekInfoRealm = realmApp.where(SheekInfoRealm.class).equalTo("id", lecturesInfoRealm.getSheekID()).findFirst();
                    holder.name.setText(lecturesInfoRealm.getTitle());
                    // When no single sheek is selected, each row shows where it comes from: "sheek
                    // - parent folder - rewaya" if the parent folder exists, otherwise "sheek -
                    // rewaya".
                    if (MSHEEK_ID < 0) {
                        RewaysInfoRealm rewaysInfoRealm = realmApp.where(RewaysInfoRealm.class).equalTo("id", lecturesInfoRealm.getRewaya()).findFirst();
                        if (lecturesInfoRealm.getparent() > 0) {
                            LecturesInfoRealm parentFolder = realmApp.where(LecturesInfoRealm.class)
                                    .equalTo("url", "#")
                                    .equalTo("id", lecturesInfoRealm.getparent())
                                    .findFirst();
                            if (parentFolder != null) {
                                holder.sheek.setText(sheekInfoRealm.getName() + " - " + parentFolder.getTitle() + " - " + rewaysInfoRealm.getTitle());
                            } else {
                                holder.sheek.setText(sheekInfoRealm.getName() + " - " + rewaysInfoRealm.getTitle());
                            }
                        } else {
                            holder.sheek.setText(sheekInfoRealm.getName() + " - " + rewaysInfoRealm.getTitle());
                        }

                        // Marking the TextView selected lets it scroll when its layout uses
                        // marquee ellipsizing.
                        holder.sheek.setSelected(true);
                        holder.sheek.setVisibility(View.VISIBLE);
                    } else {
                        holder.sheek.setVisibility(View.GONE);
                    }
                    // Only file rows have these controls; folder holders leave them null, and the
                    // null checks also cover file layouts without a given view.
                    if (holder.Holderid == TYPE_ITEM_FILES) {
                        if (holder.playonoff != null) {
                            // The lecture currently loaded in the player gets the playing icon and
                            // pink title, and every other row is reset, because holders are
                            // recycled.
                            if (lecturesInfoRealm.getID() == PlayerConstants.CURRENT_COURSE_ID) {
                                holder.playonoff.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.soundfileplay));
                                holder.name.setTextColor(Color.parseColor("#ff4081"));
                            } else {
                                holder.playonoff.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.soundfile));
                                holder.name.setTextColor(Color.parseColor("#212121"));
                            }
                        }
                        if (holder.fav != null) {
                            if (isFavAdded(lecturesInfoRealm.getID())) {
                                holder.fav.setImageResource(R.mipmap.ic_interset);
                            } else {
                                holder.fav.setImageResource(R.mipmap.ic_non_interstet);
                            }
                            // Adapter position (header included), which favortie passes to
                            // notifyItemChanged.
                            holder.fav.setTag(position);
                            holder.fav.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    favortie(v, lecturesInfoRealm);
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
                        if (holder.download != null) {
                            holder.download.setTag(position);
                            holder.download.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    DownloadInfo.DownloadMediaPlayerActivity2(activity, view, context, lecturesInfoRealm, realmUser, realmApp);
                                }
                            });


                            // A recycled holder may still show another row's progress, so the bar
                            // is reset here before an active download reattaches to it below.
                            if (holder.progressBar != null) {
                                holder.progressBar.setVisibility(View.GONE);
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setTag(position);
                            }

                            // Three icon states. A recorded download is gray. A file found on disk
                            // without a record is recorded in the user Realm now and also shown
                            // gray. Anything else shows the save icon.
                            if (isDownloaded(lecturesInfoRealm.getID())) {
                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                            } else if (Utilites.CheckFileExist(lecturesInfoRealm.getUrl(),sheekInfoRealm.getName())) {
                                realmUser.beginTransaction();
                                IsDownloadedInfoRealm isDownloadedInfoRealm = new IsDownloadedInfoRealm();
                                // Both ids are the lecture id, so repeated binds overwrite the
                                // same marker instead of adding new ones.
                                isDownloadedInfoRealm.setDownloadedID(lecturesInfoRealm.getID());
                                isDownloadedInfoRealm.setLectureID(lecturesInfoRealm.getID());
                                realmUser.copyToRealmOrUpdate(isDownloadedInfoRealm);
                                realmUser.commitTransaction();
                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save_gray));
                            } else {
                                holder.download.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.save));
                            }
                        }
                        // A running download for this lecture is pointed at this holder's button
                        // and progress bar, so its progress appears on the visible row even after
                        // recycling. The bar's tag becomes the download id.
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
                    }
                    // Stores the results index, not the adapter position, because
                    // addPlayerFragment receives the result list itself.
                    holder.itemView.setTag(new_position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening a folder sets MREWAYA_ID to the folder's rewaya and asks the
                            // activity for its children. The sheek id comes from the sheek record
                            // or, failing that, from the lecture. The title is "folder - sheek
                            // name", for example "Part 1 - " when the sheek record is missing.
                            if (lecturesInfoRealm.getUrl().equals("#")) {
                                MREWAYA_ID = lecturesInfoRealm.getRewaya();
                                int parent_id = lecturesInfoRealm.getID();
                                int sheek_id = 0;
                                if (sheekInfoRealm != null) {
                                    sheek_id = sheekInfoRealm.getID();
                                } else {
                                    sheek_id = lecturesInfoRealm.getSheekID();
                                }

                                SheekInfoRealm folderSheek = realmApp.where(SheekInfoRealm.class)
                                        .equalTo("id", lecturesInfoRealm.getSheekID())
                                        .findFirst();
                                String name = "";
                                if (folderSheek != null) {
                                    name = folderSheek.getName();
                                }
                                communicatorMainActivity.getLectures(sheek_id, parent_id, MREWAYA_ID, MSCREEN_TYPE2,
                                        lecturesInfoRealm.getTitle() + " - " + name);
                            } else {
                                // The whole result list goes to the player with the tapped index,
                                // so playback can move on to neighbouring lectures.
                                communicatorMainActivity.addPlayerFragment(realmResults, (Integer) v.getTag());
                            }
                        }
                    });
                }
            } else {
                swap(realmResults);
            }

            // A header shown without a single sheek replaces the title set at holder creation with
            // the headtext string.
            if (holder.Holderid == TYPE_HEADER) {
                if (MSHEEK_ID < 0) {
                    headerName.setText(getString(R.string.headtext));
                } else {
                    realmResults.size();
                }
            }
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * Looks up only the views that exist in the tagged layout and records the type in
         * Holderid, which onBindViewHolder checks before touching any field.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView sheek;
            public ImageView playonoff;
            public ImageView share;
            public ImageView fav;
            public ImageView download;
            public ProgressBar progressBar;
            int Holderid;

            public ViewHolder(final LinearLayout ll) {
                super(ll);
                // Depends on onCreateViewHolder having tagged the layout with an Integer view
                // type; an untagged layout would fail when the tag is unboxed.
                int currentType = (Integer) ll.getTag();
                if (currentType == TYPE_ITEM_FILES) {
                    name = (TextView) ll.findViewById(R.id.name);
                    sheek = (TextView) ll.findViewById(R.id.sheek);
                    share = (ImageView) ll.findViewById(R.id.share);
                    download = (ImageView) ll.findViewById(R.id.download);
                    playonoff = (ImageView) ll.findViewById(R.id.playonoff);
                    fav = (ImageView) ll.findViewById(R.id.fav);
                    progressBar = (ProgressBar) ll.findViewById(R.id.DownloadprogressBar);
                    Holderid = TYPE_ITEM_FILES;
                } else if (currentType == TYPE_ITEM_FOLDERS) {
                    name = (TextView) ll.findViewById(R.id.name);
                    sheek = (TextView) ll.findViewById(R.id.sheek);
                    Holderid = TYPE_ITEM_FOLDERS;
                } else if (currentType == TYPE_HEADER) {
                    // The header title is written once here, from MTITLE_TEXT, and later binds
                    // overwrite it only in the negative-sheek case.
                    headerName = (TextView) ll.findViewById(R.id.name);
                    headerName.setText(MTITLE_TEXT);
                    Holderid = TYPE_HEADER;
                }
            }
        }
    }
}
