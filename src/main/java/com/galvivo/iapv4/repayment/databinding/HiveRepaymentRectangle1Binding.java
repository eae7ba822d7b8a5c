/*
 * Gives typed access to the title and content text views of the hive_repayment_rectangle_1 layout.
 * inflate builds the view tree and hands it to bind. bind finds both children by id and throws
 * with the missing resource name if either one is absent, so a constructed binding holds two
 * non-null views.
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

public final class HiveRepaymentRectangle1Binding implements ViewBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final TextView hiveRepaymentRectangle1Content;

    @NonNull
    public final TextView hiveRepaymentRectangle1Title;

    private HiveRepaymentRectangle1Binding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull TextView hiveRepaymentRectangle1Content, @NonNull TextView hiveRepaymentRectangle1Title) {
        this.rootView = rootView;
        this.hiveRepaymentRectangle1Content = hiveRepaymentRectangle1Content;
        this.hiveRepaymentRectangle1Title = hiveRepaymentRectangle1Title;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveRepaymentRectangle1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveRepaymentRectangle1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used here only for layout params; attaching is left to the addView step so
        // that it follows attachToParent.
        View root = inflater.inflate(R.layout.hive_repayment_rectangle_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveRepaymentRectangle1Binding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break leaves id naming the view that was not
        // found. If both are missing, content is reported because it is looked up first.
        missingId: {
            id = R.id.hive_repayment_rectangle_1_content;
            TextView hiveRepaymentRectangle1Content = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle1Content == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_1_title;
            TextView hiveRepaymentRectangle1Title = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle1Title == null) {
                break missingId;
            }

            // Reached only when both lookups succeed; the cast assumes the layout's top view is a
            // ConstraintLayout.
            return new HiveRepaymentRectangle1Binding((androidx.constraintlayout.widget.ConstraintLayout) rootView, hiveRepaymentRectangle1Content,
                    hiveRepaymentRectangle1Title);
        }
        // Reached only through a break. getResourceName turns the int id into its readable
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
