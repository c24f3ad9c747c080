/*
 * Binds the request_dialog_layout layout, a RelativeLayout root holding a message text view and a
 * progress bar, to two typed fields. inflate creates the tree and hands it to bind, which requires
 * both children before constructing the binding and throws if either is missing.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class RequestDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView requestDialogMessage;

  @NonNull
  public final ProgressBar requestDialogProgress;

  /**
   * Private, so instances exist only after bind has found both views.
   */
  private RequestDialogLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView requestDialogMessage, @NonNull ProgressBar requestDialogProgress) {
    this.rootView = rootView;
    this.requestDialogMessage = requestDialogMessage;
    this.requestDialogProgress = requestDialogProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent supplying layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.request_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the ID being searched, so after a break it identifies the missing view.
    missingId: {
      id = R.id.request_dialog_message;
      TextView requestDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (requestDialogMessage == null) {
        break missingId;
      }

      // Only searched once request_dialog_message was found; if the message view is missing, the
      // progress bar is never looked up.
      id = R.id.request_dialog_progress;
      ProgressBar requestDialogProgress = ViewBindings.findChildViewById(rootView, id);
      if (requestDialogProgress == null) {
        break missingId;
      }

      // The given root must be a RelativeLayout for this cast to succeed.
      return new RequestDialogLayoutBinding((RelativeLayout) rootView, requestDialogMessage,
          requestDialogProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name in the message tells which of the two views was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
