// Stand-in for XPopup's LoadingPopupView (library not served): a spinner and a title on an
// android.app.Dialog; setTitle updates the shown title from any thread.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Builds its spinner and title in code on a plain Dialog rather than XPopup's loading layout; a
 * title set before show is kept and applied when createDialog makes the view.
 */
public class LoadingPopupView extends BasePopupView {
    private CharSequence title;
    private TextView titleView;

    public LoadingPopupView(Context context) {
        super(context);
    }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTitle();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showTitle();
                }
            });
        }
        return this;
    }

    private void showTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected Dialog createDialog() {
        Dialog loading = new Dialog(context);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setPadding(padding, 0, 0, 0);
        layout.addView(titleView);
        showTitle();
        loading.setContentView(layout);
        return loading;
    }
}
