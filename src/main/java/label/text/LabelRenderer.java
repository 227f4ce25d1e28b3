/*
 * Renders a list of label items, text runs and pictures, onto a white bitmap labelWidth wide and
 * labelHeight tall, and measures the height such a list needs. layoutItems runs first: it cleans
 * each text item's string, stores a PrintItem for it in item.tag and stores every item's pixel
 * height in item.quality, which measureHeight reads to sum row heights. render walks the list top
 * to bottom, choosing drawWrapped, drawCentered or drawRightAligned by item.count (1, 2, anything
 * else) and drawBitmap for pictures. The canvas translation acts as a shared cursor: each draw
 * call either moves the canvas below the previous item or draws on its row, and the returned
 * PrintItem tells render how far the canvas is shifted sideways.
 */
package label.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.BidiFormatter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evsavex.gcprint.utils.LabelUtils;
import com.evsavex.gcprint.utils.PrinterUtils;

import app.image.ImageItem;
import com.evsavex.gcprinter.PrintItem;
import app.text.TextBuilder;

import java.util.List;
import java.util.Locale;

public class LabelRenderer
{
    /**
     * Whether the gray backdrop for the current row has been painted; draw methods set it after
     * painting, clear it when they start a new row, and render clears it at the start of each
     * call.
     */
    public boolean backgroundDrawn;
    // 标签高度
    public int labelHeight;
    /**
     * 文字模式
     */
    public int textMode;

    /**
     * Font for every paint built by createPaint; when null, sans-serif is used instead.
     */
    public Typeface typeface;

    /**
     * Most recent StaticLayout built by a draw method; each drawCentered, drawWrapped or
     * drawRightAligned call replaces it.
     */
    public StaticLayout layout;
    // 标签宽度
    public int labelWidth = 384;
    /**
     * 文字颜色，默认黑色
     */
    public int textColor = Color.BLACK;

    /**
     * The result is exactly labelWidth by labelHeight, so anything placed below labelHeight is cut
     * off; labelHeight must already be large enough for the content.
     */
    public Bitmap render(List<ImageItem> list, boolean rightToLeft)
    {
        // Non-positive sizes would make createBitmap throw, so they fall back to 384 wide and 8
        // tall.
        if (labelWidth < 1)
            labelWidth = 384;

        if (labelHeight < 1)
            labelHeight = 8;

        Bitmap bitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so it is filled white first.
        canvas.drawColor(Color.WHITE);

        // Color 0 is fully transparent and would print nothing.
        if (textColor == 0)
            textColor = Color.BLACK;

        backgroundDrawn = false;

        // Cursor carried between items: oldT is the previous item's height (the next downward
        // move) and oldX the horizontal shift still on the canvas; oldO, oldR and i come from the
        // previous result and become the offset, lastR (alignment) and index (line count)
        // arguments of the draw methods.
        int position, oldT = 0;
        float oldO = 0.0f, oldX = 0.0f;
        int i = 1, oldR = 1;

        // Declared outside the loop so the last decoded picture and its scaled copy can be
        // recycled after it.
        Bitmap scaled = null, bitmap2 = null;
        ImageItem item;

        for (position = 0; position < list.size(); position++)
        {
            item = list.get(position);

            int step = item.step;

            item.isSpace();
            // A fresh paint per item, so color or transfer-mode changes made while drawing one
            // item do not carry over to the next.
            TextPaint paint = paintForType(step);
            int type = item.index;

            if (type == 0)
            {
                String s = item.text;
                boolean selected = item.selected;
                PrintItem ll;
                // The first text item starts at the top; for centered and right-aligned items the
                // previous state is reset to one left-aligned line of zero width, so they are
                // drawn with no downward move.
                if (position == 0)
                {
                    // 第一项从顶部开始
                    oldT = 0;
                    switch (item.count)
                    {
                        case 1:
                            ll = drawWrapped(s, canvas, paint, oldX, oldT, selected, rightToLeft, false);
                            break;
                        case 2:
                            oldR = 1;
                            oldO = 0.0f;
                            i = 1;
                            ll = drawCentered(s, canvas, paint, oldX, oldT, oldR, oldO, i, false, false);
                            break;
                        default:
                            oldR = 1;
                            i = 1;
                            oldO = 0.0f;
                            ll = drawRightAligned(s, canvas, paint, oldX, oldT, oldR, oldO, i, rightToLeft, false, false);
                    }
                } else
                {
                    switch (item.count)
                    {
                        case 1:
                            ll = drawWrapped(s, canvas, paint, oldX, oldT, selected, rightToLeft, false);
                            break;
                        case 2:
                            ll = drawCentered(s, canvas, paint, oldX, oldT, oldR, oldO, i, false, false);
                            break;
                        default:
                            ll = drawRightAligned(s, canvas, paint, oldX, oldT, oldR, oldO, i, rightToLeft, false, false);
                    }
                }
                // The result becomes the cursor: its height is the next downward move and getX the
                // horizontal shift that the next draw call undoes through its lastW argument.
                oldT = ll.getHeight();
                oldO = ll.getSpacing();
                oldR = ll.getScale();
                i = ll.getLine();
                oldX = ll.getX();

            } else if (type == 1 || type == 2)
            {
                // Reset so that an item with no readable picture cannot reuse the previous item's
                // bitmap.
                bitmap2 = null;
                if (!TextUtils.isEmpty(item.text))
                {
                    // item.text is treated as a file path; a missing or unreadable file falls back
                    // to the in-memory item.bitmap.
                    bitmap2 = BitmapFactory.decodeFile(item.text);
                }
                if (bitmap2 == null)
                {
                    bitmap2 = item.bitmap;
                }
                if (bitmap2 != null)
                {
                    // The identity check below handles both a new scaled copy and the source being
                    // returned as is.
                    scaled = LabelUtils.bmpSizeFormat(bitmap2, labelWidth);
                    // Pictures always start at the left edge, so the horizontal shift left by a
                    // text item is undone.
                    canvas.translate(-oldX, 0.0f);
                    oldX = 0.0f;
                    // drawBitmap moves down past the previous item and then past the picture, so
                    // the cursor already sits below it and oldT becomes 0.
                    drawBitmap(scaled, canvas, paint, 0, 0, oldT);
                    if (scaled != bitmap2)
                    {
                        scaled.recycle();
                        scaled = null;
                    }
                    oldT = 0;
                    if (bitmap2 == item.bitmap)
                    {
                        // The caller's bitmap stays with the caller.
                        scaled = null;
                        bitmap2 = null;
                    }
                }
            }
        }

        // Releases the bitmap decoded for the last picture item, and its scaled copy if one is
        // still held.
        if (scaled != null)
        {
            scaled.recycle();
        }
        if (bitmap2 != null)
        {
            bitmap2.recycle();
        }

        return bitmap;
    }

