/*
 * Copies a byte array into an Android shared-memory MemoryFile and returns a duplicated
 * ParcelFileDescriptor for it, so the bytes can be handed on as a descriptor.
 * createSharedDescriptor writes the bytes, gets the duplicate through dupFileDescriptor, then
 * closes its own MemoryFile; callers later release what they received with closeQuietly.
 */
package com.evsavex.gcprinter;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

public class MemoryFileUtil {

    private static ParcelFileDescriptor dupFileDescriptor(MemoryFile memoryFile) {
        try {
            // getFileDescriptor is not public API, so it is reached by reflection; any failure is
            // printed and yields null.
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            method.setAccessible(true);

            // dup returns an independent descriptor, which stays open after the MemoryFile itself
            // is closed.
            return ParcelFileDescriptor.dup((FileDescriptor) method.invoke(memoryFile));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 内存共享传参数
     *
     * @return ParcelFileDescriptor
     */
    public static ParcelFileDescriptor createSharedDescriptor(String name, byte[] bytes) {
        ParcelFileDescriptor fileDescriptor = null;

        MemoryFile memoryFile = null;
        // A null array throws here on bytes.length, is caught, and the method returns null.
        try {
            memoryFile = new MemoryFile(name, bytes.length);
            memoryFile.allowPurging(true);

            memoryFile.writeBytes(bytes, 0, 0, bytes.length);

            fileDescriptor = dupFileDescriptor(memoryFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and failure alike; only the duplicated descriptor outlives this
                // call.
                closeQuietly(memoryFile, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return fileDescriptor;
    }


    /**
     * 释放ParcelFileDescriptor
     */
    public static void closeQuietly(MemoryFile memoryFile, ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (memoryFile != null) {
            memoryFile.close();
        }
    }
}
