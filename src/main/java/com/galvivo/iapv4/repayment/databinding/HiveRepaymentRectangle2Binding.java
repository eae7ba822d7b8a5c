/*
 * Gives typed access to seven views below the root of the hive_repayment_rectangle_2 layout:
 * several TextViews, a RecyclerView, an AppCompatImageView and a nested ConstraintLayout. inflate
 * creates the tree from the layout resource and passes it to bind, the one place where views are
 * resolved. bind checks each id in a fixed order and throws, naming the first one it cannot find,
 * so a caller gets either a complete binding or an exception. The fields are final and set once by
 * the private constructor, so a binding keeps pointing at the same views for its whole life.
 */
package com.galvivo.iapv4.repayment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.iapv4.repayment.R;

public final class HiveRepaymentRectangle2Binding implements ViewBinding {
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * A nested container found by id below the root; it is a different view from rootView.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout hiveRepaymentButtonLayout;

    @NonNull
    public final TextView hiveRepaymentRectangle2CsCode;

    @NonNull
    public final TextView hiveRepaymentRectangle2InquireButton;

    /**
     * The adapter and layout manager are not set in this class, so the caller must attach them
     * before the list shows any items.
     */
    @NonNull
    public final RecyclerView hiveRepaymentRectangle2RecyclerView;

    /**
     * Typed as AppCompatImageView, so the view with this id must be that class or a subclass.
     * Otherwise the assignment from findChildViewById fails with ClassCastException.
     */
    @NonNull
    public final AppCompatImageView hiveRepaymentRectangle2Refresh;

    @NonNull
    public final TextView hiveRepaymentRectangle2StartGameButton;

    @NonNull
    public final TextView hiveRepaymentRectangle2Title;

    private HiveRepaymentRectangle2Binding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
                                           @NonNull androidx.constraintlayout.widget.ConstraintLayout hiveRepaymentButtonLayout,
                                           @NonNull TextView hiveRepaymentRectangle2CsCode,
                                           @NonNull TextView hiveRepaymentRectangle2InquireButton,
                                           @NonNull RecyclerView hiveRepaymentRectangle2RecyclerView,
                                           @NonNull AppCompatImageView hiveRepaymentRectangle2Refresh,
                                           @NonNull TextView hiveRepaymentRectangle2StartGameButton,
                                           @NonNull TextView hiveRepaymentRectangle2Title) {
        this.rootView = rootView;
        this.hiveRepaymentButtonLayout = hiveRepaymentButtonLayout;
        this.hiveRepaymentRectangle2CsCode = hiveRepaymentRectangle2CsCode;
        this.hiveRepaymentRectangle2InquireButton = hiveRepaymentRectangle2InquireButton;
        this.hiveRepaymentRectangle2RecyclerView = hiveRepaymentRectangle2RecyclerView;
        this.hiveRepaymentRectangle2Refresh = hiveRepaymentRectangle2Refresh;
        this.hiveRepaymentRectangle2StartGameButton = hiveRepaymentRectangle2StartGameButton;
        this.hiveRepaymentRectangle2Title = hiveRepaymentRectangle2Title;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HiveRepaymentRectangle2Binding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so nothing is attached and the root's layout params are not
        // resolved against a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HiveRepaymentRectangle2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so the addView below is the only
        // attaching step, and it requires a non-null parent.
        View root = inflater.inflate(R.layout.hive_repayment_rectangle_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HiveRepaymentRectangle2Binding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. If any of the seven finds nothing, the break jumps
        // past the return with id still holding that view's id. For example, a layout without the
        // refresh image reports hive_repayment_rectangle_2_refresh, even if later views are
        // missing too.
        int id;
        missingId: {
            id = R.id.hive_repayment_button_layout;
            // The lookup order is button layout, cs code, inquire button, recycler view, refresh,
            // start game button, title, and it decides which missing view gets reported.
            androidx.constraintlayout.widget.ConstraintLayout hiveRepaymentButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentButtonLayout == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_cs_code;
            TextView hiveRepaymentRectangle2CsCode = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2CsCode == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_inquire_button;
            TextView hiveRepaymentRectangle2InquireButton = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2InquireButton == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_recycler_view;
            RecyclerView hiveRepaymentRectangle2RecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2RecyclerView == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_refresh;
            AppCompatImageView hiveRepaymentRectangle2Refresh = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2Refresh == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_start_game_button;
            TextView hiveRepaymentRectangle2StartGameButton = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2StartGameButton == null) {
                break missingId;
            }

            id = R.id.hive_repayment_rectangle_2_title;
            TextView hiveRepaymentRectangle2Title = ViewBindings.findChildViewById(rootView, id);
            if (hiveRepaymentRectangle2Title == null) {
                break missingId;
            }

            // Reached only after all seven lookups succeed; the cast assumes the layout's top view
            // is a ConstraintLayout.
            return new HiveRepaymentRectangle2Binding((androidx.constraintlayout.widget.ConstraintLayout) rootView, hiveRepaymentButtonLayout,
                    hiveRepaymentRectangle2CsCode, hiveRepaymentRectangle2InquireButton, hiveRepaymentRectangle2RecyclerView,
                    hiveRepaymentRectangle2Refresh, hiveRepaymentRectangle2StartGameButton, hiveRepaymentRectangle2Title);
        }
        // getResourceName turns the int id left by the break into its readable resource name,
        // which is appended to the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
