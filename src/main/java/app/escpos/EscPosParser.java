/*
 * Turns printer command bytes, passed in chunks to parse, into a list of bitmaps and a list of
 * ImageItem lines, and hands both to the callback when a job ends. The parser has two states. In
 * command mode (state -1) a 27 starts a command and a 23 may start the end marker. In text mode
 * (state 0) bytes collect into byteList until a 10 closes currentLine. All progress lives in
 * fields, so a job can span many parse calls, and an end marker split across two chunks is held in
 * pending. After each delivery the per-job fields are cleared and step and align return to their
 * defaults.
 */
package app.escpos;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.decoder.AudioDecoder;
import app.image.ImageItem;
import app.json.AppUtils;

public class EscPosParser extends AudioDecoder {
    /**
     * Tail of a chunk that reached a 23 with fewer than header.length bytes left. It is only
     * checked when command mode next meets a byte that is neither 27 nor 23.
     */
    public byte[] pending;
    /**
     * The bytes that pending plus the whole next chunk must equal to end a job across a chunk
     * boundary. Its length also sets how many trailing bytes count as the end in the 27,100
     * branch.
     */
    public byte[] header = new byte[]{23, 27, 29, 3, 4, 0, 0, 0};
    /**
     * -1 is command mode, where bytes other than 27 and 23 are ignored (or, with pending set, end
     * the chunk). 0 is text mode. Most commands switch to 0 by peeking: if the byte after the
     * command is not 27, text starts there.
     */
    public int state = -1;
    /**
     * Image strips in print order. The field is set to null after each delivery and recreated on
     * the next add.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    public List<ImageItem> lines = null;
    /**
     * Line being built. Its count and step are copied from align and step only when it is created,
     * so later alignment or size commands change the next line, not this one.
     */
    public ImageItem currentLine = null;
    /**
     * Raw text bytes of currentLine. They are decoded only when the line is closed, so a
     * multi-byte character split between chunks still decodes as one.
     */
    public List<Byte> byteList = null;
    /**
     * Code page passed to decodeText. Unlike step and align, it is not reset after a delivery.
     */
    public int groupMode = 0;
    /**
     * 24 right after a column image, otherwise 0. The 27,73 feed subtracts it so that only the
     * part not already covered by that image is added as white space.
     */
    public int totalHeight = 0;
    // size and alignment last over the chunks of a job; each job starts with the defaults
    public int step = 1;
    /**
     * Stays 5 until an alignment command sets 1, 2 or 3.
     */
    public int align = 5;

    public EscPosParser() {
    }

