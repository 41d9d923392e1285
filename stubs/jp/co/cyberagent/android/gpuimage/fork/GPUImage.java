// Stand-in for the GPUImage fork's GPUImage members that the served gpuimage 2.1.0 lacks (setImage(Bitmap, boolean), OnImageLoadDoneListener):
// a subclass of the served class. The fork kept the name jp.co.cyberagent.android.gpuimage.GPUImage, which the served class holds, hence this package.
package jp.co.cyberagent.android.gpuimage.fork;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The served GPUImage with the fork's members. Where OpenGL ES cannot be set up (no EGL display),
 * getBitmapWithFilterApplied applies the filter to the pixels directly when the filter can do that
 * (see jp.co.cyberagent.android.gpuimage.GPUImageFilter.filterPixels).
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

    /** Called when an image file has been loaded: e is null on success, width and height are the image's. */
    public interface OnImageLoadDoneListener {
        void onImageLoadDone(Throwable e, int width, int height);
    }

    private jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;

    public GPUImage(Context context) {
        super(context);
    }

    @Override
    public void setFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter) {
        this.filter = filter;
        super.setFilter(filter);
    }

    /**
     * recycle: the bitmap goes to the renderer only and is recycled once it is uploaded (it cannot
     * be drawn off screen then); otherwise it is kept as the picture, as setImage(Bitmap) does.
     */
    public void setImage(Bitmap bitmap, boolean recycle) {
        if (recycle) {
            getRenderer().setImageBitmap(bitmap, true);
            requestRender();
        } else {
            setImage(bitmap);
        }
    }

    @Override
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        if (hasEglDisplay() || !(filter instanceof jp.co.cyberagent.android.gpuimage.GPUImageFilter)) {
            return super.getBitmapWithFilterApplied(bitmap, recycle);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (!((jp.co.cyberagent.android.gpuimage.GPUImageFilter) filter).filterPixels(pixels, width, height)) {
            return super.getBitmapWithFilterApplied(bitmap, recycle);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }

    private static boolean hasEglDisplay() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            return display != null && display != EGL10.EGL_NO_DISPLAY && egl.eglInitialize(display, new int[2]);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
