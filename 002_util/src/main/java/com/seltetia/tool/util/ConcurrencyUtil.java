package com.seltetia.tool.util;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Provides util methods for concurrent operations.<br/>
 */
public abstract class ConcurrencyUtil {

    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private ConcurrencyUtil() {
    }

    /**
     * Executes given supplier in a new thread.
     * @param supplier
     * @param <T> Ergebnisdatentyp des Supplier
     * @return Future to get the supplier result
     */
    public static <T> Future<T> processConcurrentSupplier(Supplier<T> supplier) {
        return EXECUTOR_SERVICE.submit(supplier::get);
    }

    /**
     * Executes given command in a new thread.
     * @param command the command
     */
    public static void processConcurrentCommand(Command command) {
        EXECUTOR_SERVICE.execute(command::execute);
    }

    /**
     * Executes given consumer with the given values concurrently in multiple threads.<br/>
     * @param values the values to pass to the consumer
     * @param consumer the consumer to execute
     * @param <T> Eingabedatentyp des Consumer
     */
    public static <T> void processConcurrentConsumer(Collection<T> values, Consumer<T> consumer) {
        processConcurrentFunction(values, CommonUtil.createConsumerFunction(consumer));
    }

    /**
     * Executes given function with the given values concurrently in multiple individual threads.<br/>
     * @param values the values to pass to the function
     * @param function the function to execute
     * @param <T> Eingabedatentyp der Funktion
     * @return List of Future&lt;R&gt; of all results
     */
    public static <T, R> List<Future<R>> processConcurrentFunction(Collection<T> values, Function<T, R> function) {
        ExecutorService executorService = createNewExecutorService();
        try {
            return executorService.invokeAll(CollectionUtil.convert(values, value -> () -> function.apply(value)));
        }
        catch (InterruptedException e) {
            throw CommonUtil.createException(e, "concurrency error");
        }
        finally {
            executorService.shutdown();
        }
    }

    /**
     * Executes given consumer concurrently for each given value in multiple individual threads.<br/>
     * The method waits for execution termination.
     * @param values the values to pass to the consumer
     * @param consumer the consumer to execute
     * @param <T> Eingabedatentyp des Consumer
     */
    public static <T> void processConcurrentBlockingConsumer(Collection<T> values, Consumer<T> consumer) {
        processConcurrentBlockingFunction(values, CommonUtil.createConsumerFunction(consumer));
    }

    /**
     * Executes given function concurrently for each given value in multiple individual threads.<br/>
     * The method waits for execution termination and return the result of all executions.
     * @param values the values to pass to the function
     * @param function the function to execute
     * @param <T> Eingabedatentyp der Funktion
     * @param <R> Ergebnisdatentyp der Funktion
     */
    public static <T, R> List<R> processConcurrentBlockingFunction(Collection<T> values, Function<T, R> function) {
        ExecutorService executorService = createNewExecutorService();
        try {
            List<Future<R>> futures = executorService.invokeAll(CollectionUtil.convert(values, value -> () -> function.apply(value)));
            return await(futures);
        }
        catch (InterruptedException e) {
            throw CommonUtil.createException(e, "concurrency error");
        }
        finally {
            executorService.shutdown();
        }
    }

    /**
     * Filters a list of values concurrently.<br/>
     * The method waits for execution termination and return the filtered list.
     * @param values the values to pass to the predicate filter
     * @param predicate the prediacte to filter the values
     * @param <T> the type of values to filter and to return
     * @return filtered list
     */
    public static <T> List<T> filterConcurrentBlocking(Collection<T> values, Predicate<T> predicate) {
        return CollectionUtil.filter(processConcurrentBlockingFunction(values, value -> predicate.test(value) ? value : null), Objects::nonNull);
    }

    private static ExecutorService createNewExecutorService() {
        return Executors.newCachedThreadPool();
    }

    private static <T> List<T> await(List<Future<T>> futures) {
        return CollectionUtil.convert(futures, future -> {
            try {
                return future.get();
            }
            catch (InterruptedException | ExecutionException e) {
                throw CommonUtil.createException(e, "concurrency error");
            }
        });
    }

}
