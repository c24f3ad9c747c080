/*
 * Binds the base_title_layout layout: a LinearLayout root with back and menu images and layouts, a
 * right title, a status bar view and a title text. It can be used on its own through inflate or
 * bind. ActivityBaseBinding also calls bind alone for the title bar included in activity_base.
 * bind resolves every child by ID from the given root and throws naming the first one absent, so
 * all fields are non-null once constructed.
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

import com.obmerix.commonutils.R;

public final class BaseTitleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView baseBackImg;

  @NonNull
  public final LinearLayout baseBackLayout;

  @NonNull
  public final ImageView baseMenuImg;

  @NonNull
  public final LinearLayout baseMenuLayout;

  @NonNull
  public final TextView baseRightTitle;

  /**
   * Typed as plain View, so any view class under base_status_bar_view satisfies bind.
   */
  @NonNull
  public final View baseStatusBarView;

  @NonNull
  public final TextView baseTitleText;

  /**
   * Private, so bind, after all seven lookups pass, is the only way to create an instance.
   */
  private BaseTitleLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView baseBackImg,
      @NonNull LinearLayout baseBackLayout, @NonNull ImageView baseMenuImg,
      @NonNull LinearLayout baseMenuLayout, @NonNull TextView baseRightTitle,
      @NonNull View baseStatusBarView, @NonNull TextView baseTitleText) {
    this.rootView = rootView;
    this.baseBackImg = baseBackImg;
    this.baseBackLayout = baseBackLayout;
    this.baseMenuImg = baseMenuImg;
    this.baseMenuLayout = baseMenuLayout;
    this.baseRightTitle = baseRightTitle;
    this.baseStatusBarView = baseStatusBarView;
    this.baseTitleText = baseTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseTitleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the title bar is returned detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_title_layout, parent, false);
    if (attachToParent) {
      // The root is attached only after inflation, so the title bar root, not the parent, is
      // passed to bind; a null parent with true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseTitleLayoutBinding bind(@NonNull View rootView) {
    int id;
    // When called from ActivityBaseBinding.bind, rootView is the title bar view found there, so
    // these IDs are searched only below that view.
    missingId: {
      id = R.id.base_back_img;
      ImageView baseBackImg = ViewBindings.findChildViewById(rootView, id);
      if (baseBackImg == null) {
        break missingId;
      }

      id = R.id.base_back_layout;
      LinearLayout baseBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseBackLayout == null) {
        break missingId;
      }

      id = R.id.base_menu_img;
      ImageView baseMenuImg = ViewBindings.findChildViewById(rootView, id);
      if (baseMenuImg == null) {
        break missingId;
      }

      id = R.id.base_menu_layout;
      LinearLayout baseMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseMenuLayout == null) {
        break missingId;
      }

      id = R.id.base_right_title;
      TextView baseRightTitle = ViewBindings.findChildViewById(rootView, id);
      if (baseRightTitle == null) {
        break missingId;
      }

      id = R.id.base_status_bar_view;
      View baseStatusBarView = ViewBindings.findChildViewById(rootView, id);
      if (baseStatusBarView == null) {
        break missingId;
      }

      id = R.id.base_title_text;
      TextView baseTitleText = ViewBindings.findChildViewById(rootView, id);
      if (baseTitleText == null) {
        break missingId;
      }

      // The title bar root must be a LinearLayout. Through ActivityBaseBinding, that is the view
      // under base_title_view, and any other type throws ClassCastException here.
      return new BaseTitleLayoutBinding((LinearLayout) rootView, baseBackImg, baseBackLayout,
          baseMenuImg, baseMenuLayout, baseRightTitle, baseStatusBarView, baseTitleText);
    }
    // For example, a title bar lacking base_menu_img passes the first two checks, breaks on the
    // third, and reports base_menu_img, never reaching the later four lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
