/*
 * Binds the hive_fullscreen_webview layout, whose LinearLayout root holds a close button and a web
 * view, to typed final fields. inflate creates the tree and passes it to bind, which finds both
 * views and constructs the instance, or throws if either view is missing.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.core.webview.HiveWebView;
import com.galvivo.service.R;
import com.galvivo.ui.view.HiveAnimationButton;

public final class HiveFullscreenWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveCloseButton;

  @NonNull
  public final HiveWebView hiveWebview;

  private HiveFullscreenWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull HiveAnimationButton hiveCloseButton, @NonNull HiveWebView hiveWebview) {
    this.rootView = rootView;
    this.hiveCloseButton = hiveCloseButton;
    this.hiveWebview = hiveWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveFullscreenWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveFullscreenWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params for that
    // parent. The manual addView then attaches it only when asked, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.hive_fullscreen_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveFullscreenWebviewBinding bind(@NonNull View rootView) {
    int id;
    // Because id tracks the lookup in progress, a missing hive_close_button is reported before
    // hive_webview is ever searched.
    missingId: {
      id = R.id.hive_close_button;
      HiveAnimationButton hiveCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveCloseButton == null) {
        break missingId;
      }

      id = R.id.hive_webview;
      HiveWebView hiveWebview = ViewBindings.findChildViewById(rootView, id);
      if (hiveWebview == null) {
        break missingId;
      }

      return new HiveFullscreenWebviewBinding((LinearLayout) rootView, hiveCloseButton,
          hiveWebview);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
