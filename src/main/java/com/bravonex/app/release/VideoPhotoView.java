/*
 * Draws a stack of overlay items (text, stickers, a watermark and other items) over a photo or
 * video and lets the user edit them, along with four edge handles for a quad owned by a
 * TransformHolder or GridVideoView. allItems is both the paint order and the hit-test order.
 * onDraw paints from the last index down to 0, so index 0 ends up on top, and ACTION_DOWN tests
 * from index 0 upward. onTouchEvent selects an item, then drives dragging, one-finger rotate and
 * scale from the rotate icon, two-finger pinch and rotate, and taps on the delete, lock and flip
 * icons. The hit rectangles for those icons are recomputed by each onDraw. Changes are reported to
 * an ItemListener and to the EditorCallback container.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;

import com.bravonex.app.R;
import com.bravonex.app.common.util.DimenUtils;
import com.bravonex.app.infoc.report.grid_edit_android;
import com.bravonex.baselib.view.IconFontTextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * 类自由编辑上的自绘类
 */
public class VideoPhotoView extends View implements ItemManager {

    /**
     * Receives add, change and remove events for items. This class passes onItemChanged these
     * action codes: 1 after a resize, 2 for a drag, 4 when rotation or a snap changed the item but
     * no scale was applied, 12 when a scale was applied, and LISTENER_ACTION_FLIP after a sticker
     * flip.
     */
    public interface ItemListener {
        void onItemAdded(BaseItem item);

        void onItemChanged(int action, BaseItem item);

        void onItemRemoved(BaseItem item);
    }

    /**
     * Tap window in milliseconds. An UP within 300 ms of the DOWN, or of the DOWN on an already
     * selected item, is treated as a tap rather than a drag.
     */
    private static final int DEF_LONG_CLICK_TIME = 300;
    /**
     * Every item in paint and hit order. Index 0 is painted last and so sits on top, and
     * selectedIndex indexes into this list. addItem also files stickers, watermarks and text items
     * into the typed lists below, so every removal path has to update both lists.
     */
    private List<BaseItem> allItems = new ArrayList<>();
    private List<BaseItem> otherItems = new ArrayList<>();
    private List<BaseItem> textItems = new ArrayList<>();
    private List<BaseItem> decoItems = new ArrayList<>();
    private List<BaseItem> watermarkItems = new ArrayList<>();
    /**
     * Base distance for the next scale ratio: finger spacing for a pinch, or the finger-to-centre
     * distance for the rotate icon. A value of 0 means there is no base yet, so the next move only
     * records one.
     */
    private float lastScale = 1f;

    //-------------icon相关-----------
    private final int borderType = 2;
    /**
     * Icon bitmaps built lazily in onDraw and recycled on detach. A null or recycled icon is
     * rebuilt on the next draw.
     */
    private Bitmap deleteIcon, rotateIcon, lockIcon, flipIcon;
    /**
     * Angles in degrees from angleBetween or the multitouch helper. Their difference on each move
     * is the rotation step applied to the selected item.
     */
    private float currentAngle = 0, previousAngle = 0;
    /**
     * True while a move is transforming the selected item. It hides the control icons and allows
     * the dashed cross to show while rotation is being absorbed.
     */
    private boolean gestureActive = false;
    /**
     * Set only when DOWN lands on the rotate icon. While it is non-null, one-finger moves rotate
     * and scale around the item centre instead of dragging.
     */
    private Point dragStartPoint = null;
    /**
     * Icon hit rectangles, rewritten by onDraw whenever it paints the icons and read by the next
     * ACTION_DOWN, so they always describe the icons as last painted.
     */
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    private RectF flipRect = new RectF();
    private RectF lockRect = new RectF();
    //--------------
    protected int selectedIndex = -1;
    private int freePicSelectId = -1;
    /**
     * Set to the current time on DOWN when the hit item was already selected, otherwise to 0. This
     * lets the UP check tell a second tap on a selected item from a first one.
     */
    private long lastClickTime;
    private long lastDownTime = 0;
    /**
     * Set to 2 when a DOWN selects an item; transformItem only drags with one finger in that
     * state.
     */
    private int touchState;
    private EditorCallback container;
    private Bitmap cacheBitmap;
    /**
     * Twice the display density in pixels, at least 2. It serves both as the border stroke width
     * and as the dash length of the rotation cross.
     */
    private float gridStep = 3;
    private Paint borderPaint = new Paint();
    private Context context;
    /**
     * Guards init so the paint and registry setup run once.
     */
    private boolean initialized = false;

    /**
     * When true, detaching the view recycles all items, the icons and the handles.
     */
    private boolean clearOnDetach = true;

    private ItemListener notifier;

    //---------拖拽操作 begin-------------
    private CornerHandle activeHandle = null;
    /**
     * The four edge handles created by layoutHandles. Indices 0 to 3 map to the quad edges that
     * are hidden at y ≤ 0, x ≥ 100, y ≥ 100 and x ≤ 0. activeHandle is the one currently being
     * dragged.
     */
    private List<CornerHandle> handles = new ArrayList<>();
    /**
     * While true, handle moves are ignored. layoutHandles clears it when called with reset.
     */
    private boolean ignoreLayout = false;

    /**
     * Owner of the quad and the container geometry, cached by layoutHandles. placeHandle uses them
     * to turn the quad's percentage coordinates into pixels.
     */
    private View anchorView;
    private TransformHolder photoHolder;
    private GridVideoView gridHolder;
    private int anchorLeft, anchorTop, containerWidth, containerHeight;
    private int containerLeft, containerTop;
    /**
     * Cancelled and dropped when a handle is grabbed or the handles are released.
     */
    private Timer animTimer;
    private RelativeLayout containerLayout;
    /**
     * Set by the first handle move of a gesture so the UP reports the drag only once.
     */
    private boolean moved = false;
    /**
     * While true, every touch is handed to View after hiding panels. The confirm dialogs keep it
     * set until they close.
     */
    private boolean lockView;

    /**
     * Enables anti-aliasing, bitmap filtering and dithering for everything onDraw paints, so
     * scaled and rotated item bitmaps are smoothed.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private Activity activity;
    //--------------- end----------------

    public void notifyItemChanged(int action, BaseItem item) {
        // Lets item code report a change through the listener; does nothing while no listener is
        // set.
        if (notifier != null) {
            notifier.onItemChanged(action, item);
        }
    }


    /**
     * Cleared by the first two-finger move after a pointer change. That move only records spacing
     * and angle without applying either.
     */
    private boolean needScaleInit = true;
    /**
     * Set once a two-finger rotation has run. Until UP, it stops transformItem's one-finger rotate
     * and drag paths.
     */
    private boolean rotated = false;
    /**
     * True after a pointer goes down or up. The next two-finger move then restarts the gesture
     * with a synthetic DOWN instead of applying a jump.
     */
    private boolean dragInit = true;
    private boolean pendingRedraw = false;
    /**
     * Set when DOWN hits the flip icon; blocks moves from transforming the item until UP.
     */
    private boolean flipPressed = false;

    private static final int LISTENER_ACTION_FLIP = 16;

