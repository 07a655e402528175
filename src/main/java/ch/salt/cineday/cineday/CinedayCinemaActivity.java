package ch.salt.cineday.cineday;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import ch.salt.cineday.R;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.movies.Movie;

/**
 * Builds the same Cineday screen as CinedayActivity but reads the extras by literal keys, which
 * must stay equal to CinedayActivity's constants.
 */
public class CinedayCinemaActivity extends Activity {
	
    
	/**
	 * Same value as CinedayActivity.SHOW_KEY, so either constant works for callers.
	 */
	public final static String SHOW_KEY = "showKey";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cineday);
        Cinema cinema = CDEntitiesCache.getInstance().getCinemaById(getIntent().getStringExtra("cinemaID"));
        Movie movie = CDEntitiesCache.getInstance().getMovie(getIntent().getStringExtra("movieID"));
        String showsString = getIntent().getStringExtra("showsString");
        CinedayFragment fragment = new CinedayFragment();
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
