/*
 * Feeds Movie rows to a list view and filters them by exact genre. It keeps the full list in
 * movies and the visible list in genreMovies. getCount, getItem and getView read only genreMovies,
 * while ItemFilter builds a matching subset from movies off the UI thread and publishResults swaps
 * it in.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

class MoviesAdapter extends ArrayAdapter<Movie> implements Filterable {

  private final Context    context;
  private final List<Movie> movies = new ArrayList<>();
  private final List<Movie> genreMovies = new ArrayList<>();
  private ItemFilter       filter = new ItemFilter();

  public MoviesAdapter(Context context) {
    // The layout id 0 is never inflated, because getView builds MovieView rows itself.
    super(context, 0);
    this.context = context;
  }

  public void setData(List<Movie> movies) {
    // The filter copies the full list on its own thread, under the same lock.
    synchronized (this.movies) {
      this.movies.clear();
      this.genreMovies.clear();

      // A null list leaves both lists empty, so the list view shows no rows.
      if (movies != null) {
        this.movies.addAll(movies);
        this.genreMovies.addAll(movies);
      }
    }

    notifyDataSetChanged();
  }

  @Override
  public Movie getItem(int position) {
    return genreMovies.get(position);
  }

  @Override
  public int getCount() {
    return genreMovies.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    Movie movie = genreMovies.get(position);

    MovieView movieView;
    // A recycled row is always a MovieView from this adapter, so the cast holds, and the row is
    // rebuilt for the new movie.
    if (convertView == null) {
      movieView = new MovieView(context);
    }
    else {
      movieView = (MovieView) convertView;
    }

    movieView.setMovieAndConfigureView(movie);

    return movieView;
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  /**
   * Shows every movie again without running the filter.
   */
  public void resetFilter() {
    genreMovies.clear();
    genreMovies.addAll(movies);
    notifyDataSetChanged();
  }

  private class ItemFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

      FilterResults results = new FilterResults();
      final List<Movie> tempList;
      synchronized (movies) {
        tempList = new ArrayList<>(movies);
      }
      int count = tempList.size();

      final ArrayList<Movie> nlist = new ArrayList<>(count);

      Movie movie;
      for (int i = 0; i < count; i++) {
        movie = tempList.get(i);
        // The match is exact and case-sensitive. A constraint of "Drama" keeps only movies whose
        // genre equals "Drama".
        if (movie.getGenre().equals(constraint.toString())) {
          nlist.add(movie);
        }
      }

      results.values = nlist;
      results.count = nlist.size();

      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // Runs on the UI thread, so genreMovies changes only there.
      genreMovies.clear();
      genreMovies.addAll((ArrayList<Movie>) results.values);
      notifyDataSetChanged();
    }
  }
}
