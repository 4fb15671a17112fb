/*
 * Shows a short Toast with the given text in the given context.
 */
package quaritia.mnf.quranvoice.Player;

import android.content.Context;
import android.widget.Toast;

public class MessageM {
	public static void message(Context context,String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
