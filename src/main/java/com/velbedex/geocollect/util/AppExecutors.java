package com.velbedex.geocollect.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executors shared by the local data sources: disk work runs on one background thread, callbacks
 * on the main thread.
 */
public class AppExecutors {
    private final Executor mDiskIO;

    private final Executor mMainThread;

    public AppExecutors() {
        mDiskIO = new DiskIOThreadExecutor();
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mMainThread = mainThreadHandler::post;
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
