/*
 * Builds the same Cineday ticket screen as CinedayActivity: same layout, same cache lookups, same
 * fragment setup. It reads three extras through CinedayActivity's keys and the show key through
 * its own constant. It has no home-button handling.
 */
package ch.salt.cineday.cineday;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import ch.salt.cineday.R;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.movies.Movie;

/**
 * Builds the same Cineday screen as CinedayActivity, from the same extras.
 */
public class CinedayCinemaActivity extends Activity {
	
    
	/**
	 * Has the same string value as CinedayActivity.SHOW_KEY, so both activities read the same
	 * extra.
	 */
	public final static String SHOW_KEY = "showKey";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cineday);
        Cinema cinema = CDEntitiesCache.getInstance().getCinemaById(getIntent().getStringExtra(CinedayActivity.CINEMA_ID));
        Movie movie = CDEntitiesCache.getInstance().getMovie(getIntent().getStringExtra(CinedayActivity.MOVIE_ID));
        String showsString = getIntent().getStringExtra(CinedayActivity.SHOWS_STRING);
        CinedayFragment fragment = new CinedayFragment();
        // The setters run in a different order than in CinedayActivity; the order does not matter
        // because the fragment only reads the fields later, in onCreateView.
        fragment.setCinema(cinema);
        fragment.setMovie(movie);
        fragment.setShowsString(showsString);
        fragment.setShowId(getIntent().getStringExtra(SHOW_KEY));
        Bundle args = new Bundle();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
    }
}
