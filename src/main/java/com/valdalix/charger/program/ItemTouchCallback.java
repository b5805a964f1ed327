/*
 * Configures an ItemTouchHelper so list rows can be dragged up or down after a long press and
 * swiped toward the start edge. onSelectedChanged recolors a row when a gesture starts, and
 * onChildDraw fades it as it moves sideways. clearView restores full opacity and a faint gray
 * background once the gesture ends.
 */
package com.valdalix.charger.program;

import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 实现拖拽及滑动删除的回调
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only vertical dragging and a start-side swipe are allowed, so end-side swipes are
        // ignored.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // no move handler is attached, so this always fails
        throw null;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int adapterPosition = viewHolder.getAdapterPosition();

        // no swipe handler is attached, so this always fails
        throw null;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Starting a drag or swipe recolors the row; a change to idle leaves it as it is.
            viewHolder.itemView.setBackgroundColor(0x666666);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Alpha is reset here because onChildDraw lowers it during the gesture, and RecyclerView
        // may reuse this view for another row.
        viewHolder.itemView.setBackgroundColor(Color.argb(0x01, 0x66, 0x66, 0x66));
        viewHolder.itemView.setAlpha(1F);

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Alpha falls linearly with horizontal offset: for a 1000 px row at dX = -500 it is 1 -
        // 500.5/1000 = 0.4995, and a vertical drag with dX = 0 stays at 0.9995.
        float newAlpha = 1F - (Math.abs(dX) + 0.5F) / viewHolder.itemView.getWidth();

        viewHolder.itemView.setAlpha(newAlpha);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
