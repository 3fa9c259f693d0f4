package com.seltetia.tool.util;

import java.text.MessageFormat;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides util methods to simplify logging.
 * Provides a {@link #setPrefixSupplier(Supplier)} that sets a prefix (custom information) to be prepended to the message to log.
 *
 */
public abstract class LogUtil {

    private static Supplier<String> _prefixSupplier;

    private LogUtil() {
        // default private ctr.
    }

    /**
     * set the custom prefix supplier.
     * @param prefixSupplier
     */
    public static void setPrefixSupplier(Supplier<String> prefixSupplier) {
        _prefixSupplier = prefixSupplier;
    }

    /**
     * Logs as INFO with message formatting via {@link MessageFormat}
     *
     * @param source source or its class for obtaining the logger
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void info(Object source, String messagePattern, Object... args) {
        obtainLogger(source).info(buildMessage(messagePattern, args));
    }

    /**
     * Logs as WARN with message formatting via {@link MessageFormat}
     *
     * @param source source or its class for obtaining the logger
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void warning(Object source, String messagePattern, Object... args) {
        obtainLogger(source).warn(buildMessage(messagePattern, args));
    }

    /**
     * Logs as ERROR with message formatting via {@link MessageFormat}
     *
     * @param source source or its class for obtaining the logger
     * @param cause the cause, may be <code>null</code>
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void error(Object source, Throwable cause, String messagePattern, Object... args) {
        obtainLogger(source).error(buildMessage(messagePattern, args), cause);
    }

    /**
     * Logs as DEBUG with message formatting via {@link MessageFormat}
     *
     * @param source source or its class for obtaining the logger
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void debug(Object source, String messagePattern, Object... args) {
        obtainLogger(source).debug(buildMessage(messagePattern, args));
    }

    /**
     * Logs as WARN in production mode with message formatting via {@link MessageFormat}
     * In development mode an {@link IllegalStateException} is thrown.
     *
     * @param source source or its class for obtaining the logger
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void productionWarning(Object source, String messagePattern, Object... args) {
        if (ApplicationPropertiesProvider.isDevelopmentMode()) {
            throw new IllegalStateException(buildMessage(messagePattern, args));
        }
        else {
            warning(source, messagePattern, args);
        }
    }

    /**
     * Logs as ERROR in production mode with message formatting via {@link MessageFormat}
     * In development mode an {@link IllegalStateException} is thrown.
     *
     * @param source source or its class for obtaining the logger
     * @param cause the cause, may be <code>null</code>
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     */
    public static void productionError(Object source, Throwable cause, String messagePattern, Object... args) {
        if (ApplicationPropertiesProvider.isDevelopmentMode()) {
            throw new IllegalStateException(buildMessage(messagePattern, args), cause);
        }
        else {
            error(source, cause, messagePattern, args);
        }
    }

    /**
     * logs a warning, that shows a default value was set in production mode else 
     * throw an exception.
     * @param source the source of the message (class oder obj)
     * @param valueName name of the property
     * @param defaultValue the default value
     */
    public static void defaultValue(Object source, String valueName, Object defaultValue) {
        String messagePattern = "Default-Wert Nutzung: \"{0}\" wird auf den Standardwert \"{1}\" gesetzt";
        productionWarning(source, messagePattern, valueName, defaultValue);
    }
    
    private static Logger obtainLogger(Object source) {
        Class<?> loggerClass;
        if (source instanceof Class) {
            loggerClass = (Class<?>) source;
        }
        else {
            loggerClass = source.getClass();
        }
        return LoggerFactory.getLogger(loggerClass);
    }

    private static String buildMessage(String messagePattern, Object... args) {
        String message = MessageFormat.format(messagePattern, args);
        return _prefixSupplier != null ? _prefixSupplier.get() + message : message;
    }

}
