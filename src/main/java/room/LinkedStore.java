/*
 * Wraps a LinkedHashMap of peer entries keyed by peer id, keeping insertion order so that firstKey
 * and getFirst yield the oldest remaining entry.
 */
package room;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import source.PeerEntry;

public class LinkedStore {
    public LinkedHashMap<String, PeerEntry> entries;

    public LinkedStore() {
        entries = new LinkedHashMap<>();
    }

    /**
     * Removing first moves the key to the end; a plain put on an existing key would keep its old
     * position. For example, with keys a then b, replace(a) gives the order b, a.
     */
    public void replace(String key, PeerEntry value) {
        entries.remove(key);
        entries.put(key, value);
    }

    public PeerEntry getFirst() {
        String first = firstKey();
        // An empty store gives a null first key; an empty-string key is also treated as absent
        // here.
        if (TextUtils.isEmpty(first)) {
            return null;
        }
        return get(first);
    }

    public PeerEntry get(String peerId) {
        return entries.get(peerId);
    }

    public void clear() {
        entries.clear();
    }

    public void put(String key, PeerEntry value) {
        entries.put(key, value);
    }

    public final String firstKey() {
        Iterator<String> iterator = entries.keySet().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    /**
     * A key mapped to a null value counts as absent, unlike containsKey.
     */
    public boolean contains(String key) {
        return entries.get(key) != null;
    }

    public PeerEntry remove(String key) {
        return entries.remove(key);
    }

    public int size() {
        return entries.size();
    }
}
