/*
 * Builds the detail header for one movie as a RelativeLayout, with a poster on the left and a
 * column of genre, year, duration, regie and cast rows beside it inside an inner container. Below
 * that it adds either the movie's teaser or, when a cinema has been set, the cinema's name,
 * address and shows string. setupView reads the movie, cinema and shows string once and builds
 * fixed views from them, so all three must be set before it runs. The two-argument constructor
 * calls setupView at once, so it always takes the teaser path.
 */
package ch.salt.cineday.movies;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.MHRelative;
import ch.salt.cineday.R;
import ch.salt.cineday.Webservice;
import ch.salt.cineday.cinemas.Cinema;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

public class MovieInfoView extends MHRelative {

  /**
   * Ids that the RelativeLayout rules refer to. The text rows derive 133, 143, 153 and 163 from
   * GENRE_ID by adding 10 each time, and these stay clear of the other ids listed here.
   */
  private static final int						GENRE_ID = 123;
  private static final int						CONTAINER_ID = 456;
  private static final int						CAST_ID = 789;
  private static final int						CINEMA_ADRESS = 567;
  private static final int						CINEMA_SHOWS = 678;
  private static final int            POSTER_VIEW_ID = 345;
  private static final int            SHORT_INFO_VIEW_ID = 234;

  /**
   * Must be non-null when setupView runs, because the poster URL and every text row are read from
   * it.
   */
  private Movie                   movie;
  /**
   * If this is non-null when setupView runs, the cinema name, address and shows rows are built in
   * place of the teaser.
   */
  private Cinema                  cinema;
  /**
   * Shown only in the cinema block.
   */
  private String                  showsString;

  /**
   * Only stores the movie and builds no views. After the one-argument constructor, call this first
   * and then setupView.
   */
  public void setMovie(Movie movie) {
    this.movie = movie;
  }

  /**
   * Builds nothing. The caller sets the movie, and optionally the cinema and shows string, then
   * calls setupView.
   */
  public MovieInfoView(Context context) {
    super(context);
  }

  public MovieInfoView(Context context, Movie movie) {
    super(context);
    this.movie = movie;
    // This runs before setCinema can be called, so a view built through this constructor always
    // shows the teaser.
    setupView();
  }
  
