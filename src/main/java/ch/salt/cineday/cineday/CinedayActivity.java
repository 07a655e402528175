/*
 * Builds the Cineday ticket screen from the launching intent. The cinema and movie ids are
 * resolved through the shared entity cache, then handed to a new CinedayFragment with the shows
 * text and show key. The fragment is placed in content_frame. The home menu item closes the
 * activity.
 */
package ch.salt.cineday.cineday;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import ch.salt.cineday.R;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.movies.Movie;

/**
 * Activity to show the Single Cineday UI
 */
public class CinedayActivity extends Activity {
	
    /**
     * Intent extra keys. CinedayCinemaActivity reads CINEMA_ID, MOVIE_ID and SHOWS_STRING through
     * these same constants, so senders must use these names.
     */
    public final static String CINEMA_ID = "cinemaID";
    public final static String MOVIE_ID = "movieID";
    public final static String SHOWS_STRING = "showsString";
    public final static String SHOW_KEY = "showKey";

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cineday);
        Cinema cinema = CDEntitiesCache.getInstance().getCinemaById(getIntent().getStringExtra(CINEMA_ID));
        Movie movie = CDEntitiesCache.getInstance().getMovie(getIntent().getStringExtra(MOVIE_ID));
        String showsString = getIntent().getStringExtra(SHOWS_STRING);

        // The fragment gets its data only through these setters, and they must run before the
        // transaction so that onCreateView finds the values set.
        CinedayFragment fragment = new CinedayFragment();
        fragment.setMovie(movie);
        fragment.setCinema(cinema);
        fragment.setShowsString(showsString);
        fragment.setShowId(getIntent().getStringExtra(CinedayActivity.SHOW_KEY));

        // The arguments bundle stays empty; none of the values above travel in it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retVal;
        // android.R.id.home is the action bar's home button. Finishing returns to the previous
        // activity, and true marks the click as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
}
