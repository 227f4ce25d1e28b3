/*
 * Two fixed integer identifiers, kept as public static final constants.
 */
package app.core;

public final class DrawableIds {
    public static final int ic_no_data = 2131623941;
    public static final int version_logo = 2131623948;
}
