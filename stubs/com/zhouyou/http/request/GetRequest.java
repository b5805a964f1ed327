/*
 * Stand-in for RxEasyHttp's GetRequest (library not served): reads the reply body as text and
 * hands it to the callback as CacheResult.data. FIRSTCACHE answers from an in-memory cache kept
 * under cacheKey (per "update.server" setting) while the entry is younger than cacheTime seconds
 * (-1: no expiry), else from the network, and stores the reply; NO_CACHE always asks the network
 * and stores nothing.
 */
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GetRequest extends BaseRequest<GetRequest> {

    private static final Map<String, CacheEntry> CACHE = new ConcurrentHashMap<>();

    private String cacheKey;
    private long cacheTime = -1;

    public GetRequest(String url) {
        super(url);
    }

    public GetRequest cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public GetRequest cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** Calls onStart, then onSuccess and onCompleted, or onError, all on the main thread. */
    public Disposable execute(CallBack<CacheResult<String>> callBack) {
        return Observable.<Runnable>create(emitter -> {
            emitter.onNext(callBack::onStart);
            CacheResult<String> result;
            try {
                result = load();
            } catch (Exception e) {
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(() -> callBack.onSuccess(result));
            emitter.onNext(callBack::onCompleted);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(Runnable::run, e -> callBack.onError(ApiException.handleException(e)));
    }

    private CacheResult<String> load() throws Exception {
        String key = System.getProperty(EasyHttp.SERVER_PROPERTY) + " " + (cacheKey != null ? cacheKey : url);
        if (cacheMode == CacheMode.FIRSTCACHE) {
            CacheEntry entry = CACHE.get(key);
            if (entry != null && (cacheTime < 0 || System.currentTimeMillis() - entry.time <= cacheTime * 1000)) {
                return new CacheResult<>(true, entry.body);
            }
        }
        String body = fetch();
        if (cacheMode == CacheMode.FIRSTCACHE) {
            CACHE.put(key, new CacheEntry(body, System.currentTimeMillis()));
        }
        return new CacheResult<>(false, body);
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = connect();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static final class CacheEntry {
        final String body;
        final long time;

        CacheEntry(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
