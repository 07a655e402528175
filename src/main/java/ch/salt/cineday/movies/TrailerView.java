/*
 * Shows a trailer preview image at full width with a play button centred on top. Passing a trailer
 * to the constructor or to setTrailer builds both views. The image is added first, so the button
 * is drawn above it. The image size comes from MHSystemServices in dp, and the button size from a
 * dimension resource in pixels.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.utilities.MHSystemServices;

public class TrailerView extends MHRelative {
    private Trailer trailer;

    public TrailerView(Context context) {
        super(context);
    }

    public TrailerView(Context context, Trailer trailer) {
        super(context);

        setTrailer(trailer);
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;

        setupView();
    }

    private void setupView() {
        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(pixelsFromDP(MHSystemServices.getInstance().fullWidth()), pixelsFromDP(MHSystemServices.getInstance().trailerHeight()));
        imageView.setBackgroundResource(R.drawable.placeholder);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The preview image comes from getImageUrlString, which is null for a trailer built with
        // the one-argument constructor.
        Webservice.getInstance().configureImageView(imageView, 0, trailer.getImageUrlString());
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageView.setLayoutParams(imgParams);
        addView(imageView);

        ImageView playButtonView = new ImageView(getContext());
        // getDimension already returns pixels as a float; the cast drops the fraction.
        RelativeLayout.LayoutParams playButtonViewParams = new RelativeLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.playButtonSize), (int) getContext().getResources().getDimension(R.dimen.playButtonSize));
        // CENTER_IN_PARENT centres on both axes, so the added CENTER_HORIZONTAL rule changes
        // nothing.
        playButtonViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButtonViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playButtonView.setBackgroundResource(R.drawable.playbutton);
        playButtonView.setLayoutParams(playButtonViewParams);
        addView(playButtonView);
    }
}
