/*
 * Draws one background layer behind video frames with OpenGL ES 2.0: a blurred copy of the frame,
 * a solid color, or a pattern or file bitmap uploaded as a texture. The constructor reads the type
 * from the edit info and builds a Gaussian blur filter, which with blur size 0 also draws the
 * bitmap backgrounds. Bitmaps are decoded, scaled by sizeRatio, copied into a GL texture and
 * recycled. Texture coordinates are recomputed whenever the view size, image size or scale
 * changes. Every GL call here needs a current context on the calling thread, and release() frees
 * the texture and the filter.
 */
package com.bravonex.app.release.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.release.BitmapPool;
import com.bravonex.app.videoedit.VideoEditInfo;
import com.bravonex.baselib.common.LocalBgCatalog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.gles.GlUtil;

public class VideoBackgroundRenderer {

    private final float sizeRatio;


    private static final String TAG = VideoBackgroundRenderer.class.getSimpleName();

    /**
     * Quad texture coordinates.
     *
     * Parameterized as (u, v):
     *   (0, 1)------(1, 1)
     *     |           |
     *     |           |
     *     |           |
     *     |           |
     *   (0, 0)------(1, 0)
     */
    public static final float QUAD_COORDS[] = new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private Context context;

    private final int maxSize = 1280;
    // how many bytes per pixel is used by the buffer
    private final int bytesPerPixel = 4;

    /**
     * Size of the last bitmap that loaded, after scaling; a failed load leaves the previous values
     * in place.
     */
    private int imageWidth;
    private int imageHeight;

    private int viewWidth;

    private int viewHeight;


    /**
     * Holds four (u, v) pairs at 4 bytes per float; updateTexCoords rewrites it, and draw uses it
     * only for pattern and file image backgrounds.
     */
    private final FloatBuffer texCoordBuffer =
            ByteBuffer.allocateDirect(QUAD_COORDS.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();

    /**
     * Index 0 is alpha and indices 1 to 3 are red, green and blue; clearBackground reorders them
     * into GL's RGBA order.
     */
    private float[] solidColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f}; // A R G B
    private BackgroundType backgroundType = BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT;
    /**
     * Remembered so that setBackgroundType can restore the blur when switching back to blurred
     * content.
     */
    private float blurSize = 0f;
    /**
     * -1 means no texture is owned; deleteTexture and uploadTexture rely on this value.
     */
    private int textureId = -1;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Created only in applyEditInfo, so without edit info it stays null, and draw then only clears
     * for blur, pattern and image types.
     */
    private GPUImageGaussianBlurFilter blurFilter;

    public enum BackgroundType {
        VIDEO_BACKGROUND_TYPE_UNKNOWN(0),
        VIDEO_BACKGROUND_TYPE_BLUR_CONTENT(1),
        VIDEO_BACKGROUND_TYPE_COLOR(2),
        VIDEO_BACKGROUND_TYPE_PATTERN(3),
        VIDEO_BACKGROUND_TYPE_FILE_IMAGE(4);

        private int mId = 0;

        BackgroundType(int type) {
            mId = type;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear search over the values; an id that matches no constant gives UNKNOWN, which draw
         * ignores.
         */
        public static BackgroundType getTypeById(int id) {
            for (BackgroundType type:BackgroundType.values()) {
                if (type.getId() == id)
                    return type;
            }

            return VIDEO_BACKGROUND_TYPE_UNKNOWN;
        }
    }


    /**
     * Runs applyEditInfo, which makes GL calls, so it must be constructed on the GL thread.
     */
    public VideoBackgroundRenderer(Context context, int width, int height, VideoEditInfo editInfo) {
        // Pattern and image backgrounds are scaled from the 1280 px design width to the screen
        // width; for example, a 1080x1920 screen gives 1080 / 1280 = 0.84375.
        this.sizeRatio = DensityUtils.getScreenWidth(context) / (float) maxSize;
        this.context = context;
        viewWidth = width;
        viewHeight = height;
        if (editInfo != null){
            backgroundType = BackgroundType.getTypeById(editInfo.backgroundType);
            applyEditInfo(width,height,editInfo);
        }
    }
    /**
     * Destroys any earlier filter before creating a new one. The pattern group and index come from
     * editInfo.audioMode and editInfo.trimStart. The image path comes from editInfo.note.
     */
    private void applyEditInfo(int width, int height, VideoEditInfo editInfo){

        if (blurFilter != null) {
            blurFilter.destroy();
            blurFilter = null;
        }
        blurSize = editInfo.blurStrength;
        blurFilter = new GPUImageGaussianBlurFilter();
        blurFilter.init();
        setSolidColor(editInfo.overlayIndex);
        GLES20.glUseProgram(blurFilter.getProgram());
        blurFilter.onOutputSizeChanged(width, height);
        // COLOR and UNKNOWN have no case here, so the filter keeps its default blur size.
        switch (backgroundType) {
            case VIDEO_BACKGROUND_TYPE_BLUR_CONTENT:
                blurFilter.setBlurSize(editInfo.blurStrength);

                break;

            case VIDEO_BACKGROUND_TYPE_PATTERN:
                // A blur size of 0 lets the filter sample the bitmap texture unchanged.
                blurFilter.setBlurSize(0f);
                loadPattern(editInfo.audioMode, editInfo.trimStart);

                break;

            case VIDEO_BACKGROUND_TYPE_FILE_IMAGE:
                blurFilter.setBlurSize(0f);
                loadFileImage(editInfo.padding, editInfo.note);

                break;
        }

    }

