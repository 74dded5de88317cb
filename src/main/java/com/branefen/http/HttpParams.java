/*
 * Thin wrapper over a LinkedHashMap. entrySet is the map's live view, so a put made after a sign
 * is computed also changes what jointUrl or HttpClient later sends.
 */
package com.branefen.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Request parameters, kept in insertion order: the sign is computed and sent in that order.
 */
public class HttpParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null value is kept as "", so the signed text and the sent query agree.
     */
    public void put(String key, String value) {
        // Putting a key again replaces its value but keeps its first position, as LinkedHashMap
        // does.
        params.put(key, value == null ? "" : value);
    }

    public boolean containsKey(String key) {
        return params.containsKey(key);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return params.entrySet();
    }
}
