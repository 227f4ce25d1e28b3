/*
 * Adds emoji processing to an EditText. The constructor always builds an EnabledEditTextHelper,
 * which registers an EmojiTextWatcher and installs one EditableFactory shared by every EditText
 * set up here. It also wraps key listeners and input connections in emoji-aware versions.
 * setEnabled toggles the watcher, and when it turns on it reprocesses the existing text. The base
 * Delegate throws from all three of its methods; only the subclass gives them behavior.
 */
package app.emoji;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import androidx.core.util.Preconditions;

/**
 * Helper utility for an {@link EditText} field.
 */
public final class EmojiEditTextHelper {

    /**
     * Always an EnabledEditTextHelper, set once in the constructor.
     */
    public final Delegate delegate;

    /**
     * Constructor for EmojiEditTextHelper.
     *
     * @param editText EditText instance
     */
    public EmojiEditTextHelper(final EditText editText, final boolean expectInitializedEmojiCompat) {
        // A null editText fails here, before any watcher or factory is attached.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        delegate = new EnabledEditTextHelper(editText, expectInitializedEmojiCompat);
    }

    public static class EnabledEditTextHelper extends Delegate {
        /**
         * EditText field to apply transformations
         */
        public final EditText editText;

        /**
         * TextWatcher instance for emoji processing.
         *
         * This field is cached for disabling it when enabled == false.
         */
        public final EmojiTextWatcher watcher;

        /**
         * @param editText EditText instance
         */
        public EnabledEditTextHelper(final EditText editText,
                final boolean expectInitializedEmojiCompat) {
            this.editText = editText;
            // The flag lets the watcher process text even when EmojiCompat.isConfigured() is
            // false.
            watcher = new EmojiTextWatcher(editText, expectInitializedEmojiCompat);
            this.editText.addTextChangedListener(watcher);
            // lazily created shared editable factory
            if (EditableFactory.instance == null) {
                // Double-checked: the outer test skips locking once the factory exists, and the
                // inner test stops two threads that both saw null from creating two.
                synchronized (EditableFactory.lock) {
                    if (EditableFactory.instance == null) {
                        EditableFactory.instance = new EditableFactory();
                    }
                }
            }
            // Every EditText set up by this helper gets the same factory instance.
            this.editText.setEditableFactory(EditableFactory.instance);
        }

        @Override
        public void setEnabled(final boolean enabled) {
            final EmojiTextWatcher watcher = this.watcher;
            // Calls that do not change the state do nothing.
            if (watcher.enabled != enabled) {
                // drop a pending init callback before switching state
                if (watcher.initCallback != null) {
                    // Drops a callback registered while data was loading; the watcher keeps the
                    // object and reuses it if it registers again.
                    EmojiCompat.get().unregisterInitCallback(watcher.initCallback);
                }

                watcher.enabled = enabled;

                if (enabled) {
                    // reprocess acts only when the load state is 1 and the view is attached, so
                    // enabling before load leaves the text for later typing to process.
                    EmojiTextWatcher.reprocess(watcher.editText, EmojiCompat.get().getLoadState());
                }
            }
        }

        @Override
        public KeyListener wrapKeyListener(final KeyListener keyListener) {
            final KeyListener resultListener;
            // A listener that is already wrapped is returned as is, so repeated calls never stack
            // wrappers; null stays null.
            if (keyListener instanceof EmojiKeyListener) {
                resultListener = keyListener;
            } else if (keyListener == null) {
                resultListener = null;
            } else if (keyListener instanceof NumberKeyListener) {
                // do not wrap NumberKeyListeners
                resultListener = keyListener;
            } else {
                resultListener = new EmojiKeyListener(keyListener);
            }
            return resultListener;
        }

        @Override
        public InputConnection wrapInputConnection(final InputConnection inputConnection,
                final EditorInfo outAttrs) {
            final InputConnection resultConnection;
            // As with key listeners, an existing EmojiInputConnection is not wrapped a second
            // time.
            if (inputConnection instanceof EmojiInputConnection) {
                resultConnection = inputConnection;
            } else {
                resultConnection = new EmojiInputConnection(editText, inputConnection, outAttrs);
            }
            return resultConnection;
        }
    }

    /**
     * Each method runs throw null, which raises NullPointerException, so only overriding
     * subclasses are usable.
     */
    public static class Delegate {
        public KeyListener wrapKeyListener(final KeyListener keyListener) {
            throw null;
        }

        public InputConnection wrapInputConnection(final InputConnection inputConnection,
                EditorInfo outAttrs) {
            throw null;
        }

        public void setEnabled(final boolean enabled) {
            throw null;
        }
    }
}
