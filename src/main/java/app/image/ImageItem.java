/*
 * Holds either a bitmap or a text entry along with display settings. The bitmap constructor starts
 * index at 1, while the text constructor starts it at 0 and sets quality to 0.
 */
package app.image;

import android.graphics.Bitmap;

public class ImageItem {
    public Object tag;
    public Bitmap bitmap;

    public int count = 1;
    public int index;
    public int step = 1;
    public int quality = 50;
    public String text;
    public boolean selected = false;

    public ImageItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        count = 1;
        index = 1;
    }

    public ImageItem(String text) {
        step = 1;
        this.text = text;
        count = 1;
        quality = 0;
        index = 1 - 1;
    }

    public ImageItem() {
    }

    public boolean isSpace() {
        // Only the one-character string " " qualifies; null, empty or longer text gives false.
        return text != null && text.length() == 1 && text.charAt(0) == ' ';
    }
}
