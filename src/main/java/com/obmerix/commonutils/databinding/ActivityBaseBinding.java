/*
 * Wraps the activity_base layout in typed, non-null references: a root LinearLayout, a content
 * container, and an included title bar bound by BaseTitleLayoutBinding. Both inflate overloads end
 * in bind. bind checks every required child by ID and throws rather than build a partial binding.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout baseContentView;

  @NonNull
  public final BaseTitleLayoutBinding baseTitleView;

  private ActivityBaseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseContentView, @NonNull BaseTitleLayoutBinding baseTitleView) {
    this.rootView = rootView;
    this.baseContentView = baseContentView;
    this.baseTitleView = baseTitleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params; passing false makes it return the new
    // root itself, which is what bind needs. With attachToParent true, parent must be non-null or
    // the next line throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it at the first view that was not found, and
    // the message below names that view.
    missingId: {
      id = R.id.base_content_view;
      LinearLayout baseContentView = ViewBindings.findChildViewById(rootView, id);
      if (baseContentView == null) {
        break missingId;
      }

      id = R.id.base_title_view;
      View baseTitleView = ViewBindings.findChildViewById(rootView, id);
      if (baseTitleView == null) {
        break missingId;
      }
      // The title bar is found as a plain View and bound separately, so a missing view inside it
      // throws from BaseTitleLayoutBinding.bind, naming that inner ID.
      BaseTitleLayoutBinding binding_baseTitleView = BaseTitleLayoutBinding.bind(baseTitleView);

      return new ActivityBaseBinding((LinearLayout) rootView, baseContentView, binding_baseTitleView
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
