/*
 * Holds one cached list together with its expiry in epoch seconds. Callers set both, read the
 * list, and ask isExpired before trusting it.
 */
package ch.salt.cineday.cache;

import java.util.List;

/**
 * A cached list with the epoch second at which it expires.
 */
public class CDEntitiesCacheItem {
    private Integer expiration;
    private List<?> items;

    public void setExpiration(Integer expiration) {
        this.expiration = expiration;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }

    /**
     * A missing expiration (0) counts as expired.
     */
    public boolean isExpired() {
        // Compares seconds with seconds by dividing the millisecond clock by 1000. An unset
        // expiration is expired, while one equal to the current second still counts as valid.
        return expiration == null || expiration < System.currentTimeMillis() / 1000;
    }
}
