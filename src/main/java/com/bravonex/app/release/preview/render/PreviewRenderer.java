/*
 * Composites decoded video frames on the GL thread. The decoders draw into a SurfaceTexture backed
 * by an external texture. Each draw latches the newest frame, renders it through an oriented pass
 * into one of two offscreen buffers, runs it through the effect chain by swapping between those
 * buffers, then draws the background, the fitted picture and an item overlay onto the default
 * framebuffer. Setters change the shared RenderParams under its lock and bump its version; compose
 * compares that version with the one it last built and rebuilds passes, buffers, effects and
 * background when they differ. Each item setter locks the item list and raises a dirty flag that
 * the overlay check reads.
 */
package com.bravonex.app.release.preview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.CanvasView;
import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.baselib.config.Logger;
import com.bravonex.imagelib.filter.FilterFactory;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The video editor's compositor. The decoders draw into the SurfaceTexture of an external
 * texture; each frame is turned, cropped and mirrored into a picture, run through the filter's
 * effects, and drawn fitted onto the canvas over the background (blurred picture, colour, pattern
 * or image), with the canvas items (texts, stickers, watermarks) on top. Setters may be called from
 * any thread; GL work happens in the draw calls.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = PreviewRenderer.class.getSimpleName();
    /**
     * Corners are in strip order: bottom-left, bottom-right, top-left, top-right. TEX_UP maps them
     * onto the texture unchanged, which suits textures that GL rendered itself.
     */
    private static final float[] FULL_QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_UP = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** Bitmaps are uploaded top row first. */
    private static final float[] TEX_BITMAP = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /**
     * Each corner's coordinate is multiplied by texMatrix, the SurfaceTexture transform, before
     * sampling, so the coordinates passed in need not know how the decoder stored the frame.
     */
    private static final String OES_VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\nvarying vec2 textureCoordinate;\n"
            + "void main() {\n gl_Position = position;\n textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n}";
    /**
     * An external texture can only be sampled through the OES extension and samplerExternalOES; a
     * plain sampler2D cannot read it.
     */
    private static final String OES_FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /** Hears of the decoders' surface and of each new frame (ask for a draw then). */
    public interface PreviewListener {
        /**
         * Called from onSurfaceCreated with the new texture, which the decoders can then render
         * into.
         */
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onFrameAvailable();
    }

    protected final Context context;
    /**
     * Shared with setters on other threads; its version tells compose when to rebuild.
     */
    protected final RenderParams params;
    protected VideoEditInfo editInfo;
    private final PreviewListener listener;

    private SurfaceTexture surfaceTexture;
    /**
     * Stays -1 until createSurfaceTexture runs.
     */
    private int oesTexture = -1;
    /**
     * Refreshed on every draw from the SurfaceTexture and handed to the shader by OesPass.
     */
    private final float[] stMatrix = new float[16];
    private OesPass oesPass;
    /**
     * A plain pass-through filter, used at canvas size for both the fitted picture and the
     * overlay.
     */
    private GPUImageFilter copyPass;
    private final List<GPUImageFilter> effects = new ArrayList<>();
    private VideoBackgroundRenderer background;
    /**
     * The params version the GL objects were built for; -1 forces a rebuild on the next compose,
     * as after release.
     */
    private int builtVersion = -1;
    /**
     * Two swap targets of content size; 0 means not created.
     */
    private final int[] frameBuffers = {0, 0};
    private final int[] frameTextures = {0, 0};
    private int contentWidth;
    private int contentHeight;
    /**
     * Contrast and brightness join the effect chain at rebuild only when they differ from 100 and
     * 0.
     */
    private int contrast = 100;
    private int brightness;
    /**
     * The background image layer, loaded into the background on each rebuild once layerUri is set.
     */
    private int layerId = -1;
    private String layerUri;
    /**
     * Written by pausePlayback and seekTo and read on each draw; volatile makes a change visible
     * to the drawing thread.
     */
    private volatile boolean paused;
    private int frameIndex;

    private final List<BaseItem> items = new ArrayList<>();
    /**
     * Show interval per item in clip microseconds, both ends included; an item with no entry shows
     * at all times.
     */
    private final Map<BaseItem, long[]> itemRanges = new HashMap<>();
    /**
     * Width of the view the items were laid out in; it sets the scale from item coordinates to the
     * canvas.
     */
    private int itemsViewWidth;
    private volatile long currentTimeUs;
    /**
     * Set by any item or canvas change, so the next draw repaints the overlay even when the shown
     * set is unchanged.
     */
    private volatile boolean itemsDirty;
    private int overlayTexture = -1;
    /**
     * Identity hashes of the items last painted into the overlay texture, comma separated.
     */
    private String overlayKey = "";

    public PreviewRenderer(Context context, RenderParams params, VideoEditInfo info, PreviewListener listener) {
        this.context = context;
        this.params = params;
        this.editInfo = info;
        this.listener = listener;
        // Loads the edit's settings into params at once; with a null edit, RenderParams.apply
        // returns without changing anything.
        params.apply(info);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs with the new GL context current; the listener then gets the surface to hand to the
        // decoders.
        createSurfaceTexture();
        if (listener != null) {
            listener.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size becomes the canvas size; this bumps the version, so the next draw
        // rebuilds for that size.
        setViewport(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        updateAndCompose();
    }

    /** The external texture the decoders draw into (needs a current GL context). */
    protected void createSurfaceTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        oesTexture = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        // An external texture accepts only linear or nearest filtering and clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(oesTexture);
        // The callback only forwards to the listener; the frame is latched later, in
        // updateAndCompose.
        surfaceTexture.setOnFrameAvailableListener(texture -> {
            if (listener != null) {
                listener.onFrameAvailable();
            }
        });
    }

    /** Latches the newest decoded frame and draws the canvas into the current surface. */
    protected void updateAndCompose() {
        // There is nothing to draw before onSurfaceCreated or after release.
        if (surfaceTexture == null) {
            return;
        }
        // Must run on the thread whose context owns the texture; it makes the newest decoded frame
        // the texture's content.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);
        // While paused, the item time stays frozen, so redraws keep the same items. The timestamp
        // is in nanoseconds: 2_500_000_000 ns becomes 2_500_000 µs.
        if (!paused) {
            currentTimeUs = surfaceTexture.getTimestamp() / 1000L;
        }
        // Counts every draw; setFrameIndex(0) restarts the count.
        frameIndex++;
        compose();
    }

    private void compose() {
        int canvasW = params.canvasWidth;
        int canvasH = params.canvasHeight;
        // Without a canvas size (setViewport not yet called), the frame is skipped rather than
        // building zero-sized buffers.
        if (canvasW <= 0 || canvasH <= 0) {
            return;
        }
        // A setter has run since the last build, so everything is rebuilt before drawing and the
        // passes match the settings.
        if (builtVersion != params.version) {
            rebuild(canvasW, canvasH);
        }
        // the frame, turned, cropped and mirrored, into the picture buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, contentWidth, contentHeight);
        // OesPass ignores the texture id and samples the external texture itself, hence -1.
        oesPass.onDraw(-1, buffer(FULL_QUAD), buffer(params.textureCoords()));
        int picture = frameTextures[0];
        int next = 1;
        // Each effect reads the last result and writes the other buffer. With three effects the
        // targets go 0 → 1 → 0 → 1, so the picture ends in texture 1; with none it stays in
        // texture 0.
        for (GPUImageFilter effect : effects) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[next]);
            effect.onDraw(picture, buffer(FULL_QUAD), buffer(TEX_UP));
            picture = frameTextures[next];
            next = 1 - next;
        }
        // the canvas: background, the fitted picture, the items
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Returns to the full canvas; the offscreen passes used the content size.
        GLES20.glViewport(0, 0, canvasW, canvasH);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The background also receives the filtered picture, which a background type can be drawn
        // from.
        background.draw(0, picture, buffer(FULL_QUAD), buffer(TEX_UP));
        // Rebinding the default framebuffer makes the next pass land on the canvas, whatever
        // target the background draw left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // contentVertices places the picture centred and fitted inside the canvas; the area
        // outside it keeps the background.
        copyPass.onDraw(picture, buffer(params.contentVertices()), buffer(TEX_UP));
        // Items are drawn last, so they sit over both the picture and the background.
        if (updateOverlay(canvasW, canvasH)) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Android bitmap pixels are premultiplied by alpha, so source factor ONE with
            // ONE_MINUS_SRC_ALPHA lays them over correctly.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // TEX_BITMAP flips the rows, because the bitmap's first row is uploaded as the bottom
            // row of the texture.
            copyPass.onDraw(overlayTexture, buffer(FULL_QUAD), buffer(TEX_BITMAP));
        }
    }

    /** Builds the passes, the picture buffers, the filter's effects and the background anew. */
    private void rebuild(int canvasW, int canvasH) {
        // Stored first, so a setter that runs during the rebuild bumps the version again and
        // causes another rebuild on the next frame.
        builtVersion = params.version;
        // The two fixed passes are made once per GL lifetime; release clears oesPass so they are
        // made again afterwards.
        if (oesPass == null) {
            oesPass = new OesPass();
            oesPass.ifNeedInit();
            copyPass = new GPUImageFilter();
            copyPass.ifNeedInit();
        }
        float[] v = params.contentVertices();
        // v[2] and v[7] are the half-extents of the fitted quad in GL units, so multiplied by the
        // canvas side they give its pixel size. A 1920×1080 picture on a 1080×1920 canvas gives
        // 1.0 and 0.31640625, hence 1080×608 (607.5 rounded). The floor of 2 keeps the buffers
        // non-empty.
        contentWidth = Math.max(2, Math.round(v[2] * canvasW));
        contentHeight = Math.max(2, Math.round(v[7] * canvasH));
        // The old buffers have the previous content size, so both are deleted before being
        // recreated.
        deleteFrameBuffers();
        for (int i = 0; i < 2; i++) {
            createFrameBuffer(i, contentWidth, contentHeight);
        }
        oesPass.onOutputSizeChanged(contentWidth, contentHeight);
        // copyPass draws onto the whole canvas; the other passes work at content size.
        copyPass.onOutputSizeChanged(canvasW, canvasH);
        // Effects hold GL programs built for the old settings, so they are destroyed before the
        // new chain is made.
        for (GPUImageFilter effect : effects) {
            effect.destroy();
        }
        effects.clear();
        FilterFactory factory = new FilterFactory(context);
        IFilterInfo filterInfo;
        // The filter choice and its values are read together under the params lock, so the chain
        // is built from one consistent set.
        synchronized (params) {
            filterInfo = params.filterInfo;
            for (Map.Entry<FilterId.FilterKind, Float> value : params.filterValues.entrySet()) {
                factory.setValue(value.getKey(), value.getValue());
            }
        }
        factory.setFilterInfo(filterInfo);
        effects.addAll(factory.createEffects(contentWidth, contentHeight));
        // Contrast 150 adds a contrast filter of 1.5; brightness -30 adds a brightness filter of
        // -0.3.
        if (contrast != 100) {
            effects.add(new GPUImageContrastFilter(contrast / 100f));
        }
        if (brightness != 0) {
            effects.add(new GPUImageBrightnessFilter(brightness / 100f));
        }
        // Effects are initialised and sized only once the chain is complete, at content size to
        // match the swap buffers.
        for (GPUImageFilter effect : effects) {
            effect.ifNeedInit();
            effect.onOutputSizeChanged(contentWidth, contentHeight);
        }
        // A fresh background is built for the canvas size, and the old one's resources are freed
        // first.
        if (background != null) {
            background.release();
        }
        background = new VideoBackgroundRenderer(context, canvasW, canvasH, editInfo);
        background.setViewSize(canvasW, canvasH);
        background.setBackgroundType(params.backgroundType);
        background.setBlurSize(params.blurSize);
        // The layer image is loaded again into each new background, because the previous one was
        // released.
        if (layerUri != null) {
            background.loadFileImage(layerId, layerUri);
        }
    }

    /**
     * Allocates an empty RGBA texture of the given size, attaches it as the colour target of a new
     * framebuffer stored at slot i, and leaves the default framebuffer bound.
     */
    private void createFrameBuffer(int i, int width, int height) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        frameTextures[i] = id[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // Null data only reserves storage; every pass overwrites it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, id, 0);
        frameBuffers[i] = id[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextures[i], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteFrameBuffers() {
        // frameBuffers[0] marks whether the pair exists, and both slots are deleted together.
        if (frameBuffers[0] != 0) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(2, frameTextures, 0);
            frameBuffers[0] = frameBuffers[1] = 0;
        }
    }

    /** Draws the items shown at the current time into the overlay texture; false when none is. */
    private boolean updateOverlay(int canvasW, int canvasH) {
        // The shown set and its key are gathered under the items lock; the items are drawn
        // afterwards, outside it.
        List<BaseItem> shown = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        synchronized (items) {
            for (BaseItem item : items) {
                long[] range = itemRanges.get(item);
                // A ranged item shows while from ≤ time ≤ to: a range of 1_000_000..3_000_000
                // shows at 3_000_000 µs but not at 3_000_001.
                if (range == null || (currentTimeUs >= range[0] && currentTimeUs <= range[1])) {
                    shown.add(item);
                    key.append(System.identityHashCode(item)).append(',');
                }
            }
        }
        if (shown.isEmpty()) {
            return false;
        }
        // Repaints only on a change: the dirty flag, no texture yet, or a different shown set.
        // Playing across a range boundary changes the key, so it repaints without any setter call.
        if (itemsDirty || overlayTexture == -1 || !key.toString().equals(overlayKey)) {
            itemsDirty = false;
            overlayKey = key.toString();
            Bitmap bitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (itemsViewWidth > 0) {
                // Items are laid out in view pixels; a 540-wide view on a 1080-wide canvas scales
                // them by 2 on both axes, so the width ratio alone sets the scale.
                canvas.scale(canvasW / (float) itemsViewWidth, canvasW / (float) itemsViewWidth);
            }
            for (BaseItem item : shown) {
                item.draw(canvas);
            }
            // The overlay texture is created once and reused; later uploads replace its image.
            if (overlayTexture == -1) {
                int[] id = new int[1];
                GLES20.glGenTextures(1, id, 0);
                overlayTexture = id[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The upload copies the pixels, so the bitmap can be recycled right after.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        return true;
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * True between onSurfaceCreated and release.
     */
    public boolean isReady() {
        return surfaceTexture != null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Frees the GL objects; runs on the GL thread. */
    public void release() {
        for (GPUImageFilter effect : effects) {
            effect.destroy();
        }
        effects.clear();
        // oesPass and copyPass are created together, so one check covers both.
        if (oesPass != null) {
            oesPass.destroy();
            copyPass.destroy();
            oesPass = null;
        }
        if (background != null) {
            background.release();
            background = null;
        }
        deleteFrameBuffers();
        if (overlayTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{overlayTexture}, 0);
            overlayTexture = -1;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            // The external texture is deleted only after its SurfaceTexture has been released.
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
        }
        // Forces a full rebuild if drawing starts again on a new surface.
        builtVersion = -1;
    }

    /** The clip's upright size in pixels. */
    public void setSize(int width, int height) {
        synchronized (params) {
            params.videoWidth = width;
            params.videoHeight = height;
            params.version++;
        }
    }

    /** Takes an edit's settings and, with a canvas, its items. */
    public void applyEditInfo(VideoEditInfo info, CanvasView canvasView) {
        editInfo = info;
        // apply bumps the version itself.
        params.apply(info);
        if (canvasView != null) {
            if (canvasView.getPhotoView() != null) {
                // The photo view's width becomes the reference for scaling items onto the canvas.
                itemsViewWidth = canvasView.getPhotoView().getWidth();
            }
            setItems(canvasView.getItems());
        }
    }

    /** While paused, redrawn frames keep the time the items are shown for. */
    public void pausePlayback() {
        paused = true;
    }

    /** Degrees clockwise the decoded frame still turns to stand upright. */
    public void setRotation(int rotation) {
        synchronized (params) {
            // Normalises any angle to 0..359: -90 becomes 270, and 450 becomes 90.
            params.sourceRotation = ((rotation % 360) + 360) % 360;
            params.version++;
        }
    }

    /** The count of frames drawn (0 starts a new run). */
    public void setFrameIndex(int index) {
        frameIndex = index;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setCropArea(Rect rect) {
        synchronized (params) {
            // A copy is kept, so later changes to the caller's Rect do not reach the renderer; an
            // empty or null rect clears the crop.
            params.cropRect = rect != null && !rect.isEmpty() ? new Rect(rect) : null;
            params.version++;
        }
    }

    /** Contrast in percent (100 leaves the picture). */
    public void setContrast(int value) {
        synchronized (params) {
            // Stored on the renderer rather than in params, but under the params lock; the value
            // takes effect at the next rebuild.
            contrast = value;
            params.version++;
        }
    }

    /** Brightness -100..100 (0 leaves the picture). */
    public void setBrightness(int value) {
        synchronized (params) {
            brightness = value;
            params.version++;
        }
    }

    /** Mirrors the picture; the edit keeps the new state. */
    public void setFlipHorizontal(boolean flip) {
        // The edit object changes too, so a later applyEditInfo with that edit keeps the flip.
        if (editInfo != null) {
            editInfo.flipHorizontal = flip;
        }
        synchronized (params) {
            params.flipHorizontal = flip;
            params.version++;
        }
    }

    public void setFlipVertical(boolean flip) {
        if (editInfo != null) {
            editInfo.flipVertical = flip;
        }
        synchronized (params) {
            params.flipVertical = flip;
            params.version++;
        }
    }

    public void setBackgroundType(VideoBackgroundRenderer.BackgroundType type) {
        synchronized (params) {
            params.backgroundType = type;
            params.version++;
        }
    }

    public void setBlurSize(float size) {
        synchronized (params) {
            params.blurSize = size;
            params.version++;
        }
    }

    /** The canvas size in pixels. */
    public void setViewport(int width, int height) {
        synchronized (params) {
            params.canvasWidth = width;
            params.canvasHeight = height;
            params.version++;
        }
        // The overlay bitmap has the canvas size, so it must be repainted.
        itemsDirty = true;
    }

    /** An image file as the background layer (the image background's id and path). */
    public void setLayer(int id, String uri) {
        synchronized (params) {
            layerId = id;
            layerUri = uri;
            params.version++;
        }
    }

    public void setFilter(IFilterInfo info) {
        synchronized (params) {
            params.filterInfo = info;
            params.version++;
        }
    }

    public void setFilterValue(FilterId.FilterKind kind, float value) {
        synchronized (params) {
            params.filterValues.put(kind, value);
            params.version++;
        }
    }

    /** The item shows only from..to (µs of the clip). */
    public void setItemRange(BaseItem item, long from, long to) {
        synchronized (items) {
            // Replaces any earlier range for this item.
            itemRanges.put(item, new long[]{from, to});
        }
        itemsDirty = true;
    }

    /** Adds the item, or redraws it after a change. */
    public void setItem(BaseItem item) {
        synchronized (items) {
            // Null items and duplicates are ignored; for an item already present, the call only
            // marks the overlay for repaint.
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }
        itemsDirty = true;
    }

    public void setItems(List<BaseItem> list) {
        synchronized (items) {
            // Replaces the whole list; ranges set for earlier items stay in itemRanges.
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }
        itemsDirty = true;
    }

    public void removeItem(BaseItem item) {
        synchronized (items) {
            items.remove(item);
            itemRanges.remove(item);
        }
        itemsDirty = true;
    }

    /** The shown time (µs) after a seek; playback goes on from there. */
    public void seekTo(long timeUs) {
        // Sets the time at once, so the overlay matches before the next decoded frame; clearing
        // the pause lets frame timestamps drive the time again.
        currentTimeUs = timeUs;
        paused = false;
    }

    /** Draws the external texture (decoded frame) with the frame's own transform. */
    private class OesPass extends GPUImageFilter {
        private int matrixLocation;

        OesPass() {
            super(OES_VERTEX, OES_FRAGMENT);
        }

        @Override
        public void onInit() {
            super.onInit();
            // The matrix uniform is looked up once, after the program is linked.
            matrixLocation = GLES20.glGetUniformLocation(getProgram(), "texMatrix");
        }

        @Override
        protected void onDrawArraysPre() {
            // Whatever texture id onDraw receives, unit 0 gets the external texture, and the
            // shader gets the transform latched on the last update.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glUniform1i(getUniformTexture(), 0);
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, stMatrix, 0);
        }
    }
}
