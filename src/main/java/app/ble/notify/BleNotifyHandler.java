/*
 * Checks each notification from the charger and turns it into updates on the service's shared
 * state objects. A frame passes only if its length, start byte and CRC32 match. Byte 1 then picks
 * one of six frame types, and the branch writes fields into chargerState, chargingInfo,
 * deviceVersion or deviceSetting. It posts that same object on the default EventBus. Reply frames
 * also complete service.commandTimer. Type 15 instead drives the firmware transfer: it starts the
 * MD5 check, sends the next packet, or completes frameTimer.
 */
package app.ble.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ble.log.HexUtils;
import core.util.common.AppUtils;

import com.clj.fastble.callback.BleNotifyCallback;
import com.valdalix.charger.service.BleService;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.zip.CRC32;

public class BleNotifyHandler extends BleNotifyCallback {

    /**
     * The handler keeps no state of its own. Every decoded value lands in objects owned by this
     * service, so what it posts is the service's current, merged view.
     */
    public final BleService service;

    public BleNotifyHandler(BleService service) {
        this.service = service;
    }

    @Override
    public void onCharacteristicChanged(byte[] data) {

        // Logs every notification before any check, so frames that are later rejected still show
        // up in the log.
        Log.e("BleService", "notify     " + HexUtils.bytesToHex(data));

        // A valid frame is 20 bytes long, starts with 0xAA and carries the CRC32 of bytes 0..15 in bytes 16..19.
        boolean accepted = false;
        // The null and length checks come first, so the fixed indexes below stay inside the array.
        // The cast is needed because Java bytes are signed: without it, data[0] would be compared
        // as -86 against 170 and never match.
        if (data != null && data.length == 20 && data[0] == (byte) 0xAA) {
            // The four CRC bytes are widened to the eight bytes bytesToLong reads, and the four
            // extra bytes are zero.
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
            // CRC32.getValue returns the unsigned 32-bit checksum held in a long, so it is
            // compared against the long built above.
            if (crc32.getValue() == AppUtils.bytesToLong(crcBytes)) {
                accepted = true;
            }
        }

        // A rejected frame is dropped silently: no event is posted and no timer is completed.
        if (!accepted) {
            return;
        }

        // A type byte with no matching case falls through the switch and changes nothing.
        switch (data[1]) {

            case 1:
                // State: 2 chargerState (0 idle, 1 charging), 3 powerMode, 4 errorCode, 5..6
                // currentVoltage (mV). It answers a program start or stop.
                service.chargerState.chargerState = data[2];
                service.chargerState.powerMode = data[3];
                service.chargerState.errorCode = data[4];
                // Each two-byte field is padded with two zero bytes to fill the four bytes that
                // bytesToInt reads from offset 0.
                service.chargerState.currentVoltage = AppUtils.bytesToInt(new byte[]{data[5], data[6], 0, 0}, 0);
                // Completing the command timer marks the pending start or stop command as answered
                // before the new state is posted.
                service.commandTimer.complete();
                EventBus.getDefault().post(service.chargerState);
                break;
            case 3:
                // Charging: 2 batteryType, 3 batteryCell, 4 chargeMode, 5 chargeStatus, 6
                // percent, 7 cycleCount, 8 chargerTemperature (signed, -1 = none), 9..10
                // chargeCurrent (mA), 11..12 totalVoltage (mV), 13..14 capacity (mAh).
                service.chargingInfo.batteryType = data[2];
                service.chargingInfo.batteryCell = data[3];
                service.chargingInfo.chargeMode = data[4];
                service.chargingInfo.chargeStatus = data[5];
                service.chargingInfo.percent = data[6];
                service.chargingInfo.cycleCount = data[7];
                service.chargingInfo.chargerTemperature = data[8];
                service.chargingInfo.chargeCurrent = AppUtils.bytesToInt(new byte[]{data[9], data[10], 0, 0}, 0);
                service.chargingInfo.totalVoltage = AppUtils.bytesToInt(new byte[]{data[11], data[12], 0, 0}, 0);
                service.chargingInfo.capacity = AppUtils.bytesToInt(new byte[]{data[13], data[14], 0, 0}, 0);
                EventBus.getDefault().post(service.chargingInfo);
                break;
            case 4:
                // Cells: 2..3 chargeSecond, 4..15 six cell voltages (mV, two bytes each).
                service.chargingInfo.chargeSecond = AppUtils.bytesToInt(new byte[]{data[2], data[3], 0, 0}, 0);
                service.chargingInfo.voltageCell1 = AppUtils.bytesToInt(new byte[]{data[4], data[5], 0, 0}, 0);
                service.chargingInfo.voltageCell2 = AppUtils.bytesToInt(new byte[]{data[6], data[7], 0, 0}, 0);
                service.chargingInfo.voltageCell3 = AppUtils.bytesToInt(new byte[]{data[8], data[9], 0, 0}, 0);
                service.chargingInfo.voltageCell4 = AppUtils.bytesToInt(new byte[]{data[10], data[11], 0, 0}, 0);
                service.chargingInfo.voltageCell5 = AppUtils.bytesToInt(new byte[]{data[12], data[13], 0, 0}, 0);
                service.chargingInfo.voltageCell6 = AppUtils.bytesToInt(new byte[]{data[14], data[15], 0, 0}, 0);
                // This branch sets the flag, and nothing in this handler clears it, so it stays
                // true after the first cell frame.
                service.chargingInfo.needShowPerVoltage = true;
                // Types 3 and 4 post the same chargingInfo object, so subscribers see fields from
                // both frames combined.
                EventBus.getDefault().post(service.chargingInfo);
                break;
            case 5:
                // Version: 2..3 versionInt, 4..15 versionStr (ASCII, zero-padded).
                service.deviceVersion.versionInt = AppUtils.bytesToInt(new byte[]{data[2], data[3], 0, 0}, 0);
                // new String without a charset decodes with the platform default charset.
                String version = new String(Arrays.copyOfRange(data, 4, 16));
                // The string is cut at the first NUL, so 'A','B' followed by ten zero bytes gives
                // "AB". With no NUL, all twelve bytes are kept.
                service.deviceVersion.versionStr = version.indexOf(0) == -1 ? version : version.substring(0, version.indexOf(0));
                EventBus.getDefault().post(service.deviceVersion);
                break;
            case 2:
                // Name: 2..15, zero-padded. It answers a rename.
                String chargerNameRaw = new String(Arrays.copyOfRange(data, 2, 16));
                // The name is cut at the first NUL, then trimmed and prefixed, so "Home" followed
                // by zero bytes becomes "GTPHome".
                int endIndex = chargerNameRaw.indexOf(0);
                if (endIndex == -1) {
                    service.deviceSetting.name = "GTP" + chargerNameRaw.trim();
                } else {
                    service.deviceSetting.name = "GTP" + chargerNameRaw.substring(0, endIndex).trim();
                }
                service.commandTimer.complete();
                EventBus.getDefault().post(service.deviceSetting);
                break;
            case 8:
                // Settings: 2..15 in SettingFragment.sendSettings' order. It answers a change.
                // Bytes are signed, so raw values above 127 read as negative and fail the range
                // check. A value out of range keeps the previous setting. Percentages round down
                // to a multiple of 5, so 47 becomes 45.
                service.deviceSetting.lipoVoltage = (((data[2] >= 0) && (data[2] <= 100)) ? data[2] / 5 * 5 : service.deviceSetting.lipoVoltage);
                service.deviceSetting.lihvVoltage = (((data[3] >= 0) && (data[3] <= 100)) ? data[3] / 5 * 5 : service.deviceSetting.lihvVoltage);
                // Delta-V is either 0 or 5..20.
                service.deviceSetting.niMhDtv = (((data[4] == 0) || ((data[4] >= 5) && (data[4] <= 20))) ? data[4] : service.deviceSetting.niMhDtv);
                service.deviceSetting.niCdDtv = (((data[5] == 0) || ((data[5] >= 5) && (data[5] <= 20))) ? data[5] : service.deviceSetting.niCdDtv);
                service.deviceSetting.temSwitch = (AppUtils.toFlag(data[6]));
                // Each raw byte is range-checked separately. Here an out-of-range temperature,
                // such as 50, leaves tem unchanged.
                service.deviceSetting.tem = (((data[7] >= 60) && (data[7] <= 99)) ? data[7] : service.deviceSetting.tem);
                service.deviceSetting.nixxCycleInterval = (((data[8] >= 0) && (data[8] <= 60)) ? data[8] : service.deviceSetting.nixxCycleInterval);
                service.deviceSetting.protectSwitch = (AppUtils.toFlag(data[9]));
                service.deviceSetting.protectTime = (((data[10] >= 1) && (data[10] <= 72)) ? data[10] : service.deviceSetting.protectTime);
                service.deviceSetting.capacitySwitch = (AppUtils.toFlag(data[11]));
                // The capacity is the two bytes 12..13, with the upper two bytes set to zero.
                int capacity = AppUtils.bytesToInt(new byte[]{data[12], data[13], 0, 0}, 0);
                // The capacity is accepted only within 10..50000, so 5 or 60000 keep the old
                // capacity.
                service.deviceSetting.capacity = (((capacity >= 10) && (capacity <= 50000)) ? capacity : service.deviceSetting.capacity);
                service.deviceSetting.beepSwitch = (AppUtils.toFlag(data[14]));
                service.deviceSetting.inputVoltage = (((data[15] >= 0) && (data[15] <= 100)) ? data[15] : service.deviceSetting.inputVoltage);
                service.commandTimer.complete();
                EventBus.getDefault().post(service.deviceSetting);
                break;
            case 15:
                // Firmware: byte 2 = 2 ready for the file (answers 0x11), 3 frame received, 4 file
                // complete.
                switch (data[2]) {
                    // The device is ready, so the firmware file path and MD5 stored earlier in the
                    // "config" preferences are read back. Both default to an empty string when
                    // missing. FirmwareSubscriber receives the result of the MD5 check together
                    // with the path.
                    case 2:
                        service.commandTimer.complete();
                        SharedPreferences config = service.getSharedPreferences("config", Context.MODE_PRIVATE);
                        String firmwarePath = config.getString("FirmwarePath", "");
                        AppUtils.checkFileMd5(firmwarePath, config.getString("FirmwareMD5", ""))
                                .subscribe(new FirmwareSubscriber(service, firmwarePath));
                        break;
                    case 3:
                        // Each frame acknowledgement triggers the next packet, so the transfer
                        // advances one frame per reply.
                        service.sendNextPacket(true);
                        break;
                    case 4:
                        // Completion of the whole file completes frameTimer, not commandTimer. Any
                        // other sub-code is ignored.
                        service.frameTimer.complete();
                        break;
                }
                break;
        }
    }
}
