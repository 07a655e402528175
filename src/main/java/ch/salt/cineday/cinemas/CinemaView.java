/*
 * Builds one cinema row as a RelativeLayout: the name on top, the address or distance below it, an
 * optional line of cumulated show times, and a 1 dp gray divider at the bottom. Children are
 * created only in setupView. With the one-argument constructor the setters come first and
 * setupView after them, while the three-argument constructor builds at once without shows.
 * removeAllViews at the start lets setupView run again after the setters change.
 */
package ch.salt.cineday.cinemas;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.movies.Show;

import java.util.ArrayList;

public class CinemaView extends MHRelative {
	/**
	 * These child ids only need to differ from one another within the row so the BELOW rules find
	 * their anchors.
	 */
	private static final int NAME_VIEW_ID = 123;
	private static final int ADDRESS_VIEW_ID = 234;
	private static final int SHOWS_VIEW_ID = 345;

	private Cinema cinema;
	private ArrayList<Show> shows;
	private boolean showDistance;

	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}

	public CinemaView(Context context) {
		super(context);
	}

	public CinemaView(Context context, Cinema cinema, boolean showDistance) {
		super(context);
		this.cinema = cinema;
		this.showDistance = showDistance;
		setupView();
	}

	public void setupView() {
		removeAllViews();

		// The font is loaded from the app assets on every setupView call and shared by all three
		// text views.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/UniversLTStd-Light.otf");

		//SetupNameView
		TextView nameView = new TextView(getContext());
		nameView.setId(NAME_VIEW_ID);
		// In distance mode the city joins the name, because the second line then shows the
		// distance instead of the address.
		if (showDistance)
			nameView.setText(cinema.getName() + ", " + cinema.getCity());
		else
			nameView.setText(cinema.getName());
		nameView.setTypeface(font);
		nameView.setTextColor(getContext().getResources().getColor(R.color.green));
		// getDimension already returns pixels, hence COMPLEX_UNIT_PX.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize2));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		layoutParams.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), 0);
		nameView.setLayoutParams(layoutParams);
		addView(nameView);

		//SetupAddressView
		TextView addressView = new TextView(getContext());
		addressView.setId(ADDRESS_VIEW_ID);
		if(showDistance()){
			addressView.setText(cinema.getDistanceString());
		}else{
			addressView.setText(cinema.getAddress());
		}
		addressView.setTypeface(font);
		addressView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
		addressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
		// Adds 1 px to each line and multiplies line height by 1.2.
		addressView.setLineSpacing(1.0f, 1.2f);

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(BELOW, NAME_VIEW_ID);
		layoutParams.setMargins(pixelsFromDP(15), pixelsFromDP(5), pixelsFromDP(15), pixelsFromDP(10));
		addressView.setLayoutParams(layoutParams);
		addView(addressView);

		// The shows line exists only if setShows gave a non-null list before setupView;
		// Show.toCumulatedShowString turns the list into one string.
		if (shows != null) {
			TextView showsTextView = new TextView(getContext());
			showsTextView.setId(SHOWS_VIEW_ID);
			String s = Show.toCumulatedShowString(shows);
			showsTextView.setText(s);
			showsTextView.setTypeface(font);
			showsTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
			showsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));

			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(ALIGN_PARENT_LEFT);
			layoutParams.addRule(BELOW, ADDRESS_VIEW_ID);
			layoutParams.setMargins(pixelsFromDP(15), 0, pixelsFromDP(15), pixelsFromDP(10));
			showsTextView.setLayoutParams(layoutParams);
			addView(showsTextView);
		}

		final View hr = new View(getContext());
		hr.setBackgroundColor(getContext().getResources().getColor(R.color.gray2));
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pixelsFromDP(1));
		// The divider follows whichever view comes last, so it sits under the shows line when
		// present and under the address otherwise.
		layoutParams.addRule(BELOW, shows == null ? ADDRESS_VIEW_ID : SHOWS_VIEW_ID);
		layoutParams.setMargins(pixelsFromDP(10), 0, pixelsFromDP(10), 0);
		hr.setLayoutParams(layoutParams);
		addView(hr);
	}

	private boolean showDistance() {
		return showDistance;
	}

	/**
	 * Takes effect on the next setupView call.
	 */
	public void setShows(ArrayList<Show> shows) {
		this.shows = shows;
	}

	public void setShowDistance(boolean useDistance){
		this.showDistance = useDistance;
	}
}
