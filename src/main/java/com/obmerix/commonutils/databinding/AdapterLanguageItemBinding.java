/*
 * Binds the adapter_language_item layout: a LinearLayout root, an image, a nested LinearLayout and
 * a text view. Callers get an instance from inflate or bind and then reach the views through its
 * public final fields. getRoot returns the outer LinearLayout.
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

public final class AdapterLanguageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLanguage;

  /**
   * Typed as LinearLayout; if the view under language_layout is another type, bind throws
   * ClassCastException when it assigns the lookup result.
   */
  @NonNull
  public final LinearLayout languageLayout;

  @NonNull
  public final TextView tvLanguage;

  private AdapterLanguageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLanguage,
      @NonNull LinearLayout languageLayout, @NonNull TextView tvLanguage) {
    this.rootView = rootView;
    this.ivLanguage = ivLanguage;
    this.languageLayout = languageLayout;
    this.tvLanguage = tvLanguage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterLanguageItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterLanguageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_language_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterLanguageItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run iv_language, then language_layout, then tv_language, and id tracks whichever view
    // is being checked.
    missingId: {
      id = R.id.iv_language;
      ImageView ivLanguage = ViewBindings.findChildViewById(rootView, id);
      if (ivLanguage == null) {
        break missingId;
      }

      id = R.id.language_layout;
      LinearLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      return new AdapterLanguageItemBinding((LinearLayout) rootView, ivLanguage, languageLayout,
          tvLanguage);
    }
    // For example, a root holding iv_language and language_layout but no tv_language breaks on the
    // third check, so the message names tv_language.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
