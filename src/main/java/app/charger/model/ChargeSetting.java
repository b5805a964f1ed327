/*
 * Holds one charge configuration as integer codes plus create and update dates, and derives a
 * short key from settingId, batteryType, batteryNum and a stored random UUID. The UUID is read
 * from the config SharedPreferences, created there if it is absent, and kept in AppUtils.uuid for
 * later calls. The object also travels between Android components as a Parcelable. A Parcel
 * carries no field names, so writeToParcel and the Parcel constructor must handle the same fields
 * in the same order.
 */
package app.charger.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import core.util.common.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;

public class ChargeSetting implements Parcelable {
    // id
    public Long settingId;
    /**
     * Under the enums' fromValue, these defaults give LiPo for type 0, BatteryNum2 for num 2 and
     * BALANCE for mode 2, and cycleMode 1 below gives CHG (CHG->DCHG).
     */
    public int batteryType = 0;
    public int batteryNum = 2;

    public int chargeMode = 2;
    public int chargeCurrent = 20;
    public int dischargeCurrent = 10;

    public int cycleCount = 3;
    public int cycleMode = 1;

    public int feedbackType = 4;
    public int feedbackNum = 6;
    public int voltage = 6;
    public int feedbackCurrent = 20;

    public int repeakCount = 3;

    public Date updateDate = new Date();
    public Date createDate = new Date();

    public int count = 0;

    /**
     * Only settingId, batteryType, batteryNum and the UUID feed the hash, so editing currents,
     * mode or counts keeps the same key. A null settingId is appended as the text null. For
     * example, id 5, type 0 and num 2 give the prefix 502 before the UUID.
     */
    public static String computeUniqueKey(ChargeSetting cs, Context context) {
        String uuid = "";
        StringBuilder builder = new StringBuilder(uuid).append(cs.settingId).append(cs.batteryType).append(cs.batteryNum);

        // A UUID cached by an earlier call in this process skips the preferences read entirely.
        if (!TextUtils.isEmpty(AppUtils.uuid)) {
            uuid = AppUtils.uuid;
        } else {
            //读取
            SharedPreferences spf = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            if(spf!=null){
                uuid = spf.getString("uuid", "");
                if(TextUtils.isEmpty(uuid)) {
                    // On first use a random UUID is stored with apply(), which writes
                    // asynchronously, and the cache assignment below serves later calls.
                    uuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor =  spf.edit();
                    editor.putString("uuid", uuid);
                    editor.apply();
                }
            }

            AppUtils.uuid = uuid;
        }

        builder.append(uuid);

        String key = builder.toString();

        byte[] bs;
        try {
            // MD5 yields 16 bytes. A missing algorithm is rethrown as an unchecked exception, so
            // callers need no catch.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bs = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException("NoSuchAlgorithmException", ex);
        }

        StringBuilder hexString = new StringBuilder(2 * bs.length);

        for (byte b : bs) {
            // Masking turns a signed byte into the range 0 to 255, so -1 becomes 255 and prints
            // ff, and the 16 bytes give 32 hex characters.
            int i = (b & 0xFF);
            if (i < 0x10) hexString.append('0'); // 左补零
            hexString.append(Integer.toHexString(i));
        }

        // Keeps characters 8 to 23 of the 32, which are the middle 8 digest bytes, giving a
        // 16-character key.
        return hexString.toString().substring(8, 24);
    }

    @Override
    public String toString() {
        return "ChargeSetting{" +
                "id=" + settingId +
                ", batteryType=" + batteryType +
                ", batteryNum=" + batteryNum +
                ", chargeMode=" + chargeMode +
                ", chargeCurrent=" + chargeCurrent +
                ", dischargeCurrent=" + dischargeCurrent +
                ", cycleCount=" + cycleCount +
                ", cycleMode=" + cycleMode +
                ", feedbackType=" + feedbackType +
                ", feedbackNum=" + feedbackNum +
                ", voltage=" + voltage +
                ", feedbackCurrent=" + feedbackCurrent +
                ", repeakCount=" + repeakCount +
                ", updateDate=" + updateDate +
                ", createDate=" + createDate +
                ", count=" + count +
                '}';
    }

    /**
     * Keeps the field defaults, and both dates take the construction time.
     */
    public ChargeSetting() {
    }

    /**
     * Assigns every argument as given with no range checks, so the Date objects stay shared with
     * the caller.
     */
    public ChargeSetting(Long settingId, int batteryType, int batteryNum, int chargeMode, int chargeCurrent, int dischargeCurrent, int cycleCount, int cycleMode, int feedbackType, int feedbackNum, int voltage, int feedbackCurrent, int repeakCount, Date updateDate, Date createDate, int count) {
        this.settingId = settingId;
        this.batteryType = batteryType;
        this.batteryNum = batteryNum;
        this.chargeMode = chargeMode;
        this.chargeCurrent = chargeCurrent;
        this.dischargeCurrent = dischargeCurrent;
        this.cycleCount = cycleCount;
        this.cycleMode = cycleMode;
        this.feedbackType = feedbackType;
        this.feedbackNum = feedbackNum;
        this.voltage = voltage;
        this.feedbackCurrent = feedbackCurrent;
        this.repeakCount = repeakCount;
        this.updateDate = updateDate;
        this.createDate = createDate;
        this.count = count;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A marker byte comes before the optional id. 0 means null and no long follows; 1 means a
        // long id follows.
        if (settingId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.settingId);
        }

        dest.writeInt(this.batteryType);
        dest.writeInt(this.batteryNum);
        dest.writeInt(this.chargeMode);
        dest.writeInt(this.chargeCurrent);
        dest.writeInt(this.dischargeCurrent);
        dest.writeInt(this.cycleCount);
        dest.writeInt(this.cycleMode);
        dest.writeInt(this.feedbackType);
        dest.writeInt(this.feedbackNum);
        dest.writeInt(this.voltage);
        dest.writeInt(this.feedbackCurrent);
        dest.writeInt(this.repeakCount);
        // Dates travel as epoch milliseconds, so both must be non-null here.
        dest.writeLong(this.updateDate.getTime());
        dest.writeLong(this.createDate.getTime());

        dest.writeInt(this.count);
    }
    // 注意此处还有一个 CREATOR（系统会检查每个实现了 Parcelable 接口的对象，
    // 并确保存在一个名为 CREATOR 的 public static final 字段，并且是 Parcelable.Creator的实现）。
    // 所以每个 Parcelable 类都需要实现这个 Parcelable.Creator
    public static final Parcelable.Creator<ChargeSetting> CREATOR
            = new Parcelable.Creator<ChargeSetting>() {
        public ChargeSetting createFromParcel(Parcel in) {
            return new ChargeSetting(in);
        }

        public ChargeSetting[] newArray(int size) {
            return new ChargeSetting[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    public ChargeSetting(Parcel in) {
        if (in.readByte() == 0x00) {
            settingId = null;
        } else {
            settingId = in.readLong();
        }

        batteryType = in.readInt();
        batteryNum = in.readInt();
        chargeMode = in.readInt();
        chargeCurrent = in.readInt();
        dischargeCurrent = in.readInt();
        cycleCount = in.readInt();
        cycleMode = in.readInt();
        feedbackType = in.readInt();
        feedbackNum  = in.readInt();
        voltage = in.readInt();
        feedbackCurrent = in.readInt();
        repeakCount = in.readInt();

        updateDate = new Date(in.readLong());
        createDate = new Date(in.readLong());

        count =  in.readInt();
    }
}
