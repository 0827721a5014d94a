package org.ojalgo.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class DivideAndConquer {

    @FunctionalInterface
    public interface Conquerer {

        void conquer(int first, int limit);

    }

    /**
     * Immutable, so one instance can be shared across threads.
     */
    public static final class Divider {

        private final int myParallelism;
        private final int myThreshold;

        Divider(final int parallelism, final int threshold) {
            myParallelism = parallelism;
            myThreshold = threshold;
        }

        /**
         * Splits first..limit into contiguous ranges of at least the threshold, no more of them than
         * the parallelism, and runs them at once. The calling thread runs the last range. Returns
         * when all are done, and passes on the first exception that a range threw.
         */
        public void divide(final int first, final int limit, final Conquerer conquerer) {

            int count = Math.max(1, Math.min(myParallelism, (limit - first) / myThreshold));

            Future<?>[] futures = new Future<?>[count - 1];
            for (int t = 0; t < count - 1; t++) {
                int f = first + (int) ((long) (limit - first) * t / count);
                int l = first + (int) ((long) (limit - first) * (t + 1) / count);
                futures[t] = EXECUTOR.submit(() -> conquerer.conquer(f, l));
            }

            Throwable retVal = null;
            try {
                conquerer.conquer(first + (int) ((long) (limit - first) * (count - 1) / count), limit);
            } catch (RuntimeException | Error cause) {
                retVal = cause;
            }
            for (Future<?> future : futures) {
                try {
                    future.get();
                } catch (ExecutionException cause) {
                    retVal = retVal != null ? retVal : cause.getCause();
                } catch (InterruptedException cause) {
                    Thread.currentThread().interrupt();
                    retVal = retVal != null ? retVal : new IllegalStateException(cause);
                }
            }
            if (retVal instanceof RuntimeException) {
                throw (RuntimeException) retVal;
            }
            if (retVal != null) {
                throw (Error) retVal;
            }
        }

        /**
         * A divider with this threshold; the one it is called on stays as it was.
         */
        public Divider threshold(final int threshold) {
            return new Divider(myParallelism, threshold);
        }

    }

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
        Thread retVal = new Thread(task);
        retVal.setDaemon(true);
        return retVal;
    });

}
