/*
 * Binds the dialog_bind_success_mode layout under a FrameLayout root to nine typed views. It uses
 * the same five ids looked up by DialogBindSuccessBinding, namely bind_img, btn_confirm,
 * close_btn, content_tv and context_tv, and adds lock and share containers with their icons.
 * inflate builds the tree, optionally adds it to a parent, and passes it to bind. bind resolves
 * all nine ids in order, builds the holder only when every view exists, and otherwise throws a
 * NullPointerException naming the first missing one.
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

public final class DialogBindSuccessModeBinding implements ViewBinding {
  /**
   * The layout's top element must be a FrameLayout, because bind casts the received view to that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bindImg;

  @NonNull
  public final ImageView bindSuccessLockIv;

  /**
   * bindSuccessLockLl and bindSuccessShareLl are LinearLayout containers, each holding, or placed
   * next to, its own ImageView field, so click handling and icon changes can target different
   * views.
   */
  @NonNull
  public final LinearLayout bindSuccessLockLl;

  @NonNull
  public final ImageView bindSuccessShareIv;

  @NonNull
  public final LinearLayout bindSuccessShareLl;

  @NonNull
  public final Button btnConfirm;

  /**
   * The close control is an ImageView, not a Button.
   */
  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView contentTv;

  /**
   * A TextView bound from context_tv, distinct from contentTv, which comes from content_tv.
   */
  @NonNull
  public final TextView contextTv;

  private DialogBindSuccessModeBinding(@NonNull FrameLayout rootView, @NonNull ImageView bindImg,
      @NonNull ImageView bindSuccessLockIv, @NonNull LinearLayout bindSuccessLockLl,
      @NonNull ImageView bindSuccessShareIv, @NonNull LinearLayout bindSuccessShareLl,
      @NonNull Button btnConfirm, @NonNull ImageView closeBtn, @NonNull TextView contentTv,
      @NonNull TextView contextTv) {
    this.rootView = rootView;
    this.bindImg = bindImg;
    this.bindSuccessLockIv = bindSuccessLockIv;
    this.bindSuccessLockLl = bindSuccessLockLl;
    this.bindSuccessShareIv = bindSuccessShareIv;
    this.bindSuccessShareLl = bindSuccessShareLl;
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
  public static DialogBindSuccessModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters from the layout are ignored and
    // the tree is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBindSuccessModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root; a non-null parent only
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_bind_success_mode, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBindSuccessModeBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the nine lookups, so a break always names the view that failed.
    // For example, if bind_success_share_ll is missing, the first four lookups succeed, id is left
    // at R.id.bind_success_share_ll, and btn_confirm through context_tv are never looked up.
    missingId: {
      id = R.id.bind_img;
      ImageView bindImg = ViewBindings.findChildViewById(rootView, id);
      if (bindImg == null) {
        break missingId;
      }

      id = R.id.bind_success_lock_iv;
      ImageView bindSuccessLockIv = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessLockIv == null) {
        break missingId;
      }

      id = R.id.bind_success_lock_ll;
      LinearLayout bindSuccessLockLl = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessLockLl == null) {
        break missingId;
      }

      id = R.id.bind_success_share_iv;
      ImageView bindSuccessShareIv = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessShareIv == null) {
        break missingId;
      }

      id = R.id.bind_success_share_ll;
      LinearLayout bindSuccessShareLl = ViewBindings.findChildViewById(rootView, id);
      if (bindSuccessShareLl == null) {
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

      // Reached only after all nine lookups returned views; the root is cast here, so a
      // non-FrameLayout root fails only once every child has been found.
      return new DialogBindSuccessModeBinding((FrameLayout) rootView, bindImg, bindSuccessLockIv,
          bindSuccessLockLl, bindSuccessShareIv, bindSuccessShareLl, btnConfirm, closeBtn,
          contentTv, contextTv);
    }
    // Reached only by a break; getResourceName maps the numeric id to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
