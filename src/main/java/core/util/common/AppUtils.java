package core.util.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.location.LocationManagerCompat;

import app.battery.data.Md5Verifier;
import app.charger.model.ChargeSetting;
import app.event.Packet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Helpers shared by the screens, the BLE service and the update code. Multi-byte numbers are
 * little-endian, as the charger's frames are.
 */
public class AppUtils {

    /**
     * The per-install UUID, cached by ChargeSetting.computeUniqueKey.
     */
    public static String uuid;

    /**
     * Writes the CRC32 of bytes 0..15 into bytes 16..19, little-endian.
     */
    public static void addChecksum(byte[] packet) {
        CRC32 crc32 = new CRC32();
        crc32.update(packet, 0, 16);
        byte[] crc = longToBytes(crc32.getValue());
        System.arraycopy(crc, 0, packet, 16, 4);
    }

    /**
     * The 20-byte start frame of a program: 0xBB 0x03, byte 2 = 0, bytes 3..14 the program, CRC.
     */
    public static byte[] buildPacket(ChargeSetting setting) {
        byte[] packet = new byte[20];
        packet[0] = (byte) 0xBB;
        packet[1] = 0x03;
        packet[2] = 0x00;
        packet[3] = (byte) setting.batteryType;
        packet[4] = (byte) setting.batteryNum;
        packet[5] = (byte) setting.chargeMode;
        packet[6] = (byte) setting.chargeCurrent;
        packet[7] = (byte) setting.dischargeCurrent;
        packet[8] = (byte) setting.cycleCount;
        packet[9] = (byte) setting.cycleMode;
        packet[10] = (byte) setting.feedbackType;
        packet[11] = (byte) setting.feedbackNum;
        packet[12] = (byte) setting.voltage;
        packet[13] = (byte) setting.feedbackCurrent;
        packet[14] = (byte) setting.repeakCount;
        addChecksum(packet);
        return packet;
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF)
                | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16
                | (bytes[offset + 3] & 0xFF) << 24;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Reads up to eight bytes from index 0.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static boolean toFlag(byte value) {
        return value != 0;
    }

    /**
     * Emits on the main thread whether the file's MD5 equals md5; the file is read on the io
     * scheduler.
     */
    public static Observable<Boolean> checkFileMd5(String path, String md5) {
        return Observable.just(path)
                .map(new Md5Verifier(md5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Intent getInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, apkPath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent getOpenFileIntent(Context context, String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, path), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A content URI from the app's FileProvider (authority: package name + ".fileprovider").
     */
    private static Uri fileUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    /**
     * True while the phone's location service is on (BLE scans need it).
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * True when the phone has Bluetooth and it is off.
     */
    public static boolean isBluetoothDisabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && !adapter.isEnabled();
    }

    /**
     * Bluetooth on, location service on and the location permission granted.
     */
    public static boolean canScan(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && isGpsEnabled(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app's folder for downloaded files, created if missing.
     */
    public static String getSavePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder for saved images, inside the save path, created if missing.
     */
    public static String getImageDirectory(Context context) {
        File dir = new File(getSavePath(context), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Posts the bytes as a command Packet (type 5) for BleService to write to the charger.
     */
    public static void sendCommand(byte[] command) {
        EventBus.getDefault().post(new Packet(5, command));
    }
}
