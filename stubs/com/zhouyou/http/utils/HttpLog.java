/*
 * Stand-in for RxEasyHttp's HttpLog (library not served): logs under the tag "RxEasyHttp".
 */
package com.zhouyou.http.utils;

import android.util.Log;

public final class HttpLog {

    private HttpLog() {
    }

    public static void e(String message) {
        Log.e("RxEasyHttp", message);
    }
}
