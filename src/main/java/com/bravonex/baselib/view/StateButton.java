/*
 * A button that switches between five visual states by toggling a label container, a progress bar
 * and the background of an inflated layout. initViews inflates that layout, applies the text size
 * and label from attributes, and falls back to built-in drawables for the three configurable
 * backgrounds. setState picks the background, clickability and label color for a state code. The
 * background setters re-apply the stored state so a new drawable shows at once. Click listeners go
 * to the inflated root, whose clickability follows the state.
 */
package com.bravonex.baselib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bravonex.app.common.utils.DensityUtils;
import com.bravonex.baselib.R;

/**
 *    Description : 可切换文字/进度 状态的按钮
 */

public class StateButton extends FrameLayout {

    /**
     * State codes for setState. Any other value only updates the stored state and leaves the views
     * untouched, because the switch has no default case.
     */
    public static final int STATE_ENABLE = 1;
    public static final int STATE_DISABLE = 2;
    public static final int STATE_WAIT = 3;
    public static final int STATE_REQUEST = 4;
    public static final int STATE_REPEAT = 5;
    /**
     * The inflated layout, added as this frame's only child; it holds the background, the
     * clickability and the click listener.
     */
    private View rootView;

    private View contentView;
    private TextView labelView;
    private ProgressBar progressBar;
    /**
     * Enable, disable and waiting backgrounds; initViews fills any one missing from the attributes
     * with a resource drawable.
     */
    private Drawable enableBackground;
    private Drawable disableBackground;
    private Drawable waitingBackground;

    /**
     * Last state given to setState, reused by the background setters. No setState runs during
     * construction, so the first look comes straight from the layout.
     */
    private int state = STATE_ENABLE;

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The layout is inflated without a parent and attached later by addView.
        rootView = inflate(getContext(), R.layout.layout_state_btn, null);
        contentView = rootView.findViewById(R.id.state_btn_container);
        labelView = (TextView) rootView.findViewById(R.id.state_btn_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.state_btn_progressbar);

        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.StateButton);
        int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.cloudlib_dp13);
        int textSize = array.getDimensionPixelSize(R.styleable.StateButton_stateBtnTextSize, defaultTextSize);
        // The attribute value is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second
        // time.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        labelView.setAllCaps(true);
        String labelText = array.getString(R.styleable.StateButton_stateBtnText);
        // A missing or empty attribute gives an empty label.
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setText(labelText);
        } else {
            labelView.setText("");
        }
        enableBackground = array.getDrawable(R.styleable.StateButton_stateBtnEnableBG);
        disableBackground = array.getDrawable(R.styleable.StateButton_stateBtnDisableBG);
        waitingBackground = array.getDrawable(R.styleable.StateButton_stateBtnWaitingGB);
        if (enableBackground == null) {
            enableBackground = context.getResources().getDrawable(R.drawable.bg_point_collect_btn_selector);
        }
        if (disableBackground == null) {
            disableBackground = context.getResources().getDrawable(R.drawable.bg_point_collect_btn_disable);
        }
        if (waitingBackground == null) {
            waitingBackground = context.getResources().getDrawable(R.drawable.bg_point_collect_btn_normal);
        }

        addView(rootView);
        array.recycle();
    }


    public void setEnableBackground(int resId) {
        enableBackground = getResources().getDrawable(resId);
        // Re-applies the stored state with no text or drawable, so the new background shows at
        // once while the label keeps its text and color.
        setState(state,null);
    }

    public void setDisableBackground(int resId) {
        disableBackground = getResources().getDrawable(resId);
        setState(state,null);
    }

    public void setWaitingBackground(int resId) {
        waitingBackground = getResources().getDrawable(resId);
        setState(state,null);
    }

    /**
     * Text and drawable are applied only when non-empty or non-null, so earlier values persist;
     * for example, setState(STATE_DISABLE, null) swaps background and clickability but keeps the
     * previous label and its color.
     */
    public void setState(int state,String text,Drawable drawable) {
        this.state = state;
        switch (state) {
            case STATE_ENABLE: {
                progressBar.setVisibility(GONE);
                contentView.setVisibility(VISIBLE);

                rootView.setBackgroundDrawable(enableBackground);
                rootView.setClickable(true);
                if (!TextUtils.isEmpty(text)) {
                    labelView.setText(text);
                    labelView.setTextColor(getResources().getColor(R.color.pg_white));
                }
                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's own bounds, so the caller must set
                    // those bounds before passing it in.
                    labelView.setCompoundDrawables(drawable,null,null,null);
                    labelView.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(),4.0F));
                }
                break;
            }
            case STATE_DISABLE: {
                progressBar.setVisibility(GONE);
                contentView.setVisibility(VISIBLE);
                rootView.setBackgroundDrawable(disableBackground);
                rootView.setClickable(false);
                if (!TextUtils.isEmpty(text)) {
                    labelView.setText(text);
                    labelView.setTextColor(Color.parseColor("#d2d2d2"));
                }
                if (drawable != null) {
                    labelView.setCompoundDrawables(drawable,null,null,null);
                    labelView.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(),4.0F));
                }
                break;
            }
            // WAIT shares DISABLE's background and non-clickable root but colors the label
            // differently and ignores the drawable.
            case STATE_WAIT: {
                progressBar.setVisibility(GONE);
                contentView.setVisibility(VISIBLE);
                rootView.setBackgroundDrawable(disableBackground);
                rootView.setClickable(false);
                if (!TextUtils.isEmpty(text)) {
                    labelView.setText(text);
                    labelView.setTextColor(Color.parseColor("#00b364"));
                }
                break;
            }
            // This is the only state that shows the progress bar; it hides the label container and
            // ignores text and drawable.
            case STATE_REQUEST: {
                progressBar.setVisibility(VISIBLE);
                contentView.setVisibility(GONE);
                rootView.setBackgroundDrawable(waitingBackground);
                rootView.setClickable(false);
                break;
            }
            case STATE_REPEAT: {
                progressBar.setVisibility(GONE);
                contentView.setVisibility(VISIBLE);

                // REPEAT uses a fixed resource rather than a settable field, so the three
                // background setters do not change it.
                ViewCompat.setBackground(rootView,getContext().getResources().getDrawable(R.drawable.btn_point_join));
                rootView.setClickable(true);
                if (!TextUtils.isEmpty(text)) {
                    labelView.setText(text);
                    labelView.setTextColor(getResources().getColor(R.color.pg_white));
                }
                break;
            }
        }
    }

    public void setState(int state,String text) {
        setState(state,text,null);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener goes to the inflated root. Setting a click listener on a view makes it
        // clickable, so set it before a non-clickable setState for that state to hold.
        rootView.setOnClickListener(onClickListener);
    }
}
