package com.bravonex.baselib.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A horizontal list in the manner of ListView: the children are the visible items only, so
 * getChildAt(0) is the item at getFirstVisiblePosition() and its getLeft() goes negative as it
 * scrolls past the left edge. Items are built once per position (lists here are short).
 */
public class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter adapter;
    private final SparseArray<View> itemViews = new SparseArray<>();
    private int[] itemLefts = new int[0];
    private int contentWidth;
    private int scrollOffset;
    private int firstVisible;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnScrollListener scrollListener;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemViews.clear();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public AbsHListView(Context context) {
        this(context, null);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        itemViews.clear();
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisible;
    }

    /** Scrolls so that the item at position has its left edge x px from this view's left. */
    public void setSelectionFromLeft(int position, int x) {
        if (itemLefts.length == 0) {
            pendingPosition = position;
            pendingX = x;
            requestLayout();
            return;
        }
        int p = Math.max(0, Math.min(position, itemLefts.length - 1));
        scrollToOffset(itemLefts[p] - x);
    }

    private int pendingPosition = -1;
    private int pendingX;

    protected void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            requestLayout();
            invalidate();
        }
    }

    private int maxOffset() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private View obtainView(int position) {
        View view = itemViews.get(position);
        if (view == null) {
            view = adapter.getView(position, null, this);
            LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lp);
            }
            itemViews.put(position, view);
        }
        return view;
    }

    private void measureItem(View view, int heightMeasureSpec) {
        LayoutParams lp = view.getLayoutParams();
        int widthSpec = lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
        view.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = adapter == null ? 0 : adapter.getCount();
        itemLefts = new int[count];
        int x = 0;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = obtainView(i);
            measureItem(view, heightMeasureSpec);
            itemLefts[i] = x;
            x += view.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
        }
        contentWidth = x;
        int width = resolveSize(x + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pendingPosition >= 0 && itemLefts.length > 0) {
            int p = Math.min(pendingPosition, itemLefts.length - 1);
            pendingPosition = -1;
            scrollOffset = Math.max(0, Math.min(itemLefts[p] - pendingX, maxOffset()));
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        removeAllViewsInLayout();
        int count = itemLefts.length;
        int viewWidth = r - l;
        firstVisible = 0;
        boolean foundFirst = false;
        int visible = 0;
        for (int i = 0; i < count; i++) {
            View view = obtainView(i);
            int left = getPaddingLeft() + itemLefts[i] - scrollOffset;
            int right = left + view.getMeasuredWidth();
            if (right <= 0 || left >= viewWidth) {
                continue;
            }
            if (!foundFirst) {
                firstVisible = i;
                foundFirst = true;
            }
            addViewInLayout(view, -1, view.getLayoutParams(), true);
            view.layout(left, getPaddingTop(), right, getPaddingTop() + view.getMeasuredHeight());
            visible++;
        }
        if (scrollListener != null) {
            scrollListener.onScroll(this, firstVisible, visible, count);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
