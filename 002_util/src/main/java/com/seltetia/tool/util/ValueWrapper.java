package com.seltetia.tool.util;

/**
 * Simple mutable object wrapper to carry over a result or state.
 * @param <T> type of simple value
 */
public class ValueWrapper<T> {

    private T _value;

    public ValueWrapper() {
        this(null);
    }

    public ValueWrapper(T value) {
        setValue(value);
    }

    public void setValue(T value) {
        _value = value;
    }

    public T getValue() {
        return _value;
    }
}
