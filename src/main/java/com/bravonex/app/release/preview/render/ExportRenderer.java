package com.bravonex.app.release.preview.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.bravonex.app.release.CanvasView;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.baselib.egl.EglCore;
import com.bravonex.baselib.egl.WindowSurface;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.gles.encoder2.TextureMovieEncoder;

/**
 * The compositor of a save, driven on an offscreen EGL thread (codec.GlRenderer): it draws every
 * decoded frame with the edit (see {@link PreviewRenderer}) into the video encoder's input surface,
 * at the preview canvas' shape, stamped with the frame's time from the start of the range.
 */
public class ExportRenderer extends PreviewRenderer implements OffscreenRenderer {

    /** Calls come on the GL thread. */
    public interface ExportListener {
        /** The decoders' surface exists: build them on it and return the encoder's settings (null fails). */
        TextureMovieEncoder.EncoderConfig onExportSurfaceReady(SurfaceTexture surfaceTexture);

        /** The encoder records: start decoding (the audio goes to the encoder). */
        void onExportStarted(TextureMovieEncoder encoder);

        /** One frame was encoded (µs from the range start). */
        void onFrameExported(long timeUs);

        void onExportFailed(Exception e);
    }

    private final int viewWidth;
    private final int viewHeight;
    private int outWidth;
    private int outHeight;
    private final ExportListener listener;
    private TextureMovieEncoder encoder;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    private volatile boolean ready;
    private volatile boolean suspended;
    private long startTimeUs;
    private long lastTimeNs = -1;

    public ExportRenderer(Context context, int viewWidth, int viewHeight, int outWidth, int outHeight,
                          RenderParams params, VideoEditInfo info, ExportListener listener) {
        super(context, params, info, null);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.listener = listener;
        this.startTimeUs = info != null ? info.startTimeUs : 0L;
    }

    /** The saved video's size (even sides). */
    public int[] getOutputSize() {
        return RenderParams.outputSize(viewWidth, viewHeight, outWidth, outHeight);
    }

    /** Takes the edit and the canvas items to burn in; layout is the output size. */
    public void start(VideoEditInfo info, CanvasView canvasView, int[] layout) {
        if (layout != null && layout.length >= 2) {
            outWidth = layout[0];
            outHeight = layout[1];
        }
        if (info != null) {
            startTimeUs = info.startTimeUs;
        }
        applyEditInfo(info, canvasView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            createSurfaceTexture();
            TextureMovieEncoder.EncoderConfig c = listener.onExportSurfaceReady(getSurfaceTexture());
            if (c == null) {
                throw new IOException("no encoder settings");
            }
            int[] size = getOutputSize();
            encoder = new TextureMovieEncoder();
            encoder.startRecording(new TextureMovieEncoder.EncoderConfig(c.outputFile, size[0], size[1], size[0], size[1],
                    c.eglContext, c.maxDurationUs, c.extra, c.frameRate, c.bitsPerPixelFrame, c.iFrameInterval, c.audioConfig));
            // a recordable context sharing the decoders' texture draws into the encoder
            eglCore = new EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE);
            windowSurface = new WindowSurface(eglCore, encoder.getInputSurface(), false);
            windowSurface.makeCurrent();
            setViewport(size[0], size[1]);
            setFrameIndex(0);
            ready = true;
            listener.onExportStarted(encoder);
        } catch (Exception e) {
            listener.onExportFailed(e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // the canvas is the encoder's surface, sized in onSurfaceCreated
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!ready || suspended) {
            return;
        }
        windowSurface.makeCurrent();
        updateAndCompose();
        long timeNs = Math.max(0L, getSurfaceTexture().getTimestamp() - startTimeUs * 1000L);
        if (timeNs <= lastTimeNs) {
            // a frame shown twice (the seek to the start) keeps the times rising
            timeNs = lastTimeNs + 1000L;
        }
        lastTimeNs = timeNs;
        windowSurface.setPresentationTime(timeNs);
        windowSurface.swapBuffers();
        encoder.frameAvailable();
        listener.onFrameExported(timeNs / 1000L);
    }

    /** Ends the file (after the last frame was drawn); any thread. */
    public void stopRecording() {
        ready = false;
        if (encoder != null) {
            encoder.stopRecording();
        }
    }

    @Override
    public void release() {
        ready = false;
        if (windowSurface != null) {
            windowSurface.makeCurrent();
        }
        super.release();
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void onFailed(RuntimeException e) {
        ready = false;
        listener.onExportFailed(e);
    }

    /** While suspended no frame is drawn, so the decoders wait. */
    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
