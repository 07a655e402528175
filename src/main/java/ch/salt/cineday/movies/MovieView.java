/*
 * Builds one compact list row for a movie: a small poster, with title, genre, year and duration
 * stacked beside it inside an inner container, and a 1 dp rule drawn under the container.
 * setMovieAndConfigureView clears and rebuilds every child on each call, so an adapter can reuse
 * one instance for another movie.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.utilities.MHSystemServices;

public class MovieView extends MHRelative {

  /**
   * Child ids used by the RelativeLayout rules. The year and duration rows take 235 and 236 from
   * SHORT_INFO_VIEW_ID, which stays clear of the other three.
   */
  private static final int      TITLE_VIEW_ID = 123;
  private static final int      SHORT_INFO_VIEW_ID = 234;
  private static final int      CONTAINER_ID = 456;
  private static final int      POSTER_VIEW_ID = 345;

  private Movie                 movie;
  private Show                  show;

  /**
   * Builds nothing until setMovieAndConfigureView is called with a non-null movie.
   */
  public MovieView(Context context) {
    super(context);
  }

  public MovieView(Context context, Movie movie) {
    super(context);

    setMovieAndConfigureView(movie);
  }

  /**
   * Safe to call repeatedly. Each call replaces the whole view content with the new movie's.
   */
  public void setMovieAndConfigureView(Movie movie) {
    this.movie = movie;

    setupView();
  }

  private void setupView() {
    // Without this, every rebind of a recycled row would stack another container and rule on top
    // of the old ones.
    removeAllViews();

    // container
    RelativeLayout container = new RelativeLayout(getContext());

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    container.setLayoutParams(layoutParams);
    container.setId(CONTAINER_ID);

    addView(container);

    ImageView posterImageView = new ImageView(getContext());
    posterImageView.setId(POSTER_VIEW_ID);

    // Uses the small poster size, which differs from the detail view's poster, so rows stay
    // compact.
    RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(
        MHSystemServices.getInstance().smallPosterWidthPixel(),
        MHSystemServices.getInstance().smallPosterHeightPixel());

    posterImageView.setBackgroundResource(R.drawable.placeholder);

    Webservice.getInstance().configureImageView(posterImageView, 0, movie.getPosterUrl());

    posterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    posterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // The poster gets 15 dp on both sides and 10 dp above and below. The text rows add only 10 dp
    // on their left.
    posterParams.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), pixelsFromDP(10));
    posterImageView.setLayoutParams(posterParams);

    container.addView(posterImageView);

    // The typeface is created anew on every rebuild, because setupView runs for each bind.
    Typeface mediumFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/UniversLTStd-Light.otf");
    TextView titleTextView = new TextView(getContext());
    titleTextView.setId(TITLE_VIEW_ID);
    titleTextView.setText(movie.getTitle());
    titleTextView.setTypeface(mediumFont);
    // The title is green and uses textSize2, which sets it apart from the dark textSize1 rows
    // below it. The size is in PX because getDimension already returns pixels.
    titleTextView.setTextColor(getContext().getResources().getColor(R.color.green));
    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize2));

    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    titleParams.setMargins(pixelsFromDP(10), pixelsFromDP(10), 0, 0);
    titleTextView.setLayoutParams(titleParams);

    container.addView(titleTextView);

    TextView genreTextView = new TextView(getContext());
    genreTextView.setId(SHORT_INFO_VIEW_ID);
    genreTextView.setText(movie.getGenreSpannable(getContext()));
    genreTextView.setTypeface(mediumFont);
    genreTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    genreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));

    RelativeLayout.LayoutParams shortInfoParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Genre sits under the title and starts the BELOW chain that year and duration continue.
    shortInfoParams.addRule(RelativeLayout.BELOW, TITLE_VIEW_ID);
    shortInfoParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    shortInfoParams.setMargins(pixelsFromDP(10), pixelsFromDP(0), 0, 0);
    genreTextView.setLayoutParams(shortInfoParams);

    container.addView(genreTextView);

    TextView yearTextView = new TextView(getContext());
    // The id is 234 + 1 = 235, and duration gets 236 by the same step.
    yearTextView.setId(genreTextView.getId() + 1);
    yearTextView.setText(movie.getYearSpannable(getContext()));
    yearTextView.setTypeface(mediumFont);
    yearTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));

    RelativeLayout.LayoutParams yearParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    yearParams.addRule(RelativeLayout.BELOW, SHORT_INFO_VIEW_ID);
    yearParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    yearParams.setMargins(pixelsFromDP(10), pixelsFromDP(0), 0, 0);
    yearTextView.setLayoutParams(yearParams);

    container.addView(yearTextView);

    TextView durationTextView = new TextView(getContext());
    durationTextView.setId(yearTextView.getId() + 1);
    durationTextView.setText(movie.getDurationSpannable(getContext()));
    durationTextView.setTypeface(mediumFont);
    durationTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));

    RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // Hangs under the year row by the id derived just above.
    durationParams.addRule(RelativeLayout.BELOW, yearTextView.getId());
    durationParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    durationParams.setMargins(pixelsFromDP(10), 0, 0, 0);
    durationTextView.setLayoutParams(durationParams);

    container.addView(durationTextView);

    // A gray horizontal rule that separates rows in the list.
    View hr = new View(getContext());
    hr.setBackgroundColor(getContext().getResources().getColor(R.color.gray1));

    RelativeLayout.LayoutParams hrParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, pixelsFromDP(1));
    hrParams.setMargins(pixelsFromDP(10), pixelsFromDP(10), pixelsFromDP(10), pixelsFromDP(10));
    // The rule lives in the outer layout, so it follows the container's height whether the poster
    // or the text column is taller.
    hrParams.addRule(RelativeLayout.BELOW, CONTAINER_ID);
    hr.setLayoutParams(hrParams);

    addView(hr);
  }

  /**
   * Only stores the show. setupView builds the row from the movie alone.
   */
  public void setShow(Show show) {

    this.show = show;
  }
}
