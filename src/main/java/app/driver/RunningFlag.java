/*
 * Mutable holder for one boolean that starts false.
 */
package app.driver;

/**
 * Callers share one instance so the flag they set is seen by each other.
 */
public class RunningFlag {
    public boolean running = false;

    public RunningFlag() {
        this.running = false;
    }
}
