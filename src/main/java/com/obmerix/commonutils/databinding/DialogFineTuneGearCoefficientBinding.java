/*
 * Binds the dialog_fine_tune_gear_coefficient layout to typed references for eight required
 * children and its LinearLayout root. Both inflate overloads delegate to bind, which looks up each
 * child in a fixed order, starting with btn_cancel and ending with tv_restore. If every lookup
 * succeeds, bind builds one immutable holder; otherwise it throws for the first id it could not
 * find. Several ids, such as et_gear and iv_close, are also used by other layouts, but each lookup
 * searches only under the root passed in.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogFineTuneGearCoefficientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final EditText etGear;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final LinearLayout layoutDialog;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvRestore;

  /**
   * Private, so the only route to an instance is bind, after all eight lookups have returned
   * non-null views.
   */
  private DialogFineTuneGearCoefficientBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnConfirm, @NonNull EditText etGear,
      @NonNull ImageView ivClose, @NonNull ImageView ivHelp, @NonNull LinearLayout layoutDialog,
      @NonNull TextView titleTv, @NonNull TextView tvRestore) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.etGear = etGear;
    this.ivClose = ivClose;
    this.ivHelp = ivHelp;
    this.layoutDialog = layoutDialog;
    this.titleTv = titleTv;
    this.tvRestore = tvRestore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFineTuneGearCoefficientBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFineTuneGearCoefficientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can make fitting layout params; attachToRoot stays
    // false so the returned view is the layout root. A true attachToParent with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.dialog_fine_tune_gear_coefficient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFineTuneGearCoefficientBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      // The declared type is checked only through the cast implied by the generic return, so a
      // view of another class under btn_cancel throws ClassCastException at this line.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.et_gear;
      EditText etGear = ViewBindings.findChildViewById(rootView, id);
      if (etGear == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_help;
      ImageView ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.layout_dialog;
      // layout_dialog is a LinearLayout nested in the tree; it is separate from rootView, which
      // getRoot returns.
      LinearLayout layoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialog == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_restore;
      TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a root that is not a LinearLayout.
      return new DialogFineTuneGearCoefficientBinding((LinearLayout) rootView, btnCancel,
          btnConfirm, etGear, ivClose, ivHelp, layoutDialog, titleTv, tvRestore);
    }
    // id holds the value set just before the failing lookup; with btn_cancel present and
    // btn_confirm absent, the resource name of btn_confirm is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
