/*
 * Logging contract with one method per level taking a tag and category, plus a level check and a
 * tag setter; only info, verbose, fatal and error take format arguments, and only error takes a
 * Throwable.
 */
package app.logging;

public interface Logger {
    void info(String tag, String category, String message, Object[] args);
    void debug(String tag, String category, String message);
    boolean isLoggable(int level);
    void verbose(String tag, String category, String message, Object[] args);
    void fatal(String tag, String category, String message, Object[] args);
    void warn(String tag, String category, String message);
    void error(String tag, String category, String message, Object[] args, Throwable throwable);
    void setTag(String tag);
}
