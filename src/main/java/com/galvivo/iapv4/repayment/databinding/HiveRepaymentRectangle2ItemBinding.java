/*
 * Gives typed access to the three text views of the hive_repayment_rectangle_2_item layout: a
 * button, a refund-time label and a title. inflate creates the row and passes it to bind. bind
 * resolves the three ids in order and throws, naming the first one it cannot find, so a
 * constructed binding has every field set.
 */
package com.galvivo.iapv4.repayment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.iapv4.repayment.R;

public final class HiveRepaymentRectangle2ItemBinding implements ViewBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * Declared as a TextView, so any TextView subclass with this id can be bound; click handling
     * is left to the caller.
     */
    @NonNull
    public final TextView hiveRepaymentRectangle2ItemButton;

    @NonNull
    public final TextView hiveRepaymentRectangle2ItemRefundTime;

    @NonNull
    public final TextView hiveRepaymentRectangle2ItemTitle;

    private HiveRepaymentRectangle2ItemBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull TextView hiveRepaymentRectangle2ItemButton, @NonNull TextView hiveRepaymentRectangle2ItemRefundTime, @NonNull TextView hiveRepaymentRectangle2ItemTitle) {
        this.rootView = rootView;
        this.hiveRepaymentRectangle2ItemButton = hiveRepaymentRectangle2ItemButton;
        this.hiveRepaymentRectangle2ItemRefundTime = hiveRepaymentRectangle2ItemRefundTime;
        this.hiveRepaymentRectangle2ItemTitle = hiveRepaymentRectangle2ItemTitle;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveRepaymentRectangle2ItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveRepaymentRectangle2ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. The addView below attaches the row just when
        // attachToParent is true, and in that case parent must be non-null.
        View root = inflater.inflate(R.layout.hive_repayment_rectangle_2_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveRepaymentRectangle2ItemBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order is button, refund time, title. id is set before each lookup, so the
        // failure path below reports the first view missing from the row.
        missingId: {
            id = R.id.hive_repayment_rectangle_2_item_button;
            TextView hiveRepaymentRectangle2ItemButton = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2ItemButton == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_item_refund_time;
            TextView hiveRepaymentRectangle2ItemRefundTime = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2ItemRefundTime == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_item_title;
            TextView hiveRepaymentRectangle2ItemTitle = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2ItemTitle == null) {
                break missingId;
            }

            // Reached only when all three views are found; the cast requires the layout's root to
            // be a ConstraintLayout.
            return new HiveRepaymentRectangle2ItemBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, hiveRepaymentRectangle2ItemButton,
                    hiveRepaymentRectangle2ItemRefundTime, hiveRepaymentRectangle2ItemTitle);
        }
        // Reached only through a break. It turns id into its resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
