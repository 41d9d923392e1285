package com.bravonex.app.release;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bravonex.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Draws a grid save: the background, each image centre-cropped into its cell (ImageInfo.transform,
 * in percent of the canvas) and, for users without premium, the watermark; then writes the file
 * (JPEG, or PNG when the user chose it) into the save folder.
 */
public class GridRenderer {

    /** Result of a render: code 0 with the file path, else 1 out of memory, 2 write failed, 3 no storage. */
    public static class RenderError {
        public final int code;
        public final String data;

        public RenderError(int code, String data) {
            this.code = code;
            this.data = data;
        }

        public boolean isSuccess() {
            return code == 0;
        }
    }

    private final Activity activity;
    private final int width;
    private final int height;
    private final ImageInfo[] images;
    private final int storageMode;
    private final ProgressHandler uiHandler;

    private boolean noBg;
    private int bgType;
    private String bgPath;
    private int bgColor = Color.WHITE;
    private float overflowRatio = 1f;
    private boolean premium;
    private boolean singleMode;
    private Object maskImages;
    private int upSpace;
    private int downSpace;
    private boolean alignTop;
    private boolean watermarkVisible = true;
    private float innerSpace;
    private float outerSpace;
    private boolean fullSizeMask;
    private String stickerDir;
    private final CanvasView photoView;

