/*
 * Maps whatever count arrives to an observable that fails at once with a TimerTimeoutException, so
 * the stream it is flat-mapped into ends in error.
 */
package app.battery.data;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class IntervalTimeoutMapper implements Function<Integer, ObservableSource<Long>> {

    @Override
    public ObservableSource<Long> apply(Integer count) throws Exception {
        return Observable.error(new RxTimeoutHelper.TimerTimeoutException("interval time out"));
    }
}
