/*
 * Clears InputMethodManager's references to a view that belongs to the given context, so they stop
 * pointing at it. It reads three private fields by reflection and sets each one that holds a View
 * to null when that view's context is the given one. A view with a different context is still
 * cleared when that context's "mPhoneWindow" field holds a Window whose context is the given one.
 * Each field has its own try block, so a field that is absent only prints a stack trace.
 */
package app.file;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager가 주어진 Context의 View를 참조하고 있으면 그 참조를 지운다.
 */
public class ImeLeakFixer {

    public static void clearStaleImeViews(Context context) {
        if (context == null)
            return;

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] names = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String fieldName : names) {
            try {
                Field f = imm.getClass().getDeclaredField(fieldName);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                Object obj_get = f.get(imm);
                if (obj_get instanceof View) {
                    View v = (View) obj_get;
                    Context currentContext = v.getContext();
                    // The contexts are compared by reference, not with equals.
                    if (currentContext != context) {
                        if (currentContext == null) {
                            continue;
                        }
                        Field f2 = currentContext.getClass().getDeclaredField("mPhoneWindow");
                        if (!f2.isAccessible()) {
                            f2.setAccessible(true);
                        }
                        Object obj_get2 = f2.get(currentContext);
                        if (obj_get2 == null) {
                            continue;
                        }
                        Window w = (Window) obj_get2;
                        // break leaves the whole loop, so a window from another context stops the
                        // checks on all remaining fields.
                        if (w.getContext() != context)
                            break;
                    }
                    f.set(imm, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
