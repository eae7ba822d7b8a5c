/*
 * Binds the views of the hive_authv4_terms_dialog layout, a LinearLayout root holding a close
 * button, a web view and a spinner, to typed final fields. inflate builds the tree and then
 * delegates to bind, while bind can also be called on an existing tree. Every lookup must succeed
 * before the private constructor runs, so each public field on a returned instance is non-null.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.core.webview.HiveWebView;
import com.galvivo.service.R;
import com.galvivo.ui.view.HiveAnimationButton;

public final class HiveAuthv4TermsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveAuthv4CloseButton;

  @NonNull
  public final HiveWebView hiveAuthv4Webview;

  @NonNull
  public final ProgressBar hiveAuthv4WebviewSpinner;

  private HiveAuthv4TermsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull HiveAnimationButton hiveAuthv4CloseButton, @NonNull HiveWebView hiveAuthv4Webview,
      @NonNull ProgressBar hiveAuthv4WebviewSpinner) {
    this.rootView = rootView;
    this.hiveAuthv4CloseButton = hiveAuthv4CloseButton;
    this.hiveAuthv4Webview = hiveAuthv4Webview;
    this.hiveAuthv4WebviewSpinner = hiveAuthv4WebviewSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4TermsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveAuthv4TermsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params suited to it, while attachToParent is
    // handled separately through addView. Passing true with a null parent fails at the addView
    // call.
    View root = inflater.inflate(R.layout.hive_authv4_terms_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveAuthv4TermsDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a shared failure exit: each failed lookup breaks out with id still
    // set to that lookup's id. Lookups run in this fixed order, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.hive_authv4_close_button;
      HiveAnimationButton hiveAuthv4CloseButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4CloseButton == null) {
        break missingId;
      }

      id = R.id.hive_authv4_webview;
      HiveWebView hiveAuthv4Webview = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4Webview == null) {
        break missingId;
      }

      id = R.id.hive_authv4_webview_spinner;
      ProgressBar hiveAuthv4WebviewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4WebviewSpinner == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view. The cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new HiveAuthv4TermsDialogBinding((LinearLayout) rootView, hiveAuthv4CloseButton,
          hiveAuthv4Webview, hiveAuthv4WebviewSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
