/*
 * Lists lectures from the shared database in a ListView, plays the tapped lecture along with the
 * rest of the list through the host activity, and keeps the isDownloaded flags in step with files
 * on external storage. onCreateView opens MyApplication.db if needed and builds the adapter on a
 * query with option 2. openAndQueryDatabase then binds that adapter to the list and wires the
 * rescan button, so the adapter must already exist when it runs. updateCursor swaps in a fresh
 * query when the tab becomes visible, after a rescan and after a removal, and updateViews redraws
 * the rows.
 */
package quaritia.mnf.quranvoice;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import quaritia.mnf.quranvoice.CursorAdapter.CursorsData;
import quaritia.mnf.quranvoice.CursorAdapter.getDownloadedDataAdapter;
import quaritia.mnf.quranvoice.Player.Communicator;
import quaritia.mnf.quranvoice.Player.MediaItem;
import quaritia.mnf.quranvoice.Player.UtilFunctions;
import quaritia.mnf.quranvoice.util.DatabaseHelper;

public class Tab33Fragment extends Fragment implements AdapterView.OnItemClickListener{
	/**
	 * Themed wrapper built in onCreateView. openAndQueryDatabase and RemoveLecture read assets and
	 * resources through it, so both need onCreateView to have run first.
	 */
	public Context context;
	public ListView lv;
    /**
     * Holds the host activity itself; onAttach casts it, so a host that does not implement
     * Communicator fails there with a ClassCastException.
     */
    private Communicator communicator;
	Activity activity;
    public getDownloadedDataAdapter adapter;
    /**
     * Search text passed to each visibility and removal refresh; null asks CursorsData for an
     * unfiltered list, as the initial query in onCreateView does.
     */
    private String searchText =null;

