/*
 * Wraps another TransformationMethod. getTransformation applies the wrapped one first, if present,
 * then runs EmojiCompat over the result once emoji data is loaded. Focus changes are forwarded to
 * the wrapped method, and in edit mode text passes through untouched.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * TransformationMethod implementation for TextView.
 *
 * <p>It calls the wrapped transformation first and then processes emoji in its result.
 */
public class EmojiTransformationMethod implements TransformationMethod {
    /**
     * May be null, leaving only emoji processing; EmojiTextViewHelper reads it to unwrap when
     * disabling.
     */
    public final TransformationMethod wrapped;

    public EmojiTransformationMethod(final TransformationMethod wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public CharSequence getTransformation(final CharSequence charSequence, final View view) {
        // In design preview even the wrapped transformation is skipped.
        if (view.isInEditMode()) {
            return charSequence;
        }
        CharSequence wrappedTransformation = charSequence;
        if (wrapped != null) {
            wrappedTransformation = wrapped.getTransformation(charSequence, view);
        }
        // 1: emoji data loaded
        if (wrappedTransformation != null
                && EmojiCompat.get().getLoadState() == 1) {
            wrappedTransformation = EmojiCompat.get().process(wrappedTransformation);
        }
        return wrappedTransformation;
    }

    @Override
    public void onFocusChanged(final View view, final CharSequence charSequence, final boolean b,
            final int i,
            final Rect rect) {
        if (wrapped != null) {
            wrapped.onFocusChanged(view, charSequence, b, i, rect);
        }
    }
}
