/*
 * Runnable that reports the wheel's current item to its selection listener, reading the index when
 * it runs rather than when it is posted.
 */
package app.wheel.callback;

import com.contrarywind.view.WheelView;

public class SelectedItemNotifier implements Runnable {
    public final WheelView wheelView;

    public SelectedItemNotifier(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public void run() {
        wheelView.onItemSelectedListener.onItemSelected(wheelView.getCurrentItem());
    }
}
