/*
 * Typed settings on top of Preferences, keyed by small integers: the constructor builds a map of
 * default items and loads it, and getters and setters read and write single keys. Most setters
 * report whether the stored value changed, comparing it against what getString returns. Only
 * save(int, String) also calls save(), so the other setters leave writing out to the caller.
 */
package app.core;

import android.text.TextUtils;

import java.util.HashMap;

import app.settings.Preferences;
import app.settings.SettingItem;
import app.text.TextBuilder;

public class AppSettings extends Preferences {
    /**
     * Key 1 gets SettingItem(2, -1). The nested TextBuilder chain yields the key for the final
     * item, which holds MainApplication.dataDir, so dataDir must be set before this constructor
     * runs.
     */
    public AppSettings() {
        HashMap<Integer, SettingItem> m = new HashMap<>();
        m.put(1, new SettingItem(2, -1));
        m.put(TextBuilder.newEntry(1, "http://vendor.example", m, 2, 3), new SettingItem(2, 0));
        // Default values for keys 4 to 27
        m.put(TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "0.016", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newRefEntry(2, 0, m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newRefEntry(2, 0, m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newRefEntry(2, 0, m, TextBuilder.newRefEntry(2, 0, m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newEntry(1, "", m, TextBuilder.newRefEntry(2, 1, m, 4, 5), 6), 7), 8), 9), 10), 11), 12), 13), 14), 15), 16), 17), 18), 19), 20), 21), 22), 23), 24), 25), 26), 27), new SettingItem(1, MainApplication.dataDir));
        load(m);
    }

    public boolean setAddress(String address) {
        String oldAddress = getString(5);
        // contains plus equal length amounts to equality: with old "a.b", new "a.b" returns false
        // while "a.bc" is stored; null is refused.
        if (address == null || (oldAddress != null && address.contains(oldAddress) && address.length() == oldAddress.length())) {
            return false;
        }
        // A changed address clears the token in key 11 and the value in key 10, but only when an
        // address was stored before.
        if (oldAddress != null) {
            putString(11, "");
            putString(10, "");
        }
        putString(5, address);
        return true;
    }

    public boolean setSerialNumber(String snValue) {
        String oldSn = getString(6);
        if (oldSn == null) {
            oldSn = "";
        }
        // Empty or unchanged values are still written to key 6 but report false. Only a new
        // non-empty value also sets DeviceIdentity.customImei, which initIdentity uses when no
        // imei is cached yet.
        if (TextUtils.isEmpty(snValue) || (oldSn.contains(snValue) && oldSn.length() == snValue.length())) {
            putString(6, snValue);
            return false;
        }
        DeviceIdentity.customImei = snValue;
        putString(6, snValue);
        return true;
    }

    public int getType() {
        return getInt(1);
    }

    public String getAddress() {
        return getString(5);
    }

    public String getSerialNumber() {
        return getString(6);
    }

    public String getToken() {
        return getString(11);
    }

    public String getPrinterId() {
        return getString(16);
    }

    public String getScale() {
        // A null or empty stored value falls back to "0.016".
        String value = getString(25);
        if (TextUtils.isEmpty(value)) {
            return "0.016";
        }
        return value;
    }

    public int getLevel() {
        return getInt(22);
    }

    public String getCommand() {
        String command = getString(24);
        if (command == null) {
            return "";
        }
        return command;
    }

    public String getUrl() {
        return getString(2);
    }

    public boolean isEnabled() {
        return getInt(4) == 1;
    }

    /**
     * With nothing stored, the value is written and true returned, even when code is null.
     */
    public boolean setCode(String code) {
        String oldCode = getString(13);
        if (oldCode == null) {
            putString(13, code);
            return true;
        } else if (oldCode.equals(code)) {
            return false;
        } else {
            putString(13, code);
            return true;
        }
    }

    /**
     * Uses the same equality rule as setAddress, without clearing other keys; setBluetoothMac does
     * the same for key 21.
     */
    public boolean setPrinterId(String printerId) {
        String oldId = getString(16);
        if (printerId == null || (oldId != null && printerId.contains(oldId) && printerId.length() == oldId.length())) {
            return false;
        }
        putString(16, printerId);
        return true;
    }

    public boolean setBluetoothMac(String bluetoothMac) {
        String oldBluetoothMac = getString(21);
        if (bluetoothMac == null || (oldBluetoothMac != null && bluetoothMac.contains(oldBluetoothMac) && bluetoothMac.length() == oldBluetoothMac.length())) {
            return false;
        }
        putString(21, bluetoothMac);
        return true;
    }

    /**
     * Uses the same rule as setCode, on key 20.
     */
    public boolean setSecret(String secret) {
        String oldSecret = getString(20);
        if (oldSecret == null) {
            putString(20, secret);
            return true;
        } else if (oldSecret.equals(secret)) {
            return false;
        } else {
            putString(20, secret);
            return true;
        }
    }

    public void setCommand(String command) {
        putString(24, command == null ? "" : command);
    }

    public String getServerUrl() {
        return getUrl();
    }

    /**
     * Stores value under key and writes the settings out.
     */
    public void save(int key, String value) {
        putString(key, value);
        save();
    }

    public boolean setToken(String token) {
        return setChanged(11, token);
    }

    public boolean setAltAddress(String address) {
        return setChanged(10, address);
    }

    /**
     * Goes through setSerialNumber, so the value lands in key 6 and also updates
     * DeviceIdentity.customImei.
     */
    public boolean setUsername(String name) {
        return setSerialNumber(name);
    }

    /**
     * The login user name; a new one clears the stored token.
     */
    public boolean setServerAddress(String name) {
        return setAddress(name);
    }

    public String getServerAddress() {
        return getAddress();
    }

    /**
     * Reads key 5, the same key as getAddress and getServerAddress.
     */
    public String getUserName() {
        return getAddress();
    }

    public boolean setDeviceName(String name) {
        return setCode(name);
    }

    public String getDeviceName() {
        return getString(13);
    }

    public String getMusicPath() {
        return getString(23);
    }

    public void setMusicPath(String path) {
        putString(23, path);
    }

    public int getThemeColor() {
        // A fixed ARGB value, not read from the stored settings.
        return 0xFFFF8C00;
    }

    /**
     * Empty: the MQTT client then builds its id from getDeviceId.
     */
    public String getClientId() {
        return "";
    }

    public String getDeviceId() {
        return getSerialNumber();
    }

    /**
     * Stores value and returns true when it differs from the stored one.
     */
    public boolean setChanged(int key, String value) {
        String old = getString(key);
        // Returns false only when a non-null stored value equals the new one, so a first write
        // stores and reports true even for null.
        if (old != null && old.equals(value)) {
            return false;
        }
        putString(key, value);
        return true;
    }
}
