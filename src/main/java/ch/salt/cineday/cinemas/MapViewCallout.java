/*
 * Lays out a cinema callout in a relative layout: a small icon at the left edge, the cinema name
 * to its right, and the address under the name.
 */
package ch.salt.cineday.cinemas;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;

public class MapViewCallout extends MHRelative {

	public MapViewCallout(Activity activity) {
		super(activity);
	}
	
	/**
	 * A second call stacks another full set of views on top of the first.
	 */
	public void setCinema(Cinema cinema) {
		RelativeLayout.LayoutParams ib_lp = new RelativeLayout.LayoutParams(pixelsFromDP(20),pixelsFromDP(20));
		ib_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		ib_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView v = new ImageView(getContext());
		// Ids are set on the icon and the title so that the RIGHT_OF and BELOW rules below can
		// refer to them.
		v.setId(234);
		v.setLayoutParams(ib_lp);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_info_green);
		v.setImageDrawable(drawable);
		v.setBackground(null);
		addView(v);		
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, v.getId());
		lp.setMargins(pixelsFromDP(10), 0, 0, 0);
		TextView title = new TextView(getContext());
		title.setText(cinema.getName());
		title.setId(123);
		title.setLayoutParams(lp);
		addView(title);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, title.getId());
		lp2.addRule(RelativeLayout.RIGHT_OF, v.getId());
		// The negative top margin pulls the address up towards the name. It stays to the right of
		// the icon through its own RIGHT_OF rule, since BELOW fixes only its vertical place.
		lp2.setMargins(pixelsFromDP(10), pixelsFromDP(-5), 0, 0);
		TextView address = new TextView(getContext());
		address.setText(cinema.getAddress());
		address.setLayoutParams(lp2);
		addView(address);
	}
}
