package app.ble.notify;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.battery.data.RxTimeoutHelper;
import app.common.util.AppUtils;
import app.event.Range;

import com.valdalix.charger.service.BleService;

import java.util.Arrays;
import java.util.zip.CRC32;

public class BleNotifyHandler extends b.c.a.c.e_2 {

    public final BleService service;

    public BleNotifyHandler(BleService service) {
        this.service = service;
    }

    @Override
    public void a(byte[] data) {

        Log.e("BleService", "notify     " + b.c.a.g.c_2.a(data));

        // A valid frame is 20 bytes long, starts with 0xAA and carries the CRC32 of bytes 0..15 in bytes 16..19.
        boolean accepted = false;
        if (data != null && data.length == 20 && data[0] == (byte) 0xAA) {
            // The four CRC bytes are zero-padded to eight so they can be read as a long and
            // compared with CRC32.getValue(), which always fits in 32 bits.
            byte[] crcBytes = new byte[8];
            for (int i = 0; i < crcBytes.length; i++) {
                if (i < 4) {
                    crcBytes[i] = data[i + 16];
                } else {
                    crcBytes[i] = 0;
                }
            }
            CRC32 crc32 = new CRC32();
            crc32.update(Arrays.copyOfRange(data, 0, 16));
            if (crc32.getValue() == AppUtils.bytesToLong(crcBytes)) {
                accepted = true;
            }
        }

        if (!accepted) {
            return;
        }

        // Byte 1 selects the frame type; any other type is ignored.
        switch (data[1]) {

            case 2:
                String chargerNameRaw = new String(Arrays.copyOfRange(data, 2, 16));
                // The name field holds up to 14 bytes and ends at the first zero byte; any text
                // after that zero is dropped.
                int endIndex = chargerNameRaw.indexOf(0);
                if (endIndex == -1) {
                    String chargerName = chargerNameRaw.trim();
                    service.statusEvent.name = "GTP" + chargerName;
                } else {
                    service.statusEvent.name = "GTP" + chargerNameRaw.substring(0, endIndex).trim();
                }
                break;
            case 8:
                // Bytes are signed, so raw values above 127 read as negative and fail the range
                // check. A value out of range keeps the previous setting. Percentages round down
                // to a multiple of 5, so 47 becomes 45.
                service.statusEvent.upperPercent = (((data[2] >= 0) && (data[2] <= 100)) ? data[2] / 5 * 5 : service.statusEvent.upperPercent);
                service.statusEvent.lowerPercent = (((data[3] >= 0) && (data[3] <= 100)) ? data[3] / 5 * 5 : service.statusEvent.lowerPercent);
                // Current is either 0 or 5..20.
                service.statusEvent.highCurrent = (((data[4] == 0) || ((data[4] >= 5) && (data[4] <= 20))) ? data[4] : service.statusEvent.highCurrent);
                service.statusEvent.lowCurrent = (((data[5] == 0) || ((data[5] >= 5) && (data[5] <= 20))) ? data[5] : service.statusEvent.lowCurrent);
                service.statusEvent.autoStart = (AppUtils.toFlag(data[6]));
                service.statusEvent.threshold = (((data[7] >= 60) && (data[7] <= 99)) ? data[7] : service.statusEvent.threshold);
                service.statusEvent.delay = (((data[8] >= 0) && (data[8] <= 60)) ? data[8] : service.statusEvent.delay);
                service.statusEvent.enabled = (AppUtils.toFlag(data[9]));
                service.statusEvent.hours = (((data[10] >= 1) && (data[10] <= 72)) ? data[10] : service.statusEvent.hours);
                service.statusEvent.buzzer = (AppUtils.toFlag(data[11]));
                // The interval is the two bytes 12..13, with the upper two bytes set to zero.
                int interval = AppUtils.bytesToInt(new byte[]{data[12], data[13], 0, 0}, 0);
                service.statusEvent.interval = (((interval >= 10) && (interval <= 50000)) ? interval : service.statusEvent.interval);
                service.statusEvent.reverse = (AppUtils.toFlag(data[14]));
                service.statusEvent.limit = (((data[15] >= 0) && (data[15] <= 100)) ? data[15] : service.statusEvent.limit);
                break;
            case 15:
                switch (data[2]) {
                    case 2:
                        app.charger.ui.EventBusPlaceholder.class.getClass();
                        break;
                }
                break;
        }
    }
}
