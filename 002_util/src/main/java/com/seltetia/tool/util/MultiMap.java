/*
 * Keeps a list of values per key, creating the list on the first add and dropping the key when
 * remove empties it. Mutating methods are synchronized on the instance, and
 * createSynchronizedInstance also wraps the map and each list in synchronized collections. Readers
 * get unmodifiable views rather than copies, so they see later changes.
 */
package com.seltetia.tool.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Simple map implementation with multiple values per key.
 */
public class MultiMap<K,V> {

    /**
     * Adapts the list supplier to the key-taking function that computeIfAbsent expects; the key
     * itself is ignored.
     */
    private final Function<K, List<V>> _listInstantiationFunction;
    private final Map<K, List<V>> _map;

    public static <K,V> MultiMap<K,V> createSynchronizedInstance() {
        return new MultiMap<>(Collections.synchronizedMap(new HashMap<>()), () -> Collections.synchronizedList(new LinkedList<>()));
    }

    private MultiMap(Map<K,List<V>> map, Supplier<List<V>> collectionInstantiationSupplier) {
        _listInstantiationFunction = key -> collectionInstantiationSupplier.get();
        _map = map;
    }

    public MultiMap() {
        this(new HashMap<>(), LinkedList::new);
    }

    public synchronized void add(K key, V value) {
        obtainListToAddValues(key)
                .add(value);
    }

    public synchronized void addAll(K key, Collection<V> values) {
        obtainListToAddValues(key)
                .addAll(values);
    }

    private List<V> obtainListToAddValues(K key) {
        // An addAll with an empty collection still leaves an entry here that holds an empty list.
        return _map.computeIfAbsent(key, _listInstantiationFunction);
    }

    public synchronized void remove(K key, V value) {
        Collection<V> values = _map.get(key);
        if (values != null) {
            if (values.remove(value)) {
                // Removing the last value deletes the key, e.g. remove(k, v) on a key holding only
                // v, so getValues(k) then falls back to the empty list.
                if (values.isEmpty()) {
                    _map.remove(key);
                }
            }
        }
    }

    /**
     * Never null.
     */
    public List<V> getValues(K key) {
        List<V> values = _map.get(key);
        return values != null ? Collections.unmodifiableList(values) : Collections.emptyList();
    }

    /**
     * Returns unmodifiable map.
     */
    public Map<K, List<V>> getValues() {
        return Collections.unmodifiableMap(_map);
    }
}
