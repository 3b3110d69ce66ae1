/*
 * Keeps a bounded list of up to 50 reading positions with a cursor, so the reader can step back
 * and forward through them. The cursor counts entries at or before it: 0 is before the first, size
 * is on the last. push appends and marks the history dirty; previous and next move the cursor and
 * return the entry it lands on.
 */
package com.tormelin.bookread.text;

import java.util.LinkedList;

public class PageHistory {
    private static final int MAX_SIZE = 50;
    private LinkedList<TextPosition> history = null;
    private int position = 0;
    private boolean dirty = false;

    public PageHistory() {
        this.history = new LinkedList();
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void dropLast() {
        int size = this.history.size();
        // Removes the last entry only when the cursor sits on it, and pulls the cursor back with
        // it.
        if (size > 0 && this.position == size) {
            --this.position;
            this.history.remove(size - 1);
        }

    }

    public void stepBack() {
        --this.position;
    }

    public void resetPosition() {
        this.position = this.history.size();
    }

    public synchronized void push(TextPosition textPosition) {
        // At 50 entries the head is removed first and the cursor is left as it is, so a cursor at
        // 50 still points at the newest entry.
        if (this.history.size() < 50) {
            ++this.position;
            this.history.add(textPosition);
            this.dirty = true;
        } else {
            this.history.remove();
            this.history.add(textPosition);
            this.dirty = true;
        }

    }

    public void pushAndResetPosition(TextPosition textPosition) {
        this.resetPosition();
        this.push(textPosition);
    }

    public TextPosition peekLast() {
        return this.history.size() > 0 ? this.history.getLast() : null;
    }

    public TextPosition previous() {
        // Example: with 3 entries and position 3, previous lowers position to 2 and returns
        // get(1), the second entry. At position 1 it returns null without moving.
        return this.history.size() > 1 && this.position > 1 ? this.history.get(--this.position - 1) : null;
    }

    public TextPosition next() {
        int size = this.history.size();
        // next mirrors previous: position 2 of 3 becomes 3 and returns get(2), the last entry.
        return size > 1 && this.position < size ? this.history.get(++this.position - 1) : null;
    }

    public boolean hasPrevious() {
        int size = this.history.size();
        return size > 1 && this.position > 1 && this.position <= size;
    }

    public boolean hasNext() {
        int size = this.history.size();
        return size > 1 && this.position > 0 && this.position < size;
    }

    public boolean isEmpty() {
        return this.history.isEmpty();
    }

    public void clear() {
        this.history.clear();
        this.position = 0;
    }
}
