/*
 * Turns a fling into momentum scrolling. Any running wheel task is cancelled first, then a
 * WheelScrollTask seeded with the vertical velocity is scheduled at once and every 5 ms on the
 * wheel's executor, and the fling is reported as consumed.
 */
package app.wheel.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.contrarywind.view.WheelView;

import app.wheel.task.WheelScrollTask;

import java.util.concurrent.TimeUnit;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView wheelView;

    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.cancelFuture();
        wheelView.mFuture = wheelView.mExecutor.scheduleWithFixedDelay(new WheelScrollTask(wheelView, velocityY), 0, 5, TimeUnit.MILLISECONDS);
        return true;
    }
}
