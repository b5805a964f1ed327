/*
 * Stand-in for RxEasyHttp's CallBack (library not served): what a request reports, on the main
 * thread: onStart, then onSuccess and onCompleted, or onError.
 */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {

    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
