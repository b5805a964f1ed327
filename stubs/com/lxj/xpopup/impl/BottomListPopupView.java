// Stand-in for XPopup's BottomListPopupView (library not served): a titled list at the bottom of the
// screen on an android.app.AlertDialog, the checked row marked; a tap reaches the OnSelectListener with
// the row's position and text, then the popup closes. Icons are not drawn.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BasePopupView {
    public CharSequence title;
    public String[] data;
    public int checkedPosition = -1;
    private OnSelectListener selectListener;

    public BottomListPopupView(Context context) {
        super(context);
    }

    public BottomListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected Dialog createDialog() {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (selectListener != null) {
                    selectListener.onSelect(which, data[which]);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (checkedPosition >= 0) {
            builder.setSingleChoiceItems(data, checkedPosition, onClick);
        } else {
            builder.setItems(data, onClick);
        }
        AlertDialog list = builder.create();
        list.getWindow().setGravity(Gravity.BOTTOM);
        return list;
    }
}
