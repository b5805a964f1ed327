/*
 * Stand-in for RxEasyHttp's request base (library not served): the URL, the cache mode and the
 * connection, with the host taken from the "update.server" property when it is set.
 */
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** Opens a GET connection; a reply other than 2xx fails with its status as the code. */
    protected HttpURLConnection connect() throws IOException, ApiException {
        URL target = new URL(url);
        String server = System.getProperty(EasyHttp.SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            URL base = new URL(server);
            target = new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            String message = connection.getResponseMessage();
            connection.disconnect();
            throw new ApiException(new IOException("HTTP " + status + " " + message + ": " + target), status);
        }
        return connection;
    }
}
