/*
 * Shows a list of books taken from an XML file kept on external storage, and refreshes that file
 * from a server in the background. onCreateView builds GetBooks, prepares a blinking animation on
 * a tab title, then starts a download thread. That thread checks connectivity, downloads into a
 * ".part" file, renames it over temp.xml, and on the UI thread re-parses it into books and
 * refreshes the adapter. Parsing also compares the list's version attribute with the one saved in
 * preferences and starts the blink when they differ. The books field is the shared state: the
 * parser replaces it, the adapter draws it, and onItemClick reads it by position.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Tab2Fragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Null until the first successful parse reaches START_DOCUMENT; the adapter reports zero rows
     * while it is null.
     */
    ArrayList<mybooks> books = null;

    GetBooks getBooks;
    getdataadapter dataAdapter;
    TextView titleView;
    Activity activity;
    ListView lv;
    /**
     * The "vernew" preferences keep the last seen list version under the key "ver".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    Animation anim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        prefs = activity.getSharedPreferences("vernew", Context.MODE_PRIVATE);
        Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.fragment_tab3, container, false);

        // anim must run before any parse, because parseXML uses titleView and anim when the
        // version changes.
        getBooks = new GetBooks();
        getBooks.anim();
        // Starts the first background download; until it finishes the list stays empty unless a
        // refresh reads an earlier temp.xml.
        getBooks.Downloadxml();

        dataAdapter = new getdataadapter(activity);

        lv = (ListView) v.findViewById(R.id.listView);
        lv.setAdapter(dataAdapter);
        lv.setOnItemClickListener(this);

        // The empty view is added to the list's parent so it can be shown in place of the list
        // while books is null or empty; the parent must be a ViewGroup.
        View emptyView = localInflater.inflate(R.layout.empty_list_item_books, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        lv.setEmptyView(emptyView);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // May run before onCreateView, so RefreshBooks checks isAdded, activity and getBooks
            // before touching anything.
            RefreshBooks();
        }
    }


    private void RefreshBooks() {
        try {
            if (isAdded() && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the list first means that if Readxml then fails, for example
                        // because temp.xml does not exist, the list stays empty rather than stale.
                        if (books != null)
                            books.clear();
                        if (getBooks != null) {
                            // Re-reads the local copy at once on the UI thread, then starts a new
                            // download that will re-parse again if it succeeds.
                            getBooks.Readxml();
                            getBooks.Downloadxml();

                            if (dataAdapter != null)
                                dataAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so a reattach starts with a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions match indexes into books because the adapter maps each row straight to
        // books.get(position).
        Uri uri = Uri.parse("market://details?id=" + books.get(position).link);
        try {
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or other
            // value is treated as not yet released and shows a toast.
            if (Boolean.valueOf(books.get(position).enabled)) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "تحميل من:"));
            } else {
                Toast.makeText(activity, "قريبا بأذن الله سوف يصدر الكتاب", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // If starting the chooser throws for any reason, the same view intent is started
            // directly as a fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * One parsed book entry; any child tag missing from the XML leaves its field null.
     */
    class mybooks {
        public String name;
        public String enabled;
        public String link;
    }


    class GetBooks {
        private void Readxml() {
            try {
                XmlPullParserFactory pullParserFactory;

                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser;

                parser = pullParserFactory.newPullParser();

                // The file path is built by plain concatenation, so the ProgLocation string must
                // supply the separators around it.
                if (activity != null && isAdded()) {
                    InputStream inputStream = new FileInputStream(Environment.getExternalStorageDirectory() +
                            activity.getResources().getString(R.string.ProgLocation) + "temp.xml");
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(inputStream, null);
                    parseXML(parser);
                    inputStream.close();
                }


            } catch (XmlPullParserException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        private void anim() {
            // The title view is found by the tag "v" in SlidingTabItemsActivity.mTabs, so that
            // static tab strip must exist before this runs.
            titleView = (TextView) SlidingTabItemsActivity.mTabs.findViewWithTag("v");
            anim = new AlphaAnimation(0, 1);
            anim.setDuration(300); //You can manage the blinking time with this parameter
            anim.setStartOffset(50);
            anim.setRepeatMode(Animation.REVERSE);
            // Twenty repeats in REVERSE mode give 21 passes of 300 ms each, alternating fade-in
            // and fade-out, about 6.3 seconds in total.
            anim.setRepeatCount(20);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    titleView.setTextColor(Color.parseColor("#FFFFFF"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The text turns green on the first repeat and stays green until
                    // onAnimationEnd sets it back to white.
                    titleView.setTextColor(Color.parseColor("#7CFC00"));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleView.setTextColor(Color.parseColor("#FFFFFF"));
                }
            });
        }

        private void Downloadxml() {
            try {
                // Each call starts its own thread, so the network work never runs on the UI
                // thread; the thread is not kept or joined.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        hasActiveInternetConnection();
                    }
                });
                thread.start();
            } catch (IllegalStateException e) {
            }
        }

        private boolean isNetworkAvailable() {
            // Uses activity without a null check; a NullPointerException here reaches the outer
            // catch in hasActiveInternetConnection and ends the attempt quietly.
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        private void hasActiveInternetConnection() {

            try {
                if (isNetworkAvailable()) {
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) (new URL("http://library.example/myjason/temp.xml").openConnection());
                        urlConnection.setRequestProperty("User-Agent", "Test");
                        urlConnection.setRequestProperty("Connection", "close");
                        urlConnection.setUseCaches(false);
                        // Only the connect step has a 1500 ms limit; a failure or timeout raises
                        // IOException and leads to the toast below.
                        urlConnection.setConnectTimeout(1500);
                        urlConnection.connect();

                        // A non-200 response ends the attempt silently, with no toast and no
                        // re-parse.
                        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                            return;

                        File file = new File(Environment.getExternalStorageDirectory() +
                                getResources().getString(R.string.ProgLocation), "temp.xml");
                        // Written beside the list and renamed over it only when whole, so a broken
                        // read keeps the previous list.
                        File part = new File(file.getPath() + ".part");
                        FileOutputStream fileOutput = new FileOutputStream(part);
                        InputStream inputStream = urlConnection.getInputStream();
                        int totalSize = 0;
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        try {
                            // Copies in 1024-byte chunks until read returns -1 at end of stream;
                            // the finally block closes both streams and the connection even when a
                            // read fails.
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                fileOutput.write(buffer, 0, bufferLength);
                                totalSize += bufferLength;
                            }
                        } finally {
                            fileOutput.close();
                            inputStream.close();
                            urlConnection.disconnect();
                        }
                        // The rename happens only after the copy loop finished without an
                        // IOException.
                        part.renameTo(file);
                    } catch (IOException e) {

                        try {
                            // runOnUiThread is needed because a Toast must be shown from the UI
                            // thread; a null or detached activity is caught and ignored.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "الرجاء التأكد من اتصالك بالانترنت لتحميل قائمة الكتب الاخرى", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (NullPointerException | IllegalStateException ee) {
                        }
                        return;
                    }
                } else {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, "الرجاء التأكد من اتصالك بالانترنت لتحميل قائمة الكتب الاخرى", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (NullPointerException | IllegalStateException e) {
                    }
                    return;
                }
            } catch (NullPointerException | IllegalStateException e) {
                // Catches a detached fragment (getResources throws IllegalStateException) or a
                // null activity anywhere in the download and stops without touching the list.
                return;
            }

            try {
                if (isAdded() && activity != null) {
                    // Parsing and notifyDataSetChanged are posted to the UI thread because books
                    // is also read by the adapter there.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            getBooks.Readxml();
                            if (dataAdapter != null)
                                dataAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (NullPointerException | IllegalStateException e) {
            }
        }


        private void parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
            int eventType = parser.getEventType();
            mybooks currentbooks = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // A new list is made at the start of each document, so every parse
                        // replaces books rather than adding to it.
                        books = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("books")) {
                            try {
                                // The first attribute of the books element is the list version;
                                // with no attributes getAttributeValue throws
                                // IndexOutOfBoundsException and the check is skipped.
                                String ver = parser.getAttributeValue(0);
                                Log.e("ver", ver);
                                String savedVersion = prefs.getString("ver", "0");
                                // With the default "0" and a file version "5", "5" is saved and
                                // the tab title blinks; the next parse of version "5" does not
                                // blink.
                                if (!ver.equals(savedVersion)) {
                                    edit = prefs.edit();
                                    edit.putString("ver", ver);
                                    edit.apply();
                                    titleView.startAnimation(anim);
                                }
                            } catch (IndexOutOfBoundsException e) {
                            }
                        } else if (name.equalsIgnoreCase("book")) {
                            currentbooks = new mybooks();
                        } else if (currentbooks != null) {
                            if (name.equalsIgnoreCase("bookname")) {
                                // nextText consumes the element's text and moves the parser to its
                                // end tag.
                                currentbooks.name = parser.nextText();
                            } else if (name.equalsIgnoreCase("bookenable")) {
                                currentbooks.enabled = parser.nextText();
                            } else if (name.equalsIgnoreCase("booklink")) {
                                currentbooks.link = parser.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The entry is added when its book element closes, so a book is listed
                        // only once its tags are read.
                        if (name.equalsIgnoreCase("book") && currentbooks != null) {
                            books.add(currentbooks);
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
    }


    class getdataadapter extends BaseAdapter {
        TextView txt_titels;
        private Context context;

        Typeface tf;

        getdataadapter(Context ctx) {
            context = ctx;
            // The typeface is loaded once here from the activity's assets and reused for every
            // row.
            tf = Typeface.createFromAsset(activity.getAssets(), "fonts/geezapro.ttf");
        }

        @Override
        public int getCount() {
            if (books != null)
                return books.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // When books is null this returns the number 0 instead of a book.
            if (books != null)
                return books.get(position);
            else
                return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.singlerow_1, parent, false);
            }

            // Rows are only filled while books has entries; a recycled row otherwise keeps the
            // text it already showed.
            if (books.size() > 0) {
                if (!Boolean.valueOf(books.get(position).enabled)) {

                    txt_titels = (TextView) rowView.findViewById(R.id.bookTitle);
                    // A book that is not enabled gets a suffix appended to its name and a
                    // different text colour; enabled books use black.
                    txt_titels.setText(books.get(position).name + " (قريباً) ");
                    txt_titels.setTextColor(Color.parseColor("#FF5B2A10"));
                    txt_titels.setTypeface(tf);

                } else {
                    txt_titels = (TextView) rowView.findViewById(R.id.bookTitle);
                    txt_titels.setText(books.get(position).name);
                    txt_titels.setTextColor(Color.parseColor("#FF000000"));
                    txt_titels.setTypeface(tf);

                }
            }
            return rowView;
        }
    }
}
