package app.wheel.task;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

public final class WheelScrollTask extends TimerTask {
    public final WheelView wheelView;
    public final float initialVelocity;

    public float velocity;

    public WheelScrollTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;
        // sentinel: velocity not yet taken from the fling
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (velocity == Integer.MAX_VALUE) {
            if (Math.abs(initialVelocity) > 2000F) {
                velocity = initialVelocity > 0.0F ? 2000F : -2000F;
            } else {
                velocity = initialVelocity;
            }
        }

        if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F) {
            wheelView.cancelFuture();
            wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        int i = (int) (velocity / 100.0F);
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - i);
        if (!wheelView.isLoop) {
            float itemHeight = wheelView.getItemHeight();
            float f1 = (-wheelView.getInitPosition()) * itemHeight;
            float f2 = ((float) wheelView.getItemsCount() - 1.0F - (float) wheelView.getInitPosition()) * itemHeight;
            if ((double) wheelView.getTotalScrollY() - (double) itemHeight * 0.25D < (double) f1) {
                f1 = wheelView.getTotalScrollY() + i;
            } else if ((double) wheelView.getTotalScrollY() + (double) itemHeight * 0.25D > (double) f2) {
                f2 = wheelView.getTotalScrollY() + i;
            }
            if (wheelView.getTotalScrollY() <= f1) {
                velocity = 40F;
                wheelView.setTotalScrollY((int) f1);
            } else if (wheelView.getTotalScrollY() >= f2) {
                wheelView.setTotalScrollY((int) f2);
                velocity = -40F;
            }
        }
        if (velocity < 0.0F) {
            velocity += 20F;
        } else {
            velocity -= 20F;
        }
        wheelView.getHandler().sendEmptyMessage(1000);
    }
}
