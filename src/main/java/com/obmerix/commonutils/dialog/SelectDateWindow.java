/*
 * Shows a three-wheel year, month and day picker in a full-screen popup and returns the chosen
 * date through a callback. The constructor fills the lists from today's date: years from 1900 to
 * the current year, months 01 to 12 and the days of the current month. Each label gets a localized
 * suffix when the language is "zh". Selecting on the year or month wheel calls selectLinkageData,
 * which parses the chosen year and month and then rebuilds the day wheel through setDayOfData.
 * Confirm builds a date from the three selections, refuses dates later than now with an error
 * toast, and otherwise calls back with a 1-based month and day. The activity is dimmed at
 * construction and undimmed on dismiss unless setIsAlpha turned that off.
 */
package com.obmerix.commonutils.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.utils.CalendarUtils;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.commonutils.utils.LogUtils;
import com.obmerix.commonutils.utils.PublicUtils;
import com.obmerix.commonutils.view.CycleWheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Year, month and day picker. The year and month wheels are listened to, so that the day wheel
 * can be rebuilt with the right number of days.
 */
public class SelectDateWindow extends PopupWindow implements View.OnClickListener, CycleWheelView.WheelItemSelectedListener {
    private static final String TAG = "SelectDateWindow";
    /**
     * The year, month and day wheels; their selections are indexes, turned into values by adding
     * 1900, 1 and 1 respectively.
     */
    private CycleWheelView left, center, right;
    private Calendar calendar;
    private SelectDateWindowCall windowCall;
    private List<String> yearList = new ArrayList<>();
    private List<String> monthList = new ArrayList<>();
    private List<String> dayList = new ArrayList<>();

    /**
     * Filled from today's date at construction. mMonth starts zero-based from Calendar.MONTH, and
     * mDay keeps today's day for reselecting the day wheel; maxDay is the current month's day
     * count.
     */
    private int mYear, mMonth, mDay, maxDay;
    /**
     * When false, dismiss leaves the activity dimmed.
     */
    private boolean isAlpha = true;
    private Activity mActivity;

    public SelectDateWindow(Activity context, boolean isShowYear, boolean isShowMonth, boolean isShowDay, SelectDateWindowCall windowCall) {
        mActivity = context;
        this.windowCall = windowCall;
        calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        maxDay = calendar.getActualMaximum(Calendar.DATE);

        View view = LayoutInflater.from(context).inflate(R.layout.select_date_window, null);

        view.findViewById(R.id.popup_date_layout).setOnTouchListener(new View.OnTouchListener() {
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

        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        left = view.findViewById(R.id.year_list);
        center = view.findViewById(R.id.month_list);
        center.setOnWheelItemSelectedListener(this);

        right = view.findViewById(R.id.day_list);

        // Years run from 1900 up to and including the current year, so index i maps to year 1900 +
        // i; for example, index 124 is 2024.
        for (int i = 1900; i < mYear + 1; i++) {
            String suffix = "";
            if (PublicUtils.INSTANCE.getCurrentLanguage().equals("zh")) {
                suffix = context.getString(R.string.log_in_register_zl_set_year);
            }
            yearList.add(i + suffix);
        }

        // Months are two-digit labels 01 to 12 at indexes 0 to 11, matching the zero-based mMonth
        // used for the initial selection.
        for (int i = 1; i < 13; i++) {
            String suffix = "";
            if (PublicUtils.INSTANCE.getCurrentLanguage().equals("zh")) {
                suffix = context.getString(R.string.log_in_register_zl_set_month);
            }
            monthList.add(setTimeFormat(i) + suffix);
        }

        for (int i = 1; i < maxDay + 1; i++) {
            String suffix = "";
            if (PublicUtils.INSTANCE.getCurrentLanguage().equals("zh")) {
                suffix = context.getString(R.string.log_in_register_zl_set_day);
            }
            dayList.add(setTimeFormat(i) + suffix);
        }

        if (isShowYear) {
            left.setVisibility(View.VISIBLE);
        } else {
            left.setVisibility(View.GONE);
        }
        if (isShowMonth) {
            center.setVisibility(View.VISIBLE);
        } else {
            center.setVisibility(View.GONE);
        }
        if (isShowDay) {
            right.setVisibility(View.VISIBLE);
        } else {
            right.setVisibility(View.GONE);
        }

        // The initial selections point at today: year index mYear - 1900, month index mMonth and
        // day index mDay - 1.
        setCycleWheelViewParameter(left, yearList, mYear - 1900);
        setCycleWheelViewParameter(center, monthList, mMonth);
        setCycleWheelViewParameter(right, dayList, mDay - 1);
        // The year listener is attached after its wheel is set up, while the month listener is
        // attached before its wheel is filled.
        left.setOnWheelItemSelectedListener(this);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.transparent)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        setBackgroundAlpha(context, 0.5f);
        this.setContentView(view);
        this.setAnimationStyle(R.style.SelectPopupAnimation);

        //弹出窗体消失时
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isAlpha) {
                    setBackgroundAlpha(context, 1f);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            dismiss();
        } else if (v.getId() == R.id.confirm_btn) {
            // Builds an unpadded string; selections 124, 1 and 4 give "2024-2-5".
            String time = left.getSelection() + 1900 + "-" + (center.getSelection() + 1) + "-" + (right.getSelection() + 1);
            long curMs = CalendarUtils.INSTANCE.date2ms(time, "yyyy-MM-dd");

            LogUtils.INSTANCE.i(TAG, "-----------------------  " + curMs + "------- t " + time + "----- 当前时间 " + System.currentTimeMillis());

            // Both times are cut to whole seconds before comparing; a date later than the current
            // moment is refused and the popup stays open.
            if ((curMs / 1000) > (System.currentTimeMillis() / 1000)) {
                Kit.INSTANCE.showErrorToast(R.string.log_in_register_date_error);
            } else {
                // Month and day are reported 1-based, and the popup closes only on this accepted
                // path.
                windowCall.dateCall(left.getSelection() + 1900, center.getSelection() + 1, right.getSelection() + 1);
                dismiss();
            }
        }
    }

