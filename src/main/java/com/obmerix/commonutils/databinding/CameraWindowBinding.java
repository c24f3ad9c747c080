/*
 * Gives typed access to the views of the camera_window layout: five buttons, a RelativeLayout and
 * the LinearLayout at the top, so callers need not call findViewById themselves. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up the six required children in a
 * fixed order and builds the holder only when every lookup succeeds. Otherwise it throws a
 * NullPointerException that names the first id it could not find.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class CameraWindowBinding implements ViewBinding {
  /**
   * The top view of the layout; bind casts whatever view it receives to LinearLayout, so a tree
   * with another root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cameraBtn;

  @NonNull
  public final Button deleteBtn;

  @NonNull
  public final Button fromLibraryBtn;

  @NonNull
  public final RelativeLayout popupButtonLayout;

  @NonNull
  public final Button shootBtn;

  @NonNull
  public final Button windowCancelBtn;

  private CameraWindowBinding(@NonNull LinearLayout rootView, @NonNull Button cameraBtn,
      @NonNull Button deleteBtn, @NonNull Button fromLibraryBtn,
      @NonNull RelativeLayout popupButtonLayout, @NonNull Button shootBtn,
      @NonNull Button windowCancelBtn) {
    this.rootView = rootView;
    this.cameraBtn = cameraBtn;
    this.deleteBtn = deleteBtn;
    this.fromLibraryBtn = fromLibraryBtn;
    this.popupButtonLayout = popupButtonLayout;
    this.shootBtn = shootBtn;
    this.windowCancelBtn = windowCancelBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater ignores the layout parameters of the root element, and the
    // tree stays detached until the caller adds getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the parent supply layout parameters for
    // the root, and the inflater returns the layout root itself rather than the parent.
    View root = inflater.inflate(R.layout.camera_window, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraWindowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below it. id is set
    // before each lookup, so after a break it still holds the id that was not found. For example,
    // if delete_btn is absent, camera_btn is found first, the break leaves id equal to
    // R.id.delete_btn, and the last four lookups are skipped.
    missingId: {
      id = R.id.camera_btn;
      Button cameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBtn == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      Button deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.from_library_btn;
      Button fromLibraryBtn = ViewBindings.findChildViewById(rootView, id);
      if (fromLibraryBtn == null) {
        break missingId;
      }

      id = R.id.popup_button_layout;
      RelativeLayout popupButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonLayout == null) {
        break missingId;
      }

      id = R.id.shoot_btn;
      Button shootBtn = ViewBindings.findChildViewById(rootView, id);
      if (shootBtn == null) {
        break missingId;
      }

      id = R.id.window_cancel_btn;
      Button windowCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (windowCancelBtn == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views.
      return new CameraWindowBinding((LinearLayout) rootView, cameraBtn, deleteBtn, fromLibraryBtn,
          popupButtonLayout, shootBtn, windowCancelBtn);
    }
    // Runs only after a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
