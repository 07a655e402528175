/*
 * Singleton that hands out fixed ARGB colour ints and applies them to buttons and toolbars. Each
 * colour is built by colorFromRGBA, which assembles a "#AARRGGBB" string and parses it with
 * Color.parseColor. setupToolbar walks the toolbar's view tree through getAllChildren and
 * recolours every Button and TextView in it.
 */
package ch.salt.cineday.utilities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class MHColors {
    private final static MHColors instance = new MHColors();

    private MHColors() {

    }

    public static MHColors getInstance() {
        return instance;
    }

    public int getSelectedColor() {
        return colorFromRGBA(120, 0, 60, 1.0);
    }

    /**
     * Alpha runs from 0 to 1 and is scaled to 0..255 and truncated: 0.3 gives 76.5, then 76, then
     * "4c", so getGrayLayerColorForHighlightsOverlay parses "#4cffffff". Channels must stay within
     * 0..255 so that each part is two hex digits.
     */
    private int colorFromRGBA(int r, int g, int b, double alpha) {
        String resultString = "#";

        resultString += hex((int) (255.0 * alpha));
        resultString += hex(r);
        resultString += hex(g);
        resultString += hex(b);


        return Color.parseColor(resultString);
    }

    private String hex(int x) {
        String val = Integer.toString(x, 16);
        // Pads single digits, so 0 becomes "00" and 15 becomes "0f"; parseColor accepts the
        // lowercase hex that toString gives.
        if (val.length() == 1)
            val = "0" + val;
        return val;
    }

    public int getGrayLayerColorForHighlightsOverlay() {
        return colorFromRGBA(255, 255, 255, 0.3);
    }

    public int getHRColor() {
        return colorFromRGBA(120, 120, 120, 0.4);
    }

    public int getDateHeadersFontColor() {
        return colorFromRGBA(255, 255, 255, 0.9);
    }

    public int getDateHeadersBackgroundColor() {
        return colorFromRGBA(60, 60, 60, 0.3);
    }

    public int tabTitleTextColor() {
        return colorFromRGBA(30, 30, 30, 0.5);
    }

    public int getMainFontColor() {
        return colorFromRGBA(30, 30, 30, 0.9);
    }

    public void setupButton(Button... buttons) {
        for (Button button : buttons) {
            button.setTextColor(tabTitleTextColor());
            // Resource id 0 removes the background drawable.
            button.setBackgroundResource(0);
        }
    }

    public void setupToolbar(android.view.View toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getNavBarBGColor());
            ArrayList<View> views = getAllChildren(toolbar);
            for (View view : views) {
                // Button extends TextView, so a button first gets the tab title colour here and
                // then the main font colour from the next check.
                if (view instanceof Button) {
                    setupButton(new Button[]{(Button) view});
                }
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getMainFontColor());
                }
            }
        }
    }

    public int getNavBarBGColor() {
        return colorFromRGBA(200, 200, 200, 0.3);
    }

    /**
     * A non-ViewGroup yields a one-element list holding itself. For a group, each child adds the
     * group followed by that child's subtree, so a toolbar with two TextViews yields [toolbar,
     * tv1, toolbar, tv2], and an empty group yields an empty list.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }
}
