// Stand-in for Google Play services' Task: an already finished operation (a result or an exception);
// listeners added to it are called at once on the calling thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final boolean successful;
    private final TResult result;
    private final Exception exception;

    private Task(boolean successful, TResult result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    /** A task that succeeded with result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<T>(true, result, null);
    }

    /** A task that failed with exception. */
    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        return new Task<T>(false, null, exception);
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The result; throws IllegalStateException (caused by the failure) when the task failed. */
    public TResult getResult() {
        if (!successful) {
            // The library throws RuntimeExecutionException for a failed task, so callers catching
            // that will miss this IllegalStateException.
            throw new IllegalStateException("Task failed: " + exception, exception);
        }
        return result;
    }

    /**
     * The result; when the task failed with an exception of exceptionType that exception is thrown,
     * any other failure throws IllegalStateException.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (!successful && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    /** The failure, or null when the task succeeded. */
    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // The listener runs at once on the calling thread, where the library calls back on the
        // main thread.
        listener.onComplete(this);
        return this;
    }

    /** Like addOnCompleteListener, but the listener is dropped when the activity is already destroyed. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // This is checked only when the listener is added. The library also drops the listener
        // when the activity stops later.
        if (activity.isDestroyed()) {
            return this;
        }
        listener.onComplete(this);
        return this;
    }

    /** Calls the listener with the result when the task succeeded; nothing when it failed. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }
}
