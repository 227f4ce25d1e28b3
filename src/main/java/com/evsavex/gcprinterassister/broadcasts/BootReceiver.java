/*
 * Broadcast receiver that posts the PrinterAssistHandler task to TimerManager only if none is
 * recorded yet, stores the returned handle in MyApplication.appHandle, and then sets
 * MyApplication.pendingExit.
 */
package com.evsavex.gcprinterassister.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsavex.gcprinterassister.MyApplication;

import app.download2.TimerManager;

import app.printer.assist.PrinterAssistHandler;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A handle of 0 means no task has been posted, so repeated broadcasts do not post the task
        // twice.
        if (MyApplication.appHandle == 0){
            MyApplication.appHandle = TimerManager.getInstance().postTask(PrinterAssistHandler.getInstance(), 0, null);
        }
        MyApplication.pendingExit = true;
        return;
    }
}
