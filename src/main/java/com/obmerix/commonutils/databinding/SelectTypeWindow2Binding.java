/*
 * Binds the select_type_window2 layout to typed fields. Its LinearLayout root must contain cancel
 * and confirm text views, a close image, a RelativeLayout, a title text view and one
 * CycleWheelView. inflate builds the tree and calls bind, which locates the six children in order
 * and throws on the first one absent. Otherwise it constructs the binding with all of them, so no
 * field is ever null. References are assigned once and never changed.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.CycleWheelView;

public final class SelectTypeWindow2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RelativeLayout popupTypeLayout;

  @NonNull
  public final TextView titleTv;

  /**
   * Holds the single wheel found under R.id.type_list.
   */
  @NonNull
  public final CycleWheelView typeList;

  /**
   * Private; only bind creates instances, after its null checks.
   */
  private SelectTypeWindow2Binding(@NonNull LinearLayout rootView, @NonNull TextView cancelBtn,
      @NonNull TextView confirmBtn, @NonNull ImageView ivClose,
      @NonNull RelativeLayout popupTypeLayout, @NonNull TextView titleTv,
      @NonNull CycleWheelView typeList) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.ivClose = ivClose;
    this.popupTypeLayout = popupTypeLayout;
    this.titleTv = titleTv;
    this.typeList = typeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectTypeWindow2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectTypeWindow2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the explicit addView below does it when asked, so parent
    // may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.select_type_window2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectTypeWindow2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break leaves it naming the missing view for the error
    // below.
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

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.popup_type_layout;
      RelativeLayout popupTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupTypeLayout == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.type_list;
      CycleWheelView typeList = ViewBindings.findChildViewById(rootView, id);
      if (typeList == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; a root that is not a LinearLayout makes the
      // cast throw ClassCastException.
      return new SelectTypeWindow2Binding((LinearLayout) rootView, cancelBtn, confirmBtn, ivClose,
          popupTypeLayout, titleTv, typeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported; for example, with iv_close and type_list both
    // absent, iv_close is named, because it is checked earlier.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
