/*
 * Drives the player from UI actions through static shared state. Play and pause post a string to
 * PLAY_PAUSE_HANDLER. Track steps read and write the list and index in PlayerConstants for the
 * list picked by UtilFunctions.CurrentFragmentID. A step runs only while QuranIService is running:
 * it cancels the service timer, moves the index past items whose path is "#", and posts to
 * SONG_CHANGE_HANDLER. Toggling shuffle updates the service flag and persists it.
 */
package quaritia.mnf.quranvoice.Player;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import java.util.ArrayList;

import quaritia.mnf.quranvoice.R;

public class Controls {
	static String LOG_CLASS = "Controls";	
	
	public static void playControl(Context context) {
		// The message carries the localized resource text itself rather than a numeric code.
		sendMessage(context.getResources().getString(R.string.play));
	}

	public static void pauseControl(Context context) {
		sendMessage(context.getResources().getString(R.string.pause));
	}

	private static ArrayList<MediaItem> getList() {
		// Fragment ID 2 maps to Courses, 1 to Favorite and 0 to Downloaded. Null is returned for
		// any other ID, or when the stored index is greater than the list size.
		ArrayList<MediaItem> Voice_LISTS = null;
		if(UtilFunctions.CurrentFragmentID == 2){
			if(PlayerConstants.Courses_LIST.size() >= PlayerConstants.Courses_NUMBER)
				Voice_LISTS = PlayerConstants.Courses_LIST;
		}else if(UtilFunctions.CurrentFragmentID == 1){
			if(PlayerConstants.Favorite_LIST.size() >= PlayerConstants.Favorite_NUMBER)
				Voice_LISTS = PlayerConstants.Favorite_LIST;
		}else if(UtilFunctions.CurrentFragmentID == 0){
			if(PlayerConstants.Downloaded_LIST.size() >= PlayerConstants.Downloaded_NUMBER)
				Voice_LISTS = PlayerConstants.Downloaded_LIST;
		}
		return Voice_LISTS;
	}
	/**
	 * Writes the index only when the current index is at most the list size, the same guard
	 * getList and getNumber use. The new value itself is not range-checked, which lets the wrap
	 * steps store list.size() or -1.
	 */
	private static void setNumber(int Number) {		
		if(UtilFunctions.CurrentFragmentID == 2){
			if(PlayerConstants.Courses_LIST.size() >= PlayerConstants.Courses_NUMBER)
				PlayerConstants.Courses_NUMBER = Number;
		}else if(UtilFunctions.CurrentFragmentID == 1){
			if(PlayerConstants.Favorite_LIST.size() >= PlayerConstants.Favorite_NUMBER)
				PlayerConstants.Favorite_NUMBER = Number;
		}else if(UtilFunctions.CurrentFragmentID == 0){
			if(PlayerConstants.Downloaded_LIST.size() >= PlayerConstants.Downloaded_NUMBER)
				PlayerConstants.Downloaded_NUMBER = Number;
		}
	}
	private static int getNumber(){
		// Returned when no list matches the current fragment ID or when the size guard fails.
		int Voice_Number = 2;
		if(UtilFunctions.CurrentFragmentID == 2){
			if(PlayerConstants.Courses_LIST.size() >= PlayerConstants.Courses_NUMBER)
				Voice_Number = PlayerConstants.Courses_NUMBER;
		}else if(UtilFunctions.CurrentFragmentID == 1){
			if(PlayerConstants.Favorite_LIST.size() >= PlayerConstants.Favorite_NUMBER)
				Voice_Number = PlayerConstants.Favorite_NUMBER;
		}else if(UtilFunctions.CurrentFragmentID == 0){
			if(PlayerConstants.Downloaded_LIST.size() >= PlayerConstants.Downloaded_NUMBER)
				Voice_Number = PlayerConstants.Downloaded_NUMBER;
		}
		return Voice_Number;
	}
	
	/**
	 * True when some item's path is not "#", so stepping and wrapping over "#" items ends.
	 */
	private static boolean hasPlayable(ArrayList<MediaItem> list) {
		for (MediaItem item : list)
			if (!item.getPath().equals("#"))
				return true;
		return false;
	}

