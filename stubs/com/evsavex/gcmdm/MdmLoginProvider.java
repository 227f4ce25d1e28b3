package com.evsavex.gcmdm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the device manager app's login provider (another app, not this one):
 * content://com.evsavex.gcmdm.login/device with one column, imei. It holds the imei the
 * system property gc.mdm.imei names, or none; the host registers it as Android would resolve it.
 */
public class MdmLoginProvider extends ContentProvider {
    public static final String AUTHORITY = "com.evsavex.gcmdm.login";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"imei"});
        String imei = System.getProperty("gc.mdm.imei", "");
        if (!imei.isEmpty()) {
            cursor.addRow(new Object[]{imei});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
