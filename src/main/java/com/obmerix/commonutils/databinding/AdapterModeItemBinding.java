/*
 * Binds the adapter_mode_item layout, a LinearLayout root with a nested mode layout and a mode
 * text view, to final typed fields. inflate turns the layout into views and passes the root to
 * bind. bind returns a binding only when both children are present.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class AdapterModeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by ID under the root and kept as a separate field from the root returned by getRoot.
   */
  @NonNull
  public final LinearLayout modeLayout;

  @NonNull
  public final TextView tvMode;

  private AdapterModeItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout modeLayout, @NonNull TextView tvMode) {
    this.rootView = rootView;
    this.modeLayout = modeLayout;
    this.tvMode = tvMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterModeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create matching layout params; false keeps the inflated
    // root as the return value so bind can search it.
    View root = inflater.inflate(R.layout.adapter_mode_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterModeItemBinding bind(@NonNull View rootView) {
    int id;
    // If mode_layout is missing, tv_mode is never looked up and the error names mode_layout.
    missingId: {
      id = R.id.mode_layout;
      LinearLayout modeLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeLayout == null) {
        break missingId;
      }

      id = R.id.tv_mode;
      TextView tvMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMode == null) {
        break missingId;
      }

      // The constructor is reached only with both children found; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new AdapterModeItemBinding((LinearLayout) rootView, modeLayout, tvMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