    /**
     * pos can be moved forward by a handler to skip argument bytes, and the loop's pos++ then
     * moves to the byte after them. The method returns at once after any delivery and after saving
     * pending, so the rest of that chunk is not parsed.
     */
    @Override
    public void parse(byte[] data) {
        for (int pos = 0; pos < data.length; pos++) {
            byte b = data[pos];
            if (this.state == -1) {
                // The byte after 27 picks the command. If 27 is the last byte of the chunk it is
                // dropped, and the next chunk's first byte is then read in command mode.
                if (b == 27) {
                    int next = pos + 1;
                    if (next < data.length) {
                        if (data[next] != 64) {
                            if (data[next] == 73) {
                                pos += 2;
                                if (pos >= data.length) {
                                    return;
                                }
                                // The argument is compared with the last image height. For
                                // example, argument 30 after a column image (totalHeight 24) gives
                                // a 6-pixel strip, argument 24 adds nothing, and argument 30 with
                                // no image before it gives 30 pixels.
                                int gap = Math.abs((data[pos] & 0xff) - this.totalHeight);
                                if (gap > 0) {
                                    if (this.bitmaps == null) {
                                        this.bitmaps = new ArrayList<>();
                                    }
                                    List<Bitmap> bitmaps = this.bitmaps;
                                    // 384 pixels wide, the same width deliver uses for its feed
                                    // strip. drawColor(-1) fills it with opaque white.
                                    Bitmap bitmap = Bitmap.createBitmap(384, gap, Bitmap.Config.ARGB_8888);
                                    new Canvas(bitmap).drawColor(-1);
                                    bitmaps.add(bitmap);
                                }
                                // Cleared so that a second feed with no image between them adds
                                // its full height.
                                this.totalHeight = 0;
                                this.state = -1;
                                continue;
                            }

                            int after;
                            if (data[next] == 100) {
                                after = pos + 2;
                                if (after < data.length) {
                                    // Ends the job only when exactly header.length bytes follow
                                    // the argument byte. Their values are not compared. With a
                                    // 12-byte chunk and the 27 at pos 1: 12 - 1 - 1 - 2 = 8, which
                                    // matches.
                                    if (data.length - 1 - pos - 2 == this.header.length) {
                                        if (this.currentLine != null) {
                                            if (this.lines == null) {
                                                this.lines = new ArrayList<>();
                                            }
                                            if (this.byteList != null) {
                                                this.currentLine.text = this.decodeText(this.byteList, this.groupMode);
                                            }
                                            this.lines.add(this.currentLine);
                                        }
                                        // The open line is closed into lines first, so its text is
                                        // delivered too.
                                        this.deliver(this.bitmaps, this.lines);
                                        this.bitmaps = null;
                                        this.currentLine = null;
                                        this.byteList = null;
                                        this.lines = null;
                                        this.state = -1;
                                        this.step = 1;
                                        this.align = 5;
                                        return;
                                    }
                                    // Not the end, so the argument byte is skipped.
                                    pos = after;
                                    continue;
                                }
                                continue;
                            }

                            if (data[next] == 29) {
                                after = pos + 2;
                                // 29 then 116 sets the code page from the next byte.
                                if (after < data.length && data[after] == 116) {
                                    pos = after + 1;
                                    // A 27 in the value slot is not taken as a value. pos steps
                                    // back, so the peek below sees that 27 and parses it as the
                                    // next command.
                                    if (pos < data.length && data[pos] != 27) {
                                        this.groupMode = data[pos] & 0xff;
                                    } else {
                                        pos = after;
                                    }
                                    // Peek: a following byte other than 27 starts text mode, so it
                                    // is collected on the next pass. A following 27 keeps command
                                    // mode. At the chunk end, the loop simply continues.
                                    int following = pos + 1;
                                    if (following < data.length && data[following] != 27) {
                                        this.state = 0;
                                        continue;
                                    }
                                    if (following >= data.length || data[following] != 27) {
                                        int second = pos + 2;
                                        if (second >= data.length || data[following] != 23 || data[second] != 27) {
                                            continue;
                                        }
                                    }
                                } else {
                                    // Only 116 and 97 are handled after 27,29. Otherwise pos is
                                    // left alone, so the 29 is read next in command mode and
                                    // ignored.
                                    if (after >= data.length || data[after] != 97) {
                                        continue;
                                    }
                                    pos = after + 1;
                                    if (pos >= data.length) {
                                        pos = after;
                                        continue;
                                    }
                                    byte mode = data[pos];
                                    // Mode 0 or 48 sets align 1, 1 or 49 sets 2, and 2 or 50 sets
                                    // 3. Any other value leaves align unchanged.
                                    if (mode != 0 && mode != 48) {
                                        if (mode != 1 && mode != 49) {
                                            if (mode == 2 || mode == 50) {
                                                align = 3;
                                            }
                                        } else {
                                            align = 2;
                                        }
                                    } else {
                                        align = 1;
                                    }
                                    int following = pos + 1;
                                    if (following < data.length && data[following] != 27) {
                                        this.state = 0;
                                        continue;
                                    }
                                    if (following >= data.length || data[following] != 27) {
                                        int second = pos + 2;
                                        if (second >= data.length || data[following] != 23 || data[second] != 27) {
                                            continue;
                                        }
                                    }
                                }
                                this.state = -1;
                                continue;
                            }

                            if (data[next] == 105) {
                                int length = data.length;
                                int sizeIndex = next + 2;
                                if (length > sizeIndex) {
                                    next++;
                                    byte widthByte = data[next];
                                    byte heightByte = data[sizeIndex];
                                    // scaleFor gives 1, 5 or 3 for the width and 1, 4 or 3 for the
                                    // height. Equal results keep that value. Unequal ones become 4
                                    // when the width is 1 or the height is 3, and 5 otherwise. For
                                    // example, width 0 with height 1 gives 1 vs 4, so 4; width 1
                                    // with height 0 gives 5 vs 1, so 5; width 2 with height 1
                                    // gives 3 vs 4, so 5.
                                    step = this.scaleFor(widthByte, true);
                                    int other = this.scaleFor(heightByte, false);
                                    if (step != other) {
                                        if (step == 1 || (step != 5 || other != 4) && other != 1 && other == 3) {
                                            step = 4;
                                        } else {
                                            step = 5;
                                        }
                                    }
                                    // An already open line keeps its own step. The new size
                                    // reaches it only through the later 23 end marker, which
                                    // writes step onto the line.
                                    if (this.currentLine == null) {
                                        ImageItem item = new ImageItem();
                                        this.currentLine = item;
                                        item.text = "";
                                        item.count = align;
                                        item.step = step;
                                    }
                                    // pos ends on the height byte, so the loop continues after
                                    // both size bytes.
                                    next = sizeIndex;
                                }
                                int following = next + 1;
                                if (following < data.length && data[following] != 27) {
                                    pos = next;
                                    this.state = 0;
                                    continue;
                                }
                                if (following < data.length && data[following] == 27) {
                                    pos = next;
                                    this.state = -1;
                                } else {
                                    int second = next + 2;
                                    if (second < data.length && data[following] == 23 && data[second] == 27) {
                                        pos = next;
                                        this.state = -1;
                                    } else {
                                        // At the chunk end the state is unchanged.
                                        pos = next;
                                    }
                                }
                                continue;
                            }

                            if (data[next] == 122) {
                                int arg = next + 1;
                                // The argument byte is read but its value is not used. A 27 in
                                // that slot is not consumed and is parsed as the next command.
                                if (arg < data.length && data[arg] != 27) {
                                    byte value = data[arg];
                                    if (this.lines == null) {
                                        this.lines = new ArrayList<>();
                                    }
                                    // The blank item goes straight into lines, ahead of any open
                                    // currentLine, which is added only when it closes.
                                    this.lines.add(new ImageItem(" \n"));
                                    next = arg;
                                }
                                int following = next + 1;
                                if (following < data.length && data[following] != 27) {
                                    pos = next;
                                    this.state = 0;
                                    continue;
                                }
                                if (following < data.length && data[following] == 27) {
                                    pos = next;
                                } else {
                                    int second = next + 2;
                                    if (second >= data.length || data[following] != 23 || data[second] != 27) {
                                        pos = next;
                                        continue;
                                    }
                                    pos = next;
                                }
                                this.state = -1;
                                continue;
                            }

                            // Opens a line if needed, then rewrites that line's step to a second
                            // code: size 1 becomes 6, 4 becomes 9, 5 becomes 10, and anything else
                            // (3) becomes 8. The step field itself is unchanged, so later lines
                            // are not affected.
                            if (data[next] == 69) {
                                if (this.currentLine == null) {
                                    ImageItem item = new ImageItem();
                                    this.currentLine = item;
                                    item.text = "";
                                    item.count = align;
                                    item.step = step;
                                }

                                if (step == 1) {
                                    this.currentLine.step = 6;
                                } else if (step == 4) {
                                    this.currentLine.step = 9;
                                } else if (step == 5) {
                                    this.currentLine.step = 10;
                                } else {
                                    this.currentLine.step = 8;
                                }

                                int following = next + 1;
                                if (following < data.length && data[following] != 27) {
                                    this.state = 0;
                                } else {
                                    if (following < data.length && data[following] == 27) {
                                        this.state = -1;
                                    } else {
                                        int second = next + 2;
                                        if (second < data.length && data[following] == 23 && data[second] == 27) {
                                            this.state = -1;
                                        }
                                    }
                                }
                            } else if (data[next] != 70) {
                                if (data[next] != 88) {
                                    continue;
                                }
                                // column bitmap: two length bytes followed by 3 bytes (24 dots) per column
                                after = next + 2;
                                if (after < data.length) {
                                    next++;
                                    int low = data[next] & 0xff;
                                    // High byte times 256 plus low byte. For example, low 128 and
                                    // high 1 give 384 columns and 1152 image bytes.
                                    int columns = (data[after] & 0xff) * 256 + low;
                                    int byteCount = columns * 3;
                                    // Lands on the last image byte. The image is read only when
                                    // all of its bytes are in this chunk.
                                    pos = after + byteCount;
                                    if (columns > 0 && pos < data.length) {
                                        after++;
                                        byte[] imageBytes = new byte[byteCount];
                                        for (int k = 0; k < byteCount; k++) {
                                            int source = k + after;
                                            if (source >= data.length) {
                                                break;
                                            }
                                            imageBytes[k] = data[source];
                                        }
                                        int lastIndex = byteCount - 3;
                                        byte last0 = imageBytes[lastIndex];
                                        byte last1 = imageBytes[byteCount - 2];
                                        byte last2 = imageBytes[lastIndex];
                                        // Each 3 bytes fill one column's 24 rows top to bottom,
                                        // starting from bit 7. A set bit is black (-16777216 is
                                        // opaque 0xFF000000) and a clear bit is white (-1).
                                        int[][] pixels = new int[columns][24];
                                        int row = 0;
                                        int column = 0;
                                        for (int k = 0; k < byteCount; k++) {
                                            if (row >= 24) {
                                                column++;
                                                row = 0;
                                            }
                                            int value = imageBytes[k] & 0xff;
                                            for (int bit = 7; bit >= 0; bit--) {
                                                pixels[column][row] = (value >> bit & 1) == 0 ? -1 : -16777216;
                                                row++;
                                            }
                                        }
                                        // Copied into row-major order, because createBitmap reads
                                        // the array row by row with the row width equal to
                                        // columns.
                                        int[] colors = new int[columns * 24];
                                        int index = 0;
                                        for (int y = 0; y < 24; y++) {
                                            for (int x = 0; x < columns; x++) {
                                                colors[index] = pixels[x][y];
                                                index++;
                                            }
                                        }
                                        Bitmap bitmap = Bitmap.createBitmap(colors, columns, 24, Bitmap.Config.RGB_565);
                                        if (bitmap != null) {
                                            if (this.bitmaps == null) {
                                                this.bitmaps = new ArrayList<>();
                                            }
                                            this.bitmaps.add(bitmap);
                                            // Lets a 27,73 feed that follows add only the height
                                            // beyond this 24-pixel strip.
                                            this.totalHeight = 24;
                                        }
                                        int following = pos + 1;
                                        if (following < data.length && data[following] != 27) {
                                            this.state = 0;
                                        } else {
                                            if (following >= data.length || data[following] != 27) {
                                                int second = pos + 2;
                                                if (second >= data.length || data[following] != 23 || data[second] != 27) {
                                                    continue;
                                                }
                                            }
                                            this.state = -1;
                                        }
                                        continue;
                                    }
                                    // With zero columns, or an image cut off by the chunk end, the
                                    // loop resumes right after the two length bytes, and any image
                                    // bytes present are scanned as ordinary bytes.
                                    pos = after;
                                    continue;
                                }
                            } else {
                                int following = next + 1;
                                if (following < data.length && data[following] != 27) {
                                    this.state = 0;
                                } else {
                                    if (following < data.length && data[following] == 27) {
                                        this.state = -1;
                                    } else {
                                        int second = next + 2;
                                        if (second < data.length && data[following] == 23 && data[second] == 27) {
                                            this.state = -1;
                                        }
                                    }
                                }
                            }
                        } else {
                            // 27,64 discards the image strips collected so far. lines, currentLine
                            // and the text bytes are kept.
                            List<Bitmap> bitmaps = this.bitmaps;
                            if (bitmaps == null) {
                                this.bitmaps = new ArrayList<>();
                            } else {
                                bitmaps.clear();
                            }
                        }
                        // Skips the command byte. Handlers that set pos themselves have already
                        // used continue.
                        pos = next;
                    }
                } else if (b == 23) {
                    int remaining = data.length - pos;
                    // For example, a chunk ending in 23,27,29 saves those 3 bytes. A next chunk of
                    // 3,4,0,0,0 starts with 3, reaches the pending branch, makes 8 bytes and is
                    // compared with header.
                    if (remaining < this.header.length) {
                        // keep the tail so the end marker can be matched with the next chunk
                        this.pending = new byte[remaining];

                        for (int k = 0; k < this.pending.length; ++k) {
                            this.pending[k] = data[k + pos];
                        }

                        return;
                    }

                    int next = pos + 1;
                    // The full marker must be in this chunk: 23 followed by 27, 29, 3 and 4. Bytes
                    // after the 4 are not checked.
                    if (next < data.length && data[next] == 27 && data.length > 5 && data[pos + 2] == 29
                            && data[pos + 3] == 3 && data[pos + 4] == 4) {
                        if (this.lines == null) {
                            this.lines = new ArrayList<>();
                        }

                        if (this.currentLine != null) {
                            if (this.byteList != null) {
                                this.currentLine.text = this.decodeText(this.byteList, this.groupMode);
                            }
                            // Writes the current size onto the line, replacing any code set by a
                            // 27,69 command.
                            this.currentLine.step = step;
                            this.lines.add(this.currentLine);
                        }

                        this.currentLine = null;
                        this.byteList = null;
                        this.deliver(this.bitmaps, this.lines);
                        this.bitmaps = null;
                        this.currentLine = null;
                        this.lines = null;
                        this.state = -1;
                        this.step = 1;
                        this.align = 5;
                        this.pending = null;
                        return;
                    }
                } else if (this.pending != null) {
                    int total = this.pending.length + data.length;
                    // A delivery needs the saved tail and the whole new chunk to total exactly
                    // header.length bytes and to match it byte for byte.
                    if (total == this.header.length) {
                        byte[] joined = new byte[total];

                        int index = 0;
                        while (index < this.pending.length) {
                            joined[index] = this.pending[index];
                            index++;
                        }

                        for (int k = 0; k < data.length; ++k) {
                            joined[index] = data[k];
                            ++index;
                        }

                        if (AppUtils.bytesEqual(joined, this.header)) {
                            this.deliver(this.bitmaps, this.lines);
                            this.bitmaps = null;
                            this.currentLine = null;
                            this.byteList = null;
                            this.pending = null;
                            this.lines = null;
                            this.state = -1;
                            this.step = 1;
                            this.align = 5;
                        }
                    }
                    // Returns whether or not the bytes matched, so the rest of this chunk is not
                    // parsed, and on a mismatch pending stays set.
                    return;
                }
            } else {
                if (b == 10) {
                    if (this.lines == null) {
                        this.lines = new ArrayList<>();
                    }

                    if (this.currentLine == null) {
                        // A 10 with no text before it gives an item that keeps this preset text,
                        // because nothing was collected to decode.
                        ImageItem item = new ImageItem("  \n");
                        this.currentLine = item;
                        item.count = align;
                        item.step = step;
                    }

                    if (this.byteList != null) {
                        this.currentLine.text = this.decodeText(this.byteList, this.groupMode);
                    }

                    ImageItem line = this.currentLine;
                    int lineStep = line.step;
                    this.lines.add(line);
                    this.byteList = null;
                    this.currentLine = null;
                } else {
                    if (this.currentLine == null) {
                        ImageItem item = new ImageItem();
                        this.currentLine = item;
                        item.text = "";
                        item.count = align;
                        item.step = step;
                    }

                    if (this.byteList == null) {
                        this.byteList = new ArrayList<>();
                    }

                    // Bytes are kept raw. Only a 10 or an end marker turns them into text.
                    this.byteList.add(b);
                }

                // Text mode ends only when the next byte is 27, or a 23 directly followed by 27,
                // so the marker or command is parsed in command mode. At the chunk end the state
                // stays 0 and text continues into the next chunk.
                int next = pos + 1;
                if (next >= data.length || data[next] != 27) {
                    int second = pos + 2;
                    if (second >= data.length || data[next] != 23 || data[second] != 27) {
                        continue;
                    }
                }

                this.state = -1;
            }
        }

    }

