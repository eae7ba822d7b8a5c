/*
 * Wraps the hive_repayment layout, whose root view is also its only exposed view. Both inflate
 * overloads end in bind, which casts the given view to ConstraintLayout and stores that one object
 * twice: once as the root and once as hiveRepayment.
 */
package com.galvivo.iapv4.repayment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvivo.iapv4.repayment.R;

public final class HiveRepaymentBinding implements ViewBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout hiveRepayment;

    private HiveRepaymentBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, @NonNull androidx.constraintlayout.widget.ConstraintLayout hiveRepayment) {
        this.rootView = rootView;
        this.hiveRepayment = hiveRepayment;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveRepaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the layout's root params are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveRepaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets parent only supply layout params, and the addView below does the
        // attaching; attachToParent true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.hive_repayment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveRepaymentBinding bind(@NonNull View rootView) {
        // Checks for a null view even though the parameter is annotated; a root of any other type
        // fails the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        androidx.constraintlayout.widget.ConstraintLayout hiveRepayment = (androidx.constraintlayout.widget.ConstraintLayout) rootView;

        return new HiveRepaymentBinding((androidx.constraintlayout.widget.ConstraintLayout) rootView, hiveRepayment);
    }
}
