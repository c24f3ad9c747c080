/*
 * Shows a full-screen popup with up to four action buttons plus cancel, and reports the chosen
 * action to a caller-supplied callback as an index. The constructor inflates the layout, routes
 * every button to onClick, hides or shows the optional buttons, dims the host activity and
 * registers a dismiss listener that undims it. onClick maps each button to a fixed index, calls
 * back, then dismisses. The dismiss listener is the only place the activity's alpha is restored,
 * so every close path must go through dismiss.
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

public class CameraWindow extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "CameraWindow";
    private Button cameraBtn;//拍摄
    private Button fromLibraryBtn;//从相册中选择
    private Button shootBtn;//截屏选择
    private Button deleteBtn;//删除
    private Button cancelBtn;//取消按钮
    /**
     * Receives 0 for camera, 1 for library, 2 for screenshot and 3 for delete; it must be non-null
     * before any of those buttons is clicked.
     */
    private CameraWindowCall windowCall;

    @Override
    public void onClick(View v) {

        // In each branch the callback runs before dismiss, so the activity is still dimmed while
        // the caller handles the choice; cancel dismisses without calling back.
        if (v.getId() == R.id.camera_btn) {
            //点击拍摄
            windowCall.windowCall(0);
            dismiss();
        } else if (v.getId() == R.id.from_library_btn) {
            //点击从相册中选择
            windowCall.windowCall(1);
            dismiss();
        } else if (v.getId() == R.id.shoot_btn) {
            //点击截屏分享
            windowCall.windowCall(2);
            dismiss();
        } else if (v.getId() == R.id.delete_btn) {
            //点击删除
            windowCall.windowCall(3);
            dismiss();
        } else if (v.getId() == R.id.window_cancel_btn) {
            //点击取消按钮
            dismiss();
        }
    }

    public CameraWindow(Activity context, boolean isShoot, boolean isDelete, CameraWindowCall windowCall) {
        this.windowCall = windowCall;
        View view = LayoutInflater.from(context).inflate(R.layout.camera_window, null);

        // Any down, move or up on this container closes the popup without a callback; taps on the
        // buttons go to their own click listeners.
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

        cameraBtn = view.findViewById(R.id.camera_btn);
        fromLibraryBtn = view.findViewById(R.id.from_library_btn);
        shootBtn = view.findViewById(R.id.shoot_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);
        cancelBtn = view.findViewById(R.id.window_cancel_btn);

        cameraBtn.setOnClickListener(this);
        fromLibraryBtn.setOnClickListener(this);
        shootBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // The screenshot button is shown only when isShoot is true, and the delete button below
        // only when isDelete is true, so index 2 or 3 can only be reported when its button is
        // visible.
        if(isShoot == false){
            shootBtn.setVisibility(View.GONE);
        }else{
            shootBtn.setVisibility(View.VISIBLE);
        }

        if (isDelete == true) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Dimming happens in the constructor, before the popup is shown, so a window that is
        // created but never shown leaves the activity dimmed until dismiss is called.
        setBackgroundAlpha(context, 0.5f);
        this.setContentView(view);
        this.setAnimationStyle(R.style.SelectPopupAnimation);

        //弹出窗体消失时
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full alpha and clears the dim flag after every kind of close, including
                // touches on the container.
                setBackgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * These setters relabel buttons after construction; setContent4 changes the cancel button, and
     * the delete button has no setter.
     */
    public void setContent1(String txt) {
        cameraBtn.setText(txt);
    }

    public void setContent2(String txt) {
        fromLibraryBtn.setText(txt);
    }

    public void setContent3(String txt) {
        shootBtn.setText(txt);
    }

    public void setContent4(String txt) {
        cancelBtn.setText(txt);
    }

    /**
     * Writes alpha into the activity window's attributes and toggles FLAG_DIM_BEHIND: exactly 1
     * clears the flag, and any other value, such as 0.5, adds it.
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
    public interface CameraWindowCall {
        /**
         * position is one of the indexes 0 to 3 assigned in onClick.
         */
        void windowCall(int position);
    }
}
