/*
 * Interval callback that sends one byte array to the BLE service on every tick. It posts DataBlock
 * events to the EventBus: 13 at start, 14 on error and 15 on completion, each carrying the same
 * array. Cancel and last tick do nothing.
 */
package app.ble.notify;

import android.util.Log;

import app.battery.data.RxTimeoutHelper;
import app.event.DataBlock;

import com.valdalix.charger.service.BleService;

import org.greenrobot.eventbus.EventBus;

public class BleSendCallback implements RxTimeoutHelper.IntervalCallback {

    public final BleService service;
    public final byte[] data;

    public BleSendCallback(BleService service, byte[] data) {
        this.service = service;
        this.data = data;
    }

    @Override
    public void onStart() {
        EventBus.getDefault().post(new DataBlock(13, data));
    }

    @Override
    public void onTick(long tick) {
        BleService.writeData(service, data);
    }

    @Override
    public void onCancel() {}

    @Override
    public void onLastTick() {}

    @Override
    public void onError(Throwable e) {
        // String.valueOf turns a null message into the text "null" before logging it.
        Log.e("BleService", String.valueOf(e.getMessage()));
        EventBus.getDefault().post(new DataBlock(14, data));
    }

    @Override
    public void onComplete() {
        EventBus.getDefault().post(new DataBlock(15, data));
    }
}
