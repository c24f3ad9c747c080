/*
 * Shows the labels in a ListView whose adapter maps list positions to label indexes. A plain wheel
 * pads half a wheel of blank rows at each end. A cyclic wheel repeats the labels 2 * CYCLE_BASE
 * times and starts in the middle of them. When scrolling stops, settle snaps the rows so a whole
 * row sits in the middle and reports any new selection. onDraw paints the bands under the rows,
 * and dispatchDraw paints the divider lines over them.
 */
package com.obmerix.commonutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obmerix.commonutils.databinding.CycleWheelViewLayoutBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: wheelSize rows are visible and the middle row is the selection, drawn in
 * the select colour between two divider lines. A cyclic wheel wraps around its labels; a plain one
 * stops at the first and last label. Scrolling settles on whole rows.
 */
public class CycleWheelView extends FrameLayout {

    /**
     * Called only when a scroll settles on a different label, never from setSelection.
     */
    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    /**
     * With n labels the cyclic list has n * 2000 rows and starts at row n * 1000, leaving about
     * 1000 full turns in each direction.
     */
    private static final int CYCLE_BASE = 1000;

    private final ListView listView;
    private final Paint paint = new Paint();
    private final WheelAdapter adapter = new WheelAdapter();
    private List<String> labels = new ArrayList<>();
    private int wheelSize = 5;
    /**
     * Measured once in the constructor from one inflated row; every row is taken to have this
     * height.
     */
    private int itemHeight;
    private boolean cycleEnable;
    /**
     * An index into labels; while labels is non-empty it always stays in range.
     */
    private int selection;
    private int labelColor = 0xFFC0C0C0;
    private int labelSelectColor = 0xFF000000;
    private int solidColor;
    private int solidSelectColor;
    private int dividerColor = 0xFF000000;
    private int dividerHeight = 1;
    private WheelItemSelectedListener listener;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this is cleared, and the bands depend on onDraw.
        setWillNotDraw(false);
        View item = CycleWheelViewLayoutBinding.inflate(LayoutInflater.from(context), this, false).getRoot();
        item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Kept at least 1 so the list height and the half-row rounding in settle never rest on
        // zero.
        itemHeight = Math.max(item.getMeasuredHeight(), 1);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping only happens once scrolling, including a fling, has come to rest.
                if (scrollState == SCROLL_STATE_IDLE) settle();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        // The list is exactly wheelSize rows tall, so half() rows sit above the middle row.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * wheelSize));
    }

    public void setLabels(List<String> labels) {
        // A copy, so later changes to the caller's list do not affect the wheel.
        this.labels = new ArrayList<>(labels);
        if (selection >= this.labels.size()) selection = 0;
        refresh();
    }

    public void setCycleEnable(boolean enable) {
        cycleEnable = enable;
        refresh();
    }

    public void setSelection(int position) {
        // Clamped: 7 with 5 labels becomes 4, and -2 becomes 0.
        selection = labels.isEmpty() ? 0 : Math.max(0, Math.min(position, labels.size() - 1));
        refresh();
    }

    public int getSelection() {
        return selection;
    }

    public String getSelectLabel() {
        return labels.isEmpty() ? "" : labels.get(selection);
    }

    public void setLabelColor(int color) {
        labelColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setSolid(int unselectedColor, int selectedColor) {
        solidColor = unselectedColor;
        solidSelectColor = selectedColor;
        invalidate();
    }

    public void setDivider(int color, int height) {
        dividerColor = color;
        dividerHeight = height;
        invalidate();
    }

    /** An odd number of visible rows, at least 3. */
    public void setWheelSize(int size) throws CycleWheelViewException {
        if (size < 3 || size % 2 == 0) throw new CycleWheelViewException("Wheel size must be an odd number >= 3");
        wheelSize = size;
        // The layout params were set by addView in the constructor.
        listView.getLayoutParams().height = itemHeight * wheelSize;
        listView.requestLayout();
        refresh();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private int half() {
        return wheelSize / 2;
    }

    /** The label index shown at a list position, -1 for the blank rows at the ends. */
    private int labelAt(int position) {
        int n = labels.size();
        if (n == 0) return -1;
        // Java's % can be negative, hence the + n. Example: n = 3, half = 2, position 0 gives ((−2
        // % 3) + 3) % 3 = 1.
        if (cycleEnable) return ((position - half()) % n + n) % n;
        // In a plain wheel, positions below half and from half + n onward are blank.
        int index = position - half();
        return index >= 0 && index < n ? index : -1;
    }

    /** The list position that, at the top, puts selection in the middle row. */
    private int topFor(int index) {
        // Cyclic: the top row is n * 1000 + index, so the middle row top + half maps back through
        // labelAt to index. Plain: the top row is index itself.
        return cycleEnable ? CYCLE_BASE * labels.size() + index : index;
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(topFor(selection), 0);
    }

    private void settle() {
        View first = listView.getChildAt(0);
        if (first == null || labels.isEmpty()) return;
        int top = listView.getFirstVisiblePosition();
        // Rounds to the nearer row. Example: itemHeight 40 and a first row top of −25 means more
        // than half is hidden, so the next row counts as the top.
        if (-first.getTop() > itemHeight / 2) top++;
        int index = labelAt(top + half());
        // A blank middle row picks the nearer end: before the labels gives 0, otherwise the last
        // label.
        if (index < 0) index = top + half() < half() ? 0 : labels.size() - 1;
        // Runs even when the label is unchanged, so a partial offset left by the scroll is
        // removed.
        listView.setSelectionFromTop(topFor(index), 0);
        if (index != selection) {
            selection = index;
            // Rebinds the rows so the selected colour moves to the new label.
            adapter.notifyDataSetChanged();
            if (listener != null) listener.onItemSelected(selection, labels.get(selection));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: wheelSize 5 and itemHeight 40 give half 2, a band from 80 to 120.
        int middleTop = itemHeight * half();
        paint.setColor(solidColor);
        // The whole-view fill is painted first and the middle band over it; both are drawn before
        // the children, so the rows appear on top.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(solidSelectColor);
        canvas.drawRect(0, middleTop, getWidth(), middleTop + itemHeight, paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dividers are drawn after the children so the lines lie over the rows, one at each
        // edge of the middle row.
        super.dispatchDraw(canvas);
        int middleTop = itemHeight * half();
        paint.setColor(dividerColor);
        canvas.drawRect(0, middleTop, getWidth(), middleTop + dividerHeight, paint);
        canvas.drawRect(0, middleTop + itemHeight - dividerHeight, getWidth(), middleTop + itemHeight, paint);
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (labels.isEmpty()) return 0;
            // Plain example: 3 labels in a 5-row wheel give 3 + 4 = 7 rows.
            return cycleEnable ? labels.size() * CYCLE_BASE * 2 : labels.size() + 2 * half();
        }

        @Override
        public Object getItem(int position) {
            int index = labelAt(position);
            return index < 0 ? "" : labels.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound, not inflated again.
            CycleWheelViewLayoutBinding binding = convertView == null
                    ? CycleWheelViewLayoutBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : CycleWheelViewLayoutBinding.bind(convertView);
            int index = labelAt(position);
            binding.cycleWheelText.setText(index < 0 ? "" : labels.get(index));
            // In a cyclic wheel every repeat of the selected label gets the select colour.
            binding.cycleWheelText.setTextColor(index == selection ? labelSelectColor : labelColor);
            return binding.getRoot();
        }
    }
}
