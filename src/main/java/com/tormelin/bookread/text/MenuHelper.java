package com.tormelin.bookread.text;

/**
 * Holder of the reader menu of the text reader.
 */
class MenuHelper {
}
