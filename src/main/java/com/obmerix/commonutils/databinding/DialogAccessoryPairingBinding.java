/*
 * Binds the dialog_accessory_pairing layout, whose top view is a ScrollView, to seven typed
 * fields: a close container, a confirm text, logo and scan images, an input field, and tips and
 * title texts. Callers either inflate the layout, with or without a parent, or pass an existing
 * tree to bind; both paths end in bind. bind resolves the seven ids in order and constructs the
 * holder only when all of them are present. A missing view aborts with a NullPointerException
 * naming the first absent id, so the layout and this class must keep the same ids.
 */
package com.obmerix.commonutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmerix.commonutils.R;

public final class DialogAccessoryPairingBinding implements ViewBinding {
  /**
   * Must be a ScrollView at runtime, since bind casts the received view to that type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The close control is a LinearLayout, not a Button, so click handling is set on this container
   * view.
   */
  @NonNull
  public final LinearLayout dialogAccessoryPairingClose;

  /**
   * The confirm control is declared as a TextView; the layout may use a TextView or any subclass
   * at this id.
   */
  @NonNull
  public final TextView dialogAccessoryPairingConfirm;

  @NonNull
  public final ImageView dialogAccessoryPairingDeviceLogo;

  @NonNull
  public final EditText dialogAccessoryPairingEt;

  @NonNull
  public final ImageView dialogAccessoryPairingScan;

  @NonNull
  public final TextView dialogAccessoryPairingTips;

  @NonNull
  public final TextView dialogAccessoryPairingTitle;

  private DialogAccessoryPairingBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout dialogAccessoryPairingClose,
      @NonNull TextView dialogAccessoryPairingConfirm,
      @NonNull ImageView dialogAccessoryPairingDeviceLogo, @NonNull EditText dialogAccessoryPairingEt,
      @NonNull ImageView dialogAccessoryPairingScan, @NonNull TextView dialogAccessoryPairingTips,
      @NonNull TextView dialogAccessoryPairingTitle) {
    this.rootView = rootView;
    this.dialogAccessoryPairingClose = dialogAccessoryPairingClose;
    this.dialogAccessoryPairingConfirm = dialogAccessoryPairingConfirm;
    this.dialogAccessoryPairingDeviceLogo = dialogAccessoryPairingDeviceLogo;
    this.dialogAccessoryPairingEt = dialogAccessoryPairingEt;
    this.dialogAccessoryPairingScan = dialogAccessoryPairingScan;
    this.dialogAccessoryPairingTips = dialogAccessoryPairingTips;
    this.dialogAccessoryPairingTitle = dialogAccessoryPairingTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccessoryPairingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's own layout parameters from the layout are dropped and the returned
    // tree is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccessoryPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater returns the layout root
    // and not the parent.
    View root = inflater.inflate(R.layout.dialog_accessory_pairing, parent, false);
    // parent has to be non-null whenever attachToParent is true, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccessoryPairingBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it pointing at the view that was not
    // found. For example, if dialog_accessory_pairing_et is missing, the first three lookups
    // succeed, id stays R.id.dialog_accessory_pairing_et, and the break skips the last three
    // lookups and the constructor.
    missingId: {
      id = R.id.dialog_accessory_pairing_close;
      LinearLayout dialogAccessoryPairingClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingClose == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_confirm;
      TextView dialogAccessoryPairingConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_device_logo;
      ImageView dialogAccessoryPairingDeviceLogo = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingDeviceLogo == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_et;
      EditText dialogAccessoryPairingEt = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingEt == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_scan;
      ImageView dialogAccessoryPairingScan = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingScan == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_tips;
      TextView dialogAccessoryPairingTips = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingTips == null) {
        break missingId;
      }

      id = R.id.dialog_accessory_pairing_title;
      TextView dialogAccessoryPairingTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogAccessoryPairingTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned views.
      return new DialogAccessoryPairingBinding((ScrollView) rootView, dialogAccessoryPairingClose,
          dialogAccessoryPairingConfirm, dialogAccessoryPairingDeviceLogo, dialogAccessoryPairingEt,
          dialogAccessoryPairingScan, dialogAccessoryPairingTips, dialogAccessoryPairingTitle);
    }
    // Reached only by a break; getResourceName converts the stored numeric id into a readable
    // resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
