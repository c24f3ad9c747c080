/*
 * Gives typed access to the views of the connect_request_dialog_layout layout: a cancel Button, a
 * loading ImageView and two TextViews under a RelativeLayout root. inflate builds the view tree,
 * optionally attaches it to a parent, and hands it to bind. bind resolves the four children in
 * order and throws a NullPointerException naming the first one it cannot find.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class ConnectRequestDialogLayoutBinding implements ViewBinding {
  /**
   * bind casts the received view to RelativeLayout, so the layout's top element has to stay that
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private ConnectRequestDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancel, @NonNull ImageView ivLoading, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.ivLoading = ivLoading;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectRequestDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectRequestDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to compute the root's layout parameters; attaching is handled
    // separately, so the value returned is always the layout root.
    View root = inflater.inflate(R.layout.connect_request_dialog_layout, parent, false);
    // If attachToParent is true and parent is null, addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectRequestDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order btn_cancel, iv_loading, tv_content, tv_title decides which id is reported:
    // when several are missing, only the earliest one appears in the message.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ConnectRequestDialogLayoutBinding((RelativeLayout) rootView, btnCancel, ivLoading,
          tvContent, tvTitle);
    }
    // Only reached through a break, with id still holding the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
