package app.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast PendingIntents for alarms. The intent is made explicit (this package), since from
 * API 26 an implicit broadcast does not reach a manifest receiver.
 */
public class PendingIntentHelper {
    public static PendingIntent create(Context context, Intent intent, int requestCode) {
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
