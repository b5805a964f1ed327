/*
 * Drives BleService's notify callback with 20-byte charger frames built here and checksummed with
 * AppUtils.addChecksum, then checks the service's model objects and the events collected from
 * EventBus. Tests cover range checks on settings, the rejection of frames with a bad checksum,
 * header or length, little-endian numbers and text, and the RSSI, advert and name filtering done
 * by the scan callback. Each test creates a fresh service with default models and unregisters and
 * destroys it afterwards.
 */
package app.ble.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.charger.model.BatteryPack;
import app.charger.model.ChargerState;
import app.charger.model.ChargingInfo;
import app.charger.model.DeviceSetting;
import app.charger.model.DeviceVersion;

import com.clj.fastble.data.BleDevice;
import com.valdalix.charger.MyApplication;
import com.valdalix.charger.service.BleService;

import core.util.common.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.charger.Charger;

/** The rules BleService's notify handler and scan callback apply to what the charger sends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MyApplication.class)
public class FrameRulesTest {
    /**
     * Each event posted on the default bus that one of the five subscribers receives; tests count
     * these to know how many frames led to a post.
     */
    final List<Object> posted = new ArrayList<>();
    ServiceController<BleService> controller;
    BleService service;

    @Subscribe
    public void on(DeviceSetting e) { posted.add(e); }
    @Subscribe
    public void on(ChargerState e) { posted.add(e); }
    @Subscribe
    public void on(ChargingInfo e) { posted.add(e); }
    @Subscribe
    public void on(DeviceVersion e) { posted.add(e); }
    @Subscribe
    public void on(BatteryPack e) { posted.add(e); }

    @Before
    public void setUp() {
        // The model fields are replaced after create so that every test starts from default
        // values.
        controller = Robolectric.buildService(BleService.class).create();
        service = controller.get();
        // What BleConnectionCallback gives each new connection.
        service.deviceSetting = new DeviceSetting();
        service.chargerState = new ChargerState();
        service.chargingInfo = new ChargingInfo();
        service.deviceVersion = new DeviceVersion();
        // Registers the five subscribers on the default bus; tearDown unregisters them so they do
        // not collect events in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    /** A charger frame: 0xAA, type, the bytes from byte 2, CRC32 in 16..19. */
    static byte[] frame(int type, int... bytes) {
        // Payload bytes go from index 2, so at most 14 fit before the checksum at 16; the unused
        // bytes stay zero.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) type;
        for (int i = 0; i < bytes.length; i++) frame[2 + i] = (byte) bytes[i];
        AppUtils.addChecksum(frame);
        return frame;
    }

    void receive(byte[] frame) {
        service.notifyCallback.onCharacteristicChanged(frame);
    }

    @Test
    public void settingsInRangeAreKeptPercentagesRoundedToFive() {
        // In-range settings are stored, except 47, which is stored as 45.
        receive(frame(8, 47, 100, 0, 20, 1, 60, 60, 0, 72, 1, 10, 0, 0, 100));
        DeviceSetting s = service.deviceSetting;
        assertEquals(45, s.lipoVoltage);
        assertEquals(100, s.lihvVoltage);
        assertEquals(0, s.niMhDtv);
        assertEquals(20, s.niCdDtv);
        assertEquals(60, s.tem);
        assertEquals(60, s.nixxCycleInterval);
        assertEquals(72, s.protectTime);
        assertEquals(10, s.capacity);
        assertEquals(100, s.inputVoltage);
        assertTrue(s.temSwitch && s.capacitySwitch);
        assertFalse(s.protectSwitch || s.beepSwitch);

        // Every value out of its range (200 is a negative byte): the previous ones stay, switches follow.
        receive(frame(8, 101, 200, 4, 21, 0, 59, 61, 1, 0, 0, 0x51, 0xC3, 1, 101));
        // Joined into one string so a single assertion shows every value at once.
        assertEquals("45 100 0 20 60 60 72 10 100", s.lipoVoltage + " " + s.lihvVoltage + " " + s.niMhDtv + " "
                + s.niCdDtv + " " + s.tem + " " + s.nixxCycleInterval + " " + s.protectTime + " " + s.capacity + " " + s.inputVoltage);
        assertFalse(s.temSwitch || s.capacitySwitch);
        assertTrue(s.protectSwitch && s.beepSwitch);
        // Both settings frames are posted, even the one whose values were all rejected.
        assertEquals(2, posted.size());
    }

    @Test
    public void frameWithBadCrcChangesNothing() {
        // Four rejected inputs: a flipped checksum bit, a flipped top bit of the last checksum
        // byte, a wrong header with a correct checksum, and a frame one byte short.
        byte[] state = frame(1, 1, 0, 0, 0xE0, 0x2E);
        state[16] ^= 1;
        byte[] settings = frame(8, 20);
        settings[19] ^= (byte) 0x80;
        byte[] command = frame(1, 1);
        // The header is changed and the checksum is then recomputed, so the header is the only
        // fault.
        command[0] = (byte) 0xBB;
        AppUtils.addChecksum(command);
        receive(state);
        receive(settings);
        receive(command);
        receive(java.util.Arrays.copyOf(frame(1, 1), 19));
        assertTrue(posted.isEmpty());
        // Both models still hold defaults; 50 is DeviceSetting's starting lipoVoltage.
        assertEquals(0, service.chargerState.chargerState);
        assertEquals(50, service.deviceSetting.lipoVoltage);
    }

    @Test
    public void numbersAndTextReadAsTheChargerWritesThem() {
        // One 0xFF byte is read as a signed -1 temperature, the pair 0xFF 0xFF as an unsigned
        // current of 0xFFFF, and 0x34 0x12 as 0x1234, low byte first.
        receive(frame(3, 0, 2, 1, 0, 40, 0, 0xFF, 0xFF, 0xFF, 0x34, 0x12, 0, 0));
        assertEquals(-1, service.chargingInfo.chargerTemperature);
        assertEquals(0xFFFF, service.chargingInfo.chargeCurrent);
        assertEquals(0x1234, service.chargingInfo.totalVoltage);
        // 0x02 then 0x01 gives 0x0102, low byte first, and the bytes after the number are read as
        // text.
        receive(frame(5, 0x02, 0x01, 'V', '1'));
        assertEquals(0x0102, service.deviceVersion.versionInt);
        assertEquals("V1", service.deviceVersion.versionStr);
        // Name text stops at the first zero byte, so 'x' is dropped, and "GTP" is put in front.
        receive(frame(2, 'A', 'b', 0, 'x'));
        assertEquals("GTPAb", service.deviceSetting.name);
        // All 14 payload bytes used as text are kept.
        receive(frame(2, 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N'));
        assertEquals("GTPABCDEFGHIJKLMN", service.deviceSetting.name);
    }

    BleDevice seen(Charger charger) {
        // Builds the scan result the callback receives from a Charger's mac, advertised name, RSSI
        // and scan record.
        return new BleDevice(charger.mac, charger.advertisedName(), charger.rssi, charger.scanRecord());
    }

    @Test
    public void scanListsOnlyChargersAboveMinus90WithTheirAdvert() {
        Charger good = new Charger("11:22:33:44:55:66", "A");
        // -90 is kept while -91 is not, so the limit includes -90.
        good.rssi = -90;
        Charger weak = new Charger("11:22:33:44:55:77", "B");
        weak.rssi = -91;
        Charger wrongAdvert = new Charger("11:22:33:44:55:88", "C");
        wrongAdvert.advertValid = false;
        BleDevice badCheck = seen(new Charger("11:22:33:44:55:99", "D"));
        // Changing byte 11 of an otherwise valid record makes its check fail.
        badCheck.getScanRecord()[11]++;
        // A valid record under a different name must still be rejected.
        BleDevice otherName = new BleDevice("11:22:33:44:55:AA", "XYZ", -50, good.scanRecord());

        for (BleDevice device : new BleDevice[]{seen(good), seen(weak), seen(wrongAdvert), badCheck, otherName}) {
            service.scanCallback.onScanning(device);
        }
        // Only the charger that passed every check is listed, and the list is posted once.
        assertEquals(java.util.Set.of(good.mac), service.rssiFilter.devices.keySet());
        assertEquals(1, posted.size());

        // The listed charger grows weak: it leaves the list, and the list is posted again.
        good.rssi = -95;
        // A listed charger that is seen again below the limit is removed.
        service.scanCallback.onScanning(seen(good));
        assertTrue(service.rssiFilter.devices.isEmpty());
        assertEquals(2, posted.size());
    }
}
