/*
 * Feeds a list view with cinema rows and city header rows from a list of CinemaAdapterItem.
 * setData replaces the contents and notifies the list, and getView asks each item for its view
 * type and builds a CinemaView or a CityView for it.
 */
package ch.salt.cineday.cinemas;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.UserData;

import java.util.ArrayList;
import java.util.List;

class CinemasAdapter extends ArrayAdapter<CinemaAdapterItem> {

	private final Context context;
	/**
	 * Kept apart from ArrayAdapter's own storage, which is why getItem and getCount are overridden
	 * to read it.
	 */
	private final List<CinemaAdapterItem> cinemas = new ArrayList<>();

	public CinemasAdapter(Context context) {
		super(context, 0);
		this.context = context;
	}

	public void setData(List<CinemaAdapterItem> data) {
		// A null list leaves the adapter empty.
		cinemas.clear();
		if (data != null) {
			cinemas.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public CinemaAdapterItem getItem(int position) {
		return cinemas.get(position);
	}

	@Override
	public int getCount() {
		return cinemas.size();
	}

	/**
	 * Item view types must therefore be 0 or 1.
	 */
	@Override public int getViewTypeCount() { return 2; }
	@Override public int getItemViewType(int position) { return getItem(position).getViewType(); }

	/**
	 * For example, 15 dp at a display density of 2.0 gives 30 px; the cast drops any fraction.
	 */
	protected int pixelsFromDP(float dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call, so each row reflects the current location and sort
		// settings.
		final MHRelative relative;

		if (getItemViewType(position) == CinemaAdapterItem.VIEW_TYPE_CINEMA) {
			Cinema cinema = getItem(position).getCinema();
			CinemaView cinemaView = new CinemaView(context);
			cinemaView.setCinema(cinema);
			// Distance is shown only when location use and distance sorting are both on.
			cinemaView.setShowDistance(UserData.getInstance().getUseLocation() && UserData.getInstance().getDistanceSort());
			cinemaView.setupView();
			relative = cinemaView;
		} else {
			CityView cityView = new CityView(getContext());
			cityView.setCity(getItem(position).getCity());
			relative = cityView;
		}
		return relative;
	}
}