	public static void playNextControl(Context context) {
		ArrayList<MediaItem> list = getList();
		boolean isServiceRunning = UtilFunctions.isServiceRunning(QuranIService.class.getName(), context);
		// Unlike the two wrapping steps, this one does not check hasPlayable, and it stops at the
		// last index instead of wrapping.
		if ( isServiceRunning && list != null && list.size() > 0 ) {
			int getNum = getNumber();
			// Cancels the service timer, if one is set, before any index change, even when no step
			// is then taken.
			if(QuranIService.timer != null ) QuranIService.timer.cancel();
			if (  list.size() > 0 ) {
				// Each recursive call steps over one "#" item. With paths [a, #, #, b] at index 0,
				// it sets 1, then 2, then reaches 3 and posts the change. With [a, #, #] it stops
				// on index 2 without posting.
				if(getNumber() < list.size()-1) {
					// items with path "#" are skipped
					if (  !list.get(getNumber()+1).getPath().equals("#") ) {
						
						getNum++;
						setNumber(getNum);

						if(PlayerConstants.SONG_CHANGE_HANDLER!=null)
						PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
					}else{
						
						getNum++;
						setNumber(getNum);
						playNextControl(context);
					}
				}
			}
			// Cleared even when the index did not move.
			PlayerConstants.SONG_PAUSED = false;
		}
	}

	public static void shuffleOnOff(Context context, Button btnShuffle){
		if(QuranIService.isShuffle){
			btnShuffle.setBackgroundResource(R.mipmap.shuffle_white);
			QuranIService.isShuffle = false;
		}else{
			btnShuffle.setBackgroundResource(R.mipmap.shuffle_green);
			QuranIService.isShuffle = true;
		}
		// Saved under "isShuffle" in the "shufflereplay" preferences; apply writes to disk in the
		// background.
		SharedPreferences prf = context.getSharedPreferences("shufflereplay", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prf.edit();
		edit.putBoolean("isShuffle", QuranIService.isShuffle);
		edit.apply();
	}
	
	public static void nextControl(Context context) {
		ArrayList<MediaItem> list = getList();
		boolean isServiceRunning = UtilFunctions.isServiceRunning(QuranIService.class.getName(), context);
		// Steps to the lower index. hasPlayable must hold here, because the wrap at index 0
		// recurses until it finds a non-"#" item and would otherwise never stop.
		if ( isServiceRunning && list != null && list.size() > 0 && hasPlayable(list) ) {
			int getNum = getNumber();
			if(QuranIService.timer != null ) QuranIService.timer.cancel();
			if (list.size() > 0){
				if(getNum>0){
					if (!list.get(getNum-1).getPath().equals("#")) {
						
						getNum--;
						setNumber(getNum);
						if(PlayerConstants.SONG_CHANGE_HANDLER!=null)
							PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
					}else{

						getNum--;
						setNumber(getNum);
						nextControl(context);
					}
				}else{
					// wrap around to the end of the list
					setNumber(list.size());
					nextControl(context);
				}
			}
			PlayerConstants.SONG_PAUSED = false;
		}
	}

	public static void previousControl(Context context) {
		ArrayList<MediaItem> list = getList();
		boolean isServiceRunning = UtilFunctions.isServiceRunning(QuranIService.class.getName(), context);
		// Steps to the higher index and wraps to the start after the last item; the hasPlayable
		// check ends the recursion, as in nextControl.
		if ( isServiceRunning && list != null && list.size() > 0 && hasPlayable(list) ) {
			int getNum = getNumber();
			if(QuranIService.timer != null ) QuranIService.timer.cancel();
			if (  list.size() > 0 ) {
				if(getNum < list.size()-1){
					if ( !list.get(getNum+1).getPath().equals("#") ) {

						getNum++;
						setNumber(getNum);
						if(PlayerConstants.SONG_CHANGE_HANDLER!=null)
							PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
					}else{
						
						getNum++;
						setNumber(getNum);
						previousControl(context);
					}
				}else{
					// wrap around to the start of the list
					setNumber(-1);
					previousControl(context);
				}
			}
			PlayerConstants.SONG_PAUSED = false;
		}
	}

	private static void sendMessage(String message) {
		try {
			// Posts a message with what 0 and the text as obj. Nothing is sent when no handler is
			// registered, and any exception is dropped.
			if(PlayerConstants.PLAY_PAUSE_HANDLER!=null)
				PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0,message));
		} catch (Exception e) {
		}			
	}
}
