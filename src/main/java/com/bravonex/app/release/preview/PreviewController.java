/*
 * Hosts a GLSurfaceView whose PreviewRenderer draws only on request, and forwards each edit
 * setting (items, filters, crop, flips, rotation, seeking) to that renderer. Every forwarder does
 * nothing once release() has cleared the renderer. startExport builds a separate pipeline: an
 * ExportRenderer driven by a GlRenderer, sized from VideoLayout. That pipeline is seeded with the
 * size and rotation this controller last received, so setSize and setRotation should run before
 * export. The preview and the export renderer get separate RenderParams instances but share
 * editInfo.
 */
package com.bravonex.app.release.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.bravonex.app.release.BaseItem;
import com.bravonex.app.release.CanvasView;
import com.bravonex.app.release.background.VideoBackgroundRenderer;
import com.bravonex.app.release.codec.GlRenderer;
import com.bravonex.app.release.preview.render.ExportRenderer;
import com.bravonex.app.release.preview.render.PreviewRenderer;
import com.bravonex.app.release.preview.render.RenderParams;
import com.bravonex.app.release.preview.util.VideoLayout;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtils;

public class PreviewController {
    private final static String TAG = PreviewController.class.getSimpleName();
    private GLSurfaceView glView;
    private PreviewRenderer renderer;
    private VideoEditInfo editInfo;
    private RenderParams renderSource;
    /**
     * GlRenderer built by startExport around renderer2. refreshExportFrame, isExportReady and
     * setExportSuspended do nothing while it is null. startExport and release both request its
     * release before dropping it.
     */
    private GlRenderer exportRenderer;
    /**
     * Replaced by each startExport but cleared by neither startExport nor release, so
     * getExportRenderer and getExportSurfaceTexture keep returning the most recent export
     * renderer.
     */
    private ExportRenderer renderer2;
    /**
     * Last values given to setSize, kept even while no renderer exists because startExport reuses
     * them. Both stay 0 until setSize is called.
     */
    private int width;
    private int height;
    private float[] textureMatrix = new float[16];
    /**
     * Raw value from setRotation. getDisplayRotation adds the edit's own rotation to it, and
     * startExport copies it to the export renderer.
     */
    private int rotation;
    private float[] mvpMatrix = new float[16];

    /**
     * The controller itself sets only VIDEO_STATE_INITIALIZED, in the constructor; every other
     * transition comes from callers through setState.
     */
    public enum VideoState {
        VIDEO_STATE_UNKNOWN,
        VIDEO_STATE_INITIALIZED,
        VIDEO_STATE_PLAYING,
        VIDEO_STATE_PAUSED,
        VIDEO_STATE_SAVE_PENDING,
        VIDEO_STATE_SAVING,
    }
    private VideoState state;

    public PreviewController(Context context, VideoEditInfo info, PreviewRenderer.PreviewListener previewListener) {
        glView = new GLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Asks GLSurfaceView to keep the EGL context across onPause, so the renderer's GL objects
        // need not be rebuilt on resume where the device allows it.
        glView.setPreserveEGLContextOnPause(true);
        editInfo = info;
        renderSource = new RenderParams();
        // The preview renderer shares renderSource with this controller, while startExport gives
        // the export renderer a fresh RenderParams.
        renderer = new PreviewRenderer(context, renderSource, editInfo, previewListener);
        glView.setRenderer(renderer);
        // A frame is drawn only after requestRender() is called on the view, not continuously.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        state = VideoState.VIDEO_STATE_INITIALIZED;
    }

