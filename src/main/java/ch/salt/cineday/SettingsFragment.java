/*
 * Builds the settings screen, whose three switches edit the cinema sort order and location use
 * stored in UserData. setupView reads the current preferences into the widgets and installs
 * listeners. Each listener writes new values and calls setupView again, so every switch reflects
 * the result, including changes one switch forces on another. Lexical and distance sorting stay
 * mutually exclusive. When location cannot be used, the screen falls back to alphabetical sorting
 * and disables the distance switch, and a CDLocationService listener redraws the screen when
 * availability changes.
 */
package ch.salt.cineday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import ch.salt.cineday.utilities.CDLocationService;
import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends CDFragment {

    /**
     * The view with id layout inside the inflated settings layout. It is both the view handed to
     * the framework and the root that setupView searches.
     */
    RelativeLayout layout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Tealium
        Map<String, String> data = new HashMap<String, String>(1);
        data.put("screenname", "Settings");
        // Reports a view of the Settings screen to Tealium each time the host activity is created
        // for this fragment.
        Tealium.track(this, data, "view");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_settings, container, false).findViewById(R.id.layout);

        // setupView searches layout, so layout must be assigned first.
        setupView();

        return layout;
    }

    /**
     * Can run repeatedly: each call re-reads UserData and sets text, checked state and listeners
     * again on the same widgets.
     */
    private void setupView() {
        TextView sortCinemasHeader = (TextView)layout.findViewById(R.id.sort_header);
        sortCinemasHeader.setTypeface(TypefaceSpan.getSuperior());
        sortCinemasHeader.setText(getResources().getString(R.string.sort_cinemas_header));

        TextView lexicalSort = (TextView)layout.findViewById(R.id.a_z);
        lexicalSort.setTypeface(TypefaceSpan.getUnivers());
        lexicalSort.setText(getResources().getString(R.string.a_z));

        Switch lexicalSortSwitch = (Switch)layout.findViewById(R.id.a_z_switch);
        // Checked when alphabetical sort is stored or when location is unusable, since
        // alphabetical order is then the only sort. getUseLocation is false if either the stored
        // flag or the service's availability is false.
        lexicalSortSwitch.setChecked(UserData.getInstance().getLexicalSort() || !UserData.getInstance().getUseLocation());

        // Persists that fallback (lexical true, distance false), so the stored flags match what
        // the switches show.
        if (!UserData.getInstance().getUseLocation()) {
            UserData.getInstance().setLexicalSort(true);
            UserData.getInstance().setDistanceSort(false);
        }

        lexicalSortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Choosing one sort deselects the other. Checking A–Z stores lexical true and
                // distance false, unchecking stores the reverse, and the rebuild then flips the
                // distance switch.
                UserData.getInstance().setLexicalSort(isChecked);
                UserData.getInstance().setDistanceSort(!isChecked);
                setupView();
            }
        });

        TextView distanceSort = (TextView)layout.findViewById(R.id.sort_by_distance);
        distanceSort.setTypeface(TypefaceSpan.getUnivers());
        distanceSort.setText(getResources().getString(R.string.sort_by_distance));

        Switch distanceSortSwitch = (Switch)layout.findViewById(R.id.sort_by_distance_switch);
        distanceSortSwitch.setChecked(UserData.getInstance().getDistanceSort());
        // Distance sort can be changed only while location is usable.
        distanceSortSwitch.setEnabled(UserData.getInstance().getUseLocation());
        distanceSortSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UserData.getInstance().setDistanceSort(isChecked);
                UserData.getInstance().setLexicalSort(!isChecked);
                setupView();
            }
        });

        TextView useLocationHeader = (TextView)layout.findViewById(R.id.use_location_header);
        useLocationHeader.setTypeface(TypefaceSpan.getSuperior());
        useLocationHeader.setText(getResources().getString(R.string.location));

        TextView useLocation = (TextView)layout.findViewById(R.id.use_location);
        useLocation.setTypeface(TypefaceSpan.getUnivers());
        useLocation.setText(getResources().getString(R.string.use_location));

        Switch useLocationSwitch = (Switch)layout.findViewById(R.id.use_location_switch);
        useLocationSwitch.setChecked(UserData.getInstance().getUseLocation());
        useLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning location off forces alphabetical sorting and stops the location service;
                // turning it on restarts the service. The preference is written after these steps,
                // and the rebuild then enables or disables the distance switch.
                if (!isChecked) {
                    UserData.getInstance().setDistanceSort(false);
                    UserData.getInstance().setLexicalSort(true);
                    CDLocationService.getInstance().stop();
                } else {
                    CDLocationService.getInstance().start();
                }

                UserData.getInstance().setUseLocation(isChecked);

                setupView();
            }
        });

        // Applies the same thumb and track drawables to all three switches.
        lexicalSortSwitch.setThumbResource(R.drawable.apptheme_switch_inner_holo_light);
        lexicalSortSwitch.setTrackResource(R.drawable.apptheme_switch_track_holo_light);
        distanceSortSwitch.setThumbResource(R.drawable.apptheme_switch_inner_holo_light);
        distanceSortSwitch.setTrackResource(R.drawable.apptheme_switch_track_holo_light);
        useLocationSwitch.setThumbResource(R.drawable.apptheme_switch_inner_holo_light);
        useLocationSwitch.setTrackResource(R.drawable.apptheme_switch_track_holo_light);

        TextView locationSettingInfo = (TextView)layout.findViewById(R.id.location_setting_info);
        locationSettingInfo.setTypeface(TypefaceSpan.getUnivers());
        locationSettingInfo.setText(getResources().getString(R.string.location_setting_info));

        // Redraws when the location service reports an availability change. The getActivity check
        // skips the redraw once the fragment is detached, because setupView calls getResources.
        CDLocationService.getInstance().addLocationAvalabilityChangeListener(new CDLocationService.LocationAvailabilityChangeListener() {
            @Override
            public void didChange() {
                if (getActivity() != null) {
                    setupView();
                }
            }
        });
    }
}
