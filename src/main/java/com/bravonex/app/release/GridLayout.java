package com.bravonex.app.release;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Arrays;

/**
 * The picked images laid out on the editor canvas. Mode 0 is the grid: the images fill equal
 * cells, columns = ceil(sqrt(n)). Mode 1 is the free layout: each image is a tile placed in a
 * diagonal cascade over the canvas. Each image's cell is stored in ImageInfo.transform in percent
 * of the canvas, so the save draws the same layout at any size.
 */
public class GridLayout {

    public static final int MODE_GRID = 0;
    public static final int MODE_FREE = 1;

    /** The view showing the layout; its layout params hold the canvas size. */
    public final FrameLayout view;
    public int mode;
    /** Non-zero when the spacing is drawn over the background. */
    public int overlayStyle;
    public ImageInfo[] images;
    /**
     * The built-in grid picked in the layout panel ("...grid.basic_<photos>_<variant>"), null for
     * the default. Variants: 1 rows of columns, 2 columns of rows, 3 one row, 4 one column, 5 the
     * first photo over a row of the others.
     */
    public String layoutId;
    /** Hears taps on the cells (set by the editor). */
    public View.OnClickListener cellClickListener;

    public GridLayout(Context context, ImageInfo[] images, int mode, int size) {
        this.view = new FrameLayout(context);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        this.images = images;
        this.mode = mode;
        refresh();
    }

    /** Computes each image's cell and rebuilds the cell views. */
    public void refresh() {
        view.removeAllViews();
        if (images == null || images.length == 0) {
            return;
        }
        int n = images.length;
        int width = view.getLayoutParams().width;
        int height = view.getLayoutParams().height;
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (double) cols);
        for (int i = 0; i < n; i++) {
            float left;
            float top;
            float w;
            float h;
            if (mode == MODE_FREE) {
                w = 100f / (n + 1) * 2;
                h = w;
                left = (100f - w) * i / Math.max(1, n - 1);
                top = left;
            } else {
                int variant = variantOf(layoutId, n);
                if (variant == 2) {
                    int r = cols;
                    int c = (int) Math.ceil(n / (double) r);
                    w = 100f / c;
                    h = 100f / r;
                    left = (i / r) * w;
                    top = (i % r) * h;
                } else if (variant == 3) {
                    w = 100f / n;
                    h = 100f;
                    left = i * w;
                    top = 0f;
                } else if (variant == 4) {
                    w = 100f;
                    h = 100f / n;
                    left = 0f;
                    top = i * h;
                } else if (variant == 5 && n > 1) {
                    w = i == 0 ? 100f : 100f / (n - 1);
                    h = 50f;
                    left = i == 0 ? 0f : (i - 1) * w;
                    top = i == 0 ? 0f : 50f;
                } else {
                    w = 100f / cols;
                    h = 100f / rows;
                    left = (i % cols) * w;
                    top = (i / cols) * h;
                }
            }
            GridCell cell = new GridCell();
            cell.id = String.valueOf(i);
            cell.widthPercent = w;
            cell.heightPercent = h;
            cell.outerPoints = Arrays.asList(new PointF(left, top), new PointF(left + w, top),
                    new PointF(left + w, top + h), new PointF(left, top + h));
            cell.innerPoints = cell.outerPoints;
            images[i].transform = cell;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    Math.round(width * w / 100f), Math.round(height * h / 100f));
            lp.leftMargin = Math.round(width * left / 100f);
            lp.topMargin = Math.round(height * top / 100f);
            if (images[i].hasMask()) {
                // a video clip plays in its cell; the trim screen reads the cell's frameCount as its index
                GridVideoView videoCell = new GridVideoView(view.getContext(), images[i], cell,
                        lp.width, lp.height, false, i, i, images[i].brushMask.path, i);
                videoCell.setTag(images[i]);
                videoCell.setOnClickListener(cellClickListener);
                view.addView(videoCell, lp);
                videoCell.loadVideo();
                continue;
            }
            GridView2 cellView = new GridView2(view.getContext());
            cellView.gridCell = cell;
            cellView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cellView.setTag(images[i]);
            cellView.setOnClickListener(cellClickListener);
            view.addView(cellView, lp);
            if (images[i].path != null) {
                Glide.with(cellView).load(images[i].path).into(cellView);
            }
        }
    }

    /** The variant of a built-in grid id made for this many photos; 1 for any other id. */
    static int variantOf(String layoutId, int photos) {
        String prefix = com.bravonex.app.common.GridInfoRegistry.BASIC_PREFIX + photos + "_";
        if (layoutId == null || !layoutId.startsWith(prefix)) {
            return 1;
        }
        try {
            return Integer.parseInt(layoutId.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Lays the photos out again on a canvas of a template's ratio (a RatioRegistry code, as
     * GridTemplateConverter.getAspectRatioType gives it) within the canvas width, and loads them.
     */
    public void loadPhotos(Context context, int ratioCode) {
        ProportionItem ratio = ProportionRegistry.RatioRegistry.getRatio(ratioCode);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (ratio != null && ratio.ratioWidth > 0 && ratio.ratioHeight > 0) {
            lp.height = Math.round(lp.width * ratio.ratioHeight / ratio.ratioWidth);
            view.setLayoutParams(lp);
        }
        refresh();
    }

    /** The view showing the i-th image. */
    public View getCellView(int index) {
        return view.getChildAt(index);
    }
}
