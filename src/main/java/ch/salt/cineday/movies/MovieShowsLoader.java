package ch.salt.cineday.movies;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.salt.cineday.UserData;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cinemas.Cinema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups a movie's shows by cinema. setMovie and setDateString must be called before the load
 * starts, because loadInBackground reads both.
 */
public class MovieShowsLoader extends AsyncTaskLoader<HashMap<Cinema, ArrayList<Show>>> {

	public final static int                         MOVIE_SHOWS_LOADER = 30;

	HashMap<Cinema, ArrayList<Show>> shows;
  private final int                               id;
  Movie                                           movie;
  String                                          dateString;

  public MovieShowsLoader(Context context, int id) {
		super(context);

		this.id = id;
	}

  @Override
  public int getId() {

    return id;
  }

	@Override
	public HashMap<Cinema, ArrayList<Show>> loadInBackground() {

		if (Webservice.getInstance().isOffline()) {
			return null;
		}

		String showsString;
		// The map of this load is kept for redelivery only once it is complete.
		HashMap<Cinema, ArrayList<Show>> result = new HashMap<Cinema, ArrayList<Show>>();

		try {
			showsString = Webservice.getInstance().stringFromUrl(
          UserData.getInstance().getShowsUrl(movie.getId(), dateString));
			// This local list hides the field. The map being filled is result.
			List<Show> shows = CDEntitiesCache.getInstance().showsFromString(showsString);

			for (Show show : shows) {
        Cinema cinema = CDEntitiesCache.getInstance().getCinemaById(show.getCinemaId());
        // Shows whose cinema is not in the cache are dropped.
        if (cinema == null) {
          continue;
        }

        if (result.containsKey(cinema)) {
	        result.get(cinema).add(show);
        }
        else {
	        ArrayList<Show> array = new ArrayList<>();
					array.add(show);
          result.put(cinema, array);
				}
			}
		}
		catch (Exception e) {
			// A failed download gives null, as offline does, so the connection alert shows
			// instead of an empty or partial program, and the next start loads again.
			return null;
		}

		shows = result;
		return shows;
	}

  @Override
  protected void onStartLoading() {
    // Once a load has filled shows, a restart redelivers that map. A changed movie or date is not
    // fetched here.
    if (shows != null) {
      deliverResult(shows);
    }
    else {
      forceLoad();
    }
  }

  public void setMovie(Movie movie) {
    this.movie = movie;
  }

  public void setDateString(String dateString) {
    this.dateString = dateString;
  }
}
