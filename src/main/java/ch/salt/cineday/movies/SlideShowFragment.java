package ch.salt.cineday.movies;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.salt.cineday.cache.CDEntitiesCache;

/**
 * One poster page of the slide show. setMovie must be called before the view is created; tapping
 * the page opens MovieActivity for that movie. setMovie also keeps the movie's id in the arguments,
 * so a page that the system re-creates finds its movie again.
 */
public class SlideShowFragment extends Fragment {
    private Movie movie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (movie == null) {
            movie = CDEntitiesCache.getInstance().getMovie(getArguments().getString(MovieActivity.MOVIE_ID_KEY));
        }
        SlideShowView slideShowView = new SlideShowView(getActivity(), movie);

        slideShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MovieActivity.class);
                i.putExtra(MovieActivity.MOVIE_ID_KEY, movie.getId());
                startActivity(i);
            }
        });

        return slideShowView;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        Bundle args = new Bundle();
        args.putString(MovieActivity.MOVIE_ID_KEY, movie.getId());
        setArguments(args);
    }
}