    /**
     * Also resets the GL viewport and the filter's output size while the filter's program is
     * current, then refits the texture coordinates to the new view.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;

        if (blurFilter != null) {
            GLES20.glUseProgram(blurFilter.getProgram());
            GLES20.glViewport(0, 0, width, height);
            blurFilter.onOutputSizeChanged(width, height);
        }
        updateTexCoords();
    }

    public void setImageScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        updateTexCoords();
    }

    public void release() {
        deleteTexture();
        if (blurFilter != null) {
            blurFilter.destroy();
            blurFilter = null;
        }

    }

    private void deleteTexture() {
        if (textureId != -1) {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = -1;
        }
    }

    /**
     * Only changes the blur size. No bitmap is loaded here, so image types draw whatever texture
     * an earlier load left.
     */
    public void setBackgroundType(BackgroundType type) {
        backgroundType = type;
        if (blurFilter != null) {
            switch (backgroundType) {
                case VIDEO_BACKGROUND_TYPE_BLUR_CONTENT:
                    blurFilter.setBlurSize(blurSize);
                    break;

                default:
                    blurFilter.setBlurSize(0);
                    break;
            }
        }
    }

    /**
     * Ignored entirely, including the stored value, while no filter exists.
     */
    public void setBlurSize(float blurSize) {
        if (blurFilter != null) {
            this.blurSize = blurSize;

            blurFilter.setBlurSize(blurSize);
        }
    }

    /**
     * Set solid color, the packed color is A R G B order, 32bits in total.
     */
    public void setSolidColor(int packedColor) {
        // Alpha is forced to 1, so the color is always opaque.
        packColor(packedColor, false);
    }

    /**
     * Reads the lowest byte first and fills solidColor from the end. For example, 0x80FF8000 gives
     * blue 0, green 128/255, red 1 and alpha 128/255, or alpha 1 when obeyAlpha is false. Only the
     * low byte is read on each pass, so sign extension from the shift does not matter.
     */
    public void packColor(int packedColor, boolean obeyAlpha) {
        for (int i = 0; i < solidColor.length; i++) {
            if (!obeyAlpha && i == solidColor.length - 1) {
                solidColor[solidColor.length - 1 - i] = 1f;
            } else {
                solidColor[solidColor.length - 1 - i] = (packedColor & 0xFF) / 255.f; // A R G B
            }
            packedColor = packedColor >> 8;
        }
    }

    /**
     * Load a pattern resource for the background.
     *
     * @param header The pattern group index
     * @param index The pattern index within the group
     */
    public void loadPattern(final int header, final int index) {
        // A null bitmap keeps the old image size and texture, and uploadTexture then only resets
        // the blur size.
        Bitmap bitmap = createPatternBitmap(header, index);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
        uploadTexture(bitmap);
        updateTexCoords();
    }

    private Bitmap createPatternBitmap(final int header, final int index) {
        // The group must exist and the index must lie within that group; otherwise null is
        // returned.
        if (context != null && header >= 0 && header < LocalBgCatalog.Companion.getAllLists().length) {
            if (index < 0 || index >= LocalBgCatalog.Companion.getAllLists()[header].length) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapPool.getInstance().decodeResource(context, LocalBgCatalog.Companion.getBgItem(header, index).getPatternResId(), options, null);
            try {
                // A NullPointerException from scaling is rethrown as an OutOfMemoryError, so
                // callers see this failure as out of memory.
                bitmap = BitmapPool.getInstance().createScaledBitmap(bitmap, sizeRatio);
            } catch (NullPointerException e) {
                e.printStackTrace();
                throw new OutOfMemoryError("bg create createBitmap null");
            }
            return bitmap;
        }

        return null;
    }

