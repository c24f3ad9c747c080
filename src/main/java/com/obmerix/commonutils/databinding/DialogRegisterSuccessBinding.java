/*
 * Binds the dialog_register_success layout, rooted at a FrameLayout, to typed references for six
 * required children. The inflate overloads build the view tree, and bind looks up each child in a
 * fixed order, from close_btn to view_title_margin_bottom. It returns one immutable holder only
 * when every lookup succeeds. Otherwise it throws, naming the first id it could not find.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogRegisterSuccessBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a LinearLayout, so the view under close_btn must be that class or a subclass, or
   * binding fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout closeBtn;

  @NonNull
  public final TextView contextTv;

  @NonNull
  public final TextView logInNowBtn;

  @NonNull
  public final ImageView logoImg;

  @NonNull
  public final TextView tvTitle;

  /**
   * A plain View type, so any view class under view_title_margin_bottom is accepted; only a
   * missing id fails.
   */
  @NonNull
  public final View viewTitleMarginBottom;

  /**
   * Private, so bind is the only caller and passes views it has already checked for null.
   */
  private DialogRegisterSuccessBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout closeBtn, @NonNull TextView contextTv, @NonNull TextView logInNowBtn,
      @NonNull ImageView logoImg, @NonNull TextView tvTitle, @NonNull View viewTitleMarginBottom) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.contextTv = contextTv;
    this.logInNowBtn = logInNowBtn;
    this.logoImg = logoImg;
    this.tvTitle = tvTitle;
    this.viewTitleMarginBottom = viewTitleMarginBottom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching give a detached tree with no parent-derived layout params on
    // its root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; the parent only shapes its
    // layout params. With attachToParent true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.dialog_register_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterSuccessBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.close_btn;
      LinearLayout closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.context_tv;
      TextView contextTv = ViewBindings.findChildViewById(rootView, id);
      if (contextTv == null) {
        break missingId;
      }

      id = R.id.log_in_now_btn;
      // The generic return is cast at this assignment, so a view of another class with this id
      // throws ClassCastException here instead of being reported as missing.
      TextView logInNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (logInNowBtn == null) {
        break missingId;
      }

      id = R.id.logo_img;
      ImageView logoImg = ViewBindings.findChildViewById(rootView, id);
      if (logoImg == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_title_margin_bottom;
      View viewTitleMarginBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewTitleMarginBottom == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind receives a root that is not a FrameLayout,
      // even if all six children were found.
      return new DialogRegisterSuccessBinding((FrameLayout) rootView, closeBtn, contextTv,
          logInNowBtn, logoImg, tvTitle, viewTitleMarginBottom);
    }
    // Reached only by a break, so id is the first missing child; with logo_img and tv_title both
    // absent, logo_img is named because it is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
