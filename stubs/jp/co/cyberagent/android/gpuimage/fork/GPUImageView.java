// Stand-in for the GPUImage fork's GPUImageView members that the served gpuimage 2.1.0 lacks (setFile with a load listener,
// releaseGLSurfaceView): a subclass of the served class, in this package because the served class holds the fork's name.
package jp.co.cyberagent.android.gpuimage.fork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;

/** The served GPUImageView (the picture fitted inside the view) with the fork's members. */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
    }

    /**
     * Loads the image file off the main thread and shows it; the listener is called on that thread
     * with the image's size, or with the error when the file cannot be decoded.
     */
    public void setFile(final File file, final GPUImage.OnImageLoadDoneListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                int width = 0;
                int height = 0;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap == null) {
                        error = new IOException("cannot decode " + file);
                    } else {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        getGPUImage().setImage(bitmap);
                    }
                } catch (RuntimeException | OutOfMemoryError e) {
                    error = e;
                }
                if (listener != null) {
                    listener.onImageLoadDone(error, width, height);
                }
            }
        }, "GPUImageView-load").start();
    }

    /** Lets go of the picture; its texture is deleted at the next draw, or with the GL context. */
    public void releaseGLSurfaceView() {
        getGPUImage().deleteImage();
    }
}
