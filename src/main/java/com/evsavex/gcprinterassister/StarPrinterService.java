/*
 * Service that on API 26 and later registers a low-importance notification channel and runs in the
 * foreground with an ongoing notification from onCreate, removing that notification in onDestroy.
 * Every start request calls AppUtils.sendFlagUpdate before the default start handling, and binding
 * is refused because onBind returns null.
 */
package com.evsavex.gcprinterassister;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import app.json.AppUtils;

public class StarPrinterService extends Service {
  public NotificationChannel channel;

  @Override
  public void onCreate() {
    super.onCreate();
    // Notification channels and the channel-aware builder exist only from API 26, so older
    // versions run the service without a foreground notification.
    if (Build.VERSION.SDK_INT >= 26) {
      channel = new NotificationChannel("AllaZa", "allaZaChannel", NotificationManager.IMPORTANCE_LOW);
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      manager.createNotificationChannel(channel);
      // The channel id given to the builder must equal the id of the channel created above, or the
      // notification has no channel to post to.
      Notification notification = new Notification.Builder(this, "AllaZa")
          .setAutoCancel(false)
          .setContentTitle(getResources().getString(R.string.app_name))
          .setContentText(getResources().getString(R.string.printer_server)) // 文本
          .setSmallIcon(R.mipmap.small_notification_logo)
          .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
          .build();
      startForeground(2, notification);
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Passing true also removes the notification, matching the API 26 guard in onCreate.
    if (Build.VERSION.SDK_INT >= 26) stopForeground(true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs for every start request, including repeated ones while the service is
    // already running.
    AppUtils.sendFlagUpdate();
    return super.onStartCommand(intent, flags, startId);
  }

}
