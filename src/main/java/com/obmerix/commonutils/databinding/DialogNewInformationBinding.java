/*
 * Binds the dialog_new_information layout to typed references for six required children and its
 * LinearLayout root. The inflate overloads only turn the layout resource into a view tree; bind
 * performs the lookups in a fixed order, from cancel_btn to title_tv, and returns an immutable
 * holder only after all of them succeed. The same title_tv and cancel_btn ids are used by other
 * bindings in this package, but each lookup is limited to the tree under the root given to bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.obmerix.commonutils.R;

public final class DialogNewInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final ImageView dialogNewInformationClose;

  @NonNull
  public final TextView dialogNewInformationSeek;

  /**
   * Typed as the androidx ViewPager, so the layout must use that class or a subclass under this
   * id, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ViewPager dialogNewInformationViewpager;

  /**
   * A LinearLayout child found by id, separate from rootView, which getRoot returns.
   */
  @NonNull
  public final LinearLayout pageDot;

  @NonNull
  public final TextView titleTv;

  /**
   * Private, so every instance is built by bind with views it has already checked for null.
   */
  private DialogNewInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancelBtn, @NonNull ImageView dialogNewInformationClose,
      @NonNull TextView dialogNewInformationSeek, @NonNull ViewPager dialogNewInformationViewpager,
      @NonNull LinearLayout pageDot, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.dialogNewInformationClose = dialogNewInformationClose;
    this.dialogNewInformationSeek = dialogNewInformationSeek;
    this.dialogNewInformationViewpager = dialogNewInformationViewpager;
    this.pageDot = pageDot;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attaching gives a detached tree whose root has no parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself; the parent only shapes its
    // layout params. With attachToParent true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.dialog_new_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewInformationBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.dialog_new_information_close;
      ImageView dialogNewInformationClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewInformationClose == null) {
        break missingId;
      }

      id = R.id.dialog_new_information_seek;
      TextView dialogNewInformationSeek = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewInformationSeek == null) {
        break missingId;
      }

      id = R.id.dialog_new_information_viewpager;
      // The generic return is cast at this assignment, so a view of another class under this id
      // fails here rather than being reported as missing.
      ViewPager dialogNewInformationViewpager = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewInformationViewpager == null) {
        break missingId;
      }

      id = R.id.page_dot;
      LinearLayout pageDot = ViewBindings.findChildViewById(rootView, id);
      if (pageDot == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when bind receives a view that is not a
      // LinearLayout.
      return new DialogNewInformationBinding((LinearLayout) rootView, cancelBtn,
          dialogNewInformationClose, dialogNewInformationSeek, dialogNewInformationViewpager,
          pageDot, titleTv);
    }
    // Only a break reaches this line, so id holds the first id whose lookup returned null; with
    // page_dot and title_tv both missing, page_dot is named because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
