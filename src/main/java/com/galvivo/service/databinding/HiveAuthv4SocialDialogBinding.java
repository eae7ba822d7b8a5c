/*
 * Binds the views of the hive_authv4_social_dialog layout, a ConstraintLayout holding a close
 * button, a progress bar and a web view, to typed final fields. Callers either use an inflate
 * overload, which builds the tree and hands it to bind, or call bind on a tree they already have.
 * Both paths end in the private constructor, so an instance exists only once every required view
 * has been found.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.core.webview.HiveWebView;
import com.galvivo.service.R;
import com.galvivo.ui.view.HiveAnimationButton;

public final class HiveAuthv4SocialDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveAnimationButton closeButton;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final HiveWebView webView;

  private HiveAuthv4SocialDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveAnimationButton closeButton, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull HiveWebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4SocialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveAuthv4SocialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout params are resolved against it, but
    // attachment is left to addView below; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.hive_authv4_social_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveAuthv4SocialDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so breaking out of this block leaves the id of the
    // first view that was not found. For example, if closeButton exists but progressBar does not,
    // the exception names progressBar and webView is never searched.
    missingId: {
      id = R.id.closeButton;
      HiveAnimationButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webView;
      HiveWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new HiveAuthv4SocialDialogBinding((ConstraintLayout) rootView, closeButton,
          progressBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
