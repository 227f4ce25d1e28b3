/*
 * Plain data holder pairing a label with an integer index.
 */
package app.model;

public class PrintItem {
    public String label;
    public int index;
}
