/*
 * Wraps the dialog_version_upgrade_device layout in a typed holder. Its root is a FrameLayout
 * holding eight required child views, and callers reach each one through a final field instead of
 * calling findViewById. Callers get an instance from one of the two inflate methods, which inflate
 * the layout and pass the root to bind, or they call bind directly on a view tree they inflated
 * elsewhere. bind resolves every child before the private constructor runs, so a returned binding
 * never holds a null field. If any child is absent it throws instead of returning. The instance
 * stores only view references and never reassigns them after construction.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

/**
 * Implements ViewBinding so code written against that interface can call getRoot without knowing
 * which layout it holds.
 */
public final class DialogVersionUpgradeDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final ImageView dialogVersionUpgradeClose;

  @NonNull
  public final TextView dialogVersionUpgradeDeviceCurVersion;

  @NonNull
  public final ImageView dialogVersionUpgradeDeviceIvLogo;

  @NonNull
  public final TextView dialogVersionUpgradeDeviceNewVersion;

  @NonNull
  public final TextView dialogVersionUpgradeDeviceType;

  @NonNull
  public final TextView titleTv;

  /**
   * Private so that only bind can build an instance, and only after it has checked each view for
   * null.
   */
  private DialogVersionUpgradeDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull TextView confirmBtn, @NonNull TextView contentTv,
      @NonNull ImageView dialogVersionUpgradeClose,
      @NonNull TextView dialogVersionUpgradeDeviceCurVersion,
      @NonNull ImageView dialogVersionUpgradeDeviceIvLogo,
      @NonNull TextView dialogVersionUpgradeDeviceNewVersion,
      @NonNull TextView dialogVersionUpgradeDeviceType, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.confirmBtn = confirmBtn;
    this.contentTv = contentTv;
    this.dialogVersionUpgradeClose = dialogVersionUpgradeClose;
    this.dialogVersionUpgradeDeviceCurVersion = dialogVersionUpgradeDeviceCurVersion;
    this.dialogVersionUpgradeDeviceIvLogo = dialogVersionUpgradeDeviceIvLogo;
    this.dialogVersionUpgradeDeviceNewVersion = dialogVersionUpgradeDeviceNewVersion;
    this.dialogVersionUpgradeDeviceType = dialogVersionUpgradeDeviceType;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVersionUpgradeDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVersionUpgradeDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching and adds the view by hand below. With a non-null parent the
    // inflater still builds the root's layout params from that parent's type.
    View root = inflater.inflate(R.layout.dialog_version_upgrade_device, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is then called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVersionUpgradeDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching. When a lookup returns null and breaks out
    // of this labeled block, id still names the view that was not found, and the code after the
    // block reports it.
    missingId: {
      id = R.id.confirm_btn;
      TextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_close;
      ImageView dialogVersionUpgradeClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeClose == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_device_cur_version;
      TextView dialogVersionUpgradeDeviceCurVersion = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeDeviceCurVersion == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_device_iv_logo;
      ImageView dialogVersionUpgradeDeviceIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeDeviceIvLogo == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_device_new_version;
      TextView dialogVersionUpgradeDeviceNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeDeviceNewVersion == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_device_type;
      TextView dialogVersionUpgradeDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeDeviceType == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException if the
      // given root is not a FrameLayout.
      return new DialogVersionUpgradeDeviceBinding((FrameLayout) rootView, confirmBtn, contentTv,
          dialogVersionUpgradeClose, dialogVersionUpgradeDeviceCurVersion,
          dialogVersionUpgradeDeviceIvLogo, dialogVersionUpgradeDeviceNewVersion,
          dialogVersionUpgradeDeviceType, titleTv);
    }
    // Turns the numeric ID into its full resource name so the message shows which view was missing
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in a fixed order and stop at the first failure. If both content_tv and title_tv
    // are missing, only content_tv is named, because it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
