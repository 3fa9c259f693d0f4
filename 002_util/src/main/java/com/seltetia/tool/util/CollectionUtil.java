package com.seltetia.tool.util;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Provides util methods for converting and filtering collections.
 *
 */
public abstract class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Converts each value with the given function, keeping the order.
     */
    public static <T, R> List<R> convert(Collection<T> values, Function<? super T, ? extends R> function) {
        return values.stream().map(function).collect(Collectors.toList());
    }

    /**
     * Converts each value with the given function, keeping the order and leaving out <code>null</code> results.
     */
    public static <T, R> List<R> convertIgnoreNull(Collection<T> values, Function<? super T, ? extends R> function) {
        return values.stream().map(function).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Keeps the values that match the given predicate, in their order.
     */
    public static <T> List<T> filter(Collection<T> values, Predicate<? super T> predicate) {
        return values.stream().filter(predicate).collect(Collectors.toList());
    }
}
