/*
 * Builds the detail screen for one movie: a pager of trailer pages with page dots, and a tab host
 * whose first tab holds the movie's info view and whose second lists the cinemas showing it on a
 * chosen date. The movie comes from setMovie or, when the fragment is re-created, from
 * CDEntitiesCache by the id in its arguments, and it must be present before onCreateView reads it.
 * onCreateView builds all the views. onActivityCreated then resets the date and starts
 * MovieShowsLoader, whose callbacks read movie and selectedDate when the loader is created.
 * Picking a date in the dialog updates selectedDate and restarts the loader, and its result
 * replaces the cinema rows.
 */
package ch.salt.cineday.movies;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import ch.salt.cineday.CDFragment;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.VideoActivity;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cineday.CinedayActivity;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.cinemas.CinemaView;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieFragment extends CDFragment {

    private ProgressBar progressBar;

    /**
     * Starts at the current time; onActivityCreated sets it to the current time again, and
     * DateSetListener replaces it.
     */
    private Date selectedDate = new Date();
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private TextView spinnerTextView;
    RelativeLayout layout;
    private Movie movie;

    LinearLayout infosView;
    LinearLayout cinemasContainerView;
    LinearLayout cinemasView;


    /**
     * The loader is built from movie and selectedDate as they are at creation time, so a new date
     * takes effect only through restartShowsLoader.
     */
    private final LoaderManager.LoaderCallbacks<HashMap<Cinema, ArrayList<Show>>> showsCallbacks = new LoaderManager.LoaderCallbacks<HashMap<Cinema, ArrayList<Show>>>() {

        @Override
        public Loader<HashMap<Cinema, ArrayList<Show>>> onCreateLoader(int id,
                                                                       Bundle args) {
            MovieShowsLoader movieShowsLoader = new MovieShowsLoader(getActivity(), id);
            movieShowsLoader.setMovie(movie);
            movieShowsLoader.setDateString(selectedDate());
            return movieShowsLoader;
        }

        @Override
        public void onLoadFinished(
                Loader<HashMap<Cinema, ArrayList<Show>>> loader,
                HashMap<Cinema, ArrayList<Show>> shows) {

            // Once the view is destroyed there are no rows or progress bar to update, so the
            // result is dropped.
            if (getView() == null)
                return;

            // The progress bar is hidden for every result, including null.
            progressBar.setVisibility(View.GONE);
            setupShowsList(shows);

        }

        @Override
        public void onLoaderReset(Loader<HashMap<Cinema, ArrayList<Show>>> loader) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSelectedDate(new Date());
        restartShowsLoader();

        Map<String,String> data = new HashMap<String, String>(1);
        data.put("screenname", "Movie");
        Tealium.track(this, data, "view");
    }

    /**
     * progressBar must already exist, so this runs only after onCreateView; the bar stays visible
     * until onLoadFinished hides it.
     */
    private void restartShowsLoader() {
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(MovieShowsLoader.MOVIE_SHOWS_LOADER, null, showsCallbacks);
    }

    private String selectedDate() {
        return UserData.getInstance().yyyyMMddFormat(selectedDate);
    }


    private void setupShowsList(final HashMap<Cinema, ArrayList<Show>> shows) {
        if (getActivity()==null) return;
        if (shows == null) {
            MainActivity.getInstance().showConnectionAlert(getActivity());
            return;
        }
        // Old rows are cleared so that a new date's result replaces the list rather than extending
        // it.
        cinemasView.removeAllViews();

        Set<Cinema> cinemas = shows.keySet();
        if (cinemas == null)  return;
        // An empty map still counts as a loaded result and shows the no-shows label instead of the
        // connection alert.
        if (cinemas.isEmpty()) {
            TextView labelView = new TextView(getActivity());
            LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayout.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), pixelsFromDP(10));
            labelView.setLayoutParams(textViewLayout);
            labelView.setText(getResources().getString(R.string.no_shows));
            labelView.setTypeface(TypefaceSpan.getUnivers());
            cinemasView.addView(labelView);
            return;
        }

        // Rows follow the HashMap's key order, which is not defined by any field of the cinema.
        for (final Cinema cinema : cinemas) {
            final CinemaView cinemaView = new CinemaView(getActivity());
            cinemaView.setCinema(cinema);
            cinemaView.setShows(shows.get(cinema));
            cinemaView.setupView();
            cinemaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the shows map captured for this result, so it passes the
                    // shows listed in this row, serialized by Show.toShowsString, along with the
                    // movie and cinema ids.
                    String showsString = Show.toShowsString(shows.get(cinema));
                    Intent i = new Intent(getActivity(), CinedayActivity.class);
                    i.putExtra(CinedayActivity.MOVIE_ID, getMovie().getId());
                    i.putExtra(CinedayActivity.CINEMA_ID, cinema.getId());
                    i.putExtra(CinedayActivity.SHOWS_STRING, showsString);
                    startActivity(i);
                }
            });


            cinemasView.addView(cinemaView);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment re-created by the system finds its movie by the id in its arguments.
        if (movie == null) {
            movie = CDEntitiesCache.getInstance().getMovie(getArguments().getString(MovieActivity.MOVIE_ID_KEY));
        }

        layout = (RelativeLayout) (inflater.inflate(R.layout.fragment_movie,
                container, false)).findViewById(R.id.layout);

        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

        cinemasContainerView = (LinearLayout) layout.findViewById(R.id.cinemas_container_view);
        infosView = (LinearLayout) layout.findViewById(R.id.infos_view);
        cinemasView = (LinearLayout) layout.findViewById(R.id.cinemas_view);

        viewPager = (ViewPager) layout.findViewById(R.id.highlights_scroll_view);
        // trailerHeight is passed through pixelsFromDP to give the pager its height.
        int trailerHeight = MHSystemServices.getInstance().trailerHeight();

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixelsFromDP(trailerHeight) );
        viewPager.setLayoutParams(layoutparams);
        pagerAdapter = new TrailerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);


        CirclePageIndicator dots = (CirclePageIndicator) layout.findViewById(R.id.dots);
        dots.setStrokeColor(getResources().getColor(R.color.green));
        dots.setFillColor(getResources().getColor(R.color.green));
        dots.setViewPager(viewPager);

        getActivity().getActionBar().setTitle(getMovie().getTitle());

        TabHost tabs = (TabHost) layout.findViewById(R.id.tabhost);
        // setup() is required before addTab on a TabHost that is found by id rather than hosted by
        // a TabActivity.
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec("infos");
        spec.setIndicator(getTabIndicator(tabs.getContext(), getResources().getString(R.string.information)));
        // Tab contents are views already in the layout, referenced by id, so switching tabs shows
        // and hides them instead of creating new ones.
        spec.setContent(R.id.infos_view);
        tabs.addTab(spec);
        spec = tabs.newTabSpec("pres");
        spec.setIndicator(getTabIndicator(tabs.getContext(), getResources().getString(R.string.presentations)));
        spec.setContent(R.id.cinemas_container_view);
        tabs.addTab(spec);

        spinnerTextView = (TextView) layout.findViewById(R.id.dateSpinner);
        spinnerTextView.setText(localizeCinedayDate(selectedDate));
        spinnerTextView.setTypeface(TypefaceSpan.getUnivers());
        spinnerTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(selectedDate);
                // The picker opens on the currently selected date.
                makeDatePicker(new DateSetListener(), c).show();
            }
        });


        TextView cinemasHeader = (TextView) layout.findViewById(R.id.cinemas_header);
        cinemasHeader.setText(getActivity().getResources().getString(R.string.in_this_cinemas));
        cinemasHeader.setTypeface(TypefaceSpan.getSuperior());

        setupMovieInfoView();
        return layout;
    }


    /**
     * The view is inflated without a parent; the TabHost attaches the returned indicator view.
     */
    private View getTabIndicator(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    private void setupMovieInfoView() {
        if (getActivity()==null) return;
        MovieInfoView movieInfoView = new MovieInfoView(getActivity(), getMovie());
        // Any previous info view is removed, so the tab holds exactly one.
        infosView.removeAllViews();
        infosView.addView(movieInfoView);
    }


    /**
     * monthOfYear is zero-based like Calendar's month, so the values pass straight to set, and the
     * hour and minute stay those of the current time. The date is stored before restartShowsLoader
     * because onCreateLoader reads it.
     */
    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            setSelectedDate(cal.getTime());
            spinnerTextView.setText(localizeCinedayDate(selectedDate));
            restartShowsLoader();
        }
    };

    /**
     * FragmentPagerAdapter calls getItem only for a page whose fragment the manager does not
     * already hold. getItem and getCount both read getMovie().getTrailers(), which Movie builds
     * once, so the page count and the pages agree.
     */
    class TrailerAdapter extends FragmentPagerAdapter {

        public TrailerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TrailerFragment trailerFragment = new TrailerFragment();
            trailerFragment.setTrailer(getMovie().getTrailers().get(position));
            return trailerFragment;
        }

        @Override
        public int getCount() {
            return getMovie().getTrailers().size();
        }
    }


    /**
     * Static, so it holds no reference to the outer fragment. Its trailer is passed through
     * setTrailer, which also keeps it in the arguments for a page that the system re-creates.
     */
    public static class TrailerFragment extends Fragment {

        /**
         * Set by setTrailer on creation, or rebuilt from the arguments in onCreateView when the
         * system re-creates the page.
         */
        private Trailer trailer;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            if (trailer == null) {
                try {
                    // If the stored JSON cannot be parsed, trailer stays null and is handed to
                    // TrailerView as it is.
                    trailer = new Trailer(new JSONObject(getArguments().getString("trailer")), getArguments().getString("imageUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TrailerView trailerView = new TrailerView(getActivity(), trailer);
            trailerView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A new task is created for each click, since an AsyncTask can run only once.
                    TrailerTask trailerTask = new TrailerTask();
                    trailerTask.setTrailer(trailer);
                    trailerTask.execute();
                }
            });
            return trailerView;
        }

        /**
         * Must run before the fragment is added to a manager, as getItem does, since arguments
         * cannot be set on an active fragment.
         */
        public void setTrailer(Trailer trailer) {
            this.trailer = trailer;
            Bundle args = new Bundle();
            args.putString("trailer", trailer.getJson().toString());
            args.putString("imageUrl", trailer.getImageUrlString());
            setArguments(args);
        }

        /**
         * An inner class, so onPostExecute can reach the fragment's getActivity and startActivity;
         * its own trailer field must be set before execute.
         */
        private class TrailerTask extends AsyncTask<Void, Void, Void> {

            private String trailerUrl;
            private Trailer trailer;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String res = Webservice.getInstance().stringFromUrl(UserData.getInstance().getURL(trailer.getVideoUri()));
                    trailerUrl = new JSONObject(res)
                            .getJSONObject("data")
                            .getJSONObject("stream")
                            .getJSONObject("data")
                            .getString("hls");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
                // Without a stream there is nothing to play: the connection alert shows instead.
                if (getActivity()==null) return;
                if (trailerUrl == null) {
                    MainActivity.getInstance().showConnectionAlert(getActivity());
                    return;
                }
                Intent i = new Intent(getActivity(), VideoActivity.class);
                i.putExtra(VideoActivity.URI_KEY, trailerUrl);
                startActivity(i);
            }

            public void setTrailer(Trailer trailer) {
                this.trailer = trailer;
            }
        }
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * Lets the creator supply the movie directly, which onCreateView then uses instead of the
     * cache lookup.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    /**
     * Only stores the date; callers restart the loader and update the date text themselves.
     */
    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    private void showInfos(boolean visible) {
        infosView.setVisibility(visible ? View.VISIBLE : View.GONE);
        cinemasContainerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }


}
