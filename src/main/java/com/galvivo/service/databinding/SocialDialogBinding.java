/*
 * Binds the social_dialog layout, a LinearLayout root with a top bar carrying a back-to-game label
 * and arrow, and a lower web view area with a spinner, to typed final fields. inflate creates the
 * tree and passes it to bind, which runs six child lookups and also records the root itself as
 * socialDialogRoot. The private constructor runs only when every lookup succeeds, so each public
 * field on a returned instance is non-null.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.core.webview.HiveWebView;
import com.galvivo.service.R;

public final class SocialDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView socialBackToGame;

  @NonNull
  public final AppCompatImageView socialBackToGameArrow;

  @NonNull
  public final RelativeLayout socialDialogBottomWebview;

  /**
   * Holds the same object as rootView, since bind takes it from the root and not from a child
   * lookup.
   */
  @NonNull
  public final LinearLayout socialDialogRoot;

  @NonNull
  public final RelativeLayout socialDialogTopBar;

  @NonNull
  public final ProgressBar socialHiveSpinner;

  @NonNull
  public final HiveWebView socialHiveWebview;

  private SocialDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView socialBackToGame,
      @NonNull AppCompatImageView socialBackToGameArrow,
      @NonNull RelativeLayout socialDialogBottomWebview, @NonNull LinearLayout socialDialogRoot,
      @NonNull RelativeLayout socialDialogTopBar, @NonNull ProgressBar socialHiveSpinner,
      @NonNull HiveWebView socialHiveWebview) {
    this.rootView = rootView;
    this.socialBackToGame = socialBackToGame;
    this.socialBackToGameArrow = socialBackToGameArrow;
    this.socialDialogBottomWebview = socialDialogBottomWebview;
    this.socialDialogRoot = socialDialogRoot;
    this.socialDialogTopBar = socialDialogTopBar;
    this.socialHiveSpinner = socialHiveSpinner;
    this.socialHiveWebview = socialHiveWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root matching layout params without attaching it; addView then
    // attaches it only on request, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.social_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each child lookup, so a break leaves the id of the first missing view.
    // Lookups run in field order, so if both the arrow and the spinner are missing, only the arrow
    // is named.
    missingId: {
      id = R.id.social_BackToGame;
      TextView socialBackToGame = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGame == null) {
        break missingId;
      }

      id = R.id.social_BackToGameArrow;
      AppCompatImageView socialBackToGameArrow = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGameArrow == null) {
        break missingId;
      }

      id = R.id.social_DialogBottomWebview;
      RelativeLayout socialDialogBottomWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogBottomWebview == null) {
        break missingId;
      }

      // The root view itself is the dialog root layout.
      LinearLayout socialDialogRoot = (LinearLayout) rootView;

      // ViewBindings.findChildViewById searches only the root's children, so the root could not be
      // found by its own id. That is why it is taken from rootView by a cast, which throws
      // ClassCastException before the remaining lookups if the root is not a LinearLayout.
      id = R.id.social_DialogTopBar;
      RelativeLayout socialDialogTopBar = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogTopBar == null) {
        break missingId;
      }

      id = R.id.social_HiveSpinner;
      ProgressBar socialHiveSpinner = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveSpinner == null) {
        break missingId;
      }

      id = R.id.social_HiveWebview;
      HiveWebView socialHiveWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveWebview == null) {
        break missingId;
      }

      // Both the root and socialDialogRoot receive the same LinearLayout instance, so getRoot and
      // the socialDialogRoot field refer to one view.
      return new SocialDialogBinding((LinearLayout) rootView, socialBackToGame,
          socialBackToGameArrow, socialDialogBottomWebview, socialDialogRoot, socialDialogTopBar,
          socialHiveSpinner, socialHiveWebview);
    }
    // This is reached only through a break, so id names a real child lookup that failed, never the
    // root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
