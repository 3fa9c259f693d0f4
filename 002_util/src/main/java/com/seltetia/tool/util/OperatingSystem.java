/*
 * Lists the supported operating systems, and each constant dispatches to its matching handler
 * method, so callers branch on the system without a switch.
 */
package com.seltetia.tool.util;

public enum OperatingSystem {

    LINUX {
        @Override
        public final void handle(OperatingSystemHandler handler) {
            handler.linux();
        }
    },
    WINDOWS {
        @Override
        public final void handle(OperatingSystemHandler handler) {
            handler.windows();
        }
    };

    public abstract void handle(OperatingSystemHandler handler);

    public interface OperatingSystemHandler {

        public void linux();

        public void windows();
    }
}
