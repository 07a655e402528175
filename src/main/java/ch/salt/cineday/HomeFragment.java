/*
 * Home screen showing a slide show of current movies, a short list of cinemas, and links to the
 * full movie and cinema lists. onCreateView inflates the layout and stores the progress bar,
 * scroll view, pager and adapter in fields. onActivityCreated runs after it and uses those fields
 * to show the progress bar and restart both loaders. Movie results go to the slide show adapter;
 * cinema results reveal the content and fill the list through setupCinemasList. A null result from
 * either loader shows the connection alert instead.
 */
package ch.salt.cineday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.cinemas.CinemaActivity;
import ch.salt.cineday.cinemas.CinemaListLoader;
import ch.salt.cineday.cinemas.CinemaView;
import ch.salt.cineday.cinemas.CinemasFragment;
import ch.salt.cineday.movies.Movie;
import ch.salt.cineday.movies.MovieListLoader;
import ch.salt.cineday.movies.MoviesFragment;
import ch.salt.cineday.movies.SlideShowAdapter;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends CDFragment {
    RelativeLayout layout;
    private ProgressBar progressBar;
    private SlideShowAdapter slideShowAdapter;
    private ViewPager viewPager;
    private MovieLoaderCallbacks movieLoaderCallbacks = new MovieLoaderCallbacks();
    private CinemaLoaderCallbacks cinemaLoaderCallbacks = new CinemaLoaderCallbacks();
    private ScrollView mainScrollView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Show progress bar until movies and cinemas are loaded
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the scroll view's space in the layout while it is hidden.
        mainScrollView.setVisibility(View.INVISIBLE);

        // restartLoader discards earlier results, so both lists are fetched again on every
        // activity creation. The two IDs must stay distinct within this LoaderManager.
        getLoaderManager().restartLoader(MovieListLoader.CURRENT_MOVIES_LOADER, null, movieLoaderCallbacks);
        getLoaderManager().restartLoader(CinemaListLoader.CINEMAS_LOADER, null, cinemaLoaderCallbacks);

        // Tealium: user arrives on Home screen

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("screenname", "Home");
        Tealium.track(this, data, "view");
        
    }

    /**
     * A null list means the fetch failed, so only the alert is shown. Otherwise the container is
     * cleared first, so repeated loads do not stack entries. numCinemasToInclude is 6 on tablets
     * and 3 otherwise, and cinemas are added in the order getSortedCinemas returns them. The
     * getActivity check skips everything once the fragment is detached.
     */
    private void setupCinemasList(List<Cinema> cinemas) {

        if (getActivity() != null) {

            if (cinemas == null) {
                MainActivity.getInstance().showConnectionAlert(getActivity());
            } else {
                LinearLayout cinemasView = (LinearLayout) layout.findViewById(R.id.cinemas_view);
                cinemasView.removeAllViews();

                int numCinemasToInclude;
                if (MHSystemServices.getInstance().isTablet()) {
                    numCinemasToInclude = 6;
                } else {
                    numCinemasToInclude = 3;
                }

                // Get the sorted selection of cinemas to show
                List<Cinema> sortedCinemas = CDEntitiesCache.getInstance().getSortedCinemas(cinemas, numCinemasToInclude);

                // A null selection leaves the list empty after the clear above.
                if (sortedCinemas != null) {
                    // Add the selected cinemas to the cinemas list
                   for (final Cinema cinema : sortedCinemas) {

                       CinemaView cView = new CinemaView(getActivity(), cinema, false);
                       // Each listener captures its own final cinema, so a tap opens
                       // CinemaActivity with that cinema's id.
                       cView.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               Intent intent = new Intent(getActivity(), CinemaActivity.class);
                               intent.putExtra(CinemaActivity.CINEMA_ID_KEY, cinema.getId());
                               startActivity(intent);
                           }
                       });
                       cinemasView.addView(cView);
                   }

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container. The element with id layout, the root or a
        // descendant, is both the returned view and the root for all later lookups.
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_home, container, false).findViewById(R.id.layout);

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        mainScrollView = (ScrollView) layout.findViewById(R.id.homeScrollView);


        // Movie slide show at the top
        viewPager = (ViewPager) layout.findViewById(R.id.highlights_scroll_view);
        // The height comes from MHSystemServices in pixels. Because these params replace the ones
        // from XML, the BELOW rule must be added again in code.
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MHSystemServices.getInstance().slideShowHeightPixel());
        fp.addRule(RelativeLayout.BELOW, R.id.currentMoviesHeaderTextView); // android:layout_below="@id/currentMoviesHeaderTextView"
        viewPager.setLayoutParams(fp);

        slideShowAdapter = new SlideShowAdapter(getFragmentManager());
        viewPager.setAdapter(slideShowAdapter);

        // Current Movies
        TextView currentMovies = (TextView) layout.findViewById(R.id.currentMoviesHeaderTextView);
        currentMovies.setText(getActivity().getResources().getString(R.string.current_movies));
        currentMovies.setTypeface(TypefaceSpan.getSuperior());

        TextView allMoviesTextView = (TextView) layout.findViewById(R.id.all_movies);
        allMoviesTextView.setTypeface(TypefaceSpan.getUnivers());
        allMoviesTextView.setText(getActivity().getResources().getString(R.string.all_movies));
        allMoviesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both links replace content_frame with the full list and add the transaction to
                // the back stack, so Back returns to this screen.
                Fragment fragment = new MoviesFragment();
                android.app.FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        TextView cinemasHeader = (TextView) layout.findViewById(R.id.cinemas_header);
        cinemasHeader.setText(getActivity().getResources().getString(R.string.cinemas));
        cinemasHeader.setTypeface(TypefaceSpan.getSuperior());

        TextView allCinemas = (TextView) layout.findViewById(R.id.all_cinemas);
        allCinemas.setTypeface(TypefaceSpan.getUnivers());
        allCinemas.setText(getActivity().getResources().getString(R.string.all_cinemas));
        allCinemas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CinemasFragment();
                android.app.FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return layout;

    }

    class MovieLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Movie>> {

        @Override
        public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
            // id and args are ignored; the loader is always built for CURRENT_MOVIES_LOADER.
            return new MovieListLoader(getActivity(), MovieListLoader.CURRENT_MOVIES_LOADER);
        }

        @Override
        public void onLoadFinished(Loader<List<Movie>> loader, List<Movie> movies) {

            // getView is null once the view is destroyed, so results that arrive late are dropped
            // without touching the adapter.
            if (HomeFragment.this.getView() != null) {

                if (movies == null) {
                    MainActivity.getInstance().showConnectionAlert(HomeFragment.this.getActivity());
                }
                else {
                    slideShowAdapter.setMovies(movies);
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<List<Movie>> loader) {

        }
    }

    class CinemaLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Cinema>> {

        @Override
        public Loader<List<Cinema>> onCreateLoader(int id, Bundle args) {

            return new CinemaListLoader(getActivity(), CinemaListLoader.CINEMAS_LOADER);

        }

        @Override
        public void onLoadFinished(Loader<List<Cinema>> loader, List<Cinema> cinemas) {

            if (HomeFragment.this.getView() != null) {

                // Check if we should hide the progress bar
                if (cinemas != null && !cinemas.isEmpty()) {
                    // Only a non-empty cinema list reveals the content; movie results never do. An
                    // empty list keeps the progress bar up and, through setupCinemasList, leaves
                    // the list cleared.
                    progressBar.setVisibility(View.GONE);
                    mainScrollView.setVisibility(View.VISIBLE);
                }

                // If cinemas is null, an alert will pop up and ask the user to
                // check the internet connection. In this case, the progress bar is
                // still shown and the ScrollView is hidden.
                setupCinemasList(cinemas);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Cinema>> loader) {

        }
    }

}
