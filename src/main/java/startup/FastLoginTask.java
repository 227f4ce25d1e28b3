/*
 * Background task that reads a device id from another app's content provider and reports it.
 * doWork takes the imei column from the first row where it is non-empty and closes the cursor. It
 * then reports success with that string, or failure with no data.
 */
package startup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evsavex.gcprinterassister.ui.LoginActivity;

import app.notify.BackgroundTask;

public class FastLoginTask extends BackgroundTask {
    public final LoginActivity activity;

    public FastLoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public String describe() {
        return "FASTLOGIN";
    }

    /**
     * The lint suppression covers passing getColumnIndex's result straight to getString.
     */
    @SuppressLint("Range")
    @Override
    public void doWork() {
        Uri devicesUri = Uri.parse("content://com.evsavex.gcmdm.login/device");
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(devicesUri, null, null, null, null);
        String imei = null;
        // A null cursor, as when the provider is absent, skips the loop and leads to the failure
        // result.
        while (cursor != null && cursor.moveToNext()) {
            imei = cursor.getString(cursor.getColumnIndex("imei"));
            if (!TextUtils.isEmpty(imei)) break;
        }
        if (cursor != null) cursor.close();
        if (!TextUtils.isEmpty(imei)) {
            notifyResult(true, 0, imei); // success, return imei
        } else {
            notifyResult(false, 0, null); // no imei found
        }
    }
}
