/*
 * Gives typed access to the select_date_window layout. Its LinearLayout root must hold two text
 * views, three CycleWheelView instances for day, month and year, and a RelativeLayout. The inflate
 * overloads create the tree and call bind, which looks up the six children in order, throws on the
 * first one missing, and otherwise passes them all to the private constructor. The binding only
 * holds these references; it does not configure the wheels. Fields stay fixed after construction.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.CycleWheelView;

public final class SelectDateWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView confirmBtn;

  /**
   * Holds the wheel found under R.id.day_list; monthList and yearList hold the wheels under their
   * own IDs.
   */
  @NonNull
  public final CycleWheelView dayList;

  @NonNull
  public final CycleWheelView monthList;

  @NonNull
  public final RelativeLayout popupDateLayout;

  @NonNull
  public final CycleWheelView yearList;

  /**
   * Private; bind passes views it has already checked for null.
   */
  private SelectDateWindowBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelBtn,
      @NonNull TextView confirmBtn, @NonNull CycleWheelView dayList,
      @NonNull CycleWheelView monthList, @NonNull RelativeLayout popupDateLayout,
      @NonNull CycleWheelView yearList) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.dayList = dayList;
    this.monthList = monthList;
    this.popupDateLayout = popupDateLayout;
    this.yearList = yearList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectDateWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectDateWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, which calls addView on parent; parent therefore must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.select_date_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectDateWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each search id is set to that view's ID, so on a break it still identifies the view
    // that failed.
    missingId: {
      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.day_list;
      CycleWheelView dayList = ViewBindings.findChildViewById(rootView, id);
      if (dayList == null) {
        break missingId;
      }

      id = R.id.month_list;
      CycleWheelView monthList = ViewBindings.findChildViewById(rootView, id);
      if (monthList == null) {
        break missingId;
      }

      id = R.id.popup_date_layout;
      RelativeLayout popupDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupDateLayout == null) {
        break missingId;
      }

      id = R.id.year_list;
      CycleWheelView yearList = ViewBindings.findChildViewById(rootView, id);
      if (yearList == null) {
        break missingId;
      }

      // All six views were found by this point; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new SelectDateWindowBinding((LinearLayout) rootView, cancelBtn, confirmBtn, dayList,
          monthList, popupDateLayout, yearList);
    }
    // Lookup order decides which ID is reported: if day_list and year_list are both missing,
    // day_list is named, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
