/*
 * Stand-in for Android-PickerView's WheelView (library not served): a vertical wheel of the items
 * of a WheelAdapter (a NamedItem shows its name, anything else its toString), dragged by touch,
 * flung through the app's WheelFlingListener and WheelScrollTask, driven by WheelHandler, and
 * telling its OnItemSelectedListener (through SelectedItemNotifier) the item it comes to rest on.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import app.ui.picker.NamedItem;
import app.wheel.gesture.WheelFlingListener;
import app.wheel.task.WheelHandler;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "WheelView");
        thread.setDaemon(true);
        return thread;
    });

    public OnItemSelectedListener onItemSelectedListener;
    /** Runs the fling's WheelScrollTask. */
    public final ScheduledExecutorService mExecutor = EXECUTOR;
    public volatile ScheduledFuture<?> mFuture;
    public boolean isLoop;

    private final Handler handler;
    private final GestureDetector gestureDetector;
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    private WheelAdapter<?> adapter;
    private float itemHeight;
    private int initPosition;
    private volatile int totalScrollY;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOut.setTextAlign(Paint.Align.CENTER);
        paintDivider.setStrokeWidth(getResources().getDisplayMetrics().density);
        setTextSize(18);
        setTextColorCenter(0xFF2A2A2A);
        setTextColorOut(0xFFA8A8A8);
        setDividerColor(0xFFD5D5D5);
    }

    public final void setAdapter(WheelAdapter<?> adapter) {
        int current = this.adapter == null ? initPosition : getCurrentItem();
        cancelFuture();
        this.adapter = adapter;
        totalScrollY = 0;
        initPosition = clamp(current);
        requestLayout();
        invalidate();
    }

    public final void setCurrentItem(int index) {
        cancelFuture();
        initPosition = clamp(index);
        totalScrollY = 0;
        invalidate();
    }

    /** The index under the middle of the wheel. */
    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return 0;
        }
        int position = initPosition + Math.round(totalScrollY / itemHeight);
        return isLoop ? Math.floorMod(position, count) : Math.max(0, Math.min(count - 1, position));
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setTextSize(float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        paintCenter.setTextSize(px);
        paintOut.setTextSize(px);
        itemHeight = Math.round(px * 2.2f);
        requestLayout();
    }

    public final void setTextColorCenter(int color) {
        paintCenter.setColor(color);
    }

    public final void setTextColorOut(int color) {
        paintOut.setColor(color);
    }

    public final void setDividerColor(int color) {
        paintDivider.setColor(color);
    }

    public final int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public final float getItemHeight() {
        return itemHeight;
    }

    /** The index the current scroll is measured from. */
    public final int getInitPosition() {
        return initPosition;
    }

    public final int getTotalScrollY() {
        return totalScrollY;
    }

    public final void setTotalScrollY(int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    /** Stops a running fling. */
    public final void cancelFuture() {
        ScheduledFuture<?> future = mFuture;
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            mFuture = null;
        }
    }

    /**
     * Brings the nearest item to the middle and has WheelHandler report it; action says what came
     * to rest (2 a fling, 3 a drag).
     */
    public final void smoothScroll(int action) {
        cancelFuture();
        if (itemHeight <= 0) {
            return;
        }
        int change = Math.round(totalScrollY / itemHeight);
        if (!isLoop) {
            change = Math.max(-initPosition, Math.min(getItemsCount() - 1 - initPosition, change));
        }
        // The wheel snaps to the item at once. The library's WheelView animates this settle with a
        // timer task on mExecutor.
        totalScrollY = Math.round(change * itemHeight);
        invalidate();
        handler.sendEmptyMessage(3000);
    }

    /** The WheelHandler that the scroll task and the notifier go through. */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, paintCenter.measureText(textOf(i)));
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) itemHeight;
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintDivider);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintDivider);
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        int scrollY = totalScrollY;
        int base = initPosition + (int) Math.floor(scrollY / itemHeight);
        for (int k = base - VISIBLE_ITEMS / 2 - 1; k <= base + VISIBLE_ITEMS / 2 + 1; k++) {
            if (!isLoop && (k < 0 || k >= count)) {
                continue;
            }
            // Items are laid out flat, one itemHeight apart, whereas the library draws them along
            // a curved drum.
            float y = centerY + (k - initPosition) * itemHeight - scrollY;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? paintCenter : paintOut;
            float baseline = y - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(textOf(Math.floorMod(k, count)), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int scrollY = totalScrollY + Math.round(lastY - event.getY());
                lastY = event.getY();
                if (!isLoop) {
                    scrollY = (int) Math.max(-initPosition * itemHeight,
                            Math.min((getItemsCount() - 1 - initPosition) * itemHeight, scrollY));
                }
                totalScrollY = scrollY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without a drag settles on the current item. The library's WheelView
                // instead scrolls to the tapped item.
                if (!flung) {
                    smoothScroll(3);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        super.onDetachedFromWindow();
    }

    private int clamp(int index) {
        int count = getItemsCount();
        return count == 0 ? Math.max(index, 0) : Math.max(0, Math.min(count - 1, index));
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        // A null item shows as "null" and an Integer from 0 to 9 shows without a leading zero. The
        // library shows "" for null and "00" to "09" for those numbers, and it reads
        // IPickerViewData where this reads NamedItem.
        return item instanceof NamedItem ? ((NamedItem) item).getName() : String.valueOf(item);
    }
}
