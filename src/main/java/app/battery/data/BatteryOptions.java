/*
 * Holds the option lists and mask tables used when choosing charge settings, shared through one
 * lazily created instance. Each getter builds its list on first call, caches it in the matching
 * public field and returns that same mutable list afterwards, so one caller's edits are seen by
 * all. getTimeMinutes and getDurations read units, which must therefore be assigned before either
 * is first called.
 */
package app.battery.data;

import app.charger.model.BatteryNum;
import app.charger.model.BatteryType;
import app.charger.model.ChargeMode;
import app.charger.model.ChargeSetting;
import app.charger.model.CycleMode;
import app.charger.model.PickItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 存储所有电池选项数据
 */
public class BatteryOptions {

    public static BatteryOptions instance;

    /**
     * Double-checked creation under the class lock; the new instance starts with every list null
     * and units unassigned.
     */
    public static BatteryOptions getInstance() {
        if (instance == null) {
            synchronized (BatteryOptions.class) {
                if (instance == null) {
                    instance = new BatteryOptions();
                }
            }
        }
        return instance;
    }

    /**
     * Label suffixes. Only element 0 is read, by getTimeMinutes and getDurations, and a null or
     * empty array makes those getters throw on their first call.
     */
    public String[] units;

    /**
     * Eight rows of eight entries, picked by a setting's chargeMode through getChargeModeMask;
     * every entry is 0 or 0b1000, so bit 3 is the only bit ever set.
     */
    public static final int[][] chargeModeMasks = {
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000},
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000},
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000},
            {0b1000, 0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b0000, 0b1000},
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b1000},
            {0b1000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b0000, 0b1000},
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b0000}
    };
    /**
     * Eight rows of eight entries, picked by batteryType through getBatteryTypeMask; rows 0 to 4
     * are identical and rows 5 and 6 are all zero.
     */
    public static final int[][] batteryTypeMasks = {
            {0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b1000, 0b1000, 0b0000, 0b0000, 0b1000, 0b1000},
            {0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000},
            {0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000, 0b0000},
            {0b0000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000, 0b1000}
    };

    /**
     * Returns the static row itself, not a copy, so writing into the result changes it for every
     * later caller; a chargeMode outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] getChargeModeMask(ChargeSetting battery) {
        return chargeModeMasks[battery.chargeMode];
    }

    /**
     * Same contract as getChargeModeMask, indexed by batteryType.
     */
    public static int[] getBatteryTypeMask(ChargeSetting battery) {
        return batteryTypeMasks[battery.batteryType];
    }

    public List<List<ChargeMode>> modes;

    public List<List<BatteryNum>> batteryNums;

    public List<List<BatteryNum>> limitedBatteryNums;

    public List<CycleMode> cycleModes;

    public List<PickItem> lowVoltages;
    public List<PickItem> highVoltages;
    public List<PickItem> balanceVoltages;
    public List<PickItem> cellCounts;
    public List<PickItem> parallelCounts;
    public List<PickItem> timeMinutes;
    public List<PickItem> voltageScale;
    public List<PickItem> chargeVoltages;
    public List<PickItem> temperatures;

    public List<PickItem> ampsShort;
    public List<PickItem> ampsFull;
    public List<PickItem> ampsAll;
    public List<PickItem> durations;

    public List<BatteryType> batteryTypes;
    public List<BatteryType> batteryTypesWithDji;

    /**
     * Positions 0 to 3 hold the same six modes and 4 holds three. Positions 5 and 6 add CYCLE and
     * REPEAK to those three, and 7 holds only CHARGE. Every position gets its own ArrayList, so
     * editing one leaves the others untouched.
     */
    public List<List<ChargeMode>> getModes() {
        if (modes == null) {
            modes = new ArrayList<>(8);
            //0
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.STORAGE, ChargeMode.REPAIR, ChargeMode.BALANCE, ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.FBDCHG)));
            //1
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.STORAGE, ChargeMode.REPAIR, ChargeMode.BALANCE, ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.FBDCHG)));
            //2
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.STORAGE, ChargeMode.REPAIR, ChargeMode.BALANCE, ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.FBDCHG)));
            //3
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.STORAGE, ChargeMode.REPAIR, ChargeMode.BALANCE, ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.FBDCHG)));
            //4
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.FBDCHG)));
            //5
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.CYCLE, ChargeMode.FBDCHG, ChargeMode.REPEAK)));
            //6
            modes.add(new ArrayList<>(Arrays.asList(ChargeMode.DISCHARGE, ChargeMode.CHARGE, ChargeMode.CYCLE, ChargeMode.FBDCHG, ChargeMode.REPEAK)));
            //7
            modes.add(new ArrayList<ChargeMode>(){{add(ChargeMode.CHARGE);}});
        }
        return modes;
    }

    /**
     * Positions 0 to 3 list counts 1 to 6, position 4 lists 1 to 12, and position 7 holds the two
     * DJI counts.
     */
    public List<List<BatteryNum>> getBatteryNums() {
        if (batteryNums == null) {
            batteryNums = new ArrayList<>(8);
            //0
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum1, BatteryNum.BatteryNum2, BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6)));
            //1
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum1, BatteryNum.BatteryNum2, BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6)));
            //2
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum1, BatteryNum.BatteryNum2, BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6)));
            //3
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum1, BatteryNum.BatteryNum2, BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6)));
            //4
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum1, BatteryNum.BatteryNum2, BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6, BatteryNum.BatteryNum7, BatteryNum.BatteryNum8, BatteryNum.BatteryNum9, BatteryNum.BatteryNum10, BatteryNum.BatteryNum11, BatteryNum.BatteryNum12)));
            //5
            ArrayList<BatteryNum> batteryNums5 = new ArrayList<>(batteryNums.get(4));
            // Copying position 4 keeps it unchanged. Inserting at index 0 puts Auto first, and 13
            // to 15 are appended next, so position 5 becomes Auto followed by 1 to 15: sixteen
            // entries.
            batteryNums5.add(0, BatteryNum.BatteryNumAuto);

            batteryNums5.add(BatteryNum.BatteryNum13);
            batteryNums5.add(BatteryNum.BatteryNum14);
            batteryNums5.add(BatteryNum.BatteryNum15);
            batteryNums.add(batteryNums5);
            //6
            ArrayList<BatteryNum> batteryNums6 = new ArrayList<>(batteryNums5);
            // Position 6 is a separate copy of position 5, so changes to either list do not reach
            // the other.
            batteryNums.add(batteryNums6);
            //7
            batteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryDJINum2, BatteryNum.BatteryDJINum3)));
        }

        return batteryNums;
    }

    /**
     * Builds seven lists, positions 0 to 6, so unlike getBatteryNums get(7) throws
     * IndexOutOfBoundsException. Positions 0 to 2 list counts 3 to 6, 3 lists 4 to 6, 4 lists 5 to
     * 11, and 5 and 6 list 8 to 15, each as its own copy.
     */
    public List<List<BatteryNum>> getLimitedBatteryNums() {
        if (limitedBatteryNums == null) {
            limitedBatteryNums = new ArrayList<>(7);
            //0
            ArrayList<BatteryNum> limitedBatteryNums0 = new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum3, BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6));
            limitedBatteryNums.add(limitedBatteryNums0);
            //1
            limitedBatteryNums.add(new ArrayList<>(limitedBatteryNums0));
            //2
            limitedBatteryNums.add(new ArrayList<>(limitedBatteryNums0));
            //3
            limitedBatteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum4, BatteryNum.BatteryNum5, BatteryNum.BatteryNum6)));
            //4
            limitedBatteryNums.add(new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum5, BatteryNum.BatteryNum6, BatteryNum.BatteryNum7, BatteryNum.BatteryNum8, BatteryNum.BatteryNum9, BatteryNum.BatteryNum10, BatteryNum.BatteryNum11)));
            //5
            ArrayList<BatteryNum> limitedBatteryNums5 = new ArrayList<>(Arrays.asList(BatteryNum.BatteryNum8, BatteryNum.BatteryNum9, BatteryNum.BatteryNum10, BatteryNum.BatteryNum11, BatteryNum.BatteryNum12, BatteryNum.BatteryNum13, BatteryNum.BatteryNum14, BatteryNum.BatteryNum15));
            limitedBatteryNums.add(limitedBatteryNums5);
            //6
            limitedBatteryNums.add(new ArrayList<>(limitedBatteryNums5));
        }
        return limitedBatteryNums;
    }

    /**
     * DCHG sits at index 0 and CHG at index 1.
     */
    public List<CycleMode> getCycleModes() {
        if (cycleModes == null) {
            cycleModes = new ArrayList<>(Arrays.asList(CycleMode.DCHG, CycleMode.CHG));
        }
        return cycleModes;
    }

    /**
     * Offsets 0 to 100 in steps of 5 give 21 items. The value is the offset and the label adds it
     * to 4150, so offset 15 shows as 4165mV and offset 100 as 4250mV.
     */
    public List<PickItem> getLowVoltages() {
        if (lowVoltages == null) {
            lowVoltages = new ArrayList<>();
            int base = 4150;
            int step = 5;
            int last = 100;
            for (int i = 0; i <= last; i += step) {
                lowVoltages.add(new PickItem(i, (base + i) + "mV"));
            }
        }
        return lowVoltages;
    }

    /**
     * The same 21 offsets on a 4300 base: offset 20 shows as 4320mV and the last item as 4400mV.
     */
    public List<PickItem> getHighVoltages() {
        if (highVoltages == null) {
            highVoltages = new ArrayList<>();
            int base = 4300;
            int step = 5;
            int last = 100;
            for (int i = 0; i <= last; i += step) {
                highVoltages.add(new PickItem(i, (base + i) + "mV"));
            }
        }
        return highVoltages;
    }

    /**
     * Value 0, labelled Default, comes first. The loop then starts at step + 4, which is 5, so
     * values 5 to 20 follow with mV labels, values 1 to 4 never appear, and there are 17 items in
     * all.
     */
    public List<PickItem> getBalanceVoltages() {
        if (balanceVoltages == null) {
            balanceVoltages = new ArrayList<>();
            int step = 1;
            int last = 20;
            balanceVoltages.add(new PickItem(0, "Default"));
            for (int i = step + 4; i <= last; i += step) {
                balanceVoltages.add(new PickItem(i, i + "mV"));
            }

        }
        return balanceVoltages;
    }

    /**
     * Values 1 to 5, each labelled with its own digit; getParallelCounts builds an equal but
     * separate list.
     */
    public List<PickItem> getCellCounts() {
        if (cellCounts == null) {
            cellCounts = new ArrayList<>(Arrays.asList(
                    new PickItem(1, "1")
                    , new PickItem(2, "2")
                    , new PickItem(3, "3")
                    , new PickItem(4, "4")
                    , new PickItem(5, "5")));
        }
        return cellCounts;
    }

    public List<PickItem> getParallelCounts() {
        if (parallelCounts == null) {
            parallelCounts = new ArrayList<>(Arrays.asList(
                    new PickItem(1, "1")
                    , new PickItem(2, "2")
                    , new PickItem(3, "3")
                    , new PickItem(4, "4")
                    , new PickItem(5, "5")));
        }
        return parallelCounts;
    }

    /**
     * Values 0 to 60 inclusive give 61 items. units[0] is read only on this first build, so
     * changing units later does not relabel the cached list.
     */
    public List<PickItem> getTimeMinutes() {
        if (timeMinutes == null) {
            int first = 0;
            int step = 1;
            int last = 60;
            timeMinutes = new ArrayList<>();
            for (int i = first; i <= last; i += step) {
                timeMinutes.add(new PickItem(i, i + units[0]));
            }
        }
        return timeMinutes;
    }

    /**
     * Values 1 to 11 are labelled in tenths of a volt through float-to-string concatenation, so 1
     * becomes 0.1V and 11 becomes 1.1V; unlike the formatted lists, this label ignores the locale.
     */
    public List<PickItem> getVoltageScale() {
        if (voltageScale == null) {
            int first = 1;
            int step = 1;
            int last = 11;
            voltageScale = new ArrayList<>();
            for (int i = first; i <= last; i += step) {
                voltageScale.add(new PickItem(i, i / 10f + "V"));
            }
        }
        return voltageScale;
    }

    /**
     * Values 0 to 100 give 101 items labelled 10 plus a tenth of the value, with one decimal: 0
     * shows 10.0V, 25 shows 12.5V and 100 shows 20.0V. The decimal mark follows the default
     * locale.
     */
    public List<PickItem> getChargeVoltages() {
        if (chargeVoltages == null) {
            chargeVoltages = new ArrayList<>();
            int first = 0;
            int step = 1;
            int last = 100;
            for (int i = first; i <= last; i += step) {
                chargeVoltages.add(new PickItem(i, String.format(Locale.getDefault(), "%.1fV", 10f + i / 10f)));
            }
        }
        return chargeVoltages;
    }

    /**
     * Values 60 to 99 inclusive, 40 items.
     */
    public List<PickItem> getTemperatures() {
        if (temperatures == null) {
            int first = 60;
            int step = 1;
            int last = 99;
            temperatures = new ArrayList<>();
            for (int i = first; i <= last; i += step) {
                temperatures.add(new PickItem(i, i + "°C"));
            }
        }
        return temperatures;
    }

    /**
     * Values 1 to 30 labelled in tenths of an amp, from 0.1A to 3.0A.
     */
    public List<PickItem> getAmpsShort() {
        if (ampsShort == null) {
            int first = 1;
            int step = 1;
            int last = 30;
            ampsShort = new ArrayList<>();
            for (int i = first; i <= last; i += step) {
                ampsShort.add(new PickItem(i, String.format(Locale.getDefault(), "%.1fA", i / 10f)));
            }
        }
        return ampsShort;
    }

    /**
     * If getAmpsShort ran first, the list starts with ampsShort's own PickItem objects and only
     * values 31 to 120 are created here. Otherwise all 120 are created fresh. Either way an
     * unchanged result runs from 0.1A to 12.0A.
     */
    public List<PickItem> getAmpsFull() {
        if (ampsFull == null) {
            if (ampsShort == null) {
                int first = 1;
                int step = 1;
                int last = 120;
                ampsFull = new ArrayList<>();
                for (int i = first; i <= last; i += step) {
                    ampsFull.add(new PickItem(i, String.format(Locale.getDefault(), "%.1fA", i / 10f)));
                }
            } else {
                ampsFull = new ArrayList<>(ampsShort);
                int first = 31;
                int step = 1;
                int last = 120;

                for (int i = first; i <= last; i += step) {
                    ampsFull.add(new PickItem(i, String.format(Locale.getDefault(), "%.1fA", i / 10f)));
                }
            }
        }
        return ampsFull;
    }

    /**
     * Builds ampsFull if needed, then keeps a separate list of the same PickItem objects. Adding
     * or removing entries here leaves ampsFull intact, but changes to an item show in both.
     */
    public List<PickItem> getAmpsAll() {
        if (ampsAll == null) {
            ampsAll = new ArrayList<>(getAmpsFull());
        }
        return ampsAll;
    }

    /**
     * Steps of 10 from 10 to 720 give 72 items. The value is the step divided by 10 and the label
     * is the undivided number, so 30 becomes value 3 with label 30 plus units[0].
     */
    public List<PickItem> getDurations() {
        if (durations == null) {
            int first = 10;
            int step = 10;
            int last = 720;
            durations = new ArrayList<>();
            for (int i = first; i <= last; i += step) {
                durations.add(new PickItem(i / 10, i + units[0]));
            }
        }
        return durations;
    }

    /**
     * Seven types in fixed order, LiPo at index 0 through NICD at index 6.
     */
    public List<BatteryType> getBatteryTypes() {
        if (batteryTypes == null) {
            batteryTypes = new ArrayList<>();
            batteryTypes.add(BatteryType.LiPo);
            batteryTypes.add(BatteryType.LiIo);
            batteryTypes.add(BatteryType.LiHv);
            batteryTypes.add(BatteryType.LiFe);
            batteryTypes.add(BatteryType.PB);
            batteryTypes.add(BatteryType.NIMH);
            batteryTypes.add(BatteryType.NICD);
        }
        return batteryTypes;
    }

    /**
     * The same seven types in the same order with DJI appended at index 7, kept in a list of its
     * own.
     */
    public List<BatteryType> getBatteryTypesWithDji() {
        if (batteryTypesWithDji == null) {
            batteryTypesWithDji = new ArrayList<>();
            batteryTypesWithDji.add(BatteryType.LiPo);
            batteryTypesWithDji.add(BatteryType.LiIo);
            batteryTypesWithDji.add(BatteryType.LiHv);
            batteryTypesWithDji.add(BatteryType.LiFe);
            batteryTypesWithDji.add(BatteryType.PB);
            batteryTypesWithDji.add(BatteryType.NIMH);
            batteryTypesWithDji.add(BatteryType.NICD);
            batteryTypesWithDji.add(BatteryType.DJI);
        }
        return batteryTypesWithDji;
    }
}
