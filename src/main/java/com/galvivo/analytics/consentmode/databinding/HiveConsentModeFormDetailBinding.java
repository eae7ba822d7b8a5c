/*
 * Binds the views of the hive_consent_mode_form_detail layout: a back button, a scroll view, title
 * and contents text views, and a main ConstraintLayout. The inflate overloads inflate the layout
 * and pass its root to bind. bind looks up the five views by id and builds the binding only when
 * all of them are found; otherwise it throws.
 */
package com.galvivo.analytics.consentmode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.analytics.consentmode.R;
import com.galvivo.ui.view.HiveAnimationButton;

public final class HiveConsentModeFormDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveConsentModeButtonBack;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDetailContents;

  @NonNull
  public final NestedScrollView hiveConsentModeFormDetailScroll;

  @NonNull
  public final AppCompatTextView hiveConsentModeFormDetailTitle;

  /**
   * HiveConsentModeBinding uses the same id, hive_consent_mode_main; each binding looks it up only
   * under the root it was given.
   */
  @NonNull
  public final ConstraintLayout hiveConsentModeMain;

  private HiveConsentModeFormDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveAnimationButton hiveConsentModeButtonBack,
      @NonNull AppCompatTextView hiveConsentModeFormDetailContents,
      @NonNull NestedScrollView hiveConsentModeFormDetailScroll,
      @NonNull AppCompatTextView hiveConsentModeFormDetailTitle,
      @NonNull ConstraintLayout hiveConsentModeMain) {
    this.rootView = rootView;
    this.hiveConsentModeButtonBack = hiveConsentModeButtonBack;
    this.hiveConsentModeFormDetailContents = hiveConsentModeFormDetailContents;
    this.hiveConsentModeFormDetailScroll = hiveConsentModeFormDetailScroll;
    this.hiveConsentModeFormDetailTitle = hiveConsentModeFormDetailTitle;
    this.hiveConsentModeMain = hiveConsentModeMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is returned detached and without layout params from a parent.
   */
  @NonNull
  public static HiveConsentModeFormDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only with attachToParent false; otherwise addView throws a
   * NullPointerException.
   */
  @NonNull
  public static HiveConsentModeFormDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; when attaching is asked for, addView does it
    // below, before bind.
    View root = inflater.inflate(R.layout.hive_consent_mode_form_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveConsentModeFormDetailBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view left in id.
    int id;
    // Lookups follow field order, so when several views are missing the message names the first,
    // with the back button checked ahead of the rest.
    missingId: {
      id = R.id.hive_consent_mode_button_back;
      HiveAnimationButton hiveConsentModeButtonBack = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeButtonBack == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_contents;
      AppCompatTextView hiveConsentModeFormDetailContents = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailContents == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_scroll;
      NestedScrollView hiveConsentModeFormDetailScroll = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailScroll == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_form_detail_title;
      AppCompatTextView hiveConsentModeFormDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeFormDetailTitle == null) {
        break missingId;
      }

      id = R.id.hive_consent_mode_main;
      ConstraintLayout hiveConsentModeMain = ViewBindings.findChildViewById(rootView, id);
      if (hiveConsentModeMain == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new HiveConsentModeFormDetailBinding((ConstraintLayout) rootView,
          hiveConsentModeButtonBack, hiveConsentModeFormDetailContents,
          hiveConsentModeFormDetailScroll, hiveConsentModeFormDetailTitle, hiveConsentModeMain);
    }
    // Here id holds the id of the failed lookup; its resource name goes into the message, and
    // throwing keeps bind from returning null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