    /**
     * Load an image file for the background.
     *
     * @param path The image path
     */
    public void loadFileImage(final int header, final String path) {
        Bitmap bitmap = decodeFileBitmap(header, path);

        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }

        uploadTexture(bitmap);
        updateTexCoords();
    }

    private Bitmap decodeFileBitmap(final int header, final String path) {
        // A null or empty path yields null, which leaves the current texture unchanged.
        if (path == null || path.length() == 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        // Decoded through the shared pool, then scaled by the same sizeRatio as patterns.
        Bitmap bitmap = BitmapPool.getInstance().decodeFile(context, path, options, null);
        try {
            bitmap = BitmapPool.getInstance().createScaledBitmap(bitmap, sizeRatio);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new OutOfMemoryError("bg create createBitmap null");
        }
        return bitmap;
    }

    /**
     * Replaces any owned texture, so at most one background texture exists at a time. The bitmap
     * is recycled afterward, so callers must not use it again.
     */
    private void uploadTexture(Bitmap bitmap) {
        if (bitmap != null) {
            deleteTexture();

            // The size assumes 4 bytes per pixel; copyPixelsToBuffer needs a buffer at least as
            // large as the pixel data.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel);
            bitmap.copyPixelsToBuffer(byteBuffer);
            ((Buffer) byteBuffer).position(0);
            textureId = GlUtil.createImageTexture(byteBuffer, bitmap.getWidth(), bitmap.getHeight(), GLUtils.getInternalFormat(bitmap));
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            ((Buffer) byteBuffer).clear();
        }

        // Runs even when the bitmap is null, so any blur is turned off whenever a load is
        // attempted.
        if (blurFilter != null) {
            blurFilter.setBlurSize(0.0f);
        }
    }

    /**
     * Updates the quad texture coordinates. The new texture coordinates are calculated from the view size,
     * the image size and the image scale.
     */
    private void updateTexCoords() {
        // Gives how many scaled image widths fit across the view. For example, a 1080 px view over
        // a 540 px image at scale 1 gives x = 2.0.
        float x = viewWidth / (imageWidth * scaleX);
        float y = viewHeight / (imageHeight * scaleY);

        // v is inverted relative to QUAD_COORDS: the first two vertices get v = y and the last two
        // get v = 0.
        float[] coords = new float[] {
                0.0f, y,
                x, y,
                0.0f, 0.0f,
                x, 0.0f
        };

        ((Buffer) texCoordBuffer).clear();
        ((Buffer) texCoordBuffer.put(coords)).position(0);
    }

    /**
     * Draws the background.
     */
    public void draw(int textureId, int texSize, FloatBuffer vertexCoordBuffer, FloatBuffer texCoordBuffer) {
        // texSize is passed as onDraw's first argument for blurred content. Image types pass
        // this.textureId and this.texCoordBuffer instead. The textureId parameter goes to
        // setTargetFrameBuffer, and UNKNOWN draws nothing.
        switch (backgroundType) {
            case VIDEO_BACKGROUND_TYPE_BLUR_CONTENT:
                // Clears to opaque white first, so the filter output is blended over white.
                clearBackground(null);
                if (blurFilter != null) {
                    blurFilter.setTargetFrameBuffer(textureId);
                    blurFilter.onDraw(texSize, vertexCoordBuffer, texCoordBuffer);
                }

                break;

            case VIDEO_BACKGROUND_TYPE_PATTERN:
            case VIDEO_BACKGROUND_TYPE_FILE_IMAGE:
                clearBackground(null);
                if (blurFilter != null) {
                    blurFilter.setTargetFrameBuffer(textureId);
                    blurFilter.onDraw(this.textureId, vertexCoordBuffer, this.texCoordBuffer);
                }

                break;
            case VIDEO_BACKGROUND_TYPE_COLOR:
                clearBackground(solidColor);
                break;

        }
    }

    /**
     * Leaves depth test and culling off and blending on after it returns, so later draws on this
     * context inherit that state.
     */
    private void clearBackground(float[] color) {
        // Disable depth test and culling.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colors are added unscaled, which suits premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (color != null) {
            // Moves alpha from index 0 to the last clear color argument.
            GLES20.glClearColor(color[1] , color[2], color[3], color[0]);
        } else {
            GLES20.glClearColor(1.0f , 1.0f, 1.0f, 1.0f);
        }
        // Clears the depth and stencil buffers too, not just color.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
    }

}
