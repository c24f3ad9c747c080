/*
 * Holds typed references to the views of the select_type_window layout: its root, its two buttons,
 * title, wheel and divider. The inflate overloads create the view tree and pass it to bind. bind
 * looks up each required child by ID and builds the object only when all six are found; otherwise
 * it throws. The root must be a LinearLayout because bind casts it.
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

public final class SelectTypeWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final RelativeLayout popupTypeLayout;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final CycleWheelView typeList;

  @NonNull
  public final View viewLine;

  private SelectTypeWindowBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelBtn,
      @NonNull TextView confirmBtn, @NonNull RelativeLayout popupTypeLayout,
      @NonNull TextView titleTv, @NonNull CycleWheelView typeList, @NonNull View viewLine) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.popupTypeLayout = popupTypeLayout;
    this.titleTv = titleTv;
    this.typeList = typeList;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectTypeWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectTypeWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards; when attachToParent
    // is true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.select_type_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectTypeWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its ID in id. Breaking out of this block therefore leaves id
    // holding the first missing view's ID for the error message below.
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

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new SelectTypeWindowBinding((LinearLayout) rootView, cancelBtn, confirmBtn,
          popupTypeLayout, titleTv, typeList, viewLine);
    }
    // getResourceName turns the numeric ID into its package-qualified resource name, so the
    // exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
