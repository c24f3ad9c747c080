/*
 * Builds and immediately shows a full-screen popup anchored at the bottom of the parent's window,
 * with a title and a non-cycling wheel of string options preselected at a given index. While it is
 * open the host activity window is set to half alpha with dimming, and the dismiss listener sets
 * it back to full alpha. Confirm hands the wheel's current label and position to the callback,
 * then dismisses; cancel, close or a touch on the popup_type_layout view only dismisses.
 */
package com.obmerix.commonutils.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.CycleWheelView;

import java.util.List;

public class SelectTypeWindow2 extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "SelectTypeWindow";

    private TextView titleTv;
    private CycleWheelView typeList;
    private SelectTypeWindowCall windowCall;

    private Activity mActivity;

    @Override
    public void onClick(View view) {
        // Confirm calls back before dismissing, so the callback runs while the popup is still
        // showing; call must be non-null for confirm to work.
        int id = view.getId();
        if (id == R.id.cancel_btn || id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.confirm_btn) {
            windowCall.typeCall(typeList.getSelectLabel(), typeList.getSelection());
            dismiss();
        }
    }

    /**
     * Receives the chosen label and its index in the list passed to the constructor.
     */
    public interface SelectTypeWindowCall {
        void typeCall(String selectString, int selectPosition);
    }

    public SelectTypeWindow2(Activity context, View parent, List<String> listData, String title, SelectTypeWindowCall call, int selection) {

        // mActivity must be set here because setCycleWheelViewParameter reads it for the divider
        // color further down.
        this.mActivity = context;
        this.windowCall = call;

        View view = LayoutInflater.from(context).inflate(R.layout.select_type_window2, null);

        View contentView = view.findViewById(R.id.popup_type_layout);
                // Down, move and up on this view each dismiss the popup and consume the event; any
                // other action falls through unhandled.
                contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        dismiss();
                        return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        typeList = view.findViewById(R.id.type_list);

        titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(title);

        setCycleWheelViewParameter(typeList, listData, selection);

        // Both dimensions match the parent so the popup covers the screen, and the transparent
        // background lets the dimmed activity show around the layout.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // The window is dimmed before showing, and the dismiss listener below is the only place it
        // is reset, so every dismiss path restores it.
        setBackgroundAlpha(context, 0.5f);

        this.setContentView(view);
        this.setAnimationStyle(R.style.SelectPopupAnimation);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(context, 1f);
            }
        });

        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void setCycleWheelViewParameter(CycleWheelView cycleWheelView, List<String> typeOptions,
                                            int selection) {
        cycleWheelView.setLabels(typeOptions);
        cycleWheelView.setCycleEnable(false);
        cycleWheelView.setSelection(selection);
        cycleWheelView.setLabelColor(Color.parseColor("#C0C0C0"));
        cycleWheelView.setLabelSelectColor(Color.parseColor("#ffffff"));
        cycleWheelView.setSolid(Color.parseColor("#00000000"), Color.parseColor("#00000000"));
        cycleWheelView.setDivider(ContextCompat.getColor(mActivity, R.color.dialog_edit_color), 1);
        // setWheelSize may throw CycleWheelViewException; it is only logged, and the settings
        // applied before it remain.
        try {
            cycleWheelView.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes alpha into the activity window's attributes, adds FLAG_DIM_BEHIND for any value other
     * than exactly 1 and clears it for 1; 0.5f gives a half-transparent dimmed window, 1f a normal
     * one. setAttributes is what applies the changed params.
     */
    private void setBackgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }
}
