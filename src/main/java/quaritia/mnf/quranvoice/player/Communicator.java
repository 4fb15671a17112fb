/*
 * Callback contract that lets views trigger commands, start playback of a list at an index, and
 * handle item buttons.
 */
package quaritia.mnf.quranvoice.Player;

import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

public interface Communicator {
    public void doCommand(int id);
    public void StartPlayer(ArrayList<MediaItem> list, int Number);
    public void doFavDownShare(View view, int button, int List_ID, Cursor sQLite_Songs1_clicked);
}
