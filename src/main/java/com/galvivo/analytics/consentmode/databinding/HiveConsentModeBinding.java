/*
 * Binds the views of the hive_consent_mode layout to typed fields, so callers reach them without
 * repeated lookups. Either inflate overload inflates the layout and hands the new root to bind.
 * bind looks up eight required child views by id under that root and passes them, with the root,
 * to the private constructor. A binding is built only when every lookup succeeds; otherwise bind
 * throws and names the first missing id. All fields are final and set once, so a binding keeps
 * pointing at the view tree it was built from.
 */
package com.galvivo.analytics.consentmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;
import com.galvivo.ui.view.HiveAnimationButton;

public final class HiveConsentModeBinding implements ViewBinding {
  /**
   * This is the same view that bind received; it stays private and is reached through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout hiveConsentModeBottomLayout;

  @NonNull
  public final HiveAnimationButton hiveConsentModeButtonClose;

  @NonNull
  public final ConstraintLayout hiveConsentModeMain;

  @NonNull
  public final AppCompatTextView hiveConsentModeMainButton;

  @NonNull
  public final AppCompatTextView hiveConsentModePrivacyPolicy;

  @NonNull
  public final RecyclerView hiveConsentModeRecyclerView;

  @NonNull
  public final AppCompatTextView hiveConsentModeSubButton;

  @NonNull
  public final AppCompatTextView hiveConsentModeTitle;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * no argument is null.
   */
  private HiveConsentModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hiveConsentModeBottomLayout,
      @NonNull HiveAnimationButton hiveConsentModeButtonClose,
      @NonNull ConstraintLayout hiveConsentModeMain,
      @NonNull AppCompatTextView hiveConsentModeMainButton,
      @NonNull AppCompatTextView hiveConsentModePrivacyPolicy,
      @NonNull RecyclerView hiveConsentModeRecyclerView,
      @NonNull AppCompatTextView hiveConsentModeSubButton,
      @NonNull AppCompatTextView hiveConsentModeTitle) {
    this.rootView = rootView;
    this.hiveConsentModeBottomLayout = hiveConsentModeBottomLayout;
    this.hiveConsentModeButtonClose = hiveConsentModeButtonClose;
    this.hiveConsentModeMain = hiveConsentModeMain;
    this.hiveConsentModeMainButton = hiveConsentModeMainButton;
    this.hiveConsentModePrivacyPolicy = hiveConsentModePrivacyPolicy;
    this.hiveConsentModeRecyclerView = hiveConsentModeRecyclerView;
    this.hiveConsentModeSubButton = hiveConsentModeSubButton;
    this.hiveConsentModeTitle = hiveConsentModeTitle;
  }

  /**
   * The return type narrows ViewBinding's to ConstraintLayout, which holds because bind casts the
   * root to that class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no layout params from a parent and stays detached; the
   * caller must add it to a hierarchy itself.
   */
  @NonNull
  public static HiveConsentModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, the addView call throws a NullPointerException.
   */
  @NonNull
  public static HiveConsentModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while a non-null parent still
    // supplies layout params; any attaching is done explicitly below, before bind runs.
    View root = inflater.inflate(R.layout.hive_consent_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view left in id.
    int id;
    // Lookups run in field order, so when several views are missing the message names only the
    // first, for example the bottom layout ahead of the close button.
    missingId: {
      id = R.id.hive_consent_mode_bottom_layout;
      ConstraintLayout hiveConsentModeBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeBottomLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_button_close;
      HiveAnimationButton hiveConsentModeButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeButtonClose == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_main;
      ConstraintLayout hiveConsentModeMain = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeMain == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_main_button;
      AppCompatTextView hiveConsentModeMainButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeMainButton == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_privacy_policy;
      AppCompatTextView hiveConsentModePrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModePrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_recycler_view;
      RecyclerView hiveConsentModeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeRecyclerView == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_sub_button;
      AppCompatTextView hiveConsentModeSubButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeSubButton == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_title;
      AppCompatTextView hiveConsentModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout; it runs
      // only after all eight lookups succeed.
      return new HiveConsentModeBinding((ConstraintLayout) rootView, hiveConsentModeBottomLayout,
          hiveConsentModeButtonClose, hiveConsentModeMain, hiveConsentModeMainButton,
          hiveConsentModePrivacyPolicy, hiveConsentModeRecyclerView, hiveConsentModeSubButton,
          hiveConsentModeTitle);
    }
    // Only a break reaches this point; getResourceName turns the numeric id into a readable name,
    // and throwing keeps bind from ever returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
