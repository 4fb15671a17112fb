/*
 * Shows a list of groups of lectures, read from the app's shared SQLite database through a
 * cursor-backed expandable list, and hands a tapped group to the player. onCreateView opens the
 * database if needed, builds the adapter and its filter, and expands the groups present at that
 * moment. A child tap turns every row of that group's cursor into a MediaItem playlist and passes
 * it to the host Activity through Communicator. The other public methods reload the cursor, delete
 * a row or share a lecture, and all of them use the same MyApplication.db handle and adapter.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FilterQueryProvider;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import quaritia.mnf.quranvoice.CursorAdapter.CursorsData;
import quaritia.mnf.quranvoice.CursorAdapter.getGroupsDataAdapter;
import quaritia.mnf.quranvoice.Player.Communicator;
import quaritia.mnf.quranvoice.Player.MediaItem;
import quaritia.mnf.quranvoice.Player.UtilFunctions;
import quaritia.mnf.quranvoice.util.DatabaseHelper;

public class Tab22Fragment extends Fragment implements ExpandableListView.OnChildClickListener {
    public Context context;
    public ExpandableListView lv;
    /**
     * Created in onCreateView, so it stays null until the view exists; setUserVisibleHint checks
     * for null because it can run before that.
     */
    public getGroupsDataAdapter adapter;
    Activity activity;
    /**
     * Only ever holds null in this class, so every reload from setUserVisibleHint is unfiltered.
     */
    private String searchText = null;
    private Communicator communicator;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the cursor (mode 1) each time the tab becomes visible, so groups or rows changed
        // elsewhere show up without recreating the view.
        if (isVisibleToUser) {
            if (adapter != null) {
                updateCursor(searchText, 1);
                updateViews();
            }
        }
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
            // The host Activity must implement Communicator, or this cast throws
            // ClassCastException when the fragment attaches.
            communicator = (Communicator) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so a reattach starts with a fresh one
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // If the field is missing or access is refused, both exceptions are swallowed and
            // detaching carries on as normal.
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflating through a ContextThemeWrapper applies AppTheme to this layout whatever theme
        // the host Activity uses; context is also kept for ShareLecture.
        context = new ContextThemeWrapper(activity, R.style.AppTheme);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        View v = localInflater.inflate(R.layout.fragment_tab22, container, false);

        // The database handle is opened once and shared through MyApplication.db; later fragments
        // reuse it instead of opening another.
        if (MyApplication.db == null)
            MyApplication.db = DatabaseHelper.getInstance(context).getMyWritableDatabase();

        // The first cursor is unfiltered (null text) with mode 1, the same arguments the filter
        // provider uses when its constraint is null.
        adapter = new getGroupsDataAdapter(CursorsData.getCursor(MyApplication.db, null, 0, 0, 1), context, false, MyApplication.db);

        // Used by the list's text filtering: typed text is passed to getCursor as the search
        // string, and a cleared filter falls back to the unfiltered query.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint != null)
                    return CursorsData.getCursor(MyApplication.db, constraint.toString(), 0, 0, 1);
                else
                    return CursorsData.getCursor(MyApplication.db, null, 0, 0, 1);
            }
        });

        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/geezapro.ttf");

        Button btnNewGroup = (Button) v.findViewById(R.id.btnAddPlayList);
        btnNewGroup.setTypeface(face);
        // Opens the dialog for naming a new group; it gets the adapter and database so it can
        // write the group and refresh the list itself.
        btnNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilFunctions.showEditGroupNameDialog(2, 0, adapter, MyApplication.db, activity);
            }
        });

        lv = (ExpandableListView) v.findViewById(R.id.SheekNamesListView1);
        lv.setFastScrollEnabled(true);
        lv.setAdapter(adapter);
        lv.setTextFilterEnabled(true);
        lv.setOnChildClickListener(this);
        // Expands only the groups that exist now; groups added by a later changeCursor are not
        // expanded by this loop.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            lv.expandGroup(i);

        return v;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter returns the cursor holding the tapped group's children; a null or empty
        // cursor means nothing is played.
        Cursor c = adapter.getChild(groupPosition, childPosition);
        if (c != null && c.moveToFirst()) {

            c.moveToPosition(childPosition);

            // The clicked row's _id is stored in the shared UtilFunctions.id before the loop below
            // moves the cursor away from it.
            UtilFunctions.id = c.getInt(c.getColumnIndex("_id"));

            String url;
            ArrayList<MediaItem> songs = new ArrayList<>();

            // Walks every child of the group from the first row, so the playlist is the whole
            // group and not just the tapped item.
            if (c.moveToFirst()) {
                do {
                        String storedUrl = c.getString(c.getColumnIndex("url"));

                        String oldUrl = "http://audio.";
                        String newUrl = "http://audio3.";

                        url = storedUrl.replace(oldUrl, newUrl);

                        MediaItem songData = new MediaItem();
                        String title = c.getString(c.getColumnIndex("title"));
                        String artist = c.getString(c.getColumnIndex("name"));
                        int ID = c.getInt(c.getColumnIndex("_id"));
                        // Album and composer are fixed labels, and duration and albumId are left
                        // at 0 because the cursor does not supply them.
                        final String album = "القرآن الكريم - صوت";
                        long duration = 0;
                        long albumId = 0;
                        final String composer = "    مكتبة";

                        songData.setID(ID);
                        songData.setTitle(title);
                        songData.setAlbum(album);
                        songData.setArtist(artist);
                        songData.setDuration(duration);
                        songData.setPath(url);
                        songData.setAlbumId(albumId);
                        songData.setComposer(composer);

                        songs.add(songData);
                } while (c.moveToNext());
            }

            if (songs.size() > 0) {
                // childPosition is the start index into the playlist: tapping the third of five
                // children (childPosition 2) sends all five items and starts at index 2.
                communicator.StartPlayer(songs, childPosition);
                updateViews();
            }
        }
        // Returning false reports the click as not handled by this listener.
        return false;
    }

    /**
     * Swaps in a fresh cursor from getCursor; changeCursor also closes the adapter's previous
     * cursor.
     */
    public void updateCursor(String str, int mode) {

        Cursor cursor = CursorsData.getCursor(MyApplication.db, str, 0, 0, mode);

        adapter.changeCursor(cursor);
    }


    /**
     * The view's tag must hold an Integer row _id, because (int) unboxes it; the matching row in
     * groups_lectures_table is deleted and the list reloads unfiltered with mode 1.
     */
    public void favortie(View v) {
        String query = "delete from groups_lectures_table where _id =? ;";
        MyApplication.db.execSQL(query, new Object[]{(int) v.getTag()});
        updateCursor(null, 1);
    }

    /**
     * The view's tag is the row index in the given cursor; moveToFirst rejects a null or empty
     * cursor before moving to that index.
     */
    public void ShareLecture(View v, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int index = (int) v.getTag();
            cursor.moveToPosition(index);
            String url = cursor.getString(cursor.getColumnIndex("url"));

            final String oldUrl = "http://audio.";
            final String newUrl = "http://audio3.";

            // Applies the same host rewrite as playback, so the shared link matches the one that
            // is played.
            url = url.replace(oldUrl, newUrl);

            String sheek_name = cursor.getString(cursor.getColumnIndex("name"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK is set because the chooser is started from context, a ContextThemeWrapper,
            // rather than directly from the Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + "للشيخ: " + sheek_name + "\n\n" + url + "\n\n" +
                    "https://play.google.com/store/apps/details?id="
                    + context.getResources().getString(R.string.applink));
            // If no app can take the text, a short toast is shown instead of letting
            // ActivityNotFoundException escape.
            try {
                context.startActivity(Intent.createChooser(shareIntent, "مشاركة عبر"));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, "لا يوجد تطبيق للمشاركة", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * invalidateViews makes the list rebuild its visible rows, so state changed by playback is
     * redrawn without a new cursor.
     */
    public void updateViews() {
        if (lv != null) {
            lv.invalidate();
            lv.invalidateViews();
        }
    }
}
