/*
 * Fetches the app's JSON feeds and images over HTTP and hands them to the shared entity cache.
 * makeUpdate stores one listener and starts a background task that downloads the current-movies,
 * further-movies and cinemas feeds in that order. Each feed is persisted through CDEntitiesCache,
 * and its in-memory list is reloaded before the next download starts. When the task ends, the
 * listener is called on the main thread. configureImageView looks in the cache for a bitmap first,
 * and only on a miss starts a separate background download, which is then cached and shown.
 */
package ch.salt.cineday;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.utilities.IOUtils;
import ch.salt.cineday.utilities.MHSystemServices;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Webservice class
 * to load JSON content and images from the web
 */
public class Webservice {

    /**
     * Single shared instance; the private constructor prevents others, so the stored listener is
     * process-wide.
     */
    public static final Webservice instance = new Webservice();
    /**
     * Static and package-visible; true while UpdateTask's background work runs, reset when the
     * task finishes whether or not the downloads succeeded.
     */
    static boolean isCurrentlyUpdating = false;
    /**
     * Only one listener is kept: a non-null argument to makeUpdate replaces the previous one,
     * while a null argument leaves the previous one registered, so it is notified again.
     */
    private UpdateReadyListener updateListener;

    private Webservice() {

    }

    public static Webservice getInstance() {
        return instance;
    }

    /** Try to make network call */
    public void makeUpdate(UpdateReadyListener updateReadyListener) {

        if (updateReadyListener != null ){addListener(updateReadyListener);}
        // An AsyncTask instance can execute only once, so every update builds a fresh task.
        new UpdateTask().execute();
    }

    /** Add listener for update ready calls */
    private void addListener(UpdateReadyListener updateReadyListener) {
        updateListener = updateReadyListener;
    }


    /** Check if network is not available */
    public boolean isOffline() {
       return !MHSystemServices.getInstance().isOnline();
    }

    /**
     * NetworkTask:
     * Do update in background
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            isCurrentlyUpdating = true;


            String jsonCall;
            try {
                // All three downloads share one try block, so a failure in any of them skips the
                // rest, while feeds persisted before the failure stay written and loaded. Each
                // feed is written to its file first, then its in-memory list is dropped and
                // re-read from that file.
                jsonCall = Webservice.this.stringFromUrl(UserData.getInstance().getCurrentMoviesUrl()); //Get movies
                CDEntitiesCache.getInstance().persist(jsonCall, CDEntitiesCache.CURRENT_MOVIES_KEY);
                CDEntitiesCache.getInstance().preLoadCurrentMoviesCache();
                jsonCall = Webservice.this.stringFromUrl(UserData.getInstance().getFurtherMoviesUrl()); //Get movies
                CDEntitiesCache.getInstance().persist(jsonCall, CDEntitiesCache.FURTHER_MOVIES_KEY);
                CDEntitiesCache.getInstance().preLoadFurtherMoviesCache();
                jsonCall = Webservice.this.stringFromUrl(UserData.getInstance().getCinemasUrl()); //Get cinemas
                CDEntitiesCache.getInstance().persist(jsonCall, CDEntitiesCache.CINEMAS_KEY);
                CDEntitiesCache.getInstance().preLoadCinemasCache();
            } catch (Exception e) {
                e.printStackTrace();
                isCurrentlyUpdating = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns, also after a caught failure,
            // so the listener is called even when nothing new was stored.
            isCurrentlyUpdating = false;
            Webservice.this.notifyUpdateListeners();
        }
    }


    /** Call listener when completed */
    private void notifyUpdateListeners(){
        if (updateListener != null ){
            updateListener.updateReady();
        }
    }


    /**
     * Load file from url
     *
     * @param url: url for file
     * @return returns string
     * @throws IOException
     */
    public String stringFromUrl(URL url) throws IOException {

        OkHttpClient client = new OkHttpClient();
        // The request is sent only when the input stream is requested below.
        HttpURLConnection connection = client.open(url);
        connection.setRequestProperty("cinergy-token", "YOUR_CINERGY_TOKEN");
        // For HTTP error statuses HttpURLConnection throws an IOException here, which reaches
        // UpdateTask's catch.
        InputStream in = connection.getInputStream();
        // The whole body is read into memory and then decoded as UTF-8. The stream is closed also
        // when reading fails.
        byte[] resp;
        try {
            resp = IOUtils.toByteArray(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return new String(resp, "UTF-8");
    }


    /**
     * Load image from web
     *
     * @param url
     * @param listener
     */
    protected void loadImage(String url, ImageLoadedListener listener) {
        // A new task per image lets several images load at once; the listener receives the decoded
        // bitmap or null.
        LoadImageTask _loadImageTask = new LoadImageTask();
        _loadImageTask.setUrl(url);
        _loadImageTask.listener = listener;
        _loadImageTask.execute();
    }

    /**
     * LoadImageTask:
     * Load Image in background
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private String url;
        Bitmap bitmap = null;
        boolean success;
        public ImageLoadedListener listener;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // OpenHttpConnection returns null when the server does not answer 200; any
                // exception in this block, including one caused by that null stream, leaves
                // success false.
                InputStream in = OpenHttpConnection(url);
                this.bitmap = BitmapFactory.decodeStream(in, null, null);
                in.close();
                this.success = true;
            } catch (Exception e) {
                this.success = false;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (this.success) {
                // onPostExecute runs on the main thread, so the listener may touch views directly.
                this.listener.imageLoaded(bitmap);
            } else {
                this.listener.imageLoaded(null);
            }
        }

        private InputStream OpenHttpConnection(String strURL) throws IOException {
            InputStream inputStream = null;
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();

            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpConn.getInputStream();
                }
            } catch (Exception ex) {
            }
            return inputStream;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }


    /**
     * Configure ImageView
     *
     * @param imageView
     * @param roundedCorners
     * @param url
     */
    public void configureImageView(final ImageView imageView, int roundedCorners, final String url) {
        if (url != null) {
            Bitmap image = CDEntitiesCache.getInstance().getCachedImage(url);
            if (image == null) {
                this.loadImage(url, new ImageLoadedListener() {
                    @Override
                    public void imageLoaded(Bitmap bitmap) {
                        // A failed download leaves the view as it was; a successful one is stored
                        // in memory and on disk, then read back from the cache for display.
                        if (bitmap != null) {
                            CDEntitiesCache.getInstance().setCachedImage(url, bitmap);
                            imageView.setImageBitmap(CDEntitiesCache.getInstance().getCachedImage(url));
                            // Removes the view's background drawable once an image is shown.
                            imageView.setBackgroundResource(0);
                        }
                    }
                });
            } else {
                imageView.setImageBitmap(image);
                imageView.setBackgroundResource(0);
            }
        }
    }

}
