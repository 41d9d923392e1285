/*
 * Supplies the pages of the background ViewPager and builds the custom views for their tabs.
 * setResources rebuilds the page list in a fixed order: an icon-font page at index 0, the color
 * page at index 1, then one BgViewPage per resource. It then refreshes the pager. Pages are Views
 * themselves, so instantiateItem attaches the stored page and isViewFromObject compares identity.
 * createPageView builds the tab for one index, choosing a thumbnail and a store or download badge
 * from purchase, billing and download state.
 */
package com.bravonex.app.videoedit.backgroud;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bravonex.app.R;
import com.bravonex.app.manager.IabProductRegistry;
import com.bravonex.app.iab.PremiumService;
import com.bravonex.app.iab.PurchaseInfo;
import com.bravonex.app.resources.PurchaseManager;
import com.bravonex.app.resources.bg.BeiJingResourcesInfo;
import com.bravonex.app.resources.bg.BgResourceList;
import com.bravonex.app.videoedit.backgroud.view.BgBasePage;
import com.bravonex.app.videoedit.backgroud.view.BgColorPage;
import com.bravonex.app.videoedit.backgroud.view.BgViewPage;
import com.bravonex.app.videoedit.backgroud.view.IconPage;
import com.bravonex.baselib.common.BgResources;
import com.bravonex.baselib.glide.GlideTransform;
import com.bravonex.baselib.resources.ResourceUtils;
import com.bravonex.baselib.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

public class BgPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;
    /**
     * Size for the Glide thumbnail requests in tabs. The tab view itself is sized from
     * grid_thumbnail_bg_item.
     */
    private int itemSize = 0;
    private BgItemAdapter.BgItemListener listener;
    /**
     * Page views kept for the adapter's lifetime. The same objects are reattached whenever the
     * pager asks for a position.
     */
    private List<BgBasePage> pages;

    public BgPagerAdapter(Context context, BgResourceList resources, BgItemAdapter.BgItemListener listener) {
        this.context = context;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.folder_bg_item_size);
        this.listener = listener;
        setResources(resources);
    }

    /**
     * Calls release on each page but leaves the pages in the list.
     */
    public void releasePages() {
        if (pages != null) {
            for (BgBasePage page : pages) {
                page.release();
            }
        }
    }

    /**
     * Null resources leave just the two fixed pages. The list instance is cleared and reused.
     * BgPanel's position arithmetic depends on the icon and color pages staying at 0 and 1.
     */
    public void setResources(BgResourceList resources) {
        if (pages == null) {
            pages = new ArrayList<BgBasePage>();
        }
        pages.clear();
        pages.add(new IconPage(context, IconPage.IconType.ICON_FONT, R.string.iconfont_vid_background_off, listener));
        pages.add(new BgColorPage(context, BgResources.colors, listener));
        if (resources != null) {
            for (BeiJingResourcesInfo info : resources) {
                pages.add(new BgViewPage(context, info, listener));
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The page object stays in pages and is added again by
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public int getCount() {
        if (pages == null) {
            return 0;
        }

        return pages.size();
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * previousDownload may be null. index must be a valid page position, because pages.get throws
     * otherwise. The view is inflated without a parent, so its FrameLayout params are set here.
     */
    public View createPageView(List<BeiJingResourcesInfo> previousDownload, int index) {

        Resources resources = context.getResources();
        View content = LayoutInflater.from(context).inflate(R.layout.bg_folder_item, null);
        int imageSize = resources.getDimensionPixelSize(R.dimen.grid_thumbnail_bg_item);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize, imageSize);
        content.setLayoutParams(lp);

        ImageView bgthumb = (ImageView) content.findViewById(R.id.bgthumb);
        IconFontTextView bgthumbFont = (IconFontTextView) content.findViewById(R.id.iconfont_bgthumb);
        ImageView bgthumbStore = (ImageView) content.findViewById(R.id.bgthumb_state);

        Object object = pages.get(index);
        // Icon pages show either the font glyph or a drawable and hide the other view.
        if (object instanceof IconPage) {
            IconPage page = (IconPage) object;
            if (page.getIconType() == IconPage.IconType.ICON_FONT) {
                bgthumbFont.setVisibility(View.VISIBLE);
                bgthumbFont.setText(page.getIconId());
                bgthumb.setVisibility(View.GONE);
            } else {
                bgthumb.setVisibility(View.VISIBLE);
                bgthumb.setImageResource(page.getIconId());
                bgthumbFont.setVisibility(View.GONE);
            }
        } else if (object instanceof BgColorPage) {
            bgthumb.setImageResource(R.drawable.background_tabbar_colors);
        } else if (object instanceof BgViewPage) {
            BeiJingResourcesInfo info = ((BgViewPage) object).getResourcesInfo();
            if (info != null) {
                PremiumService.BillingState state = PremiumService.getInstance().getBillingState();

                // A resource counts as downloaded when previousDownload contains it, matched with
                // equals.
                boolean isDownloaded = false;
                if (previousDownload != null) {
                    isDownloaded = previousDownload.contains(info);
                }
                boolean isIapBought = false;

                PurchaseInfo purchaseInfo = PurchaseManager.getInstance().getPurchaseInfo();
                // A product resource counts as bought when its product id is registered or a
                // purchase record covers it. If billing is ready and it is not bought, the
                // downloaded flag is cleared, so an earlier download still shows a badge.
                if (ResourceUtils.isProductResource(info)) {
                    if (IabProductRegistry.containsProduct(info.product_id) || ResourceUtils.isPurchased(info, purchaseInfo, state)) {
                        isIapBought = true;
                    }

                    if (!isIapBought && state.isReady()) {
                        isDownloaded = false;
                    }
                }

                // bg_p1, bg_p2 and downloaded resources get no badge. Otherwise, lock state 3
                // without a purchase shows the store icon and anything else shows the download
                // icon. Example: a product resource with lock state 3, not bought, with billing
                // ready, has isDownloaded cleared to false, so the store badge appears.
                if ("bg_p1".equals(info.packageName)
                        || "bg_p2".equals(info.packageName)
                        || isDownloaded) {
                    bgthumbStore.setVisibility(View.INVISIBLE);
                } else {
                    if (info.getLockState() == 3 && !isIapBought) {
                        bgthumbStore.setImageResource(R.drawable.sticker_tabbar_store);
                        bgthumbStore.setVisibility(View.VISIBLE);
                    } else {
                        bgthumbStore.setImageResource(R.drawable.sticker_tabbar_download);
                        bgthumbStore.setVisibility(View.VISIBLE);
                    }
                }
                // The two built-in packages use bundled drawables instead of logoUrl. Every
                // thumbnail is center-cropped and skips the memory cache.
                if ("bg_p1".equals(info.packageName)) {
                    Glide.with(context).load(Integer.valueOf(R.drawable.folder_s3))
                            .override(itemSize, itemSize)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(GlideTransform.getTransform())
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(bgthumb);
                } else if ("bg_p2".equals(info.packageName)) {
                    Glide.with(context).load(Integer.valueOf(R.drawable.folder_s2))
                            .override(itemSize, itemSize)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(GlideTransform.getTransform())
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(bgthumb);
                } else {
                    Glide.with(context).load(info.logoUrl)
                            .override(itemSize, itemSize)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .error(GlideTransform.getTransform())
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(bgthumb);
                }
            }
        }

        return content;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE. After notifyDataSetChanged, the pager therefore
        // destroys and reinstantiates every page instead of keeping any in place.
        return -2;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own view, so an identity check matches it.
        return view == object;
    }


}
