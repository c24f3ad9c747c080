/*
 * Binds the activity_web layout, a LinearLayout root holding a read button, a read layout, a read
 * text view and a MyWebView, so screens can use those views without manual lookups. inflate builds
 * the tree from the layout and always returns through bind. bind is also the entry point for views
 * inflated elsewhere.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;
import com.obmerix.commonutils.view.MyWebView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button readBtn;

  @NonNull
  public final LinearLayout readLayout;

  @NonNull
  public final TextView readTv;

  /**
   * Looked up as MyWebView, so the view under web_view must be that class or a subclass; otherwise
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MyWebView webView;

  private ActivityWebBinding(@NonNull LinearLayout rootView, @NonNull Button readBtn,
      @NonNull LinearLayout readLayout, @NonNull TextView readTv, @NonNull MyWebView webView) {
    this.rootView = rootView;
    this.readBtn = readBtn;
    this.readLayout = readLayout;
    this.readTv = readTv;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout root rather than
    // the parent, so bind searches the right subtree.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block skips the constructor and goes straight to the throw, carrying the
    // ID of the failed lookup. For example, if read_tv is absent, id holds R.id.read_tv and the
    // read_btn and read_layout views already found are discarded.
    missingId: {
      id = R.id.read_btn;
      Button readBtn = ViewBindings.findChildViewById(rootView, id);
      if (readBtn == null) {
        break missingId;
      }

      id = R.id.read_layout;
      LinearLayout readLayout = ViewBindings.findChildViewById(rootView, id);
      if (readLayout == null) {
        break missingId;
      }

      id = R.id.read_tv;
      TextView readTv = ViewBindings.findChildViewById(rootView, id);
      if (readTv == null) {
        break missingId;
      }

      id = R.id.web_view;
      MyWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must still be a LinearLayout for
      // this cast.
      return new ActivityWebBinding((LinearLayout) rootView, readBtn, readLayout, readTv, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