  /**
   * Builds the whole tree in one pass, and the order matters. Each BELOW or RIGHT_OF rule names an
   * id that was assigned earlier, and each text row hangs under the one before it. Inserting a row
   * therefore means changing the BELOW rule of the row that follows it.
   */
  public void setupView() {
    
    // container
    RelativeLayout container = new RelativeLayout(getContext());

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The wrap-content height makes the container as tall as the taller of the poster and the text
    // column. Views placed BELOW CONTAINER_ID in the outer layout then start under both.
    container.setLayoutParams(layoutParams);
    container.setId(CONTAINER_ID);

    addView(container);

    ImageView posterImageView = new ImageView(getContext());
    posterImageView.setId(POSTER_VIEW_ID);
    // The poster has a fixed pixel size from MHSystemServices, so long text rows never resize it.
    RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(
        MHSystemServices.getInstance().posterWidthPixel(),
        MHSystemServices.getInstance().posterHeightPixel());
    // The placeholder is set as the background, so something is visible before configureImageView
    // supplies the poster.
    posterImageView.setBackgroundResource(R.drawable.placeholder);

    Webservice.getInstance().configureImageView(posterImageView, 0, movie.getPosterUrl());
    posterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    posterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // The margins are 15 dp left, top and bottom with none on the right, because each text row
    // adds its own 15 dp left margin.
    posterParams.setMargins(pixelsFromDP(15), pixelsFromDP(15), 0, pixelsFromDP(15));
    posterImageView.setLayoutParams(posterParams);

    container.addView(posterImageView);

    // One typeface is created here and shared by the info rows and the teaser. The cinema rows use
    // TypefaceSpan fonts instead.
    Typeface mediumFont = Typeface.createFromAsset(getContext().getAssets(),
        "fonts/UniversLTStd-Light.otf");

    TextView genreTextView = new TextView(getContext());
    genreTextView.setId(GENRE_ID);
    genreTextView.setText(movie.getGenreSpannable(getContext()));
    genreTextView.setTypeface(mediumFont);
    genreTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    // getDimension already returns pixels scaled for the screen, so the size is passed in PX to
    // avoid scaling it a second time.
    genreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    // Each line gets its natural spacing times 1.2, plus 1 pixel.
    genreTextView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams genreParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // As the top row of the text column, genre sits right of the poster and aligns with the
    // container's top, with a 15 dp top margin matching the poster.
    genreParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    genreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    genreParams.setMargins(pixelsFromDP(15), pixelsFromDP(15), 0, 0);
    genreTextView.setLayoutParams(genreParams);

    container.addView(genreTextView);

    TextView yearTextView = new TextView(getContext());
    yearTextView.setText(movie.getYearSpannable(getContext()));
    yearTextView.setTypeface(mediumFont);
    // The id is 123 + 10 = 133. Duration, regie and cast then get 143, 153 and 163 by the same
    // step.
    yearTextView.setId(genreTextView.getId() + 10);
    yearTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    yearTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    yearTextView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams yearParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    yearParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    // Each row is placed BELOW the previous row's id. If a row is removed, the BELOW rule of the
    // row after it has to be repointed.
    yearParams.addRule(RelativeLayout.BELOW, genreTextView.getId());
    yearParams.setMargins(pixelsFromDP(15), 0, 0, 0);
    yearTextView.setLayoutParams(yearParams);

    container.addView(yearTextView);

    TextView durationTextView = new TextView(getContext());
    durationTextView.setText(movie.getDurationSpannable(getContext()));
    durationTextView.setTypeface(mediumFont);
    durationTextView.setId(yearTextView.getId() + 10);
    durationTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    durationTextView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    durationParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    durationParams.addRule(RelativeLayout.BELOW, yearTextView.getId());
    durationParams.setMargins(pixelsFromDP(15), 0, 0, 0);
    durationTextView.setLayoutParams(durationParams);

    container.addView(durationTextView);

    TextView regieTextView = new TextView(getContext());
    regieTextView.setText(movie.getRegieSpannable(getContext()));
    regieTextView.setTypeface(mediumFont);
    regieTextView.setId(durationTextView.getId() + 10);
    regieTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    regieTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    regieTextView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams regieParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    regieParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    regieParams.addRule(RelativeLayout.BELOW, durationTextView.getId());
    regieParams.setMargins(pixelsFromDP(15), 0, 0, 0);
    regieTextView.setLayoutParams(regieParams);

    container.addView(regieTextView);

    TextView castTextView = new TextView(getContext());
    castTextView.setId(regieTextView.getId() + 10);
    castTextView.setText(movie.getCastSpannable(getContext()));
    castTextView.setTypeface(mediumFont);
    castTextView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    castTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    castTextView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams castParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    castParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
    castParams.addRule(RelativeLayout.BELOW, regieTextView.getId());
    castParams.setMargins(pixelsFromDP(15), 0, 0, 0);
    castTextView.setLayoutParams(castParams);

    container.addView(castTextView);

    // Tests the cinema held at this moment. Setting a cinema later does not switch the branch.
    if (getCinema() == null) {

    TextView teaserView = new TextView(getContext());
    teaserView.setId(SHORT_INFO_VIEW_ID);
    teaserView.setText(movie.getTeaser());
    teaserView.setTypeface(mediumFont);
    teaserView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
    teaserView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
    teaserView.setLineSpacing(1, 1.2f);

    RelativeLayout.LayoutParams teaserParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

      // On a tablet the teaser goes inside the container under the cast row with a 10 dp top gap.
      // On a phone it goes under the whole container with no gap.
      teaserParams.addRule(RelativeLayout.BELOW, MHSystemServices.getInstance().isTablet() ? castTextView.getId() : CONTAINER_ID);
    teaserParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
      teaserParams.setMargins(pixelsFromDP(15), (MHSystemServices.getInstance().isTablet() ? pixelsFromDP(10) : 0), pixelsFromDP(15), 0);
    teaserView.setLayoutParams(teaserParams);

      // The parent must match the BELOW target chosen above. The cast row is a sibling only inside
      // the container, and CONTAINER_ID is a sibling only in the outer layout.
      if (MHSystemServices.getInstance().isTablet()) {
        container.addView(teaserView);
      } else {
        addView(teaserView);
      }
    }
    else {

      TextView cinemaNameView = new TextView(getContext());
      // This reuses SHORT_INFO_VIEW_ID because a single build creates either the teaser or the
      // cinema name, never both. The address row anchors to this id.
      cinemaNameView.setId(SHORT_INFO_VIEW_ID);
      cinemaNameView.setText(getCinema().getName());
      cinemaNameView.setTypeface(TypefaceSpan.getUniversRegular());
      cinemaNameView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
      cinemaNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
      cinemaNameView.setLineSpacing(1, 1.2f);

      RelativeLayout.LayoutParams cinemaNameParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      cinemaNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // The cinema rows go into the outer layout under the container, forming their own chain:
      // name, then address, then shows.
      cinemaNameParams.addRule(RelativeLayout.BELOW, CONTAINER_ID);
      cinemaNameParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
      cinemaNameParams.setMargins(pixelsFromDP(15), 0, pixelsFromDP(15), 0);
      cinemaNameView.setLayoutParams(cinemaNameParams);

      addView(cinemaNameView);

      TextView cinemaAdressView = new TextView(getContext());
      cinemaAdressView.setId(CINEMA_ADRESS);
      cinemaAdressView.setText(getCinema().getAddress());
      cinemaAdressView.setTypeface(TypefaceSpan.getUnivers());
      cinemaAdressView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
      cinemaAdressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
      cinemaAdressView.setLineSpacing(1, 1.2f);

      RelativeLayout.LayoutParams cinemaAdressParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      cinemaAdressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      cinemaAdressParams.addRule(RelativeLayout.BELOW, SHORT_INFO_VIEW_ID);
      cinemaAdressParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
      cinemaAdressParams.setMargins(pixelsFromDP(15), pixelsFromDP(0), pixelsFromDP(15), 0);
      cinemaAdressView.setLayoutParams(cinemaAdressParams);

      addView(cinemaAdressView);

      TextView cinemaShowsView = new TextView(getContext());
      cinemaShowsView.setId(CINEMA_SHOWS);
      // Comes from setShowsString. If that was never called, the text is null and TextView shows
      // it as empty.
      cinemaShowsView.setText(getShowsString());
      cinemaShowsView.setTypeface(TypefaceSpan.getUnivers());
      cinemaShowsView.setTextColor(getContext().getResources().getColor(R.color.darkTextColor));
      cinemaShowsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.textSize1));
      cinemaShowsView.setLineSpacing(1, 1.2f);

      RelativeLayout.LayoutParams cinemaShowsParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      cinemaShowsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      cinemaShowsParams.addRule(RelativeLayout.BELOW, CINEMA_ADRESS);
      cinemaShowsParams.addRule(RelativeLayout.RIGHT_OF, POSTER_VIEW_ID);
      // The 40 dp margins above and below set the shows block apart from the address and from
      // whatever follows the view.
      cinemaShowsParams.setMargins(pixelsFromDP(15), pixelsFromDP(40), pixelsFromDP(15), pixelsFromDP(40));
      cinemaShowsView.setLayoutParams(cinemaShowsParams);

      addView(cinemaShowsView);
    }
  }

  /**
   * This has an effect only if it is called before setupView.
   */
  public void setCinema(Cinema cinema) {
    this.cinema = cinema;
  }

  public Cinema getCinema() {
    return cinema;
  }

  public String getShowsString() {
    return showsString;
  }

  /**
   * Like setCinema, this must be called before setupView to appear.
   */
  public void setShowsString(String showsString) {
    this.showsString = showsString;
  }
}
