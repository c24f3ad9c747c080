/*
 * Binds the dialog_device_list layout to typed view references. Both inflate overloads turn the
 * layout resource into a view tree and hand it to bind, which finds the three required children
 * and wraps them, with the LinearLayout root, in one immutable holder. Because every path ends in
 * bind, a tree made here and one passed in from elsewhere get the same checks. A missing child or
 * a root of another type makes bind throw rather than return a partially filled object.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so each instance comes from bind, which has already rejected null for every child.
   */
  private DialogDeviceListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView deviceList, @NonNull ImageView ivClose, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.deviceList = deviceList;
    this.ivClose = ivClose;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false gives a detached tree whose root gets no layout
    // params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the real parent but with attachToRoot false lets the inflater build layout
    // params for that parent type without adding the view, so the returned root is the layout
    // itself and not the parent. Attaching is then done by hand, which means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceListBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.device_list;
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, for instance when
      // bind gets a view other than this layout's root.
      return new DialogDeviceListBinding((LinearLayout) rootView, deviceList, ivClose, titleTv);
    }
    // Reached only by a break, so id still holds the last id tried, which is the missing one; with
    // device_list present but iv_close absent, the resource name of iv_close goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
