/*
 * A RadioGroup of small dot buttons that serves as a page indicator. setIndicatorNumber rebuilds
 * the row with the given count of dots, and setChecked selects one dot by its index. Each dot's
 * view id equals its position, so findViewById(index) finds the right dot, and the RadioGroup
 * keeps only one checked.
 */
package com.bravonex.app.release.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravonex.app.R;
import com.bravonex.baselib.config.Logger;
import com.bravonex.cloudlib.common.UIUtils;

public class StickerIndicatorView extends RadioGroup {
    /**
     * Starts at 0, so the constructors build an empty group until setIndicatorNumber is called; a
     * negative count also yields no dots.
     */
    private int indicatorNumber = 0;

    public StickerIndicatorView(Context context){
        super(context);
        buildIndicatorView();
    }

    public StickerIndicatorView(Context context, AttributeSet attrs){
        super(context, attrs);
        buildIndicatorView();
    }

    public void setIndicatorNumber(int aNumber){
        indicatorNumber = aNumber;
        buildIndicatorView();
        Logger.log("set indicator num  = " + aNumber);
    }

    public void setChecked(int index){
        RadioButton rb = findViewById(index);
        // An index outside 0 to indicatorNumber-1 finds no button and is ignored.
        if (rb == null) {
            return;
        }
        rb.setChecked(true);
        Logger.log("setchecked = " + index);
    }

    private void buildIndicatorView(){
        // 移除所有的View
        removeAllViews();

        for (int i=0; i<indicatorNumber; i++){
            RadioButton rb = new RadioButton(getContext());
            rb.setId(i);
            LayoutParams params =
                    new LayoutParams(  UIUtils.dpToPx(getResources(), 4.0F), UIUtils.dpToPx(getResources(), 4.0F));
            params.gravity = Gravity.CENTER;
            // With the radio drawable removed, the shaped background is all that draws the 4x4dp
            // dot.
            rb.setButtonDrawable(null);
            rb.setBackgroundResource(R.drawable.shape_indicator_ffffff);

            // Every rebuild resets the selection to the first dot.
            if (i == 0){
                rb.setChecked(true);
            }
            else{
                // Each dot after the first gets an 8dp left margin, so a row of 3 dots is
                // 4+8+4+8+4 = 28dp wide.
                params.setMargins(UIUtils.dpToPx(getResources(), 8.0F), 0, 0, 0);
            }

            rb.setLayoutParams(params);
            addView(rb);
        }
    }
}
