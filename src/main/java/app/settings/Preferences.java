package app.settings;

import android.os.Build;

import java.util.Map;

/**
 * Typed key to value store: items[key] holds the value of setting key, count the highest key.
 * SettingsManager persists it.
 */
public class Preferences {
    public PreferenceItem[] items = new PreferenceItem[0];
    public int count;
    public SettingsManager manager;

    /**
     * Sets every key of the map to its default.
     */
    public void load(Map<Integer, SettingItem> defaults) {
        int max = 0;
        for (Integer key : defaults.keySet()) {
            max = Math.max(max, key);
        }
        PreferenceItem[] list = new PreferenceItem[max + 1];
        for (Map.Entry<Integer, SettingItem> e : defaults.entrySet()) {
            PreferenceItem item = new PreferenceItem();
            item.type = e.getValue().type;
            item.value = e.getValue().value == null ? null : String.valueOf(e.getValue().value);
            item.status = '0';
            list[e.getKey()] = item;
        }
        items = list;
        count = max;
    }

    public void setDefaults(Map<Integer, SettingItem> defaults) {
        load(defaults);
    }

    public String getString(int key) {
        if (key < 0 || key >= items.length || items[key] == null) {
            return null;
        }
        return items[key].value;
    }

    /**
     * A missing or unparsable value reads as 0.
     */
    public int getInt(int key) {
        try {
            return Integer.parseInt(getString(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void putString(int key, String value) {
        if (key < 0) {
            return;
        }
        if (key >= items.length) {
            PreferenceItem[] list = new PreferenceItem[key + 1];
            System.arraycopy(items, 0, list, 0, items.length);
            items = list;
            count = key;
        }
        PreferenceItem item = items[key];
        if (item == null) {
            item = items[key] = new PreferenceItem();
            item.type = 1;
            item.status = '0';
        }
        item.value = value;
        item.modified = true;
    }

    public void putInt(int key, int value) {
        putString(key, String.valueOf(value));
    }

    public String getValue(int key) {
        return getString(key);
    }

    public void setValue(int key, String value) {
        putString(key, value);
    }

    public String getSetting(int key) {
        return getString(key);
    }

    public void putSetting(int key, String value) {
        putString(key, value);
    }

    public String getStringSetting(int key) {
        return getString(key);
    }

    public void setStringSetting(int key, String value) {
        putString(key, value);
    }

    public int getIntSetting(int key) {
        return getInt(key);
    }

    public void setIntSetting(int key, int value) {
        putInt(key, value);
    }

    /**
     * Writes the changed values through the manager that registered this object.
     */
    public void save() {
        if (manager != null) {
            manager.save();
        }
    }

    /**
     * Describes the device for the servers, e.g. "Android 11; GT90".
     */
    public String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }
}
