package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ColorStateListInflaterCompat;

@SuppressLint({"RestrictedAPI"})
public final class ResourceHelper {

    public static Drawable getDrawable(Context context, int i) {
        return ResourceManagerInternal.get().getDrawable(context, i);
    }

    // Returns the color state list for resource id i. Falls back to the platform loader when
    // inflation fails or the value is a plain color. (The library's per-theme cache is private to
    // androidx ResourcesCompat, so lists are inflated on each call.)
    public static ColorStateList getColorStateList(Context context, int i) {
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ColorStateList list = null;
        ColorStateList cached = null;
        if (cached == null) {
            TypedValue value = new TypedValue();
            // resolveRefs is true, so value.type is the final type after references are followed.
            // 28 through 31 are the TypedValue color int types.
            resources.getValue(i, value, true);
            int type = value.type;
            // Plain color values are not inflated from XML
            if (type < 28 || type > 31) {
                XmlResourceParser xml = resources.getXml(i);
                try {
                    // An exception leaves list null, and the platform path below is used.
                    list = ColorStateListInflaterCompat.createFromXml(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                } finally {
                    xml.close();
                }
            }
            if (list != null) {
                cached = list;
            } else {
                cached = resources.getColorStateList(i, theme);
            }
        }
        return cached;
    }
}
