package model;

/**
 * An imported sound: the file name without its extension, and the file's path.
 */
public class MusicItem {
    public String name;
    public String path;
}
