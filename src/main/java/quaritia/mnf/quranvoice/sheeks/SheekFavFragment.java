/*
 * Shows the user's favourite sheeks as a list. onCreate opens two Realm instances, user and app,
 * and onDestroy closes them. Favourites come from the user Realm, and each row looks up its sheek
 * and rewaya in the app Realm by id. Tapping the heart deletes every favourite record for that
 * sheek and reloads the list; tapping the row hands the sheek's id, rewaya and name to the hosting
 * activity through CommunicatorMainActivity. The first visible position is saved to shared
 * preferences on destroy and restored once the adapter is set.
 */
package quaritia.mnf.quranvoice.sheeks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import quaritia.mnf.quranvoice.CommunicatorMainActivity;
import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class SheekFavFragment extends Fragment {

    /**
     * Set in onAttach and again in onCreateView; serves as the context for the title, the dividers
     * and the layout manager.
     */
    private Activity activity;
    private RecyclerView realmRecyclerView;
    private SheeksRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Live result set replaced by getSheekData; the adapter reads rows from it by position.
     */
    private RealmResults<SheekIsFavInfoRealm> sheekIsFavInfoRealms;
    /**
     * Both Realms open in onCreate, so they exist before onCreateView queries them, and both close
     * in onDestroy.
     */
    private Realm realmUser;
    private Realm realmApp;
    /**
     * Set in onAttach when the context is an Activity, which must implement this interface or the
     * cast throws; cleared in onDetach.
     */
    private CommunicatorMainActivity communicatorMainActivity;
    private TextView emptyView;

    public static SheekFavFragment newInstance() {
        return new SheekFavFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics screen name joins the app_package string, ".MainActivity." and this
        // class's simple name.
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package) + ".MainActivity." + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        if (activity != null && activity instanceof MainActivity) {
            // Index 2 of MainActivity.titleArray ties this fragment to a fixed title slot.
            activity.setTitle(((MainActivity) activity).titleArray[2]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        /**-------------------------
         * assign view
         ---------------------------*/
        View view = inflater.inflate(R.layout.fragment_sheek, container, false);

        Spinner spinnerGetGroupsName = (Spinner) view.findViewById(R.id.spinnerGetGroupsName);
        // The shared fragment_sheek layout has a group spinner this screen doesn't use, so it is
        // hidden.
        spinnerGetGroupsName.setVisibility(View.GONE);

        realmRecyclerView = (RecyclerView) view.findViewById(R.id.realm_recycler_view);
        // The divider drawable follows MyApplication's RTL flag: dividorrtl when the flag is
        // false, dividor when it is true.
        if (!MyApplication.getInstance().getIsRTL())
            realmRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                    .Builder(activity)
                    .drawable(R.drawable.dividorrtl)
                    .build());
        else
            realmRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                    .Builder(activity)
                    .drawable(R.drawable.dividor)
                    .build());

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        /**-------------------------
         * main methode
         ---------------------------*/
        getSheekData(null);

        // The load just above ran before the adapter existed, so it skipped the swap; the adapter
        // starts on those same results.
        recyclerViewAdapter = new SheeksRecyclerViewAdapter(activity, sheekIsFavInfoRealms);
        realmRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        realmRecyclerView.setAdapter(recyclerViewAdapter);

        // Only positive positions up to the item count scroll. A saved 0, or a -1 saved when
        // nothing was visible, leaves the list at the top.
        int position = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("last_scrollPostion", 0);

        if (position > 0 && position <= realmRecyclerView.getAdapter().getItemCount())
            realmRecyclerView.scrollToPosition(position);
        return view;
    }

    /**
     * A null search loads every favourite; a non-null one keeps records whose "name" contains it.
     * On the first call the adapter is still null, so only the visibility toggle applies.
     */
    private void getSheekData(String search) {
        if (search == null)
            sheekIsFavInfoRealms = realmUser.where(SheekIsFavInfoRealm.class).findAll();
        else
            sheekIsFavInfoRealms = realmUser.where(SheekIsFavInfoRealm.class).contains("name", search).findAll();
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.swap(sheekIsFavInfoRealms);
            realmRecyclerView.invalidate();
        }
        // Exactly one of the list and emptyView is visible; emptyView must already be looked up,
        // which onCreateView does before the first call.
        if (sheekIsFavInfoRealms.isEmpty()) {
            realmRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            realmRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (realmRecyclerView != null) {
                // An exception while saving the position is only printed, so the Realm closing
                // below still runs.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) realmRecyclerView.getLayoutManager());
                int position = layoutManager.findFirstVisibleItemPosition();
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("last_scrollPostion", position);
                // Detaching the adapter before the Realms close means no row is bound from a
                // closed instance.
                realmRecyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The Realms close only when both references are set, and each is checked with isClosed
        // first, so a repeated onDestroy does not close one twice.
        if (realmApp != null && realmUser != null) {
            if (!realmUser.isClosed())
                realmUser.close();
            if (!realmApp.isClosed())
                realmApp.close();
        }
    }

    /**
     * favourite sheek list items
     */
    public class SheeksRecyclerViewAdapter extends RealmRecyclerViewAdapter<SheekIsFavInfoRealm, SheeksRecyclerViewAdapter.ViewHolder> {
        /**
         * Own reference to the results, replaced by swap; getItemCount and binding read this field
         * rather than the base adapter's data.
         */
        RealmResults<SheekIsFavInfoRealm> realmResults;
        Context context;

        public SheeksRecyclerViewAdapter(Context context, RealmResults<SheekIsFavInfoRealm> realmResults) {
            // true turns on auto-update, so the base adapter refreshes rows when the live results
            // change, for example after a favourite is deleted.
            super(realmResults, true);
            this.realmResults = realmResults;
            this.context = context;
        }

        /**
         * Only this adapter's own field changes; notifyDataSetChanged then rebinds every row.
         */
        public void swap(RealmResults<SheekIsFavInfoRealm> newData) {
            realmResults = null;
            realmResults = newData;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sheeks_list, parent, false);

            return new ViewHolder((LinearLayout) v);
        }

        @Override
        public int getItemCount() {
            return realmResults.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            // A position past the current size, because the results shrank since layout, re-swaps
            // the same results to force a full refresh instead of reading out of range.
            if (i < realmResults.size()) {
                SheekIsFavInfoRealm favRecord = realmResults.get(i);

                // A favourite holds only a sheek id; the name and the rewaya come from the app
                // Realm by matching "fid".
                SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("fid", favRecord.getSheekID()).findFirst();

                // A favourite whose sheek is missing from the app database shows an empty row
                // that does nothing when tapped.
                if (sheek != null) {
                    viewHolder.name.setText(sheek.getName());

                    RewaysInfoRealm infoRealm = realmApp.where(RewaysInfoRealm.class).equalTo("id", sheek.getRewaya()).findFirst();
                    // The rewaya title is found by matching the sheek's rewaya value against
                    // RewaysInfoRealm's "id".
                    viewHolder.rewaya.setText(infoRealm.getTitle());

                    // The position is stored in the tags of both the row and the heart, and the
                    // listeners read it back at click time instead of capturing i.
                    viewHolder.itemView.setTag(i);
                    viewHolder.fav.setImageResource(R.mipmap.ic_interset);
                    viewHolder.fav.setTag(i);
                    viewHolder.fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = (int) view.getTag();
                            SheekIsFavInfoRealm favRecord = realmResults.get(position);

                            final SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("fid", favRecord.getSheekID()).findFirst();

                            // Every favourite record with this sheek's fid is deleted in one
                            // transaction, so duplicates go too; getSheekData then queries again
                            // and swaps.
                            RealmResults<SheekIsFavInfoRealm> result = realmUser.where(SheekIsFavInfoRealm.class).equalTo("sheek_id", sheek.getFID()).findAll();
                            realmUser.beginTransaction();
                            for (SheekIsFavInfoRealm fav : result) {
                                fav.deleteFromRealm();
                            }
                            realmUser.commitTransaction();

                            getSheekData(null);
                        }
                    });

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            int position = (int) viewHolder.itemView.getTag();
                            SheekIsFavInfoRealm favRecord = realmResults.get(position);
                            final SheekInfoRealm sheek = realmApp.where(SheekInfoRealm.class).equalTo("fid", favRecord.getSheekID()).findFirst();

                            if (sheek != null) {

                                // Passes the sheek's ID (not the fid used for the lookup), 0, its
                                // rewaya, the source "fav" and the name.
                                communicatorMainActivity.getLectures(sheek.getID(), 0
                                        , sheek.getRewaya(), "fav", sheek.getName());
                                Utilites.sendEvent("selected","click",sheek.getName());
                            }

                        }
                    });
                } else {
                    viewHolder.name.setText("");
                    viewHolder.rewaya.setText("");
                    viewHolder.fav.setOnClickListener(null);
                    viewHolder.itemView.setOnClickListener(null);
                }


            } else {
                swap(realmResults);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView rewaya;
            public ImageView fav;

            public ViewHolder(LinearLayout v) {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                rewaya = (TextView) v.findViewById(R.id.rewaya);
                // Forced visible in every holder because each bound row fills in a rewaya title.
                rewaya.setVisibility(View.VISIBLE);
                fav = (ImageView) v.findViewById(R.id.fav);
            }
        }
    }
}
