/*
 * Mutable record of an index and a label, with no behavior of its own.
 */
package com.tormelin.bookshelf;

public class ItemSummary {
    public int index;
    public String label;
}
