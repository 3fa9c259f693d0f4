/*
 * Holds an ordered list of elements copied from the caller, and derives new paths from a copy
 * rather than changing this one. Equality and hash depend on the exact class and the element
 * sequence.
 */
package com.seltetia.tool.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class Path<T> {

    private LinkedList<T> _elements = new LinkedList<>();

    private Path() {
        this(Collections.emptyList());
    }

    public Path(T... elements) {
        this(Arrays.asList(elements));
    }

    public Path(List<T> pathElements) {
        setElements(pathElements);
    }

    public Path<T> createSubPath() {
        // Drops the first element, so [a, b, c] gives [b, c]; on an empty path removeFirst throws
        // NoSuchElementException.
        return createVariation(LinkedList::removeFirst);
    }

    public Path<T> createVariation(Consumer<LinkedList<T>> variation) {
        LinkedList<T> pathElements = new LinkedList<>(_elements);
        variation.accept(pathElements);
        return new Path<>(pathElements);
    }

    /**
     * Throws NoSuchElementException on an empty path; obtainHead is the form that does not throw.
     */
    public T getHead() {
        return _elements.getFirst();
    }

    public T getTail() {
        return _elements.getLast();
    }

    /**
     * Empty both for an empty path and for a null first element.
     */
    public Optional<T> obtainHead() {
        return Optional.ofNullable(_elements.peekFirst());
    }

    public Optional<T> obtainTail() {
        return Optional.ofNullable(_elements.peekLast());
    }

    public boolean isSingular() {
        return _elements.size() == 1;
    }

    public boolean isEmpty() {
        return _elements.isEmpty();
    }

    public List<T> getElements() {
        return Collections.unmodifiableList(_elements);
    }

    private void setElements(List<T> elements) {
        // Copies the given list, so later changes to the caller's list do not affect this path.
        _elements.clear();
        _elements.addAll(elements);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Path<?> that = (Path<?>) o;
        return Objects.equals(_elements, that._elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_elements);
    }
}
