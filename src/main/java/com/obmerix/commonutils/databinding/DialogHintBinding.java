/*
 * Binds the dialog_hint layout, whose root is a FrameLayout, to typed references for three
 * required children. The inflate overloads build the tree and pass it to bind, which finds btn_ok,
 * then close_layout, then content_tv, and builds the holder only when all three exist. A missing
 * child throws, and its id's resource name goes into the message.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogHintBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a TextView, so the view with this id must be a TextView or a subclass, or binding
   * fails with ClassCastException.
   */
  @NonNull
  public final TextView btnOk;

  @NonNull
  public final LinearLayout closeLayout;

  @NonNull
  public final TextView contentTv;

  private DialogHintBinding(@NonNull FrameLayout rootView, @NonNull TextView btnOk,
      @NonNull LinearLayout closeLayout, @NonNull TextView contentTv) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.closeLayout = closeLayout;
    this.contentTv = contentTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, with layout params built for
    // the parent's type; when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHintBinding bind(@NonNull View rootView) {
    // Look up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_ok;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.close_layout;
      LinearLayout closeLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeLayout == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      // Casting to FrameLayout means a root of any other class throws ClassCastException, even
      // when all three children were found.
      return new DialogHintBinding((FrameLayout) rootView, btnOk, closeLayout, contentTv);
    }
    // id still holds the last lookup attempted, so if close_layout is absent its resource name is
    // reported, whether or not content_tv exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
