/*
 * Shows one cinema's detail screen: a map centred on the cinema with a tappable marker callout,
 * and below it the cinema's program for a chosen date. onCreateView builds the view.
 * onActivityCreated then sets the date to today and starts CinemaShowsLoader through
 * showsCallbacks. onCreateLoader copies the current cinema and formatted date into the loader, and
 * onLoadFinished hides the progress bar and rebuilds the movie list in setupProgram. Picking a
 * date in the picker stores it and restarts the loader, which replaces the earlier results, while
 * the MapView receives the fragment's lifecycle calls.
 */
package ch.salt.cineday.cinemas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.salt.cineday.CDFragment;
import ch.salt.cineday.MainActivity;
import ch.salt.cineday.R;
import ch.salt.cineday.UserData;
import ch.salt.cineday.cache.CDEntitiesCache;
import ch.salt.cineday.cineday.CinedayActivity;
import ch.salt.cineday.movies.Movie;
import ch.salt.cineday.movies.MovieView;
import ch.salt.cineday.movies.Show;
import ch.salt.cineday.utilities.MHSystemServices;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tealium.library.Tealium;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CinemaFragment extends CDFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnCameraChangeListener {
	RelativeLayout layout;
	GoogleMap map;
	MapView mapView;
	/**
	 * Either set through setCinema before the view exists or looked up from the arguments in
	 * onCreateView; the map, callout, loader and click handlers all read it.
	 */
	private Cinema cinema;
	private Marker marker;
	private ProgressBar progressBar;
	private TextView spinnerTextView;
	/**
	 * Starts as the creation time, is reset to now in onActivityCreated and replaced with the
	 * picked day by DateSetListener.
	 */
	private Date selectedDate = new Date();

	/**
	 * Runs after onCreateView, so progressBar exists when restartShowsLoader shows it; the date is
	 * reset before the loader starts because onCreateLoader reads it.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setSelectedDate(new Date());
		restartShowsLoader();
		Map<String, String> data = new HashMap<>(1);
		data.put("screenname", "Cinema");
		Tealium.track(this, data, "view");
	}

	/**
	 * restartLoader drops any loader already registered under CINEMA_SHOWS_LOADER, so
	 * onCreateLoader builds a fresh one with the current cinema and date instead of redelivering
	 * the previous day's shows.
	 */
	private void restartShowsLoader() {
		progressBar.setVisibility(View.VISIBLE);
		getLoaderManager().restartLoader(CinemaShowsLoader.CINEMA_SHOWS_LOADER, null, showsCallbacks);
	}

	/**
	 * Formats the selected date with UserData's yyyyMMddFormat for the shows request.
	 */
	private String selectedDate() {
		return UserData.getInstance().yyyyMMddFormat(selectedDate);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment re-created by the system finds its cinema by the id in its arguments.
		if (cinema == null) {
			cinema = CDEntitiesCache.getInstance().getCinemaById(getArguments().getString(CinemaActivity.CINEMA_ID_KEY));
		}
		// The root of fragment_cinema carries the id layout, so the field holds the inflated root.
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_cinema, container, false).findViewById(R.id.layout);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

		getActivity().getActionBar().setTitle(cinema.getName());

		mapView = (MapView) layout.findViewById(R.id.mapview);
		// The slideshow height is treated as dp and converted to pixels for the map's fixed
		// height.
		int mapHeight = MHSystemServices.getInstance().slideShowHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixelsFromDP(mapHeight));
		mapView.setLayoutParams(params);

		// MapView needs onCreate before getMap and the forwarded onResume, onPause, onDestroy and
		// onLowMemory calls below.
		mapView.onCreate(savedInstanceState);
		map = mapView.getMap();

		// The location dot is drawn but the re-centre button is hidden, so the camera stays on the
		// cinema unless the user moves it.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(true);

		// An initialization failure is only printed; the rest of the map setup still runs.
		try {
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		LatLng latLng = new LatLng(cinema.getLatitude(), cinema.getLongitude());
		// Zoom level 15 centred on the cinema; when the animation moves the camera, onCameraChange
		// opens the marker's callout.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		map.animateCamera(cameraUpdate);
		map.setOnMapClickListener(this);
		map.setOnMapLongClickListener(this);
		map.setOnCameraChangeListener(this);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setTrafficEnabled(true);
		marker = map.addMarker(new MarkerOptions().position(latLng).title(cinema.getName()));
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			// Returning null keeps the map's default window frame and makes the map ask
			// getInfoContents for the inner view.
			public View getInfoWindow(Marker marker) {
				return null;
			}

			public View getInfoContents(Marker marker) {
				// A new callout is built each time the window is drawn.
				MapViewCallout callout = new MapViewCallout(getActivity());
				callout.setCinema(cinema);
				return callout;
			}
		});

		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Positions follow the order of R.array.map_options: 0 calls the cinema's phone, 1
				// opens directions to its coordinates as a web map link, 2 opens them as a geo:
				// URI for any maps app.
				builder.setTitle(null).setItems(R.array.map_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0: {
								// ACTION_CALL places the call directly instead of opening the
								// dialer with the number.
								Intent intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + cinema.getPhone()));
								startActivity(intent);
								break;
							}
							case 1: {
								String uriBegin = "http://maps.google.com/maps?daddr=";
								// Locale.ENGLISH forces a decimal point in %f, so a latitude of
								// 47.5 becomes 47.500000, not 47,500000 as under a German locale,
								// which would run into the comma separating the coordinates.
								String uriString = String.format(Locale.ENGLISH, uriBegin + "%f,%f", cinema.getLatitude(), cinema.getLongitude());
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
								startActivity(intent);
								break;
							}
							case 2: {
								String uriBegin = "geo:";
								String uriString = String.format(Locale.ENGLISH, uriBegin + "%f,%f", cinema.getLatitude(), cinema.getLongitude());
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
								startActivity(intent);
								break;
							}
						}
					}
				});
				builder.create().show();
			}
		});

		TextView program_header = (TextView) layout.findViewById(R.id.program_header);
		program_header.setText(getActivity().getResources().getString(R.string.program));
		program_header.setTypeface(TypefaceSpan.getSuperior());

		spinnerTextView = (TextView) layout.findViewById(R.id.date_spinner);
		spinnerTextView.setText(localizeCinedayDate(selectedDate));
		spinnerTextView.setTypeface(TypefaceSpan.getUnivers());
		spinnerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens on the currently selected day, not on today.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedDate);
				makeDatePicker(new DateSetListener(), calendar).show();
			}
		});

		return layout;
	}

	/**
	 * These lifecycle overrides forward to mapView, which needs them to draw, pause and release
	 * the map.
	 */
	@Override public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Reopening the info window on every camera move keeps the callout visible after the initial
	 * zoom animation and after the user pans or zooms.
	 */
	@Override public void onCameraChange(CameraPosition cameraPosition) {
		marker.showInfoWindow();
	}

	@Override public void onMapClick(LatLng point) {
	}

	@Override public void onMapLongClick(LatLng point) {
	}

	private void setupProgram(final HashMap<String, ArrayList<Show>> shows) {
		// A load can finish after the fragment is detached, when there is no activity to build
		// views with.
		if (getActivity() == null)
			return;

		// CinemaShowsLoader returns null when the webservice is offline, and that case is reported
		// as a connection problem.
		if (shows == null) {
			MainActivity.getInstance().showConnectionAlert(getActivity());
			return;
		}

		LinearLayout programs = (LinearLayout) layout.findViewById(R.id.programs);
		// Clearing first makes a reload for a new date replace the list instead of appending to
		// it.
		programs.removeAllViews();

		Set<String> program = shows.keySet();
		if (program == null)
			return;
		// An empty map means no shows were grouped for this date, shown as one message with 15 dp
		// side and 10 dp vertical margins.
		if (program.isEmpty()) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(pixelsFromDP(15), pixelsFromDP(10), pixelsFromDP(15), pixelsFromDP(10));
			textView.setLayoutParams(layoutParams);
			textView.setText(getResources().getString(R.string.no_shows));
			textView.setTypeface(TypefaceSpan.getUnivers());
			programs.addView(textView);
		} else {
			// One MovieView per movie id, in the HashMap's iteration order, which follows neither
			// title nor show time.
			for (final String movieId : program) {
				// The loader only adds keys whose movie it found in or put into this cache.
				final Movie movie = CDEntitiesCache.getInstance().getMovie(movieId);
				MovieView movieView = new MovieView(getActivity(), movie);
				movieView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The movie's shows travel as the string from Show.toShowsString, taken
						// from the map of this particular load that the listener captured.
						Intent i = new Intent(getActivity(), CinedayActivity.class);
						i.putExtra(CinedayActivity.CINEMA_ID, cinema.getId());
						i.putExtra(CinedayActivity.MOVIE_ID, movie.getId());
						i.putExtra(CinedayActivity.SHOWS_STRING, Show.toShowsString(shows.get(movieId)));

						startActivity(i);
					}
				});
				programs.addView(movieView);
			}
		}
	}

	private final LoaderManager.LoaderCallbacks<HashMap<String, ArrayList<Show>>> showsCallbacks =
			new LoaderManager.LoaderCallbacks<HashMap<String, ArrayList<Show>>>() {
				@Override
				public Loader<HashMap<String, ArrayList<Show>>> onCreateLoader(int id, Bundle args) {
					// The loader copies cinema and date when created; later changes take effect
					// only through restartShowsLoader.
					CinemaShowsLoader cinemaShowsLoader = new CinemaShowsLoader(getActivity(), id);
					cinemaShowsLoader.setCinema(cinema);
					cinemaShowsLoader.setDateString(selectedDate());
					return cinemaShowsLoader;
				}

				@Override
				public void onLoadFinished(Loader<HashMap<String, ArrayList<Show>>> loader,
										   HashMap<String, ArrayList<Show>> shows) {
					// No view means the fragment's layout is gone, so the progress bar and program
					// list must not be touched.
					if (getView() == null) {
						return;
					}
					progressBar.setVisibility(View.GONE);
					setupProgram(shows);
				}

				@Override
				public void onLoaderReset(Loader<HashMap<String, ArrayList<Show>>> loader) {
				}
			};

	/**
	 * When called before the view is created, onCreateView uses this cinema instead of looking one
	 * up by id.
	 */
	public void setCinema(Cinema cinema) {
		this.cinema = cinema;
	}

	/**
	 * Does not reload by itself; callers follow it with restartShowsLoader when the program should
	 * change.
	 */
	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	class DateSetListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			// Month is zero-based in both the picker and Calendar, so it passes through unchanged;
			// the time of day stays at the current time.
			cal.set(year, monthOfYear, dayOfMonth);
			setSelectedDate(cal.getTime());
			spinnerTextView.setText(localizeCinedayDate(selectedDate));
			// Called after the date is stored, since onCreateLoader reads selectedDate.
			restartShowsLoader();
		}
	}
}
