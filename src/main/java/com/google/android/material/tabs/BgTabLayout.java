package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the video editor's background pager (BgPanel); each tab shows its page's
 * thumbnail as a custom view. It sits in TabLayout's package, where BgPanel's import names it.
 */
public class BgTabLayout extends TabLayout {

    public BgTabLayout(Context context) {
        super(context);
    }

    public BgTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
