/*
 * Holds the parsed movie, cinema and image data the app shows, backed by JSON and image files.
 * Each list getter returns its in-memory list if it has one, and otherwise reads "<key>.json"
 * through MHSystemServices, parses its "data" array and keeps the result. After persist writes a
 * fresh download, the preLoad methods clear a list so that the next read reloads it from disk.
 * Images sit in an LRU map in front of files named after their URL. UserData keeps an expiration
 * per key, which the ...Cache methods bundle with the items.
 */
package ch.salt.cineday.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.webkit.URLUtil;

import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.cinemas.CinemaAdapterItem;
import ch.salt.cineday.movies.Movie;
import ch.salt.cineday.movies.Show;
import ch.salt.cineday.utilities.MHSystemServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDEntitiesCache {


    /**
     * Keys double as file stems and as UserData expiration keys, e.g. CURRENT_MOVIES_KEY is stored
     * in "read.json".
     */
    public static final String CURRENT_MOVIES_KEY = "read";
    public static final String FURTHER_MOVIES_KEY = "furtherMovies";
    public static final String CINEMAS_KEY = "cinemas";

    private Context context;

    private static CDEntitiesCache instance = new CDEntitiesCache();

    /**
     * Null means not yet loaded; an empty list means the file's text did not parse as JSON with a
     * "data" array.
     */
    private List<Movie> currentMovies;
    private List<Movie> furtherMovies;
    private List<Cinema> cinemas;
    /**
     * With LruCache's default size of 1 per entry this holds at most 100 bitmaps, evicting the
     * least recently used.
     */
    private final LruCache<String, Bitmap> images = new LruCache<>(100);


    public static CDEntitiesCache getInstance() {
        return instance;
    }

    /** Get cached movies */
    public List<Movie> getCurrentMovies() {
        List<Movie> cache;
        // First call reads and parses the file; later calls reuse the list until
        // preLoadCurrentMoviesCache clears it.
        if (this.currentMovies != null) {
            cache = this.currentMovies;
        } else {
            String persisted = MHSystemServices.getInstance().readFile(this.fileNameForKey(CURRENT_MOVIES_KEY));
            this.currentMovies = this.moviesFromString(persisted, "data");
            cache = this.currentMovies;
        }
        return cache;

    }

    /** Get movies */
    public List<Movie> getMovies(String key){
        // Any other key, including CINEMAS_KEY, yields null.
        if (key.equals(CURRENT_MOVIES_KEY)){
            return getCurrentMovies();
        } else if (key.equals(FURTHER_MOVIES_KEY)) {
            return getFurtherMovies();
        }
        return null;
    }

    /** Get Further movies  */
    public List<Movie> getFurtherMovies(int count) {
        List<Movie> retVal = new ArrayList<>();
        // count must not exceed the number of further movies, or get throws
        // IndexOutOfBoundsException; with 5 movies, count 3 returns the first three.
        for ( int i=0; i<count; i++){
            retVal.add(getFurtherMovies().get(i));
        }
        return retVal;
    }

    /** Get Further movies */
    public List<Movie> getFurtherMovies() {
        List<Movie> cache;
        if (this.furtherMovies != null) {
            cache = this.furtherMovies;
        } else {
            String persisted = MHSystemServices.getInstance().readFile(this.fileNameForKey(FURTHER_MOVIES_KEY));
            this.furtherMovies = this.moviesFromString(persisted, "data");
            cache = this.furtherMovies;
        }
        return cache;
    }

    /** Get sorted cinemas, limited to number */
    public List<Cinema> getSortedCinemas(List<Cinema> cinemas, int number ) {
        // Sorts the caller's list in place by Cinema.compare, so passing the cached list reorders
        // the cache itself.
        Collections.sort(cinemas, new Comparator<Cinema>() {
            @Override
            public int compare(Cinema s1,Cinema s2) {
                return s1.compare(s2);
            }
        });

        List<Cinema> retVal = cinemas;
        // When number is at least the size, the same sorted list is returned, not a copy; with 3
        // cinemas and number 2, a new list holds the first two.
        if (number<cinemas.size()) {
            retVal = new ArrayList<>();
            for ( int i=0; i<number; i++){
                retVal.add(cinemas.get(i));
            }
        }
        return retVal;
    }

    /** Get cached cinemas */
    public List<Cinema> getCinemas() {
        List<Cinema> cache;
        if (this.cinemas != null) {
            cache = this.cinemas;
        } else {
            String persisted = MHSystemServices.getInstance().readFile(this.fileNameForKey(CINEMAS_KEY));
            this.cinemas = this.cinemasFromString(persisted, "data");
            cache = this.cinemas;
        }
        return cache;
    }

    public List<CinemaAdapterItem> getCinemasAdapterItems() {

        // The limit exceeds any realistic count, so this sorts the cached cinemas in place and
        // returns that same list.
        List<Cinema > lCinemas = getSortedCinemas(getCinemas(), 100000);
        List<CinemaAdapterItem> retVal = new ArrayList<>();

        /* Sorted list of cinemas */
        if ( UserData.getInstance().getUseLocation() && UserData.getInstance().getDistanceSort() ) {

            // With location use and distance sorting both on, a single header titled with the
            // cinemas string precedes every cinema in Cinema.compare order; setContext must have
            // been called for the resource lookup.
            CinemaAdapterItem cityItem = new CinemaAdapterItem();
            cityItem.setViewType(CinemaAdapterItem.VIEW_TYPE_CITY);
            cityItem.setCity(this.getContext().getResources().getString(R.string.cinemas));
            retVal.add(cityItem);

            for (Cinema cinema : lCinemas) {
                CinemaAdapterItem cinemaItem = new CinemaAdapterItem();
                cinemaItem.setCinema(cinema);
                cinemaItem.setViewType(CinemaAdapterItem.VIEW_TYPE_CINEMA);
                retVal.add(cinemaItem);
            }

        } else
            /* Cinemas grouped by city */
        {
            // Otherwise there is one header per city, in case-insensitive alphabetical order, each
            // followed by that city's cinemas; cities "Zug", "bern", "Basel" give headers Basel,
            // bern, Zug.
            List<String> cities = getCities();

            for (String city : cities) {

                List<Cinema> cinemasInCity = new ArrayList<>();

                for (Cinema cinema : lCinemas) {
                    if (cinema.getCity().equals(city)) {
                        cinemasInCity.add(cinema);
                    }
                }
                cinemasInCity = getSortedCinemas(cinemasInCity, 10000);
                CinemaAdapterItem cityItem = new CinemaAdapterItem();
                cityItem.setViewType(CinemaAdapterItem.VIEW_TYPE_CITY);
                cityItem.setCity(city);
                retVal.add(cityItem);

                for (Cinema cinema : cinemasInCity) {
                    CinemaAdapterItem cinemaItem = new CinemaAdapterItem();
                    cinemaItem.setViewType(CinemaAdapterItem.VIEW_TYPE_CINEMA);
                    cinemaItem.setCinema(cinema);
                    retVal.add(cinemaItem);
                }
            }
        }

        return retVal;

    }


    private List<String> getCities() {

        List<String> retVal = new ArrayList<>();
        for (Cinema cinema : this.getCinemas()) {
            // Duplicates are dropped only for identical spelling, so "Bern" and "bern" become two
            // separate headers.
            if (!retVal.contains(cinema.getCity())) {
                retVal.add(cinema.getCity());
            }
        }
        Collections.sort(retVal, new Comparator<String>() {
            @Override
            public int compare(String s1,String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return retVal;

    }

    /** Get cached shows */
    public List<Show> getShows(Movie movie, String dateString) {
        return null;
    }

    private String fileNameForKey(String key) {
        return key + ".json";
    }


    /** Convert JSONString to Movies */
    public List<Movie> moviesFromString(String persisted, String element) {

        List<Movie> newMovies = new ArrayList<>();
        JSONObject mainObject = null;
        try {
            // A JSONException from malformed text, a missing element or a bad entry is caught, and
            // the movies added before it are kept.
            mainObject = new JSONObject(persisted);
            JSONArray events = mainObject.getJSONArray(element);
            for (int i = 0; i < events.length(); i++) {
                newMovies.add(new Movie(events.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newMovies;
    }


    /** Convert JSONString to Movie*/
    public Movie movieFromString(String persisted, String element) {

        JSONObject mainObject = null;
        Movie movie = null;
        try {
            mainObject = new JSONObject(persisted);
            // The whole object is handed to Movie; null is returned when the text does not parse.
            movie = new Movie(mainObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movie;
    }


    /** Convert JSONString to Show */
    public List<Show> showsFromString(String persisted) {
        List<Show> shows = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(persisted);
            // Always reads the "data" array; on a JSONException the shows parsed so far are
            // returned.
            JSONArray events = mainObject.getJSONArray("data");
            for (int i = 0; i < events.length(); i++) {
                shows.add(new Show(events.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shows;
    }


    /** Convert JSONString to Cinemas */
    public List<Cinema> cinemasFromString(String persisted, String element) {

        List<Cinema> newCinemas = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(persisted);
            JSONArray events = mainObject.getJSONArray(element);
            for (int i = 0; i < events.length(); i++) {
                newCinemas.add(new Cinema(events.get(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newCinemas;
    }


    /** Write to cache */
    public void persist(String response, String name) {
        // The file is written before the expiration is recorded, so the stored expiration never
        // belongs to an older file write.
        MHSystemServices.getInstance().writeTextFile(this.fileNameForKey(name), response);
        // The epoch-seconds expiration is narrowed to int before UserData stores it.
        UserData.getInstance().setExpirationForCache(name, (int) this.getExpirationForKey(name));
    }


    /** Expiration time for cache */
    private long getExpirationForKey(String key) {
        long expire;
        if (key.equals(CINEMAS_KEY)) {
            expire = 86400;
        } else if (key.equals(CURRENT_MOVIES_KEY)) {
            expire = 86400;
        } else if (key.equals(FURTHER_MOVIES_KEY)) {
           expire = 86400;
        } else {
            expire = 3600;
        }
        // Current epoch seconds plus 86400 for the three feed keys, and plus 3600 for any other
        // key.
        return (new Date()).getTime() / 1000 + expire;
    }


    /** Prefetch Cache */
    public void preLoadMoviesCache() {
        // Reloads both movie lists from disk, further movies first.
        this.preLoadFurtherMoviesCache();
        this.preLoadCurrentMoviesCache();
    }

    /** Prefetch Movies Cache */
    public void preLoadCurrentMoviesCache() {
        // Dropping the list forces getCurrentMovies to re-read the file, which is how freshly
        // persisted data becomes visible.
        this.currentMovies = null;
        this.getCurrentMovies();
    }


    /** Prefetch Furthermovies Cache */
    public void preLoadFurtherMoviesCache() {
        this.furtherMovies = null;
        this.getFurtherMovies();
    }


    /** Prefetch Cinemas Cache */
    public void preLoadCinemasCache() {
        this.cinemas = null;
        this.getCinemas();
    }


    public void setCachedImage(String url, Bitmap bitmap) {
        // Each call puts the bitmap in memory and writes it to disk, so getCachedImage can recover
        // it after the memory entry is evicted.
        images.put(url, bitmap);
        this.persistImage(url, bitmap);
    }

    /** Write Image File to cache */
    private void persistImage(String url, Bitmap bitmap) {
        MHSystemServices.getInstance().writeImageFile(this.fileNameForImageUrl(url), bitmap);
    }

    /** Filename for image in cache */
    private String fileNameForImageUrl(String url) {
        // URLUtil.guessFileName derives the name from the URL's path, e.g. ".../posters/abc.jpg"
        // gives "abc.jpg", so URLs with the same last segment share one file.
        return URLUtil.guessFileName(url, null, null);
    }



    /** Get bitmap from cache */
    public Bitmap getCachedImage(String url) {
        Bitmap image;
        // A memory hit is returned directly; on a miss the file is read, and a non-null result is
        // put back into memory.
        if (images.get(url) != null) {
            image = images.get(url);
        } else {
            image = this.readImage(url);
            if (image != null) {
                images.put(url, image);
            }
        }
        return image;
    }


    /** Read image from cache */
    private Bitmap readImage(String url) {
        return MHSystemServices.getInstance().readImageFile(this.fileNameForImageUrl(url));
    }

    /** Get Movie object for movieId */
    public Movie getMovie(String movieId) {
        Movie movie = null;
        // A per-movie file is tried first, e.g. id "42" reads "movie42.json"; when its text does
        // not parse, current movies and then further movies are searched, the first matching id
        // wins, and null means none matched.
        String persisted = MHSystemServices.getInstance().readFile(this.fileNameForKey("movie" + movieId));
        movie = this.movieFromString(persisted, "data");
        if (movie == null) {
            List<Movie> allMovies = new ArrayList<>();
            allMovies.addAll(this.getCurrentMovies());
            allMovies.addAll(this.getFurtherMovies());
            for (Movie movie1 : allMovies) {
                if (movie1.getId().equals(movieId)) {
                    movie = movie1;
                    break;
                }
            }
        }
        return movie;
    }

    /** Get cinema object for cinemaId */
    public Cinema getCinemaById(String cinemaId) {
        // Linear search over the cached cinemas; null when no id matches.
        for (Cinema cinema : this.getCinemas()) {
            if (cinema.getId().equals(cinemaId)) {
                return cinema;
            }
        }
        return null;
    }


    /** Get movies cache */
    public CDEntitiesCacheItem getMoviesCache(String key) {
        CDEntitiesCacheItem cache = new CDEntitiesCacheItem();
        // Pairs the key's stored expiration with its items; for a key other than the two movie
        // keys the items are null.
        cache.setExpiration(UserData.getInstance().getExpirationForCache(key));
        cache.setItems(this.getMovies(key));
        return cache;
    }

    /** Get cinemas cache */
    public CDEntitiesCacheItem getCinemasCache() {
        CDEntitiesCacheItem cache = new CDEntitiesCacheItem();
        cache.setExpiration(UserData.getInstance().getExpirationForCache(CINEMAS_KEY));
        cache.setItems(this.getCinemas());
        return cache;
    }


    public CDEntitiesCacheItem getCinemaAdapterItemsCache() {
        CDEntitiesCacheItem cache = new CDEntitiesCacheItem();
        // Uses the cinemas key's expiration, since the adapter items are built from the cinema
        // list.
        cache.setExpiration(UserData.getInstance().getExpirationForCache(CINEMAS_KEY));
        cache.setItems(this.getCinemasAdapterItems());
        return cache;
    }

    /**
     * Needed for the resource string in getCinemasAdapterItems' location-sorted branch.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


}
