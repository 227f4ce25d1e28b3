/*
 * Converts Android bitmaps into printer byte streams and sends them over a Bluetooth RFCOMM
 * socket, and manages that socket's lifecycle. Each print method converts the bitmap with
 * GCAndroidPrint using the shared mode, splits the rows into blocks, and puts an 8-byte block
 * header before each block. Bytes 4–5 of that header carry bytes per row and bytes 6–7 carry the
 * row count. The first buffer starts with NetworkUtils.HEADER, and every buffer goes out through
 * connectionState.write. If conversion returns null, the method falls back to printBitmapSimple.
 * All methods share one BluetoothConnection: enableBluetooth fills its adapter, the caller sets
 * its address, connect opens the socket and output stream, and close clears all four.
 */
package bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.evsavex.gcprinter.GCAndroidPrint;

import java.io.IOException;
import java.util.UUID;

import app.file.LogHelper;
import androidx.core.content.PermissionChecker;
import app.util.NetworkUtils;

public class BluetoothPrinter {
  /**
   * Shared connection state holding adapter, address, socket and output. It is read by connect,
   * close, releaseAdapter and enableBluetooth, and every print method writes its buffers through
   * it.
   */
  public final BluetoothConnection connectionState;
  
  /**
   * Service record UUID passed to createInsecureRfcommSocketToServiceRecord in connect; it is the
   * well-known serial port profile UUID.
   */
  public final static UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  /**
   * Passed unchanged to every GcGetBitmapHComData call; starts at 0 and is public, so callers set
   * it before printing.
   */
  public int mode;

  public BluetoothPrinter()
  {
    this.connectionState = new BluetoothConnection();
    this.mode = 0;
  }

