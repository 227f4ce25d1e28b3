/*
 * Passes font-loading results to a TypefaceApplier: a retrieved typeface is applied as is, while a
 * failure applies the typeface given at construction instead. Setting suppressed makes both
 * callbacks do nothing.
 */
package app.typeface;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TypefaceCallback extends TextAppearanceFontCallback {

    public final TypefaceApplier applier;

    /**
     * Checked at each callback, so setting it after a request has started still stops a late
     * result from being applied.
     */
    public boolean suppressed;
    public final Typeface typeface;

    public TypefaceCallback(TypefaceApplier applier, Typeface typeface) {
        this.typeface = typeface;
        this.applier = applier;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        Typeface t = this.typeface;
        if (suppressed) return;
        this.applier.apply(t);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        if (suppressed) return;
        applier.apply(typeface);
    }

    public interface TypefaceApplier {
        void apply(Typeface typeface);
    }
}
