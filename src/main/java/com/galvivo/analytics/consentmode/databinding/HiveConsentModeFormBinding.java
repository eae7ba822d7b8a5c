/*
 * Binds the views of the hive_consent_mode_form layout to typed fields. The inflate overloads
 * inflate that layout and pass the root to bind, which looks up nine child views by id, in
 * declared order, and hands them with the root to the private constructor. The views form two
 * parallel groups, data usage and personalization, each with a layout, a title and two image
 * views, plus one divider image. The layout root is exposed twice, through getRoot and through
 * hiveConsentModeFormRoot, and both hold the same object.
 */
package com.galvivo.analytics.consentmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;

public final class HiveConsentModeFormBinding implements ViewBinding {
  /**
   * This holds the same object as hiveConsentModeFormRoot and is kept private, so ViewBinding
   * callers go through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four data usage fields and the four personalization fields below match by type: each group
   * has two AppCompatImageView fields, one ConstraintLayout and one AppCompatTextView.
   */
  @NonNull
  public final AppCompatImageView hiveConsentModeFormDataUsageBtnCheck;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball;

  @NonNull
  public final ConstraintLayout hiveConsentModeFormDataUsageLayout;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDataUsageTitle;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormDivider;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormPersonalizationBtnCheck;

  @NonNull
  public final AppCompatImageView hiveConsentModeFormPersonalizationBtnMeatball;

  @NonNull
  public final ConstraintLayout hiveConsentModeFormPersonalizationLayout;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormPersonalizationTitle;

  /**
   * bind does not look this up; it fills the field with the cast root view, so this view cannot be
   * missing and always equals getRoot().
   */
  @NonNull
  public final ConstraintLayout hiveConsentModeFormRoot;

  /**
   * bind is the only caller, and it passes the root view as both the first and the last argument.
   */
  private HiveConsentModeFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView hiveConsentModeFormDataUsageBtnCheck,
      @NonNull AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball,
      @NonNull ConstraintLayout hiveConsentModeFormDataUsageLayout,
      @NonNull AppCompatTextView hiveConsentModeFormDataUsageTitle,
      @NonNull AppCompatImageView hiveConsentModeFormDivider,
      @NonNull AppCompatImageView hiveConsentModeFormPersonalizationBtnCheck,
      @NonNull AppCompatImageView hiveConsentModeFormPersonalizationBtnMeatball,
      @NonNull ConstraintLayout hiveConsentModeFormPersonalizationLayout,
      @NonNull AppCompatTextView hiveConsentModeFormPersonalizationTitle,
      @NonNull ConstraintLayout hiveConsentModeFormRoot) {
    this.rootView = rootView;
    this.hiveConsentModeFormDataUsageBtnCheck = hiveConsentModeFormDataUsageBtnCheck;
    this.hiveConsentModeFormDataUsageBtnMeatball = hiveConsentModeFormDataUsageBtnMeatball;
    this.hiveConsentModeFormDataUsageLayout = hiveConsentModeFormDataUsageLayout;
    this.hiveConsentModeFormDataUsageTitle = hiveConsentModeFormDataUsageTitle;
    this.hiveConsentModeFormDivider = hiveConsentModeFormDivider;
    this.hiveConsentModeFormPersonalizationBtnCheck = hiveConsentModeFormPersonalizationBtnCheck;
    this.hiveConsentModeFormPersonalizationBtnMeatball = hiveConsentModeFormPersonalizationBtnMeatball;
    this.hiveConsentModeFormPersonalizationLayout = hiveConsentModeFormPersonalizationLayout;
    this.hiveConsentModeFormPersonalizationTitle = hiveConsentModeFormPersonalizationTitle;
    this.hiveConsentModeFormRoot = hiveConsentModeFormRoot;
  }

  /**
   * The result is the same object as hiveConsentModeFormRoot, so either can be used to add the
   * form to a hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is returned detached and without layout params from a parent; the
   * caller adds it to a hierarchy.
   */
  @NonNull
  public static HiveConsentModeFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; otherwise addView throws a NullPointerException
   * before any lookup runs.
   */
  @NonNull
  public static HiveConsentModeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching; a non-null parent still supplies layout params, and
    // any attaching happens just below, before the lookups.
    View root = inflater.inflate(R.layout.hive_consent_mode_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view left in id.
    int id;
    // The nine lookups run in sequence, so when several views are missing one exception names only
    // the earliest; a missing data usage check image is reported even if the divider is missing
    // too.
    missingId: {
      id = R.id.hive_consent_mode_form_data_usage_btn_check;
      AppCompatImageView hiveConsentModeFormDataUsageBtnCheck = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageBtnCheck == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_btn_meatball;
      AppCompatImageView hiveConsentModeFormDataUsageBtnMeatball = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageBtnMeatball == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_layout;
      ConstraintLayout hiveConsentModeFormDataUsageLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_data_usage_title;
      AppCompatTextView hiveConsentModeFormDataUsageTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDataUsageTitle == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_divider;
      AppCompatImageView hiveConsentModeFormDivider = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDivider == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_personalization_btn_check;
      AppCompatImageView hiveConsentModeFormPersonalizationBtnCheck = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormPersonalizationBtnCheck == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_personalization_btn_meatball;
      AppCompatImageView hiveConsentModeFormPersonalizationBtnMeatball = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormPersonalizationBtnMeatball == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_personalization_layout;
      ConstraintLayout hiveConsentModeFormPersonalizationLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormPersonalizationLayout == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_personalization_title;
      AppCompatTextView hiveConsentModeFormPersonalizationTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormPersonalizationTitle == null) {
        break missingId;
      }

      // The root needs no lookup because it is this view itself; if the layout root is not a
      // ConstraintLayout, this cast throws ClassCastException.
      ConstraintLayout hiveConsentModeFormRoot = (ConstraintLayout) rootView;

      return new HiveConsentModeFormBinding((ConstraintLayout) rootView,
          hiveConsentModeFormDataUsageBtnCheck, hiveConsentModeFormDataUsageBtnMeatball,
          hiveConsentModeFormDataUsageLayout, hiveConsentModeFormDataUsageTitle,
          hiveConsentModeFormDivider, hiveConsentModeFormPersonalizationBtnCheck,
          hiveConsentModeFormPersonalizationBtnMeatball, hiveConsentModeFormPersonalizationLayout,
          hiveConsentModeFormPersonalizationTitle, hiveConsentModeFormRoot);
    }
    // Only a break reaches this point, while id still holds the failed lookup's id; the resource
    // name makes the message readable, and throwing keeps bind from ever returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
