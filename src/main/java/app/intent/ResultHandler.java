/*
 * Contract for handling an activity result: claim it by request code, parse it to a string, and
 * follow resume and pause.
 */
package app.intent;

import android.content.Intent;

public interface ResultHandler {
    void reset();
    String parseResult(Object activity, int requestCode, int resultCode, Intent data);
    boolean accepts(Object activity, int requestCode);
    void onResume();
    void onPause();
}
