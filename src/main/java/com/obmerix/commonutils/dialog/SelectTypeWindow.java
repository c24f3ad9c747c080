/*
 * Shows a single-wheel list picker in a full-screen popup at the bottom of the given view's
 * window, and reports the chosen label and index to a callback. The constructor copies the input
 * list and appends the unit after a space when one is given. It then fills the non-wrapping wheel
 * starting at position, dims the activity and shows the popup at once, so the caller only has to
 * construct it. Every close goes through dismiss, whose listener restores the activity's alpha
 * only when isAlpha is true. Confirm sets isAlpha from the constructor flag, while cancel and
 * backdrop touches set it to true.
 */
package com.obmerix.commonutils.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectTypeWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "SelectTypeWindow";
    private CycleWheelView typeList;
    private TextView titleTv;
    private SelectTypeWindowCall windowCall;
    private List<String> list;
    /**
     * This decides whether dismiss restores the activity's alpha. It starts true, so cancel, back
     * and backdrop touches restore it, while confirm takes the constructor's value.
     */
    private boolean isAlpha = true;
    /**
     * The constructor's isAlpha argument, applied only on confirm; false keeps the activity dimmed
     * after a confirmed choice.
     */
    private final boolean confirmAlpha;
    private Activity mActivity;

    public SelectTypeWindow(Activity context, View view, List<String> typeList, String unit, String titleText, SelectTypeWindowCall windowCall, boolean isAlpha, int position) {
        List<String> typeData = new ArrayList<>();

        // Builds a new list and leaves the caller's list unchanged. With unit "kg", "5" becomes "5
        // kg", and an empty or null unit leaves items as they are.
        for (String str : typeList) {
            if (!TextUtils.isEmpty(unit)) {
                str = str + " " + unit;
            }
            typeData.add(str);
        }

        this.mActivity = context;
        this.windowCall = windowCall;
        this.confirmAlpha = isAlpha;
        this.list = typeData;

        View popupView = LayoutInflater.from(context).inflate(R.layout.select_type_window, null);

        popupView.findViewById(R.id.popup_type_layout).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // Sets isAlpha to true before dismiss, so the dismiss listener restores
                        // the alpha regardless of any value set earlier.
                        SelectTypeWindow.this.isAlpha = true;
                        dismiss();
                        return true;
                }
                return false;
            }
        });

        popupView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        popupView.findViewById(R.id.confirm_btn).setOnClickListener(this);

        this.typeList = popupView.findViewById(R.id.type_list);

        titleTv = popupView.findViewById(R.id.title_tv);
        titleTv.setText(titleText);

        // position is the initial wheel index into the unit-suffixed list.
        setCycleWheelViewParameter(this.typeList, this.list, position);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Dims before the popup is shown; the dismiss listener is the only place this is undone.
        setBackgroundAlpha(context, 0.5f);
        this.setContentView(popupView);
        this.setAnimationStyle(R.style.SelectPopupAnimation);

        //弹出窗体消失时
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (SelectTypeWindow.this.isAlpha) {
                    setBackgroundAlpha(context, 1f);
                }
            }
        });

        // The popup is shown from the constructor, after the content view, animation and dismiss
        // listener are set, so all of them apply to the first display.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.cancel_btn) {
            isAlpha = true;
            dismiss();

        } else if (v.getId() == R.id.confirm_btn) {
            // The label includes any unit suffix, because the wheel holds the suffixed list; the
            // callback runs before dismiss.
            windowCall.typeCall(typeList.getSelectLabel(), typeList.getSelection());
            // Must be set before dismiss, because the dismiss listener reads it to decide whether
            // to undim.
            isAlpha = confirmAlpha;
            dismiss();
        }
    }

    //设置滚轮的样式
    private void setCycleWheelViewParameter(CycleWheelView cycleWheelView, List<String> labelsData, int selIndex) {

        cycleWheelView.setLabels(labelsData);
        // Cycling is off here, so the wheel stops at the first and last items.
        cycleWheelView.setCycleEnable(false);
        cycleWheelView.setSelection(selIndex);
        cycleWheelView.setLabelColor(Color.parseColor("#C0C0C0"));
        cycleWheelView.setLabelSelectColor(Color.parseColor("#ffffff"));
        cycleWheelView.setSolid(Color.parseColor("#00000000"), Color.parseColor("#00000000"));
        cycleWheelView.setDivider(ContextCompat.getColor(mActivity, R.color.dialog_edit_color), 1);
        try {
            cycleWheelView.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

    }

    //设置阴影半透明
    private void setBackgroundAlpha(Activity context, float bgAlpha) {
        // Exactly 1 clears FLAG_DIM_BEHIND, and any other value, such as 0.5, adds it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    //外部调用接口
    public interface SelectTypeWindowCall {
        /**
         * type is the displayed label including any unit; position is its index in the list.
         */
        void typeCall(String type, int position);
    }
}
