/*
 * Turns one FastToolData into a clickable tile and runs the tile's action. createView inflates the
 * layout, keeps references to the icon, cover image and red dot, and picks the icon source. The
 * icon-font glyph is the default, replaced by a remote bitmap when iconUrl is set or by a drawable
 * when iconResOverride is set. A click passes info.actionId to handleAction, which sets a source
 * and sends an analytics event before asking the MainPage to open the matching screen. The view
 * fields are filled only by createView, so the load helpers check them before use.
 */
package com.bravonex.app.fasttools;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.common.AppSource;
import com.bravonex.app.infoc.gridplus.GridPlusEvent;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.view.IconFontTextView;
import com.bravonex.baselib.view.TypefacedTextView;

public class FastToolView {
    private FastToolData info;
    private MainPage page;
    private IconFontTextView iconText;
    private ImageView coverImage;
    private View iconFrame;
    private ImageView redPoint;

    public FastToolView(MainPage activity, FastToolData info) {
        this.page = activity;
        this.info = info;
    }

    public View createView() {
        View view = LayoutInflater.from(page).inflate(R.layout.fast_tool_iconfont, null);
        // With a null info the bare layout is returned with no click handler and no views bound.
        if (info == null) {
            return view;
        }
        iconText = (IconFontTextView) view.findViewById(R.id.fast_tools_icon_font);
        coverImage = (ImageView) view.findViewById(R.id.fast_tools_item_image_cover);
        redPoint = (ImageView) view.findViewById(R.id.fast_tools_item_red_point);
        iconFrame = view.findViewById(R.id.fast_tools_icon_font_frame);
        TypefacedTextView title = (TypefacedTextView) view.findViewById(R.id.fast_tools_desc);
        view.findViewById(R.id.fast_tool_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(info.actionId);
            }
        });
        // Start from the glyph state; a loaded remote or override image later hides the glyph and
        // its frame and shows the cover instead.
        iconText.setVisibility(View.VISIBLE);
        iconFrame.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.GONE);
        iconText.setText(info.iconRes);
        // A remote URL takes priority; with a URL present, the override drawable is only the
        // fallback if the download fails.
        if (!TextUtils.isEmpty(info.iconUrl)) {
            loadRemoteIcon(info.iconUrl);
        } else if (info.iconResOverride != -1) {
            loadResIcon(info.iconResOverride);
        }
        // Non-empty titleText wins over the titleRes string resource.
        if (TextUtils.isEmpty(info.titleText)) {
            title.setText(info.titleRes);
        } else {
            title.setText(info.titleText);
        }
        // The dot is only switched on here; it is hidden again only by the action 3 click in
        // handleAction.
        if (info.showRedPoint) {
            redPoint.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public FastToolData getInfo() {
        return info;
    }

    private void loadRemoteIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            // The request is bound to the application rather than the page, and
            // DiskCacheStrategy.DATA caches the downloaded source bytes for later loads.
            Glide.with(TheApplication.getApplication()).asBitmap().load(iconUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource == null) {
                                return;
                            }
                            try {
                                // The callback can arrive any time after the request starts;
                                // without bound views there is nothing to update.
                                if (coverImage == null || iconText == null) {
                                    return;
                                }
                                iconText.setVisibility(View.GONE);
                                iconFrame.setVisibility(View.GONE);
                                coverImage.setVisibility(View.VISIBLE);
                                coverImage.setImageBitmap(resource);
                            } catch (Throwable t) {
                                // ignore
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // On failure the tile keeps its glyph unless an override drawable
                            // exists, which is then shown instead.
                            if (info.iconResOverride != -1) {
                                loadResIcon(info.iconResOverride);
                            }
                        }
                    });
        }
    }

    /**
     * Swaps the glyph for a local drawable; resId must name a drawable resource or getDrawable
     * throws.
     */
    private void loadResIcon(int resId) {
        if (coverImage == null || iconFrame == null) {
            return;
        }
        iconText.setVisibility(View.GONE);
        iconFrame.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageDrawable(TheApplication.getAppContext().getResources().getDrawable(resId));
    }

    private void handleAction(int action) {
        // Runs for every id, including unlisted ones, so earlier picked images are dropped before
        // any screen opens.
        ImageContainer.getInstance().setImages(null);
        // Each case sets AppSource, sends one GridPlusEvent and opens a page; for example action 5
        // sets source 6, sends event 6 and calls openSlideShow. Ids 4, 9 and any other unlisted id
        // reach default and do nothing more.
        switch (action) {
            case 1:
                AppSource.setSource((byte) 4);
                new GridPlusEvent((byte) 3)
                        .send();
                page.openGrid();
                break;
            case 2:
                AppSource.setSource((byte) 5);
                new GridPlusEvent((byte) 4)
                        .send();
                page.openEditor();
                break;
            case 3:
                AppSource.setSource((byte) 1);
                new GridPlusEvent((byte) 16)
                        .send();
                // save the status
                AppPreferences.getInstance().clearFastToolWowFilterRedPoint();
                // Hides the dot at once so the tile matches the cleared preference without being
                // rebuilt.
                if (redPoint != null) {
                    redPoint.setVisibility(View.GONE);
                }
                page.openWowCamera((byte) 1);
                break;
            case 5:
                AppSource.setSource((byte) 6);
                new GridPlusEvent((byte) 6)
                        .send();
                page.openSlideShow();
                break;
            case 6:
                AppSource.setSource((byte) 7);
                new GridPlusEvent((byte) 7)
                        .send();
                page.openFreeMode();
                break;
            case 7:
                AppSource.setSource((byte) 8);
                new GridPlusEvent((byte) 8)
                        .send();
                page.openPoster(-1L, -1, null);
                break;
            case 8:
                AppSource.setSource((byte) 11);
                new GridPlusEvent((byte) 2)
                        .send();
                page.openInstantShare();
                break;
            case 10:
                AppSource.setSource((byte) 9);
                new GridPlusEvent((byte) 9)
                        .send();
                page.openFilmstrip();
                break;
            case 11:
                AppSource.setSource((byte) 12);
                new GridPlusEvent((byte) 18)
                        .send();
                page.openPattern();
                break;
            case 12:
                AppSource.setSource((byte) 13);
                new GridPlusEvent((byte) 19)
                        .send();
                // Clears the meme red-dot preference but, unlike action 3, leaves this tile's dot
                // view as it is.
                AppPreferences.getInstance().clearFastToolMemeRedPoint();
                page.openMeme();
                break;
            default:
                break;
        }
    }
}
