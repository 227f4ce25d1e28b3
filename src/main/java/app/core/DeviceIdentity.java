/*
 * Resolves a device identifier and caches it in static fields. initIdentity fills imei from
 * customImei, the telephony service or a system property. getDeviceId returns it, inventing a
 * random one on API 29 and up when the lookup left it empty. isServiceRunning checks whether a
 * named service class appears among the running services.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evsavex.goodcomlib.utils.SystemPropertiesUtils;
import com.evsavex.goodcomlib.utils.VerifyUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import androidx.core.content.PermissionChecker;
import app.text.TextBuilder;

public class DeviceIdentity {
    public static String customImei;
    public static String imei;
    public static String packageName;

    public static String getDeviceId() {
        // A null imei means initIdentity stored nothing, so "0" is returned. On API 29 and up an
        // empty imei is replaced by "AD10" plus 11 random digits, cached so later calls agree.
        if (imei != null) {
            if (TextUtils.isEmpty(imei)) {
                if (Build.VERSION.SDK_INT >= 29) {
                    Random random = new Random();
                    StringBuilder start = TextBuilder.start("AD10");
                    for (int i = 0; i < 11; i++) {
                        start.append(random.nextInt(10));
                    }
                    imei = start.toString();
                    return imei;
                }
                return "0";
            }
            return imei;
        }
        return "0";
    }

    public static boolean initIdentity(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, this call caches nothing and returns false, so getDeviceId
        // keeps returning "0" if imei was never set.
        if (PermissionChecker.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (TextUtils.isEmpty(imei)) {
                if (TextUtils.isEmpty(customImei)) {
                    // A null telephony manager or a thrown lookup both leave imei null here, so
                    // the system-property fallback below can still run.
                    try {
                        imei = telephonyManager.getImei();
                    } catch (Exception e) {
                        imei = null;
                    }
                    if (TextUtils.isEmpty(imei)) {
                        if (VerifyUtils.isGcPrinter()) {
                            imei = SystemPropertiesUtils.get("persist.sys.imei_local", "");
                        }
                    }
                } else {
                    imei = customImei;
                }
                // Ending with "" rather than null lets getDeviceId generate a random id.
                if (imei == null) {
                    imei = "";
                }
            }
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            return true;
        } else if (telephonyManager == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(imei)) {
                if (TextUtils.isEmpty(customImei)) {
                    String str;
                    try {
                        str = telephonyManager.getDeviceId();
                    } catch (Exception e) {
                        str = "";
                    }
                    // Below API 29 a null result becomes ""; a missing telephony service has
                    // already returned false above.
                    if (str == null) {
                        str = "";
                    }
                    imei = str;
                } else {
                    imei = customImei;
                }
            }
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            return true;
        }
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        // Null or empty names return false; otherwise true comes only from a running service whose
        // class name matches exactly.
        if (serviceClassName != null && serviceClassName.length() >= 1) {
            ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
            if (activityManager != null) {
                List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (serviceInfos.size() <= 0) {
                    return false;
                }

                Iterator<ActivityManager.RunningServiceInfo> iterator = serviceInfos.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
                    String className = serviceInfo.service.getClassName();
                    if (className.equals(serviceClassName)) {
                        return true;
                    }
                }

                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
