/*
 * Holds what every background task shares: its name, the sdk handle, a silent flag, and a logger
 * and context read from the sdk once when the task is built. Its log helpers tag each message with
 * the task name.
 */
package app.task;

import android.content.Context;

import com.applovin.impl.sdk.l;
import com.applovin.impl.sdk.s;

public abstract class BaseTask implements Runnable {
    private final String taskName;
    private final s logger;
    private final Context context;
    /**
     * Only stored and exposed through isSilent; the log helpers here do not check it.
     */
    private final boolean silent;
    protected final l sdk;

    public BaseTask(String taskName, l sdk) {
        // Tasks built with this constructor are never silent.
        this(taskName, sdk, false);
    }

    public BaseTask(String taskName, l sdk, boolean silent) {
        this.taskName = taskName;
        this.sdk = sdk;
        // Logger and context are read here once and kept in final fields for the task's lifetime.
        this.logger = sdk.w();
        this.context = sdk.G();
        this.silent = silent;
    }

    protected void logDebug(String message) {
        logger.b(taskName, message);
    }

    protected void logDebug(String message, Throwable error) {
        logger.b(taskName, message, error);
    }

    protected void logInfo(String message) {
        logger.c(taskName, message);
    }

    protected void logWarning(String message) {
        logger.d(taskName, message);
    }

    protected l getSdk() {
        return sdk;
    }

    protected void logError(String message) {
        logger.e(taskName, message);
    }

    public String getTaskName() {
        return taskName;
    }

    protected Context getContext() {
        return context;
    }

    public boolean isSilent() {
        return silent;
    }
}
