/*
 * Maps the activity_scanner layout, which has a FrameLayout root, onto typed fields: a container,
 * two text views, a flashlight layout, a back layout and a status bar view. inflate creates the
 * views from the layout and hands the root to bind. bind can also take a view the caller inflated,
 * and it fails fast on the first required child it cannot find.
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

public final class ActivityScannerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final LinearLayout flashlightLayout;

  @NonNull
  public final LinearLayout scannerBackLayout;

  /**
   * Held as a plain View, so bind accepts any view class under scanner_status_bar.
   */
  @NonNull
  public final View scannerStatusBar;

  @NonNull
  public final TextView titleTv;

  private ActivityScannerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull TextView contentTv, @NonNull LinearLayout flashlightLayout,
      @NonNull LinearLayout scannerBackLayout, @NonNull View scannerStatusBar,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.container = container;
    this.contentTv = contentTv;
    this.flashlightLayout = flashlightLayout;
    this.scannerBackLayout = scannerBackLayout;
    this.scannerStatusBar = scannerStatusBar;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // The short form passes no parent, so the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with id still holding that view's
    // ID, so each call reports at most one missing view.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.flashlight_layout;
      LinearLayout flashlightLayout = ViewBindings.findChildViewById(rootView, id);
      if (flashlightLayout == null) {
        break missingId;
      }

      id = R.id.scanner_back_layout;
      LinearLayout scannerBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (scannerBackLayout == null) {
        break missingId;
      }

      id = R.id.scanner_status_bar;
      View scannerStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (scannerStatusBar == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a FrameLayout; any other type throws
      // ClassCastException here, even though every child lookup succeeded.
      return new ActivityScannerBinding((FrameLayout) rootView, container, contentTv,
          flashlightLayout, scannerBackLayout, scannerStatusBar, titleTv);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
