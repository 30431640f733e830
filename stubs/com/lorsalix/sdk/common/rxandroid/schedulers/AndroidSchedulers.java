package com.lorsalix.sdk.common.rxandroid.schedulers;

import io.reactivex.Scheduler;

/** Stand-in for the checkout SDK's own copy of RxAndroid's AndroidSchedulers: hands out RxAndroid's. */
public final class AndroidSchedulers {
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
