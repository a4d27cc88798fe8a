// Stand-in for Play Core's Task: already finished with a result or an exception; listeners run on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T m_result;
    private final Exception m_exception;

    public Task(T result, Exception exception) {
        m_result = result;
        m_exception = exception;
    }

    public boolean isSuccessful() { return m_exception == null; }

    public T getResult() { return m_result; }

    public Exception getException() { return m_exception; }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
