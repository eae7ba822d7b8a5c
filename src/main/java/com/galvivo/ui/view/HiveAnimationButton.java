package com.galvivo.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that shows its pressed image while it is held and tells its listener on release.
 */
public class HiveAnimationButton extends AppCompatImageView {

    public interface OnClickedListener {
        void onClick();
    }

    private OnClickedListener onClickedListener;
    private int onAnimationResourcesId;
    private int offAnimationResourcesId;

    public HiveAnimationButton(Context context) {
        this(context, null);
    }

    public HiveAnimationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiveAnimationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> {
            if (onClickedListener != null) {
                onClickedListener.onClick();
            }
        });
    }

    public OnClickedListener getOnClickedListener() {
        return onClickedListener;
    }

    public void setOnClickedListener(OnClickedListener listener) {
        onClickedListener = listener;
    }

    /** the image at rest */
    public int getOnAnimationResourcesId() {
        return onAnimationResourcesId;
    }

    public void setOnAnimationResourcesId(int resId) {
        onAnimationResourcesId = resId;
    }

    /** the image while pressed */
    public int getOffAnimationResourcesId() {
        return offAnimationResourcesId;
    }

    public void setOffAnimationResourcesId(int resId) {
        offAnimationResourcesId = resId;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && offAnimationResourcesId != 0) {
            setImageResource(offAnimationResourcesId);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && onAnimationResourcesId != 0) {
            setImageResource(onAnimationResourcesId);
        }
        return super.onTouchEvent(event);
    }
}
