package app.emoji;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Input filter that processes emoji in the text typed or set into a TextView once emoji data is
 * loaded; before that the text passes unchanged.
 */
public final class EmojiFilter implements InputFilter {
    public final TextView textView;

    public EmojiFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 1: emoji data loaded
        if (textView.isInEditMode() || EmojiCompat.get().getLoadState() != 1) {
            return source;
        }
        CharSequence text = start == 0 && end == source.length() ? source : source.subSequence(start, end);
        return EmojiCompat.get().process(text, 0, text.length());
    }
}
