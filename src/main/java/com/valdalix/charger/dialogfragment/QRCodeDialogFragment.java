/*
 * Displays one ChargeSetting as a card with battery type, cell count, mode, a current value, a
 * serial key, an update date and a QR code, and can save the card. The setting arrives as a
 * Parcelable under PARAM. The QR content is the JSON of a ChargeSN holding the serial from
 * ChargeSetting.computeUniqueKey and the hex of the packet AppUtils.buildPacket makes from the
 * setting. QRBitmapEncoder runs on the computation scheduler and QRImageSetter on the main thread.
 * Saving first requests storage permission, then runs ScreenshotSaver on an io thread and reports
 * on the main thread, with every subscription held in one CompositeDisposable.
 */
package com.valdalix.charger.dialogfragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.battery.data.BatteryOptions;
import app.qrcode.DialogDismissListener;
import app.qrcode.QRBitmapEncoder;
import app.qrcode.QRImageSetter;
import app.qrcode.ScreenshotSaver;

import app.ble.log.HexUtils;
import core.util.common.AppUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdalix.charger.R;
import com.valdalix.charger.jsonbean.ChargeSN;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class QRCodeDialogFragment extends DialogFragment {

    public ChargeSetting param;
    public Button saveButton;
    public Button closeButton;
    public TextView titleView;
    public TextView batteryNumView;
    public TextView modeView;
    public TextView valueView;
    public TextView snView;
    public ImageView qrImageView;
    /**
     * Recycled in onDismiss when it is set and not yet recycled.
     */
    public Bitmap qrBitmap;
    public TextView dateView;

    /**
     * Created in onViewCreated and disposed and nulled in onDestroyView, so work still running
     * when the view goes away delivers no result.
     */
    public CompositeDisposable subscriptions;
    /**
     * Serial key shown on the card, placed in the QR JSON and passed to the save step.
     */
    public String sn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_fragment_qr_code, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.dispose();
            subscriptions = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            param = getArguments().getParcelable("PARAM");
        }
        if (param == null) {
            dismiss();
        }

        subscriptions = new CompositeDisposable();

        saveButton = view.findViewById(R.id.setting_qr_code_save);
        closeButton = view.findViewById(R.id.dialog_btn_cancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = view.findViewById(R.id.setting_qr_code_layout);
                Disposable saveDisposable = saveQrCodeImage(layout, sn)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                // On success the toast appends the save path with the external
                                // storage root stripped, or nothing when that path does not exist;
                                // the dialog then closes and a gallery app is opened.
                                if (success) {
                                    File file = new File(AppUtils.getSavePath(getActivity()));
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.save_successfully)
                                            + (file.exists() ? file.getAbsolutePath()
                                                            .replaceFirst(Environment.getExternalStorageDirectory()
                                                                    .getAbsolutePath(), "") : ""),
                                            Toast.LENGTH_LONG).show();
                                    dismiss();

                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // An error anywhere in the chain is logged and shown as a failure
                                // toast, and the dialog stays open.
                                Log.e("123", String.valueOf(throwable.getMessage()));
                                Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                // Tracked so onDestroyView disposes it if the view goes away before saving ends.
                subscriptions.add(saveDisposable);
            }
        });
        closeButton.setOnClickListener(new DialogDismissListener(this));

        titleView = view.findViewById(R.id.battery_type);
        batteryNumView = view.findViewById(R.id.battery_type_number);
        modeView = view.findViewById(R.id.charge_mode);
        valueView = view.findViewById(R.id.charge_current_max);
        snView = view.findViewById(R.id.battery_qr_code_number);
        qrImageView = view.findViewById(R.id.setting_qr_code_icon);
        dateView = view.findViewById(R.id.battery_complate_time);

        ChargeSetting item = param;
        titleView.setText(BatteryType.fromValue(item.batteryType).name);
        // A DJI battery, or the Auto cell count, shows the bare name. Every other case appends "S".
        if (item.batteryType == BatteryType.DJI.value || item.batteryNum == BatteryNum.BatteryNumAuto.value) {
            batteryNumView.setText(BatteryNum.fromValue(item.batteryNum).name);
        } else {
            batteryNumView.setText(BatteryNum.fromValue(item.batteryNum).name + "S");
        }
        modeView.setText(ChargeMode.fromValue(item.chargeMode).name);

        // STORAGE, REPAIR, BALANCE, CHARGE and REPEAK show charge current, DISCHARGE shows discharge
        // current, CYCLE shows both as "charge/discharge", and FBDCHG shows feedback current from
        // getAmpsAll. All indices are 1-based, and UnKnown leaves the value empty.
        switch (ChargeMode.fromValue(item.chargeMode)) {
            case STORAGE:
            case REPAIR:
            case BALANCE:
            case CHARGE:
            case REPEAK:
                valueView.setText(BatteryOptions.getInstance().getAmpsFull().get(item.chargeCurrent - 1).name);
                break;
            case DISCHARGE:
                valueView.setText(BatteryOptions.getInstance().getAmpsShort().get(item.dischargeCurrent - 1).name);
                break;
            case CYCLE:
                valueView.setText(BatteryOptions.getInstance().getAmpsFull()
                        .get(item.chargeCurrent - 1).name
                        + "/" + BatteryOptions.getInstance().getAmpsShort()
                        .get(item.dischargeCurrent - 1).name);
                break;
            case FBDCHG:
                valueView.setText(BatteryOptions.getInstance().getAmpsAll()
                        .get(item.feedbackCurrent - 1).name);
                break;
            default:
                break;
        }
        // requireContext throws if the fragment is detached; the key is computed once and reused
        // for the label, the QR data and saving.
        sn = ChargeSetting.computeUniqueKey(item,requireContext());
        snView.setText(sn);

        ChargeSN chargeSn = new ChargeSN();
        chargeSn.setSn(sn);
        chargeSn.setData(HexUtils.bytesToHex(AppUtils.buildPacket(item)));
        // just emits the JSON once; the first observeOn moves QRBitmapEncoder, built with this
        // fragment and 200, onto the computation scheduler, and the second hands its result to
        // QRImageSetter on the main thread.
        Disposable qrDisposable = Observable.just(new Gson().toJson(chargeSn))
                .observeOn(Schedulers.computation())
                .map(new QRBitmapEncoder(this, 200))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QRImageSetter(this));

        // Fixed month-day-year pattern; the default locale only affects how the digits are
        // written.
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        dateView.setText(dateFormat.format(item.updateDate));

        subscriptions.add(qrDisposable);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(true);
        Dialog dialog = getDialog();
        // Fails fast when no dialog exists, since the window settings below need one.
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns a cold chain, so nothing happens until subscribe. TRIGGER starts the request through
     * ensure, which emits whether WRITE_EXTERNAL_STORAGE was granted. That value is mapped by
     * ScreenshotSaver on an io thread, and the result reaches the subscriber on the main thread.
     */
    public final Observable saveQrCodeImage(View view,String serial) {
        RxPermissions mPermissionsHelper = new RxPermissions(this);
         String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return Observable.just(RxPermissions.TRIGGER)
                .compose(mPermissionsHelper.ensure(storage))
        .observeOn(Schedulers.io())
                .map(new ScreenshotSaver(this, view, serial))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Frees the QR bitmap's pixels when the dialog closes, and the isRecycled check prevents
        // recycling it twice.
        if(qrBitmap!=null ){
            if(!qrBitmap.isRecycled())qrBitmap.recycle();
        }
    }
}
