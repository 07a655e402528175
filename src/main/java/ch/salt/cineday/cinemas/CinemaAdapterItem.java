/*
 * Holds one entry of the cinema list: a view type, and either a cinema or a city name. The two
 * constants are the values for the view type.
 */
package ch.salt.cineday.cinemas;

public class CinemaAdapterItem {
	
	public static final int VIEW_TYPE_CINEMA = 0;
    public static final int VIEW_TYPE_CITY = 1;

	/**
	 * Defaults to 0, which equals VIEW_TYPE_CINEMA when never set.
	 */
	private int viewType;
	private Cinema cinema;
	private String city;

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public Cinema getCinema() {
		return cinema;
	}

	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}

	public void setCity(String city) {
		this.city = city;		
	}

	public String getCity() {
		return city;
	}

}
