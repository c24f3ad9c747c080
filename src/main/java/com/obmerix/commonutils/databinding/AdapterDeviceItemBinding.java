/*
 * Binds the adapter_device_item layout, a LinearLayout row with three images and two text views,
 * to typed fields. inflate produces a root and bind resolves each required child by ID. Calling
 * the three-argument inflate with a parent and false gives a row with layout params from that
 * parent that is not yet attached.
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

public final class AdapterDeviceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChange;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final TextView tvMac;

  @NonNull
  public final TextView tvName;

  /**
   * Stores references only and does no checking of its own; bind has already rejected any null.
   */
  private AdapterDeviceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChange,
      @NonNull ImageView ivLogo, @NonNull ImageView ivMore, @NonNull TextView tvMac,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivChange = ivChange;
    this.ivLogo = ivLogo;
    this.ivMore = ivMore;
    this.tvMac = tvMac;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // R.layout.adapter_device_item is fixed here, so this class fits only that layout.
    View root = inflater.inflate(R.layout.adapter_device_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterDeviceItemBinding bind(@NonNull View rootView) {
    int id;
    // Five lookups guard five fields. The break target is the end of this block, where the only
    // remaining path is the throw.
    missingId: {
      id = R.id.iv_change;
      ImageView ivChange = ViewBindings.findChildViewById(rootView, id);
      if (ivChange == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.tv_mac;
      TextView tvMac = ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root cast still requires a LinearLayout.
      return new AdapterDeviceItemBinding((LinearLayout) rootView, ivChange, ivLogo, ivMore, tvMac,
          tvName);
    }
    // id names the failed lookup; for example, when tv_mac is absent the message ends with the
    // resource name of R.id.tv_mac.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
