/*
 * Builds the movie list screen and fills it from two loaders. onCreateView builds everything as
 * one ListView. Its header holds a current-movies title, a horizontal poster pager, a genre
 * spinner, a further-movies title and a divider line, and the list rows below hold the further
 * movies. onActivityCreated then hides the list behind a progress bar and restarts both loaders.
 * Their callbacks pass the current movies to SlideShowAdapter and the further movies to
 * MoviesAdapter. The spinner filters only the further-movies adapter, and tapping a row or a
 * poster opens MovieActivity with that movie's id.
 */
package ch.salt.cineday.movies;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.salt.cineday.CDFragment;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoviesFragment extends CDFragment {
    /**
     * Feeds the poster slide show, started with CURRENT_MOVIES_LOADER.
     */
    private final LoaderManager.LoaderCallbacks<List<Movie>> currentCallbacks =
            new LoaderManager.LoaderCallbacks<List<Movie>>() {
                @Override
                public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
                    // The loader id is passed on to MovieListLoader, so the same loader class
                    // serves both lists and the id decides which one it fetches.
                    return new MovieListLoader(getActivity(), id);
                }

                @Override
                public void onLoadFinished(Loader<List<Movie>> loader, List<Movie> data) {
                    // A result that arrives after the view is destroyed is dropped, because the
                    // adapters belong to that view. A null list is treated as a failed load and
                    // only raises the connection alert.
                    if (getView() != null) {
                        if (data == null) {
                            MainActivity.getInstance().showConnectionAlert(getActivity());
                        } else {
                            slideShowAdapter.setMovies(data);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Movie>> loader) {
                    // do nothing.
                }
            };

    /**
     * Feeds the further-movies list, started with FURTHER_MOVIES_LOADER.
     */
    private final LoaderManager.LoaderCallbacks<List<Movie>> furtherCallbacks =
            new LoaderManager.LoaderCallbacks<List<Movie>>() {
                @Override
                public Loader<List<Movie>> onCreateLoader(int id, Bundle args) {
                    return new MovieListLoader(getActivity(), id);
                }

                @Override
                public void onLoadFinished(Loader<List<Movie>> loader, List<Movie> data) {
                    if (getView() != null) {
                        if (data == null) {
                            MainActivity.getInstance().showConnectionAlert(getActivity());
                        } else {
                            // An empty result still reaches the adapter, but the progress bar
                            // stays up and the list stays hidden until a non-empty list arrives.
                            if (!data.isEmpty()) {
                                progressBar.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }

                            furtherMoviesAdapter.setData(data);
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Movie>> loader) {
                    // do nothing.
                }
            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the progress bar shows.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        // restartLoader drops any loader already held under this id and starts a fresh load, so
        // both lists are fetched again each time the activity is created.
        getLoaderManager().restartLoader(MovieListLoader.FURTHER_MOVIES_LOADER, null, this.furtherCallbacks);

        getLoaderManager().restartLoader(MovieListLoader.CURRENT_MOVIES_LOADER, null, this.currentCallbacks);

        // Sends a "view" tracking event carrying the screen name for this list.
        Map<String, String> data = new HashMap<>(1);
        data.put("screenname", "Movie List");

        Tealium.track(this, data, "view");
    }

    RelativeLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inner RelativeLayout with id layout is kept from the inflated tree, and it
        // becomes the fragment's root view.
        layout = (RelativeLayout) inflater.inflate(R.layout.fragment_movies, container, false).findViewById(R.id.layout);
        listView = (ListView) layout.findViewById(R.id.listview);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        furtherMoviesAdapter = new MoviesAdapter(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the header view occupies position 0
                if (position < 1) {
                    return;
                }
                // Subtracting one maps the list position to the adapter index, e.g. the first
                // movie row, at position 1, is adapter item 0.
                Movie selectedMovie = furtherMoviesAdapter.getItem(position - 1);
                Intent i = new Intent(getActivity(), MovieActivity.class);
                i.putExtra(MovieActivity.MOVIE_ID_KEY, selectedMovie.getId());
                startActivity(i);
            }
        });

        // The whole area above the movie rows is built in code as one vertical LinearLayout, so it
        // scrolls away together with the list.
        LinearLayout headerView = new LinearLayout(getActivity());
        headerView.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(headerViewParams);

        TextView newMoviesHeader = sectionHeaderView(this.getResources().getString(R.string.current_movies));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), 0);
        newMoviesHeader.setLayoutParams(headerParams);

        headerView.addView(newMoviesHeader);

        viewPager = new ViewPager(getActivity());
        // The pager gets a view id because the fragment pager adapter places its page fragments
        // into the container by that id.
        viewPager.setId(123456);
        // The pager height comes from MHSystemServices, so it matches the poster size that
        // SlideShowView uses.
        LinearLayout.LayoutParams paramsViewPager = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MHSystemServices.getInstance().slideShowHeightPixel());
        paramsViewPager.setMargins(pixelsFromDP(5), 0, pixelsFromDP(5), 0);
        viewPager.setLayoutParams(paramsViewPager);

        slideShowAdapter = new SlideShowAdapter(getFragmentManager());
        viewPager.setAdapter(slideShowAdapter);
        headerView.addView(viewPager);

        Spinner spinner = new Spinner(getActivity());
        LinearLayout.LayoutParams paramsSpinner = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsSpinner.setMargins(pixelsFromDP(5), 0, pixelsFromDP(5), pixelsFromDP(20));
        spinner.setLayoutParams(paramsSpinner);
        final GenreAdapter adapter = new GenreAdapter(getActivity());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the all-movies entry and clears the filter. Any other position
                // filters by the raw genre key rather than the translated label, e.g. position 2
                // filters by "Studio/Docu".
                if (position == 0) {
                    furtherMoviesAdapter.resetFilter();
                } else {
                    furtherMoviesAdapter.getFilter().filter(adapter.getRawItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        headerView.addView(spinner);

        TextView furtherMoviesHeader = sectionHeaderView(this.getResources().getString(R.string.further_movies));
        LinearLayout.LayoutParams headerParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams2.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), 0);
        furtherMoviesHeader.setLayoutParams(headerParams2);

        headerView.addView(furtherMoviesHeader);
        View hr = new View(getActivity());
        hr.setBackgroundColor(getResources().getColor(R.color.gray2));
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixelsFromDP(2));
        viewParam.setMargins(pixelsFromDP(10), 0, pixelsFromDP(10), 0);
        hr.setLayoutParams(viewParam);
        headerView.addView(hr);


        // The header is added before setAdapter, an order that older Android versions require for
        // ListView.
        listView.addHeaderView(headerView);


        listView.setAdapter(furtherMoviesAdapter);
        // Starting unfiltered makes the list match the spinner's initial all-movies selection.
        furtherMoviesAdapter.resetFilter();

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter ends the list's link to furtherMoviesAdapter once the view is torn
        // down; a new adapter is made in the next onCreateView.
        listView.setAdapter(null);
    }

    private SlideShowAdapter slideShowAdapter;
    private ProgressBar progressBar;
    private ListView listView;
    private ViewPager viewPager;
    private MoviesAdapter furtherMoviesAdapter;

    /**
     * Holds the raw genre keys used for filtering and shows translated labels. The ArrayAdapter's
     * own item list stays empty, so getCount and getItem are overridden to read from genres, and
     * the parent's view code calls them.
     */
    private class GenreAdapter extends ArrayAdapter<CharSequence> {
        private final List<String> genres = new ArrayList<>();

        public GenreAdapter(Activity context) {
            super(context, android.R.layout.simple_spinner_item);

            genres.add("filter_all_movies");
            genres.add("Action/Suspense");
            genres.add("Studio/Docu");
            genres.add("Children");
            genres.add("Comedy/Musical");
            genres.add("Romance/Drama");
        }

        public String getRawItem(int position) {
            return genres.get(position);
        }

        @Override
        public String getItem(int position) {
            // getItem(3) takes the raw "Children", finds index 3 and returns the genre_children
            // string.
            return localize(getRawItem(position));
        }

        @Override
        public int getCount() {
            return genres.size();
        }

        private String localize(String item) {
            int genreResourceKey = getGenreResourceKeyForItem(item);
            return MoviesFragment.this.getResources().getString(genreResourceKey);
        }

        /**
         * Maps a key by its index in genres. Index 0, and -1 for a string not in the list, both
         * fall to the all-movies label.
         */
        private int getGenreResourceKeyForItem(String item) {
            switch (genres.indexOf(item)) {
                case 1:
                    return R.string.genre_action;
                case 2:
                    return R.string.genre_docu;
                case 3:
                    return R.string.genre_children;
                case 4:
                    return R.string.genre_comedy;
                case 5:
                    return R.string.genre_drama;
                default:
                    return R.string.filter_all_movies;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_spinner_item is a single TextView, so the cast holds.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTypeface(TypefaceSpan.getUnivers());
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTypeface(TypefaceSpan.getUnivers());
            // Only the drop-down rows get the green text colour; the closed spinner keeps the
            // layout's default colour.
            view.setTextColor(getResources().getColor(R.color.green));
            view.setBackgroundColor(Color.WHITE);
            return view;
        }
    }

}
