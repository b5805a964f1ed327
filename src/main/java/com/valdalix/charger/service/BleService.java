/*
 * Runs as a long-lived Android service that owns the Bluetooth LE link to a charger through the
 * FastBle BleManager singleton and talks to the rest of the app over EventBus. Incoming Packet
 * events drive scanning, connecting, command sends and a file transfer, and results go back out as
 * DataBlock, Command, Range and BatteryPack posts. A MAC saved in the "config" preferences starts
 * an automatic reconnect scan when the service is created and again whenever the adapter turns on.
 * A file transfer loads a queue of frames, writes the head frame with sendNextPacket and arms
 * frameTimer on each call. The public fields hold the state, and each callback object is handed
 * this service.
 */
package com.valdalix.charger.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.scan.BleScanner;

import com.valdalix.charger.ScanActivity;
import app.ble.notify.BleNotifyHandler;
import app.ble.notify.BleConnectionCallback;
import app.ble.notify.BleSendCallback;
import core.util.common.AppUtils;
import app.event.Command;
import app.event.DataBlock;
import app.event.Packet;
import app.event.Range;
import app.charger.model.BatteryPack;
import app.charger.model.ChargerState;
import app.charger.model.ChargingInfo;
import app.charger.model.DeviceSetting;
import app.charger.model.DeviceVersion;
import app.battery.data.PacketLoadTask;
import app.battery.data.RxTimeoutHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleService extends Service {
    public final static int DEFAULT_FLAG = 0x00;

    /**
     * MAC read from the "ConnectDevice" preference. An empty string means none is saved, and
     * startScan returns without scanning for it.
     */
    public String connectDevice;
    /**
     * Only Packet types 7 and 8 change this value. While it is 8, the starting value, startScan's
     * failure paths also post Command(8).
     */
    public int connectStatus = 8;

    /**
     * Set only by type 4 Packets that carry a non-null path, and passed to PacketLoadTask by
     * loadDeviceFile.
     */
    public String firmwarePath;

    public Handler mainHandler;
    public BleScanCallback scanCallback;
    public BleGattCallback connectCallback;
    public BleWriteCallback writeCallback;
    /**
     * Frames loaded by loadDeviceFile; the head is the frame being written. It stays null until a
     * load succeeds, and sendNextPacket returns at once while it is null or empty.
     */
    public Queue<byte[]> writeQueue;
    public boolean writeFailed;
    /**
     * Progress is sentPackets * 100 / totalPackets in integer division, so frame 50 of 200 reports
     * 25.
     */
    public int totalPackets;
    public int sentPackets;

    public SharedPreferences preferences;
    public BluetoothStateReceiver stateReceiver;
    public CompositeDisposable disposables;
    public RxTimeoutHelper commandTimer;
    public RxTimeoutHelper connectTimer;
    public RxTimeoutHelper writeTimer;
    public RxTimeoutHelper frameTimer;

    public BleNotifyCallback notifyCallback;
    public RxTimeoutHelper notifyTimer;

    /**
     * Every Packet received is stored here before it is dispatched.
     */
    public Packet lastEvent;
    public byte[] currentPacket;
    public boolean autoReconnect;
    public ChargerState chargerState;

    public ChargingInfo chargingInfo;
    public DeviceSetting deviceSetting;
    public DeviceVersion deviceVersion;

    public BatteryPack rssiFilter;
    public BleDevice device;

    /**
     * Both write paths skip the BLE write while this is true.
     */
    public boolean writeInProgress = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // init must come before the configuration below and before any scan, including the one
        // that startScan may begin later in onCreate.
        BleManager.getInstance().init(getApplication());
        // FastBle settings: one reconnect attempt after 5000 ms, writes split into 20-byte chunks,
        // a 10 s connect timeout, a 5 s operation timeout and at most one connected device.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000)
                .setMaxConnectCount(1);

        // Only a state change with existingEntry false is broadcast; -90 is passed to BatteryPack as
        // its threshold.
        rssiFilter = new BatteryPack(
                new BatteryPack.PackMarker() {
                    @Override
                    public void onStateChanged(boolean existingEntry, boolean changed) {
                        if (!existingEntry) {
                            EventBus.getDefault().post(rssiFilter);
                        }
                    }
                },
                -90);
        // From here on, posted Packet events reach onMessageEvent on the main thread.
        EventBus.getDefault().register(this);

        // Each callback object receives this service. startScan also forwards its connect events
        // to connectCallback.
        scanCallback = new app.ble.notify.BleScanCallback(this);
        connectCallback = new BleConnectionCallback(this);
        writeCallback = new app.ble.notify.BleWriteCallback(this);
        notifyCallback = new BleNotifyHandler(this);

        disposables = new CompositeDisposable();
        commandTimer = new RxTimeoutHelper();
        connectTimer = new RxTimeoutHelper();
        writeTimer = new RxTimeoutHelper();
        frameTimer = new RxTimeoutHelper();
        notifyTimer = new RxTimeoutHelper();

        stateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED
        );
        // Adapter on/off broadcasts reach BluetoothStateReceiver until onDestroy unregisters it.
        registerReceiver(stateReceiver, filter);

        preferences = getSharedPreferences("config", MODE_PRIVATE);
        connectDevice = preferences.getString("ConnectDevice", "");

        // A saved MAC starts a reconnect scan; with none, the user is sent to ScanActivity
        // to pick a device.
        if (!connectDevice.equals("")) {
            startScan(connectDevice, false);
        } else {
            Intent scanIntent = new Intent(this, ScanActivity.class);
            scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(scanIntent);
        }
        // The handler is created last, and onDestroy clears its queued callbacks and messages.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and its reconnect scan again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("BleService", "onDestroy");
        // A running scan is stopped before BleManager is destroyed, so no scan outlives the
        // manager.
        BleScanner scanner = BleScanner.getInstance();
        if (scanner != null && scanner.getScanState() != BleScanState.STATE_IDLE) {
            scanner.stopLeScan();
        }
        mainHandler.removeCallbacksAndMessages(null);
        BleManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // The disposables are disposed and nulled, and each of the five timers is cancelled, so no
        // pending timeout fires after destruction.
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        if (commandTimer != null) {
            commandTimer.cancelTimer();
        }
        if (connectTimer != null) {
            connectTimer.cancelTimer();
        }
        if (writeTimer != null) {
            writeTimer.cancelTimer();
        }
        if (frameTimer != null) {
            frameTimer.cancelTimer();
        }
        if (notifyTimer != null) {
            notifyTimer.cancelTimer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder with no members, so bound clients get nothing to
        // call and must use EventBus.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Reacts to adapter state broadcasts; only STATE_ON does more than log.
     */
    public class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BleService", "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // A non-silent reconnect with the saved MAC, so the scan lasts 5000 ms.
                        // startScan returns without scanning when no MAC is saved.
                        startScan(connectDevice, false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BleService", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("BleService", "STATE_OFF 手机蓝牙关闭");
                        break;
                }
            }
        }
    }

    /**
     * Dispatches each posted Packet on its type. Types not listed here are only stored in
     * lastEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Packet event) {
        lastEvent = event;
        switch (event.type) {
            case 0:
                // Type 0 stops any running scan, then scans 10 s for devices named "GTP" with any
                // MAC. Results go to scanCallback, and unlike startScan this path does not
                // connect.
                BleScanner scanner = BleScanner.getInstance();
                if (scanner != null && scanner.getScanState() != BleScanState.STATE_IDLE) {
                    scanner.stopLeScan();
                }
                String[] deviceNames = new String[1];
                deviceNames[0] = "GTP";
                BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder()
                        .setServiceUuids(null)
                        .setDeviceName(true, deviceNames)
                        .setDeviceMac(null)
                        .setAutoConnect(false)
                        .setScanTimeOut(10000)
                        .build();
                BleManager.getInstance().initScanRule(scanRule);
                BleManager.getInstance().scan(scanCallback);
                break;

            case 1:
                // Type 1 ends the scan and answers with Command(5).
                BleScanner.getInstance().stopLeScan();
                EventBus.getDefault().post(new Command(5));
                break;

            case 2:
                // Type 2 drops every link before connecting, keeping to the single-connection
                // limit. A null device leaves the service disconnected.
                BleManager.getInstance().disconnectAllDevice();
                if (event.device != null) BleManager.getInstance().connect(event.device, connectCallback);
                break;

            case 7:
                connectStatus = 7;
                break;

            case 8:
                connectStatus = 8;
                break;

            case 5:
                lastEvent = event;
                final byte[] cmdData = event.payload;
                // Type 5 branches on payload byte 2, so the payload needs at least three bytes.
                // For zero, it posts DataBlock(9) when chargerState is 1; otherwise it sends
                // through commandTimer with 3000. Any other value skips the charger-state check
                // and uses 1000. Without a connection, both branches post DataBlock(19).
                if (cmdData[2] == 0) {
                    if (device != null && BleManager.getInstance().isConnected(device)) {
                        if (chargerState.chargerState == 1) {
                            EventBus.getDefault().post(new DataBlock(9));
                        } else {
                            commandTimer.startInterval(0, 3000, 3, 0, new BleSendCallback(this, cmdData));
                        }
                    } else EventBus.getDefault().post(new DataBlock(19));
                } else {
                    if (device != null && BleManager.getInstance().isConnected(device)) {
                        commandTimer.startInterval(0, 1000, 3, 0, new BleSendCallback(this, cmdData));
                    } else EventBus.getDefault().post(new DataBlock(19));
                }
                break;

            case 4:
                final byte[] sendData = event.payload;
                // Type 4 uses the same connection check. When chargerState is 1, it posts
                // DataBlock(9) along with the current deviceSetting; otherwise it sends through
                // commandTimer with 500.
                if (device != null && BleManager.getInstance().isConnected(device))
                    if (chargerState.chargerState == 1) {
                        EventBus.getDefault().post(new DataBlock(9));
                        EventBus.getDefault().post(deviceSetting);
                    } else
                        commandTimer.startInterval(0, 500, 3, 0, new BleSendCallback(this, sendData));
                else EventBus.getDefault().post(new DataBlock(19));
                // firmwarePath is updated even when the send was refused; loadDeviceFile uses it to
                // pick packet data.
                if (event.firmwarePath != null) firmwarePath = event.firmwarePath;
                break;
        }
    }

    /**
     * Scans for one saved MAC and connects on a match. It returns early when scanning is not
     * allowed, when that MAC or any other device is already connected, or when the MAC is empty.
     */
    public final void startScan(final String deviceMac, final boolean silent) {
        if (!AppUtils.canScan(this)) {
            return;
        }
        if (BleManager.getInstance().isConnected(deviceMac)
                || BleManager.getInstance().getAllConnectedDevice().size() > 0) {
            return;
        }
        if (deviceMac == null || deviceMac.equals("")) {
            return;
        }

        String[] deviceArray = new String[1];
        deviceArray[0] = "GTP";
        // A silent scan runs for 60 * 5000 = 300000 ms (five minutes), a normal reconnect scan for
        // only 5000 ms.
        int time = silent ? (60 * 5000) : 5000;

        BleScanRuleConfig config = new BleScanRuleConfig.Builder()
                .setServiceUuids(null)
                .setDeviceName(true, deviceArray)
                .setDeviceMac(deviceMac)
                .setAutoConnect(false)
                .setScanTimeOut(time)
                .build();
        BleManager.getInstance().initScanRule(config);
        //start scan
        BleScanAndConnectCallback scanAndConnectCallback = new BleScanAndConnectCallback() {

            @Override
            public void onScanning(BleDevice bleDev) {

            }

            @Override
            public void onScanStarted(boolean success) {
                if (!silent) EventBus.getDefault().post(new DataBlock(17));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException result) {
                connectCallback.onConnectFail(bleDevice, result);

                // An OtherException is only forwarded. Other failures post DataBlock(18) even for
                // a silent scan.
                if (!(result instanceof OtherException)) {
                    if (connectStatus == 8) {
                        EventBus.getDefault().post(new Command(8));
                    }
                    EventBus.getDefault().post(new DataBlock(18));
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDev, BluetoothGatt gatt, int status) {
                connectCallback.onConnectSuccess(bleDev, gatt, status);
                // Success posts DataBlock(18) only for a non-silent scan.
                if (!silent) EventBus.getDefault().post(new DataBlock(18));
            }

            @Override
            public void onDisConnected(boolean isActive, BleDevice bleDev, BluetoothGatt gatt, int status) {
                connectCallback.onDisConnected(isActive, bleDev, gatt, status);
            }

            @Override
            public void onStartConnect() {
            }

            @Override
            public void onScanFinished(BleDevice bleDev) {
                Log.e("BleService", "onScanFinished");
                // A null device at scan end means the saved MAC was not found; failure is reported
                // only while connectStatus is 8 and the scan is not silent.
                if (bleDev == null && connectStatus == 8 && !silent) {
                    EventBus.getDefault().post(new DataBlock(18));
                    EventBus.getDefault().post(new Command(8));
                }
            }
        };
        BleManager.getInstance().scanAndConnect(scanAndConnectCallback);
    }

    /**
     * With shouldPoll true, the head frame is removed before the next one is taken. With false,
     * the current head is written again without removal. Either way, the frame stays queued after
     * its write.
     */
    public final void sendNextPacket(boolean shouldPoll) {
        if (writeQueue == null || writeQueue.peek() == null) {
            return;
        }
        if (shouldPoll) writeQueue.poll();
        if (writeQueue.peek() == null) {
            return;
        }
        currentPacket = writeQueue.peek();
        // packet index is carried in bytes 6 and 7 of the frame
        byte[] progressBytes = new byte[]{currentPacket[6], currentPacket[7], 0, 0};
        // Bytes 6 and 7 are padded with two zero bytes before bytesToInt, so each frame needs at
        // least eight bytes. Adding one turns the zero-based index into a count of frames sent.
        sentPackets = AppUtils.bytesToInt(progressBytes, 0) + 1;
        Log.e("BleService", currentPacket.length + "length");
        // The write is skipped when there is no connection or a write is in progress, but
        // frameTimer below is still armed.
        if (device != null && BleManager.getInstance().isConnected(device) && !writeInProgress) {
            BleManager.getInstance().write(
                    device,
                    "0000ffe0-0000-1000-8000-00805F9B34FB",
                    "0000ffe1-0000-1000-8000-00805F9B34FB",
                    currentPacket,
                    true,
                    true,
                    10,
                    writeCallback);
        }

        // Each call restarts a 10 s timer. Completion or cancellation posts Range(1, percent). An
        // error posts Range(3, 0) and drops every connection, which ends the transfer.
        frameTimer.startTimeout(10000, new RxTimeoutHelper.TimerCallback() {
            @Override
            public void onComplete() {
                EventBus.getDefault().post(new Range(1, sentPackets * 100 / totalPackets));
            }

            @Override
            public void onError(Throwable throwable) {
                writeFailed = false;
                EventBus.getDefault().post(new Range(3, 0));
                BleManager.getInstance().disconnectAllDevice();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().post(new Range(1, sentPackets * 100 / totalPackets));
            }
        });
    }

    /**
     * Needs firmwarePath from an earlier type 4 Packet. onFail does nothing, so a failed load
     * leaves the previous queue and sends nothing.
     */
    public final void loadDeviceFile() {
        PacketLoadTask packetLoadTask = new PacketLoadTask(this, firmwarePath);
        packetLoadTask.listener = new PacketLoadTask.Listener() {
            @Override
            public void onSuccess(Queue<byte[]> queue) {
                // totalPackets is set from the full queue before the first send, so the percentage
                // divides by the whole frame count.
                totalPackets = queue.size();
                writeQueue = queue;
                // False keeps the first frame in the queue, so it is written instead of being
                // dropped unsent.
                sendNextPacket(false);
            }

            @Override
            public void onFail() {
            }
        };
        packetLoadTask.execute("c6dpro.gtp");
    }

    /**
     * Writes one frame with the same connection and writeInProgress checks as sendNextPacket, but
     * passes 0 where sendNextPacket passes 10. It touches neither the queue nor any timer.
     */
    public static void writeData(BleService service, byte[] data) {
        if (service.device != null && BleManager.getInstance().isConnected(service.device) && !service.writeInProgress) {
            BleManager.getInstance().write(
                    service.device,
                    "0000ffe0-0000-1000-8000-00805F9B34FB",
                    "0000ffe1-0000-1000-8000-00805F9B34FB",
                    data,
                    true,
                    true,
                    0,
                    service.writeCallback);
        }
    }
}
