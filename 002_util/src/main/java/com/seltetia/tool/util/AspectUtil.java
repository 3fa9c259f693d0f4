package com.seltetia.tool.util;

import org.aspectj.lang.annotation.Pointcut;

/**
 * Provides util methods specialized for AspectJ.
 *
 */
public abstract class AspectUtil {

    private AspectUtil() {
    }

    @Pointcut("execution(public * *(..))")
    public static void anyPublicMethod() {
        // MARKER-Methode
    }

}
