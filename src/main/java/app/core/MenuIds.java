/*
 * Two fixed integer identifiers, held as compile-time constants in a final class with no behavior.
 */
package app.core;

public final class MenuIds {
    public static final int menu_page = 2131558401;
    public static final int menu_version = 2131558403;
}
