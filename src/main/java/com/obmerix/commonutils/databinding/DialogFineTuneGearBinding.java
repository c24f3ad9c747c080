/*
 * Binds the dialog_fine_tune_gear layout to typed references for its thirteen required children
 * plus the LinearLayout root. The inflate overloads only build the tree, and bind does all the
 * lookup and checking. The order of lookups in bind fixes which id is reported when several are
 * missing: btn_confirm is checked first and tv_restore last. Instances cannot be half-built,
 * because the constructor is private and bind calls it only after every lookup has succeeded.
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

public final class DialogFineTuneGearBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageView btnPlus;

  @NonNull
  public final ImageView btnReduce;

  @NonNull
  public final ImageView dialogFineTuneGearLeft;

  @NonNull
  public final ImageView dialogFineTuneGearRight;

  @NonNull
  public final EditText etGear;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHelp;

  /**
   * A LinearLayout found inside the tree by id, separate from rootView, which getRoot returns.
   */
  @NonNull
  public final LinearLayout layoutDialog;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvCurrentGear;

  @NonNull
  public final TextView tvCurrentGearValue;

  @NonNull
  public final TextView tvRestore;

  /**
   * The arguments are positional and several share a type, such as the six ImageViews, so swapping
   * two in the call from bind still compiles but binds the wrong views.
   */
  private DialogFineTuneGearBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull ImageView btnPlus, @NonNull ImageView btnReduce,
      @NonNull ImageView dialogFineTuneGearLeft, @NonNull ImageView dialogFineTuneGearRight,
      @NonNull EditText etGear, @NonNull ImageView ivClose, @NonNull ImageView ivHelp,
      @NonNull LinearLayout layoutDialog, @NonNull TextView titleTv,
      @NonNull TextView tvCurrentGear, @NonNull TextView tvCurrentGearValue,
      @NonNull TextView tvRestore) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnPlus = btnPlus;
    this.btnReduce = btnReduce;
    this.dialogFineTuneGearLeft = dialogFineTuneGearLeft;
    this.dialogFineTuneGearRight = dialogFineTuneGearRight;
    this.etGear = etGear;
    this.ivClose = ivClose;
    this.ivHelp = ivHelp;
    this.layoutDialog = layoutDialog;
    this.titleTv = titleTv;
    this.tvCurrentGear = tvCurrentGear;
    this.tvCurrentGearValue = tvCurrentGearValue;
    this.tvRestore = tvRestore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFineTuneGearBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached tree with no parent-derived layout params, because a null parent is passed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFineTuneGearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, not the parent, while still
    // making layout params for the parent's type. When attachToParent is true the root is added by
    // hand, so a null parent there fails at addView.
    View root = inflater.inflate(R.layout.dialog_fine_tune_gear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFineTuneGearBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      // findChildViewById is generic, so the declared type is only enforced by a cast at this
      // assignment; a view with this id but another class throws ClassCastException here rather
      // than a missing-view error.
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      ImageView btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btn_reduce;
      ImageView btnReduce = ViewBindings.findChildViewById(rootView, id);
      if (btnReduce == null) {
        break missingId;
      }

      id = R.id.dialog_fine_tune_gear_left;
      ImageView dialogFineTuneGearLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogFineTuneGearLeft == null) {
        break missingId;
      }

      id = R.id.dialog_fine_tune_gear_right;
      ImageView dialogFineTuneGearRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogFineTuneGearRight == null) {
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

      // Unlike the other lookups this one yields a container; the root itself cannot satisfy it,
      // so layout_dialog must sit on a descendant.
      id = R.id.layout_dialog;
      LinearLayout layoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (layoutDialog == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_current_gear;
      TextView tvCurrentGear = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentGear == null) {
        break missingId;
      }

      id = R.id.tv_current_gear_value;
      TextView tvCurrentGearValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentGearValue == null) {
        break missingId;
      }

      id = R.id.tv_restore;
      TextView tvRestore = ViewBindings.findChildViewById(rootView, id);
      if (tvRestore == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new DialogFineTuneGearBinding((LinearLayout) rootView, btnConfirm, btnPlus, btnReduce,
          dialogFineTuneGearLeft, dialogFineTuneGearRight, etGear, ivClose, ivHelp, layoutDialog,
          titleTv, tvCurrentGear, tvCurrentGearValue, tvRestore);
    }
    // Only a break reaches this line, so id names the first absent child; if et_gear and iv_help
    // were both missing, the message would name et_gear, which is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
