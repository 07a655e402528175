/*
 * Holds app-wide user settings and builds the web service URLs. A single, eagerly created instance
 * stores its values through an MHPreferencesEditor. setup must supply that editor before any
 * getter or setter runs, since all of them go through getPreferences. URL builders append paths
 * and query parameters to BASE_URL, and movie lists are split by release date relative to seven
 * days ago. Location use combines the stored preference with the location service's current
 * availability.
 */
package ch.salt.cineday;

import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.utilities.CDLocationService;
import ch.salt.cineday.utilities.MHPreferencesEditor;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserData {
    public final static String BASE_URL = "http://api.movie-listings.example/v1.0/";

    private MHPreferencesEditor preferences;

    private final static UserData instance = new UserData();

    private static final String LANGUAGE_IDENTIFIER_KEY = "languageIdentifier";
    private static final String LEXICAL_SORT_KEY = "lexicalSort";
    private static final String DISTANCE_SORT_KEY = "distanceSort";
    private static final String USE_LOCATION_KEY = "useLocation";

    private static final String ALREADY_STARTED_BEFORE_KEY = "alreadystarted";

    /**
     * Private, so the static instance is the only one.
     */
    private UserData() {
    }

    public static UserData getInstance() {
        return instance;
    }

    /**
     * MainActivity.onCreate calls this; until then getPreferences returns null.
     */
    public void setup(MHPreferencesEditor prefernces) {
        this.preferences = prefernces;
    }

    public MHPreferencesEditor getPreferences() {
        return preferences;
    }

    /**
     * Returns the stored identifier. If none is stored, it returns the default locale's language
     * code cut to at most two characters, so a three-letter code such as "fil" becomes "fi".
     */
    public String getLanguageIdentifier() {
        String lid = getPreferences().getString(LANGUAGE_IDENTIFIER_KEY);

        if (lid == null) {
            Locale current = Locale.getDefault();

            lid = current.getLanguage();
            if (lid.length() > 2)
                lid = lid.substring(0, 2);
        }

        return lid;
    }

    public void setLanguageIdentifier(String lid) {
        getPreferences().setString(LANGUAGE_IDENTIFIER_KEY, lid);
    }

    /**
     * Splits the identifier at underscores: "de_CH" gives language de with country CH, and "fr"
     * gives a language-only locale. Parts after the second are ignored, and a null identifier
     * falls back to "de".
     */
    public Locale getLocale() {
        String languageIdentifier = getLanguageIdentifier();
        if (languageIdentifier == null) languageIdentifier = "de";

        String[] ids = languageIdentifier.split("_");
        return ids.length == 1 ? new Locale(languageIdentifier) : new Locale(ids[0], ids[1]);
    }

    public URL getCurrentMoviesUrl() {
        return getMoviesUrl(CDEntitiesCache.CURRENT_MOVIES_KEY);
    }

    public URL getCinemasUrl() {
        String urlString = BASE_URL + "cinema/theatres";
        return getURL(urlString);
    }

    public URL getMovieUrl(String movieId) {
        String urlString = BASE_URL + "cinema/movies/" + movieId;
        return getURL(urlString);
    }

    /**
     * Returns null instead of throwing when the string is not a valid URL, so callers of every URL
     * builder must handle null.
     */
    public URL getURL(String urlString) {
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public boolean showDistance() {
        return true;
    }

    public URL getFurtherMoviesUrl() {
        return getMoviesUrl(CDEntitiesCache.FURTHER_MOVIES_KEY);
    }

    public URL getShowsUrl(String movieID, String dateString) {
        // The IDs and the date are inserted as given, so they must already be valid inside a query
        // string.
        String urlString = BASE_URL + "cinema/shows?movie_id=" + movieID + "&date=" + dateString;
        return getURL(urlString);
    }

    public URL getCinemaShowsUrl(String cinemaId, String dateString) {
        String urlString = BASE_URL + "cinema/theatres/" + cinemaId + "/shows?date=" + dateString;
        return getURL(urlString);
    }

    /**
     * The current-movies key selects films released on or after the date seven days ago
     * (release_from). Any other key, including FURTHER_MOVIES_KEY, selects films released up to
     * that date (release_until). Both add has_shows=1.
     */
    public URL getMoviesUrl(String key) {
        String sevenDaysAgoFormatted = sevenDaysAgoFormattedDateString();

        // release_from: this week's movies, release_until: all movies

        String dateString;
        if (CDEntitiesCache.CURRENT_MOVIES_KEY.equals(key))
            dateString = "release_from=" + sevenDaysAgoFormatted;
        else
            dateString = "release_until=" + sevenDaysAgoFormatted;

        String urlString = BASE_URL + "cinema/movies?" + "has_shows=1&" + dateString;
        return getURL(urlString);
    }

    /**
     * Gives the moment seven days before now in the device's default time zone, as an eight-digit
     * yyyyMMdd string.
     */
    public String sevenDaysAgoFormattedDateString() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date sevenDaysAgo = cal.getTime();

        return yyyyMMddFormat(sevenDaysAgo);
    }

    public Date sevenDaysFromNowDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 7);

        return cal.getTime();
    }

    public String yyyyMMddFormat(Date date) {
        // Uses the default time zone and locale, and makes a new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     * Prefixes cache keys with a fixed string, so expiration entries don't share names with other
     * preference keys.
     */
    private String cacheKey(String key) {
        return "exiration" + key;
    }

    public Integer getExpirationForCache(String key) {
        return getPreferences().getInt(cacheKey(key));
    }

    public void setExpirationForCache(String key, Integer expiration) {
        getPreferences().setInt(cacheKey(key), expiration);
    }

    public void setLexicalSort(boolean lexicalSort) {
        getPreferences().setBool(LEXICAL_SORT_KEY, lexicalSort);
    }

    public boolean getLexicalSort() {
        return getPreferences().getBool(LEXICAL_SORT_KEY);
    }

    public void setDistanceSort(boolean distanceSort) {
        getPreferences().setBool(DISTANCE_SORT_KEY, distanceSort);
    }

    public boolean getDistanceSort() {
        return getPreferences().getBool(DISTANCE_SORT_KEY);
    }

    /**
     * True only when the user enabled location and the location service reports itself available.
     * It can therefore still be false right after setUseLocation(true).
     */
    public boolean getUseLocation() {
        boolean preference = getPreferences().getBool(USE_LOCATION_KEY);
        boolean gpsAvailable = CDLocationService.getInstance().isAvailable();

        return preference && gpsAvailable;
    }

    public void setUseLocation(boolean useLocation) {
        getPreferences().setBool(USE_LOCATION_KEY, useLocation);
    }

    /**
     * Reads the started flag, then always sets it. Only a call made while the flag is unset
     * returns true; every later call, in this run or after a restart, returns false.
     */
    public boolean firstStart() {
        boolean isFirstStart = !getPreferences().getBool(ALREADY_STARTED_BEFORE_KEY);
        getPreferences().setBool(ALREADY_STARTED_BEFORE_KEY, true);

        return isFirstStart;
    }
}