    public GridRenderer(Activity activity, int width, int height, ImageInfo[] images, int storageMode,
                        ProgressHandler uiHandler, CanvasView photoView, GridConfig config) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.images = images;
        this.storageMode = storageMode;
        this.uiHandler = uiHandler;
        this.photoView = photoView;
    }

    public void setBackground(boolean noBg, int bgType, String bgPath, List<?> bgTypeList) {
        this.noBg = noBg;
        this.bgType = bgType;
        this.bgPath = bgPath;
    }

    /** Output size over the canvas view size. */
    public void setScale(float ratio) {
        this.overflowRatio = ratio;
    }

    /** A one-clip video save: the renderer reports no per-cell progress (the task reports its own). */
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setMaskImages(Object maskImages) {
        this.maskImages = maskImages;
    }

    /** Background shape, colour and pattern; a colour of -20 means none was chosen (white). */
    public void setBackgroundStyle(int shapeIndex, int color, int pattenIndex0, int pattenIndex1) {
        this.bgColor = color == -20 ? Color.WHITE : color;
    }

    public void setVerticalSpace(int up, int down) {
        this.upSpace = up;
        this.downSpace = down;
    }

    public void setAlignTop(boolean alignTop) {
        this.alignTop = alignTop;
    }

    /** Layout and free saves draw no watermark. */
    public void setWatermarkVisible(boolean visible) {
        this.watermarkVisible = visible;
    }

    /** Gaps in output pixels: between cells and along the canvas border; scale as in setScale. */
    public void setLayout(float innerSpace, float outerSpace, float scale) {
        this.innerSpace = innerSpace;
        this.outerSpace = outerSpace;
        this.overflowRatio = scale;
    }

    public void setFullSizeMask(boolean fullSizeMask) {
        this.fullSizeMask = fullSizeMask;
    }

    /** Folder the sticker items' images are read from. */
    public void setStickerEditor(String stickerDir) {
        this.stickerDir = stickerDir;
    }

    public RenderError render() {
        return renderScaled(false);
    }

    /** Renders and writes the file; with scaled, only progress differs. */
    public RenderError renderScaled(boolean scaled) {
        String dir = PathUtils.getSavePath(activity);
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return new RenderError(3, dir);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (!noBg && bgPath != null && new File(bgPath).exists()) {
            Bitmap bg = BitmapFactory.decodeFile(bgPath);
            if (bg != null) {
                canvas.drawBitmap(bg, null, new Rect(0, 0, width, height), null);
            }
        } else {
            canvas.drawColor(noBg ? Color.WHITE : bgColor);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        int drawHeight = height - Math.round((upSpace + downSpace) * overflowRatio);
        int top0 = alignTop ? 0 : Math.round(upSpace * overflowRatio);
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                ImageInfo image = images[i];
                if (image == null || image.transform == null || image.path == null) {
                    continue;
                }
                RectF cell = cellRect(image.transform, width, drawHeight, top0, innerSpace, outerSpace);
                // The filtered copy once a filter was applied to the cell (BitmapProcessor), else the picked file.
                Bitmap src = BitmapFactory.decodeFile(image.getSourcePath());
                if (src == null) {
                    continue;
                }
                canvas.drawBitmap(src, centreCrop(src, cell), cell, paint);
                src.recycle();
                if (uiHandler != null && !singleMode) {
                    uiHandler.update(21 + 60 * (i + 1) / images.length, 2);
                }
            }
        }
        drawItems(canvas);
        if (watermarkVisible && !premium) {
            drawWatermark(canvas);
        }
        boolean png = !DeviceUtils.isDefaultPhotoFormat(activity);
        File file = new File(folder, "Pixfold_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream os = new FileOutputStream(file)) {
            if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, os)) {
                throw new IOException("Could not encode the image");
            }
        } catch (IOException e) {
            return new RenderError(2, e.getMessage());
        } finally {
            out.recycle();
        }
        return new RenderError(0, file.getAbsolutePath());
    }

    /** The cell in output pixels; edges on the canvas border get the outer gap, others half the inner gap. */
    private static RectF cellRect(GridCell cell, int width, int height, int top, float inner, float outer) {
        List<PointF> pts = cell.outerPoints;
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        for (PointF p : pts) {
            l = Math.min(l, p.x);
            t = Math.min(t, p.y);
            r = Math.max(r, p.x);
            b = Math.max(b, p.y);
        }
        return new RectF(width * l / 100f + (l <= 0 ? outer : inner / 2),
                top + height * t / 100f + (t <= 0 ? outer : inner / 2),
                width * r / 100f - (r >= 100 ? outer : inner / 2),
                top + height * b / 100f - (b >= 100 ? outer : inner / 2));
    }

    /** The part of the source with the cell's aspect ratio, centred. */
    static Rect centreCrop(Bitmap src, RectF cell) {
        float cellRatio = cell.width() / cell.height();
        int sw = src.getWidth();
        int sh = src.getHeight();
        if (sw / (float) sh > cellRatio) {
            int w = Math.round(sh * cellRatio);
            return new Rect((sw - w) / 2, 0, (sw - w) / 2 + w, sh);
        }
        int h = Math.round(sw / cellRatio);
        return new Rect(0, (sh - h) / 2, sw, (sh - h) / 2 + h);
    }

    /**
     * The items of the editor's canvas (stickers, texts, watermarks) over the photos, scaled from the
     * canvas's size to the output's; as on the canvas, the last item is the lowest.
     */
    private void drawItems(Canvas canvas) {
        PhotoView view = photoView != null ? photoView.getPhotoView() : null;
        if (view == null) {
            return;
        }
        int viewWidth = view.getWidth() > 0 ? view.getWidth() : (view.getLayoutParams() != null ? view.getLayoutParams().width : 0);
        int viewHeight = view.getHeight() > 0 ? view.getHeight() : (view.getLayoutParams() != null ? view.getLayoutParams().height : 0);
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        List<BaseItem> items;
        synchronized (view) {
            items = new java.util.ArrayList<>(photoView.getItems());
        }
        canvas.save();
        canvas.scale(width / (float) viewWidth, height / (float) viewHeight);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) != null) {
                items.get(i).draw(canvas);
            }
        }
        canvas.restore();
    }

    /** The app name in the bottom-right corner. */
    private void drawWatermark(Canvas canvas) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(0xB0FFFFFF);
        text.setTextSize(Math.max(12f, width / 30f));
        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(activity.getString(R.string.app_name), width - width / 40f, height - height / 40f, text);
    }
}
