/*
 * Gives typed access to the views of the dialog_bind_success layout: an image, a confirm Button, a
 * close ImageView and two TextViews under a FrameLayout root. inflate builds the tree and
 * optionally attaches it to a parent, and bind resolves each child. bind throws a
 * NullPointerException naming the first required id that is missing.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogBindSuccessBinding implements ViewBinding {
  /**
   * bind casts the received view to FrameLayout, so a different root type fails with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bindImg;

  @NonNull
  public final Button btnConfirm;

  /**
   * The close control is an ImageView, not a Button, despite its name.
   */
  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView contentTv;

  /**
   * This is a separate TextView from contentTv, bound from context_tv rather than content_tv, so
   * check the id when editing either one.
   */
  @NonNull
  public final TextView contextTv;

  private DialogBindSuccessBinding(@NonNull FrameLayout rootView, @NonNull ImageView bindImg,
      @NonNull Button btnConfirm, @NonNull ImageView closeBtn, @NonNull TextView contentTv,
      @NonNull TextView contextTv) {
    this.rootView = rootView;
    this.bindImg = bindImg;
    this.btnConfirm = btnConfirm;
    this.closeBtn = closeBtn;
    this.contentTv = contentTv;
    this.contextTv = contextTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBindSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBindSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters at this step, and the inflater returns the layout
    // root.
    View root = inflater.inflate(R.layout.dialog_bind_success, parent, false);
    // attachToParent true requires a non-null parent, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBindSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order bind_img, btn_confirm, close_btn, content_tv, context_tv. The first
    // miss breaks out with id still set to that view's id, and the remaining lookups are skipped.
    missingId: {
      id = R.id.bind_img;
      ImageView bindImg = ViewBindings.findChildViewById(rootView, id);
      if (bindImg == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.context_tv;
      TextView contextTv = ViewBindings.findChildViewById(rootView, id);
      if (contextTv == null) {
        break missingId;
      }

      // Reached only when all five views are present.
      return new DialogBindSuccessBinding((FrameLayout) rootView, bindImg, btnConfirm, closeBtn,
          contentTv, contextTv);
    }
    // Only reached through a break, which turns the stored id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
