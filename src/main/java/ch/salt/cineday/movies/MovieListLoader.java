/*
 * Loads the list of current or further movies, chosen by the loader id, for a LoaderManager.
 * onStartLoading first delivers whatever the shared entity cache holds, and forces a background
 * refresh only if that list is missing, empty or expired. loadInBackground downloads the list,
 * stores it in the cache and returns the cache's copy.
 */
package ch.salt.cineday.movies;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.salt.cineday.UserData;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cache.CDEntitiesCacheItem;

import java.util.List;

public class MovieListLoader extends AsyncTaskLoader<List<Movie>> {

  public final static int   FURTHER_MOVIES_LOADER = 0;
  public final static int   CURRENT_MOVIES_LOADER = 1;

	List<Movie>               movies;
	private final int         id;

  public MovieListLoader(Context context, int id) {
		super(context);

		this.id = id;
	}

  @Override
  public int getId() {
    return id;
  }

  @Override
	public List<Movie> loadInBackground() {

		// When offline, the loader returns null without touching the cache.
		if (Webservice.getInstance().isOffline()) {
			return null;
		}

    // Download and cache errors are swallowed, so the result falls back to whatever the cache
    // already held for this key.
    try {
      String string = Webservice.getInstance().stringFromUrl(
          UserData.getInstance().getMoviesUrl(getKey()));
      CDEntitiesCache.getInstance().persist(string, getKey());
      CDEntitiesCache.getInstance().preLoadMoviesCache();
    } catch (Exception e) {}

    movies = CDEntitiesCache.getInstance().getMovies(getKey());

		return movies;
	}

	private String getKey() {

    // Any ID other than FURTHER_MOVIES_LOADER maps to CURRENT_MOVIES_KEY.
    return id == FURTHER_MOVIES_LOADER ? CDEntitiesCache.FURTHER_MOVIES_KEY : CDEntitiesCache.CURRENT_MOVIES_KEY;
	}

  @Override
  protected void onStartLoading() {

    if (movies != null) {
      deliverResult(movies);
    }

    // The cache items replace the held list, so a start can deliver twice, once from the field and
    // once from the cache.
    CDEntitiesCacheItem movieCache = CDEntitiesCache.getInstance().getMoviesCache(getKey());
    movies = (List<Movie>) movieCache.getItems();
    if (movies != null) {
      deliverResult(movies);
    }

    if (movies == null || movies.isEmpty() || movieCache.isExpired()) {
      forceLoad();
    }
  }
}
