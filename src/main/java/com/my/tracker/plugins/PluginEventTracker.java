package com.my.tracker.plugins;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.tracker.a.a;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Public class for event tracking from plugins.
 */
public final class PluginEventTracker {

    @NonNull
    private final a tracker;

    /**
     * Private so instances are created only through newTracker.
     */
    private PluginEventTracker(@NonNull a tracker) {
        this.tracker = tracker;
    }

    /**
     * Creates {@link PluginEventTracker} instance.
     *
     * @param tracker the {@link a}
     * @return the {@link PluginEventTracker} instance
     */
    @NonNull
    public static PluginEventTracker newTracker(@NonNull a tracker) {
        return new PluginEventTracker(tracker);
    }

    /**
     * Defines the Single Thread Executor.
     */
    @NonNull
    private final static Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Executes target runnable in the Single Thread Executor.
     *
     * @param runnable the {@link Runnable}
     */
    @AnyThread
    public static void onBackground(@NonNull final Runnable runnable) {
        // One shared thread, so runnables from every instance run one at a time in submission
        // order.
        executor.execute(runnable);
    }

    /**
     * Passes the event with given {@code eventName}, {@code payload}, {@code needWaitForOpenInstall} and {@code needWaitForDeepLink} to the tracker.
     *
     * @param eventName            the event Name
     * @param payload              the payload
     * @param needWaitForOpenInstall flag showing whether we need to wait for openInstall or not
     * @param needWaitForDeepLink    flag showing whether we need to wait for deepLink or not
     * @param completion           the {@link Runnable}
     */
    @AnyThread
    public void trackPluginEvent(@NonNull final String eventName,
                                 @NonNull final String payload,
                                 final boolean needWaitForOpenInstall,
                                 final boolean needWaitForDeepLink,
                                 @Nullable final Runnable completion) {
        // Forwards every argument unchanged, including a null completion.
        tracker.a(eventName, payload, needWaitForOpenInstall, needWaitForDeepLink, completion);
    }
}
