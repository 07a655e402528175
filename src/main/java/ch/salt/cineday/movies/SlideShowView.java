/*
 * Shows one movie poster in the slide show. The constructor that takes a movie, or setHighlight,
 * stores the movie and adds a poster image sized from MHSystemServices.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.utilities.MHSystemServices;

public class SlideShowView extends MHRelative {
    private Movie highlight;

    public SlideShowView(Context context) {
        super(context);
    }

    public SlideShowView(Context context, Movie highlight) {
        super(context);

        setHighlight(highlight);
    }

    public void setHighlight(Movie highlight) {
        this.highlight = highlight;

        // Each call adds a new image view.
        setupView();
    }

    private void setupView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = MHSystemServices.getInstance().posterWidth();
        int height = MHSystemServices.getInstance().posterHeight();
        // The poster sizes are taken as dp and converted here, while the pager's page width uses
        // MHSystemServices' pixel values.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(pixelsFromDP(width), pixelsFromDP(height));
        // The placeholder is the background and stays behind the loaded poster.
        imageView.setBackgroundResource(R.drawable.placeholder);
        Webservice.getInstance().configureImageView(imageView, 0, highlight.getPosterUrl());
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgParams.setMargins(pixelsFromDP(10), 0, 0, 0);
        imageView.setLayoutParams(imgParams);

        addView(imageView);
    }
}