    /**
     * Pass false to keep the dim in place after dismiss.
     */
    public void setIsAlpha(Boolean value) {
        isAlpha = value;
    }

    @Override
    public void onItemSelected(int position, String label) {
        selectLinkageData();
    }

    /**
     * Pads single digits with a leading zero: 5 becomes "05" and 12 stays "12".
     */
    private String setTimeFormat(int time) {
        String timeStr = time < 10 ? "0" + time : time + "";

        return timeStr;
    }

    private void selectLinkageData() {
        calendar = Calendar.getInstance();
        int curYear = left.getSelection() + 1900;
        int curMonth = center.getSelection() + 1;
        // Pads the month so the string matches "yyyy-MM"; year index 123 and month index 1 give
        // "2023-02".
        String currentDate = curYear + "-" + (curMonth < 10 ? ("0" + curMonth) : (curMonth + ""));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date dateMonth = null;
        try {
            dateMonth = sdf.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // calendar then holds the start of the chosen month, which setDayOfData reads to count
        // that month's days.
        calendar.setTime(dateMonth); //以选中的年月计算当月天数
        // From here mYear holds the chosen year and mMonth the chosen month as a 1-based value.
        mYear = curYear;
        mMonth = curMonth;
        setDayOfData();
    }

    private void setDayOfData() {
        dayList.clear();
        // This local maxDay hides the field and is computed from the calendar set by
        // selectLinkageData; for February 2023 it is 28, so with today's day 31 the day index
        // becomes 27.
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        for (int i = 1; i < maxDay + 1; i++) {
            String suffix = "";
            if (PublicUtils.INSTANCE.getCurrentLanguage().equals("zh")) {
                suffix = mActivity.getString(R.string.log_in_register_zl_set_day);
            }
            dayList.add(setTimeFormat(i) + suffix);
        }
        // The day wheel reselects mDay minus 1, which is today's day index, not the previously
        // chosen day, kept within the month's last day.
        setCycleWheelViewParameter(right, dayList, Math.min(mDay, maxDay) - 1);
    }

    //设置滚轮的样式
    private void setCycleWheelViewParameter(CycleWheelView mCyclewheelview, List<String> labelsData, int selIndex) {

        mCyclewheelview.setLabels(labelsData);
        // The date wheels wrap, so scrolling past the last label continues at the first.
        mCyclewheelview.setCycleEnable(true);
        mCyclewheelview.setSelection(selIndex);
        mCyclewheelview.setLabelColor(Color.parseColor("#C0C0C0"));
        mCyclewheelview.setLabelSelectColor(Color.parseColor("#ffffff"));
        mCyclewheelview.setSolid(Color.parseColor("#00000000"), Color.parseColor("#00000000"));
        mCyclewheelview.setDivider(ContextCompat.getColor(mActivity, R.color.description_color), 1);
        try {
            // Shows seven rows; a CycleWheelViewException from this call is only printed, and
            // setup continues.
            mCyclewheelview.setWheelSize(7);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

    }

    //设置阴影半透明
    private void setBackgroundAlpha(Activity context, float bgAlpha) {
        // Exactly 1 clears FLAG_DIM_BEHIND and other values add it; the attributes are then
        // written back to the window.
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
    public interface SelectDateWindowCall {
        /**
         * year is the full year, such as 2024, and month and day are 1-based.
         */
        void dateCall(int year, int month, int day);
    }
}
