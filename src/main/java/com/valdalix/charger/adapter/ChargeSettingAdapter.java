/*
 * Lists saved charge settings in a RecyclerView, each row showing battery type, charge mode, a
 * text summary of the relevant parameters and a repeat count. onBindViewHolder builds the summary
 * from localized labels and option names looked up in BatteryOptions. It keeps a field only when
 * both the charge-mode mask and the battery-type mask hold zero in that field's slot. The view
 * holder wires two taps: the row opens an ItemSelectDialogFragment targeted at the fragment behind
 * the listener. The QR icon opens a QRCodeDialogFragment for the setting at that position in that
 * fragment's settings list.
 */
package com.valdalix.charger.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.charger.model.CycleMode;
import app.battery.data.BatteryOptions;

import com.valdalix.charger.R;
import com.valdalix.charger.dialogfragment.QRCodeDialogFragment;
import com.valdalix.charger.program.ItemSelectDialogFragment;
import com.valdalix.charger.program.ProgramFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChargeSettingAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<ChargeSetting> items;
    public LayoutInflater inflater;
    /**
     * Must be set before rows are created, because each holder gets it once at construction; when
     * set it must be a ProgramFragment.ItemClickHandler for the casts in the holder's click code.
     */
    public OnChargeItemListener listener;

    public interface OnChargeItemListener {
        void onDelItem(int index);

        void onEditItem(int index);
    }

    public ChargeSettingAdapter(Context context, List<ChargeSetting> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChargeSetting item = items.get(position);
        if (holder instanceof ChargeSettingViewHolder) {
            final ChargeSettingViewHolder vh = (ChargeSettingViewHolder) holder;
            vh.titleView.setText(BatteryType.fromValue(item.batteryType).name);
            vh.chargeModeView.setText(ChargeMode.fromValue(item.chargeMode).name);

            // Nine labels, each a localized field name followed by the localized colon and a
            // space, in the order the summary lines use them.
            String[] labels = new String[9];
            labels[0] = context.getString(R.string.battery_capacity) + context.getString(R.string.colon) + " ";
            labels[1] = context.getString(R.string.charge_current) + context.getString(R.string.colon) + " ";
            labels[2] = context.getString(R.string.discharge_current) + context.getString(R.string.colon) + " ";
            labels[3] = context.getString(R.string.cycle_mode) + context.getString(R.string.colon) + " ";
            labels[4] = context.getString(R.string.loop_times) + context.getString(R.string.colon) + " ";
            labels[5] = context.getString(R.string.feedback_type) + context.getString(R.string.colon) + " ";
            labels[6] = context.getString(R.string.feedback_num) + context.getString(R.string.colon) + " ";
            labels[7] = context.getString(R.string.charge_voltage) + context.getString(R.string.colon) + " ";
            labels[8] = context.getString(R.string.re_peak_value) + context.getString(R.string.colon) + " ";


            String batteryNumLine = labels[0] + BatteryNum.fromValue(item.batteryNum).name;
            // Current values are 1-based positions in the option lists, so chargeCurrent 1 shows
            // getAmpsFull().get(0) and a stored value must be at least 1.
            String chargeCurrentLine = labels[1] + BatteryOptions.getInstance().getAmpsFull().get(item.chargeCurrent - 1).name;
            String dischargeCurrentLine;
            // In FBDCHG mode the discharge line shows the feedback current from the full amps
            // list; every other mode uses dischargeCurrent from the short list.
            if (item.chargeMode == ChargeMode.FBDCHG.value) {
                dischargeCurrentLine = labels[2] + BatteryOptions.getInstance().getAmpsFull().get(item.feedbackCurrent - 1).name;
            } else {
                dischargeCurrentLine = labels[2] + BatteryOptions.getInstance().getAmpsShort().get(item.dischargeCurrent - 1).name;
            }
            String cycleModeLine = labels[3] + CycleMode.fromValue(item.cycleMode).name;
            String cycleCountLine = labels[4] + String.valueOf(item.cycleCount);
            String feedbackTypeLine = labels[5] + BatteryType.fromValue(item.feedbackType).name;
            String feedbackNumLine = labels[6] + BatteryNum.fromValue(item.feedbackNum).name;
            // Voltage is a 1-based position in getVoltageScale, as EditMoreActivity shows it.
            String voltageLine = labels[7] + BatteryOptions.getInstance().getVoltageScale().get(item.voltage - 1).name;
            String repeakCountLine = labels[8] + String.valueOf(item.repeakCount);

            // This local list hides the lines field and only gathers the summary lines.
            List<String> lines = new ArrayList<>();
            // The cell-count line is added first whatever the masks say.
            lines.add(batteryNumLine);

            // Each mask is indexed by field slot: 0 charge current, 1 discharge current, 2 cycle
            // count, 3 cycle mode, 4 feedback type, 5 feedback number, 6 voltage, 7 repeak count.
            // A nonzero in either mask hides that line, and both arrays are indexed directly by
            // the stored mode and type values.
            int[] modeMask = BatteryOptions.chargeModeMasks[item.chargeMode];
            int[] batteryMask = BatteryOptions.batteryTypeMasks[item.batteryType];
            if (modeMask[6] == 0 && batteryMask[6] == 0) {
                // Slot 6 is checked before slot 0, so voltage appears right after the cell count.
                lines.add(voltageLine);
            }
            if (modeMask[0] == 0 && batteryMask[0] == 0) {
                lines.add(chargeCurrentLine);
            }
            if (modeMask[1] == 0 && batteryMask[1] == 0) {
                lines.add(dischargeCurrentLine);
            }
            if (modeMask[2] == 0 && batteryMask[2] == 0) {
                lines.add(cycleCountLine);
            }
            if (modeMask[3] == 0 && batteryMask[3] == 0) {
                lines.add(cycleModeLine);
            }
            if (modeMask[4] == 0 && batteryMask[4] == 0) {
                lines.add(feedbackTypeLine);
            }
            if (modeMask[5] == 0 && batteryMask[5] == 0) {
                lines.add(feedbackNumLine);
            }
            if (modeMask[7] == 0 && batteryMask[7] == 0) {
                lines.add(repeakCountLine);
            }

            // Joins the lines two per row: a three-space gap after an even index, a line break
            // after an odd one, and nothing after the last. Five lines give "L0   L1", "L2   L3"
            // and "L4" on three rows.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                builder.append(lines.get(i));
                if (i + 1 < lines.size()) {
                    if (i % 2 == 0) {
                        builder.append("   ");
                    } else {
                        builder.append(System.lineSeparator());
                    }
                }
            }
            vh.detailView.setText(builder.toString());

            // The repeat count goes on its own line below its label.
            vh.noteView.setText(context.getString(R.string.repeat_setting_number) + System.lineSeparator() + item.count);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_charge_setting, parent, false);
        return new ChargeSettingViewHolder(view, listener);
    }

    /**
     * Using the charge mode as view type keeps rows of different modes from sharing recycled
     * holders, while onCreateViewHolder ignores viewType and inflates the same layout for all.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).chargeMode;
    }

    public static class ChargeSettingViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView chargeModeView;
        public ImageView qrIconView;
        public TextView detailView;
        public TextView noteView;

        /**
         * Views are looked up once here, and both click listeners are bound per holder rather than
         * per item, reading the current adapter position at tap time.
         */
        public ChargeSettingViewHolder(View itemView, final OnChargeItemListener listener) {
            super(itemView);
            titleView = itemView.findViewById(R.id.battery_type);
            chargeModeView = itemView.findViewById(R.id.charge_mode);
            qrIconView = itemView.findViewById(R.id.setting_qr_code_icon);
            detailView = itemView.findViewById(R.id.settings_detail);
            noteView = itemView.findViewById(R.id.setting_note);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        ProgramFragment.ItemClickHandler handler = (ProgramFragment.ItemClickHandler) listener;
                        Bundle bundle = new Bundle();
                        // The position travels to the dialog under ARG_PARAM, and the dialog's
                        // target is the handler's fragment with request code 68.
                        bundle.putInt("ARG_PARAM", position);
                        ItemSelectDialogFragment fragment = new ItemSelectDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.setTargetFragment(handler.fragment, 68);
                        FragmentActivity activity = handler.fragment.getActivity();
                        // Stops here if the fragment has no activity, since the dialog is shown
                        // through the activity's fragment manager.
                        Objects.requireNonNull(activity);
                        fragment.show(activity.getSupportFragmentManager(), "ItemSelectDialogFragment");
                    }
                }
            });

            qrIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        ProgramFragment.ItemClickHandler handler = (ProgramFragment.ItemClickHandler) listener;
                        // The setting comes from the fragment's settings list, not this adapter's
                        // items, so both lists must hold the same order.
                        ChargeSetting setting = handler.fragment.settings.get(position);
                        QRCodeDialogFragment fragment = new QRCodeDialogFragment();
                        Bundle bundle = new Bundle();
                        // Passed as a Parcelable under PARAM, the key QRCodeDialogFragment reads
                        // in onViewCreated.
                        bundle.putParcelable("PARAM", setting);
                        fragment.setArguments(bundle);
                        // Shown through the fragment's child fragment manager, whereas the row
                        // dialog uses the activity's manager.
                        fragment.show(handler.fragment.getChildFragmentManager(), "QRCodeDialogFragment");
                    }
                }
            });
        }
    }

}
