package app.insets;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Returns the insets unchanged; it holds no state, so one shared instance serves every caller.
 */
public final class IdentityInsetsHolder implements InsetsTransform {

    public static final IdentityInsetsHolder INSTANCE = new IdentityInsetsHolder();

    @Override
    public final InsetsData apply(InsetsData windowInsets) {
        WeakHashMap<View, ?> states = ViewCompatStore.states;
        return windowInsets;
    }
}
