// Stand-in for the GPUImage fork's GPUImageFilterGroup (1.x package layout): draws its filters through the served filter.GPUImageFilterGroup.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs its filters one after another, each on the output of the one before. The drawing is done
 * by the served library's group; the filters can be changed in place (setters on the children)
 * and take effect at the next render.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;
    private final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup group;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = new ArrayList<>(filters);
        this.group = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup(
                new ArrayList<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter>(this.filters));
    }

    public List<GPUImageFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public void onInit() {
        super.onInit();
        group.ifNeedInit();
    }

    @Override
    public void onDestroy() {
        group.destroy();
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        group.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        clearTarget();
        group.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** Runs every filter on the pixels in turn; false (pixels untouched) if one cannot. */
    @Override
    public boolean filterPixels(int[] argb, int width, int height) {
        int[] work = argb.clone();
        for (GPUImageFilter filter : filters) {
            if (!filter.filterPixels(work, width, height)) {
                return false;
            }
        }
        System.arraycopy(work, 0, argb, 0, argb.length);
        return true;
    }
}
