/*
 * Maps one cell's millivolts onto a fill level from 0 to 1, using the empty and full pair of its
 * battery type. It then paints a colored bar inside a battery outline with a cap on top. The two
 * setters only store their value and invalidate; all the computing happens in onDraw.
 */
package com.valdalix.charger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One cell drawn as a battery filled by its voltage, between the empty and full voltage of the
 * battery type.
 */
public class BatteryView extends View {
    /** Empty and full cell millivolts by BatteryType value (LiPo, LiIo, LiHv, LiFe, PB, NiMH, NiCd, DJI). */
    private static final int[][] CELL_RANGES = {
            {3000, 4200}, {3000, 4100}, {3000, 4350}, {2500, 3650},
            {1800, 2450}, {1000, 1500}, {1000, 1500}, {3000, 4350}
    };

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Defaults to 0, the first row of CELL_RANGES; millivolts defaults to 0, which draws an empty
     * cell.
     */
    private int batteryType;
    private int millivolts;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFF616161);
    }

    /** A BatteryType value. */
    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
        invalidate();
    }

    /** The cell voltage in millivolts. */
    public void setCellMillivolts(int millivolts) {
        this.millivolts = millivolts;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 24 by 44 dp, but resolveSize lets the parent's exact or smaller limit win.
        setMeasuredDimension(resolveSize(Math.round(24 * density), widthMeasureSpec),
                resolveSize(Math.round(44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A type outside the table falls back to the first row.
        int[] range = batteryType >= 0 && batteryType < CELL_RANGES.length ? CELL_RANGES[batteryType] : CELL_RANGES[0];
        // The fraction between empty and full, clamped to 0 and 1. For type 0 at 3600 mV it is
        // (3600-3000)/(4200-3000) = 0.5; 2800 mV gives 0 and 4300 mV gives 1.
        float level = Math.max(0f, Math.min(1f, (millivolts - range[0]) / (float) (range[1] - range[0])));
        float stroke = outlinePaint.getStrokeWidth();
        // The cap takes the top tenth of the height and a third of the width, and the body starts
        // below it.
        float cap = getHeight() / 10f;
        float capWidth = getWidth() / 3f;
        // The outline is inset by the stroke width so it stays inside the view.
        rect.set(stroke, cap + stroke, getWidth() - stroke, getHeight() - stroke);
        float bodyTop = rect.top;
        float bodyHeight = rect.height() - 2 * stroke;
        // The thresholds are strict: exactly 0.5 takes the middle color and exactly 0.2 the
        // lowest.
        fillPaint.setColor(level > 0.5f ? 0xFF43A047 : level > 0.2f ? 0xFFFB8C00 : 0xFFE53935);
        // The fill rises from the inner bottom of the body. Level 0.5 covers the lower half of the
        // inner height, and level 0 draws an empty rectangle.
        canvas.drawRect(rect.left + stroke, bodyTop + stroke + bodyHeight * (1 - level),
                rect.right - stroke, rect.bottom - stroke, fillPaint);
        canvas.drawRect(rect, outlinePaint);
        canvas.drawRect((getWidth() - capWidth) / 2, stroke, (getWidth() + capWidth) / 2, cap + stroke, outlinePaint);
    }
}
