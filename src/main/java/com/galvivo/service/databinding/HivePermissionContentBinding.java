/*
 * Binds the hive_permission_content layout, a LinearLayout root with one TextView, to a typed
 * field. inflate creates the tree and passes it to bind, which looks up the text view and either
 * returns a binding or throws, naming the missing id.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;

public final class HivePermissionContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hivePermissionStringTextView;

  private HivePermissionContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView hivePermissionStringTextView) {
    this.rootView = rootView;
    this.hivePermissionStringTextView = hivePermissionStringTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HivePermissionContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HivePermissionContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching, and addView attaches only when
    // attachToParent is true, so parent must then be non-null.
    View root = inflater.inflate(R.layout.hive_permission_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HivePermissionContentBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the failure path is taken only when hive_permission_string_text_view
    // is absent below the root.
    missingId: {
      id = R.id.hive_permission_string_text_view;
      TextView hivePermissionStringTextView = ViewBindings.findChildViewById(rootView, id);
      if (hivePermissionStringTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new HivePermissionContentBinding((LinearLayout) rootView,
          hivePermissionStringTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
