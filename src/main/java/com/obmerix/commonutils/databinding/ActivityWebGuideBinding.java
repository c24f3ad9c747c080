/*
 * Binds the activity_web_guide layout: a LinearLayout root with a FrameLayout title layout, a
 * close image, a button, a title text and a MyWebView. The static inflate overloads inflate the
 * layout and pass its root to bind. bind resolves the five children by ID before the constructor
 * stores them as final fields, so they are never reassigned later.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.MyWebView;

public final class ActivityWebGuideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout titleLayout;

  @NonNull
  public final ImageView webClose;

  @NonNull
  public final Button webNotReminder;

  @NonNull
  public final TextView webTitle;

  @NonNull
  public final MyWebView webView;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private ActivityWebGuideBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout titleLayout, @NonNull ImageView webClose, @NonNull Button webNotReminder,
      @NonNull TextView webTitle, @NonNull MyWebView webView) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.webClose = webClose;
    this.webNotReminder = webNotReminder;
    this.webTitle = webTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the result is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web_guide, parent, false);
    // Attaching happens after inflation so that the root, not the parent, is returned and bound.
    // Calling with true and a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebGuideBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order title_layout, web_close, web_not_reminder, web_title, web_view. When
    // several views are absent, only the first in that order appears in the error.
    missingId: {
      id = R.id.title_layout;
      FrameLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.web_close;
      ImageView webClose = ViewBindings.findChildViewById(rootView, id);
      if (webClose == null) {
        break missingId;
      }

      id = R.id.web_not_reminder;
      Button webNotReminder = ViewBindings.findChildViewById(rootView, id);
      if (webNotReminder == null) {
        break missingId;
      }

      id = R.id.web_title;
      TextView webTitle = ViewBindings.findChildViewById(rootView, id);
      if (webTitle == null) {
        break missingId;
      }

      id = R.id.web_view;
      MyWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityWebGuideBinding((LinearLayout) rootView, titleLayout, webClose,
          webNotReminder, webTitle, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
