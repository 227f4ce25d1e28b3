/*
 * One table entry: task id, next id, list links, parent, child and slot counts, callback.
 */
package app.download2;

public class TimerNode {
    public TimerNode next;
    public TimerNode prev;
    public int id;
    public int generation;
    public int parentId;
    public int subCount;
    public int count;
    public TimerCallback callback;
}
