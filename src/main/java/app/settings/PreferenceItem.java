package app.settings;

/**
 * Current value of one setting, kept as text. modified marks it for the next save.
 */
public class PreferenceItem {
    public int type;
    public String value;
    public boolean modified;
    public char status;
}
