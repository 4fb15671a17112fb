/*
 * Lists SheekInfoRealm rows from the app Realm for one rewaya id, picked in a spinner of
 * RewaysInfoRealm rows, and lets each row be toggled as a favourite in a separate user Realm. Both
 * Realm instances are opened in onCreate and closed in onDestroy. getSheekData rebuilds the result
 * set from the current sort type, search text and rewaya id. The spinner listener, doSearch and
 * updateSortMode all go through it, and it pushes the new results into the adapter once the
 * adapter exists. The spinner position, rewaya id, sort type and first visible row are kept in
 * shared preferences, so a recreated view opens where the last one was left.
 */
package quaritia.mnf.quranvoice.sheeks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.Sort;

import quaritia.mnf.quranvoice.CommunicatorMainActivity;
import quaritia.mnf.quranvoice.MainActivity;
import quaritia.mnf.quranvoice.MyApplication;
import quaritia.mnf.quranvoice.R;
import quaritia.mnf.quranvoice.realm.RewaysInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekInfoRealm;
import quaritia.mnf.quranvoice.realm.SheekIsFavInfoRealm;
import quaritia.mnf.quranvoice.utiltes.Utilites;

public class SheekFragment extends Fragment
{

    /**
     * Set both in onAttach and in onCreateView; the tracker title code in onResume and the
     * adapter's context read it.
     */
    private Activity activity;
    private SheeksRecyclerViewAdapter recyclerViewAdapter;
    /**
     * realmUser holds the favourite records and realmApp holds the reways and sheek data; both
     * stay open from onCreate until onDestroy.
     */
    private Realm realmUser, realmApp;

    private FloatingActionButton btn_fab;
    private RecyclerView realmRecyclerView;
    /**
     * Replaced on every getSheekData call and handed to the adapter, so it always reflects the
     * latest rewaya, sort and search.
     */
    private RealmResults<SheekInfoRealm> sheekInfoRealms;
    private CommunicatorMainActivity communicatorMainActivity;
    /**
     * Starts at 1, then is overwritten from preferences in onCreateView and by each spinner
     * selection.
     */
    private int rewaya_id = 1;
    private String sortType;
    /**
     * Null or empty means no name filter; getSheekData stores the last value here, so a later sort
     * or rewaya change keeps the filter.
     */
    private String searchText = null;

    public SheekFragment()
    {
    }

    public static SheekFragment newInstance()
    {
        return new SheekFragment();
    }