    public final String decodeText(List<Byte> list, int codePage) {
        if (list != null && list.size() != 0) {
            byte[] bytes = new byte[list.size()];

            for (int k = 0; k < list.size(); ++k) {
                bytes[k] = list.get(k);
            }

            try {
                String charset = StandardCharsets.UTF_8.toString();
                // 32 selects Windows-1252 and 33 selects Windows-1250. Every other value,
                // including 0, falls back to UTF-8.
                switch (codePage) {
                    case 0:
                        charset = StandardCharsets.UTF_8.toString();
                        break;
                    case 32:
                        charset = "Windows-1252";
                        break;
                    case 33:
                        charset = "Windows-1250";
                }

                return new String(bytes, charset);
            } catch (Exception e) {
                e.printStackTrace();
                return new String(bytes, StandardCharsets.UTF_8);
            }

        } else {
            return "";
        }
    }

    public final void deliver(List<Bitmap> bitmapList, List<ImageItem> items) {
        // Without a callback nothing is built or sent, and the callers still clear the job
        // afterwards.
        if (this.callback != null) {
            Bitmap bitmap = null;
            int height = this.feedHeight;
            if (height > 0) {
                bitmap = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(-1);
            }

            // The white feed strip is added to the bitmap list when there is one. Otherwise it is
            // wrapped in an ImageItem with index 2 and added to items. If both lists are null the
            // strip is dropped.
            if (bitmap != null) {
                if (bitmapList != null) {
                    bitmapList.add(bitmap);
                } else if (items != null) {
                    ImageItem item = new ImageItem(bitmap);
                    item.index = 2;
                    items.add(item);
                }
            }

            // Either list may be null when the job produced no strips or no lines.
            this.callback.onResult(true, bitmapList, items);
        }
    }

    /**
     * Maps a size byte to a code: 0 or 48 gives 1, 1 or 49 gives 5 for width and 4 for height, and
     * anything else gives 3.
     */
    public final int scaleFor(byte value, boolean wide) {
        if (value != 0 && value != 48) {
            return value != 1 && value != 49 ? 3 : (wide ? 5 : 4);
        } else {
            return 1;
        }
    }
}
