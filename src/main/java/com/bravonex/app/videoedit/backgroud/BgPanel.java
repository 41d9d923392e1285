/*
 * Builds the background picker panel: a title bar, a tab strip and a swipeable pager of background
 * pages backed by BgPagerAdapter. loadBackgrounds shows a progress bar and posts a task that reads
 * the downloaded list. It also requests background resources, whose result reaches the panel on
 * the main thread through ResourceCallback. onResourcesLoaded drops type 2 resources for
 * non-premium users, rebuilds pages and tabs, and moves to the page of the remembered package.
 * That package is kept in step with the visible page using a fixed two-page offset between pager
 * positions and list indices.
 */
package com.bravonex.app.videoedit.backgroud;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.google.android.material.tabs.BgTabLayout;
import com.bravonex.app.R;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BgResourceList;
import com.bravonex.app.resources.bg.BeijingResourceManager;
import com.bravonex.app.videoedit.backgroud.widget.BgViewPager;
import com.bravonex.baselib.TaskRunner;
import com.bravonex.app.iab.IabUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class BgPanel  {

    private Context context;
    private View rootView;
    private BgViewPager viewPager;
    private BgTabLayout tabLayout;
    private BgPagerAdapter adapter;
    private ProgressBar progressBar;
    private BgItemAdapter.BgItemListener listener;
    /**
     * Filtered resources shown as pages. It starts empty, so the adapter first holds only the icon
     * and color pages.
     */
    private BgResourceList bgList = new BgResourceList();
    /**
     * Package of the current resource page. It is empty on the first two pages, and
     * onResourcesLoaded uses it to restore the position.
     */
    private String selectedPackage = "";
    /**
     * Downloaded resources, used only for tab badges. It is still null when setupView first builds
     * the tabs.
     */
    private List<BeiJingResourcesInfo> resources;

    public BgPanel(Context context, BgItemAdapter.BgItemListener listener, boolean fullScreen) {
        this.context = context;
        this.listener = listener;

        setupView(fullScreen);
    }

    /**
     * Cancels any pending loadTask and drops the pager, tab listeners and context. The adapter,
     * listener and root view are kept, so releasePages still works afterwards.
     */
    public void release() {
        if (loadTask != null) {
            TaskRunner.getInstance().cancel(loadTask);
        }

        if (viewPager != null) {
            viewPager = null;
        }

        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
            tabLayout = null;
        }

        if (context != null) {
            context = null;
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void releasePages() {
        if (adapter != null) {
            adapter.releasePages();
        }
    }

    /**
     * An empty argument keeps the earlier remembered package. The downloaded-list task and the
     * resource request run independently, so either may finish first. onResourcesLoaded reads the
     * downloaded list itself if the task has not set it yet.
     */
    public void loadBackgrounds(String selected) {
        if (!TextUtils.isEmpty(selected)) {
            selectedPackage = selected;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        TaskRunner.getInstance().post(loadTask);
        BeijingResourceManager.getInstance().loadResources(3, 0,
                20, true, BgResourceList.class, resourceCallback);
    }

    /**
     * Runs through TaskRunner and stores the downloaded list in resources.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            resources = BeijingResourceManager.getInstance().getDownloadedList();
        }
    };

    /**
     * Holds only a weak reference back to this panel, so a pending request does not keep the panel
     * reachable.
     */
    private final ResourceCallback resourceCallback = new ResourceCallback(this);

    /**
     * Runs from the constructor before any load. The first tabs therefore come from the two fixed
     * pages, and resources is null at that point.
     */
    private void setupView(final boolean fullScreen) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bg_fragment_layout, null, true);

        viewPager = (BgViewPager) view.findViewById(R.id.bg_viewpager);
        // The params object is changed in place, so the pager fills its parent's height once laid
        // out.
        if (fullScreen) {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        tabLayout = (BgTabLayout) view.findViewById(R.id.bg_viewpager_tab);
        progressBar = (ProgressBar) view.findViewById(R.id.bg_progress);
        tabLayout.setupWithViewPager(viewPager);

        view.findViewById(R.id.bg_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStoreClicked();
                }
            }
        });

        // A null listener is treated as a visible title bar.
        if (listener == null || !listener.isTitleBarHidden()) {
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.background_text);

            View button = view.findViewById(R.id.btn_check);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCheckClicked();
                    }
                }
            });

            button = view.findViewById(R.id.btn_cancel);
            // The cancel button is hidden but still gets a click handler.
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCancelClicked();
                    }
                }
            });
        } else {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

        adapter = new BgPagerAdapter(context, bgList, listener);
        viewPager.setAdapter(adapter);

        if (tabLayout != null) {
            for (int i=0; i<tabLayout.getTabCount(); ++i) {
                // setupWithViewPager created one tab per adapter page. Each tab now gets a custom
                // view built for its index.
                tabLayout.getTabAt(i).setCustomView(adapter.createPageView(resources, i));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the color page, where swipes are limited to the RIGHT direction.
                // Every other page allows all directions.
                if (viewPager != null) {
                    switch (position) {
                        case 1:
                            viewPager.setAllowedSwipeDirection(BgViewPager.SwipeDirection.RIGHT);
                            break;
                        default:
                            viewPager.setAllowedSwipeDirection(BgViewPager.SwipeDirection.ALL);
                            break;
                    }
                }

                if (adapter != null) {
                    // Positions 0 and 1 store an empty package.
                    selectedPackage = packageAt(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the color page.
        viewPager.setCurrentItem(1);

        rootView = view;
    }

    /**
     * A null list, as sent on failure or cancel, only hides the progress bar. Otherwise the
     * filtered list replaces the pages and every tab view is rebuilt with zero padding. The strip
     * is then disabled, tab 0 gets a handler that releases pages and confirms, and the indicator
     * is hidden. Finally the pager jumps to the remembered package.
     */
    public void onResourcesLoaded(BgResourceList resources) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (resources == null) {
            return;
        }

        if (this.resources == null) {
            this.resources = BeijingResourceManager.getInstance().getDownloadedList();
        }

        bgList = filterResources(resources);
        if (adapter != null) {
            adapter.setResources(bgList);
            if (tabLayout != null) {
                LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).setCustomView(adapter.createPageView(this.resources, i));
                    layout.getChildAt(i).setPadding(0, 0, 0, 0);
                }

                layout.setEnabled(false);
                // Tab 0 is the icon page. Tapping its view releases pages before
                // onSelectionConfirmed runs.
                layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        releasePages();
                        if (listener != null) {
                            listener.onSelectionConfirmed();
                        }
                    }
                });

                tabLayout.setSelectedTabIndicatorHeight(0);
            }
        }

        // Example: if the remembered package is at filtered index 2, the index becomes 4. An empty
        // or missing package gives 1, the color page.
        int index = 1;
        if (!TextUtils.isEmpty(selectedPackage)) {
            index = indexOfPackage(selectedPackage);
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Adds 2 to the list index. Empty input, a null list or no match gives 1.
     */
    private int indexOfPackage(String pkg) {
        if (bgList == null || TextUtils.isEmpty(pkg)) {
            return 1;
        }

        for (int i=0; i<bgList.size(); ++i) {
            if (pkg.equals(bgList.get(i).packageName)) {
                // the icon page and the color page come before the resource pages
                return i + 1 + 1;
            }
        }

        return 1;
    }

    private String packageAt(int position) {
        // Inverse of indexOfPackage: position 4 maps to list index 2. Positions 0 and 1, or past
        // the end, give an empty string.
        position = position - 1 - 1;
        if (bgList != null && position >= 0 && position < bgList.size()) {
            return bgList.get(position).packageName;
        }

        return "";
    }

    /**
     * A null input gives null. Any other input yields a new list in the original order, and the
     * input is left unchanged.
     */
    private BgResourceList filterResources(BgResourceList list) {
        if (list == null) {
            return null;
        }

        BgResourceList result = new BgResourceList();
        Iterator<BeiJingResourcesInfo> itr = list.iterator();
        while (itr.hasNext()) {
            BeiJingResourcesInfo info = itr.next();
            // resources of type 2 are only kept when the premium state allows them
            if (IabUtils.isPremiumUser() || info.type != 2) {
                result.add(info);
            }
        }

        return result;
    }

    /**
     * A successful load reaches the panel with its list; onFailure and onCancel pass a null list,
     * which only hides the progress bar.
     */
    private static final class ResourceCallback implements com.bravonex.baselib.resources.ResourceCallback<BgResourceList> {

        /**
         * When the panel has been collected, delivery does nothing.
         */
        private final WeakReference<BgPanel> panelRef;

        private ResourceCallback(BgPanel context) {
            panelRef = new WeakReference<BgPanel>(context);
        }

        @Override
        public void onSuccess(final BgResourceList resources) {
            // An already-complete Completable observed on the Android main thread just moves
            // delivery there, so onResourcesLoaded touches views on the UI thread.
            Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onComplete() {
                    if (panelRef != null && panelRef.get() != null) {
                        panelRef.get().onResourcesLoaded(resources);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onSubscribe(Disposable disposable) {
                }
            });
        }

        @Override
        public void onCancel() {
            onSuccess(null);
        }

        @Override
        public void onFailure(int error, Exception e) {
            onSuccess(null);
        }
    }

}
