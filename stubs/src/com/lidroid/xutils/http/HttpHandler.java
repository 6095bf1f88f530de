// Stand-in for xUtils 2 (com.lidroid.xutils): handle of a running request, lets the caller cancel it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        // Only sets the flag that the worker checks, while xUtils also aborts the running request
        // and calls onCancelled.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
