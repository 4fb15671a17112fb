/*
 * FAQ list fragment that shows question-and-answer entries from a JSON feed in a RecyclerView
 * inside a SwipeRefreshLayout. onCreateView builds the views and posts the first fetch, and
 * pulling to refresh calls the same fetchFaq. fetchFaq empties the shared feedItems list. When
 * offline with a cached entry, it parses the cached Volley response directly; otherwise it queues
 * a GET whose listeners parse the reply and switch between the list and an empty-state view. The
 * parsers append to the same list the adapter was built on, store the array length in shared
 * preferences when the array is present, and stop the refresh animation when parsing succeeds.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quaritia.mnf.quranvoice.utiltes.Utilites;
import quaritia.mnf.quranvoice.utiltes.fetchfaq.FeedItem;
import quaritia.mnf.quranvoice.utiltes.fetchfaq.FeedListAdapter;

public class FAQFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FAQFragment";
    private RecyclerView recyclerView;
    /**
     * Backing list shared with listAdapter: fetchFaq clears it and the parsers append to it, so it
     * must stay the instance the adapter was given or the screen stops updating.
     */
    private List<FeedItem> feedItems;
    private FeedListAdapter listAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown in place of the whole swipe layout when a network fetch ends with no items.
     */
    private TextView emptyView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Host activity, stored in onAttach and onCreateView; needed for the adapter, network checks
     * and runOnUiThread.
     */
    private Activity activity;

    @Override
    public void onResume() {
        super.onResume();
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(getString(R.string.app_package) + ".MainActivity." + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if (activity != null && activity instanceof MainActivity) {
            // Only a MainActivity host supplies titleArray; index 9 must exist in it.
            activity.setTitle(((MainActivity)activity).titleArray[9]);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tracker mTracker = MyApplication.getInstance().getTracker(MyApplication.TrackerName.APP_TRACKER);
        mTracker.setSessionTimeout(300);
        mTracker.enableAutoActivityTracking(true);
        mTracker.setScreenName(this.getClass().getSimpleName());
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(activity , R.style.AppTheme));
        // The layout inflated is fragment_news, and it must provide the empty_view, recycler_view
        // and swipe_refresh_layout ids looked up below.
        View view = localInflater.inflate(R.layout.fragment_news, container, false);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // This fragment's onRefresh runs when the user pulls the list down.
        swipeRefreshLayout.setOnRefreshListener(this);

        feedItems = new ArrayList<>();

        // The adapter keeps a reference to feedItems, so later changes to that list need only a
        // notify call.
        listAdapter = new FeedListAdapter(activity, feedItems);
        mLayoutManager =new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(activity)
                        .drawable(R.drawable.dividorfull)
                        .build());


        /**
         * Showing Swipe Refresh animation on activity create
         * As animation won't start on onCreate, post runnable is used
         */
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {

                        // The indicator is turned on before fetching; the offline branch, the
                        // network listeners and the parsers are what turn it off again.
                        swipeRefreshLayout.setRefreshing(true);
                        // The fetch runs only while the fragment is attached and has a host; this
                        // posted runnable is already on the main thread, so runOnUiThread calls
                        // fetchFaq immediately.
                        if (FAQFragment.this.isAdded() && activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchFaq();
                                }

                            });
                        }
                    }
                }
        );

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The list is enabled only when item 0 is the first fully visible item. When the
                // list is scrolled down, or when no item is fully visible (position -1), it is
                // disabled.
                recyclerView.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // block touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(swipeRefreshLayout.isRefreshing()) {
                    // Returning true consumes the touch, so the list cannot be scrolled or tapped
                    // during a refresh.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * This method fetches the FAQ from server.
     * Since the response is JSON, {@link JsonObjectRequest} is used to fetch from server.
     */
    private void fetchFaq() {
        // Clearing and notifying first empties the screen before either path refills it; without
        // the clear, every refresh would append a second copy of the entries.
        feedItems.clear();
        listAdapter.notifyDataSetChanged();
        Cache cache = MyApplication.getInstance().getRequestQueue().getCache();
        // Volley keys a GET's cache entry by its URL, so this finds the stored response of an
        // earlier request to the same feed URL.
        Cache.Entry entry = cache.get(MyApplication.URL_FAQ_FEED);
        // without a network connection the cached response is shown
        if(entry != null && !Utilites.haveNetworkConnection(activity)){
           String cachedtext= null;
            try {
                // The cached bytes are decoded as UTF-8 before being parsed as a JSON object.
                cachedtext = new String(entry.data, "UTF-8") ;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                parseJsonFeedOffline(new JSONObject(cachedtext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The offline path stops the indicator itself, because the offline parser stops it
            // only when parsing succeeds; it leaves the empty-view visibility as it was.
            swipeRefreshLayout.setRefreshing(false);

            // Returning here means no network request is queued while offline.
            return;
        }


        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                MyApplication.URL_FAQ_FEED,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        VolleyLog.d(TAG, "Response: " + response.toString());
                        if (response != null) {
                            parseJsonFeed(response);

                        }
                        // Visibility is decided after parsing: with zero items the swipe layout is
                        // hidden and the empty view is shown; otherwise the reverse.
                        if (listAdapter.getItemCount() <= 0){
                            swipeRefreshLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }

                    }



                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // After a failed request the indicator stops, and the same item-count check picks
                // between the list and the empty view; the list was cleared before the request.
                swipeRefreshLayout.setRefreshing(false);
                if (listAdapter.getItemCount() <= 0){

                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap();
                if (headers.equals(Collections.emptyMap())) {
                    headers = new HashMap();
                }
                // Every request carries this fixed User-Agent and a no-cache Cache-Control header.
                headers.put("User-Agent", "Custom-Agent 1.0");
                headers.put("Cache-Control", "no-cache, must-revalidate");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(jsonRequest);

    }

    private void parseJsonFeedOffline(JSONObject response) {




        try {

            final JSONArray faq = response.getJSONArray("faq");
            // The condition holds for any array, so the length is saved under "appfaq" whenever
            // the "faq" key is present; a missing key throws first and nothing is saved.
            if (faq.length()>=0) MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("appfaq", faq.length());
            for (int i = 0; i < faq.length(); i++) {
                JSONObject feedObj = (JSONObject) faq.get(i);

                FeedItem item = new FeedItem();
                item.setQuestion(feedObj.getString("q"));
                // getString throws JSONException when "q" or "a" is missing, which ends the loop
                // and keeps the items added so far.
                item.setAnswer(feedObj.getString("a"));




                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();

            // stop the refresh animation
            swipeRefreshLayout.setRefreshing(false);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the adapter still shows the items read; stopping the indicator is
            // left to fetchFaq.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parsing the feed results and get the list
     *
     * @param response
     */
    private void parseJsonFeed(JSONObject response) {
        try {

            // A reply without a "faq" array throws here, so the catch below ends the refresh with
            // an empty list.
            final JSONArray faq = response.getJSONArray("faq");
            if (faq.length()>=0) {
                MyApplication.getInstance().getLocalSharedManager().SaveValueToSharedPrefsInt("appfaq", faq.length());
            }
            for (int i = 0; i < faq.length(); i++) {
                JSONObject feedObj = (JSONObject) faq.get(i);


                FeedItem item = new FeedItem();
                item.setQuestion(feedObj.getString("q"));

                item.setAnswer(feedObj.getString("a"));



                feedItems.add(item);
            }
            try{
                // RecyclerView throws IllegalStateException if notified while computing a layout
                // or scrolling; that case is swallowed, and the next notify shows the items.
                listAdapter.notifyDataSetChanged();}catch (IllegalStateException es){}

            // stop the refresh animation
            swipeRefreshLayout.setRefreshing(false);

        } catch (JSONException e) {
            e.printStackTrace();
            // A feed without the array or with an incomplete entry shows what was read and ends
            // the refresh.
            listAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * This method is called when swipe refresh is pulled down
     */
    @Override
    public void onRefresh() {
        // Refreshing is ignored when the fragment is detached or has no host. onRefresh is called
        // on the main thread, so runOnUiThread runs fetchFaq at once.
        if (FAQFragment.this.isAdded() && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchFaq();
                }
            });
        }
    }
}
