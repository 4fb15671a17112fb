/*
 * Formats byte counts as size text through the platform Formatter for a context, and lists the
 * mount points that vold mounted by scanning /proc/mounts. Each line of that file gives the device
 * first and the mount point second; only vold block devices count, and any mount point containing
 * asec is left out.
 */
package quaritia.mnf.quranvoice.utiltes;

import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    public static String getFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The mount points of the external volumes mounted by vold, read from /proc/mounts (Android
     * below 4.4).
     */
    public static List<String> getExternalMounts() {
        List<String> mounts = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                // The length check skips any line with fewer than two space-separated fields. That
                // way parts[1] always exists when it is read.
                if (parts.length > 1 && parts[0].startsWith("/dev/block/vold/") && !parts[1].contains("asec"))
                    mounts.add(parts[1]);
            }
        } catch (IOException e) {
            // On a read error the list holds only the mounts read before the failure, and may be
            // empty.
            e.printStackTrace();
        }
        return mounts;
    }
}
