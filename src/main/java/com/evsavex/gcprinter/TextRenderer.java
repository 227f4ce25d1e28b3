package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws PrintItem2 lists (text, images, barcodes) with system fonts into one paper-wide bitmap.
 * An item shares the row of the one before it when its align (1 left, 2 center, 3 right) is
 * further right; otherwise it starts a new row. Font digits 1-5 are small, medium, big, double
 * height and double width, 6-9 the bold forms of 1-4, 0 the default size.
 */
public class TextRenderer {
    private int paperWidth = 384;
    private int[] sizes = {27, 35, 40, 50, 27};
    private int noDoubleHeight;
    private int noDoubleWidth;
    private Typeface[] typefaces = new Typeface[10];
    private int defaultFontSize;
    private int bitmapHeight;
    private int textColor = Color.BLACK;
    private final List<Object> measured = new ArrayList<>();

    public void setPaperWidth(int width) {
        paperWidth = width;
    }

    public void setFontSizes(int small, int medium, int big, int doubleHeight, int current) {
        sizes = new int[]{small, medium, big, doubleHeight, current};
    }

    public void setScaleFlags(int noDoubleHeight, int noDoubleWidth) {
        this.noDoubleHeight = noDoubleHeight;
        this.noDoubleWidth = noDoubleWidth;
    }

    public void setTypefaces(Typeface t0, Typeface t1, Typeface t2, Typeface t3, Typeface t4,
                             Typeface t5, Typeface t6, Typeface t7, Typeface t8, Typeface t9) {
        typefaces = new Typeface[]{t0, t1, t2, t3, t4, t5, t6, t7, t8, t9};
    }

    public void setDefaultFontSize(int font) {
        defaultFontSize = font;
    }

    public void setBitmapHeight(int height) {
        bitmapHeight = height;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    private TextPaint paintFor(PrintItem2 item) {
        int digit = item.getWordSize() % 10;
        int kind = digit == 0 ? defaultFontSize : digit > 5 ? digit - 5 : digit;
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        Typeface face = typefaces[digit] != null ? typefaces[digit] : typefaces[0];
        paint.setTypeface(face);
        paint.setFakeBoldText(item.isBold() || digit > 5);
        paint.setUnderlineText(item.isUnderlined());
        int size = kind == 4 && noDoubleHeight != 0 ? sizes[1] : kind == 5 ? sizes[4]
                : sizes[Math.max(0, Math.min(3, kind - 1))];
        paint.setTextSize(size);
        if (kind == 5 && noDoubleWidth == 0) {
            paint.setTextScaleX(2f);
        }
        return paint;
    }

    /** Lays out each item: a StaticLayout for text, the bitmap itself for images. */
    public void measureItems(List items, boolean wrap) {
        measured.clear();
        for (Object o : items) {
            PrintItem2 item = (PrintItem2) o;
            if (item.getInfoType() != 0 && item.getBitmap() != null) {
                measured.add(item.getBitmap());
            } else {
                String text = item.getInfo() == null ? "" : item.getInfo();
                TextPaint paint = paintFor(item);
                int width = wrap ? paperWidth : Math.max(paperWidth, (int) Math.ceil(paint.measureText(text)));
                measured.add(new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false));
            }
        }
    }

    private static int heightOf(Object m) {
        return m instanceof Bitmap ? ((Bitmap) m).getHeight() : ((StaticLayout) m).getHeight();
    }

    private static int widthOf(Object m) {
        if (m instanceof Bitmap) {
            return ((Bitmap) m).getWidth();
        }
        StaticLayout layout = (StaticLayout) m;
        int w = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            w = Math.max(w, (int) Math.ceil(layout.getLineWidth(i)));
        }
        return w;
    }

    /** Sum of the row heights; measureItems must have run. */
    public int computeHeight(List items) {
        int total = 0;
        int row = 0;
        int lastAlign = Integer.MAX_VALUE;
        for (int i = 0; i < items.size() && i < measured.size(); i++) {
            int align = ((PrintItem2) items.get(i)).getAlign();
            if (align <= lastAlign) {
                total += row;
                row = 0;
            }
            row = Math.max(row, heightOf(measured.get(i)));
            lastAlign = align;
        }
        return total + row;
    }

    public Bitmap drawItems(List items, boolean wrap) {
        Bitmap out = Bitmap.createBitmap(paperWidth, Math.max(1, bitmapHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        int row = 0;
        int lastAlign = Integer.MAX_VALUE;
        for (int i = 0; i < items.size() && i < measured.size(); i++) {
            int align = ((PrintItem2) items.get(i)).getAlign();
            if (align <= lastAlign) {
                top += row;
                row = 0;
            }
            Object m = measured.get(i);
            int w = widthOf(m);
            int x = align == 2 ? (paperWidth - w) / 2 : align == 3 ? paperWidth - w : 0;
            canvas.save();
            canvas.translate(Math.max(0, x), top);
            if (m instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) m, 0, 0, null);
            } else {
                ((StaticLayout) m).draw(canvas);
            }
            canvas.restore();
            row = Math.max(row, heightOf(m));
            lastAlign = align;
        }
        return out;
    }
}
