/*
 * A row that shows a city name as a label, with the view returned by hr() placed underneath it.
 */
package ch.salt.cineday.cinemas;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.utilities.TypefaceSpan;

public class CityView extends MHRelative {
	
	public CityView(Context context) {
		super(context);
	}
	
	/**
	 * Each call adds a new label and a new view below it; nothing already in the row is removed.
	 */
	public void setCity(String city) {
		TextView v = new TextView(getContext());
		v.setId(123);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(pixelsFromDP(15),pixelsFromDP(20),pixelsFromDP(15),0);
		v.setLayoutParams(lp);
		v.setTypeface(TypefaceSpan.getSuperior());
		// getDimension already returns pixels, so the size is set in pixel units to avoid scaling
		// it twice.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize2));
		v.setText(city);
		addView(v);
		View hr = hr();
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) hr.getLayoutParams();
		// The label's id exists for this BELOW rule, and the cast requires that view's params to
		// be RelativeLayout params.
		l.addRule(RelativeLayout.BELOW, v.getId());
		addView(hr);
	}
}
