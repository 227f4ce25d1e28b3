/*
 * Processes emoji in an EditText as text is typed. onTextChanged runs EmojiCompat over just the
 * inserted range when data is loaded, or registers a reprocess callback while loading. reprocess
 * later runs over the whole editable and restores the selection. enabled and initCallback are
 * shared with EmojiEditTextHelper.setEnabled, which flips enabled and unregisters the callback.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * TextWatcher class that takes an {@link EditText}, and manages its content by processing the text
 * and updating its content based on emoji processing result.
 */
public final class EmojiTextWatcher implements TextWatcher {

    /**
     * Created lazily on first need and reused for every later registration; it holds the EditText
     * only weakly.
     */
    public EmojiCompat.InitCallback initCallback;
    public final EditText editText;
    /**
     * When true, text is processed even if EmojiCompat.isConfigured() is false.
     */
    public final boolean emojiAllowed;
    public boolean enabled;

    /**
     * Reprocesses the whole text of the EditText once emoji data has been loaded, keeping the
     * selection.
     */
    public static void reprocess(final EditText editText, final int loadState) {
        // 1: emoji data loaded
        if (loadState != 1
                || editText == null || !editText.isAttachedToWindow()) {
            // Nothing happens unless data is loaded and a non-null EditText is attached to a
            // window.
            return;
        }

        final Editable editable = editText.getEditableText();
        // Selection is read before processing and set again afterwards, so the cursor ends where
        // it was.
        final int start = Selection.getSelectionStart(editable);
        final int end = Selection.getSelectionEnd(editable);

        EmojiCompat.get().process(editable);

        // Selection offsets of -1 mean no selection; when only one end is valid, the cursor
        // collapses to that end.
        if (start >= 0 && end >= 0) {
            Selection.setSelection(editable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(editable, start);
        } else if (end >= 0) {
            Selection.setSelection(editable, end);
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int startIndex,
            final int count,
            final int after) {
        // Skipped in the layout editor preview.
        if (editText.isInEditMode()) {
            return;
        }

        final boolean shouldProcess = enabled && (emojiAllowed || EmojiCompat.isConfigured());
        if (!shouldProcess) {
            return;
        }

        // count <= after means text grew or was replaced by equal length; pure deletions such as
        // count 1, after 0 are not processed.
        if (count <= after && charSequence instanceof Spannable) {
            final int loadState = EmojiCompat.get().getLoadState();
            switch (loadState) {
                case 1: // loaded
                    final Spannable spannable = (Spannable) charSequence;
                    // Covers only the inserted text: pasting 5 characters at index 10 processes 10
                    // up to 15.
                    final int newCursorLocation = startIndex + after;
                    EmojiCompat.get()
                            .process(
                                    spannable,
                                    startIndex,
                                    newCursorLocation,
                                    Integer.MAX_VALUE, /* default, all emojis */
                                    0 /* default flags */);
                    break;
                case 0: // loading
                case 3: // loading not started
                    final EmojiCompat emojiCompat = EmojiCompat.get();
                    if (initCallback == null) {
                        initCallback = new EditTextReprocessCallback(editText);
                    }
                    // Registered again on every qualifying change while loading, always with the
                    // same callback object.
                    emojiCompat.registerInitCallback(initCallback);
                    break;
                default:
                    // no op
                    break;
            }
        }
    }

    public EmojiTextWatcher(final EditText editText,
            final boolean expectInitializedEmojiCompat) {
        this.editText = editText;
        emojiAllowed = expectInitializedEmojiCompat;
        enabled = true;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1,
            final int i2) {
    }

    /**
     * Reprocesses the EditText once EmojiCompat has been initialized.
     */
    public static class EditTextReprocessCallback extends EmojiCompat.InitCallback {

        public final Reference<EditText> editText;

        public EditTextReprocessCallback(final EditText editText) {
            // A weak reference, so a pending callback does not by itself keep the EditText
            // reachable.
            this.editText = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            // Passes state 1 directly; if the EditText has been collected, get() returns null and
            // reprocess returns at once.
            reprocess(editText.get(), 1);
        }
    }
}