	/**
	 * update list when this tab is visible
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // The visibility hint can arrive before the first onCreateView, while adapter is still
	    // null, so the refresh is skipped until the adapter exists.
	    if (isVisibleToUser && adapter!=null) {
	        // Refresh tab data:
	    	updateCursor(searchText, 2);
	    	updateViews();
	    }
	}
	public void updateViews(){
		if (lv!=null){
			lv.invalidateViews();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity){
			this.activity=(Activity) activity;
			 communicator=(Communicator) this.activity;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
	    try {
	        // Clears the support Fragment's private mChildFragmentManager field by reflection once
	        // the fragment is detached; if the field is absent or cannot be set, the exception is
	        // swallowed and detach goes on.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	    } catch (IllegalAccessException e) {
	    }
	}

	private void updateList() {
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Needs adapter and context already set by onCreateView. A SQLiteException here is only
	 * logged, and whatever setup comes after the throwing step is left undone.
	 */
	private void openAndQueryDatabase(LayoutInflater inflater, View v) {

		try {
			Typeface face = Typeface.createFromAsset(context.getAssets(),
					"fonts/geezapro.ttf");
			
			
			final Button btnUpdateFiles=(Button) v.findViewById(R.id.btnUpdateFiles);
			btnUpdateFiles.setTypeface(face);
			// Marks lectures whose files are found on storage as downloaded
			btnUpdateFiles.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each subfolder of ProgLocation except temp is looked up by name as a row in
					// sheek_names_table. For example, file 012.ish in folder X gives the base name
					// 012, and the update marks X's lectures whose url contains /012.mp3 as
					// downloaded. A name whose only dot is its first character, such as .nomedia,
					// has pos 0 and is skipped.
					String Directory=getResources().getString(R.string.ProgLocation);
					File progFolder=new File(Environment.getExternalStorageDirectory()+Directory);
					File[] fList = progFolder.listFiles();
					if (fList!=null){
						for (File inFile:fList){
							if (inFile.isDirectory() && !inFile.getName().equals("temp")){
								Directory = inFile.getPath();
								File sheekFolder = new File(Directory);
								File [] sheekFiles = sheekFolder.listFiles();
								if (sheekFiles!=null){
									for (File aFile: sheekFiles){
										String name=aFile.getName();
										
										int pos = name.lastIndexOf(".");
										if (pos > 0) {
										    name = name.substring(0, pos);
										    Cursor cursor = MyApplication.db.rawQuery("select id as sheek_id from sheek_names_table where name =?;", new String[] {inFile.getName()});
											// A folder name with no row in sheek_names_table gives an
											// empty cursor, and its files are skipped.
											if (cursor.moveToFirst())
												MyApplication.db.execSQL("update sheek_lectures_table set isDownloaded ='true' where sheek_id =? and url like ? ;",new String[] {String.valueOf(cursor.getInt(cursor.getColumnIndex("sheek_id"))), "%/"+name+".mp3"+"%"});
											cursor.close();
										}
										
									}
								}
							}
						}
					}
					// A rescan always refreshes with no search text, whatever searchText holds.
					updateCursor(null, 2);
				    updateViews();
				}
			});
			

			lv = (ListView) v.findViewById(R.id.SheekNamesListView1);
			lv.setFastScrollEnabled(true);
			
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(this);
			
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        activity =getActivity();
        context = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
		View v = inflater.cloneInContext(context).inflate(R.layout.fragment_tab33, container, false);
		
		if (MyApplication.db==null) MyApplication.db =DatabaseHelper.getInstance(context).getMyWritableDatabase();
		// The initial query, the filter provider and every refresh all pass option 2, so the
		// queries differ only in their search text.
		adapter = new getDownloadedDataAdapter(context,CursorsData.getCursor(MyApplication.db,null, 0,0,2), false,MyApplication.db);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence str) {
				if (str!=null){
					return CursorsData.getCursor(MyApplication.db,str.toString(),0,0,2);
				}else{
					return CursorsData.getCursor(MyApplication.db,null,0,0,2);
				}
			}
		});
		
	    openAndQueryDatabase(inflater,v);
	    return v;
	}

	@Override
	public void onItemClick(AdapterView <?> parent, View view, int rowPosition,
			long rowId) {
		
		// Header rows shift positions: with one header, tapping row 3 gives position 2, the third
		// cursor row. A tap on a header gives a negative value and is ignored.
		int position = rowPosition - lv.getHeaderViewsCount();
		if (position>=0){

		Cursor c=adapter.getCursor();
		if (c!=null){
			if (!c.moveToFirst())
				return;
			c.moveToPosition(position);

		// The tapped row's _id is kept in UtilFunctions.id before the cursor is rewound for the
		// playlist loop.
		UtilFunctions.id=c.getInt(c
				.getColumnIndex("_id"));
		
		// The playlist holds every row of the cursor, not only the tapped one, so position also
		// serves as the start index passed to StartPlayer.
		ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
		
		if (c.moveToFirst()) {
			   do {
					String data = c.getString(c.getColumnIndex("url"));
			        data = data.replace("http://audio.", "http://audio3.");
			      
				    MediaItem songData = new MediaItem();
		            songData.setID(c.getInt(c.getColumnIndex("_id")));
		            songData.setTitle(c.getString(c.getColumnIndex("title")));
		            songData.setAlbum("القرآن الكريم - صوت");
		            songData.setArtist(c.getString(c.getColumnIndex("name")));
		            songData.setDuration(0);
		            songData.setPath(data);
		            songData.setAlbumId(0);
		            songData.setComposer("    مكتبة");
		            songs.add(songData);
			   } while (c.moveToNext());
			}
		
		if(songs.size()>0) {
		communicator.StartPlayer(songs, position);
		updateViews();
		}
		}
		}

	}

	public void updateCursor(String nameToSearchFor,int Options) {
		Cursor cursor = CursorsData.getCursor(MyApplication.db, nameToSearchFor,0,0,Options);
		adapter.changeCursor(cursor);
	}

	/**
	 * The clicked view's tag must hold the row position as an Integer, because it is cast straight
	 * to one.
	 */
	public void RemoveLecture(View V) {
		int pos=(Integer) V.getTag();
		Cursor cursor= adapter.getCursor();
		if (cursor!=null){
			if (!cursor.moveToFirst())
				return;
			cursor.moveToPosition(pos);
			int _id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			String sheek_name = cursor.getString(cursor
					.getColumnIndex("name"));
			String url = cursor.getString(cursor
					.getColumnIndex("url"));
			url = url.replace("http://audio.", "http://audio3.");
			try {

				// The local path is derived from the url. For .../abc.mp3 the name is abc, and the
				// file deleted is external storage + ProgLocation + reciter name + /abc.ish,
				// inside the same folders the rescan walks. The flag below is reset whether or not
				// a file existed.
				String fileName = url
						.substring(
								url.lastIndexOf('/') + 1,
								url.length());
				String fileNameWithoutExtn = fileName
						.substring(
								0,
								fileName
										.lastIndexOf('.'));
				String progLocation = context
						.getResources()
						.getString(R.string.ProgLocation);
				File file = new File(
						Environment
								.getExternalStorageDirectory()
								.getAbsolutePath()
								+ progLocation
								+ sheek_name
								+ "/"
								+ fileNameWithoutExtn
								+ ".ish");
				file.delete();

			} catch (Resources.NotFoundException e) {
			}

			MyApplication.db
			.execSQL("update sheek_lectures_table set isDownloaded='false' where id="
					+ _id);
			updateCursor(searchText,2);
		}

		}
}
