/*
 * Keeps key-value entries in a doubly linked list in insertion order, and finds keys by a linear
 * scan from head. Every iterator handed out by iterator() or iteratorWithListener() is registered
 * in a weak set. remove() tells each live iterator about a node before unlinking it, so the
 * iterator can step past that node while its prev and next links are still intact. Keys are not
 * kept unique by construction: putLast appends blindly, while putIfAbsent checks first.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import app.text.TextBuilder;

public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Entry<K, V> head;
    /**
     * Used as a weak set: the Boolean values are never read, and an iterator the caller stops
     * referencing is cleared by garbage collection, so remove() stops notifying it.
     */
    public WeakHashMap<EntryRemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();
    /**
     * Kept in step by putLast, which adds one, and remove, which subtracts one only on a hit;
     * equals compares it before any entries.
     */
    public int size = 0;
    public Entry<K, V> tail;

    /**
     * Key and value are final and setValue throws, so a node never changes what it holds. equals
     * and hashCode call the key's and value's own methods, so a null key or value throws
     * NullPointerException there.
     */
    public static class Entry<K, V> implements Map.Entry<K, V> {
        public Entry<K, V> next;
        public Entry<K, V> prev;
        public final K key;
        public final V value;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            boolean z = false;
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) obj;
            if (this.key.equals(entry.key) && this.value.equals(entry.value)) {
                z = true;
            }
            return z;
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public V setValue(V obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    public interface EntryRemovalListener<K, V> {
        void onEntryRemoved(Entry<K, V> entry);
    }

    /**
     * Walks from start to end inclusive, moving the cursor with retreat after each returned node.
     * end is fixed at creation, so nodes appended later are not visited. onEntryRemoved pulls end
     * back one step with advance, or moves the cursor on with retreat, when either is the removed
     * node.
     */
    public abstract static class NodeIterator<K, V> implements Iterator, EntryRemovalListener<K, V> {
        public Entry<K, V> cursor;
        public Entry<K, V> end;

        public abstract Entry<K, V> advance(Entry<K, V> entry);

        public abstract Entry<K, V> retreat(Entry<K, V> entry);

        public NodeIterator(Entry<K, V> start, Entry<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        @Override
        public boolean hasNext() {
            return this.cursor != null;
        }

        @Override
        public void onEntryRemoved(Entry<K, V> entry) {
            // Removing a node that is both cursor and end empties the iterator; because end is
            // nulled first, the next two checks do not fire.
            if (this.end == entry && entry == this.cursor) {
                this.cursor = null;
                this.end = null;
            }
            if (this.end == entry) {
                this.end = advance(this.end);
            }
            // Example with ReverseIterator over A, B, C, cursor on B and end on C: removing B
            // moves the cursor to C; removing C instead moves end to B, so next() returns B and
            // then stops.
            if (this.cursor == entry) {
                Entry<K, V> last = this.end;
                this.cursor = (this.cursor == last || last == null) ? null : retreat(this.cursor);
            }
        }

        @Override
        public Entry<K, V> next() {
            Entry<K, V> entry = this.cursor;
            Entry<K, V> entry2 = this.end;
            // Returns the current node and clears the cursor once end has been returned, so
            // callers must check hasNext first.
            this.cursor = (entry == entry2 || entry2 == null) ? null : retreat(entry);
            return entry;
        }
    }

    /**
     * Follows live next links from the current head, so unlike NodeIterator it also reaches
     * entries appended during iteration. atStart means the next call returns head. When the
     * current node is removed, the cursor falls back to its prev, or to atStart if it was first,
     * so the following next() continues with the removed node's successor.
     */
    public class ListenedIterator implements Iterator, EntryRemovalListener<K, V> {
        public Entry<K, V> cursor;
        public boolean atStart = true;

        ListenedIterator() {
        }

        @Override
        public boolean hasNext() {
            boolean z = false;
            if (this.atStart) {
                if (IterableLinkedMap.this.head != null) {
                    z = true;
                }
                return z;
            }
            Entry<K, V> entry = this.cursor;
            // Returns false once the last returned node has no successor, so removing the tail
            // under the cursor ends iteration.
            if (entry == null || entry.next == null) {
                z = false;
            } else {
                z = true;
            }
            return z;
        }

        @Override
        public void onEntryRemoved(Entry<K, V> entry) {
            if (entry == this.cursor) {
                Entry<K, V> entry2 = this.cursor;
                entry2 = entry2.prev;
                this.cursor = entry2;
                this.atStart = entry2 == null;
            }
        }

        @Override
        public Entry<K, V> next() {
            Entry<K, V> entry = null;
            if (this.atStart) {
                this.atStart = false;
                entry = IterableLinkedMap.this.head;
            } else {
                Entry<K, V> entry2 = this.cursor;
                if (entry2 != null) {
                    entry = this.cursor.next;
                }
            }
            this.cursor = entry;
            return entry;
        }
    }

    /**
     * Walks along next links: advance follows prev to pull end back, and retreat follows next to
     * move the cursor on.
     */
    public static class ForwardIterator<K, V> extends NodeIterator<K, V> {
        public ForwardIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        public Entry<K, V> advance(Entry<K, V> entry) {
            return entry.next;
        }

        @Override
        public Entry<K, V> retreat(Entry<K, V> entry) {
            return entry.prev;
        }
    }

    /**
     * Mirror of ForwardIterator: retreat follows next, so starting at head with end at tail it
     * walks head to tail, which is what iterator() builds.
     */
    public static class ReverseIterator<K, V> extends NodeIterator<K, V> {
        public ReverseIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        public Entry<K, V> advance(Entry<K, V> entry) {
            return entry.prev;
        }

        @Override
        public Entry<K, V> retreat(Entry<K, V> entry) {
            return entry.next;
        }
    }

    /**
     * Appends at the tail without checking for an existing key; on an empty map the new node
     * becomes both head and tail.
     */
    public Entry<K, V> putLast(K k, V v) {
        Entry<K, V> entry = new Entry<>(k, v);
        this.size++;
        Entry<K, V> entry2 = this.tail;
        if (entry2 == null) {
            this.head = entry;
        } else {
            entry2.next = entry;
            entry.prev = entry2;
        }
        this.tail = entry;
        return entry;
    }

    /**
     * Returns the first node from head whose stored key equals k, or null; the cost grows with the
     * size.
     */
    public Entry<K, V> findNode(K k) {
        for (Entry<K, V> entry = this.head; entry != null; entry = entry.next) {
            if (entry.key.equals(k)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the existing value unchanged when k is present; otherwise appends the pair and
     * returns null.
     */
    public V putIfAbsent(K k, V v) {
        Entry<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        putLast(k, v);
        return null;
    }

    public V remove(K k) {
        Entry<K, V> node = findNode(k);
        if (node == null) {
            return null;
        }
        this.size--;
        // Listeners run before unlinking so they can still read the node's prev and next; clearing
        // those links first would leave iterators with no way forward.
        if (!this.iterators.isEmpty()) {
            for (EntryRemovalListener<K, V> listener : this.iterators.keySet()) {
                listener.onEntryRemoved(node);
            }
        }
        Entry<K, V> entry = node.prev;
        Entry<K, V> entry2 = node.next;
        if (entry != null) {
            entry.next = entry2;
        } else {
            this.head = entry2;
        }
        if (node.next != null) {
            node.next.prev = entry;
        } else {
            this.tail = entry;
        }
        node.next = null;
        node.prev = null;
        return node.value;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Each call registers a new iterator in the weak set, so removals keep it consistent for
        // as long as the caller holds it.
        ReverseIterator<K, V> reverseIterator = new ReverseIterator<>(this.head, this.tail);
        this.iterators.put(reverseIterator, Boolean.valueOf(false));
        return reverseIterator;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableLinkedMap)) {
            return false;
        }
        IterableLinkedMap iterableLinkedMap = (IterableLinkedMap) obj;
        if (this.size != iterableLinkedMap.size) {
            return false;
        }
        // Order matters here: entries are compared pairwise along the two lists, while hashCode
        // sums entry hashes and ignores order. Both calls also register iterators on the two maps.
        Iterator it = iterator();
        Iterator it2 = iterableLinkedMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Entry entry = (Entry) it.next();
            Object next = it2.next();
            if (!(entry == null && next == null) && (entry == null || !entry.equals(next))) {
                return false;
            }
        }
        if (!it.hasNext() && !it2.hasNext()) {
            z = true;
        }
        return z;
    }

    @Override
    public int hashCode() {
        int i = 0;
        for (Map.Entry<K, V> entry : this) {
            i += entry.hashCode();
        }
        return i;
    }

    public ListenedIterator iteratorWithListener() {
        ListenedIterator listenedIterator = new ListenedIterator();
        this.iterators.put(listenedIterator, Boolean.valueOf(false));
        return listenedIterator;
    }

    @Override
    public String toString() {
        // Entries are joined with ", " and the text closes with "]"; the separator is added only
        // when another entry follows.
        StringBuilder start = TextBuilder.start("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            start.append(((Entry) it.next()).toString());
            if (it.hasNext()) {
                start.append(", ");
            }
        }
        return start.append("]").toString();
    }
}
