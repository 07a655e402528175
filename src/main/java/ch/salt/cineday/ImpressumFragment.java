/*
 * Imprint screen. onCreateView inflates the layout and styles a header and a body TextView with
 * the app's typefaces and resource text sizes. onActivityCreated reports a "view" event with
 * screenname "Imprint" to the analytics library. getDimension returns pixels, so sizes are set
 * with COMPLEX_UNIT_PX.
 */
package ch.salt.cineday;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.salt.cineday.utilities.TypefaceSpan;

import com.tealium.library.Tealium;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for the Impressum
 */


public class ImpressumFragment extends CDFragment {

    LinearLayout layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the view with id layout is kept and returned.
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_impressum, container, false).findViewById(R.id.layout);

        TextView impressumHeader = (TextView) layout.findViewById(R.id.impressum_header);
        impressumHeader.setTypeface(TypefaceSpan.getSuperior());
        impressumHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize2));
        impressumHeader.setText(getResources().getString(R.string.impressum));

        TextView impressumBody = (TextView) layout.findViewById(R.id.impressum_body);
        impressumBody.setTypeface(TypefaceSpan.getUnivers());
        impressumBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize1));
        // Adds 1 pixel and multiplies the line height by 1.2, so a 20-pixel line becomes 25
        // pixels.
        impressumBody.setLineSpacing(1, 1.2f);
        impressumBody.setText(getResources().getString(R.string.impressum_body));


        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tealium: user arrives on Imprint screen

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("screenname", "Imprint");
        Tealium.track(this, data, "view");
    }

}
