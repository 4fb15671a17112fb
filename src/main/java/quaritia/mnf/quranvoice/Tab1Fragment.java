/*
 * Lists rows of sheek_names_table with a search filter and a favourite toggle, and opens
 * SlidingTabItemsActivity2 for the tapped row. The static getCursor runs either a LIKE search or
 * the full query, and both set the shared static orderyby from sort first. Because sort,
 * searchText and the adapter are static, every instance and the filter provider share them.
 * bindView tags each favourite icon with its cursor position, which favortie uses to flip isFav
 * and reload. A tap writes the chosen id to "islamicSh" preferences and the intent extras, the
 * same key Tab11Fragment reads back.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import quaritia.mnf.quranvoice.util.DatabaseHelper;

public class Tab1Fragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Order clause for both queries; the default puts rows whose isFav text is "true" first, and
     * sort values other than 3, 4 or 5 keep whatever was set last.
     */
    static String orderyby = " isFav desc";
    /**
     * Reused by onItemClick and favortie when they requery; this class never assigns it.
     */
    public static String searchText = null;
    /**
     * Read by every query, so changing it affects the next requery or filter in every instance.
     */
    public static int sort=1;
    ListView lv ;
    Context contextThemeWrapper;
    Activity activity;
    /**
     * Static, so the adapter from the newest view is the one every instance and favortie act on.
     */
    public static getDataFromCursorAdapter adapter;


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
   public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof  Activity)
        this.activity =(Activity) activity;
    }
    /**
     * Clears the private child fragment manager field by reflection; if that fails, the exception
     * is ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity =this.getActivity();
        contextThemeWrapper = new ContextThemeWrapper(activity, R.style.AppTheme);
        View v = inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_tab1, container, false);

        if(MyApplication.db==null)
            MyApplication.db =  DatabaseHelper.getInstance(contextThemeWrapper).getMyWritableDatabase();
        // Written to the static field, so the adapter from the newest view replaces any earlier
        // one, whose cursor is closed first.
        if (adapter != null) adapter.changeCursor(null);
        adapter = new getDataFromCursorAdapter(contextThemeWrapper, getCursor(MyApplication.db,null,sort,activity), false);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint != null)
                    return getCursor(MyApplication.db, constraint.toString(),sort,activity);
                return getCursor(MyApplication.db, null,sort,activity);
            }
        });
        // The header is inflated with the unthemed inflater and is not attached; addHeaderView
        // attaches it below.
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.headlistbar, lv, false);

        TextView headTvName = (TextView) header.findViewById(R.id.headTvName);
        Typeface face= Typeface.createFromAsset(contextThemeWrapper.getAssets(), "fonts/geezapro.ttf");
        headTvName.setTypeface(face);
        lv = (ListView) v.findViewById(R.id.SheekNamesListView);
        // The non-selectable header shifts list positions by one relative to cursor rows.
        lv.addHeaderView(header, null, false);
        lv.setAdapter(adapter);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this);

        return v ;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Cursor cursor = adapter.getCursor();
        if(cursor != null && cursor.moveToFirst()) {
            SharedPreferences.Editor editor = contextThemeWrapper.getSharedPreferences("islamicSh", Context.MODE_PRIVATE).edit();
            // If the cursor holds no rows, it is replaced by a fresh query using searchText when
            // set.
            if (cursor.getCount() <= 0) {
                if (searchText != null) {
                    cursor = getCursor(MyApplication.db, searchText,sort,activity);
                } else {
                    cursor = getCursor(MyApplication.db, null,sort,activity);
                }
                adapter.changeCursor(cursor);
            }
            // The header count is subtracted to reach the cursor row; for example, tapping the
            // first name (position 1) with one header reads row 0.
            cursor.moveToPosition(position - this.lv.getHeaderViewsCount());


            // _id is the table's id column under its alias.
            int sheek_id = cursor.getInt(cursor.getColumnIndex("_id"));
            editor.putInt("sheek_id", sheek_id);
            // Every new choice resets lastplayed to -1.
            editor.putInt("lastplayed",-1);
            editor.apply();

            Intent intent = new Intent(contextThemeWrapper, SlidingTabItemsActivity2.class);
            // If the target activity is already in the task, the activities above it are closed
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("sheek_id", sheek_id);
            startActivity(intent);
        }
    }

    /**
     * Flips the tagged row's isFav between the texts "true" and "false". The icon changes at once,
     * then a requery with searchText and the current sort replaces the cursor so rows reorder when
     * favourites sort first.
     */
    public void favortie(View v){

        Cursor cursor = adapter.getCursor();
        if(cursor != null && cursor.moveToFirst()) {
            int index = (int) v.getTag();
            cursor.moveToPosition(index);

            int sheek_id = cursor.getInt(cursor.getColumnIndex("_id"));
            String isFav = cursor.getString(cursor.getColumnIndex("isFav"));

            Log.e("fav", "fav: " + isFav);
            Log.e("sheek_id", "sheek_id: " + sheek_id);

            // v is the icon itself, and findViewById matches a view's own id, so fav is v.
            ImageView fav = (ImageView) v.findViewById(R.id.favImageView);
            if(isFav.equals("false")){
                fav.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.fav));
                MyApplication.db.execSQL("update sheek_names_table set isFav='true' where id="+sheek_id);
            }
            else{
                fav.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.fav_gray));
                MyApplication.db.execSQL("update sheek_names_table set isFav='false' where id="+sheek_id);

            }
           cursor = getCursor(MyApplication.db,searchText,sort,activity);
              adapter.changeCursor(cursor);


        }


    }


    /**
     * newView inflates sheeknameslist for each row and bindView fills it; the typeface is loaded
     * once per adapter, not on every bind.
     */
    class getDataFromCursorAdapter extends CursorAdapter implements Filterable {

        Typeface tf;
        /**
         * Overwritten on every bind, so it only holds the most recently bound row's title view.
         */
        TextView txt_titels;

        public getDataFromCursorAdapter(Context context, Cursor c, boolean autoRequery)
        {
            super(context, c, autoRequery);
            tf = Typeface.createFromAsset(context.getAssets(),"fonts/geezapro.ttf");

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater li = LayoutInflater.from(context);
            return li.inflate(R.layout.sheeknameslist, parent, false);

        }



        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {

            txt_titels = (TextView) view.findViewById(R.id.textView);
            ImageView favImageView = (ImageView) view.findViewById(R.id.favImageView);
            txt_titels.setTypeface(tf);
            txt_titels.setText(cursor.getString(cursor.getColumnIndex("name")));

            // Any isFav text other than "true" shows the grey icon.
            if(cursor.getString(cursor.getColumnIndex("isFav")).equals("true")){
                favImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.fav));
            }
            else{
                favImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.fav_gray));

            }
            // the row position is read back in favortie()
            favImageView.setTag(cursor.getPosition());
            // Each bind installs a new listener, so a recycled row calls favortie with its current
            // row position.
            favImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favortie(v);
                }
            });
        }


    }
    /**
     * Repeats onCreateView's adapter and list setup, but if opening or querying the database
     * throws SQLiteException it logs the error and returns v as given.
     */
    private View openAndQueryDatabase(LayoutInflater inflater, View v) {


        try {

            if(MyApplication.db==null)
                MyApplication.db =  DatabaseHelper.getInstance(contextThemeWrapper).getMyWritableDatabase();
            adapter = new getDataFromCursorAdapter(contextThemeWrapper, getCursor(MyApplication.db,null,sort,activity), false);
            adapter.setFilterQueryProvider(new FilterQueryProvider() {
                @Override
                public Cursor runQuery(CharSequence constraint) {
                    if (constraint != null)
                        return getCursor(MyApplication.db, constraint.toString(),sort,activity);
                    return getCursor(MyApplication.db, null,sort,activity);
                }
            });
            ViewGroup header = (ViewGroup)inflater.inflate(R.layout.headlistbar, lv, false);

            TextView headTvName = (TextView) header.findViewById(R.id.headTvName);
            Typeface face= Typeface.createFromAsset(contextThemeWrapper.getAssets(), "fonts/geezapro.ttf");
            headTvName.setTypeface(face);
            lv = (ListView) v.findViewById(R.id.SheekNamesListView);
            lv.addHeaderView(header, null, false);
            lv.setAdapter(adapter);
            lv.setTextFilterEnabled(true);
            lv.setOnItemClickListener(this);



        } catch (SQLiteException se) {
            Log.e(getClass().getSimpleName(), "Could not create or Open the database");
        }

        return v;
    }
    /**
     * Sorts 3 and 4 give descending and ascending name order, as in getSheekNamesStr; 5 puts
     * favourites first, since "true" sorts after "false" as text.
     */
    private static Cursor getSheekNamesAll(SQLiteDatabase db,int sort,Activity activity) {
        if(sort==3){
            Tab1Fragment.orderyby = " name desc";
        }else if(sort==4){
            Tab1Fragment.orderyby = " name Asc";
        }else if(sort==5){
            Tab1Fragment.orderyby = " isFav desc";
        }

        // id is aliased to _id because CursorAdapter requires that column; with no selection,
        // every row is returned.
        return db.query("sheek_names_table", new String[] {"id as _id", "name", "lectNumbers", "isFav"},
                null, null, null, null, Tab1Fragment.orderyby);
    }
    /**
     * The search matches any part of the name, in the same orders as getSheekNamesAll.
     */
    private static Cursor getSheekNamesStr(SQLiteDatabase db,String str,int sort,Activity activity) {
        if(sort==3){
            Tab1Fragment.orderyby = " name desc";
        }else if(sort==4){
            Tab1Fragment.orderyby = " name Asc";
        }else if(sort==5){
            Tab1Fragment.orderyby = " isFav desc";
        }

        // str is bound as an argument with % on both sides, so "ab" becomes "%ab%"; any % or _
        // inside str still acts as a wildcard.
        return db.query("sheek_names_table", new String[] { "id as _id", "name", "lectNumbers", "isFav"  },
                "name" + " LIKE ?", new String[] { "%" + str + "%" }, null, null, Tab1Fragment.orderyby);
    }

    /**
     * A null or empty str returns the full list, so clearing the filter text shows every row
     * again.
     */
    public static Cursor getCursor(SQLiteDatabase db,String str,int sort,Activity activity){

        if(str != null && str.length() != 0)
            return getSheekNamesStr(db,str,sort,activity);
        return getSheekNamesAll(db,sort,activity);

    }



}
