/*
 * Launches MainActivity against AppServer and lays out its window at 480×800, so the reciter list
 * builds its rows. It prints the title and each row's name, checks the first screen, and saves a
 * drawing of it to target/start-screen.png. NATIVE graphics mode lets draw produce real pixels.
 */
package quaritia.mnf.quranvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quaritia.mnf.quranvoice.TestHost.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;

/**
 * The start job, and the README's start command: starts the server stand-in, launches MainActivity,
 * prints what the first screen shows and saves a screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheRecitersOfTheFirstRiwayaWithThePlayerBarHidden() throws Exception {
        AppServer.start();
        MainActivity activity = start();

        // Without an explicit measure and layout, the RecyclerView would have no children to print
        // or count.
        View root = layout(activity.getWindow().getDecorView(), 480, 800);

        RecyclerView list = activity.findViewById(R.id.realm_recycler_view);
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            System.out.println("Row " + (i + 1) + ": " + name.getText());
        }
        // The first screen's title is the second entry of titleArray.
        assertEquals(activity.titleArray[1], activity.getTitle().toString());
        assertTrue(list.getChildCount() > 0);
        // No lecture is playing yet, so the player bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_banner).getVisibility());

        // The bitmap matches the layout size, so the whole window fits.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // target may not exist yet, so its folders are made first.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
