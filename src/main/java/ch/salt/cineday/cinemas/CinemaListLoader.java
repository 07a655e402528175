/*
 * Loads the cinema list in the background: it downloads the cinemas JSON, stores it in
 * CDEntitiesCache under the cinemas key and refreshes the cinemas cache, then returns whatever the
 * cache holds, so a failed download still yields the cached list. It returns null only when the
 * webservice reports offline.
 */
package ch.salt.cineday.cinemas;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.salt.cineday.UserData;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cache.CDEntitiesCacheItem;

import java.util.List;

public class CinemaListLoader extends AsyncTaskLoader<List<Cinema>> {
	public static final int CINEMAS_LOADER = 20;
	List<Cinema> cinemas;
	private final int id;

	public CinemaListLoader(Context context, int id) {
		super(context);
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public List<Cinema> loadInBackground() {
		if (Webservice.getInstance().isOffline()) {
			return null;
		}

		try {
			String jsonString = Webservice.getInstance().stringFromUrl(UserData.getInstance().getCinemasUrl());
			CDEntitiesCache.getInstance().persist(jsonString, getKey());
			CDEntitiesCache.getInstance().preLoadCinemasCache();
		} catch (Exception ex) {
			// fall back to the cached cinemas
		}
		cinemas = CDEntitiesCache.getInstance().getCinemas();
		return cinemas;
	}

	private String getKey() {
		return CDEntitiesCache.CINEMAS_KEY;
	}

	/**
	 * Cached cinemas are delivered at once; a background refresh runs only when the cache is empty
	 * or expired, and its result arrives as a later delivery.
	 */
	@Override protected void onStartLoading() {
		if (cinemas != null) {
			deliverResult(cinemas);
		}
		CDEntitiesCacheItem cache = CDEntitiesCache.getInstance().getCinemasCache();
		cinemas = (List<Cinema>) cache.getItems();
		if (cinemas != null) {
			deliverResult(cinemas);
		}
		if (cinemas == null || cinemas.isEmpty() || cache.isExpired()) {
			forceLoad();
		}
	}
}
