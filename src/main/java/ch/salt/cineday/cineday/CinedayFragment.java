/*
 * Renders the Cineday ticket page. At the top is an optional movie info block, followed by a
 * header, an SMS button, explanatory texts, and links to the legal and impressum screens. The
 * hosting activity must call the setters before the view is created, because onCreateView reads
 * movie, cinema and shows string from the fields. When the activity is created, the page is
 * reported to Tealium as a screen view.
 */
package ch.salt.cineday.cineday;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.ImpressumActivity;
import ch.salt.cineday.LegalActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.movies.Movie;
import ch.salt.cineday.movies.MovieInfoView;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.Map;

public class CinedayFragment extends Fragment {
	
	/**
	 * Set by the hosting activity through the setters below and kept only in these fields.
	 */
	private Movie movie;
	private Cinema cinema;
	private String showId;
	private String showsString;
	/**
	 * Root of the page. All child views are looked up inside it, and onCreateView returns it.
	 */
	RelativeLayout layout;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);                
        // Map sized for its single entry; the page is tracked as a "view" event named "Cineday
        // Ticket".
        Map<String, String> data = new HashMap<String, String>(1);
        data.put("screenname","Cineday Ticket");
        Tealium.track(this, data, "view");
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_cineday, container, false);
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		final LinearLayout infoContainer = (LinearLayout) layout.findViewById(R.id.info_container);
		// Clears any children from the layout, so the info container holds at most the one
		// MovieInfoView added below.
		infoContainer.removeAllViews();

		// Without a movie no info block is shown; cinema and shows string are used only through
		// this block.
		if (getMovie() != null) { 
			MovieInfoView info = new MovieInfoView(this.getActivity());
			info.setMovie(getMovie());
			info.setCinema(getCinema());
			info.setShowsString(getShowsString());
			// Called after movie, cinema and shows string have been set on the view.
			info.setupView();
			infoContainer.addView(info);
		}
		
		// Fetched once and shared by all texts. Superior is used for the two section headers,
		// Univers for body texts and links, and UniversRegular for the how-it-works header.
		final Typeface typefaceSuperior = TypefaceSpan.getSuperior();
	    final Typeface typefaceUnivers = TypefaceSpan.getUnivers();
	    final Typeface typefaceUniversRegular = TypefaceSpan.getUniversRegular();
	    
        TextView cinedayHeader = (TextView) layout.findViewById(R.id.cineday_header);
		cinedayHeader.setText(getActivity().getResources().getString(R.string.cineday_header));
		cinedayHeader.setTypeface(typefaceSuperior);

		Button smsButton = (Button) layout.findViewById(R.id.sms_button);
		smsButton.setText(getResources().getString(R.string.sms_button_text));
		smsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an sms: URI opens a messaging app addressed to 241, with the
				// "sms_body" extra prefilling the text from sms_content. The user still sends the
				// message.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:241"));
				sendIntent.putExtra("sms_body", getResources().getString(R.string.sms_content));
				startActivity(sendIntent);				
			}
		});
		
		TextView cinedayInfo = (TextView) layout.findViewById(R.id.cineday_info);
        cinedayInfo.setText(getActivity().getResources().getString(R.string.cineday_info));
        cinedayInfo.setTypeface(typefaceUnivers);
        // Adds 1 pixel and multiplies by 1.2: a line of 20 px becomes 25 px apart.
        cinedayInfo.setLineSpacing(1, 1.2f);
      
        TextView howItWorksHeader = (TextView) layout.findViewById(R.id.how_it_works_header);
        howItWorksHeader.setText(getActivity().getResources().getString(R.string.how_it_works_header));
        howItWorksHeader.setTypeface(typefaceUniversRegular);
        
        TextView howItWorks = (TextView) layout.findViewById(R.id.how_it_works);
        howItWorks.setText(getActivity().getResources().getString(R.string.how_it_works));
        howItWorks.setTypeface(typefaceUnivers);
        howItWorks.setLineSpacing(1, 1.2f);
        
        TextView moreInfoHeader = (TextView) layout.findViewById(R.id.more_info_header);
        moreInfoHeader.setText(getActivity().getResources().getString(R.string.more_info));
        moreInfoHeader.setTypeface(typefaceSuperior);
        
        TextView agb = (TextView) layout.findViewById(R.id.agb);
        agb.setText(getActivity().getResources().getString(R.string.agb));
        agb.setTypeface(typefaceUnivers);
        // Tapping the terms text opens LegalActivity; the impressum text below works the same way
        // for ImpressumActivity.
        agb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), LegalActivity.class);
				startActivity(i);
			}
		});
        
        TextView impressum = (TextView) layout.findViewById(R.id.impressum);
        impressum.setText(getActivity().getResources().getString(R.string.impressum));
        impressum.setTypeface(typefaceUnivers);
        impressum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ImpressumActivity.class);
				startActivity(i);
			}
		});
		return layout;
	}
	
	public void setShowId(String showId) {
		this.showId = showId;
	}
	
	public String getShowId() {
		return showId;
	}
	
	public void setMovie(Movie movie) {
		this.movie = movie;
	}
	
	public Movie getMovie() {
		return movie;
	}

	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}

	public Cinema getCinema() {
		return cinema;
	}

	public void setShowsString(String showsString) {
		this.showsString = showsString;
	}

	public String getShowsString() {
		return showsString;
	}
}
