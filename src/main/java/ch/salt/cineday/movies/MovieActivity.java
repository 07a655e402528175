/*
 * Opens a single movie. It reads the id from the launching intent, looks the movie up in
 * CDEntitiesCache, and hands both the object and the id to a MovieFragment placed in
 * content_frame.
 */
package ch.salt.cineday.movies;

import android.app.Activity;
import android.os.Bundle;

import ch.salt.cineday.R;
import ch.salt.cineday.cache.CDEntitiesCache;

/**
 * Activity to show a singular Movie
 */
public class MovieActivity extends Activity {

    // key to get the passed Movie
    public static final String MOVIE_ID_KEY = "movieIdKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cinema);
        MovieFragment fragment = new MovieFragment();
        // The fragment gets the cached object through a setter. The id travels separately in its
        // arguments, which the framework keeps when it recreates the fragment, while a setter-set
        // field is lost.
        fragment.setMovie(CDEntitiesCache.getInstance().getMovie(getIntent().getStringExtra(MOVIE_ID_KEY)));
        Bundle args = new Bundle();
        args.putString(MOVIE_ID_KEY, getIntent().getStringExtra(MOVIE_ID_KEY));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
    }
}
