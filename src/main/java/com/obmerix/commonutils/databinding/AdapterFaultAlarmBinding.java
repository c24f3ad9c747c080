/*
 * Binds the adapter_fault_alarm layout, a LinearLayout with two text views, so code can fill those
 * views through fields instead of looking them up. inflate builds the views, optionally attaches
 * the root and hands it to bind. bind resolves each required child and throws if one is absent.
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

public final class AdapterFaultAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvDetail;

  /**
   * The references are final and set once here, so a binding always refers to the same views.
   */
  private AdapterFaultAlarmBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCode,
      @NonNull TextView tvDetail) {
    this.rootView = rootView;
    this.tvCode = tvCode;
    this.tvDetail = tvDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterFaultAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterFaultAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_fault_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterFaultAlarmBinding bind(@NonNull View rootView) {
    int id;
    // With only two lookups, id ends as R.id.tv_code or R.id.tv_detail when the block is left by
    // break.
    missingId: {
      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_detail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      return new AdapterFaultAlarmBinding((LinearLayout) rootView, tvCode, tvDetail);
    }
    // NullPointerException is unchecked, so callers of bind and inflate need no throws clause, yet
    // a malformed layout still fails at binding time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
