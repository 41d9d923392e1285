// Stand-in for the GPUImage fork's extra TextureRotationUtil member isOrthoRotation, which the served gpuimage 2.1.0 lacks (a library class cannot take a member, so it stands beside it).
package jp.co.cyberagent.android.gpuimage.util;

public final class TextureRotationUtils {
    private TextureRotationUtils() {
    }

    /** True for a quarter or three-quarter turn (90, 270, -90 ... degrees), which swaps width and height. */
    public static boolean isOrthoRotation(int degrees) {
        return ((degrees % 360) + 360) % 180 == 90;
    }
}
