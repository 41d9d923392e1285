/*
 * Abstract base for editable canvas items. Untransformed outline points from BaseItemData are
 * mapped through one Matrix to get on-canvas corners, center and handle positions, and translate
 * and rotate change that matrix while keeping the stored translation and rotation in step.
 * containsPoint both tests a touch and caches the mapped points, which rotate, getCenter and the
 * offset getters read, so those need a recent containsPoint, updateBounds or getMappedCenter call.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.bravonex.app.release.editable.ItemGeometry;
import com.bravonex.app.release.editable.ItemTransform;

public abstract class BaseItem extends BaseItemData implements ItemTransform,
  ItemGeometry {

  public static String TAG = "BaseItem";

  public BaseItem(Context context) {
    // Keeps the application context instead of the given one, and starts from an identity matrix,
    // so the points are drawn untransformed until moved.
    setContext(context.getApplicationContext());
    setMatrix(new Matrix());
  }

  /**
   * 判断(x,y)点是否在该item的特定区域内，由边界上的点构成的多边形计算。
   *
   * @param x: view的x值,
   * @param y: view的y值,
   * @return 返回false证明在多边形外部，返回true在多边形内部
   */
  public boolean containsPoint(float x, float y) {

    if (getPoints() == null) {
      return false;
    }

    // The clone only sizes the destination; mapPoints overwrites it, leaving getPoints unchanged.
    float[] mappedPoint = getPoints().clone();
    getMatrix().mapPoints(mappedPoint, getPoints());
    // A NaN anywhere counts as a hit rather than failing the edge tests, and in that case the
    // mapped points are not cached.
    if (hasNaN(mappedPoint)) {
      return true;
    }

    setMappedPoints(mappedPoint);

    // Corners are read from indices 0-1 (top left), 4-5 (top right), 8-9 (bottom right) and 12-13
    // (bottom left), while 16-17 serve elsewhere as the center.
    PointF LeftUp = new PointF(getMappedPoints()[0], getMappedPoints()[1]);
    PointF RightUp = new PointF(getMappedPoints()[4], getMappedPoints()[5]);
    PointF RightDown = new PointF(getMappedPoints()[8], getMappedPoints()[9]);
    PointF LeftDown = new PointF(getMappedPoints()[12], getMappedPoints()[13]);
    PointF point = new PointF(x, y);

    // Each edge test needs the touch to project past the edge's start. With corners
    // (0,0),(10,0),(10,10),(0,10), the point (5,5) scores 50 on all four edges, while (12,5)
    // scores -20 on the bottom edge and fails.
    boolean a = isInsideEdge(LeftUp, RightUp, point);
    boolean b = isInsideEdge(RightUp, RightDown, point);
    boolean c = isInsideEdge(RightDown, LeftDown, point);
    boolean d = isInsideEdge(LeftDown, LeftUp, point);
    return a && b && c && d;
  }

  private boolean hasNaN(float[] m) {
    for (int i = 0; i < m.length; ++i) {
      if (Float.isNaN(m[i])) {
        return true;
      }
    }
    return false;
  }

  private boolean isInsideEdge(PointF p1, PointF p2, PointF p0) {

    // This is the dot product of the touch offset and the edge vector from p1. Zero, meaning on
    // the perpendicular through p1, counts as outside, and NaN counts as inside.
    double r = (p0.x - p1.x) * (p2.x - p1.x) + (p0.y - p1.y) * (p2.y - p1.y);
    if (r > 0 || Double.isNaN(r)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void translate(float deltaX, float deltaY) {
    // postTranslate applies the shift after any existing rotation and scale, so the deltas are in
    // canvas pixels.
    getMatrix().postTranslate(deltaX, deltaY);
    setTranslateY(getTranslateY() + deltaY);
    setTranslateX(getTranslateX() + deltaX);
  }

  public void rotate(float deltaR) {
    // Pivots on the cached center at indices 16 and 17, so stale mapped points turn the item
    // around an old center.
    getMatrix().postRotate(deltaR, getMappedPoints()[16], getMappedPoints()[17]);
    setRotation(getRotation() + deltaR);
  }

  public abstract BaseItem duplicate(Context context);

  public abstract void refresh();

  public abstract void draw(Canvas canvas);

  public abstract boolean handleScale(float scaleFactor);

  public abstract void release();

  protected float[] offsetByHalf(float x, float y, int w, int h) { //各控制点及中点位置
    // Halves use integer division: w = 25 gives x - 12, the corner that centers a 25-pixel handle
    // on the point.
    return new float[]{x - w / 2, y - h / 2};
  }

  @Override
  public float[] getMappedCenter() {
    // Refreshes the cached points before reading, unlike getCenter, which returns whatever was
    // cached last.
    getMatrix().mapPoints(getMappedPoints(), getPoints());
    return new float[]{getMappedPoints()[16], getMappedPoints()[17]};
  }

  public float[] getCenter() {
    return new float[]{getMappedPoints()[16], getMappedPoints()[17]};
  }

  @Override
  public float getWidth() {
    // Measured on the untransformed points and multiplied by getScale, so rotation does not affect
    // it; getScaledWidth measures through the matrix instead.
    return getDistance(getPoints()[0], getPoints()[1], getPoints()[4], getPoints()[5]) * getScale();
  }

  @Override
  public float getHeight() {
    return getDistance(getPoints()[0], getPoints()[1], getPoints()[12], getPoints()[13]) * getScale();
  }

  public float[] getTopLeftOffset(int w, int h) {
    return offsetByHalf(getMappedPoints()[0], getMappedPoints()[1], w, h);
  }

  public float[] getTopRightOffset(int w, int h) {
    return offsetByHalf(getMappedPoints()[4], getMappedPoints()[5], w, h);
  }

  public float[] getMidOffset(int w, int h) {
    return offsetByHalf(getMappedPoints()[6], getMappedPoints()[7], w, h);
  }

  public float[] getBottomRightOffset(int w, int h) {
    return offsetByHalf(getMappedPoints()[8], getMappedPoints()[9], w, h);
  }

  public float[] getBottomLeftOffset(int w, int h) {
    return offsetByHalf(getMappedPoints()[12], getMappedPoints()[13], w, h);
  }

  public boolean isFlippable() {
    return true;
  }

  public boolean isDeletable() {
    return true;
  }

  public boolean isLockable() {
    return true;
  }

  public void onRecycle(){

  }

  // Canvas state that PhotoView keeps on each item.
  private boolean selected;
  private Point lastPoint;
  private float freeRotation;
  private boolean rotateSnapped;
  private boolean gridEditing;
  private boolean atFront;
  private boolean atBack;
  private boolean releasePending;
  private int canvasWidth;
  private int canvasHeight;
  private float centerX;
  private float centerY;

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** The mapped points (see the class note); call updateBounds first after a transform. */
  public float[] getCornerPoints() {
    return getMappedPoints();
  }

  public void updateBounds() {
    // Maps into the mapped-point array, refreshing the corners, handles and center that the other
    // getters read.
    getMatrix().mapPoints(getMappedPoints(), getPoints());
  }

  public boolean isLockIconVisible() {
    return isLockable();
  }

  public boolean isTouchable() {
    return !isHidden();
  }

  /** Where the last touch on this item was; drags move by the difference to it. */
  public Point getLastPoint() {
    return lastPoint;
  }

  public void setLastPoint(Point lastPoint) {
    this.lastPoint = lastPoint;
  }

  /** The rotation the fingers asked for, before snapping to a multiple of 90. */
  public float getFreeRotation() {
    return freeRotation;
  }

  public void setFreeRotation(float freeRotation) {
    this.freeRotation = freeRotation;
  }

  public boolean isRotateSnapped() {
    return rotateSnapped;
  }

  public void setRotateSnapped(boolean rotateSnapped) {
    this.rotateSnapped = rotateSnapped;
  }

  /** Width and height on the canvas, through the matrix. */
  public float getScaledWidth() {
    // Refreshes first, so the result includes any scale in the matrix.
    updateBounds();
    return getDistance(getMappedPoints()[0], getMappedPoints()[1], getMappedPoints()[4], getMappedPoints()[5]);
  }

  public float getScaledHeight() {
    updateBounds();
    return getDistance(getMappedPoints()[0], getMappedPoints()[1], getMappedPoints()[12], getMappedPoints()[13]);
  }

  public boolean isGridEditing() {
    return gridEditing;
  }

  public void setGridEditing(boolean gridEditing) {
    this.gridEditing = gridEditing;
  }

  public void setAtFront(boolean atFront) {
    this.atFront = atFront;
  }

  public void setAtBack(boolean atBack) {
    this.atBack = atBack;
  }

  /** True while the item waits for release() to put it back, e.g. after it was dragged off the canvas. */
  public boolean needsRelease() {
    return releasePending;
  }

  public void setNeedsRelease(boolean releasePending) {
    this.releasePending = releasePending;
  }

  /** Size of the canvas the item was laid out on; 0 before the first layout. */
  public int getCanvasWidth() {
    return canvasWidth;
  }

  public void setCanvasWidth(int canvasWidth) {
    this.canvasWidth = canvasWidth;
  }

  public int getCanvasHeight() {
    return canvasHeight;
  }

  public void setCanvasHeight(int canvasHeight) {
    this.canvasHeight = canvasHeight;
  }

  /** The item's position on the canvas. */
  public float getCenterX() {
    return centerX;
  }

  public void setCenterX(float centerX) {
    this.centerX = centerX;
  }

  public float getCenterY() {
    return centerY;
  }

  public void setCenterY(float centerY) {
    this.centerY = centerY;
  }

  public void setScale(float scale) {
    // Both axes get the same factor, so this scaling is always uniform.
    setScaleX(scale);
    setScaleY(scale);
  }

  /** Whether the item's rectangular outline is drawn. */
  public boolean isRectOutline() {
    return isSelected();
  }

  public interface Callback {

    public void onChanged();
  }

}