    @Override
    public void onResume()
    { // After a pause OR at startup
        super.onResume();
        // The screen view hit is sent only when the application returns a tracker; the title is
        // taken from titleArray[1] only when the host is MainActivity.
        Tracker t = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (t != null)
        {
            t.setScreenName(getString(R.string.app_package) + ".MainActivity." + getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if (activity != null)
        {
            if (activity instanceof MainActivity)
            {
                activity.setTitle(((MainActivity) activity).titleArray[1]);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each getInstance opens a reference that the matching close in onDestroy releases.
        realmUser = Realm.getInstance(MyApplication.getInstance().userConfig);
        realmApp = Realm.getInstance(MyApplication.getInstance().appConfig);
        setHasOptionsMenu(false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_sheek, container, false);
        // A one-element array lets the anonymous listener assign the selected item, since captured
        // locals must be effectively final.
        final RewaysInfoRealm[] reways = new RewaysInfoRealm[1];
        RealmResults<RewaysInfoRealm> rewaysInfoRealmRealmResults = realmApp.where(RewaysInfoRealm.class).findAll();
        // The spinner index and the rewaya id are saved under separate keys, because a row's
        // position in the spinner and its id are not assumed to match.
        int savedPosition = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("selectedRewaya", 0);
        rewaya_id = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("rewaya", 1);
        sortType = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsString("sortType", "");
        // An empty value means no sort mode was ever saved, so the list falls back to orderOlder,
        // which getSheekData maps to id ascending.
        if (sortType.equals(""))
            sortType = "orderOlder";
        final RewayasSpinAdapter adapter = new RewayasSpinAdapter(activity, android.R.layout.simple_spinner_item, rewaysInfoRealmRealmResults);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerGetGroupsName);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                reways[0] = adapter.getItem(position);
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("selectedRewaya", position);
                // The new id is passed in directly, so the query uses it even though the rewaya_id
                // field is only updated two lines later.
                getSheekData(sortType, searchText, reways[0].getID());
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("rewaya", reways[0].getID());
                rewaya_id = reways[0].getID();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
        try
        {


            // A saved index past the end of the list falls back to the first row; with 3 rewaya
            // rows, a saved 5 selects 0.
            if (savedPosition < spinner.getCount())
                spinner.setSelection(savedPosition);
            else
                spinner.setSelection(0);
        } catch (IllegalStateException e)
        {
            spinner.setSelection(0);

        }
        realmRecyclerView = (RecyclerView) view.findViewById(R.id.realm_recycler_view);
        if (!MyApplication.getInstance().getIsRTL())
            realmRecyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(activity)
                            .drawable(R.drawable.dividorrtl)
                            .build());
        else
            realmRecyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(activity)
                            .drawable(R.drawable.dividor)
                            .build());
        // The query must run before the adapter is built, because the adapter constructor takes
        // sheekInfoRealms.
        getSheekData(sortType, searchText, rewaya_id);
        recyclerViewAdapter = new SheeksRecyclerViewAdapter(activity, sheekInfoRealms);
        realmRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        realmRecyclerView.setAdapter(recyclerViewAdapter);

        int lastScrollPostion = MyApplication.getInstance().getLocalSharedManager().GetValueFromSharedPrefsInt("last_scrollPostion", 0);
        // The saved row is restored only when it lies inside the current item count; 0 is skipped
        // because the list already starts at the top.
        if (lastScrollPostion > 0 && lastScrollPostion <= realmRecyclerView.getAdapter().getItemCount())
            realmRecyclerView.scrollToPosition(lastScrollPostion);
        btn_fab = (FloatingActionButton) view.findViewById(R.id.fab);
        btn_fab.setOnClickListener(new View.OnClickListener()
              {
                  @Override public void onClick(View v)
                  {
                      // The floating button scrolls smoothly back to the first row.
                      realmRecyclerView.smoothScrollToPosition(0);
                  }
              }
        );

        return view;
    }

    private void getSheekData(String sortType, String searchtxt, int rewaya_id)
    {
        String colum_to_sort = "orderOlder";
        Sort sortOrder = Sort.ASCENDING;
        // Maps the sort type to a field and direction: orderOlder gives id ascending, nameDES
        // gives name descending and nameASC gives name ascending.
        switch (sortType)
        {
            case "orderOlder":
            {
                colum_to_sort = "id";
                sortOrder = Sort.ASCENDING;
                break;
            }
            case "nameDES":
            {
                colum_to_sort = "name";
                sortOrder = Sort.DESCENDING;
                break;
            }
            case "nameASC":
            {
                colum_to_sort = "name";
                sortOrder = Sort.ASCENDING;
                break;
            }
        }
        // A non-empty search narrows the rows of the chosen rewaya to names containing the text;
        // otherwise every row of that rewaya is returned.
        if (searchtxt != null && !searchtxt.equals(""))
        {
            searchText = searchtxt;
            sheekInfoRealms = realmApp.where(SheekInfoRealm.class).equalTo("rewaya", rewaya_id).contains("name", searchtxt).findAll().sort(colum_to_sort, sortOrder);
        } else
        {
            // The field is also stored here, so clearing the search with an empty string clears
            // the stored filter too.
            searchText = searchtxt;
            sheekInfoRealms = realmApp.where(SheekInfoRealm.class).equalTo("rewaya", rewaya_id).findAll().sort(colum_to_sort, sortOrder);
        }
        // The adapter is null while onCreateView is still building the first query, so only later
        // calls swap data into it.
        if (recyclerViewAdapter != null)
        {
            recyclerViewAdapter.swap(sheekInfoRealms);
            realmRecyclerView.invalidate();
        }
    }

    /**
     * Keeps the current sort type and rewaya id and changes only the search text.
     */
    public void doSearch(String searchText)
    {
        getSheekData(sortType, searchText, rewaya_id);
    }


    public void updateSortMode(String newsortType)
    {
        // The sort type is saved before requerying, so the next onCreateView starts with the same
        // order.
        MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsString("sortType", newsortType);
        sortType = newsortType;
        getSheekData(sortType, searchText, rewaya_id);
    }

    /**
     * Returns true when at least one favourite record in the user Realm has this sheek_id; it runs
     * on every bind and on every favourite click.
     */
    private boolean isFavAdded(int sheekid)
    {
        RealmResults<SheekIsFavInfoRealm> result = realmUser.where(SheekIsFavInfoRealm.class).equalTo("sheek_id", sheekid).findAll();
        if (result.size() > 0) return true;
        else return false;
    }

    public class SheeksRecyclerViewAdapter extends RealmRecyclerViewAdapter<SheekInfoRealm, SheeksRecyclerViewAdapter.ViewHolder>
    {

        public SheeksRecyclerViewAdapter(Context context, RealmResults<SheekInfoRealm> data)
        {
            // The adapter keeps its own data field, which swap replaces; getItemCount and binding
            // read this field rather than the base class's list.
            super(data, true);
            this.data = data;
            this.context = context;
        }

        RealmResults<SheekInfoRealm> data;
        Context context;

        public void swap(RealmResults<SheekInfoRealm> newData)
        {
            data = null;
            this.data = newData;
            // notifyDataSetChanged rebinds every visible row against the new results.
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sheeks_list, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return this.data.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position)
        {
            // Positions past the current size are not bound; instead the adapter calls swap on its
            // own data, which triggers a full refresh.
            if (position < data.size())
            {
                final SheekInfoRealm record = data.get(position);
                holder.name.setText(record.getName());
                // The position is stored as a tag so the click handlers read the row index when
                // the click happens.
                holder.itemView.setTag(position);

                // Favourites are keyed by getFID, while opening a row passes getID to the host.
                if (isFavAdded(record.getFID()))
                    holder.fav.setImageResource(R.mipmap.ic_interset);
                else
                    holder.fav.setImageResource(R.mipmap.ic_non_interstet);
                holder.fav.setTag(position);
                holder.fav.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int fav_id = 0;
                        SheekIsFavInfoRealm favRecord = new SheekIsFavInfoRealm();
                        final SheekInfoRealm sheek = data.get((int) v.getTag());
                        if (!isFavAdded(sheek.getFID()))
                        {
                            try
                            {
                                // The next fav_id is the largest existing one plus one; with ids
                                // 1, 2 and 4 it becomes 5. With no favourites, max returns null
                                // and intValue throws, so fav_id stays 0.
                                fav_id = realmUser.where(SheekIsFavInfoRealm.class).max("fav_id").intValue() + 1;
                            } catch (ArrayIndexOutOfBoundsException | NullPointerException e)
                            {

                            }
                            favRecord.setFavID(fav_id);
                            favRecord.setSheekID(sheek.getFID());
                            // The write has to sit between beginTransaction and commitTransaction.
                            realmUser.beginTransaction();
                            realmUser.copyToRealmOrUpdate(favRecord);
                            realmUser.commitTransaction();
                            // Rebinding the row makes isFavAdded run again and show the new icon.
                            recyclerViewAdapter.notifyItemChanged((int) v.getTag());
                            Utilites.sendEvent("fav", "click", sheek.getName());
                        } else
                        {
                            // Every favourite with this sheek_id is deleted, so duplicate records
                            // are removed together.
                            RealmResults<SheekIsFavInfoRealm> favRecordResult = realmUser.where(SheekIsFavInfoRealm.class).equalTo("sheek_id", sheek.getFID()).findAll();
                            realmUser.beginTransaction();
                            for (SheekIsFavInfoRealm fav : favRecordResult)
                            {
                                fav.deleteFromRealm();
                            }
                            realmUser.commitTransaction();
                            recyclerViewAdapter.notifyItemChanged((int) v.getTag());

                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final SheekInfoRealm record = data.get((int) holder.itemView.getTag());
                        // Hands the record's id and name, the current rewaya_id, 0 and "all" to
                        // the host activity, which is set in onAttach and cleared in onDetach.
                        communicatorMainActivity.getLectures(record.getID(), 0, rewaya_id, "all", record.getName());
                        Utilites.sendEvent("selected", "click", record.getName());
                    }
                });


            } else
            {
                swap(data);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView name;
            public ImageView fav;


            public ViewHolder(View v)
            {
                super(v);
                name = (TextView) v.findViewById(R.id.name);
                fav = (ImageView) v.findViewById(R.id.fav);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof Activity)
        {
            activity = (Activity) context;
            // The host activity must implement CommunicatorMainActivity, or this cast throws
            // ClassCastException.
            communicatorMainActivity = (CommunicatorMainActivity) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        communicatorMainActivity = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (realmRecyclerView != null)
            {
                // The first visible position is saved so the next onCreateView can scroll back to
                // it, and the adapter is detached before the Realms are closed.
                LinearLayoutManager layoutManager = (LinearLayoutManager) realmRecyclerView.getLayoutManager();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("last_scrollPostion", firstVisibleItemPos);
                realmRecyclerView.setAdapter(null);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // The Realms are closed only when both references exist, and each is skipped if it is
        // already closed.
        if (realmApp != null && realmUser != null)
        {
            if (!realmUser.isClosed()) realmUser.close();
            if (!realmApp.isClosed()) realmApp.close();
        }
    }
}
