package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageItem;
import label.text.LabelRenderer;

/**
 * LabelRenderer under the names GCAndroidPrint's system-font path calls, drawing PrintItem2
 * lists: each PrintItem2 becomes the ImageItem it stands for (text, align as count, font digit
 * as step, image when infoType is not 0). The boolean of measureItems and drawItems is the
 * right-to-left mode. LabelRenderer's font sizes are fixed, so setFontSizes and setScaleFlags
 * change nothing.
 */
public class TextRenderer extends LabelRenderer {
    private List<ImageItem> items = new ArrayList<>();

    public void setPaperWidth(int width) {
        labelWidth = width;
    }

    public void setFontSizes(int small, int medium, int big, int doubleHeight, int current) {
    }

    public void setScaleFlags(int noDoubleHeight, int noDoubleWidth) {
    }

    public void setTypefaces(Typeface t0, Typeface t1, Typeface t2, Typeface t3, Typeface t4,
                             Typeface t5, Typeface t6, Typeface t7, Typeface t8, Typeface t9) {
        typeface = t0;
    }

    public void setDefaultFontSize(int font) {
        textMode = font;
    }

    public void setBitmapHeight(int height) {
        labelHeight = height;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void measureItems(List printItems, boolean rightToLeft) {
        items = new ArrayList<>();
        for (Object o : printItems) {
            PrintItem2 p = (PrintItem2) o;
            ImageItem item = p.getInfoType() != 0 && p.getBitmap() != null
                    ? new ImageItem(p.getBitmap()) : new ImageItem(p.getInfo() == null ? "" : p.getInfo());
            item.count = p.getAlign();
            item.step = p.getWordSize();
            items.add(item);
        }
        layoutItems(items, rightToLeft);
    }

    public int computeHeight(List printItems) {
        return measureHeight(items);
    }

    public Bitmap drawItems(List printItems, boolean rightToLeft) {
        return render(items, rightToLeft);
    }
}
