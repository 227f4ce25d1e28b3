/*
 * Mutable holder for one boolean that starts false.
 */
package app.driver;

/**
 * Callers share one instance so the flag they set is seen by each other.
 */
public class ActiveFlag {
    public boolean active = false;

    public ActiveFlag() {
        this.active = false;
    }
}