  /**
   * Sends the image as fixed-height strips, flushing a batch of strips per write and pausing in
   * proportion to the bytes sent. It returns the image height used for framing, not the outcome of
   * the writes.
   */
  public int printBitmapStrips(Bitmap bitmap,
                                   int printWidth,
                                   int rotate,
                                   int left,
                                   boolean cut,
                                   int stripLevel,
                                   int batchLevel)
  {
    GCAndroidPrint printer = new GCAndroidPrint(1);
    int[] actualBounds = new int[2];
    byte[] bitmapData = printer.GcGetBitmapHComData(bitmap,
                                                    actualBounds,
                                                    printWidth,
                                                    rotate,
                                                    left,
                                                    this.mode,
                                                    null);
    if (bitmapData != null)
    {
      // Strip height grows in steps of 8 rows and is capped at 240, so it always fits the single
      // header byte 6. For example, stripLevel 2 gives 24 rows and stripLevel 40 gives 240.
      int stripHeight = (stripLevel + 1) * 8;
      if (stripHeight > 240) {
        stripHeight = 240;
      }
      // Number of strips collected before each write; batchLevel 0 means one strip per write.
      int maxStrips = (batchLevel + 1) * 1;
      // The default is bytes per row rounded up from the pixel width, so a 385-pixel width gives
      // 49. Positive values reported by the conversion replace both this and the height.
      int bytesPerLine = (bitmap.getWidth() + 7) / 8;
      int totalHeight = bitmap.getHeight();
      if (actualBounds[0] > 0) {
        bytesPerLine = actualBounds[0];
      }
      if (actualBounds[1] > 0) {
        totalHeight = actualBounds[1];
      }
      int countedHeight = totalHeight;
      int totalStrips = 0;
      // Counts strips as the ceiling of height over strip height. For example, 100 rows at 24 per
      // strip leaves 4 after four subtractions, which makes 5 strips. The count is then capped at
      // maxStrips because the buffer only ever holds one batch.
      while (countedHeight > stripHeight)
      {
        totalStrips++;
        countedHeight -= stripHeight;
      }
      if (countedHeight > 0) {
        totalStrips++;
      }
      if (totalStrips > maxStrips) {
        totalStrips = maxStrips;
      }
      // The byte cast stored in an int sign-extends values of 128 and above, but the later (byte)
      // cast in the array restores the same low eight bits. For example, 200 stays 0xC8.
      int header1 = (byte)(bytesPerLine % 256);
      int header2 = (byte)(bytesPerLine / 256);
      byte[] escAndJAndV = new byte[] {29, 118, 48, 0, (byte)header1, (byte)header2, 0, 0 };

      int printStart = NetworkUtils.HEADER.length + totalStrips * stripHeight * bytesPerLine;
      byte[] tailPrintByte = null;
      if (cut)
      {
        tailPrintByte = new byte[80];
        printStart += 8;
        printStart += tailPrintByte.length;
      }
      byte[] printData = new byte[printStart + totalStrips * 8];
      int copyIndex = 0;
      NetworkUtils.copyBytes(NetworkUtils.HEADER, printData, copyIndex,
                             NetworkUtils.HEADER.length);

      copyIndex += NetworkUtils.HEADER.length;
      int stripBytes = bytesPerLine * stripHeight;
      int index = 0;
      int currentStrips = 0;
      int bytesSent = 0;
      boolean success = true;
      int remainingHeight = totalHeight;
      // Uses a strict greater-than test, so the last strip, whether full or partial, is always
      // left to the remainder block after the loop. The loop also stops as soon as a write fails.
      while (remainingHeight > stripHeight && success) {
        escAndJAndV[6] = (byte)stripHeight;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        if (stripBytes >= 0) {
          System.arraycopy(bitmapData, index, printData, copyIndex, stripBytes);
        }
        copyIndex += stripBytes;
        remainingHeight -= stripHeight;
        index += stripBytes;
        currentStrips++;
        // When the batch is full, the buffer is written and then reused from offset 0. Later
        // batches therefore carry no HEADER.
        if (currentStrips >= maxStrips)
        {
          success = this.connectionState.write(printData, copyIndex);
          bytesSent += copyIndex;
          if (bytesSent >= 1024)
          {
            // Pause in milliseconds, 40 per KiB sent, computed with integer division. For example,
            // 3000 bytes gives 120000/1024 = 117 ms. The counter resets only after a pause, so
            // smaller writes add up until they pass 1024.
            long sleepTime = bytesSent * 40 / 1024;
            try
            {
              Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
            bytesSent = 0;
          }
          copyIndex = 0;
          currentStrips = 0;
        }
      }
      // A failed batch write stops the job before the remainder and tail are added.
      if (!success) {
        return totalHeight;
      }
      // After the loop, the remaining height is between 1 and stripHeight rows, or 0 for an empty
      // image. It fits header byte 6 for the same reason the strip height does.
      if (remainingHeight > 0)
      {
        escAndJAndV[6] = (byte)remainingHeight;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        int remainingBytes = remainingHeight * bytesPerLine;
        if (remainingBytes >= 0) {
          System.arraycopy(bitmapData, index, printData, copyIndex, remainingBytes);
        }
        copyIndex += remainingBytes;
      }
      // When cutting, the method appends an extra block of 80 all-zero rows, one byte wide.
      if (tailPrintByte != null)
      {
        escAndJAndV[6] = (byte)80;
        escAndJAndV[4] = 1;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        NetworkUtils.copyBytes(tailPrintByte, printData, copyIndex, tailPrintByte.length);
        copyIndex += tailPrintByte.length;
      }

      // The last write sends whatever is pending, and a pause follows when the unpaused bytes plus
      // this write reach 1 KiB. The write result does not affect the return value.
      if (copyIndex > 0)
      {
        this.connectionState.write(printData, copyIndex);
        int totalSent = bytesSent + copyIndex;
        if (totalSent >= 1024)
        {
          long sleepTime = totalSent * 40 / 1024;
          try
          {
            Thread.sleep(sleepTime);
          } catch (InterruptedException e) {
          }
        }
      }
      return totalHeight;
    }
    // Fallback when conversion yields no data; the bitmap's own height is returned and
    // printBitmapSimple's result is not used.
    int result = bitmap.getHeight();
    printBitmapSimple(bitmap, printWidth, cut);
    return result;
  }

  /**
   * Sends run-length entries produced by the conversion instead of fixed strips. Blank runs become
   * zero rows and content runs copy only their reported width. Everything packs into one
   * fixed-size buffer that is flushed whenever the next block would not fit. noDelay disables the
   * size-based pauses.
   */
  public int printBitmapCompressed(Bitmap bitmap,
                               int printWidth,
                               int rotate,
                               int left,
                               boolean cut,
                               int stripLevel,
                               int batchLevel,
                               boolean noDelay)
  {
    GCAndroidPrint printer = new GCAndroidPrint(1);
    int[] widthAndHeight = new int[2];
    // Room for one 5-int entry per bitmap row. The conversion fills this array, and the loop below
    // reads it until it reaches an entry with a row count of zero.
    int[] lines = new int[bitmap.getHeight() * 5];
    byte[] bitmapData = printer.GcGetBitmapHComData(bitmap,
                                                    widthAndHeight,
                                                    printWidth,
                                                    rotate,
                                                    left,
                                                    this.mode,
                                                    lines);
    if (bitmapData != null)
    {
      // Negative levels are clamped to 0 here, unlike in the other strip methods.
      int batchCount = batchLevel < 0 ? 0 : batchLevel;
      int stripHeight = ((stripLevel < 0 ? 0 : stripLevel) + 1) * 8;
      if (stripHeight > 240) {
        stripHeight = 240;
      }
      // Buffer capacity is measured in strips: twice (batchLevel + 1) strips of stripHeight
      // full-width rows, plus HEADER. Blocks of any height are packed up to this byte limit.
      int stripsPerBuffer = (batchCount + 1) * 2;
      int bytesPerLine = (bitmap.getWidth() + 7) / 8;
      int totalHeight = bitmap.getHeight();
      if (widthAndHeight[0] > 0) {
        bytesPerLine = widthAndHeight[0];
      }
      if (widthAndHeight[1] > 0) {
        totalHeight = widthAndHeight[1];
      }
      int memoryBufferBytes = stripHeight * stripsPerBuffer * bytesPerLine + NetworkUtils.HEADER.length;

      int header1 = (byte)(bytesPerLine % 256);
      int header2 = (byte)(bytesPerLine / 256);
      byte[] escAndJAndV = new byte[] {29, 118, 48, 0, (byte)header1, (byte)header2, 0, 0 };
      byte[] tmp104Byte = null;
      if (cut)
      {
        tmp104Byte = new byte[104];
        memoryBufferBytes += 8;
        memoryBufferBytes += tmp104Byte.length;
      }
      // Eight spare bytes on top of the capacity, so one more block header can always sit
      // alongside the capacity's data.
      memoryBufferBytes += 8;
      byte[] printData = new byte[memoryBufferBytes];
      int copyIndex = 0;
      NetworkUtils.copyBytes(NetworkUtils.HEADER, printData, copyIndex,
                             NetworkUtils.HEADER.length);
      copyIndex += NetworkUtils.HEADER.length;

      // Each entry in lines takes 5 ints; the last four are start line, bytes per row, row count and content flag.
      int lineIndex = 0;
      int bytesSent = 0;
      boolean success = true;
      // The loop ends only at an entry whose row count is zero or when a write fails. Entries that
      // do not fit are rewound and read again.
      while (success)
      {
        // Skips the first int of each entry, which the loop does not use.
        lineIndex++;
        int startLine = lines[lineIndex++];
        int contentBytes = lines[lineIndex++];
        int rowCount = lines[lineIndex++];
        boolean hasContent = lines[lineIndex++] > 0;
        if (rowCount == 0) {
          break;
        }
        // Row counts can exceed 255 here, so both header bytes 6 and 7 are set. For example, 300
        // rows gives 44 and 1.
        escAndJAndV[6] = (byte)(rowCount % 256);
        escAndJAndV[7] = (byte)(rowCount / 256);
        // A run without content is sent as a block one byte wide, with one zero byte per row.
        if (!hasContent)
        {
          escAndJAndV[4] = 1;
          int imageBytes = rowCount * 1;
          // The pending buffer is flushed first if this blank block would overflow it. Without
          // that, copying the header and zeros would run past memoryBufferBytes.
          if (copyIndex + 8 + imageBytes > memoryBufferBytes)
          {
            success = this.connectionState.write(printData, copyIndex);
            copyIndex = 0;
          }
          // For example, with memoryBufferBytes 1000 and a run of 1500 blank rows, 992 rows are
          // sent now. The entry is rewritten as 508 rows starting 992 rows later and is read again
          // on the next pass.
          if (8 + imageBytes > memoryBufferBytes)
          {
            // send only the rows that fit and keep the rest in the entry so it is handled again
            imageBytes = memoryBufferBytes - 8;
            escAndJAndV[6] = (byte)(imageBytes % 256);
            escAndJAndV[7] = (byte)(imageBytes / 256);
            lines[(lineIndex - 2)] = (rowCount - imageBytes);
            lines[(lineIndex - 4)] = (startLine + imageBytes);
            lineIndex -= 5;
          }
          NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex,
                                 8);
          copyIndex += 8;
          // Zeros are written explicitly because the buffer is reused after flushes and may still
          // hold earlier image bytes.
          if (imageBytes > 0)
          {
            int tmp = copyIndex;
            for (int j = 0; j < imageBytes; j++)
            {
              printData[tmp] = 0;
              tmp++;
            }
          }
          copyIndex += imageBytes;
        }
        else
        {
          // Header byte 4 takes the run's own byte width, so only contentBytes per row are copied
          // instead of the full line width.
          escAndJAndV[4] = (byte)contentBytes;
          int dataStart = copyIndex + 8;
          // If the whole run does not fit, as many rows as fit are copied into the current buffer.
          // The buffer is then flushed and the shortened entry is retried.
          if (rowCount * contentBytes + dataStart > memoryBufferBytes)
          {
            if (copyIndex < memoryBufferBytes)
            {
              int remainingBufferSpace = memoryBufferBytes - copyIndex;
              if (remainingBufferSpace > 8)
              {
                remainingBufferSpace -= 8;
                // For example, with a buffer of 500, copyIndex 300 and contentBytes 48, 200 bytes
                // remain. After the 8-byte header 192 are left, so 4 rows fit.
                int fittingRows = remainingBufferSpace / contentBytes;
                if (fittingRows > 0)
                {
                  escAndJAndV[6] = (byte)(fittingRows % 256);
                  escAndJAndV[7] = (byte)(fittingRows / 256);
                  NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex,
                                         8);
                  // copyIndex becomes the data start plus the count that NetworkUtils.copyRows
                  // returns. It reads rows from startLine, stepping bytesPerLine through the
                  // source.
                  copyIndex = dataStart + NetworkUtils.copyRows(bitmapData, startLine * bytesPerLine, printData, dataStart, contentBytes, fittingRows, bytesPerLine);
                  // keep the rows that did not fit in the entry so it is handled again
                  lines[(lineIndex - 2)] = (rowCount - fittingRows);
                  lines[(lineIndex - 4)] = (startLine + fittingRows);
                }
              }
            }
            // The flush happens whether or not any rows were added. If none fit, the entry is
            // unchanged and is retried against an empty buffer.
            success = this.connectionState.write(printData, copyIndex);
            if (!noDelay)
            {
              bytesSent += copyIndex;
              if (bytesSent >= 1024)
              {
                long sleepTime = bytesSent * 40 / 1024;
                try
                {
                  Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
                bytesSent = 0;
              }
            }
            // Steps back one entry so the same, possibly shortened, run is read again. Reusing the
            // buffer from 0 drops HEADER from later buffers.
            lineIndex -= 5;
            copyIndex = 0;
            continue;
          }
          NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex,
                                 8);
          // The whole run fits, so it is appended and the loop moves on to the next entry.
          copyIndex = dataStart + NetworkUtils.copyRows(bitmapData, startLine * bytesPerLine, printData, dataStart, contentBytes, rowCount, bytesPerLine);
        }
      }
      if (!success)
      {
        return totalHeight;
      }
      // Before the 104-row cut tail is added, the buffer is flushed if the tail would not fit
      // after the pending data. The result of that write is not checked.
      if ((tmp104Byte != null) && (copyIndex + 8 + tmp104Byte.length > memoryBufferBytes))
      {
        this.connectionState.write(printData, copyIndex);
        copyIndex = 0;
      }
      if (tmp104Byte != null)
      {
        // The tail block is 104 rows of one zero byte each. All four size bytes are reset because
        // earlier content blocks changed them.
        escAndJAndV[6] = (byte)104;
        escAndJAndV[7] = 0;
        escAndJAndV[4] = 1;
        escAndJAndV[5] = 0;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex,
                               8);
        copyIndex += 8;
        NetworkUtils.copyBytes(tmp104Byte, printData, copyIndex,
                               tmp104Byte.length);
        copyIndex += tmp104Byte.length;
      }
      // Nothing is pending, for example when a flush just emptied the buffer and there is no cut
      // tail.
      if (copyIndex == 0)
      {
        return totalHeight;
      }
      // The final write's result is not returned; as in printBitmapStrips, the method returns the
      // height.
      this.connectionState.write(printData, copyIndex);
      if (!noDelay)
      {
        int totalSent = bytesSent + copyIndex;
        if (totalSent >= 1024)
        {
          long sleepTime = totalSent * 40 / 1024;
          try
          {
            Thread.sleep(sleepTime);
          } catch (InterruptedException e) {
          }
        }
      }
      return totalHeight;
    }
    int result = bitmap.getHeight();
    printBitmapSimple(bitmap, printWidth, cut);
    return result;
  }

  /**
   * Like printBitmapStrips, but with strips in steps of 24 rows, batches of twice (batchLevel + 1)
   * strips, a fixed 100 ms pause after each batch, and a 112-row zero tail when cutting. It
   * returns the final write's result.
   */
  public boolean printBitmapWide(Bitmap bitmap,
                                   int printWidth,
                                   int rotate,
                                   int left,
                                   boolean cut,
                                   int stripLevel,
                                   int batchLevel)
  {
    GCAndroidPrint printer = new GCAndroidPrint(1);
    int[] widthAndHeight = new int[2];
    byte[] bitmapData = printer.GcGetBitmapHComData(bitmap,
                                                    widthAndHeight,
                                                    printWidth,
                                                    rotate,
                                                    left,
                                                    this.mode,
                                                    null);
    if (bitmapData != null)
    {
      // For example, stripLevel 0 gives 24 rows and stripLevel 9 gives 240. Any higher level is
      // also capped at 240.
      int lineHeight = (stripLevel + 1) * 24;
      if (lineHeight > 240) {
        lineHeight = 240;
      }
      // Despite its name, this is a number of strips per write, for example 2 when batchLevel is
      // 0.
      int maxStripHeight = (batchLevel + 1) * 2;
      int bytesPerLine = (bitmap.getWidth() + 7) / 8;
      int totalHeight = bitmap.getHeight();
      if (widthAndHeight[0] > 0) {
        bytesPerLine = widthAndHeight[0];
      }
      if (widthAndHeight[1] > 0) {
        totalHeight = widthAndHeight[1];
      }
      int remainingHeight = totalHeight;
      int totalStrips = 0;
      while (remainingHeight > lineHeight)
      {
        totalStrips++;
        remainingHeight -= lineHeight;
      }
      if (remainingHeight > 0) {
        totalStrips++;
      }
      if (totalStrips > maxStripHeight) {
        totalStrips = maxStripHeight;
      }
      int header1 = (byte)(bytesPerLine % 256);
      int header2 = (byte)(bytesPerLine / 256);
      byte[] escAndJAndV = new byte[] {29, 118, 48, 0, (byte)header1, (byte)header2, 0, 0 };
      byte[] tmp112Byte = null;
      int printStart = NetworkUtils.HEADER.length + totalStrips * lineHeight * bytesPerLine;
      if (cut)
      {
        tmp112Byte = new byte[112];
        printStart += 8;
        printStart += tmp112Byte.length;
      }
      byte[] printData = new byte[printStart + totalStrips * 8];
      int copyIndex = 0;
      NetworkUtils.copyBytes(NetworkUtils.HEADER, printData, copyIndex,
                             NetworkUtils.HEADER.length);
      copyIndex += NetworkUtils.HEADER.length;
      int stripBytes = bytesPerLine * lineHeight;
      int index = 0;
      int currentStrips = 0;
      boolean success = true;
      // Here totalHeight itself is consumed, so after the loop it holds the rows left for the
      // remainder block.
      while (totalHeight > lineHeight && success) {
        escAndJAndV[6] = (byte)lineHeight;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        if (stripBytes >= 0) {
          System.arraycopy(bitmapData, index, printData, copyIndex, stripBytes);
        }
        copyIndex += stripBytes;
        totalHeight -= lineHeight;
        index += stripBytes;
        currentStrips++;
        if (currentStrips >= maxStripHeight)
        {
          // Each batch write is followed by a fixed 100 ms pause, whatever its size. An interrupt
          // only cuts the pause short.
          success = this.connectionState.write(printData, copyIndex);
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
          }
          copyIndex = 0;
          currentStrips = 0;
        }
      }
      if (!success) {
        return false;
      }
      if (totalHeight > 0)
      {
        escAndJAndV[6] = (byte)totalHeight;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        int remainingBytes = totalHeight * bytesPerLine;
        if (remainingBytes >= 0) {
          System.arraycopy(bitmapData, index, printData, copyIndex, remainingBytes);
        }
        copyIndex += remainingBytes;
      }
      if (tmp112Byte != null)
      {
        escAndJAndV[6] = (byte)112;
        escAndJAndV[4] = 1;
        NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex, 8);
        copyIndex += 8;
        NetworkUtils.copyBytes(tmp112Byte, printData, copyIndex, tmp112Byte.length);
        copyIndex += tmp112Byte.length;
      }
      // The remainder and tail go out in one last write, and its result is the method's result.
      // Earlier batch results matter only by stopping the loop.
      return this.connectionState.write(printData, copyIndex);
    }
    // Conversion failed, so the method prints through the simpler path and returns its result.
    return printBitmapSimple(bitmap, printWidth, cut);
  }

  /**
   * Builds one buffer containing HEADER, the bitmap encoded by NetworkUtils.writeBitmap and, when
   * cutting, TRAILER plus a fixed command sequence. It then sends the buffer in a single write.
   */
  public boolean printBitmapSimple(Bitmap bitmap, int maxWidth, boolean cut)
  {
    byte[] escJAndV = NetworkUtils.HEADER;
    byte[] printData = null;
    byte[] trailer;
    byte[] escAndW;
    if (cut)
    {
      trailer = NetworkUtils.TRAILER;
      escAndW = new byte[] { 29, 83, 13, 29, 86, 66, 0, 29, 84, 0 };
    }
    else
    {
      trailer = null;
      escAndW = null;
    }
    int writeOffset = 0;
    boolean isSuccess;
    try
    {
      // Wider bitmaps are scaled down proportionally. For example, an 800×400 bitmap with maxWidth
      // 576 gives 576/800 × 400 = 288 rows.
      if (bitmap.getWidth() > maxWidth)
      {
        int scaleHeight = (int)((float)maxWidth / bitmap.getWidth() * bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, scaleHeight, false);
      }
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      // One bit per pixel, with rows rounded up to whole bytes: 576 pixels wide gives 72 bytes per
      // row. The length then adds the header, the optional trailer, the command sequence and 10
      // spare bytes.
      int len = ((bitmapWidth - 1) / 8 + 1) * bitmapHeight + escJAndV.length;
      if (trailer != null) {
        len += trailer.length;
      }
      if (escAndW != null) {
        len += escAndW.length;
      }
      len += 10;
      printData = new byte[len];
      int writeLen = escJAndV.length;
      NetworkUtils.copyBytes(escJAndV, printData, 0, writeLen);
      writeOffset = writeLen;
      // writeBitmap reports how many bytes it wrote, and that count moves the write offset to
      // where the trailer starts.
      writeOffset += NetworkUtils.writeBitmap(printData,
                                              writeOffset,
                                              maxWidth,
                                              bitmap);
      isSuccess = true;
    }
    catch (Exception e)
    {
      // Any exception while scaling, sizing or encoding makes the method return false without
      // sending anything.
      e.printStackTrace();
      isSuccess = false;
    }
    if (!isSuccess)
    {
      return false;
    }
    // When cutting, the trailer is written first and the command sequence goes right after it.
    if (trailer != null)
    {
      NetworkUtils.copyBytes(trailer, printData, writeOffset, trailer.length);
      writeOffset += trailer.length;
    }
    if (escAndW != null)
    {
      NetworkUtils.copyBytes(escAndW, printData, writeOffset, escAndW.length);
    }
    // This sends the whole buffer, including any zero bytes left unused at the end. The write
    // result is returned.
    return this.connectionState.write(printData, printData.length);
  }

  /**
   * Returns the device's bond state, or 10 (BluetoothDevice.BOND_NONE) on Android 12 and later
   * when BLUETOOTH_CONNECT has not been granted. A null context skips that check.
   */
  public int getDeviceBondState(Context context, BluetoothDevice bluetoothDevice)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        (context != null) &&
        (PermissionChecker.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0)) {
      return 10;
    }
    return bluetoothDevice.getBondState();
  }

  /**
   * Returns an empty string instead of the name when BLUETOOTH_CONNECT is missing on Android 12
   * and later. A null context skips the check.
   */
  public String getDeviceName(Context context, BluetoothDevice bluetoothDevice)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        (context != null) && (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0)) {
      return "";
    }
    return bluetoothDevice.getName();
  }

  /**
   * Sends the whole converted image as a single block in one write, with no batching or pauses.
   */
  public boolean printBitmapRaster(Bitmap bitmap,
                                 int printWidth,
                                 int rotate,
                                 int left,
                                 boolean cut)
  {
    GCAndroidPrint printer = new GCAndroidPrint(1);
    int[] widthAndHeight = new int[2];
    byte[] bitmapData = printer.GcGetBitmapHComData(bitmap,
                                                    widthAndHeight,
                                                    printWidth,
                                                    rotate,
                                                    left,
                                                    this.mode,
                                                    null);
    if (bitmapData != null)
    {
      int bytesPerLine = (bitmap.getWidth() + 7) / 8;
      int totalHeight = bitmap.getHeight();
      if (widthAndHeight[0] > 0) {
        bytesPerLine = widthAndHeight[0];
      }
      if (widthAndHeight[1] > 0) {
        totalHeight = widthAndHeight[1];
      }
      int imageDataBytes = bytesPerLine * totalHeight;
      int header1 = (byte)(bytesPerLine % 256);
      int header2 = (byte)(bytesPerLine / 256);
      // The full height goes into header bytes 6–7. For example, 300 rows gives 44 and 1, and 72
      // bytes per row gives 72 and 0 in bytes 4–5.
      int header3 = (byte)(totalHeight % 256);
      int header4 = (byte)(totalHeight / 256);
      byte[] escAndJAndV = new byte[] {29, 118, 48, 0, (byte)header1, (byte)header2, (byte)header3, (byte)header4 };

      int printStart = NetworkUtils.HEADER.length + imageDataBytes;
      byte[] cutByte = NetworkUtils.TRAILER;
      byte[] tmp80Byte = null;
      // Cutting appends TRAILER four times; printStart reserves room for each copy.
      if (cut)
      {
        tmp80Byte = cutByte;
        printStart += cutByte.length;
        printStart += cutByte.length;
        printStart += cutByte.length;
        printStart += cutByte.length;
      }
      printStart += 8;
      byte[] printData = new byte[printStart];
      int copyIndex = 0;
      NetworkUtils.copyBytes(NetworkUtils.HEADER, printData, copyIndex,
                             NetworkUtils.HEADER.length);
      copyIndex += NetworkUtils.HEADER.length;
      NetworkUtils.copyBytes(escAndJAndV, printData, copyIndex,
                             8);
      copyIndex += 8;

      NetworkUtils.copyBytes(bitmapData, printData, copyIndex,
                             imageDataBytes);
      copyIndex += imageDataBytes;

      if (tmp80Byte != null)
      {
        NetworkUtils.copyBytes(tmp80Byte, printData, copyIndex,
                               tmp80Byte.length);
        copyIndex += tmp80Byte.length;
        NetworkUtils.copyBytes(tmp80Byte, printData, copyIndex,
                               tmp80Byte.length);
        copyIndex += tmp80Byte.length;

        NetworkUtils.copyBytes(tmp80Byte, printData, copyIndex,
                               tmp80Byte.length);
        copyIndex += tmp80Byte.length;
        NetworkUtils.copyBytes(tmp80Byte, printData, copyIndex,
                               tmp80Byte.length);
      }

      return this.connectionState.write(printData, printStart);
    }
    return printBitmapSimple(bitmap, printWidth, cut);
  }

    /**
     * Opens an insecure RFCOMM socket to connectionState.address and keeps its output stream. The
     * address and adapter must already be set, for example by enableBluetooth. It returns false
     * when the address is empty, the permission is missing, or an IOException occurs.
     */
    public boolean connect(Context context)
    {
        BluetoothConnection bluetoothConnection = this.connectionState;
        boolean isSuccess = true;
        try {
            // An empty or null address, or a missing BLUETOOTH_CONNECT permission on Android 12
            // and later, fails without touching the adapter.
            if ((TextUtils.isEmpty(bluetoothConnection.address)) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                 (context != null) &&
                 (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0))) {
                isSuccess = false;
            } else {
                BluetoothDevice bluetoothDevice = bluetoothConnection.adapter.getRemoteDevice(bluetoothConnection.address);
                bluetoothConnection.socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                // Discovery is cancelled before the blocking connect because an ongoing scan slows
                // connections.
                bluetoothConnection.adapter.cancelDiscovery();
                if (bluetoothConnection.socket != null) {
                    bluetoothConnection.socket.connect();
                } else {
                    isSuccess = false;
                }
            }
        } catch (IOException e) {
            isSuccess = false;
        }
        if (isSuccess) {
            BluetoothConnection connection = this.connectionState;

            try
            {
                // The input stream is fetched but not kept; only the output stream is stored, in
                // connection.output.
                if (connection.socket != null) {
                    connection.socket.getInputStream();
                    connection.output = connection.socket.getOutputStream();
                } else {
                    isSuccess = false;
                }
            }
            catch (IOException e) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Closes the socket, reporting close errors by printing the stack trace, and then clears
     * adapter, output, socket and address. After this, enableBluetooth and a new address are
     * needed before connect works.
     */
    public void close()
    {
        BluetoothConnection bluetoothConnection = this.connectionState;
        try
        {
            if (bluetoothConnection.socket != null) {
                bluetoothConnection.socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bluetoothConnection.adapter = null;
        bluetoothConnection.output = null;
        bluetoothConnection.socket = null;
        bluetoothConnection.address = null;
    }

    /**
     * Cancels discovery if BLUETOOTH_SCAN allows it. The adapter reference is dropped only when
     * isForce is true; otherwise the method returns with the adapter kept.
     */
    public void releaseAdapter(Context context, boolean isForce)
    {
        BluetoothConnection bluetoothConnection = this.connectionState;
        if (null != bluetoothConnection.adapter) {
            // Without BLUETOOTH_SCAN on Android 12 and later, cancelDiscovery is skipped, but a
            // forced release still clears the adapter.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                (PermissionChecker.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") != 0))
            {
                if (!isForce) {
                    return;
                }
            } else {
                bluetoothConnection.adapter.cancelDiscovery();
                if (!isForce) {
                    return;
                }
            }
            bluetoothConnection.adapter = null;
        }
    }

    /**
     * Makes sure the shared adapter is set and Bluetooth is on. It returns true if the adapter was
     * already enabled or enable() returned true, and false if there is no adapter, the permission
     * is missing, or an exception occurs.
     */
    public boolean enableBluetooth(Context context)
    {
        BluetoothConnection bluetoothConnection = this.connectionState;
        boolean result = false;
        try
        {
            // The default adapter is looked up only once and reused until close or a forced
            // releaseAdapter clears it.
            if (bluetoothConnection.adapter == null) {
                bluetoothConnection.adapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothConnection.adapter != null)
            {
                if (bluetoothConnection.adapter.isEnabled()) {
                    result = true;
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) &&
                           (context != null) &&
                           (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0))
                {
                    result = false;
                } else {
                    // enable() is only tried when the adapter is off and, on Android 12 and later,
                    // BLUETOOTH_CONNECT is granted or no context was given.
                    result = bluetoothConnection.adapter.enable();
                }
            }
        } catch (Exception e) {
            // Any exception is logged through LogHelper and the method returns false.
            LogHelper.logException(e, false);
        }
        return result;
    }

}
