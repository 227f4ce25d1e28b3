/*
 * Stores a Size or SizeF in a Bundle under a key. Both helpers first check through AppUtils that
 * the bundle and key are not null, and pass the value itself through unchecked.
 */
package bundle.ext;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

import app.json.AppUtils;

public final class BundleSizeKt {
    public static final void putSize(Bundle bundle, String str, Size size) {
        AppUtils.checkParameterNotNull(bundle, "bundle");
        AppUtils.checkParameterNotNull(str, "key");
        bundle.putSize(str, size);
    }

    public static final void putSizeF(Bundle bundle, String str, SizeF sizeF) {
        AppUtils.checkParameterNotNull(bundle, "bundle");
        AppUtils.checkParameterNotNull(str, "key");
        bundle.putSizeF(str, sizeF);
    }
}
