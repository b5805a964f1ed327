// Stand-in for zxing-lite's OnCaptureCallback (library not served): gets the decoded text; true means
// the callback handled it, false lets the capture screen return it as its result.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
