package app.callback;

/**
 * Link from an adapter back to the screen that hosts it (MusicAdapter.host).
 */
public interface HostHolder {
}
