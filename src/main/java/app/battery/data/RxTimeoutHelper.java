/*
 * Runs one Rx timer at a time with callbacks on the Android main thread. A run is either a counted
 * interval that ends in a timeout error after a final delay, or a one-shot timer that fails with
 * TimerTimeoutException. The live subscription is kept in disposable and its callback in
 * activeCallback, so starting again disposes the old run and tells its callback onCancel.
 * complete() ends a run early through stopSubject and takeUntil, which delivers onComplete instead
 * of an error, while cancelTimer() disposes the run without calling any callback.
 */
package app.battery.data;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Rx超时工具类
 */
public class RxTimeoutHelper {

    /**
     * Assigned in onSubscribe of the current run and read by the next start, cancelTimer and
     * complete to decide whether a run is active.
     */
    public Disposable disposable;
    /**
     * Recreated on every start, so complete() only reaches the newest run.
     */
    public PublishSubject<Integer> stopSubject;
    /** The callback of the timer that disposable holds; a start that replaces it tells it onCancel. */
    public Object activeCallback;

    /**
     * 启动定时器
     *
     * @param delay          定时器首次执行延迟
     * @param period         定时器执行间隔
     * @param count          定时器执行次数
     * @param lastTickDelay  定时固定最后一次tick执行间隔
     * @param callback       定时器回调
     */
    public void startInterval(long delay, long period, int count, long lastTickDelay, final IntervalCallback callback) {
        // Restarting disposes the running timer and reports onCancel to the callback it replaces.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            if (activeCallback instanceof IntervalCallback) {
                ((IntervalCallback) activeCallback).onCancel();
            } else if (activeCallback instanceof TimerCallback) {
                ((TimerCallback) activeCallback).onCancel();
            }
        }
        // Stored before subscribing so that a later start can send this run's callback onCancel.
        activeCallback = callback;
        stopSubject = PublishSubject.create();
        // take(count + 1) yields ticks 0 through count; for count 3 the callback gets onTick 0, 1
        // and 2, then onLastTick, then onError after lastTickDelay.
        Observable.interval(delay, period, TimeUnit.MILLISECONDS)
                .take(count + 1).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Long tick) throws Exception {
                        // The last tick is not passed to onTick; the delayed stream it returns
                        // fails through IntervalTimeoutMapper, so an interval that is not stopped
                        // ends in onError with TimerTimeoutException, never onComplete. With count
                        // 0 the first tick is already the last.
                        if (tick == count) {
                            // 最后一次tick
                            if (callback != null) {
                                callback.onLastTick();
                            }
                            return Observable.just(count)
                                    .delay(lastTickDelay, TimeUnit.MILLISECONDS)
                                    .flatMap(new IntervalTimeoutMapper())
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else {
                            return Observable.just(tick);
                        }
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .takeUntil(stopSubject)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onStart runs before disposable points at this run, so cancelTimer or
                        // complete called from inside onStart has no effect on it.
                        if (callback != null) {
                            callback.onStart();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        if (callback != null) {
                            callback.onTick((Long) o);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Disposing after a terminal event marks the run as finished, so
                        // complete() does nothing and a later start sends no onCancel.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * 启动超时定时器
     *
     * @param timeout 超时时间
     * @param callback 超时回调
     */
    public void startTimeout(long timeout, TimerCallback callback) {
        // Same replacement rule as startInterval: an active timer of either kind is disposed and
        // its callback receives onCancel.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            if (activeCallback instanceof IntervalCallback) {
                ((IntervalCallback) activeCallback).onCancel();
            } else if (activeCallback instanceof TimerCallback) {
                ((TimerCallback) activeCallback).onCancel();
            }
        }
        activeCallback = callback;
        stopSubject = PublishSubject.create();
        // The timer's single value is turned into TimerTimeoutException, so onError fires after
        // timeout milliseconds unless complete() ends the run first; onNext never receives a
        // value.
        Observable.timer(timeout, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Long tick) throws Exception {
                        return Observable.error(new TimerTimeoutException("timer out"));
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .takeUntil(stopSubject)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Unlike startInterval, disposable is assigned before onStart, so complete
                        // or cancelTimer called from onStart acts on this run.
                        disposable = d;
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }

                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete();
                        }

                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                    }
                });
    }

    /**
     * 取消定时器
     */
    public void cancelTimer() {
        // Clears disposable without notifying any callback, so the next start finds nothing to
        // cancel and sends no onCancel.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 定时器退出
     */
    public void complete() {
        // Acts only while a run is active, which also means stopSubject has been created;
        // completing it makes takeUntil end the run, and the callback receives onComplete.
        if (disposable != null && !disposable.isDisposed()) {
            stopSubject.onComplete();
        }
    }

    /**
     * 定时器回调接口
     */
    public interface TimerCallback {
        void onStart();

        void onComplete();

        void onError(Throwable throwable);

        /**
         * Called only when a later start replaces a run that is still active; cancelTimer and
         * complete never trigger it.
         */
        void onCancel();
    }

    /**
     * 多次执行定时器回调接口
     */
    public interface IntervalCallback {
        void onStart();

        /**
         * 定时器tick callback
         * @param tick 当前tick序号
         */
        void onTick(long tick);

        /**
         * Reached only when complete() stops the run, since an interval left to finish ends in
         * onError.
         */
        void onComplete();

        /**
         * 定时器最后一次tick callback
         */
        void onLastTick();

        void onError(Throwable throwable);

        /**
         * Called only when a later start replaces this interval while it is still active.
         */
        void onCancel();
    }

    /**
     * Timer超时异常
     */
    public static class TimerTimeoutException extends Throwable {

        /**
         * Extends Throwable rather than Exception; both start methods report timeouts with this
         * type.
         */
        public TimerTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * 定时器超时异常
     */
    public static class IntervalTimeoutException extends Throwable {

        public IntervalTimeoutException(String message) {
            super(message);
        }
    }
}
