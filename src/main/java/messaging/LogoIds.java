/*
 * Holds two fixed integer ids, named for a large and a small logo.
 */
package messaging;

public final class LogoIds
{
    public static final int service_large_logo = 2131623946;

    public static final int small_notification_logo = 2131623947;
}
