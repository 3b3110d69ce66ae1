package com.tormelin.bookread.text;

/**
 * Holder of the helpers of the text reader.
 */
class ReaderHelper {
}
