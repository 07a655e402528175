/*
 * Loads the cinema list entries. onStartLoading first delivers whatever the cache holds, then
 * forces a background load when there is nothing, the list is empty or the cache is expired.
 * loadInBackground downloads the cinemas JSON from the URL held in UserData and persists it under
 * CINEMAS_KEY. It then refills the cinema cache and returns the cache's adapter items.
 */
package ch.salt.cineday.cinemas;

import android.content.AsyncTaskLoader;
import android.content.Context;

import ch.salt.cineday.UserData;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cache.CDEntitiesCacheItem;

import java.util.List;

public class CinemaAdapterItemListLoader extends AsyncTaskLoader<List<CinemaAdapterItem>> {
    
    /**
     * Loader id for the cinema list.
     */
    public static final int CINEMAS_LOADER = 50;
    private final int id;
    List<CinemaAdapterItem> cinemas;
    
    public CinemaAdapterItemListLoader(Context context, int id) {
        super(context);
        this.id = id;
    }

    /**
     * Returns the id given to the constructor.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public List<CinemaAdapterItem> loadInBackground() {
        // When offline, the result is null and the cache is left as it is.
        if (Webservice.getInstance().isOffline()) {
        	return null;
        } else {
            try {
                String jsonString = Webservice.getInstance().stringFromUrl(UserData.getInstance().getCinemasUrl());
                CDEntitiesCache.getInstance().persist(jsonString, getKey());
                CDEntitiesCache.getInstance().preLoadCinemasCache();
            } catch (Exception e) {}
            cinemas = CDEntitiesCache.getInstance().getCinemasAdapterItems();
            return cinemas;
        }
    }

    private String getKey() {
        return CDEntitiesCache.CINEMAS_KEY;
    }
    
    @Override
    protected void onStartLoading() {
        if (cinemas != null) {
            deliverResult(cinemas);
        }
        CDEntitiesCacheItem cache = CDEntitiesCache.getInstance().getCinemaAdapterItemsCache();
        cinemas = (List<CinemaAdapterItem>) cache.getItems();
        if (cinemas != null) {
            deliverResult(cinemas);
        }
        // A reload is triggered also after cached items were delivered, when those items are empty
        // or expired.
        if (cinemas == null || cinemas.isEmpty() || cache.isExpired()) {
            forceLoad();
        }
    }
    
}
