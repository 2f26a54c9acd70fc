package com.oplus.ortc.engine.concurrent;

import com.oplus.ortc.Logging;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One named thread that runs the tasks given to it in order. A task asked for its result from the
 * thread itself runs at once, so a task may call back into its own executor. After the queue runs
 * dry the idle listener, if any, is told so on the thread.
 */
public class OperationExecutor {
    private static final String TAG = "OperationExecutor";
    /**
     * How long a caller waits for a result when it gives no timeout.
     */
    private static final long DEFAULT_TIMEOUT_MS = 5000L;

    public interface IdleListener {
        void onOpExecutorIdle();
    }

    private final String mName;
    private final ThreadPoolExecutor mExecutor;
    private volatile Thread mThread;
    private volatile IdleListener mIdleListener;

    public OperationExecutor(String name) {
        mName = name;
        mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, name);
                    mThread = thread;
                    return thread;
                }) {
            @Override
            protected void afterExecute(Runnable runnable, Throwable throwable) {
                super.afterExecute(runnable, throwable);
                final IdleListener listener = mIdleListener;
                if (listener != null && getQueue().isEmpty() && !isShutdown()) {
                    listener.onOpExecutorIdle();
                }
            }
        };
    }

    public void setIdleListener(IdleListener listener) {
        mIdleListener = listener;
    }

    public boolean isOperationThread() {
        return Thread.currentThread() == mThread;
    }

    /**
     * Queues the task; it is dropped, with a log line, once the executor is shut down.
     */
    public void runInOperationThread(Runnable runnable) {
        try {
            mExecutor.execute(() -> {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Logging.e(TAG, mName + " task failed", e);
                }
            });
        } catch (RejectedExecutionException e) {
            Logging.w(TAG, mName + " is shut down, task dropped");
        }
    }

    public <T> Optional<T> runInOperationThreadWithResult(Callable<T> callable) {
        return runInOperationThreadWithResult(callable, DEFAULT_TIMEOUT_MS);
    }

    /**
     * The task's result, or empty when it returned null, threw, did not finish within timeoutMs
     * or could not be queued.
     */
    public <T> Optional<T> runInOperationThreadWithResult(Callable<T> callable, long timeoutMs) {
        if (isOperationThread()) {
            try {
                return Optional.ofNullable(callable.call());
            } catch (Exception e) {
                Logging.e(TAG, mName + " task failed", e);
                return Optional.empty();
            }
        }
        final Future<T> future;
        try {
            future = mExecutor.submit(callable);
        } catch (RejectedExecutionException e) {
            Logging.w(TAG, mName + " is shut down, task dropped");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(future.get(timeoutMs, TimeUnit.MILLISECONDS));
        } catch (TimeoutException e) {
            Logging.w(TAG, mName + " task timed out after " + timeoutMs + " ms");
            return Optional.empty();
        } catch (ExecutionException e) {
            Logging.e(TAG, mName + " task failed", e.getCause() != null ? e.getCause() : e);
            return Optional.empty();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Optional.empty();
        }
    }

    /**
     * Queued tasks still run; new ones are refused.
     */
    public void shutDown() {
        mExecutor.shutdown();
    }

    /**
     * Queued tasks are dropped and the running one is interrupted.
     */
    public void shutDownNow() {
        mExecutor.shutdownNow();
    }

    /**
     * Shuts down and waits up to timeoutMs for the queued tasks; from the thread itself it does
     * not wait.
     */
    public void syncShutDown(int timeoutMs) {
        mExecutor.shutdown();
        if (isOperationThread()) {
            return;
        }
        try {
            if (!mExecutor.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS)) {
                Logging.w(TAG, mName + " did not finish within " + timeoutMs + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A missing result (the task timed out or failed) counts as false and is logged with the
     * given text.
     */
    public static boolean getBooleanResult(Boolean result, String timeoutMessage) {
        if (result == null) {
            Logging.w(TAG, timeoutMessage);
            return false;
        }
        return result;
    }
}
