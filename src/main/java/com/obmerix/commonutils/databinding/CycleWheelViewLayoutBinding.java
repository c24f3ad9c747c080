/*
 * Wraps the cycle_wheel_view_layout view tree and exposes its RelativeLayout root and its single
 * TextView, cycle_wheel_text. inflate creates the tree and optionally attaches it, then bind
 * checks that the TextView exists. If it is missing, bind throws a NullPointerException with its
 * resource name.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class CycleWheelViewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cycleWheelText;

  private CycleWheelViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cycleWheelText) {
    this.rootView = rootView;
    this.cycleWheelText = cycleWheelText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CycleWheelViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CycleWheelViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; the root is added to it below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.cycle_wheel_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CycleWheelViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With just one lookup, cycle_wheel_text is the only id that can reach the error path below.
    missingId: {
      id = R.id.cycle_wheel_text;
      TextView cycleWheelText = ViewBindings.findChildViewById(rootView, id);
      if (cycleWheelText == null) {
        break missingId;
      }

      return new CycleWheelViewLayoutBinding((RelativeLayout) rootView, cycleWheelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
