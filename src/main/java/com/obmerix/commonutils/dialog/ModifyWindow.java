/*
 * Shows a full-screen popup offering edit, delete and cancel, and reports edit or delete to a
 * caller-supplied callback as an index. The constructor inflates the layout, routes the three
 * buttons to onClick, dims the host activity and registers a dismiss listener that restores full
 * alpha. Touching the surrounding container also dismisses, so every way of closing ends in the
 * same restore.
 */
package com.obmerix.commonutils.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.obmerix.commonutils.R;

public class ModifyWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "ModifyWindow";
    private Button editBtn;//修改
    private Button deleteBtn;//删除
    private Button cancelBtn;//取消按钮
    /**
     * Receives 0 for edit and 1 for delete; cancel never calls it, and it must be non-null before
     * edit or delete is clicked.
     */
    private ModifyWindowCall windowCall;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.edit_btn) {
            //点击修改
            windowCall.windowCall(0);
            // Dismiss comes after the callback, so the activity is still dimmed while the caller
            // reacts.
            dismiss();

        } else if (v.getId() == R.id.delete_btn) {
            //点击删除
            windowCall.windowCall(1);
            dismiss();

        } else if (v.getId() == R.id.window_cancel_btn) {
            //点击取消按钮
            dismiss();
        }
    }

    public ModifyWindow(Activity context, ModifyWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.modify_window, null);

        // Any down, move or up on the container closes the popup without invoking the callback.
        view.findViewById(R.id.popup_button_layout).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        dismiss();
                        return true;
                }
                return false;
            }
        });

        editBtn = view.findViewById(R.id.edit_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);
        cancelBtn = view.findViewById(R.id.window_cancel_btn);

        editBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Dims the activity at construction rather than when the popup is shown, so the dim
        // persists until dismiss even if the popup never appears.
        setBackgroundAlpha(context, 0.5f);
        this.setContentView(view);
        this.setAnimationStyle(R.style.SelectPopupAnimation);

        //弹出窗体消失时
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value adds it; the changed
     * attributes are then written back to the window.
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

    //外部调用接口
    public interface ModifyWindowCall {
        /**
         * position is 0 for edit or 1 for delete, as mapped in onClick.
         */
        void windowCall(int position);
    }
}
