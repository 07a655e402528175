/*
 * RelativeLayout base for custom views. It offers sp and dp conversion, helpers that set
 * match/wrap or fixed-size layout params, and a bottom-aligned gray rule. setWidthHeight stores
 * the dp values it is given in widthToSet and heightToSet, then converts them to pixels.
 * setWidthHeightPix sets pixels only and leaves those fields unchanged.
 */
package ch.salt.cineday;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MHRelative extends RelativeLayout {
    public MHRelative(Context context) {
        super(context);
    }

    /**
     * Uses scaled density, so the result follows the user's font-size setting.
     */
    public float pixelFromSp(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    protected int pixelsFromDP(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    protected void setMatchWrap() {
        android.widget.RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    /**
     * E.g. 100 by 50 dp at density 3 sets 300 by 150 pixel params, while the getters return 100
     * and 50.
     */
    protected void setWidthHeight(int widthToSet, int heightToSet) {
        setWidthToSet(widthToSet);
        setHeightToSet(heightToSet);
        int height = pixelsFromDP(heightToSet);
        int width = pixelsFromDP(widthToSet);
        setWidthHeightPix(width, height);

    }

    public void setWidthHeightPix(int widthPixel, int heightPixel) {
        LayoutParams params = new LayoutParams(widthPixel, heightPixel);
        setLayoutParams(params);
    }

    private int widthToSet;
    private int heightToSet;

    public void setWidthToSet(int widthToSet) {
        this.widthToSet = widthToSet;
    }

    public int getWidthToSet() {
        return this.widthToSet;
    }

    public void setHeightToSet(int heightToSet) {
        this.heightToSet = heightToSet;
    }

    public int getHeightToSet() {
        return this.heightToSet;
    }

    /**
     * A 2 dp gray2 line with 10 dp side margins. ALIGN_PARENT_BOTTOM takes effect only when the
     * line is added to a RelativeLayout.
     */
    protected View hr() {
        View hr = new View(getContext());
        hr.setBackgroundColor(getResources().getColor(R.color.gray2));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixelsFromDP(2));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(pixelsFromDP(10), 0, pixelsFromDP(10), 0);
        hr.setLayoutParams(params);
        return hr;
    }

}
