/*
 * Stand-in for RxEasyHttp's EasyHttp (library not served): GET requests and file downloads over
 * HttpURLConnection, run on Schedulers.io() with their callbacks on the main thread.
 * The system property "update.server" (for example http://127.0.0.1:8080), when set, replaces the
 * scheme, host and port of every request URL; the path and query stay as the app wrote them.
 */
package com.zhouyou.http;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

public final class EasyHttp {

    /** Name of the system property that points request URLs at another server. */
    public static final String SERVER_PROPERTY = "update.server";

    private EasyHttp() {
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    /** Stops a request started by execute; its callbacks are not called any more. */
    public static void cancelSubscription(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
