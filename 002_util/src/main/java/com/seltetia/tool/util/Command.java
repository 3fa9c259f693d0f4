/*
 * A parameterless action without result, which ConcurrencyUtil runs on its pool.
 */
package com.seltetia.tool.util;

@FunctionalInterface
public interface Command {
    void execute();
}
