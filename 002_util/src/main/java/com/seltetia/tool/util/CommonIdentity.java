package com.seltetia.tool.util;

import java.util.Arrays;

/**
 * The CommonIdentity class represents a common and provides methods to dealing with common identity.
 */
public class CommonIdentity {
    private final Object[] _values;

    /**
     * Create instance of CommonIdentity with given value objects.
     * @param values
     */
    public CommonIdentity(Object... values) {
        _values = values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommonIdentity && Arrays.equals(_values, ((CommonIdentity) o)._values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_values);
    }
}
