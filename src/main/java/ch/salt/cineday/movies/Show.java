/*
 * Wraps the JSON of one screening. The linked Movie and Cinema objects are set from outside, while
 * the id getters read the nested theatre and movie objects from the JSON. The start_time field is
 * parsed to a Date and then formatted, and the static helpers join several shows into a single
 * line or into one line per show.
 */
package ch.salt.cineday.movies;

import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.utilities.JsonData;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class Show extends JsonData {
    public Show(Object data) {
        super(data);
    }

    private Movie movie;

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    private Cinema cinema;

    public Cinema getCinema() {
        return cinema;
    }

    public void setCinema(Cinema cinema) {
        this.cinema = cinema;
    }

    /**
     * Returns null, after printing the stack trace, when the theatre object or its id can't be
     * read.
     */
    public String getCinemaId() {
        String cinemaId = null;
        try {
            cinemaId = getObj("theatre").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cinemaId;
    }

    public String getMovieId() {
        String movieId = null;
        try {
            movieId = getObj("movie").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movieId;
    }

    /**
     * A show at 20:15 with language_code "de" gives "20:15 de".
     */
    public String getTimeAndLanguageString() {
        return getStartTime() + " " + get("language_code");
    }

    private String getStartTime() {
        Date date = getDate();

        // The pattern uses the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Two shows give "20:15 de / 22:30 en"; an empty list gives "".
     */
    public static String toCumulatedShowString(ArrayList<Show> shows) {
        String showsText = "";
        for (int i = 0; i < shows.size(); i++) {
            Show show = shows.get(i);
            showsText += show.getTimeAndLanguageString();

            if (i < shows.size() - 1) {
                showsText += " / ";
            }
        }

        return showsText;
    }

    /**
     * Puts each show on its own line, prefixed with its weekday and date in the default locale,
     * with no newline after the last one.
     */
    public static String toShowsString(ArrayList<Show> shows) {
        String showsText = "";
        for (int i = 0; i < shows.size(); i++) {
            Show show = shows.get(i);
            Date date = show.getDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd.MM.yyyy");
            showsText += dateFormat.format(date) + " " + show.getTimeAndLanguageString();

            if (i < shows.size() - 1) {
                showsText += "\n";
            }
        }

        return showsText;
    }

    private Date getDate() {
        String startTimeString = get("start_time");
        // ZZZ reads a numeric UTC offset such as +0200 at the end of the text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        return dateFormat.parse(startTimeString, new ParsePosition(0));
    }
}
