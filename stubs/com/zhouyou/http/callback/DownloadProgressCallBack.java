/*
 * Stand-in for RxEasyHttp's DownloadProgressCallBack (library not served): a download reports
 * onStart, update(bytesRead, contentLength, done) as it goes (done is true on the last call),
 * then onComplete(path of the saved file), or onError.
 */
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onSuccess(T t) {
    }
}
