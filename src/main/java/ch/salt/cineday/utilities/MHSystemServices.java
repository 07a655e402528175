/*
 * Process-wide helper that answers device questions through a Context supplied once by setContext:
 * network connectivity, tablet size, app-private files, and poster and slide-show sizes. Sizes are
 * kept as dp constants; the *Pixel methods convert them through the current display metrics, and
 * the others return dp. Writes go through FileManager.storeIntoInternalMem, while reads use the
 * Context's own private-file calls.
 */
package ch.salt.cineday.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Singleton for the network state, the screen's sizes and the app's private files. setContext
 * must run before any other call.
 */
public class MHSystemServices {
    private static final MHSystemServices instance = new MHSystemServices();

    /**
     * Poster size in dp; the slide show pages and the info view use it.
     */
    private static final int POSTER_WIDTH = 100;
    private static final int POSTER_HEIGHT = 150;
    private static final int SMALL_POSTER_WIDTH = 60;
    private static final int SMALL_POSTER_HEIGHT = 90;
    /**
     * Room in dp around a poster: the slide show's 10 dp gap to its left, and below it.
     */
    private static final int POSTER_GAP = 10;

    /**
     * Null until setContext runs. Every method except the constant getters posterWidth,
     * posterHeight and slideShowHeight dereferences it.
     */
    private Context context;

    private MHSystemServices() {
    }

    public static MHSystemServices getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isTablet() {
        // smallestScreenWidthDp is the smaller screen side, so the answer does not change with
        // rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The file's text, or "" when it does not exist yet, which the JSON readers reject as they do
     * any other bad text.
     */
    public String readFile(String name) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it lands in
            // the catch and yields the empty string.
            FileInputStream in = context.openFileInput(name);
            byte[] data = IOUtils.toByteArray(in);
            in.close();
            // Decoded as UTF-8 to match the encoding writeTextFile uses.
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public void writeTextFile(String name, String text) {
        FileManager.getInstance().storeIntoInternalMem(text.getBytes(StandardCharsets.UTF_8), name);
    }

    public void writeImageFile(String name, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect. The whole image is encoded in memory
        // before it is stored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        FileManager.getInstance().storeIntoInternalMem(out.toByteArray(), name);
    }

    /**
     * null when the image was never stored.
     */
    public Bitmap readImageFile(String name) {
        File file = context.getFileStreamPath(name);
        // Checking existence first gives null for a never-stored name without a decode attempt.
        // decodeFile can still return null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private int pixels(float dp) {
        // applyDimension multiplies dp by the density, and the cast truncates. For example, 150 dp
        // at density 2.625 is 393.75, which becomes 393 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public int screenWidthPixel() {
        return metrics().widthPixels;
    }

    /**
     * Screen width in dp.
     */
    public int fullWidth() {
        // Integer dp: 1080 px at density 2.625 gives 411.43, truncated to 411.
        return (int) (metrics().widthPixels / metrics().density);
    }

    public int posterWidth() {
        return POSTER_WIDTH;
    }

    public int posterHeight() {
        return POSTER_HEIGHT;
    }

    /**
     * A slide show page: the poster and its gap, so that the poster fits the page.
     */
    public int posterWidthPixel() {
        // At density 2, 100 + 10 = 110 dp becomes 220 px per page.
        return pixels(POSTER_WIDTH + POSTER_GAP);
    }

    public int posterHeightPixel() {
        return pixels(POSTER_HEIGHT);
    }

    public int smallPosterWidthPixel() {
        return pixels(SMALL_POSTER_WIDTH);
    }

    public int smallPosterHeightPixel() {
        return pixels(SMALL_POSTER_HEIGHT);
    }

    /**
     * In dp: a poster with a gap below it.
     */
    public int slideShowHeight() {
        // 150 + 10 = 160 dp.
        return POSTER_HEIGHT + POSTER_GAP;
    }

    public int slideShowHeightPixel() {
        return pixels(slideShowHeight());
    }

    /**
     * In dp: a 16:9 picture as wide as the screen.
     */
    public int trailerHeight() {
        // Multiplies before dividing so integer division loses less. A 411 dp width gives 411 * 9
        // / 16 = 231.
        return fullWidth() * 9 / 16;
    }
}
