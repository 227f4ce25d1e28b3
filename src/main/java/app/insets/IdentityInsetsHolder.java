/*
 * Returns the content payload it receives untouched, so none of it is consumed; the stateless
 * INSTANCE can be shared by every caller.
 */
package app.insets;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;

public final class IdentityInsetsHolder implements OnReceiveContentViewBehavior {

    public static final IdentityInsetsHolder INSTANCE = new IdentityInsetsHolder();

    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat windowInsets) {
        return windowInsets;
    }
}
