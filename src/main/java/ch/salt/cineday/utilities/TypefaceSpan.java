/*
 * A text span that swaps the paint's typeface for one loaded from the assets' fonts folder, both
 * when text is measured and when it is drawn. Typefaces live in a static map keyed by file name,
 * filled on first request under the class lock, so each font file is read once per process. The
 * static getters use the Context given to setContext, which must run first; the constructor uses
 * its own argument.
 */
package ch.salt.cineday.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font from assets/fonts/ on the text it spans. The typefaces are loaded once and shared.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    private static Context context;

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        typeface = load(context, fontName);
    }

    public static void setContext(Context context) {
        TypefaceSpan.context = context;
    }

    public static Typeface getSuperior() {
        return load(context, "SuperiorTitle-Black.otf");
    }

    public static Typeface getUnivers() {
        return load(context, "UniversLTStd-Light.otf");
    }

    public static Typeface getUniversRegular() {
        return load(context, "UniversLTStd.otf");
    }

    /**
     * Synchronized because every caller shares one HashMap, which is not safe under concurrent
     * put.
     */
    private static synchronized Typeface load(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Setting the typeface during measuring too keeps line sizes consistent with the font used
        // for drawing.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
