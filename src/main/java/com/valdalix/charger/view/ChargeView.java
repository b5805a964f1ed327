/*
 * Draws a full-circle track, a progress arc running clockwise from the top, the percentage at the
 * center and the elapsed time as hh:mm:ss just below it. The setters store a value and invalidate,
 * and onDraw derives all geometry from the current size.
 */
package com.valdalix.charger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The charge's progress as a ring with the percentage and the elapsed time in the middle.
 */
public class ChargeView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int seconds;
    private int progress;

    public ChargeView(Context context) {
        this(context, null);
    }

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(10 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF43A047);
        percentPaint.setTextAlign(Paint.Align.CENTER);
        percentPaint.setTextSize(32 * density);
        percentPaint.setColor(0xFF212121);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(14 * density);
        timePaint.setColor(0xFF616161);
    }

    /** Elapsed charge time in seconds. */
    public void setTime(int seconds) {
        this.seconds = seconds;
        invalidate();
    }

    /** Percent done, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 160 dp square by default; the parent's spec can change either side.
        int size = Math.round(160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        // The radius is inset by the stroke width so the ring fits within the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ring, 0, 360, false, trackPaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise. Progress is clamped to 0
        // to 100, so 25 gives a 90-degree quarter ring.
        canvas.drawArc(ring, -90, 360f * Math.max(0, Math.min(100, progress)) / 100f, false, progressPaint);
        // The baseline sits at the center, so the percentage is drawn just above the middle.
        canvas.drawText(progress + "%", cx, cy, percentPaint);
        // For example, 3725 seconds gives 01:02:05. Hours do not wrap, so 360000 seconds shows
        // 100:00:00.
        String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        // ascent is negative, so subtracting it places the time one text height plus the stroke
        // width below the percentage baseline.
        canvas.drawText(time, cx, cy - timePaint.ascent() + stroke, timePaint);
    }
}
