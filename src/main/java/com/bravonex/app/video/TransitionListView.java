package com.bravonex.app.video;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A strip of adapter items (the slideshow's transition picker): HorizontalScrollViewEx scrolls
 * them, HorizontalViewEx shares the width between them. A tap reports the item's position, with
 * no AdapterView parent.
 */
public interface TransitionListView {

    /** Makes one view per adapter position at once; positions whose view is null are left out. */
    void setAdapter(ListAdapter adapter);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
