package app.settings;

/**
 * Default of one setting: type 1 holds a string, type 2 an int.
 */
public class SettingItem {
    public int type;
    public Object value;

    public SettingItem(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
