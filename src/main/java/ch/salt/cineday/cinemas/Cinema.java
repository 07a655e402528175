/*
 * Wraps the JSON object of one cinema and reads its fields through the JsonData accessors.
 * Distance is not stored: it is recomputed from the coordinates by CDLocationService on every
 * call. compare orders cinemas by distance or by name, depending on the UserData settings.
 * getDistanceString rounds the distance for display.
 */
package ch.salt.cineday.cinemas;

import ch.salt.cineday.UserData;
import ch.salt.cineday.utilities.CDLocationService;
import ch.salt.cineday.utilities.JsonData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Class to store information about a singular Cinema
 */
public class Cinema extends JsonData {
	
	public Cinema(Object o) {
		super(o);
	}

	public String getName() {
		return get("name");
	}

	public String getAddress() {
		// Joins street and city, e.g. "Bahnhofstrasse 1" and "Bern" give "Bahnhofstrasse 1, Bern".
		return get("address") + ", " + this.getCity(); 
	}

	public String getCity() {
		return get("city");
	}


	/**
	 * Compares this Cinema to another Cinema, by distance when location
	 * sorting is enabled, otherwise by name
	 */
	public int compare(Cinema o) {
		int retVal;
		// Distance order applies only when location use and distance sorting are both enabled.
		// Cinemas at the same distance compare as equal.
		if (UserData.getInstance().getUseLocation() && UserData.getInstance().getDistanceSort()) {
			retVal = Float.compare(this.getDistance(), o.getDistance());
		} else {
			retVal = this.getName().compareToIgnoreCase(o.getName()); 
		}
		return retVal;
	}

	public float getDistance() {
		return CDLocationService.getInstance().getDistance(this.getLatitude(), this.getLongitude());
	}

	public double getLatitude() {
		// If the coordinates or the latitude are missing, the exception is printed and 0.0 is
		// returned; the same holds for longitude.
		double retVal = 0.0;
		try {
			retVal = getObj("coordinates").getDouble("latitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	public double getLongitude() {
		double retVal = 0.0;
		try {
			retVal = getObj("coordinates").getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retVal;
	}
	public String getDistanceString(){
		String s;
		double distance = this.getDistance();
		// The int casts truncate rather than round. For example, 347.6 gives "340 m", 2349 gives
		// "2300 m", and 12800 gives "12 km".
		if (distance < 800) {
			distance = 10 * (int) (distance / 10);
			s = String.format("%.0f m",distance);
		} else if (distance < 5000) {
			distance = 100 * (int) (distance / 100);
			s = String.format("%.0f m",distance);
		} else {
			distance = (int) (distance /1000);
			s = String.format("%.0f km",distance);
		}
		return s;
	}

	public String getId() {
		return get("id");
	}
	
	public String getPhone() {
		// Keeps only the leading run of digits and spaces. "031 123 45 67 (Kasse)" gives "031 123
		// 45 67 ", and a number starting with "+" gives "" because the pattern also matches an
		// empty prefix.
		String s = "";
		try {
			s = this.getJson().getJSONObject("reservation").getString("phone");
			final String pattern = "^([0-9\\s]*)";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(s);
			if (m.find()) {
				s = m.group(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing reservation object or phone field yields "".
			return "";
		}
		return s;
	}
	
}
