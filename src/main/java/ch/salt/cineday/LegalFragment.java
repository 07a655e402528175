/*
 * Terms (AGB) screen. onCreateView inflates the layout and styles a header and a body TextView
 * with the app's typefaces and resource text sizes. onActivityCreated reports a "view" event with
 * screenname "Legal" to the analytics library. getDimension returns pixels, so sizes are set with
 * COMPLEX_UNIT_PX.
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
 * Fragment for Legal (AGB)
 */

public class LegalFragment extends CDFragment {
    LinearLayout layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the view with id layout is kept and returned.
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_legal, container, false).findViewById(R.id.layout);

        TextView legalHeader = (TextView) layout.findViewById(R.id.legal_header);
        legalHeader.setTypeface(TypefaceSpan.getSuperior());
        legalHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize2));
        legalHeader.setText(getResources().getString(R.string.agb));

        TextView legalBody = (TextView) layout.findViewById(R.id.legal_body);
        legalBody.setTypeface(TypefaceSpan.getUnivers());
        legalBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize1));
        // Adds 1 pixel and multiplies the line height by 1.2, so a 20-pixel line becomes 25
        // pixels.
        legalBody.setLineSpacing(1, 1.2f);
        legalBody.setText(getResources().getString(R.string.agb_body));

        return layout;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tealium: user opens Legal screen

        Map<String, String> data = new HashMap<String, String>(1);
        data.put("screenname", "Legal");
        Tealium.track(this, data, "view");
    }
}
