/*
 * Holds one process-wide registry of ResultHandler objects, keyed by their hashCode.
 */
package app.registry;

import java.util.HashMap;
import java.util.Map;

import app.intent.ResultHandler;

public class ListenerRegistry {

    public Map<Integer, ResultHandler> listeners;
    public static ListenerRegistry instance;

    public static ListenerRegistry getInstance() {
        if(instance == null) {
            // Double-checked creation: the lock is taken only while instance is still null.
            synchronized(ListenerRegistry.class) {
                if(instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }

        return instance;
    }

    public void register(ResultHandler listener) {
        if(listeners == null) {
            listeners = new HashMap<>();
        }

        int hashCode = listener.hashCode();
        // A handler whose hashCode equals an existing key replaces that entry.
        listeners.put(hashCode, listener);
    }
}
