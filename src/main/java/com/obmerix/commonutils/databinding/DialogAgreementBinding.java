/*
 * Exposes the dialog_agreement layout's FrameLayout root, its agreement TextView, agree and
 * disagree Buttons, and a title TextView as final fields. Both inflate overloads create the tree
 * and pass it to bind. bind checks the four children in the order the fields are declared and
 * throws a NullPointerException naming the first missing id.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogAgreementBinding implements ViewBinding {
  /**
   * The layout's top element must be a FrameLayout, since bind casts the received view to that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView agreementTv;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnDisagree;

  @NonNull
  public final TextView tvTitle;

  private DialogAgreementBinding(@NonNull FrameLayout rootView, @NonNull TextView agreementTv,
      @NonNull Button btnAgree, @NonNull Button btnDisagree, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.agreementTv = agreementTv;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the layout root; a given parent only
    // contributes layout parameters.
    View root = inflater.inflate(R.layout.dialog_agreement, parent, false);
    // parent must be non-null here, since addView is called on it unconditionally.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAgreementBinding bind(@NonNull View rootView) {
    int id;
    // If, say, btn_agree is missing, agree_tv is found, id is left at R.id.btn_agree, and the
    // break skips btn_disagree, tv_title and the constructor.
    missingId: {
      id = R.id.agreement_tv;
      TextView agreementTv = ViewBindings.findChildViewById(rootView, id);
      if (agreementTv == null) {
        break missingId;
      }

      id = R.id.btn_agree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_disagree;
      Button btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed.
      return new DialogAgreementBinding((FrameLayout) rootView, agreementTv, btnAgree, btnDisagree,
          tvTitle);
    }
    // Only a break from one of the checks above reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
