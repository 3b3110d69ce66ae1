package com.tormelin.bookread.text;

/**
 * The reader side of the page view: what the reader is told back by the view.
 */
interface ReaderCallback {
}