    /**
     * Both constructors keep the context and run init, which takes the Activity and the
     * EditorCallback from the context when it is one.
     */
    public VideoPhotoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VideoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        if (initialized) return;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.vh_green_300));
        // Example: density 2.75 gives a 5.5 px stroke and dash, while density 0.75 gives 1.5,
        // which is raised to 2.
        gridStep = context.getResources().getDisplayMetrics().density * 2;
        if (gridStep < 2) gridStep = 2;
        borderPaint.setStrokeWidth(gridStep);
        // The context acts as the default container; setContainer can replace it later.
        if (context instanceof EditorCallback)
            this.container = (EditorCallback) context;
        // Passes the four typed list objects themselves to the shared registry, with null as the
        // last argument.
        ItemRegistry.getInstance().register(otherItems, textItems, decoItems, watermarkItems, null);
        initialized = true;
    }

    public void setContainer(EditorCallback container) {
        this.container = container;
    }

    public void setNotifier(ItemListener notifier) {
        this.notifier = notifier;
    }

    public void setClearOnDeatch(boolean clearOnDetach) {
        this.clearOnDetach = clearOnDetach;
    }

    /**
     * Refreshes the item, then files it by type, checking sticker, then watermark, then text; the
     * first match wins. It is appended to allItems, so it paints beneath existing items, and then
     * reported. An item of none of these types goes only into allItems.
     */
    @Override
    public synchronized void addItem(BaseItem item) {
        if (item instanceof BaseItem.Refreshable)
            ((BaseItem.Refreshable) item).refresh();
        if (item instanceof StickerItem) {
            decoItems.add(item);
        } else if (item instanceof WatermarkItem) {
            watermarkItems.add(item);
        } else if (item instanceof TextItem) {
            textItems.add(item);
        }

        allItems.add(item);
        if (notifier != null) {
            notifier.onItemAdded(item);
        }
    }

    /**
     * Replays onItemAdded for every current item in allItems order, so a listener attached after
     * items were added can catch up.
     */
    public void notifyAllItems() {
        if (notifier != null && allItems != null) {
            for (BaseItem item : allItems) {
                notifier.onItemAdded(item);
            }
        }
    }

    /**
     * Deselects every item except the one at selectedIndex, and does nothing when nothing is
     * selected. Called after the list is rebuilt so that only one item keeps the selected flag.
     */
    private synchronized void clearOtherSelections() {
        if (selectedIndex != -1 && allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                if (i != selectedIndex && allItems.get(i) != null) {
                    allItems.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Paints items from the last index to the first, so index 0 ends up on top. Each selected item
     * gets its decorations in the same pass, and the visible edge handles are drawn last over
     * everything. Icons are drawn right after their own item, so items at lower indices can still
     * cover them.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (int i = allItems.size() - 1; i >= 0; i--) {
            BaseItem item = allItems.get(i);
            if (item instanceof TextItem) {
                TextItem titem = (TextItem) item;
                // An out-of-memory failure while rendering text is caught per item. The item is
                // flagged as failed and selected, and the container is told unless the item is in
                // editing mode. A successful draw clears all three flags.
                try {
                    titem.drawText(canvas);
                    titem.outOfMemory = false;
                    titem.setDrawFailed(false);
                    titem.setRedrawPending(false);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    titem.outOfMemory = true;
                    titem.setDrawFailed(true);
                    selectedIndex = i;
                    allItems.get(selectedIndex).setSelected(true);
                    if (!titem.isEditing() && container != null) {
                        container.onOutOfMemory("VideoPhotoView");
                    }
                }
                // When the item reports its text info as not yet applied, it is applied after the
                // draw attempt, ready for the next frame.
                if (!titem.isTextApplied())
                    titem.applyTextInfo(titem.getTextInfo());
            } else if (StickerItem.class.isInstance(item)) {
                StickerItem sticker = StickerItem.class.cast(item);
                sticker.drawSticker(canvas);
            } else if (WatermarkItem.class.isInstance(item)) {
                WatermarkItem waterMarker = WatermarkItem.class.cast(item);
                waterMarker.drawWatermark(canvas);
            } else {
                item.draw(canvas);
            }

            // While a gesture is snapping rotation to a right angle, a dashed cross is drawn
            // through the point at indices 16/17. Its length is the longer of two point-to-point
            // spans times 1.2. Example: spans of 100 and 80 give 100, so the cross is 120 px.
            if (item.isSelected() && gestureActive && !item.isLocked() && item.isRotateAbsorbed()) {
                int dh = (int) distance(item.getCornerPoints()[14], item.getCornerPoints()[15],
                        item.getCornerPoints()[6], item.getCornerPoints()[7]);
                int dv = (int) distance(item.getCornerPoints()[2], item.getCornerPoints()[3],
                        item.getCornerPoints()[10], item.getCornerPoints()[11]);
                if (dh <= dv) {
                    dh = dv;
                }
                dh *= 1.2f;
                // 画虚线十字
                drawDottedCircle(canvas, new PointF(item.getCornerPoints()[16], item.getCornerPoints()[17]),
                        dh, borderPaint);
            }

            // Once the gesture ends, selected unlocked items show delete and rotate icons, plus a
            // flip icon for stickers. Text in editing mode shows none of them.
            if (item.isSelected() && !gestureActive && !item.isLocked()) {
                if (item instanceof TextItem && ((TextItem) item).isEditing())
                    continue;
                // Icons are 28 dp square; at density 3 that is 84 px.
                int xyDimension = DimenUtils.dpToPx(getContext(), 28);

                if (deleteIcon == null || deleteIcon.isRecycled()) {
                    deleteIcon = createIconBitmap(xyDimension, xyDimension, R.color.vh_red_500,
                            R.color.pg_white, R.string.iconfont_vid_cancel_bold);
                }
                if (rotateIcon == null || rotateIcon.isRecycled()) {
                    rotateIcon = createIconBitmap(xyDimension, xyDimension, R.color.pg_white,
                            R.color.vh_purple_500, R.string.iconfont_vid_icon_rotate_bold);
                }
                if (flipIcon == null || flipIcon.isRecycled()) {
                    flipIcon = createIconBitmap(xyDimension, xyDimension, R.color.pg_white,
                            R.color.vh_purple_500, R.string.iconfont_vid_flip_h_bold);
                }

                // All three hit rectangles use the delete icon's size.
                int deleteWidth = deleteIcon.getWidth();
                int deleteHeight = deleteIcon.getHeight();
                if (item.getCornerPoints() != null) {
                    // Get corner positions
                    float[] dstPos = iconPosition(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                    float[] rotatePos = iconPosition(item, item.getCornerPoints()[8], item.getCornerPoints()[9]);
                    float[] bFlipPos = iconPosition(item, item.getCornerPoints()[4], item.getCornerPoints()[5]);
                    // If item is sticker
                    if (item instanceof StickerItem) {
                        StickerItem sItem = (StickerItem) item;
                        // For a sticker with flipState -1, delete moves to 4/5, rotate to 12/13
                        // and flip to 0/1.
                        if (sItem.flipState == -1) {
                            dstPos = iconPosition(item, item.getCornerPoints()[4], item.getCornerPoints()[5]);
                            rotatePos = iconPosition(item, item.getCornerPoints()[12], item.getCornerPoints()[13]);
                            bFlipPos = iconPosition(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                        // Draw flip button
                        canvas.drawBitmap(flipIcon, bFlipPos[0], bFlipPos[1], null);
                    } else if (item instanceof WatermarkItem) {
                        // Watermarks get no flip icon. When flipped, their delete and rotate icons
                        // move the same way as a flipped sticker's.
                        WatermarkItem wItem = (WatermarkItem) item;
                        if (wItem.getFlipState() == -1) {
                            dstPos = iconPosition(item, item.getCornerPoints()[4], item.getCornerPoints()[5]);
                            rotatePos = iconPosition(item, item.getCornerPoints()[12], item.getCornerPoints()[13]);
                        }
                    }
                    // Text items also draw their frame bitmap through the item matrix, building it
                    // first when it is missing or recycled. This is skipped after an out-of-memory
                    // draw.
                    if (item instanceof TextItem) {
                        TextItem titem = (TextItem) item;
                        if (!titem.outOfMemory) {
                            if (titem.frameBitmap == null || titem.frameBitmap.isRecycled()) {
                                titem.createFrameBitmap();
                                if (titem.frameBitmap != null && !titem.frameBitmap.isRecycled()) {
                                    canvas.drawBitmap(titem.frameBitmap, item.getMatrix(), null);

                                }
                            } else {
                                canvas.drawBitmap(titem.frameBitmap, item.getMatrix(), null);

                            }
                        }
                    }
                    // Draw delete and rotate button
                    canvas.drawBitmap(deleteIcon, dstPos[0], dstPos[1], null);
                    canvas.drawBitmap(rotateIcon, rotatePos[0], rotatePos[1], null);
                    // Hit rectangles are stored from the same positions. flipRect is set for every
                    // item type, but ACTION_DOWN only acts on it for stickers.
                    deleteRect.set(dstPos[0], dstPos[1], dstPos[0] + deleteWidth, dstPos[1]
                            + deleteHeight);
                    rotateRect.set(rotatePos[0], rotatePos[1], rotatePos[0] + deleteWidth,
                            rotatePos[1] + deleteHeight);
                    flipRect.set(bFlipPos[0], bFlipPos[1], bFlipPos[0] + deleteWidth, bFlipPos[1]
                            + deleteHeight);
                }
            } else if (item.isSelected() && !gestureActive && item.isLocked() && item.isLockIconVisible()) {
                if (lockIcon == null || lockIcon.isRecycled()) {
                    InputStream ins;
                    ins = getResources().openRawResource(R.drawable.icon_lock_r);
                    lockIcon = BitmapFactory.decodeStream(ins);
                    if (ins != null)
                        try {
                            ins.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                int deleteWidth = lockIcon.getWidth();
                int deleteHeight = lockIcon.getHeight();
                if (item.getCornerPoints() != null) {
                    // Get corner positions
                    float[] posPos = lockIconPosition(item, item.getCornerPoints()[4], item.getCornerPoints()[5]);
                    if (item instanceof StickerItem) {
                        StickerItem sItem = (StickerItem) item;
                        if (sItem.flipState == -1) {
                            posPos = lockIconPosition(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    } else if (item instanceof WatermarkItem) {
                        WatermarkItem waterItem = (WatermarkItem) item;
                        if (waterItem.getFlipState() == -1) {
                            posPos = lockIconPosition(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    }
                    if (item instanceof TextItem) {
                        TextItem titem = (TextItem) item;
                        if (!titem.outOfMemory) {
                            if (titem.frameBitmap == null || titem.frameBitmap.isRecycled()) {
                                titem.createFrameBitmap();
                                canvas.drawBitmap(titem.frameBitmap, item.getMatrix(), null);
                            } else {
                                canvas.drawBitmap(titem.frameBitmap, item.getMatrix(), null);
                            }
                        }
                    }
                    // Draw lock button
                    canvas.drawBitmap(lockIcon, posPos[0], posPos[1], null);
                    // ACTION_DOWN reads this rectangle to decide whether to offer the unlock
                    // prompt.
                    lockRect.set(posPos[0], posPos[1], posPos[0] + deleteWidth, posPos[1]
                            + deleteHeight);
                }
            }
        }

        // Handles are drawn after all items, so they stay above them.
        for (CornerHandle handle: handles) {
            if (handle.visible) {
                handle.draw(canvas);
            }
        }
    }

    /**
     * Draws a dashed horizontal line and a dashed vertical line of the given length crossing at
     * center, not a circle. The length is cut into gridStep segments and every even segment is
     * drawn. Example: length 120 with gridStep 4 gives 30 segments, so each line has 15 dashes of
     * 4 px.
     */
    private void drawDottedCircle(Canvas canvas, PointF center, int diameter, Paint paint) {
        int steps = (int) (diameter / gridStep);
        float startX = center.x - diameter / 2;
        float startY = center.y - diameter / 2;

        for (int i = 0; i < steps; i++) {
            if (i % 2 == 0) canvas.drawLine(startX + gridStep * i, center.y,
                    startX + gridStep * (i + 1), center.y, paint);
        }
        for (int i = 0; i < steps; i++) {
            if (i % 2 == 0) canvas.drawLine(center.x, startY + gridStep * i
                    , center.x, startY + gridStep * (i + 1), paint);
        }
    }

    /**
     * Snaps rotation to the nearest multiple of 90 when it is within 3 degrees of one. Example: 88
     * leaves remainder 88, which is over 87, so 2 is added to reach 90; -1.5 goes to 0; -88 moves
     * by -2 to -90. Text items are turned relatively with rotate, other items get an absolute
     * setRotation.
     */
    private void snapRotation(BaseItem item) {
        if (null == item) {
            return;
        }
        if (!(item instanceof TextItem)) {
            float delta = item.getRotation() % 90;
            if (Math.abs(delta) < 3) {
                item.setRotation(item.getRotation() - delta);
            } else if (Math.abs(delta) > 87) {
                if (delta > 0) {
                    item.setRotation(item.getRotation() + (90 - delta));
                } else {
                    item.setRotation(item.getRotation() - (delta + 90));
                }
            }
        } else {
            float delta = item.getRotation() % 90;
            if (Math.abs(delta) < 3) {
                item.rotate(-delta);
            } else if (Math.abs(delta) > 87) {
                if (delta > 0) {
                    item.rotate(90 - delta);
                } else {
                    item.rotate(-delta - 90);
                }
            }
        }
    }

    /**
     * Routes each touch. DOWN picks a handle, an icon of the selected item, or a new item. MOVE
     * drags a handle or transforms the selected item. Pointer changes reset the two-finger
     * baseline. UP and CANCEL settle taps and snapping, then reset per-gesture state. With no
     * items and no handles, or while lockView is set, the event is handed to View after hiding
     * panels.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if ((allItems.size() == 0 && handles.size() == 0) || lockView) {
            if (container != null) {
                container.hidePanels();
            }
            return super.onTouchEvent(event);
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            moved = false;
            // If the container had a popup to dismiss, the tap is used up closing it and the
            // current item is deselected. If that item is text in editing mode, false is returned
            // and nothing is deselected.
            if (container != null && container.dismissPopup(false)) {
                BaseItem item = getSelectedItem();
                if (item instanceof TextItem && ((TextItem) item).isEditing()) {
                    return false;
                } else if (item != null) {
                    item.setSelected(false);
                    clearSelection();
                }
                return true;
            }
            final float x = event.getX();
            final float y = event.getY();

            // Any drag left over from an earlier gesture is ended before the new hit test.
            if (activeHandle != null) {
                activeHandle.endDrag();
                activeHandle = null;
            }

            // Handles are tested before items, so a handle over an item wins. Grabbing one stops
            // any running animation timer.
            for (CornerHandle handle: handles) {
                if (handle.visible &&
                        handle.bounds.contains(x, y)) {
                    if (animTimer != null) {
                        animTimer.cancel();
                        animTimer = null;
                    }
                    activeHandle = handle;
                    return true;
                }
            }

            lastDownTime = System.currentTimeMillis();
            int tempIndex = selectedIndex;
            // Icon hit tests apply only to the item that is already selected, using the rectangles
            // from the last draw.
            if (tempIndex != -1 && allItems.size() > tempIndex) {
                BaseItem item = allItems.get(tempIndex);
                if (item instanceof StickerItem) {
                    if (container != null) {
                        container.hidePanels();
                    }
                }

                if (item != null && !(item instanceof TextItem && ((TextItem) item).isEditing())
                        && item.isSelected()) {
                    // Rotate icon: records the start point, clears lastScale so the first move
                    // only records the finger-to-centre distance, and stores the starting angle.
                    if (rotateRect.contains(x, y) && !item.isLocked()) {
                        dragStartPoint = new Point((int) x, (int) y);
                        lastScale = 0;
                        currentAngle = angleBetween(new PointF((int) event.getX(),
                                (int) event.getY()), new PointF(item.getCenter()[0], item.getCenter()[1]));
                        return true;
                    } else if (deleteRect.contains(x, y) && !item.isLocked()) {
                        if (container != null) {
                            if (container.isBusy()) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                        if (item instanceof StickerItem) {
                            container.onItemDeselected();
                            decoItems.remove(item);
                            StickerCache.getInstance().remove((StickerItem) item);
                            allItems.remove(item);
                            this.selectedIndex = -1;
                            if (item instanceof BaseItem.Refreshable) {
                                ((BaseItem.Refreshable) item).refresh();
                            }
                            invalidate();
                            setLockView(false);
                            if (notifier != null)
                                notifier.onItemRemoved(item);
                            return true;
                        } else {
                            confirmDelete(item);
                        }
                        return true;
                    } else if (lockRect.contains(x, y) && item.isSelected() && item.isLocked() &&
                            item.isUnlockable()) {
                        // Lock icon: only unlockable items prompt, and only while the activity is
                        // not finishing.
                        if (activity == null || activity.isFinishing())
                            return false;
                        confirmUnlock(item);
                        return true;
                    } else if (flipRect.contains(x, y) && !item.isLocked()
                            && item instanceof StickerItem) {
                        ((StickerItem) item).flip();
                        if (item instanceof BaseItem.Refreshable) {
                            ((BaseItem.Refreshable) item).refresh();
                        }
                        flipPressed = true;
                        if (notifier != null)
                            notifier.onItemChanged(LISTENER_ACTION_FLIP, item);
                        return true;
                    }
                }
            }
            // Hit test from index 0, the topmost item, downward. startLock holds whether the
            // tested item was already selected. Items above the hit one are deselected on the way
            // down.
            int tmpSelectId = selectedIndex;
            selectedIndex = -1;
            boolean startLock = false;
            for (BaseItem item: allItems) {
                startLock = item.isSelected();
                if (item.contains(event.getX(), event.getY()) && item.isTouchable()) {
                    item.setTouchPoint(new Point((int) event.getX(), (int) event.getY()));
                    // selectItem rebuilds allItems, so the loop breaks right after it instead of
                    // continuing the iteration.
                    selectItem(item);
                    touchState = 2;
                    currentAngle = 0;
                    dragInit = false;
                    if (item instanceof TextItem) {
                        if (!startLock) {
                            if (container != null)
                                container.onTextItemSelected((TextItem) item);
                        }
                    } else if (item instanceof StickerItem) {
                        if (!startLock) {
                            if (container != null)
                                container.onStickerSelected();
                        }
                    } else if (item instanceof WatermarkItem) {
                        if (!startLock && container != null) {
                            container.onWatermarkSelected();
                        }
                    }
                    break;
                } else {
                    item.setSelected(false);
                }
            }
            // Nothing was hit: the selection is cleared, deselection is reported if there was one,
            // panels close and the container gets a null selection. Returning false on DOWN means
            // the rest of this gesture is not delivered here.
            if (selectedIndex == -1) {
                freePicSelectId = -1;
                if (tmpSelectId != -1) {
                    invalidate();
                    container.onItemDeselected();
                }

                if (container != null) {
                    container.hidePanels();
                    container.onItemSelected(null);
                }

                return false;
            }
            // A newly selected item gets 0, so the UP tap check fails. An item that was already
            // selected gets the current time, so a quick UP counts as a second tap.
            if (!startLock)
                lastClickTime = 0;
            else
                lastClickTime = System.currentTimeMillis();
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (activeHandle != null) {
                if (ignoreLayout) {
                    return false;
                }

                float lastX = event.getX();
                float lastY = event.getY();

                // Moves that reach the container's edges are ignored; the edges come from the
                // width and height in its layout params.
                if (lastX <= 0 || lastX >= containerWidth
                        || lastY <= 0 || lastY >= containerHeight) {
                    return false;
                }

                boolean ret = false;
                // 上下边只沿竖直方向移动，左右边只沿水平方向移动
                switch (activeHandle.type) {
                    case 0:
                        ret = activeHandle.moveTo(activeHandle.posX, lastY, false);
                        break;
                    case 1:
                        ret = activeHandle.moveTo(lastX, activeHandle.posY, false);
                        break;
                    case 2:
                        ret = activeHandle.moveTo(activeHandle.posX, lastY, false);
                        break;
                    case 3:
                        ret = activeHandle.moveTo(lastX, activeHandle.posY, false);
                        break;
                }

                // When moveTo refuses the move, the handles are laid out again from the owner's
                // quad points without a reset.
                if (!ret) {
                    if (photoHolder != null) {
                        layoutHandles(photoHolder, containerLayout, false);
                    } else if (gridHolder != null) {
                        layoutHandles(gridHolder, containerLayout, false);
                    }
                }

                if (!moved) {
                    moved = true;
                }

                return true;
            }

            // The selected item is transformed only if it is unlocked and still flagged selected,
            // lockView is off, and no flip happened in this gesture.
            if (selectedIndex != -1) {
                // Get selected item
                BaseItem item = getSelectedItem();
                if (item != null && !lockView && item.isSelected() && !item.isLocked() && !flipPressed) {
                    gestureActive = true;
                    switch (MotionEventCompat.getPointerCount(event)) {
                        case 1:
                            transformItem(event, item);
                            break;
                        case 2:
                            if (dragInit) {// 以当前点重新开始拖拽
                                // The synthetic DOWN re-runs the hit test at the first pointer, so
                                // the two-finger gesture starts from fresh state. The event is
                                // recycled once handled.
                                MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                                        event.getX(), event.getY(), 0);
                                onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                                dragInit = false;
                                break;
                            }
                            // Marks a two-finger rotation, so transformItem skips one-finger
                            // rotate and drag until UP.
                            rotated = true;
                            if (needScaleInit) {
                                needScaleInit = false;
                                lastScale = com.bravonex.app.common.MultiTouchHelper.getInstance().getSpacing(event);
                                currentAngle = com.bravonex.app.common.MultiTouchHelper.getInstance().getRotation(event);
                            } else {
                                previousAngle = com.bravonex.app.common.MultiTouchHelper.getInstance().getRotation(event);
                                // The angle step is added to the raw gesture rotation. Within 3
                                // degrees of a multiple of 90, the item is turned by the step and
                                // snapped; otherwise it is turned to exactly the raw rotation.
                                // Example: raw 88.5 is absorbed and snapped, while raw 45 sets the
                                // rotation to 45.
                                float delta = currentAngle - previousAngle;
                                item.setGestureRotation(item.getGestureRotation() + delta);
                                float degree90 = Math.abs(item.getGestureRotation() % 90);
                                boolean rotateAbsorb = (degree90 < 3) ||
                                        (Math.abs(degree90 - 90) < 3);
                                if (rotateAbsorb) {
                                    item.setRotateAbsorbed(true);
                                    item.rotate(delta);
                                    snapRotation(item);
                                } else {
                                    item.setRotateAbsorbed(false);
                                    item.rotate(item.getGestureRotation() - item.getRotation());
                                }
                                currentAngle = previousAngle;

                                // The spacing ratio scales the item. Growing is not limited;
                                // shrinking stops once the scaled width or height is under 10.
                                // Example: spacing 200 after 160 scales by 1.25. Without a scale,
                                // the reported action drops from 12 to 4.
                                float newScale = com.bravonex.app.common.MultiTouchHelper.getInstance().getSpacing(event);
                                int refreshFlag = 12;
                                if (lastScale != 0) {
                                    if (newScale / lastScale > 1) {
                                        // 放大时不做限制
                                        item.scale(newScale / lastScale);
                                    } else {
                                        // 缩小时做限制
                                        if (item.getScaledWidth() >= 10 && item.getScaledHeight() >= 10) {
                                            item.scale(newScale / lastScale);
                                        } else {
                                            refreshFlag = 4;
                                        }
                                    }
                                } else {
                                    refreshFlag = 4;
                                }
                                lastScale = newScale;
                                if (item instanceof BaseItem.Refreshable) {
                                    ((BaseItem.Refreshable) item).refresh();
                                }
                                invalidate();
                                if (notifier != null && refreshFlag != 0) {
                                    notifier.onItemChanged(refreshFlag, item);
                                }
                            }
                            break;
                    }
                }
            } else {
                return false;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A finger joining or leaving resets the baseline, so the next two-finger move
            // measures afresh instead of jumping.
            needScaleInit = true;
            dragInit = true;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            needScaleInit = true;
            dragInit = true;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // A handle drag is reported once per gesture.
            if (moved) {
                moved = false;
                grid_edit_android.report((byte) 28);
            }
            long current = System.currentTimeMillis();
            int refreshFlag = 0;
            BaseItem item = null;
            // The item is looked up only while selectedIndex is within range.
            if (selectedIndex >= 0 && selectedIndex < allItems.size())
                item = allItems.get(selectedIndex);
            // Passes only for an UP within 300 ms of a DOWN on an already selected item. Text in
            // editing mode that is unlocked is moved to the front. Any other still-selected item
            // is deselected. An item no longer selected is moved to the front if unlocked.
            if (current - lastClickTime <= DEF_LONG_CLICK_TIME) {
                if (item != null) {
                    if (item.contains(event.getX(), event.getY())) {
                        if (item.isSelected()) {
                            if (item instanceof TextItem &&
                                    ((TextItem) item).isEditing()) {
                                if (!item.isLocked()) {
                                    bringItemToFront(item);
                                    if (item instanceof StickerItem) {
                                        if (container != null) {
                                            container.onStickerSelected();
                                        }
                                    } else if (item instanceof WatermarkItem) {
                                        if (container != null) {
                                            container.onWatermarkSelected();
                                        }
                                    }
                                }
                            } else {
                                item.setSelected(false);
                                selectedIndex = -1;
                                if (container != null)
                                    container.onItemDeselected();
                            }
                        } else {
                            if (!item.isLocked()) {
                                bringItemToFront(item);
                                if (item instanceof StickerItem) {
                                    if (container != null) {
                                        container.onStickerSelected();
                                    }
                                } else if (item instanceof WatermarkItem) {
                                    if (container != null) {
                                        container.onWatermarkSelected();
                                    }
                                }
                            }
                        }
                    }
                    if (item.needsAdjust()) {
                        item.adjust();
                    }
                }
            } else if (System.currentTimeMillis() - lastDownTime <= DEF_LONG_CLICK_TIME
                    && item != null) {
                if (item.contains(event.getX(), event.getY())) {
                    if (!item.isLocked()) {
                        bringItemToFront(item);
                        if (item instanceof StickerItem) {
                            if (container != null) {
                                container.onStickerSelected();
                            }
                        } else if (item instanceof WatermarkItem) {
                            if (container != null) {
                                container.onWatermarkSelected();
                            }
                        }
                    }
                }
                if (item.needsAdjust()) {
                    item.adjust();
                }
            }
            lastDownTime = System.currentTimeMillis();
            if (item != null) {
                // Ending a gesture while rotation was absorbed snaps once more and reports action
                // 4.
                if (item.isRotateAbsorbed()) {
                    snapRotation(item);
                    refreshFlag = 4;
                    item.setRotateAbsorbed(false);
                }
                if (item.needsAdjust()) {
                    item.adjust();
                }
            }

            // Per-gesture state is reset so the next DOWN starts clean.
            flipPressed = false;
            gestureActive = false;
            currentAngle = 0;
            dragStartPoint = null;
            needScaleInit = true;
            dragInit = true;
            if (rotated) {
                rotated = false;
            }
            if (item instanceof BaseItem.Refreshable) {
                ((BaseItem.Refreshable) item).refresh();
            }
            invalidate();
            if (notifier != null && refreshFlag != 0) {
                notifier.onItemChanged(refreshFlag, item);
            }
        }
        // Every event that reaches here is passed to View and then consumed.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Angle in degrees of start around end, taken from the arcsine of the x offset over the
     * distance, clamped to [-1, 1] against rounding. With start above end the result is 360, to
     * the left 90, below 180 and to the right 270. It grows counterclockwise on screen; for
     * example, up-left gives 45.
     */
    private float angleBetween(PointF start, PointF end) {
        float offsetX = start.x - end.x;
        float offsetY = start.y - end.y;

        double value = offsetX / Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        if (value > 1.0) {
            value = 1.0;
        } else if (value < -1.0) {
            value = -1.0;
        }
        float rot = (float) (Math.asin(value) * 180 / Math.PI);
        float angle = 0;
        if (offsetX >= 0 && offsetY <= 0) {
            angle = 360 - rot;
        } else if (offsetX <= 0 && offsetY <= 0) {
            angle = -rot;
        } else if ((offsetX <= 0 && offsetY >= 0) || (offsetX >= 0 && offsetY >= 0)) {
            angle = 180 + rot;
        }
        return angle;
    }

    /**
     * One-finger move on the selected item. After a DOWN on the rotate icon, it rotates with the
     * same absorb rule as the pinch path and scales by the ratio of finger-to-centre distances.
     * After a DOWN that selected the item, it instead drags by the whole-pixel change from the
     * stored touch point. Reports 2 for a drag, 12 when scaled and 4 when only rotated.
     */
    private void transformItem(MotionEvent event, BaseItem item) {
        int refreshFlag = 2;
        if (dragStartPoint != null && !rotated) {
            previousAngle = angleBetween(new PointF((int) event.getX(),
                    (int) event.getY()), new PointF(item.getCenter()[0], item.getCenter()[1]));// 当前两点间

            float delta = currentAngle - previousAngle;
            item.setGestureRotation(item.getGestureRotation() + delta);
            float degree90 = Math.abs(item.getGestureRotation() % 90);
            boolean rotateAbsorb = (degree90 < 3) || (Math.abs(degree90 - 90) < 3);
            if (rotateAbsorb) {
                item.setRotateAbsorbed(true);
                item.rotate(delta);
                snapRotation(item);
            } else {
                item.setRotateAbsorbed(false);
                item.rotate(item.getGestureRotation() - item.getRotation());
            }
            currentAngle = previousAngle;

            float newdist = distance(event.getX(), event.getY(),
                    item.getCenter()[0], item.getCenter()[1]);
            // Example: a distance of 150 after 120 scales by 1.25. Shrinking stops once either
            // scaled side is under 10, leaving action 4.
            if (lastScale != 0) {
                if (newdist / lastScale > 1) {
                    item.scale(newdist / lastScale);
                    refreshFlag = 12;
                } else {
                    if (item.getScaledWidth() >= 10 && item.getScaledHeight() >= 10) {
                        item.scale(newdist / lastScale);
                        refreshFlag = 12;
                    } else {
                        refreshFlag = 4;
                    }
                }
            } else {
                refreshFlag = 4;
            }
            lastScale = newdist;
        } else if (touchState == 2) {
            // No drag once a two-finger rotation has run in this gesture. dragInit is raised so
            // the next two-finger move restarts with a synthetic DOWN.
            if (rotated) {
                return;
            }
            dragInit = true;
            if (item.getTouchPoint() != null) {
                if (!(item instanceof TextItem && ((TextItem) item).isEditing())) {
                    // Text in editing mode is not moved. The touch point advances on each move, so
                    // every step applies only the latest delta.
                    item.translate((float) ((int) event.getX() - item.getTouchPoint().x),
                            (float) ((int) event.getY() - item.getTouchPoint().y));
                    item.setTouchPoint(new Point((int) event.getX(), (int) event.getY()));
                }
            } else {
                refreshFlag = 0;
            }
        } else {
            refreshFlag = 0;
        }
        if (item instanceof BaseItem.Refreshable) {
            ((BaseItem.Refreshable) item).refresh();
        }
        invalidate();
        if (notifier != null && refreshFlag != 0) {
            notifier.onItemChanged(refreshFlag, item);
        }
    }

    /**
     * Moves item to index 0, the top. Items above it shift down one and items below stay where
     * they are. A watermark is first moved to index 0 and keeps that place, with item placed at 1.
     * Example: [A,B,C] with C gives [C,A,B], and [W,A,B] with B gives [W,B,A]. The moved item is
     * selected and flagged first, selectedIndex follows it, and all others are deselected.
     */
    @Override
    public synchronized void bringItemToFront(BaseItem item) {

        int selectIndex = allItems.indexOf(item);

        BaseItem[] itemArray = new BaseItem[allItems.size()];
        List<BaseItem> sortItemArray = new ArrayList<BaseItem>();
        sortItemArray.addAll(allItems);
        if (hasWatermark() && sortItemArray.remove(watermarkItems.get(0))) {
            sortItemArray.add(0, watermarkItems.get(0));
        }
        selectIndex = sortItemArray.indexOf(item);
        this.selectedIndex = 0;
        final int size = sortItemArray.size();
        final int i = hasWatermark() && size > 1 ? 1 : 0; //watermark限定在首个位置
        for (int j = 0; j < size; j++) {
            BaseItem tempitem = sortItemArray.get(j);
            if (tempitem instanceof WatermarkItem) {
                itemArray[0] = tempitem;
                if (selectIndex == j) {
                    tempitem.setSelected(true);
                    this.selectedIndex = 0;
                }
            } else if (j < selectIndex) { // 在选择项以前的后退
                itemArray[j + 1] = tempitem;
                tempitem.setSelected(false);
            } else if (j > selectIndex) { // 在选择项以后的不动
                itemArray[j] = tempitem;
                tempitem.setSelected(false);
            } else { // 重新加入当前项
                itemArray[i] = tempitem;
                tempitem.setSelected(true);
                tempitem.setFirst(true);
                tempitem.setLast(false);
                selectedIndex = i;
            }
        }
        if (itemArray.length == 1) {
            itemArray[0].setLast(true);
            itemArray[0].setFirst(true);
        }
        allItems.clear();
        allItems.addAll(Arrays.asList(itemArray));
        clearOtherSelections();
        invalidate();
    }

    // 选中一项
    public synchronized void selectItem(BaseItem item) {

        // Selects item without changing the order. selectedIndex becomes its index, and its
        // first/last flags come from its position: index 0 is first, the last index is last, and a
        // single item is both. The container is told, and every other item is deselected.
        List<BaseItem> sortItemArray = new ArrayList<BaseItem>();
        BaseItem[] itemArray = new BaseItem[allItems.size()];
        int selectIndex = allItems.indexOf(item);
        sortItemArray.addAll(allItems);
        selectedIndex = selectIndex;
        for (int i = 0; i < sortItemArray.size(); i++) {
            if (i == selectIndex) {
                BaseItem tempitem = sortItemArray.get(i);
                if (i == 0) {
                    tempitem.setLast(false);
                    tempitem.setFirst(true);

                } else if (i == sortItemArray.size() - 1) {
                    tempitem.setLast(true);
                    tempitem.setFirst(false);

                } else {
                    tempitem.setLast(false);
                    tempitem.setFirst(false);
                }
                tempitem.setSelected(true);
                // 设置状态栏区域的状态
                container.onItemSelected(tempitem);
            } else {
                BaseItem tempitem = sortItemArray.get(i);
                tempitem.setSelected(false);
            }
            itemArray[i] = sortItemArray.get(i);
        }
        if (itemArray.length == 1) {
            itemArray[0].setLast(true);
            itemArray[0].setFirst(true);
        }
        allItems.clear();
        allItems.addAll(Arrays.asList(itemArray));
        clearOtherSelections();
        invalidate();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Returns the top-left corner that centres a delete-sized icon on the point. The halves use
     * integer division, so an 84 px icon is offset by 42.
     */
    private float[] iconPosition(BaseItem item, float pointX, float pointY) {
        return new float[]{
                pointX - deleteIcon.getWidth() / 2,
                pointY - deleteIcon.getHeight() / 2
        };
    }

    /**
     * Same centring as iconPosition, but for the lock icon's own size.
     */
    private float[] lockIconPosition(BaseItem item, float pointX, float pointY) {
        return new float[]{
                pointX - lockIcon.getWidth() / 2,
                pointY - lockIcon.getHeight() / 2
        };
    }

    /**
     * When clearOnDetach is on, recycles item bitmaps and the cache bitmap and recycles and drops
     * the icons, so onDraw rebuilds them if the view is attached again. The handles are released
     * too.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clearOnDetach) {
            recycleItems();
            if (deleteIcon != null && !deleteIcon.isRecycled()) {
                deleteIcon.recycle();
                deleteIcon = null;
            }
            if (rotateIcon != null && !rotateIcon.isRecycled()) {
                rotateIcon.recycle();
                rotateIcon = null;
            }
            if (lockIcon != null && !lockIcon.isRecycled()) {
                lockIcon.recycle();
                lockIcon = null;
            }
            if (flipIcon != null && !flipIcon.isRecycled()) {
                flipIcon.recycle();
                flipIcon = null;
            }
            releaseHandles();
        }
    }

    /**
     * Deselects the item at selectedIndex, clears the index and redraws. Does nothing with no
     * items or no selection.
     */
    public void clearSelection() {
        if (allItems.size() > 0 && selectedIndex != -1) {
            allItems.get(selectedIndex).setSelected(false);
            selectedIndex = -1;
            invalidate();
        }
    }

    public boolean hasTextItems() {
        return textItems != null && !textItems.isEmpty();
    }

    public int getTextItemSize() {
        return textItems == null ? 0 : textItems.size();
    }

    public boolean hasDecoItems() {
        return decoItems != null && !decoItems.isEmpty();
    }

    public boolean hasWatermark() {
        return watermarkItems != null && !watermarkItems.isEmpty();
    }

    /**
     * Returns the live list, unlike getItems(ItemType), which returns copies.
     */
    public List<BaseItem> getItems() {
        return allItems;
    }

    public List<BaseItem> getTextItems() {
        return textItems;
    }

    /**
     * Only the first watermark in the list is returned.
     */
    public WatermarkItem getWatermarkItem() {
        return hasWatermark() ? (WatermarkItem) watermarkItems.get(0) : null;
    }

    public int getDecoItemsSize() {
        return decoItems.size();
    }

    // 当前所选择的item
    public BaseItem getSelectedItem() {
        // Returns the item only while the index is in range and the item still carries its
        // selected flag; if the flag was cleared elsewhere, this gives null.
        if (selectedIndex != -1 && allItems.size() > 0 &&
                selectedIndex < allItems.size()) {
            BaseItem item = allItems.get(selectedIndex);
            return item.isSelected() ? item : null;
        }
        return null;
    }

    /**
     * Recycles every non-null item and the cache bitmap; the lists themselves are left as they
     * are.
     */
    private synchronized void recycleItems() {
        for (BaseItem item : allItems) {
            if (item != null) {
                item.recycle();
            }
        }
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
    }

    private synchronized void recycleDecoItems() {
        for (BaseItem item : decoItems) {
            item.recycle();
        }
    }

    /**
     * Recycles and removes every item in the sticker list from both lists and clears the selection
     * index. The listener is not notified and no redraw is requested.
     */
    @Override
    public synchronized void delDecoItems() {
        selectedIndex = -1;
        recycleDecoItems();
        allItems.removeAll(decoItems);
        decoItems.clear();
    }

    /**
     * Reports only the first watermark as removed, then drops all watermarks from both lists and
     * clears the selection index, with no redraw.
     */
    public synchronized void delWatermarkItem() {
        if (watermarkItems != null && watermarkItems.size() > 0) {
            WatermarkItem wItem = (WatermarkItem) watermarkItems.get(0);
            if (notifier != null)
                notifier.onItemRemoved(wItem);
        }
        selectedIndex = -1;
        allItems.removeAll(watermarkItems);
        watermarkItems.clear();
    }

    @Override
    public List<BaseItem> getDecoItems() {
        return decoItems;
    }

    @Override
    public int getItemsCount(ItemType type) {
        // Counts per item type; an unrecognised type gives 0.
        if (type == ItemType.DecoType.INSTANCE)
            return decoItems.size();
        else if (type == ItemType.TextType.INSTANCE) {
            return textItems.size();
        } else if (type == ItemType.DrawType.INSTANCE) {
            return otherItems.size();
        } else if (type == ItemType.WatermarkType.INSTANCE) {
            return watermarkItems.size();
        }
        return 0;
    }

    @Override
    public ArrayList<BaseItem> getItems(ItemType type) {
        // Returns a copy of the matching typed list; an unrecognised type gives null.
        if (type == ItemType.DecoType.INSTANCE)
            return new ArrayList<BaseItem>(decoItems);
        if (type == ItemType.TextType.INSTANCE) {
            return new ArrayList<BaseItem>(textItems);
        }
        if (type == ItemType.DrawType.INSTANCE) {
            return new ArrayList<BaseItem>(otherItems);
        }
        if (type == ItemType.WatermarkType.INSTANCE) {
            return new ArrayList<BaseItem>(watermarkItems);
        }
        return null;
    }

    public int getPathItemCount() {
        int sum = 0;
        // Counts text items that are laid along a path; every entry of textItems is cast to
        // TextItem.
        for (BaseItem item : textItems) {
            if (((TextItem) item).isPathText())
                sum++;
        }
        return sum;
    }

    public int getDecoItemsCount() {
        return decoItems.size();
    }


    @Override
    public synchronized void delStickerItem(String id) {
        // Removes every sticker whose id matches, ignoring case, from allItems and decoItems.
        // Selection and redraw are left untouched, and a null id does nothing.
        if (id != null) {
            List<BaseItem> stickItemList = new ArrayList<BaseItem>();
            for (BaseItem item : decoItems) {
                if (id.equalsIgnoreCase(((StickerItem) item).stickerId)) {
                    stickItemList.add(item);
                }
            }
            allItems.removeAll(stickItemList);
            decoItems.removeAll(stickItemList);
        }
    }

    public synchronized void delTextItem(TextItem titem) {
        // If the removed item was selected, the selection is cleared and the container is told.
        // Otherwise selectedIndex shifts down when the item sat before it. Example: with index 3
        // selected, removing index 1 leaves index 2 selected.
        if (titem.isSelected()) {
            titem.setSelected(false);
            selectedIndex = -1;
            if (container != null)
                container.onItemDeselected();
        } else if (selectedIndex != -1) {
            int index = allItems.indexOf(titem);
            if (index >= 0 && index < selectedIndex)
                selectedIndex--;
        }
        textItems.remove(titem);
        allItems.remove(titem);
        if (notifier != null)
            notifier.onItemRemoved(titem);
        invalidate();
    }

    public int getFreePicSelectId() {
        // Only ever reset to -1 here, when a tap hits no item.
        return freePicSelectId;
    }

    public int getSelectId() {
        return selectedIndex;
    }

    public void setSelectId(int id) {
        // Sets the index without touching any item's selected flag.
        selectedIndex = id;
    }

    //--------------------拖拽相关操作 begin------------------------
    private void layoutHandles(View view, RelativeLayout container, boolean reset) {
        // Rebuilds the four edge handles from the current owner's quad. The container's margins
        // and size come from its layout params, the owner's margins from its own. With reset, the
        // owner and container are replaced, and the owner is kept only if it is a TransformHolder
        // or GridVideoView. Quad points are percentages of the container.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        anchorLeft = params.leftMargin;
        anchorTop = params.topMargin;
        containerWidth = params.width;
        containerHeight = params.height;

        if (reset) {
            ignoreLayout = false;
            anchorView = view;
            photoHolder = null;
            gridHolder = null;

            if (anchorView != null && anchorView instanceof TransformHolder) {
                photoHolder = (TransformHolder) anchorView;
            } else if (anchorView != null && anchorView instanceof GridVideoView) {
                gridHolder = (GridVideoView) anchorView;
            }
            containerLayout = container;
        }

        params = (RelativeLayout.LayoutParams) view.getLayoutParams();

        containerLeft = params.leftMargin;
        containerTop = params.topMargin;

        // Inner margins in pixels, taken from the percentages held by ImageContainer. Example:
        // X_inner 5 on a 600 px wide container gives 30.
        float dragThreshold = (float)ImageContainer.getInstance().getX_inner()/100f*containerWidth;
        float vertThreshold = (float)ImageContainer.getInstance().getY_inner()/100f*containerHeight;

        // Handles are created once, and only when an Activity is available.
        if (activity != null && handles.size() == 0) {
            handles.add(new CornerHandle(activity, 0));
            handles.add(new CornerHandle(activity, 1));
            handles.add(new CornerHandle(activity, 2));
            handles.add(new CornerHandle(activity, 3));
        }

        QuadPoints points = null;
        if (photoHolder != null) {
            points = photoHolder.quadPoints;
        } else if (gridHolder != null) {
            points = gridHolder.quadPoints;
        }

        // Without a quad the handles keep their previous state and no redraw is requested.
        if (points == null) {
            return;
        }

        PointF a = points.displayPoints.get(0);
        PointF b = points.displayPoints.get(1);
        PointF c = points.displayPoints.get(2);
        PointF d = points.displayPoints.get(3);

        PointF m = points.boundPoints.get(0);
        PointF n = points.boundPoints.get(1);
        PointF o = points.boundPoints.get(2);
        PointF p = points.boundPoints.get(3);

        CornerHandle handle;

        handle = handles.get(0);
        handle.setEdge(m, n);
        handle.setContainer(containerWidth, containerHeight, anchorLeft, anchorTop);
        handle.setInnerMargin(dragThreshold, vertThreshold);
        // Each handle gets its bound edge, the container geometry and the inner margins. This one
        // is hidden when either bound point is at y 0 or less; the right edge hides at x 100 or
        // more, the bottom at y 100 or more and the left at x 0 or less. A visible handle sits at
        // the midpoint of the matching display edge.
        if (m.y <= 0 || n.y <= 0) {
            handle.visible = false;
        } else {
            handle.visible = true;
            placeHandle(a, b, handle, reset);
        }
        handle = handles.get(1);
        handle.setEdge(n, o);
        handle.setContainer(containerWidth, containerHeight, anchorLeft, anchorTop);
        handle.setInnerMargin(dragThreshold, vertThreshold);
        if (n.x >= 100 || o.x >= 100) {
            handle.visible = false;
        } else {
            handle.visible = true;
            placeHandle(b, c, handle, reset);
        }

        handle = handles.get(2);
        handle.setEdge(p, o);
        handle.setContainer(containerWidth, containerHeight, anchorLeft, anchorTop);
        handle.setInnerMargin(dragThreshold, vertThreshold);
        if (p.y >= 100 || o.y >= 100) {
            handle.visible = false;
        } else {
            handle.visible = true;
            placeHandle(d, c, handle, reset);
        }

        handle = handles.get(3);
        handle.setEdge(m, p);
        handle.setContainer(containerWidth, containerHeight, anchorLeft, anchorTop);
        handle.setInnerMargin(dragThreshold, vertThreshold);
        if (m.x <= 0 || p.x <= 0) {
            handle.visible = false;
        } else {
            handle.visible = true;
            placeHandle(a, d, handle, reset);
        }

        invalidate();
    }

    private void placeHandle(PointF src, PointF dst, CornerHandle handle, boolean init) {
        // Takes the midpoint of the two display points minus 1 percent, converts it to pixels and
        // adds both margins. Example: x values 20 and 40 give 29%; on a 500 px container with
        // margins of 10 and 20, that is 145 + 30 = 175.
        float centerX = ((src.x+dst.x)/2f)-1;
        float centerY = ((src.y+dst.y)/2f)-1;

        centerX = containerLeft + anchorLeft + (centerX/100f)*containerWidth;
        centerY = containerTop + anchorTop + (centerY/100f)*containerHeight;

        handle.setPosition(centerX, centerY, init);
    }

    public void releaseHandles() {
        // Releases every handle, stops the timer and empties the list, so the next layoutHandles
        // creates fresh handles.
        for (CornerHandle handle: handles) {
            handle.release();
        }
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        handles.clear();
    }

    /**
     * Renders an icon by inflating the small button layout at the given size and tinting its
     * background when it is a GradientDrawable. The icon-font glyph and colour are set, then the
     * button is laid out and drawn into a new ARGB_8888 bitmap owned by the caller.
     */
    private Bitmap createIconBitmap(int viewWidth, int viewHeight, int bgResId, int textColor, int fontId) {
        RelativeLayout btn = (RelativeLayout) View.inflate(getContext(),
                R.layout.photoview_little_btn, null);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
        btn.setLayoutParams(btnLayoutParams);
        btn.measure(btnLayoutParams.width, btnLayoutParams.height);
        Drawable background = btn.getBackground();
        if (background instanceof GradientDrawable)
            ((GradientDrawable) background).setColor(getResources().getColor(bgResId));
        IconFontTextView iconFontTextView = (IconFontTextView) btn.findViewById(R.id.btn_iconfont);
        iconFontTextView.setText(fontId);
        iconFontTextView.setTextColor(getResources().getColor(textColor));
        Bitmap bitmap = Bitmap.createBitmap(btnLayoutParams.width, btnLayoutParams.height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        btn.layout(0, 0, btnLayoutParams.width, btnLayoutParams.height);
        btn.draw(canvas);

        return bitmap;
    }

    public void setLockView(boolean value) {
        lockView = value;
    }

    /**
     * Asks before deleting. lockView is set after the dialog shows and cleared by yes, no and
     * cancel, so touches are ignored until it closes. Yes removes the item from its typed list and
     * from allItems, clears the selection, redraws and reports the removal; stickers also leave
     * the sticker cache.
     */
    private void confirmDelete(final BaseItem target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(container.getHostActivity());
        builder.setMessage(getContext().getResources().getString(R.string.free_delete_item));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLockView(false);
                if (target instanceof TextItem) {
                    container.onItemDeselected();
                    textItems.remove(target);
                } else if (target instanceof StickerItem) {
                    container.onItemDeselected();
                    decoItems.remove(target);
                    StickerCache.getInstance().remove((StickerItem)target);
                } else if (target instanceof WatermarkItem) {
                    watermarkItems.remove(target);
                }
                allItems.remove(target);
                selectedIndex = -1;
                invalidate();
                if (notifier != null)
                    notifier.onItemRemoved(target);
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLockView(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setLockView(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        setLockView(true);
    }

    private void confirmUnlock(final BaseItem target) {
        // Asks before unlocking, holding lockView in the same way as confirmDelete. Yes unlocks
        // the item, redraws and, for stickers, tells the container a sticker is selected.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getContext().getResources().getString(R.string.unlock_dialog_tip));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                target.setLocked(false);
                setLockView(false);
                if (!(target instanceof TextItem) && target instanceof StickerItem) {
                    container.onStickerSelected();
                }
                invalidate();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLockView(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setLockView(false);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        setLockView(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Items are rescaled only when the size really changed.
        if (w != oldw || h != oldh) {
            resizeItems(w, h);
        }
    }

    /**
     * Adapts every item to a new view size and reports action 1 for each one. Stickers and
     * watermarks move their position in proportion when the old size is known, then take the new
     * size. Example: a width change from 1000 to 500 moves a sticker at x 300 to 150.
     */
    public void resizeItems(int nw, int nh) {
        if (allItems != null) {
            for (BaseItem item : allItems) {
                if (item instanceof TextItem) {
                    TextItem iItem = (TextItem) item;
                    float posX = iItem.getPositionX();
                    float posY = iItem.getPositionY();
                    float scaleX = (float) nw / iItem.getViewWidth();
                    float scaleY = (float) nh / iItem.getViewHeight();
                    iItem.setViewWidth(nw);
                    iItem.setViewHeight(nh);
                    // For text, the transform is reset and the item is translated back by its
                    // position. It is then set with its scale times each axis factor, the same
                    // rotation and the scaled position.
                    iItem.resetTransform();
                    iItem.translate(-posX, -posY);
                    float newScale = iItem.getScale();
                    iItem.setTransform(newScale * scaleX, newScale * scaleY, iItem.getRotation(),
                            posX * scaleX, posY * scaleY);
                    iItem.applyTransform();
                } else if (item instanceof StickerItem) {
                    StickerItem sItem = (StickerItem) item;
                    if (sItem.getViewWidth() > 0 && sItem.getViewHeight() > 0) {
                        float posX = sItem.getPositionX();
                        float posY = sItem.getPositionY();
                        float scaleX = (float) nw / sItem.getViewWidth();
                        float scaleY = (float) nh / sItem.getViewHeight();
                        sItem.setPositionX(posX * scaleX);
                        sItem.setPositionY(posY * scaleY);
                    }
                    sItem.setViewWidth(nw);
                    sItem.setViewHeight(nh);
                    sItem.updateMatrix();
                } else if (item instanceof WatermarkItem) {
                    WatermarkItem wItem = (WatermarkItem) item;
                    if (wItem.getViewWidth() > 0 && wItem.getViewHeight() > 0) {
                        float posX = wItem.getPositionX();
                        float posY = wItem.getPositionY();
                        float scaleX = (float) nw / wItem.getViewWidth();
                        float scaleY = (float) nh / wItem.getViewHeight();
                        wItem.setPositionX(posX * scaleX);
                        wItem.setPositionY(posY * scaleY);
                    }
                    wItem.setViewWidth(nw);
                    wItem.setViewHeight(nh);
                    wItem.updateLayout(false);
                }
                if (item instanceof BaseItem.Refreshable) {
                    ((BaseItem.Refreshable) item).refresh();
                }
                if (notifier != null)
                    notifier.onItemChanged(1, item);
            }
        }
    }
}