    public boolean isReady() {
        return renderer != null && renderer.isReady();
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void requestRender() {
        // After release() glView is null, so this becomes a no-op instead of throwing a
        // NullPointerException.
        if (glView != null)
            glView.requestRender();
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer != null ? renderer.getSurfaceTexture() : null;
    }

    public void refreshExportFrame() {
        if (exportRenderer != null) {
            exportRenderer.requestDraw();
        }
    }

    public SurfaceTexture getExportSurfaceTexture() {
        return renderer2 != null ? renderer2.getSurfaceTexture() : null;
    }

    public PreviewRenderer getRenderer() {
        return renderer;
    }

    public ExportRenderer getExportRenderer() {
        return renderer2;
    }

    /**
     * The renderer is released on the GL thread through queueEvent, because its GL resources
     * belong to that thread's context. The renderer field is cleared at once on the calling thread.
     * After this call getGlView() returns null, requestRender() does nothing and startExport()
     * skips export.
     */
    public void release() {
        // The monitor serializes concurrent release() calls only; no other method here takes it.
        synchronized (this) {
            // Copied to a local so the queued Runnable still reaches the renderer after the field
            // is nulled below.
            final PreviewRenderer released = renderer;
            renderer = null;
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (released != null) {
                        released.release();
                    }
                }
            });
            // Cleared only after queueEvent, which needs the view to post the release onto the GL
            // thread.
            glView = null;
            if (exportRenderer != null) {
                exportRenderer.requestRelease();
                exportRenderer = null;
            }
        }
    }

    public VideoState getState() {
        return state;
    }

    public void setState(VideoState status) {
        state = status;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (renderer != null) {
            renderer.setSize(width, height);
        }
    }

    public void applyEditEffects(CanvasView canvasView) {
        if (renderer != null) {
            if (editInfo != null && canvasView != null) {
                renderer.applyEditInfo(editInfo, canvasView);
            }
        }
    }

    public void pausePlayback() {
        if (renderer != null) {
            renderer.pausePlayback();
        }
    }

    public boolean isExportReady() {
        return exportRenderer != null && exportRenderer.isReady();
    }

    public void setExportSuspended(boolean suspended) {
        if (exportRenderer != null) {
            exportRenderer.setSuspended(suspended);
        }
    }

    public void setRotation(int value) {
        rotation = value;
        if (renderer != null) {
            renderer.setRotation(value);
        }
    }

    public int getDisplayRotation() {
        // Sums both rotations modulo 360. A setRotation of 270 with editInfo.rotation 180 gives
        // 450 % 360 = 90; without editInfo only the stored rotation counts.
        return (rotation + (editInfo != null ? editInfo.rotation : 0)) % 360;
    }

    public int getVideoMode() {
        return editInfo == null ? 2 : editInfo.speedLevel;
    }

    public void setFrameIndex(int i) {
        if (renderer != null) {
            renderer.setFrameIndex(i);
        }
    }

    public void setCropArea(Rect rect) {
        if (renderer != null) {
            renderer.setCropArea(rect);
        }
    }

    public void setContrast(int i) {
        if (renderer != null) {
            renderer.setContrast(i);
        }
    }

    public void flipHorizontal() {
        // The toggle starts from editInfo's current flag; this method does not write editInfo
        // itself.
        if (renderer == null || editInfo == null) {
            return;
        }

        // When isOrthoRotation holds for the combined display rotation, the opposite axis is
        // toggled instead; flipVertical mirrors this choice.
        if (!TextureRotationUtils.isOrthoRotation(getDisplayRotation())) {
            renderer.setFlipHorizontal(!editInfo.flipHorizontal);
        } else {
            renderer.setFlipVertical(!editInfo.flipVertical);
        }
    }

    public void flipVertical() {
        if (renderer == null || editInfo == null) {
            return;
        }

        if (!TextureRotationUtils.isOrthoRotation(getDisplayRotation())) {
            renderer.setFlipVertical(!editInfo.flipVertical);
        }
        else {
            renderer.setFlipHorizontal(!editInfo.flipHorizontal);
        }
    }

    public void setBackgroundType(VideoBackgroundRenderer.BackgroundType backgroundType) {
        if (renderer != null) {
            renderer.setBackgroundType(backgroundType);
        }
    }

    public void setEffectStrength(int strength) {
        if (renderer != null) {
            // Maps a 0–100 strength onto a blur size of 0–5: 40 gives 40 / 100.0 * 5 = 2.0. The
            // float literal keeps the division from truncating to 0.
            renderer.setBlurSize(strength / 100.0f * 5.0f);
        }
    }

    public void setBrightness(int brightness) {
        if (renderer != null) {
            renderer.setBrightness(brightness);
        }
    }

    public void setViewport(int width, int height) {
        if (renderer != null) {
            renderer.setViewport(width, height);
        }
    }

    public void setLayer(int id, String uri) {
        if (renderer != null) {
            renderer.setLayer(id, uri);
        }
    }

    public void setFilter(IFilterInfo info) {
        if (renderer != null) {
            renderer.setFilter(info);
        }
    }

    public void setFilterValue(FilterId.FilterKind kind, float v) {
        if (renderer != null) {
            renderer.setFilterValue(kind, v);
        }
    }

    public void setItemRange(BaseItem item, long from, long to) {
        if (renderer != null) {
            renderer.setItemRange(item, from, to);
        }
    }

    public void setItem(BaseItem item) {
        if (renderer != null) {
            renderer.setItem(item);
        }
    }

    public void setItems(List<BaseItem> items) {
        if (renderer != null) {
            renderer.setItems(items);
        }
    }

    public void removeItem(BaseItem item) {
        if (renderer != null) {
            renderer.removeItem(item);
        }
    }

    public void seekTo(long time) {
        if (renderer != null) {
            renderer.seekTo(time);
        }
    }

    public void startExport(Context context, ExportRenderer.ExportListener exportListener, CanvasView canvasView) {
        // Any earlier export pipeline is asked to release before a new one is built.
        if (exportRenderer != null) {
            exportRenderer.requestRelease();
            exportRenderer = null;
        }

        // After release() glView is null and no export starts. editInfo must be non-null here,
        // since its rotation is read directly.
        if (glView != null) {
            // The first two layout entries go to both the ExportRenderer and the GlRenderer, and
            // the whole array goes to start().
            int[] layout = VideoLayout.computeLayout(editInfo, width, height, editInfo.rotation);
            renderer2 = new ExportRenderer(context,
                    glView.getWidth(), glView.getHeight(),
                    layout[0], layout[1],
                    new RenderParams(),
                    editInfo,
                    exportListener);
            // The export renderer gets the same size and rotation that the preview last received.
            renderer2.setSize(width, height);
            renderer2.setRotation(rotation);

            exportRenderer = new GlRenderer(null, layout[0], layout[1], renderer2);
            renderer2.start(editInfo, canvasView, layout);
        }
    }
}
