/*
 * A HashMap subclass whose constructor fills in nine entries, so every new instance starts with
 * the same table. AppConstants keeps one instance as hostRedirectMap.
 */
package com.tormelin;

import java.util.HashMap;

// Maps service host names to direct IP:port endpoints.
class HostRedirectMap extends HashMap<String, String> {
    /**
     * Entries are only defaults. Callers can still add, replace or remove them later, and a later
     * put on the same key overwrites.
     */
    HostRedirectMap() {
        put("api.novels.example", "203.0.113.10:9001");
        put("img.novels.example", "203.0.113.10:9003");
        put("res.novels.example", "203.0.113.10:9005");
        put("mpay.novels.example", "203.0.113.10:9006");
        put("service.novels.example", "203.0.113.20:5711");
        put("m.novels.example", "203.0.113.20:5713");
        put("api.books.example", "203.0.113.10:9002");
        put("img.books.example", "203.0.113.10:9004");
        put("m.books.example", "203.0.113.20:58115");
    }
}
