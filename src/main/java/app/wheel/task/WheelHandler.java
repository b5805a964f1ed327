/*
 * Handles wheel messages on the handler's thread: code 1000 redraws the view, 2000 calls
 * smoothScroll with 2, and 3000 posts the selection notification 200 ms later, but only when a
 * listener is set.
 */
package app.wheel.task;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

import app.wheel.callback.SelectedItemNotifier;

public final class WheelHandler extends Handler {
    public final WheelView wheelView;

    public WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate();
                // Any other message code is ignored.
                return;
            case 2000:
                wheelView.smoothScroll(2);
                return;
            case 3000:
                if (wheelView.onItemSelectedListener != null) {
                    wheelView.postDelayed(new SelectedItemNotifier(wheelView), 200L);
                }
                return;
        }
    }
}
