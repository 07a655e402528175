/*
 * Pages the current movies in the poster pager, making one SlideShowFragment per movie. setMovies
 * replaces the list and tells the pager to rebuild its pages.
 */
package ch.salt.cineday.movies;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import ch.salt.cineday.utilities.MHSystemServices;

import java.util.ArrayList;
import java.util.List;

public class SlideShowAdapter extends FragmentStatePagerAdapter {
    final List<Movie> movies = new ArrayList<>();

    public SlideShowAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public float getPageWidth(int position) {
        // The page width is a fraction of the pager: with a 1080 px screen and 360 px posters each
        // page takes 0.333, so three posters show at once.
        float w = MHSystemServices.getInstance().screenWidthPixel();
        float widthPixel = MHSystemServices.getInstance().posterWidthPixel();
        return widthPixel / w;
    }

    public void setMovies(List<Movie> newMovies) {
        movies.clear();

        // A null list leaves the pager empty.
        if (newMovies != null) {
            movies.addAll(newMovies);
        }

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        SlideShowFragment fragment = new SlideShowFragment();
        fragment.setMovie(movies.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return movies.size();
    }
}
