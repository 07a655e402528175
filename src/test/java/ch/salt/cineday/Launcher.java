/*
 * A JUnit test used as a runner. It starts MainActivity against the harness server, waits until
 * the Home slide show and cinema list are filled, and gives the posters time to load. It then
 * prints the action-bar title, the poster count and every text under homeScrollView, and draws the
 * decor view into target/home.png. NATIVE graphics mode makes Robolectric render real pixels,
 * which the picture needs.
 */
package ch.salt.cineday;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app's Home screen against the stand-in server, prints
 * what it shows and saves a picture of the window. Its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        final ViewPager slideShow = (ViewPager) activity.findViewById(R.id.highlights_scroll_view);
        final LinearLayout cinemas = (LinearLayout) activity.findViewById(R.id.cinemas_view);
        waitFor("the Home screen", () -> slideShow.getAdapter().getCount() > 0 && cinemas.getChildCount() > 0);
        // lets the posters arrive
        for (int i = 0; i < 25; i++) {
            // 25 rounds of advancing the looper clock 20 ms and sleeping 20 ms, about half a
            // second, so both looper-posted callbacks and background work can progress.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getActionBar().getTitle());
        System.out.println("This week's movies: " + slideShow.getAdapter().getCount() + " posters");
        for (String text : texts(window.findViewById(R.id.homeScrollView))) {
            System.out.println(text);
        }

        // The bitmap takes the decor view's laid-out size, and draw renders the whole window into
        // it.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist for FileOutputStream to open the file.
        // Try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/home.png");
    }
}
