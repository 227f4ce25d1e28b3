/*
 * Resolves color state lists and drawables from styled attributes, loading a referenced resource
 * through ResourceHelper first. It falls back to the typed array's own lookup when the attribute
 * has no resource id or the helper returns null. It also checks the configured font scale against
 * fixed thresholds.
 */
package app.typeface;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;

import compat.ResourceHelper;

public class ThemeAttrs {
    /**
     * Same lookup as getColorStateList, but the checks run on the wrapped TypedArray, and the
     * fallback goes through TintTypedArray.
     */
    public static ColorStateList getColorStateListFromWidget(Context context, TintTypedArray this_, int attrid) {
        if (this_.getWrappedTypeArray().hasValue(attrid)) {
            int color_resid = this_.getWrappedTypeArray().getResourceId(attrid, 0);
            if (color_resid != 0) {
                ColorStateList color_state = ResourceHelper.getColorStateList(context, color_resid);
                if (color_state != null)
                    return color_state;
            }
        }
        return this_.getColorStateList(attrid);
    }

    /**
     * A literal color has no resource id, so it skips the helper and goes to
     * typedArray.getColorStateList, as does an unset attribute.
     */
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int attrid) {
        if (typedArray.hasValue(attrid)) {
            int color_resid = typedArray.getResourceId(attrid, 0);
            if (color_resid != 0) {
                ColorStateList color_state_list = ResourceHelper.getColorStateList(context, color_resid);
                if (color_state_list != null)
                    return color_state_list;
            }
        }
        return typedArray.getColorStateList(attrid);
    }

    /**
     * Same order as the color lookup: the helper is tried for a resource id, and otherwise
     * typedArray.getDrawable is used.
     */
    public static Drawable getDrawable(Context context, TypedArray typedArray, int attrid) {
        if (typedArray.hasValue(attrid)) {
            int drawable_resid = typedArray.getResourceId(attrid, 0);
            if (drawable_resid != 0) {
                Drawable drawable = ResourceHelper.getDrawable(context, drawable_resid);
                if (drawable != null)
                    return drawable;
            }
        }
        return typedArray.getDrawable(attrid);
    }

    /**
     * Inclusive threshold: a font scale of 1.3 returns true, while 1.15 returns false.
     */
    public static boolean isLargeFontScale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        float fontScale = config.fontScale;
        return fontScale >= 1.3F;
    }

    /**
     * Inclusive threshold at 2.0, so any scale for which this is true also makes isLargeFontScale
     * true.
     */
    public static boolean isExtraLargeFontScale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        float fontScale = config.fontScale;
        return fontScale >= 2.0F;
    }
}
