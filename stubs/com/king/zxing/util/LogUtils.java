// Stand-in for zxing-lite's LogUtils (library not served): debug log lines under the tag "ZXingLite".
package com.king.zxing.util;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("ZXingLite", String.valueOf(msg));
    }
}