    /**
     * This relies on layoutItems having run first: item.tag must hold its PrintItem and
     * item.quality the item height in pixels. In this method lastR counts lines and i holds the
     * alignment, the reverse of the draw methods' parameters.
     */
    public int measureHeight(List<ImageItem> list)
    {
        // h sums closed rows and lastH is the height of the row still open; lastW is the previous
        // item's getOffsetY value, or the full width after a picture.
        int lastR = 1, h = 0, lastH = 0, i = 0;
        float lastW = 0;
        ImageItem item;
        PrintItem layout;
        for (int position = 0; position < list.size(); position++)
        {
            item = list.get(position);
            int align = item.count;
            if (item.index == 0)
            {
                // Right-aligned (3) and centered (2) text may join the open row; every other
                // alignment opens a new one.
                switch (align)
                {
                    case 3:
                    {
                        layout = (PrintItem) item.tag;
                        float lineWidth = layout.getSpacing();
                        int lines = layout.getLine();
                        // start: 与上一项共用同一行
                        boolean start = true;
                        // New row when a previous left item plus this one reach the width (width
                        // 384: 300 + 100 = 400), the previous item has several lines, this text is
                        // wider than half the room right of a previous centered item, or the
                        // previous item was right-aligned.
                        if ((i == 1 && lastW + lineWidth >= labelWidth)
                                || lastR > 1
                                || (i == 2 && (labelWidth - lastW) / 2.0 <= lineWidth)
                                || i == 3)
                        {
                            start = false;
                            // Exception: beside the last line of a multi-line left or centered
                            // item it shares that line, and only the lines above are closed; lastH
                            // 90 over 3 lines adds 60 to h and leaves a 30-pixel open row, with
                            // integer division dropping any remainder.
                            if (lastR > 1 && i < 3 && lastW % labelWidth != 0
                                    && !(i == 1 && lastW + lineWidth >= labelWidth)
                                    && !(i == 2 && (labelWidth - lastW) / 2.0 <= lineWidth))
                            {
                                // 上一项为多行，只计入除最后一行以外的高度
                                h += (lastR - 1) * lastH / lastR;
                                lastH /= lastR;
                                start = true;
                            } else
                            {
                                h += lastH;
                            }
                        }
                        // Joining keeps the taller of the open row and this item; a new row takes
                        // this item's height.
                        if (start)
                        {
                            if (lastH < item.quality)
                                lastH = item.quality;
                        } else
                        {
                            lastH = item.quality;
                        }
                        lastW = layout.getOffsetY();
                        // Right-aligned text reaches the right edge, so i = 3 sends any following
                        // item to a new row.
                        i = 3;
                        lastR = lines;
                    }
                    break;

                    case 2:
                    {
                        layout = (PrintItem) item.tag;
                        float lineWidth = layout.getSpacing();
                        int lines = layout.getLine();
                        boolean start = true;
                        // Joins only after a single-line left item that ends before the centered
                        // start; width 384 and a 100-wide item start at 142, so a previous left
                        // item reaching 150 forces a new row.
                        if ((i == 1 && lastW >= (labelWidth - lineWidth) / 2.0) || lastR > 1 || i >= 2)
                        {
                            start = false;
                            // After a multi-line left item it may share that item's last line,
                            // closing only the lines above as in the right-aligned case.
                            if (lastR > 1 && i < 2 && lastW % labelWidth != 0
                                    && !(lastW >= (labelWidth - lineWidth) / 2.0))
                            {
                                h += (lastR - 1) * lastH / lastR;
                                lastH /= lastR;
                                start = true;
                            } else
                            {
                                h += lastH;
                            }
                        }
                        if (start)
                        {
                            if (lastH < item.quality)
                                lastH = item.quality;
                        } else
                        {
                            lastH = item.quality;
                        }
                        lastW = layout.getOffsetY();
                        lastR = lines;
                        i = 2;
                    }
                    break;

                    // Left-aligned text always closes the open row and opens its own.
                    default:
                    {
                        h += lastH;
                        layout = (PrintItem) item.tag;
                        lastR = layout.getLine();
                        lastW = layout.getOffsetY();
                        lastH = item.quality;
                        i = 1;
                    }
                }
            } else
            {
                // Pictures take a full row; lastW = labelWidth and i = 3 push the next item onto
                // another row.
                h += lastH;
                lastH = item.quality;
                lastW = labelWidth;
                i = 3;
                lastR = 1;
            }
        }
        // The open row is added last; an empty list gives 0.
        return h + lastH;
    }

