/*
 * Loads one cinema's shows for one date and groups them by movie id. setCinema and setDateString
 * must be called before the load starts, as CinemaFragment does in onCreateLoader. Each show's
 * movie is looked up in CDEntitiesCache and, when absent, downloaded and persisted under "movie"
 * plus its id before a second lookup; shows whose movie still cannot be found are left out of the
 * result.
 */
package ch.salt.cineday.cinemas;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.salt.cineday.UserData;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.movies.Movie;
import ch.salt.cineday.movies.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CinemaShowsLoader extends AsyncTaskLoader<HashMap<String, ArrayList<Show>>> {
	public static final int CINEMA_SHOWS_LOADER = 40;
	HashMap<String, ArrayList<Show>> shows;
	String dateString;
	private Cinema cinema;
	private final int id;

	public CinemaShowsLoader(Context context, int id) {
		super(context);
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public HashMap<String, ArrayList<Show>> loadInBackground() {
		// Null, not an empty map, signals offline; the fragment answers it with a connection
		// alert.
		if (Webservice.getInstance().isOffline()) {
			return null;
		}

		// The map is created before the try, so a failure partway returns the shows grouped so
		// far, or an empty map. It is kept for redelivery only once this load is done.
		HashMap<String, ArrayList<Show>> shows = new HashMap<>();
		try {
			String jsonString = Webservice.getInstance().stringFromUrl(UserData.getInstance().getCinemaShowsUrl(cinema.getId(), dateString));
			List<Show> showList = CDEntitiesCache.getInstance().showsFromString(jsonString);
			// For shows s1 and s3 of movie m1 and s2 of movie m2, the result is {m1: [s1, s3], m2:
			// [s2]}, each list in response order.
			for (Show s : showList) {
				Movie movie = CDEntitiesCache.getInstance().getMovie(s.getMovieId());
				if (movie == null) {
					jsonString = Webservice.getInstance().stringFromUrl(UserData.getInstance().getMovieUrl(s.getMovieId()));
					CDEntitiesCache.getInstance().persist(jsonString, "movie" + s.getMovieId());
					movie = CDEntitiesCache.getInstance().getMovie(s.getMovieId());
				}
				if (movie != null) {
					if (shows.containsKey(movie.getId())) {
						shows.get(movie.getId()).add(s);
					} else {
						ArrayList<Show> showAL = new ArrayList<>();
						showAL.add(s);
						shows.put(movie.getId(), showAL);
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.shows = shows;
		return shows;
	}

	/**
	 * A finished result is redelivered as it is; another cinema or date needs a restarted loader,
	 * since nothing here compares them.
	 */
	@Override protected void onStartLoading() {
		if (shows != null) {
			deliverResult(shows);
		} else {
			forceLoad();
		}
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}
}
