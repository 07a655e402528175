/*
 * Wraps a movie's JSON through the JsonData accessors and turns its fields into values the screens
 * show. Nested fields are read inside try blocks that fall back to an empty string or null. The
 * trailer list is built once and kept in a field. The labeled getters each join a localized label
 * and a value into a Spannable in which only the label is bold.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.utilities.JsonData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie extends JsonData {
	
	private boolean showDateHeader;
	private Bitmap image;
	private ArrayList<Trailer> trailers;
	
	public Movie(Object json) {
		super(json);
	}
	
	public String getId() {
		return get("id");
	}
	
	public String getTitle() {
		return get("main_title");
	}
	
	public CharSequence getShortInfo() {
		return null;
	}
	
	/**
	 * The list is built on the first call and the same list is returned afterwards, including the
	 * empty list produced when either the trailers array or the images array is missing or empty.
	 */
	public List<Trailer> getTrailers() {
		if (trailers != null) return trailers;
		trailers = new ArrayList<Trailer>();
		JSONArray trailers_obj = getArr("trailers");
		JSONArray images_obj = getArr("images");
		if (images_obj==null || images_obj.length() <= 0) return trailers;
		if (trailers_obj==null || trailers_obj.length() <= 0) return trailers;
			
		// Only trailers in the user's language are kept if there is at least one
		boolean localizedTrailersExist = false;
		for (int i=0; i < trailers_obj.length(); i++) {
			try {
				JSONObject trailerJson = (JSONObject)trailers_obj.get(i);
				if (trailerJson.get("language").equals(UserData.getInstance().getLanguageIdentifier())) localizedTrailersExist = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Trailer i gets image i, or image 0 when there are fewer images: with three trailers and
		// two images, the third trailer uses the first image. The image is picked before the
		// language test, so pairing follows the trailer's position in the full array. When
		// localized trailers exist, an entry without a language field throws and is skipped;
		// otherwise its language is never read and it is kept.
		for (int i=0; i < trailers_obj.length(); i++) {
			try {
				JSONObject trailerJson = (JSONObject) trailers_obj.get(i);
				JSONObject imageJson = images_obj.length()>i ? (JSONObject) images_obj.get(i) : (JSONObject) images_obj.get(0);
				if (localizedTrailersExist && !trailerJson.get("language").equals(UserData.getInstance().getLanguageIdentifier())) continue;
				trailers.add(new Trailer(trailerJson, imageJson.getString("src")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return trailers;
	}
	
	/**
	 * Tries the German poster, then English, then French. The next language is tried only after a
	 * JSONException, and null is returned when none of the three has a src.
	 */
	public String getPosterUrl() {
		String retVal = null;
		JSONObject obj = null;
		try {
			obj = getObj("posters");
			retVal = obj.getJSONObject("de").getString("src");
		} catch (JSONException e) {
			try {
				retVal = obj.getJSONObject("en").getString("src");
			} catch (JSONException e1) {
				try {
					retVal = obj.getJSONObject("fr").getString("src");
				} catch (Exception e2) {
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Only the key's characters are bold: key "Year:" and value "2014" give "Year: 2014", with
	 * bold over positions 0 to 5.
	 */
	public Spannable getSpannable(String key, String value) {
		
		Spannable out = new SpannableString(key + " " + value);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        out.setSpan(boldSpan, 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return out;
	}
	
	public Spannable getRegieSpannable(Context context) {
		return getSpannable(getLabel(context, R.string.regie),getRegie());
	}
	
	public Spannable getDurationSpannable(Context context) {
		return getSpannable(getLabel(context, R.string.duration),getDuration());
	}

	public Spannable getYearSpannable(Context context) {
		return getSpannable(getLabel(context, R.string.year),getYear());
	}
	public Spannable getCastSpannable(Context context) {
		return getSpannable(getLabel(context, R.string.cast),getCast());
	}
	
	private String getLabel(Context context, int resourceId) {
		return context.getResources().getString(resourceId) + ":";
	}
	
	private String getDuration() {
		String s = "";
		try {
			// An in_minutes of 120 gives "120min"; any failure leaves the empty string.
			s += getObj("duration").getString("in_minutes")+ "min";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	private String getRegie() {
		String retVal = "";
		try {
			retVal = getArr("directors").getJSONObject(0).getString("name");
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return retVal;
	}
	
	/**
	 * Joins at most the first three names with ", "; if a later entry fails, the names already
	 * added are kept.
	 */
	private String getCast() {
		String retVal = "";
		try {
			JSONArray cast_top = getArr("cast_top");
			if (cast_top.length() > 0) retVal += cast_top.getJSONObject(0).getString("name");
			if (cast_top.length() > 1) retVal += ", " + cast_top.getJSONObject(1).getString("name");
			if (cast_top.length() > 2) retVal += ", " + cast_top.getJSONObject(2).getString("name");
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return retVal;
	}
	
	private String getYear() {
		return get("year");
	}
	
	public Spannable getGenreSpannable(Context context) {
		return getSpannable(getLabel(context, R.string.genre),getGenre());
	}
	
	String getGenre() {
		return get("main_genre");
	}
	
	/**
	 * The teaser is picked from movie_infos by the user's language identifier, with no fallback to
	 * another language.
	 */
	public String getTeaser() {
		String s = "";
		try {
			s = getObj("movie_infos").getJSONObject(UserData.getInstance().getLanguageIdentifier()).getString("teaser");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
