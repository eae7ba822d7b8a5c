/*
 * Binds the hive_permission_popup layout, a RelativeLayout root with a title, a message, a
 * scrollable content area, a top spacer and a main button area, to typed final fields. inflate
 * creates the tree and hands it to bind, which runs eight lookups in a fixed order and only calls
 * the private constructor when all of them succeed. Callers can therefore use each public field
 * without null checks, whether the binding came from inflate or from bind on an existing tree.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;
import com.galvivo.ui.view.MaxHeightScrollView;

public final class HivePermissionPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView hivePermissionDialogMainButton;

  @NonNull
  public final TextView hivePermissionDialogMessage;

  @NonNull
  public final TextView hivePermissionDialogTitle;

  /**
   * Held as a plain LinearLayout, so rows added to the scrollable content go into this view, which
   * is separate from hivePermissionScrollView.
   */
  @NonNull
  public final LinearLayout hivePermissionScrollContentLinear;

  @NonNull
  public final MaxHeightScrollView hivePermissionScrollView;

  @NonNull
  public final Space hivePermissionTopMargin;

  @NonNull
  public final RelativeLayout popupButtonAreaLayout;

  /**
   * Typed as FrameLayout rather than a button class, so it is bound as a container around the main
   * button area.
   */
  @NonNull
  public final FrameLayout popupButtonMainButton;

  private HivePermissionPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView hivePermissionDialogMainButton,
      @NonNull TextView hivePermissionDialogMessage, @NonNull TextView hivePermissionDialogTitle,
      @NonNull LinearLayout hivePermissionScrollContentLinear,
      @NonNull MaxHeightScrollView hivePermissionScrollView, @NonNull Space hivePermissionTopMargin,
      @NonNull RelativeLayout popupButtonAreaLayout, @NonNull FrameLayout popupButtonMainButton) {
    this.rootView = rootView;
    this.hivePermissionDialogMainButton = hivePermissionDialogMainButton;
    this.hivePermissionDialogMessage = hivePermissionDialogMessage;
    this.hivePermissionDialogTitle = hivePermissionDialogTitle;
    this.hivePermissionScrollContentLinear = hivePermissionScrollContentLinear;
    this.hivePermissionScrollView = hivePermissionScrollView;
    this.hivePermissionTopMargin = hivePermissionTopMargin;
    this.popupButtonAreaLayout = popupButtonAreaLayout;
    this.popupButtonMainButton = popupButtonMainButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HivePermissionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HivePermissionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching happens through addView so that the
    // binding is built from the same root either way. attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.hive_permission_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HivePermissionPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the id of the view that was missing. For
    // instance, if the title is absent, the main button and message have already been found, the
    // five later lookups never run, and the message names hive_permission_dialog_title.
    missingId: {
      id = R.id.hive_permission_dialog_main_button;
      TextView hivePermissionDialogMainButton = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogMainButton == null) {
        break missingId;
      }

      id = R.id.hive_permission_dialog_message;
      TextView hivePermissionDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogMessage == null) {
        break missingId;
      }

      id = R.id.hive_permission_dialog_title;
      TextView hivePermissionDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionDialogTitle == null) {
        break missingId;
      }

      id = R.id.hive_permission_scroll_content_linear;
      LinearLayout hivePermissionScrollContentLinear = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionScrollContentLinear == null) {
        break missingId;
      }

      id = R.id.hive_permission_scroll_view;
      MaxHeightScrollView hivePermissionScrollView = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionScrollView == null) {
        break missingId;
      }

      id = R.id.hive_permission_top_margin;
      Space hivePermissionTopMargin = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionTopMargin == null) {
        break missingId;
      }

      id = R.id.popup_button_area_layout;
      RelativeLayout popupButtonAreaLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonAreaLayout == null) {
        break missingId;
      }

      id = R.id.popup_button_main_button;
      FrameLayout popupButtonMainButton = ViewBindings.findChildViewById(rootView, id);
      if (popupButtonMainButton == null) {
        break missingId;
      }

      // The constructor's argument order must match its parameter list exactly, since several
      // arguments share a type: three TextViews and two RelativeLayouts, counting the root.
      // Swapping two of them would still compile. The cast throws ClassCastException for a
      // non-RelativeLayout root.
      return new HivePermissionPopupBinding((RelativeLayout) rootView,
          hivePermissionDialogMainButton, hivePermissionDialogMessage, hivePermissionDialogTitle,
          hivePermissionScrollContentLinear, hivePermissionScrollView, hivePermissionTopMargin,
          popupButtonAreaLayout, popupButtonMainButton);
    }
    // Converts the failed id into its resource name so the exception names the missing view and
    // not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
