/*
 * Wraps a font callback so that a typeface retrieved asynchronously is first applied to a given
 * TextPaint through TextAppearance.applyToPaint and then passed on unchanged. Failures are
 * forwarded as they are. TextAppearance.updateFont creates one when the font is not cached yet.
 */
package app.typeface;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public class PaintTypefaceCallback extends TextAppearanceFontCallback {

    public final TextAppearance appearance;
    public final TextAppearanceFontCallback callback;
    public final TextPaint paint;

    public PaintTypefaceCallback(TextAppearance appearance, TextPaint paint, TextAppearanceFontCallback callback) {
        this.appearance = appearance;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        this.callback.onFontRetrievalFailed(reason);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        // The paint is updated before the wrapped callback runs, so that callback sees the paint
        // already using the new typeface.
        this.appearance.applyToPaint(this.paint, typeface);
        this.callback.onFontRetrieved(typeface, fromMemoryCache);
    }
}
