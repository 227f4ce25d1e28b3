/*
 * Constants evaluated when the interface is first initialized; internalDir reads
 * BaseApplication.appContext, so first use before onCreate sets it fails with an error.
 */
package app.core;

import android.os.Environment;

import java.io.File;

import app.device.DeviceIdProvider;

public interface UpgradeConstants {
    int logoResId = DrawableIds.version_logo;
    String internalDir = resolveInternalDir();
    String upgradePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "allaZa/upgrade";

    private static String resolveInternalDir() {
        BaseApplication.appContext.getPackageName();
        return DeviceIdProvider.getDataDir(BaseApplication.appContext);
    }
}
