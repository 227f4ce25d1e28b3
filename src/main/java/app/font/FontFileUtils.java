/*
 * Moves font data onto disk or into memory. Raw resources and streams are copied into files, the
 * app cache directory supplies uniquely named empty files to copy into, and content URIs are
 * mapped read-only into a ByteBuffer. Failures come back as false or null rather than exceptions,
 * so callers must check the result.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import app.text.TextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FontFileUtils {
   /**
    * Opens the raw resource and hands it to copyStreamToFile. This method closes the stream on
    * every path and ignores any error while closing.
    */
   public static boolean copyRawResourceToFile(File file, Resources resources, int resourceId) {
      InputStream stream = null;
      try {
         stream = resources.openRawResource(resourceId);
         return copyStreamToFile(file, stream);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }
      }
   }

   public static boolean copyStreamToFile(File file, InputStream stream) {
      // Allows disk writes for this thread during the copy, saving the previous policy so the
      // finally block can restore it.
      StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
      FileOutputStream output = null;
      try {
         // Passing false truncates any existing content, so the file ends up holding only the
         // stream's bytes.
         output = new FileOutputStream(file, false);
         byte[] buffer = new byte[1024];
         int read;
         // Copies 1024 bytes at a time until read returns -1. The input stream stays open for the
         // caller to close.
         while ((read = stream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
         return true;
      } catch (IOException e) {
         Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
         return false;
      } finally {
         if (output != null) {
            try {
               output.close();
            } catch (IOException e) {
            }
         }
         StrictMode.setThreadPolicy(policy);
      }
   }

   public static File createTempFontFile(Context context) {
      File cacheDir = context.getCacheDir();
      if (cacheDir == null) {
         return null;
      } else {
         // The prefix joins the process and thread ids, such as ".font1234-56-", and the loop
         // appends 0 to 99.
         String prefix = TextBuilder.newBuilder(".font").append(android.os.Process.myPid()).append("-")
            .append(android.os.Process.myTid()).append("-").toString();

         // Tries up to 100 numbered names until one can be created
         for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);

            try {
               // createNewFile returns false for an existing name, which moves on to the next
               // index, and an IOException does the same.
               boolean created = file.createNewFile();
               if (created) {
                  return file;
               }
            } catch (IOException e) {
            }
         }

         return null;
      }
   }

   public static ByteBuffer openFontBuffer(Context context, CancellationSignal signal, Uri uri) {
      ContentResolver resolver = context.getContentResolver();
      // Try-with-resources closes both the descriptor and the stream. A null descriptor or any
      // IOException yields null.
      try (ParcelFileDescriptor descriptor = ContentFileOpener.open(resolver, uri, "r", signal)) {
         if (descriptor == null) {
            return null;
         }
         try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
            FileChannel channel = stream.getChannel();
            long size = channel.size();
            // Maps the whole file, from 0 to its current size, and the mapping stays usable after
            // the channel closes.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
         }
      } catch (IOException e) {
         return null;
      }
   }

   public static class ContentFileOpener {
      public static ParcelFileDescriptor open(ContentResolver resolver, Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
         return resolver.openFileDescriptor(uri, mode, signal);
      }
   }
}
