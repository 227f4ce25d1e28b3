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

import androidx.appcompat.widget.o0_2;

import app.color.ColorStateListInflater;
import app.color.ResourcesCompatCache;

import content.ContextHelper;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class ResourceHelper {

    public static Drawable getDrawable(Context context, int i) {
        return o0_2.c().e(context, i);
    }

    // Returns the color state list for resource id i and caches inflated lists per resources and
    // theme. Falls back to the platform loader when inflation fails or the value is a plain color.
    public static ColorStateList getColorStateList(Context context, int i) {
        Object lock = ContextHelper.lock;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ThreadLocal<TypedValue> typedValueHolder = ResourcesCompatCache.typedValue;
        ResourcesCompatCache.CacheKey key = new ResourcesCompatCache.CacheKey(resources, theme);
        Object cacheLock = ResourcesCompatCache.cacheLock;
        ColorStateList list;
        ColorStateList cached;
        // The cache is read under cacheLock. A hit leaves this block early with cached set.
        lookup: {
            synchronized (cacheLock) {
                SparseArray<ResourcesCompatCache.CacheEntry> array = ResourcesCompatCache.colorStateCache.get(key);
                list = null;
                if (array != null && array.size() > 0) {
                    ResourcesCompatCache.CacheEntry entry = array.get(i);
                    if (entry != null) {
                        // A cached entry is only valid for the same configuration and theme
                        if (entry.configuration.equals(resources.getConfiguration())
                                && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                            cached = entry.value;
                            break lookup;
                        }
                        // A stale entry is dropped, so the XML is inflated again for the current
                        // configuration or theme.
                        array.remove(i);
                    }
                }
                cached = null;
            }
        }
        if (cached == null) {
            ThreadLocal<TypedValue> holder = ResourcesCompatCache.typedValue;
            // One TypedValue per thread is reused across calls instead of allocating one each
            // time.
            TypedValue value = holder.get();
            if (value == null) {
                value = new TypedValue();
                holder.set(value);
            }
            // resolveRefs is true, so value.type is the final type after references are followed.
            // 28 through 31 are the TypedValue color int types.
            resources.getValue(i, value, true);
            int type = value.type;
            // Plain color values are not inflated from XML
            if (type < 28 || type > 31) {
                XmlResourceParser xml = resources.getXml(i);
                try {
                    // Inflation runs outside cacheLock. An exception leaves list null, and the
                    // platform path below is used.
                    list = ColorStateListInflater.inflate(resources, xml, theme);
                } catch (Exception e) {
                    Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
                }
            }
            if (list != null) {
                synchronized (ResourcesCompatCache.cacheLock) {
                    WeakHashMap<ResourcesCompatCache.CacheKey, SparseArray<ResourcesCompatCache.CacheEntry>> cache = ResourcesCompatCache.colorStateCache;
                    SparseArray<ResourcesCompatCache.CacheEntry> array = cache.get(key);
                    if (array == null) {
                        array = new SparseArray<>();
                        cache.put(key, array);
                    }
                    // The entry records the configuration and theme it was built for, which the
                    // lookup above compares.
                    array.append(i, new ResourcesCompatCache.CacheEntry(list, key.resources.getConfiguration(), theme));
                    cached = list;
                }
            } else {
                // Platform results are not added to the cache.
                cached = ResourcesCompatCache.PlatformLoader.getColorStateList(resources, i, theme);
            }
        }
        return cached;
    }
}
