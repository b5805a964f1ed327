/*
 * Stand-in for RxEasyHttp's DownloadRequest (library not served): streams the reply into
 * savePath/saveName, reporting progress whenever the whole percent changes and once more with
 * done = true at the end, then onComplete(path). A failed or cancelled download leaves no file.
 * Downloads are never cached, whatever cacheMode says.
 */
package com.zhouyou.http.request;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Streams with HttpURLConnection rather than the library's own HTTP client, so client settings
 * such as headers, interceptors or a base URL never apply; only the "update.server" property
 * redirects the request.
 */
public class DownloadRequest extends BaseRequest<DownloadRequest> {

    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    /** Calls onStart, update(...) and onComplete(path), or onError, all on the main thread. */
    public Disposable execute(DownloadProgressCallBack<?> callBack) {
        return Observable.<Runnable>create(emitter -> {
            emitter.onNext(callBack::onStart);
            String name = saveName != null ? saveName : url.substring(url.lastIndexOf('/') + 1);
            // A null savePath makes this constructor throw, and the error reaches onError with
            // code 0, unlike RxEasyHttp, which falls back to a default download folder.
            File dir = new File(savePath);
            File file = new File(dir, name);
            try {
                HttpURLConnection connection = connect();
                long total = connection.getContentLengthLong();
                long read = 0;
                dir.mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    int lastPercent = -1;
                    while ((n = in.read(buffer)) != -1) {
                        if (emitter.isDisposed()) {
                            throw new IOException("download cancelled");
                        }
                        out.write(buffer, 0, n);
                        read += n;
                        int percent = total > 0 ? (int) (read * 100 / total) : -1;
                        if (percent != lastPercent && read < total) {
                            lastPercent = percent;
                            long bytesRead = read;
                            emitter.onNext(() -> callBack.update(bytesRead, total, false));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (total >= 0 && read != total) {
                    throw new IOException("download ended after " + read + " of " + total + " bytes");
                }
                long size = read;
                emitter.onNext(() -> callBack.update(size, size, true));
            } catch (Exception e) {
                file.delete();
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(() -> callBack.onComplete(file.getPath()));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(Runnable::run, e -> callBack.onError(ApiException.handleException(e)));
    }
}
