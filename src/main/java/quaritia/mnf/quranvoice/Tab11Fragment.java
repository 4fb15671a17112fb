/*
 * Lists database rows for one sheek_id as a small folder tree, and lets the user play, share or
 * group its entries. onCreateView takes sheek_id from the activity's intent extras or, failing
 * that, from saved preferences, then builds the adapter from CursorsData.getCursor and wires up
 * the list. onItemClick either descends into a row whose url is "#" or builds a playlist from
 * every row of the current cursor and hands it to the host activity through Communicator. The
 * fields level, parent, tempParent and tempTitle track browsing depth so getBack can climb back
 * up, and updateCursor reloads the adapter for whatever parent and sheek_id are current. favortie
 * and ShareLecture act on the cursor row whose position is stored in the clicked view's tag.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import quaritia.mnf.quranvoice.CursorAdapter.CursorsData;
import quaritia.mnf.quranvoice.CursorAdapter.getCoursesDataAdapter;
import quaritia.mnf.quranvoice.Player.Communicator;
import quaritia.mnf.quranvoice.Player.MediaItem;
import quaritia.mnf.quranvoice.Player.UtilFunctions;
import quaritia.mnf.quranvoice.util.DatabaseHelper;

public class Tab11Fragment extends Fragment implements AdapterView.OnItemClickListener{


    /**
     * Set in onAttach and again in onCreateView; favortie uses it for preferences, the layout
     * inflater and the dialog, and getBack uses it to finish at the top level.
     */
    Activity activity;
    /**
     * Null until onCreateView runs, which is why setUserVisibleHint checks it before reloading.
     */
    public getCoursesDataAdapter adapter;
    public ListView lv;

    /**
     * A non-selectable header row sits above the data, so list positions are one header count
     * ahead of cursor rows.
     */
    ViewGroup header;
    /**
     * Shows the title of the folder being browsed; getBack resets or restores it.
     */
    TextView  headTvName;
    /**
     * The id every query uses: 162 by default, replaced in onCreateView from the intent or
     * preferences, and again from the clicked row when a folder is opened.
     */
    private int sheek_id;
    /**
     * Browsing depth: 1 at the top after onCreateView, raised by one on each folder opened and
     * lowered by getBack.
     */
    private int level;
    /**
     * _id of the folder whose children are listed; 0 means the top level.
     */
    private int parent;
    /**
     * Passed to updateCursor when favortie reloads the list; this class never assigns it.
     */
    String searchText = null;
    /**
     * The attached activity cast to Communicator; it stays null when the context is not an
     * Activity, and onItemClick then skips playback.
     */
    private Communicator communicator;

    /**
     * Theme wrapper built in onCreateView; used for fonts, inflation, preferences and starting the
     * share chooser.
     */
    private Context context;
    /**
     * Folder id and header text saved on reaching level 2, so getBack from level 3 can return to
     * that folder.
     */
    private int tempParent;
    private String tempTitle;


    public Tab11Fragment() {
        // Default id used until onCreateView reads one from the intent or preferences.
        sheek_id = 162;
    }

    /**
     * When the tab becomes visible after its view exists, reloads the current folder in mode 0 so
     * changes made elsewhere show; before onCreateView the adapter is null and updateCursor would
     * fail on it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter!=null) {
            updateCursor(null,this.parent,this.sheek_id,0);
            updateViews();
        }
    }

    @Override
    public void onPause() {
     
        super.onPause();
    }

    /**
     * The cast to Communicator throws ClassCastException if the hosting activity does not
     * implement it.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof  Activity){
            this.activity = (Activity) activity;
            this.communicator = (Communicator) this.activity;
        }
    }

    /**
     * Sets the support Fragment's private mChildFragmentManager field to null by reflection; if
     * the field is absent or cannot be set, the exception is ignored and detach completes
     * normally.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {}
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

        activity =this.getActivity();
        // Wrapping the activity in AppTheme gives the inflated layout and adapter rows that theme
        // whatever the activity's own theme is.
        context = new ContextThemeWrapper(activity, R.style.AppTheme);

        // On first creation lv is still null, so the header is inflated with no parent and is not
        // attached; addHeaderView attaches it below.
        header = (ViewGroup)inflater.inflate(R.layout.headlistbar2, lv, false);
        headTvName = (TextView) header.findViewById(R.id.headTvName);
        Typeface face= Typeface.createFromAsset(context.getAssets(), "fonts/geezapro.ttf");
        headTvName.setTypeface(face);


        // Only the fragment layout uses the themed inflater; the header above was inflated with
        // the original one.
        inflater = inflater.cloneInContext(context);
        View v = inflater.inflate(R.layout.fragment_tab2, container, false);
        // Level ends at 1, the depth at which getBack finishes the activity; parent 0 selects the
        // top folder.
        this.level = 0;
        this.level++;
        this.parent = 0;

        // prefer the id passed to the activity, fall back to the last saved one
        try {
            Intent intent = activity.getIntent();
            // With no extras at all, getExtras() returns null and the exception sends control to
            // the preferences fallback; extras without the key give 162 directly.
            sheek_id = intent.getExtras().getInt("sheek_id",162);
        } catch (Exception e) {
            if(context != null)
                sheek_id = context.getSharedPreferences("islamicSh",Context.MODE_PRIVATE).getInt("sheek_id",162);
        }

        // The shared database in MyApplication is opened lazily by whichever fragment is created
        // first.
        if(MyApplication.db==null)
            MyApplication.db =  DatabaseHelper.getInstance(context).getMyWritableDatabase();
        // The first query uses no text, parent 0 and mode 0, so the list opens on the top folder
        // for sheek_id.
        adapter = new getCoursesDataAdapter(context, CursorsData.getCursor(MyApplication.db,null,this.sheek_id,0,0), false,MyApplication.db);
        // The list's text filter runs this provider; it reads the sheek_id field at filter time
        // but always asks for parent 0, so a filtered list comes from the top level whichever
        // folder is shown.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
               if (constraint != null)
                   return CursorsData.getCursor(MyApplication.db, constraint.toString(),sheek_id,0,0);
                return CursorsData.getCursor(MyApplication.db, null,sheek_id,0,0);
            }
        });

        lv = (ListView) v.findViewById(R.id.SheekNamesListView1);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        lv.addHeaderView(header, null, false);
        lv.setAdapter(adapter);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * changeCursor closes the previous cursor; the adapter must already exist, so this can only
     * run after onCreateView.
     */
    public void updateCursor( String str, int parent, int sheek_id,int mode){
        Cursor cursor=CursorsData.getCursor(MyApplication.db,str,sheek_id,parent,mode);
        adapter.changeCursor(cursor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Cursor c = adapter.getCursor();
        // moveToFirst also returns false for an empty cursor, so nothing happens when the list has
        // no rows.
        if (c != null && c.moveToFirst()) {

                // ListView positions include the header; for example, with one header, tapping the
                // third row (position 2) selects cursor row 1, and a negative result means the
                // header itself.
                position -= lv.getHeaderViewsCount();
                if (position >= 0) {
                    c.moveToPosition(position);
                    String oldUrl = c.getString(c.getColumnIndex("url"));
                    // The same host-prefix rewrite is applied when building the playlist and when
                    // sharing; URLs without that exact prefix pass unchanged.
                    oldUrl = oldUrl.replace("http://audio.", "http://audio3.");
                    // a "#" url marks a folder entry: descend into it
                    if (oldUrl.equals("#")) {
                        // Opening a folder takes both sheek_id and parent from the clicked row;
                        // level is raised before the check, so the first descent from level 1
                        // reaches 2 and saves tempParent and tempTitle.
                        sheek_id = c.getInt(c.getColumnIndex("sheek_id"));
                        this.parent = c.getInt(c.getColumnIndex("_id"));
                        this.level++;
                        if (headTvName != null)
                            headTvName.setText(c.getString(c.getColumnIndex("title")) + " - " + c.getString(c.getColumnIndex("name")));

                        if (level == 2) {
                            tempParent = this.parent;
                            tempTitle =c.getString(c.getColumnIndex("title")) + " - " + c.getString(c.getColumnIndex("name"));
                        }
                        updateCursor(null, this.parent, this.sheek_id, 0);
                        if (lv != null) {
                            lv.smoothScrollToPosition(0);
                        }
                    } else {
                        // UtilFunctions.id receives the clicked row's _id before the loop moves
                        // the cursor away from it.
                        ArrayList<MediaItem> songs = new ArrayList<>();
                        UtilFunctions.id = c.getInt(c.getColumnIndex("_id"));
                        if (c.moveToFirst()) {
                            // Walks every row of the current cursor from the first, so each
                            // MediaItem's index in songs equals its cursor row, and the
                            // header-adjusted position passed to StartPlayer points at the clicked
                            // entry.
                            do {
                                String storedUrl = c.getString(c.getColumnIndex("url"));
                                String data = storedUrl.replace("http://audio.", "http://audio3.");
                                String title = c.getString(c.getColumnIndex("title"));
                                // Album and composer are fixed text, and duration and albumId stay
                                // 0 for every item.
                                String album = "القرآن الكريم - صوت";
                                String artist = c.getString(c.getColumnIndex("name"));
                                String composer = "    مكتبة";
                                long duration = 0, albumId = 0;
                                int ID = c.getInt(c.getColumnIndex("_id"));

                                MediaItem songData = new MediaItem();
                                songData.setID(ID);
                                songData.setTitle(title);
                                songData.setAlbum(album);
                                songData.setArtist(artist);
                                songData.setDuration(duration);
                                songData.setPath(data);
                                songData.setAlbumId(albumId);
                                songData.setComposer(composer);
                                songs.add(songData);
                            } while (c.moveToNext());
                        }

                        // songs is non-empty here because moveToFirst succeeded; only communicator
                        // can stop the hand-off.
                        if (songs.size() > 0 && communicator != null) {
                            // hand the playlist to the player
                            communicator.StartPlayer(songs, position);
                            updateViews();
                        }
                    }
                }

        }
    }

    /**
     * invalidateViews rebinds the visible rows so they reflect the adapter's current cursor.
     */
    public void updateViews(){
        if (lv != null) {
            lv.invalidate();
            lv.invalidateViews();
        }
    }

    /**
     * Steps back one level: at level 1 it closes the activity, at 2 it returns to parent 0, at 3
     * to the saved level 2 folder. The sheek_id read from the current row (for an empty folder, the
     * one it was opened with) is what the reload uses.
     */
    public void getBack(int mode){

        Cursor c = adapter.getCursor();
        if (c != null) {
            // This local copy shadows the field, so the reload uses the id of the listed rows
            // while the field keeps its value.
            int sheek_id = c.moveToFirst() ? c.getInt(c.getColumnIndex("sheek_id")) : this.sheek_id;
            if(headTvName != null)
                headTvName.setText("السور");
            if(level==1)
                activity.finish();
            else if(level == 2) {
                this.parent = 0;
                updateCursor(null, 0, sheek_id,mode);
            }
            else if(level ==3){
                this.parent = tempParent;
                if(headTvName != null) {
                    if(tempTitle.isEmpty()) tempTitle = "السور";
                    headTvName.setText(tempTitle);
                }
                updateCursor(null,tempParent,sheek_id,mode);
            }
            // Level drops after the reload, so stepping back from level 2 leaves level 1, and the
            // next call finishes the activity.
            level--;
        }
        else{
            // With no cursor, only the level drops, and a null filter makes the provider reload
            // parent 0.
            level--;
            adapter.getFilter().filter(null);
        }


    }

    /**
     * Links the tagged row to a group, or unlinks it. A non-zero gl_id means the row is already
     * linked, so that groups_lectures_table row is deleted; otherwise a dialog offers every group
     * except group_id 1, and confirming moves an existing link or inserts a new one.
     */
    public void favortie(View v){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("spinnerFav", Context.MODE_PRIVATE);
        // Spinner position saved at the last confirmation, used to preselect the same group.
        final int selecteditem =sharedPreferences.getInt("id",0);

        Cursor cursor = this.adapter.getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            // bindView-style tag holding the row's cursor position.
            int index = (int) v.getTag();

            cursor.moveToPosition(index);

            int gl_id = cursor.getInt(cursor.getColumnIndex("gl_id"));
            if (gl_id != 0) {
                MyApplication.db.execSQL("delete from groups_lectures_table where _id =? ;", new Object[]{cursor.getInt(cursor.getColumnIndex("gl_id"))});
                updateCursor(searchText,this.parent, sheek_id, 0);
            } else {

                final int course_id = cursor.getInt(cursor.getColumnIndex("_id"));
                LayoutInflater li = activity.getLayoutInflater();
                View promptView = li.inflate(R.layout.selectgroupname, null);

                // group_id is aliased to _id because SimpleCursorAdapter requires an _id column.
                String sql = "SELECT group_id as _id, group_name FROM groups_table where group_id != 1";
                final Cursor c = MyApplication.db.rawQuery(sql, null);

                String[] from = {"group_name"};
                int[] to = {android.R.id.text1};

                SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_spinner_item, c, from, to, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                adapter.setViewResource(R.layout.spinner_item);
                final Spinner groupSpinner = (Spinner) promptView.findViewById(R.id.spinnerGetGroupsName);
                groupSpinner.setAdapter(adapter);
                try {
                    // A saved position past the current group count, for example after groups were
                    // removed, falls back to the first entry.
                    if (selecteditem < groupSpinner.getCount())
                        groupSpinner.setSelection(selecteditem);
                    else groupSpinner.setSelection(0);
                } catch (IllegalStateException ex) {
                    groupSpinner.setSelection(0);
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                alertDialogBuilder.setView(promptView);

                // set dialog message
                alertDialogBuilder.setCancelable(false)
                        .setTitle("اختيار المجموعة")
                        .setMessage("الرجاء اختيار المجموعة من القائمة")
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // getSelectedItem returns the adapter's cursor c moved to the
                                // selected row, so groupRow and c are the same object.
                                Cursor groupRow = (Cursor) groupSpinner.getSelectedItem();
                                if (groupRow != null) {
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("spinnerFav", Context.MODE_PRIVATE).edit();
                                    editor.putInt("id", groupSpinner.getSelectedItemPosition());
                                    editor.apply();

                                    int isAlready = 0;
                                    // count(*) always yields one row, so isAlready holds the
                                    // number of links this lecture already has.
                                    Cursor countCursor = MyApplication.db.rawQuery("select count(*) as isalready from groups_lectures_table where lecture_id =?", new String[]{String.valueOf(course_id)});
                                    countCursor.moveToFirst();
                                    if (countCursor.getCount() > 0)
                                        isAlready = countCursor.getInt(countCursor.getColumnIndex("isalready"));
                                    if (isAlready > 0) {
                                        MyApplication.db.execSQL("update groups_lectures_table set group_id =? where lecture_id =?", new Object[]{groupRow.getInt(groupRow.getColumnIndex("_id")), course_id});
                                    } else
                                        MyApplication.db.execSQL("insert into groups_lectures_table values(null,?,?)", new Object[]{groupRow.getInt(groupRow.getColumnIndex("_id")), course_id});
                                    countCursor.close();
                                    groupRow.close();
                                    // parent here is the fragment's field, since onClick's own
                                    // parameters are dialog and id.
                                    updateCursor(searchText,parent, sheek_id, 0);
                                }
                                c.close();

                            }
                        })
                        .setNegativeButton("الغاء الامر", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling closes the group cursor and saves nothing.
                                c.close();
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alert = alertDialogBuilder.create();

                // show it

                alert.show();

            }
        }

    }
    /**
     * Shares the tagged row as plain text: its title, name, rewritten url and a store link built
     * from the applink string resource, through a system chooser.
     */
    public void ShareLecture(View v){
        Cursor cursor = adapter.getCursor();
        if(cursor != null && cursor.moveToFirst()){
            int index = (int) v.getTag();
            cursor.moveToPosition(index);
            String url = cursor.getString(cursor.getColumnIndex("url"));
            url = url.replace("http://audio.", "http://audio3.");
            String sheek_name = cursor.getString(cursor.getColumnIndex("name"));
            String title = cursor.getString(cursor.getColumnIndex("title"));

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    title + "\n\n" + "للشيخ: " + sheek_name + "\n\n" + url + "\n\n" +
                            "https://play.google.com/store/apps/details?id=" + context.getResources().getString(R.string.applink));
            context.startActivity(Intent.createChooser(sendIntent,"مشاركة عبر"));
        }
    }


}
