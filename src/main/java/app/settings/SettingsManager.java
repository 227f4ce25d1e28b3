package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import app.core.PrinterSettings;

/**
 * Keeps the registered Preferences (key 1 device, key 2 file settings) in SharedPreferences, one
 * file per key, one entry per setting.
 */
public class SettingsManager {
    public Context context;
    public Callback callback;
    public Map<Integer, Preferences> settings = new HashMap<>();

    public SettingsManager(Context context) {
        this.context = context;
    }

    public interface Callback {
        void applyDeviceSettings(PrinterSettings settings);
    }

    public Preferences get(int key) {
        return settings.get(key);
    }

    public SharedPreferences store(int key) {
        return context.getSharedPreferences("settings" + key, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored values over the defaults of every registered Preferences, then lets the
     * application apply the device settings.
     */
    public void register() {
        for (Map.Entry<Integer, Preferences> e : settings.entrySet()) {
            Preferences prefs = e.getValue();
            prefs.manager = this;
            SharedPreferences sp = store(e.getKey());
            for (Map.Entry<String, ?> v : sp.getAll().entrySet()) {
                int key;
                try {
                    key = Integer.parseInt(v.getKey());
                } catch (NumberFormatException ex) {
                    continue;
                }
                prefs.putString(key, (String) v.getValue());
                prefs.items[key].modified = false;
            }
        }
        applySettings();
    }

    /**
     * Takes changed values in: stores them and applies the device settings again.
     */
    public void loadSettings() {
        save();
        applySettings();
    }

    public void applySettings() {
        Preferences device = get(1);
        if (callback != null && device instanceof PrinterSettings) {
            callback.applyDeviceSettings((PrinterSettings) device);
        }
    }

    /**
     * Writes every modified value of every registered Preferences.
     */
    public synchronized void save() {
        for (Map.Entry<Integer, Preferences> e : settings.entrySet()) {
            Preferences prefs = e.getValue();
            SharedPreferences.Editor editor = store(e.getKey()).edit();
            PreferenceItem[] items = prefs.items;
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].modified) {
                    editor.putString(String.valueOf(i), items[i].value);
                    items[i].modified = false;
                }
            }
            editor.commit();
        }
    }
}
