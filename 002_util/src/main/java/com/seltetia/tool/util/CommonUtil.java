package com.seltetia.tool.util;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Provides common util methods for strings, exceptions and functions.
 *
 */
public abstract class CommonUtil {

    private CommonUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Creates an unchecked exception with message formatting via {@link MessageFormat}.
     *
     * @param cause the cause, may be <code>null</code>
     * @param messagePattern message pattern for formatting
     * @param args for formatting
     * @return the exception to throw
     */
    public static RuntimeException createException(Throwable cause, String messagePattern, Object... args) {
        return new RuntimeException(MessageFormat.format(messagePattern, args), cause);
    }

    public static byte[] convertToByteArray(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static String convertToString(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    public static String encodeBase64(String value) {
        return Base64.getEncoder().encodeToString(convertToByteArray(value));
    }

    /**
     * Wraps the given consumer into a function that runs it and returns <code>null</code>.
     */
    public static <T, R> Function<T, R> createConsumerFunction(Consumer<T> consumer) {
        return value -> {
            consumer.accept(value);
            return null;
        };
    }
}
