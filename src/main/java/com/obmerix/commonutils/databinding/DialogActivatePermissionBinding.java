/*
 * Holds typed references into the dialog_activate_permission layout: cancel and confirm TextViews,
 * an EditText, a close ImageView and a title TextView, all under a LinearLayout root. inflate
 * creates the views, optionally adds them to a parent, and delegates to bind. bind checks each of
 * the five ids in turn and throws a NullPointerException with the resource name of the first one
 * that is absent.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogActivatePermissionBinding implements ViewBinding {
  /**
   * bind casts the received view to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * cancelBtn and confirmBtn are declared as TextView, so the layout may use a TextView or any
   * subclass, such as a Button, at those ids.
   */
  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView confirmBtn;

  @NonNull
  public final EditText dialogActivatePermissionEt;

  /**
   * This view is looked up by R.id.dialog_version_upgrade_close; renaming that id in the layout
   * also requires changing the lookup in bind.
   */
  @NonNull
  public final ImageView dialogVersionUpgradeClose;

  @NonNull
  public final TextView titleTv;

  private DialogActivatePermissionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelBtn, @NonNull TextView confirmBtn,
      @NonNull EditText dialogActivatePermissionEt, @NonNull ImageView dialogVersionUpgradeClose,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.dialogActivatePermissionEt = dialogActivatePermissionEt;
    this.dialogVersionUpgradeClose = dialogVersionUpgradeClose;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActivatePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivatePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only shapes the root's layout parameters here; it does not make the root a
    // child of the parent.
    View root = inflater.inflate(R.layout.dialog_activate_permission, parent, false);
    // Attaching with a null parent throws, so callers that pass true must supply a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivatePermissionBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id first, so a break from any check leaves id naming the view that
    // failed. Later lookups do not run, so only the first missing view is reported.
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

      id = R.id.dialog_activate_permission_et;
      EditText dialogActivatePermissionEt = ViewBindings.findChildViewById(rootView, id);
      if (dialogActivatePermissionEt == null) {
        break missingId;
      }

      id = R.id.dialog_version_upgrade_close;
      ImageView dialogVersionUpgradeClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogVersionUpgradeClose == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new DialogActivatePermissionBinding((LinearLayout) rootView, cancelBtn, confirmBtn,
          dialogActivatePermissionEt, dialogVersionUpgradeClose, titleTv);
    }
    // The message carries the resource name rather than the raw integer, which makes the missing
    // view identifiable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
