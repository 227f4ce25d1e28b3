/*
 * Broadcast receiver that forwards each broadcast to TimerManager as message 533, addressed with
 * the PrinterAssistHandler's current sessionId. The context and intent are not read.
 */
package com.evsavex.gcprinterassister.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download2.TimerManager;

import app.printer.assist.PrinterAssistHandler;

public class Timer0ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 向打印助手的定时任务发送消息
        TimerManager.getInstance().sendMessage(533, 0, PrinterAssistHandler.getInstance().sessionId, null);
    }
}
