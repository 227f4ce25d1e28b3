package app.device;

import android.content.Context;

/**
 * The app's version name, which the servers take as this installation's version id.
 */
public class DeviceIdProvider {
    public static String getDeviceId(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDataDir(Context context) {
        return getDeviceId(context);
    }
}
