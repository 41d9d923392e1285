// Stand-in for the GPUImage fork's PGCustomizableDrawable2d, which the served gpuimage 2.1.0 lacks: a 2D mesh whose vertices a subclass builds from key points, drawn with GLES20.
package jp.co.cyberagent.android.gpuimage.gles;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public abstract class PGCustomizableDrawable2d {
    protected FloatBuffer mVertexArray;
    protected FloatBuffer mTexCoordArray;
    protected int mVertexCount;
    /** Number of floats in the vertex array. */
    protected int mCoordLength;
    protected int mCoordsPerVertex = 2;
    protected int mGLDrawMode = GLES20.GL_TRIANGLE_STRIP;
    /** The size (in pixels) the key points are given in. */
    protected float mWidth;
    protected float mHeight;

    /** Builds the mesh from the key points given in a width x height image. */
    public void init(PointF[] keypoints, float width, float height) {
        mWidth = width;
        mHeight = height;
        mCoordLength = onCoordinatesInited(keypoints);
        onPostInited();
    }

    /** Moves the mesh to new key points. */
    public void update(PointF[] keypoints) {
        mCoordLength = onCoordinatesUpdated(keypoints);
        onPostUpdated();
    }

    /** Fills mVertexArray and mTexCoordArray; returns the number of floats in the vertex array. */
    protected abstract int onCoordinatesInited(PointF[] keypoints);

    protected abstract int onCoordinatesUpdated(PointF[] keypoints);

    protected void onPostInited() {
        mVertexCount = mCoordLength / mCoordsPerVertex;
    }

    protected void onPostUpdated() {
        mVertexCount = mCoordLength / mCoordsPerVertex;
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getCoordsPerVertex() {
        return mCoordsPerVertex;
    }

    public int getDrawMode() {
        return mGLDrawMode;
    }

    /** Draws the mesh with the current program, feeding the two vertex attributes. */
    public void draw(int positionAttribute, int texCoordAttribute) {
        if (mVertexArray == null || mTexCoordArray == null || mVertexCount <= 0) {
            return;
        }
        mVertexArray.position(0);
        mTexCoordArray.position(0);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glVertexAttribPointer(positionAttribute, mCoordsPerVertex, GLES20.GL_FLOAT, false,
                mCoordsPerVertex * 4, mVertexArray);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 8, mTexCoordArray);
        GLES20.glDrawArrays(mGLDrawMode, 0, mVertexCount);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
    }
}
