/*
 * Counts occurrences per item in a map and stores only positive counts: any update that leaves
 * zero or less deletes the entry, and absent items read as 0.
 */
package com.seltetia.tool.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MultiSet<T> {

    private final Map<T, Integer> _counts;

    public MultiSet(Map<T, Integer> basisMap) {
        _counts = basisMap;
    }

    public MultiSet() {
        this(new HashMap<>());
    }

    /**
     * @return unmodifiable map of all counts
     */
    public Map<T, Integer> getCounts() {
        return Collections.unmodifiableMap(_counts);
    }

    public int getCount(T item) {
        return _counts.getOrDefault(item, 0);
    }

    public void add(T item, int count) {
        _counts.compute(item, (key, current) -> mergeCounts(current != null ? current : 0, count));
    }

    private Integer mergeCounts(int a, int b) {
        int sum = a + b;
        // Returning null makes compute remove the entry; e.g. a count of 2 minus 3 gives -1, so
        // the item disappears instead of going negative.
        return sum > 0 ? sum : null;
    }

    public void addOne(T item) {
        add(item, 1);
    }

    public void remove(T item, int count) {
        add(item, -count);
    }

    public void removeOne(T item) {
        remove(item, 1);
    }

    public void removeAll(T item) {
        _counts.remove(item);
    }
}
