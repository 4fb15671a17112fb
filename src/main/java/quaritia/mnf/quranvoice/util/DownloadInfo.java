/*
 * One queued download: its URL, file and folder names, course row id, the row's progress bar and
 * icon, and a running flag.
 */
package quaritia.mnf.quranvoice.util;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class DownloadInfo {
    public ProgressBar progress;
    public String downlaod_url ;
    public String  download_name;
    public ImageView imageView;
    public Boolean isDownloading ;
    public String Sheek_name;
    public int  course_id;

}
