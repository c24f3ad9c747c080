/*
 * Gives typed access to the fragment_my_notice layout. Its NestedScrollView root must hold an
 * image view and three text views. The inflate overloads create the tree and delegate to bind,
 * which looks up the four children in order and either throws on the first one missing or builds
 * the binding with all of them. No field changes after construction.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class FragmentMyNoticeBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView fragmentMyNoticeIv;

  @NonNull
  public final TextView fragmentMyNoticeTime;

  @NonNull
  public final TextView fragmentMyNoticeTitle;

  @NonNull
  public final TextView fragmentMyNoticeTv;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private FragmentMyNoticeBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView fragmentMyNoticeIv, @NonNull TextView fragmentMyNoticeTime,
      @NonNull TextView fragmentMyNoticeTitle, @NonNull TextView fragmentMyNoticeTv) {
    this.rootView = rootView;
    this.fragmentMyNoticeIv = fragmentMyNoticeIv;
    this.fragmentMyNoticeTime = fragmentMyNoticeTime;
    this.fragmentMyNoticeTitle = fragmentMyNoticeTitle;
    this.fragmentMyNoticeTv = fragmentMyNoticeTv;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching; attaching is done below only when
    // requested, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_my_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyNoticeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes the ID into id before searching, so a break leaves id pointing at the view
    // that could not be found.
    missingId: {
      id = R.id.fragment_my_notice_iv;
      ImageView fragmentMyNoticeIv = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMyNoticeIv == null) {
        break missingId;
      }

      id = R.id.fragment_my_notice_time;
      TextView fragmentMyNoticeTime = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMyNoticeTime == null) {
        break missingId;
      }

      id = R.id.fragment_my_notice_title;
      TextView fragmentMyNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMyNoticeTitle == null) {
        break missingId;
      }

      id = R.id.fragment_my_notice_tv;
      TextView fragmentMyNoticeTv = ViewBindings.findChildViewById(rootView, id);
      if (fragmentMyNoticeTv == null) {
        break missingId;
      }

      // The cast requires the given root to be a NestedScrollView, as this layout's root is;
      // another type throws ClassCastException.
      return new FragmentMyNoticeBinding((NestedScrollView) rootView, fragmentMyNoticeIv,
          fragmentMyNoticeTime, fragmentMyNoticeTitle, fragmentMyNoticeTv);
    }
    // With fragment_my_notice_time missing, for example, the first lookup succeeds, the second
    // breaks out, and the message carries that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
