package ch.salt.cineday.cinemas;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import ch.salt.cineday.R;
import ch.salt.cineday.cache.CDEntitiesCache;

/**
 * Activity to show a singular Cinema
 */
public class CinemaActivity extends Activity {
	
	// key to get the passed Cinema
    public static final String CINEMA_ID_KEY = "cinemaIdKey";

    /**
     * onCreate method called from Android
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cinema);
        // The cinema must already be cached under the id passed with CINEMA_ID_KEY. It reaches the
        // fragment through the setter; the arguments carry its id for a fragment that the system
        // re-creates.
        Cinema cinema = CDEntitiesCache.getInstance().getCinemaById(getIntent().getStringExtra(CINEMA_ID_KEY));
        CinemaFragment fragment = new CinemaFragment();
        fragment.setCinema(cinema);
        Bundle args = new Bundle();
        args.putString(CINEMA_ID_KEY, getIntent().getStringExtra(CINEMA_ID_KEY));
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commit();
    }
}