    /**
     * Must run before measureHeight. It uses labelWidth as it is, without render's fallback for
     * non-positive widths.
     */
    public void layoutItems(List<ImageItem> list, boolean rightToLeft)
    {
        if (list == null) return;
        for (int i = 0; i < list.size(); i++)
        {
            ImageItem item = list.get(i);
            String str = item.text;
            int step = item.step;
            int align = item.count;
            int h;
            // Text items need non-null text, since replace is called on it directly.
            if (item.index == 0)
            {
                // Carriage returns become line breaks and every U+F8FF character is removed; the
                // result is stored back so render draws the string that was measured.
                String text = str.replace("\r", "\n").replaceAll("\uf8ff", "");
                item.text = text;
                if (rightToLeft)
                {
                    // Wrapped so bidi layout treats the whole string as right-to-left; the wrapped
                    // form is also what render draws.
                    text = BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristics.RTL);
                    item.text = text;
                }

                item.isSpace();
                TextPaint paint = paintForType(step);
                /**
                 * 分隔线：按标签宽度截断
                 */
                if (align == 1 && PrinterUtils.isLine(text))
                {
                    // selected later makes drawWrapped pad or trim this line to the label width.
                    item.selected = true;
                    StringBuilder sb = TextBuilder.builderOf(text);
                    float cw = paint.measureText(text);
                    // Characters are dropped from the end one at a time, remeasuring each time,
                    // until the line is no wider than the label.
                    if (cw > labelWidth)
                    {
                        while (cw > labelWidth)
                        {
                            String ss = sb.toString();
                            int num = ss.length();
                            sb.delete(num - 1, num);
                            cw = paint.measureText(sb.toString());
                        }
                        text = sb.toString();
                        item.text = text;
                    } else if (cw < labelWidth)
                    {
                        char c = text.charAt(0);
                        int num;
                        do
                        {
                            sb.append(c);
                            num = sb.toString().length();
                        } while (!(paint.measureText(sb.toString()) > labelWidth));
                        sb.delete(num - 1, num);
                    }
                }
                // Measured wrapped at the full label width, with single line spacing and no font
                // padding.
                StaticLayout textLayout = new StaticLayout(text, paint, labelWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                int height = textLayout.getHeight();
                int lines = textLayout.getLineCount();
                // lineWidth is the last line's width and offset the unwrapped width of the whole
                // string; both go into the PrintItem that measureHeight reads back.
                float lineWidth = textLayout.getLineWidth(lines - 1);
                float offset = paint.measureText(text);

                PrintItem lineLayout = new PrintItem(height, lineWidth, offset, 1, lines);
                h = lineLayout.getHeight();
                item.tag = lineLayout;
            } else
            {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(str))
                {
                    bitmap = BitmapFactory.decodeFile(str);
                }
                if (bitmap == null)
                    bitmap = item.bitmap;
                if (bitmap != null)
                {
                    // Wider pictures are scaled to the label width keeping their aspect ratio: 768
                    // by 200 at width 384 gives ratio 0.5 and height 100. Narrower ones keep their
                    // height.
                    if (bitmap.getWidth() > labelWidth)
                    {
                        float ratio = (float) labelWidth / bitmap.getWidth();
                        h = Math.round(bitmap.getHeight() * ratio);
                    } else
                    {
                        h = bitmap.getHeight();
                    }
                } else
                {
                    // A missing picture takes no height.
                    h = 0;
                }
            }
            item.quality = h;
        }
    }

    /**
     * Draws text centered across the canvas. lastR is the previous item's alignment, index its
     * line count, lastW the horizontal shift still on the canvas and lastH the previous item's
     * height; the result is built from the shift left on the canvas, the row height, the last
     * line's width, alignment 2 and the line count.
     */
    public final PrintItem drawCentered(String str, Canvas canvas, TextPaint paint, float lastW, int lastH, int lastR, float offset, int index, boolean wrap, boolean _2inch)
    {
        layout = new StaticLayout(str, paint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float lineWidth = paint.measureText(str);
        int h = layout.getHeight();
        int count = layout.getLineCount();

        // Saved so a same-row draw can be undone afterwards; on a new row the move is kept for the
        // next item.
        canvas.save();

        // sameLine: 接在上一项同一行绘制
        boolean sameLine = !(lastR == 1 && offset >= (labelWidth - lineWidth) / 2.0)
                && index <= 1 && lastR < 2 && !wrap;
        // Same row only after a single-line left item ending before the centered start (width 384,
        // text 100 wide starts at 142); the canvas then drops the previous horizontal shift
        // without moving down.
        if (sameLine)
        {
            canvas.translate(-lastW, 0.0f);
        } else
        {
            int t;
            // Beside the last line of a multi-line left item, move down only over its upper lines:
            // height 90 over 3 lines moves 60 and t = 30 is the row height to beat.
            if (index > 1 && lastR < 2 && !wrap && offset % labelWidth != 0)
            {
                if (!(offset >= (labelWidth - lineWidth) / 2.0))
                {
                    t = lastH / index;
                    lastH = (index - 1) * lastH / index;
                    canvas.translate(-lastW, lastH);
                } else
                {
                    // Otherwise move below the whole previous item; a new row needs its own
                    // backdrop, so backgroundDrawn is cleared.
                    canvas.translate(-lastW, lastH);
                    backgroundDrawn = false;
                    t = 0;
                }
            } else
            {
                canvas.translate(-lastW, lastH);
                backgroundDrawn = false;
                t = 0;
            }
            if (t > h)
                h = t;
        }

        // Optional row backdrop painted once per row, after which the paint turns white for the
        // text; render always passes false.
        if (_2inch && !backgroundDrawn)
        {
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), h, paint);
            paint.setColor(Color.WHITE);
            backgroundDrawn = true;
        }
        layout.draw(canvas);
        // Restoring returns the canvas to the previous item's position, so the row height is the
        // taller of the two; on a new row the shift is already gone, so 0 is returned.
        if (sameLine)
        {
            canvas.restore();
            if (h < lastH)
                h = lastH;
        } else
        {
            lastW = 0;
        }
        float offset2 = layout.getLineWidth(count - 1);
        return new PrintItem(lastW, h, offset2, 2, count);
    }

    /**
     * Moves down past the previous item by lastH, draws the picture with its top-left at (lastW,
     * lastR), then moves down by its height so the next item starts right below it.
     */
    public final void drawBitmap(Bitmap b, Canvas c, TextPaint paint, int lastW, int lastR, int lastH)
    {
        c.translate(0.0f, lastH);
        c.drawBitmap(b, lastW, lastR, paint);
        c.translate(0.0f, b.getHeight());
    }

    /**
     * Uses switch fall-through: 3, 4 and 5 are non-bold forms of 7, 8 and 9 (size 40, 50, 25 at
     * scale 1, 0.4, 2); 2 is 35 plain, 6 is 35 bold, 0 is 25 bold. Other steps follow textMode: 2
     * gives 35, 3 gives 40, 6 gives 25 bold, anything else 25, only 6 bold.
     */
    public final TextPaint paintForType(int type)
    {
        boolean b = true;
        switch (type)
        {
            case 0:
                break;
            case 2:
                return createPaint(textColor, 35, 1.0f, false);
            case 3:
                b = false;
            case 7:
                return createPaint(textColor, 40, 1.0f, b);
            case 4:
                b = false;
            case 8:
                return createPaint(textColor, 50, 0.4f, b);
            case 5:
                b = false;
            case 9:
                return createPaint(textColor, 25, 2.0f, b);
            case 6:
                return createPaint(textColor, 35, 1.0f, b);
            default:
            {
                switch (textMode)
                {
                    case 2:
                        return createPaint(textColor, 35, 1.0f, false);
                    case 3:
                        return createPaint(textColor, 40, 1.0f, false);
                    case 6:
                        break;
                    default:
                        return createPaint(textColor, 25, 1.0f, false);
                }
            }
        }
        return createPaint(textColor, 25, 1.0f, true);
    }

    /**
     * Returns a new paint with the given color, text size in pixels, horizontal scale and fake
     * bold, in the default locale.
     */
    public final TextPaint createPaint(int mColor, int i, float scaleX, boolean flag)
    {
        TextPaint p = new TextPaint(1024);
        p.setStrokeWidth(1);
        p.setTextSize(i);
        p.setTextScaleX(scaleX);
        p.setColor(mColor);
        p.setTextLocale(Locale.getDefault());
        p.setFakeBoldText(flag);
        if (typeface == null)
        {
            p.setTypeface(Typeface.SANS_SERIF);
        } else
        {
            p.setTypeface(typeface);
        }
        return p;
    }

    /**
     * Draws left-aligned text, or right-aligned when rightToLeft, always on a new row: the canvas
     * moves down by lastH and the shift lastW is replaced by startX, and since it is never
     * restored this becomes the next item's start. The result is built from startX, the height,
     * the last line's width, alignment 1 and the line count.
     */
    public final PrintItem drawWrapped(String str, Canvas canvas, TextPaint paint, float lastW, int lastH, boolean selected, boolean rightToLeft, boolean _2inch)
    {
        float lineWidth = paint.measureText(str);
        float startX = 0.0f;
        float offset = 0 - lastW;

        // Wider text wraps at canvas width; shorter text gets a layout exactly its own width
        // rounded up (120.3 becomes 121), so it stays on one line.
        if (lineWidth >= labelWidth)
        {
            layout = new StaticLayout(str, paint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        } else
        {
            layout = new StaticLayout(str, paint, (int) Math.ceil(lineWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        int count = layout.getLineCount();
        int h = layout.getHeight();

        canvas.save();

        // Unlike the other draw methods this backdrop is painted on every call, offset by lastH
        // because the canvas has not moved yet.
        if (_2inch)
        {
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawRect(0.0f, lastH, canvas.getWidth(), h + lastH, paint);
            paint.setColor(Color.WHITE);
            backgroundDrawn = true;
        }
        if (selected)
        {
            // 分隔线：补齐或截断到标签宽度
            char[] cc = str.toCharArray();
            StringBuilder sb = new StringBuilder(str);
            float f2;
            int l;
            // One line: append the first character until the text overflows, then drop the last,
            // giving the widest fill that fits. Several lines: trim from the end until narrower
            // than the label. f2 is the final width.
            if (count == 1)
            {
                do
                {
                    sb.append(cc[0]);
                    l = sb.toString().length();
                } while (!(paint.measureText(sb.toString()) > labelWidth));
                sb.delete(l - 1, l);
                f2 = paint.measureText(sb.toString());
            } else
            {
                do
                {
                    l = sb.toString().length();
                    sb.delete(l - 1, l);
                    f2 = paint.measureText(sb.toString());
                } while (!(f2 < labelWidth));
            }
            layout = new StaticLayout(sb.toString(), paint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Right-to-left puts the separator against the right edge: width 384 and f2 380 start
            // at 4.
            if (rightToLeft)
            {
                startX = labelWidth - f2;
                offset = startX - lastW;
            }
        } else if (rightToLeft)
        {
            // A single right-to-left line is right-aligned by its width; wrapped text spans the
            // label and stays at 0.
            if (count == 1)
            {
                startX = labelWidth - lineWidth;
                offset = startX - lastW;
            } else
            {
                offset = 0 - lastW;
            }
        }
        // One translation both replaces the horizontal shift and moves below the previous item.
        canvas.translate(offset, lastH);

        layout.draw(canvas);

        float w = layout.getLineWidth(count - 1);
        return new PrintItem(startX, h, w, 1, count);
    }

    /**
     * Draws right-aligned text. As in drawCentered, lastR is the previous item's alignment, index
     * its line count and lastW the shift still on the canvas; the result is built from the shift
     * left on the canvas, the row height, the last line's width, alignment 3 and the line count.
     */
    public final PrintItem drawRightAligned(String str, Canvas canvas, TextPaint paint, float lastW, int lastH, int lastR, float offset, int index, boolean rightToLeft, boolean wrap, boolean _2inch)
    {
        float lineWidth = paint.measureText(str);
        // Layout width is the text width capped at the label width, so a single line is exactly as
        // wide as its text.
        if (lineWidth >= labelWidth)
        {
            layout = new StaticLayout(str, paint, labelWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        } else
        {
            layout = new StaticLayout(str, paint, (int) Math.ceil(lineWidth), Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        }
        int h = layout.getHeight();
        int count = layout.getLineCount();
        float offset2;
        float shift;
        // For right-to-left text the layout is rebuilt with normal alignment at that width and
        // drawn from the left edge with no shift.
        if (rightToLeft)
        {
            float width = lineWidth >= labelWidth ? labelWidth : lineWidth;
            // rtl：按正常方向排版
            layout = new StaticLayout(str, paint, (int) Math.ceil(width), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            shift = -lastW;
            offset2 = 0.0f;
        } else if (count == 1)
        {
            offset2 = labelWidth - lineWidth;
            shift = offset2 - lastW;
        } else
        {
            shift = -lastW;
            offset2 = 0.0f;
        }

        canvas.save();
        // wrap2: 接在上一项同一行绘制
        boolean wrap2;
        // New row when a previous left item overlaps this one, the previous item has several
        // lines, this text does not fit right of a previous centered item, the previous item was
        // right-aligned, or wrap is set.
        if ((lastR == 1 && offset + lineWidth >= labelWidth)
                || index > 1
                || (lastR == 2 && (labelWidth - offset) / 2.0 <= lineWidth)
                || lastR == 3 || wrap)
        {
            // Beside the last line of a multi-line left or centered item: move down only over its
            // upper lines, with h starting at one line's height; 90 over 3 lines moves 60 with h
            // 30.
            if (index > 1 && lastR < 3 && !wrap && offset % labelWidth != 0
                    && (lastR != 1 || !(offset + lineWidth >= labelWidth))
                    && (lastR != 2 || !((labelWidth - offset) / 2.0 <= lineWidth)))
            {
                h = lastH / index;
                lastH = (index - 1) * lastH / index;
                canvas.translate(shift, lastH);
            } else
            {
                canvas.translate(shift, lastH);
                backgroundDrawn = false;
                h = 0;
            }
            int h1 = layout.getHeight();
            count = layout.getLineCount();
            // The row is at least as tall as this layout; count is reread from the layout actually
            // drawn.
            if (h <= h1)
                h = h1;
            wrap2 = false;
        } else
        {
            // Same row: only the horizontal position changes, and the later restore returns the
            // canvas to the previous item.
            canvas.translate(shift, 0.0f);
            wrap2 = true;
        }
        if (_2inch && !backgroundDrawn)
        {
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), h, paint);
            paint.setColor(Color.WHITE);
            backgroundDrawn = true;
        }
        layout.draw(canvas);

        if (wrap2)
        {
            canvas.restore();
            if (h < lastH)
                h = lastH;
        } else
        {
            // On a new row the shift to the right edge stays on the canvas and is returned so the
            // next item can undo it.
            lastW = offset2;
        }
        lineWidth = layout.getLineWidth(count - 1);

        return new PrintItem(lastW, h, lineWidth, 3, count);
    }
}
