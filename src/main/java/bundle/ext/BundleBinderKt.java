/*
 * Checks through AppUtils that the bundle and key are not null, then stores the binder under that
 * key.
 */
package bundle.ext;

import android.os.Bundle;
import android.os.IBinder;

import app.json.AppUtils;

public final class BundleBinderKt {
    public static final void putBinder(Bundle bundle, String str, IBinder iBinder) {
        AppUtils.checkParameterNotNull(bundle, "bundle");
        AppUtils.checkParameterNotNull(str, "key");
        bundle.putBinder(str, iBinder);
    }
}
