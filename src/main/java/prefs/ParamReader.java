package prefs;

import app.settings.PreferenceItem;
import app.settings.Preferences;

/**
 * Reads or writes parameter index (setting key index + 1) of a Preferences.
 */
public class ParamReader {
    /**
     * With a value in ps (index chars) the parameter is set to it and the value is returned;
     * otherwise the stored value is returned. param[0], when given, tells the kind: '\0' for an
     * int, 3 for a string. Null when there is no such parameter or it has no value.
     */
    public static char[] readParam(Preferences prefs, ParseState ps, int index, int mode, char[] param) {
        int key = index + 1;
        if (key < 1 || key >= prefs.items.length || prefs.items[key] == null) {
            return null;
        }
        PreferenceItem item = prefs.items[key];
        if (param != null && param.length > 0) {
            param[0] = item.type == 2 ? '\0' : (char) 3;
        }
        if (ps != null && ps.value != null && ps.index > 0) {
            prefs.putString(key, new String(ps.value, 0, Math.min(ps.index, ps.value.length)));
            return ps.value;
        }
        return item.value == null ? null : item.value.toCharArray();
    }
}
