package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import androidx.core.util.Preconditions;

/**
 * Helper utility for an {@link TextView} field.
 */
@SuppressWarnings("WeakerAccess")
public final class EmojiTextViewHelper {
    public final TextViewHelperBase delegate;

    /**
     * Constructor for EmojiTextViewHelper.
     *
     * @param textView TextView instance
     */
    public EmojiTextViewHelper(final TextView textView,
            final boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // When an initialized EmojiCompat is not expected, the conditional helper checks on each
        // call whether EmojiCompat is configured.
        delegate = !expectInitializedEmojiCompat ? new ConditionalTextViewHelper(
                textView) : new EnabledTextViewHelper(textView);
    }

    public static class EnabledTextViewHelper extends TextViewHelperBase {
        /**
         * TextView field to apply the transformations
         */
        public final TextView textView;

        /**
         * Input filter that processes emoji
         */
        public final EmojiFilter emojiFilter;

        /**
         * Whether the transformation method and the input filter are applied.
         *
         * This flag is affecting the results of
         * {@link #updateTransformationMethod()} and {@link #filterInputFilters(InputFilter[])}
         */
        public boolean enabled;

        /**
         * @param textView TextView instance
         */
        public EnabledTextViewHelper(final TextView textView) {
            this.textView = textView;
            // Starts enabled, so the first attach to a window already wraps the transformation
            // method.
            enabled = true;
            emojiFilter = new EmojiFilter(textView);
        }

        @Override
        public void onAttachedChanged(final boolean isAttachedToWindow) {
            if (isAttachedToWindow) {
                // Only attaching updates the method; detaching leaves it as it is.
                updateTransformationMethod();
            }
        }

        /**
         * Wraps or unwraps the TextView's transformation method with
         * {@link EmojiTransformationMethod} according to the enabled state.
         */
        public void updateTransformationMethod() {
            TransformationMethod transformationMethod = textView.getTransformationMethod();
            if (enabled) {
                // if enabled, always return a transformation method.
                if (transformationMethod instanceof EmojiTransformationMethod
                        || transformationMethod instanceof PasswordTransformationMethod) {
                    //do nothing if it is our class or password transformation
                } else {
                    // Password methods are never wrapped, so masked text is not emoji processed.
                    // An existing EmojiTransformationMethod is kept so it is not wrapped twice. A
                    // null method is wrapped too, and the wrapper then processes the raw text.
                    transformationMethod = new EmojiTransformationMethod(transformationMethod);
                }
            } else {
                // Unwraps a single level only.
                if (transformationMethod instanceof EmojiTransformationMethod) {
                    // if the transformation method is our type, then use the wrapped
                    // transformation.
                    transformationMethod =
                            ((EmojiTransformationMethod) transformationMethod).wrapped;
                }
            }
            textView.setTransformationMethod(transformationMethod);
        }


        @Override
        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
            // force update transformation method in case we are changing state
            updateTransformationMethod();
            // Rebuilt from the TextView's current filters, so filters set elsewhere are kept.
            final InputFilter[] originalInputFilters = textView.getFilters();
            final InputFilter[] updatedFilters = filterInputFilters(originalInputFilters);
            textView.setFilters(updatedFilters);
        }

        /**
         * InputFilters are filtered and either emoji filters are added or removed depending on
         * the enabled state.
         *
         * {@link #setEnabled(boolean)} is also utilizing this method when setting the InputFilter[].
         *
         * @param inputFilters current filters of the TextView
         */
        @Override
        public InputFilter[] filterInputFilters(final InputFilter[] inputFilters) {
            // if enabled, add our filter
            if (enabled) {
                final int length = inputFilters.length;
                for (int i = 0; i < length; i++) {
                    // Matches by identity against this helper's own filter; an EmojiFilter from
                    // elsewhere does not count as already set.
                    if (inputFilters[i] == emojiFilter) {
                        // it is already set
                        return inputFilters;
                    }
                }

                // Example: two filters in gives a new array of three with this filter at index 2.
                // The input array is left as it was.
                final InputFilter[] newArray = new InputFilter[inputFilters.length + 1];
                // append the filter at the end
                System.arraycopy(inputFilters, 0, newArray, 0, length);
                newArray[length] = emojiFilter;

                return newArray;
            } else {
                // remove all emoji filters
                final SparseArray<InputFilter> indicesToKeep = new SparseArray<>(1);

                for (int i = 0; i < inputFilters.length; i++) {
                    // Removal matches by type, so every EmojiFilter is dropped, not only this
                    // helper's.
                    if (inputFilters[i] instanceof EmojiFilter) {
                        // keep a map of the element to not complicate the search with class
                        // variable state (i.e. removedIndex)
                        indicesToKeep.put(i, inputFilters[i]);
                    }
                }

                if (indicesToKeep.size() != 0) {
                    // Example: [A, E, B, E] marks 2 indices and yields [A, B], with the order
                    // kept.
                    InputFilter[] newArray = new InputFilter[inputFilters.length
                            - indicesToKeep.size()];
                    int newArrayIndex = 0;
                    for (int i = 0; i < inputFilters.length; i++) {
                        if (indicesToKeep.indexOfKey(i) < 0) {
                            newArray[newArrayIndex] = inputFilters[i];
                            newArrayIndex++;
                        }
                    }
                    return newArray;
                } else { // nothing was removed
                    // Returns the same array instance when there is nothing to remove.
                    return inputFilters;
                }
            }
        }
    }

    /**
     * A delegate class for TextviewHelper functionality. The implementation is chosen by
     * whether an initialized EmojiCompat is expected.
     */
    public static class TextViewHelperBase {

        public InputFilter[] filterInputFilters(final InputFilter[] filters) {
            throw null;
        }

        public void onAttachedChanged(final boolean isAttachedToWindow) {
            throw null;
        }

        public void setEnabled(final boolean enabled) {
            throw null;
        }
    }

    public static class ConditionalTextViewHelper extends TextViewHelperBase {

        public final EnabledTextViewHelper helper;

        public ConditionalTextViewHelper(final TextView textView) {
            helper = new EnabledTextViewHelper(textView);
        }

        @Override
        public void onAttachedChanged(final boolean isAttachedToWindow) {
            // Attach events are ignored while EmojiCompat is not configured. Wrapping waits for a
            // later attach.
            if (shouldBypass()) {
                return;
            }
            helper.onAttachedChanged(isAttachedToWindow);
        }

        @Override
        public void setEnabled(final boolean enabled) {
            if (shouldBypass()) {
                // Only records the state. A later call made after configuration applies it to the
                // transformation method and the filters.
                helper.enabled = enabled;
            } else {
                helper.setEnabled(enabled);
            }
        }

        @Override
        public InputFilter[] filterInputFilters(final InputFilter[] filters) {
            if (shouldBypass()) {
                return filters;
            } else {
                return helper.filterInputFilters(filters);
            }
        }

        public final boolean shouldBypass() {
            // Evaluated on every call, so behaviour switches as soon as EmojiCompat becomes
            // configured.
            return !EmojiCompat.isConfigured();
        }
    }
}
