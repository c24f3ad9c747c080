/*
 * Holds typed references for the modify_window layout. Its LinearLayout root must contain three
 * buttons and a RelativeLayout. Callers obtain an instance through inflate, or through bind on an
 * existing tree. bind checks each child in turn and throws on the first one absent, so a
 * constructed binding has every field set.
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

public final class ModifyWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deleteBtn;

  @NonNull
  public final Button editBtn;

  @NonNull
  public final RelativeLayout popupButtonLayout;

  @NonNull
  public final Button windowCancelBtn;

  /**
   * Only bind calls this, after confirming each view exists.
   */
  private ModifyWindowBinding(@NonNull LinearLayout rootView, @NonNull Button deleteBtn,
      @NonNull Button editBtn, @NonNull RelativeLayout popupButtonLayout,
      @NonNull Button windowCancelBtn) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.editBtn = editBtn;
    this.popupButtonLayout = popupButtonLayout;
    this.windowCancelBtn = windowCancelBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifyWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach; the explicit addView below does that, which requires a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.modify_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModifyWindowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so after a break it names the view that was missing.
    missingId: {
      id = R.id.delete_btn;
      Button deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      Button editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.popup_button_layout;
      RelativeLayout popupButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonLayout == null) {
        break missingId;
      }

      id = R.id.window_cancel_btn;
      Button windowCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (windowCancelBtn == null) {
        break missingId;
      }

      // Reached only if all four lookups found a view; the root must be a LinearLayout or the cast
      // throws.
      return new ModifyWindowBinding((LinearLayout) rootView, deleteBtn, editBtn,
          popupButtonLayout, windowCancelBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view in lookup order; for example, with both edit_btn and
    // window_cancel_btn absent, edit_btn is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
