package com.tormelin.util;

/**
 * The reading session of a reader screen. The reader keeps one per screen; nothing is recorded
 * through it yet.
 */
public class ReadTracker {
}
