/*
 * Wraps a Preferences store in typed getters over integer keys 1 to 20, with defaults for all
 * twenty keys registered in one map by the constructor. Keys 8, 11, 13, 15, 18 and 19 are stored
 * as strings and the rest as ints. The getters for keys 8, 11 and 19 parse the stored text
 * themselves, each with its own fallback. The flag getters compare the stored int with 1.
 */
package app.core;

import android.text.TextUtils;

import java.util.HashMap;

import app.settings.Preferences;
import app.settings.SettingItem;

/**
 * Settings are addressed by integer keys 1 to 20; the constructor registers a default for every
 * key, so reads of known keys have a fallback.
 */
public class PrinterSettings extends Preferences {
    public PrinterSettings() {
        // default values: type 1 holds a string, type 2 an int
        HashMap<Integer, SettingItem> data = new HashMap<>();
        data.put(1, new SettingItem(2, 0));
        data.put(2, new SettingItem(2, 0));
        data.put(3, new SettingItem(2, 0));
        // Among the int keys, only 4, 5 and 20 default to something other than 0.
        data.put(4, new SettingItem(2, 6));
        data.put(5, new SettingItem(2, 9));
        data.put(6, new SettingItem(2, 0));
        data.put(7, new SettingItem(2, 0));
        data.put(8, new SettingItem(1, "10"));
        data.put(9, new SettingItem(2, 0));
        data.put(10, new SettingItem(2, 0));
        data.put(11, new SettingItem(1, "99"));
        data.put(12, new SettingItem(2, 0));
        data.put(13, new SettingItem(1, ""));
        data.put(14, new SettingItem(2, 0));
        data.put(15, new SettingItem(1, ""));
        data.put(16, new SettingItem(2, 0));
        data.put(17, new SettingItem(2, 0));
        data.put(18, new SettingItem(1, ""));
        data.put(19, new SettingItem(1, "0"));
        // the network printer relay's data port; its status port is the next one
        data.put(20, new SettingItem(2, 9100));
        // setDefaults receives the map only after every entry is in, so a new key needs an entry
        // above to have a default.
        setDefaults(data);
    }


    /**
     * Null and empty text both become "0". Text that is not an integer, such as "abc", is logged
     * and returns 0, which is the same result as a stored "0".
     */
    public int getIntSetting19() {
        String setting = getString(19);
        if (TextUtils.isEmpty(setting)) {
            setting = "0";
        }
        int result = 0;
        try {
            result = Integer.parseInt(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getStringSetting18() {
        return getString(18);
    }

    public int getIntSetting17() {
        return getInt(17);
    }


    public int getIntSetting4() {
        return getInt(4);
    }

    public int getIntSetting3() {
        return getInt(3);
    }


    /**
     * Reads the same key as getMode.
     */
    public int getIntSetting16() {
        return getInt(16);
    }

    /**
     * Only null falls back to "99". An empty string still reaches parseInt, throws, and returns 0,
     * not 99.
     */
    public int getIntSetting11() {
        String setting = getString(11);
        if (setting == null) {
            setting = "99";
        }
        int result = 0;
        try {
            result = Integer.parseInt(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getIntSetting8() {
        String setting = getString(8);
        if (setting == null) {
            setting = "10";
        }
        // Starting at 10 makes unparsable text, such as "" or "x", return the default 10 instead
        // of 0.
        int result = 10;
        try {
            result = Integer.parseInt(setting);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getIntSetting14() {
        return getInt(14);
    }

    public int getIntSetting5() {
        return getInt(5);
    }

    /**
     * A flag is set only by the exact value 1, so 2 or -1 read as false.
     */
    public boolean isFlag1() {
        return getInt(1) == 1;
    }

    public boolean isFlag9() {
        return getInt(9) == 1;
    }

    public boolean isFlag7() {
        return getInt(7) == 1;
    }

    public String getUserAgentInfo() {
        return getSystemInfo();
    }

    public String getImei() {
        return DeviceIdentity.getDeviceId();
    }

    /**
     * The print mode, key 16.
     */
    public int getMode() {
        return getInt(16);
    }

    /**
     * The relay's TCP data port, key 20; the status port is this plus one.
     */
    public int getRelayPort() {
        return getInt(20);
    }
}
