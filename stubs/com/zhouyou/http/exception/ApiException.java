/*
 * Stand-in for RxEasyHttp's ApiException (library not served): the error a request reports.
 * The code is the HTTP status of a refused reply, or 0 when no reply came.
 */
package com.zhouyou.http.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(Throwable throwable, int code) {
        super(throwable.getMessage(), throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ApiException handleException(Throwable e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(e, 0);
    }
}
