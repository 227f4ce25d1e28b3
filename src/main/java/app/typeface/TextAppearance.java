/*
 * Reads text-appearance attributes from a style resource and applies them to a TextPaint, loading
 * the font family either synchronously or asynchronously. updateDrawState calls updateFont and
 * then sets color and shadow from the paint's drawable state. updateFont applies a cached font at
 * once; otherwise it applies a fallback typeface and starts fetchFont with a
 * PaintTypefaceCallback, which applies the real font when it arrives. The typeface and resolved
 * fields are shared by every loading path, and once resolved is true neither loadFontSync nor
 * fetchFont loads again.
 */
package app.typeface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import app.text.TextBuilder;

import androidx.core.content.res.ResourcesCompat;

import com.evsavex.gcprinterassister.R;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextAppearance {

    /**
     * Records whether the style set letterSpacing, so applyToPaint leaves the paint's spacing
     * untouched when it did not.
     */
    public final boolean hasLetterSpacing;
    public final float letterSpacing;


    /**
     * Zero means no font resource, and fetchFont then completes at once with the fallback
     * typeface.
     */
    public final int fontFamilyResId;
    public final String fontFamilyName;
    public final int typefaceAttr;
    public final int textStyle;
    public Typeface typeface;

    public ColorStateList textColor;

    public float textSize;

    /**
     * Set by every finished load attempt, successful or not, and it makes later loads return the
     * current typeface.
     */
    public boolean resolved;

    public TextAppearance(Context context, int resid) {
        this.resolved = false;
        TypedArray a = context.obtainStyledAttributes(resid, R.styleable.TextAppearance);
        this.textSize = a.getDimension(R.styleable.TextAppearance_android_textSize, 0.0F);
        this.textColor = ThemeAttrs.getColorStateList(context, a, R.styleable.TextAppearance_android_textColor);
        ThemeAttrs.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorHint);
        ThemeAttrs.getColorStateList(context, a, R.styleable.TextAppearance_android_textColorLink);


        this.textStyle = a.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        // Defaults to 1, which applyFallbackTypeface maps to SANS_SERIF.
        this.typefaceAttr = a.getInt(R.styleable.TextAppearance_android_typeface, 1);
        int fontFamilyAttrResId = R.styleable.TextAppearance_fontFamily;
        // The app fontFamily attribute wins over android:fontFamily, and the chosen one supplies
        // both the resource id and the name.
        if (!a.hasValue(fontFamilyAttrResId))
            fontFamilyAttrResId = R.styleable.TextAppearance_android_fontFamily;
        this.fontFamilyResId = a.getResourceId(fontFamilyAttrResId, 0);
        this.fontFamilyName = a.getString(fontFamilyAttrResId);
        a.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = ThemeAttrs.getColorStateList(context, a, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0F);
        this.shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0F);
        this.shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0F);
        // Recycled before the second obtainStyledAttributes call, because letter spacing comes
        // from another styleable.
        a.recycle();
        a = context.obtainStyledAttributes(resid, R.styleable.MaterialTextAppearance);
        int letterSpaceAttrResId = R.styleable.MaterialTextAppearance_android_letterSpacing;
        this.hasLetterSpacing = a.hasValue(letterSpaceAttrResId);
        this.letterSpacing = a.getFloat(letterSpaceAttrResId, 0.0F);
        a.recycle();
    }

    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    /**
     * Sets typeface first, from the cache or the fallback, so every synchronous callback receives
     * a non-null typeface. With no font resource, or once resolved is set, it calls back at once
     * with fromMemoryCache true. Otherwise both async outcomes set resolved before they notify the
     * callback. A missing resource reports reason 1, and any other exception reports -3.
     */
    public void fetchFont(Context context, final TextAppearanceFontCallback callback) {
        if (isFontCached(context)) {
            loadFontSync(context);
        } else {
            applyFallbackTypeface();
        }

        int resid = this.fontFamilyResId;
        if (resid == 0)
            this.resolved = true;
        if (this.resolved) {
            callback.onFontRetrieved(this.typeface, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback fontCallback = new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrievalFailed(int reason) {
                    TextAppearance.this.resolved = true;
                    callback.onFontRetrievalFailed(reason);
                }

                @Override
                public void onFontRetrieved(Typeface font) {
                    // The loaded font is re-created with textStyle so that bold or italic from the
                    // style carries over.
                    TextAppearance.this.typeface = Typeface.create(font, TextAppearance.this.textStyle);
                    TextAppearance.this.resolved = true;
                    callback.onFontRetrieved(TextAppearance.this.typeface, false);
                }
            };
            // A restricted context cannot load fonts, so report the failure right away.
            if (context.isRestricted()) {
                fontCallback.callbackFailAsync(-4, null);
            } else {
                ResourcesCompat.getFont(context, resid, fontCallback, null);
            }
            // Returns once loading has been handed off; the result arrives later through
            // fontCallback.
            return;
        } catch (android.content.res.Resources.NotFoundException unused) {
            this.resolved = true;
            callback.onFontRetrievalFailed(1);
            return;
        } catch (Exception e) {
            Log.d("TextAppearance", TextBuilder.start("Error loading font ").append(this.fontFamilyName).toString(), e);
            this.resolved = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * True only when a font resource is set, the context is not restricted, and ResourcesCompat
     * already holds that font.
     */
    public final boolean isFontCached(Context context) {
        Typeface tf = null;
        int resid = this.fontFamilyResId;
        if (resid != 0) {
            if (!context.isRestricted())
                tf = ResourcesCompat.getCachedFont(context, resid);
        }
        return tf != null;
    }

    public void updateFont(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        if (isFontCached(context)) {
            Typeface typeface = loadFontSync(context);
            applyToPaint(paint, typeface);
        } else {
            applyFallbackTypeface();
            applyToPaint(paint, this.typeface);
            // The paint gets the fallback now and is updated again through PaintTypefaceCallback
            // when the real font arrives.
            fetchFont(context, new PaintTypefaceCallback(this, paint, callback));
        }
    }

    /**
     * Fills typeface only while it is null. It tries the family name first and then typefaceAttr:
     * 1 is sans serif, 2 serif, 3 monospace, and anything else the default. For example, no name
     * with typefaceAttr 2 and textStyle 1 gives bold serif.
     */
    public final void applyFallbackTypeface() {
        if (this.typeface == null) {
            String fontFamilyName = this.fontFamilyName;
            if (fontFamilyName != null)
                this.typeface = Typeface.create(fontFamilyName, this.textStyle);
        }
        if (this.typeface == null) {
            switch (this.typefaceAttr) {
                case 1:
                    this.typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    this.typeface = Typeface.SERIF;
                    break;
                case 3:
                    this.typeface = Typeface.MONOSPACE;
                    break;
                default:
                    this.typeface = Typeface.DEFAULT;
                    break;
            }
            this.typeface = Typeface.create(this.typeface, this.textStyle);
        }
    }

    /**
     * A blocking load whose errors are swallowed. If the font comes back null, the fallback fills
     * typeface, and resolved is set either way so that fetchFont skips any further loading.
     */
    public Typeface loadFontSync(Context context) {
        if (this.resolved)
            return this.typeface;
        if (!context.isRestricted()) {
            try {
                this.typeface = ResourcesCompat.getFont(context, this.fontFamilyResId);
                Typeface f = this.typeface;
                if (f != null)
                    f = Typeface.create(f, this.textStyle);
                this.typeface = f;
            } catch (UnsupportedOperationException ignored) {

            } catch (android.content.res.Resources.NotFoundException ignored) {

            } catch (Exception e) {
                Log.d("TextAppearance", TextBuilder.start("Error loading font ").append(this.fontFamilyName).toString(), e);
            }
        }
        applyFallbackTypeface();
        this.resolved = true;
        return this.typeface;
    }

    public void updateDrawState(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        updateFont(context, paint, callback);
        ColorStateList colorState = this.textColor;
        if (colorState != null) {
            int[] drawableState = paint.drawableState;
            int defColor = colorState.getDefaultColor();
            // Picks the color for the paint's current drawable state, or the default color when no
            // state matches.
            paint.setColor(colorState.getColorForState(drawableState, defColor));
        } else
            paint.setColor(Color.BLACK);
        // A null shadowColor passes color 0, so the shadow is fully transparent.
        paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, (this.shadowColor != null) ? this.shadowColor.getColorForState(paint.drawableState, this.shadowColor.getDefaultColor()) : 0);
    }

    /**
     * typeface must be non-null because its style is read. Both updateFont paths pass one filled
     * by loadFontSync or applyFallbackTypeface.
     */
    public void applyToPaint(TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);
        // Styles the typeface lacks are emulated on the paint.
        int style = this.textStyle & ~typeface.getStyle();
        // For example, textStyle 3 (bold and italic) with a typeface of style 1 leaves 2, so there
        // is no fake bold and the skew is -0.25.
        paint.setFakeBoldText(((style & 0x1) != 0));
        paint.setTextSkewX(((style & 0x2) != 0 ? -0.25F : 0.0F));
        paint.setTextSize(this.textSize);
        if (this.hasLetterSpacing)
            paint.setLetterSpacing(this.letterSpacing);
    }
}
