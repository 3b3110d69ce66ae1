package com.tormelin.zone.search;

/**
 * Marks the store screens (BaseStyleActivity and its subclasses) from which the search screen can
 * be opened.
 */
public interface SearchHost {
}
