/*
 * Binds the fault_alarm_dialog layout to typed final fields. Its LinearLayout root must contain a
 * close image, a details button, a RecyclerView and two text views. inflate builds the view tree
 * and passes it to bind, which finds all five children, throws on the first missing one, and only
 * then constructs the binding. Fields are set once in the constructor and never reassigned.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class FaultAlarmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final Button btnDetails;

  @NonNull
  public final RecyclerView faultAlarmDialogRe;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only reachable through bind, which has already confirmed that every argument is non-null.
   */
  private FaultAlarmDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
      @NonNull Button btnDetails, @NonNull RecyclerView faultAlarmDialogRe,
      @NonNull TextView tvDeviceName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnDetails = btnDetails;
    this.faultAlarmDialogRe = faultAlarmDialogRe;
    this.tvDeviceName = tvDeviceName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaultAlarmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaultAlarmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root by hand when asked, which lets the
    // inflater use parent for layout params even when not attaching. parent may be null only when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.fault_alarm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaultAlarmDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup so that after a break it holds the ID that was not
    // found.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_details;
      Button btnDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnDetails == null) {
        break missingId;
      }

      id = R.id.fault_alarm_dialog_re;
      RecyclerView faultAlarmDialogRe = ViewBindings.findChildViewById(rootView, id);
      if (faultAlarmDialogRe == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView must be this layout's LinearLayout root; any other view type throws
      // ClassCastException here.
      return new FaultAlarmDialogBinding((LinearLayout) rootView, btnClose, btnDetails,
          faultAlarmDialogRe, tvDeviceName, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout without, say, btn_details break at bind time rather than later,
    // when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
