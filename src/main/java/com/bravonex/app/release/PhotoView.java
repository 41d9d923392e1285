/*
 * Holds the movable items of the editor canvas (photos, text, stickers, watermarks and custom grid
 * cells), draws them with their tool buttons, and turns touches into selection, drag, rotate,
 * scale, wrap, flip, copy, delete and unlock actions. All items live in mvitems, where index 0 is
 * drawn last and so sits on top; per-type lists hold the same objects for counting and for
 * type-specific removal, and the drawing, touch and list-changing methods synchronize on the view.
 * drawItem records each tool button's hit rectangle while painting, and onTouchEvent tests later
 * touches against those rectangles, so hit testing follows the last draw. Changes reach the
 * context through whichever listener interfaces it implements, and a second group of members
 * places four grid resize handles, animates one of them and lets the user drag them.
 */
package com.bravonex.app.release;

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
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravonex.app.R;
import com.bravonex.app.common.AppState;
import com.bravonex.app.common.MultiTouchHelper;
import com.bravonex.app.common.util.DensityUtils;
import com.bravonex.app.infoc.gridplus.grid_edit_android;
import com.bravonex.app.release.editable.EditableItem;
import com.bravonex.app.release.repo.ReleaseRepo;
import com.bravonex.app.videoedit.PhotoViewChangeNotifier;
import com.bravonex.app.videoedit.VideoEditActivity;
import com.bravonex.app.watermark.model.WaterMarkNameItem;
import com.bravonex.app.watermark.model.WaterMarkOriginalItem;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.baselib.config.Logger;
import com.bravonex.imagelib.StickerEditLauncher;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoView extends View implements CanvasView {

    private final int INT_15 = 15;
    private final int INT_32 = 32;
    /**
     * Read once when the view is created. While AppState.operationMode is 14, touches go to the
     * base View, drawItem clears the selection of each non-text item on every frame, and no tool
     * buttons are drawn.
     */
    private boolean isPatternMode = AppState.operationMode == 14;
    /**
     * Every item in z-order. onDraw paints from the last index down to index 0, so index 0 ends on
     * top, and the touch scan starts at index 0 so the topmost hit wins. mSelectedIndex indexes
     * this list.
     */
    private List<BaseItem> mvitems = new ArrayList<>();
    /**
     * Per-type lists that hold the same objects as mvitems; addItem fills them and the del methods
     * empty them, so a removal must touch both a type list and mvitems to keep them in step. init
     * hands these exact list instances to BaseItemHolder.
     */
    private List<BaseItem> mPicItems = new ArrayList<>();
    private List<BaseItem> customGridItems = new ArrayList<>();
    private List<BaseItem> mTextItems = new ArrayList<>();
    private List<BaseItem> mDecoItems = new ArrayList<>();
    private List<BaseItem> mWatermarkItems = new ArrayList<>();
    /**
     * Snap tolerance in degrees: autoFixRotate pulls a rotation within 3 degrees of a multiple of
     * 90 onto that multiple.
     */
    private static final float OFFSET_ANGLE = 3;
    /**
     * Finger distance at the previous scale step. Zero means the next move only records a distance
     * and applies no scale, which is how a press on the rotate button starts its gesture.
     */
    private float mStartDistance = 1.0f;
    private Context mContext = null;
    /**
     * While true, onTouchEvent hands every event to the base View. The delete and unlock paths set
     * it while their dialog is open, and the dialog buttons and cancel listener clear it again.
     */
    public boolean lock;

    public void setLock(boolean lock) {
        this.lock = lock;
    }
    private static final int INVALID_INDEX = -1;
    private boolean mInited;
    private final int MODE_DRAG = 2;
    private int mMode;
    private float preDegree = 0;
    private float lastDegree = 0;
    private boolean mIsMoving = false;
    /**
     * Set when the rotate button is pressed. While it is non-null, a single-finger move rotates
     * and scales the item around its centre instead of dragging it; up or cancel clears it.
     */
    private Point mDownPoint = null;
    /**
     * Hit rectangles of the tool buttons. drawItem writes them at the positions it just painted
     * and onTouchEvent reads them: Lt is delete, Rt is flip or edit, Rb is rotate, Lb is copy, Rr
     * is the text slide button and Lorec is the lock icon. They keep their last values until a
     * selected item is drawn again.
     */
    private RectF mTextLtrec = new RectF();
    private RectF mTextLrec = new RectF();
    private RectF mTextLbrec = new RectF();
    private RectF mTextRtrec = new RectF();
    private RectF mTextRrec = new RectF();
    private RectF mTextRbrec = new RectF();
    private RectF mItemLorec = new RectF();
    /**
     * Index into mvitems of the selected item, or -1. getSelectedItem also checks the item's own
     * selected flag, so a set index alone does not mean an item is selected.
     */
    protected int mSelectedIndex = -1;
    /**
     * Value the SelectionListener wrote into its one-slot array on the last tap, or -1 after a
     * down that hit nothing; getFreePicSelectId exposes it.
     */
    private int freePicSelectedId = -1;
    private PhotoViewChangeNotifier mPhotoViewChangeNotifier;
    private SelectionListener mItemOnBoundNotifier;
    private long lastTime = 0;
    private Timer breathTimer;
    /**
     * Stroke width and dash length of the snap guide. init sets it to twice the display density,
     * with a floor of 2 pixels, so a density of 0.75 still gives 2.
     */
    private float path_width = 3;
    private Paint dashPaint = new Paint();
    /**
     * When true, onDetachedFromWindow refreshes all items, recycles the button bitmaps and clears
     * the resize handles.
     */
    private boolean mClearOnDeatch = true;
    /**
     * In wipe-out mode drawItem skips stickers and draws neither tool buttons nor the snap guide.
     */
    private boolean mIsWipeOutEnabled;
    private long lastUpTime = 0;
    /**
     * Side length in pixels of every tool button (32 dp). The button bitmaps are scaled to this
     * size and the hit rectangles use it.
     */
    private int DP32TOPX = 0;
    private AppCompatActivity mActivity;
    private boolean mHasMoveResizePoint;
    /**
     * Point where the slide button was pressed. getDistance measures the wrap drag from here, and
     * while it is non-null a single-finger move changes the text wrap width.
     */
    private Point textWrapingPoint = null;
    private Bitmap textDelButton;
    private Bitmap textRotateButton;
    private Bitmap textFlipButton;
    private Bitmap itemLockButton;
    private Bitmap textEditButton;
    private Bitmap textCopyButton;
    private Bitmap textSlideButton;
    private Bitmap watermarkTextEditButton;
    private ItemCallback mPhotoLoaderOperator;

    /**
     * Set when the context is a VideoEditActivity. Items then draw only their frame, and each
     * geometry change calls onChanged on items that implement BaseItem.Callback.
     */
    private boolean mOnlyDrawBorderForItems = false;
    /**
     * Adds anti-aliasing, bitmap filtering and dithering to every paint used on the canvas and
     * clears no flag.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Static, so reportErrorAsync sends its null-item report at most once per process rather than
     * once per frame.
     */
    private static boolean errorReported = false;
    private ActionListener mPhotoViewContainer;
    private static String STRING_COMMA = ",";
    /**
     * Two-finger gesture state. isMoultiMove turns true once a second finger starts transforming
     * and blocks single-finger drag, wrap and rotate until up. isFirstZoom makes the first
     * transforming move record spacing and angle only. isFirstIn, while true, makes a two-finger
     * move first synthesize a down. Pointer up resets the last two.
     */
    private boolean isMoultiMove = false;
    private boolean isFirstZoom = true;
    private boolean isFirstIn = true;
    /**
     * Item found under the last down. It is kept even when the selection is cleared later, and
     * move and up fall back to it when no item is selected.
     */
    private BaseItem onTouchedItem = null;
    /**
     * Time of a down that hit an item already flagged as selected, or 0 when the hit item was
     * unselected. A down that finds an existing selection leaves the value unchanged.
     */
    private long down_time;
    /**
     * While true, onDraw dims everything except customGridLockModeItem, and touches on a
     * grid-editing selected item go straight to that item.
     */
    private boolean customGridLockMode;
    private BaseItem customGridLockModeItem;

    public PhotoViewChangeNotifier getPhotoViewChangeNotifier() {
        return mPhotoViewChangeNotifier;
    }

    public boolean isBorderOnlyMode() {
        return mOnlyDrawBorderForItems;
    }

    public PhotoView(Context context) {
        super(context);
        DP32TOPX = DensityUtils.dpToPx(context, 32.0f);
        mContext = context;
        init();
    }

    public PhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        DP32TOPX = DensityUtils.dpToPx(context, 32.0f);
        mContext = context;
        init();
    }

    /**
     * mInited makes this run only once. Listeners are taken from the context by testing each
     * interface it implements, so a context that lacks one leaves that field null, and
     * setContainer can replace the container later. The context has to be an AppCompatActivity,
     * because the cast for the repository observer below throws otherwise.
     */
    public void init() {
        if (mInited) {
            return;
        }
        if (mContext instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) mContext;
        }

        if (mContext instanceof ActionListener) {
            mPhotoViewContainer = (ActionListener) mContext;
        }

        if (mContext instanceof PhotoViewChangeNotifier) {
            mPhotoViewChangeNotifier = (PhotoViewChangeNotifier) mContext;
        }

        if (mContext instanceof SelectionListener) {
            mItemOnBoundNotifier = (SelectionListener) mContext;
        }

        if (mContext instanceof ItemCallback) {
            mPhotoLoaderOperator = (ItemCallback) mContext;
        }

        if (mContext instanceof VideoEditActivity) {
            mOnlyDrawBorderForItems = true;
        }

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xC0D7D7D7);
        path_width = this.mContext.getResources().getDisplayMetrics().density
                * 2.0f;
        if (path_width < 2) {
            path_width = 2;
        }

        AppCompatActivity activity = (AppCompatActivity) mContext;
        // Every change that ReleaseRepo publishes schedules a redraw. postInvalidate is used
        // because it can be called off the UI thread.
        ReleaseRepo.Companion.getInstance().observeChanges(activity, integer -> postInvalidate());
        mInited = true;
        dashPaint.setStrokeWidth(path_width);

        // BaseItemHolder receives these same list objects, so it sees later adds and removals
        // without another call.
        BaseItemHolder.getInstance().setItemLists(mPicItems, mTextItems, mDecoItems, mWatermarkItems, customGridItems);
        // Software rendering on Android 4.4 and below
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setContainer(ActionListener actionListener) {
        mPhotoViewContainer = actionListener;
    }

    public void setClearOnDeatch(boolean b) {
        this.mClearOnDeatch = b;
    }

    /**
     * Redraws at once, so stickers disappear or reappear as soon as the mode changes.
     */
    public void setWipeOutMode(boolean isWipeOutMode) {
        this.mIsWipeOutEnabled = isWipeOutMode;
        postInvalidate();
    }

    /**
     * Files the item in the first type list it matches, appends it to mvitems (the bottom of the
     * z-order), announces it to the change notifier and then reports code 32. A null item is
     * ignored, and an item that matches no type goes only into mvitems.
     */
    @Override
    public synchronized void addItem(BaseItem baseItem) {

        if (mOnlyDrawBorderForItems && baseItem instanceof BaseItem.Callback) {
            ((BaseItem.Callback) baseItem).onChanged();
        }

        if (baseItem == null)
            return;

        // The order of the checks matters for items of several types: a StickerItem never reaches
        // the watermark checks, and a WatermarkItem that also implements VisibilityListener is put
        // in the watermark list only once.
        if (baseItem instanceof StickerItem) {
            mDecoItems.add(baseItem);
        } else if (baseItem instanceof WatermarkItem) {
            mWatermarkItems.add(baseItem);
        } else if (baseItem instanceof VisibilityListener) {
            mWatermarkItems.add(baseItem);
        } else if (baseItem instanceof PicItem) {
            mPicItems.add(baseItem);
        } else if (baseItem instanceof TextItem) {
            mTextItems.add(baseItem);
        } else if (baseItem instanceof CustomGridItem) {
            customGridItems.add(baseItem);
        }
        mvitems.add(baseItem);
        if (mPhotoViewChangeNotifier != null)
            mPhotoViewChangeNotifier.onItemAdded(baseItem);
        // Clears the selected flag of every other item, so only the item at mSelectedIndex stays
        // selected after the add.
        adjustItemsOrder();
        if (mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemChanged(32, baseItem);
        }
    }

    /**
     * Does nothing when there is no selection. Otherwise it unselects every non-null item at
     * another index and leaves the list order unchanged.
     */
    private synchronized void adjustItemsOrder() {
        if (mSelectedIndex != -1 && mvitems != null) {
            for (int i = 0; i < mvitems.size(); i++) {
                if (i != mSelectedIndex && mvitems.get(i) != null)
                    mvitems.get(i).setSelected(false);
            }
        }
    }


    /**
     * Replays onItemAdded for every current item, so the notifier's view of the items is rebuilt
     * on resume.
     */
    @Override
    public void onResume() {
        if (mPhotoViewChangeNotifier != null && mvitems != null) {
            for (BaseItem item : mvitems) {
                mPhotoViewChangeNotifier.onItemAdded(item);
            }
        }
    }

    /**
     * Draws from the last index down to index 0, so earlier items paint over later ones. In grid
     * lock mode the edited item is skipped in that pass, a mostly opaque black layer dims the
     * rest, and the edited item is drawn again on top. Outside lock mode the visible grid resize
     * handles are painted last.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        for (int i = mvitems.size() - 1; i >= 0; --i) {
            BaseItem _item = mvitems.get(i);
            if (customGridLockMode && customGridLockModeItem == _item)
                continue;
            drawItem(_item, canvas, i);
        }
        if(customGridLockMode) {
            canvas.drawColor(0xCC000000);
        }
        // The index 999 matters only on the out-of-memory path of drawItem, which uses it to
        // select the item.
        if(customGridLockMode)
            drawItem(customGridLockModeItem, canvas, 999);
        if(!customGridLockMode) {
            for(ResizePoint resizePoint : gridResizePointList) {
                if (resizePoint.visible)
                    resizePoint.draw(canvas);
            }
        }
    }

    /**
     * Paints one item and, when it is selected, its tool buttons, and records each button's hit
     * rectangle for onTouchEvent. A null item is reported once and skipped. Buttons are hidden
     * while the item moves, while it is being edited, for text that is still empty, and in pattern
     * or wipe-out mode. A locked item shows only its lock icon, and only when isLockIconVisible.
     */
    private void drawItem(BaseItem item, Canvas canvas, int index) {
        if (item == null) {
            reportErrorAsync();
            return;
        }

        boolean isTextItem = false;

        if (item instanceof TextItem) {
            isTextItem = true;
            TextItem textItm = (TextItem) item;
            // Border-only mode draws just the frame. Either way, a successful draw clears the
            // out-of-memory, draw-failed and redraw-pending marks left by an earlier failure.
            try {
                if (mOnlyDrawBorderForItems)
                    textItm.drawFrame(canvas);
                else
                    textItm.drawText(canvas);
                textItm.outOfMemory = false;
                textItm.setDrawFailed(false);
                textItm.setRedrawPending(false);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                textItm.outOfMemory = true;
                textItm.setDrawFailed(true);
                mSelectedIndex = index;
                mvitems.get(mSelectedIndex).setSelected(true);
                if (!textItm.isEditing()) {
                    if (mPhotoViewContainer != null)
                        mPhotoViewContainer.showMemoryWarning("PhotoView");
                }
            }

            // Text that was set but not yet applied is applied by setting it again, so the current
            // text is drawn.
            if (!textItm.isTextApplied()) {
                textItm.setText(textItm.getText());
            }
        } else {
            // In pattern mode every draw unselects non-text items, which also keeps their buttons
            // hidden.
            if (isPatternMode)
                item.setSelected(false);

            // In wipe-out mode stickers are not drawn at all and other items always draw their
            // full content. Outside it, stickers and watermarks draw only their frame in
            // border-only mode.
            if (!mIsWipeOutEnabled) {
                if (item instanceof StickerItem) {
                    StickerItem sItem = (StickerItem) item;
                    if (mOnlyDrawBorderForItems)
                        sItem.drawFrame(canvas);
                    else
                        sItem.draw(canvas);
                } else if (item instanceof WatermarkItem) {
                    WatermarkItem waterMarkItem = (WatermarkItem) item;
                    if (mOnlyDrawBorderForItems)
                        waterMarkItem.drawFrame(canvas);
                    else
                        waterMarkItem.draw(canvas);
                } else {
                    item.draw(canvas);
                }
            } else if (!(item instanceof StickerItem)) {
                item.draw(canvas);
            }
        }

        if (!mIsWipeOutEnabled) {
            // While a selected, unlocked item is being moved with its rotation snapped, a dashed
            // cross is drawn through the point at corner entries 16 and 17 as a snap guide.
            if (!isPatternMode && item.isSelected() && mIsMoving && !item.isLocked() && item.isRotateSnapped()) {
                float[] corners_trans = item.getCornerPoints();
                int h1 = (int) getDistanceTwoPoints(corners_trans[14],
                        corners_trans[15], corners_trans[6],
                        corners_trans[7]);
                int h2 = (int) getDistanceTwoPoints(corners_trans[2],
                        corners_trans[3], corners_trans[10],
                        corners_trans[11]);
                // The cross length is 1.2 times the longer of the two measured spans: spans of 100
                // and 80 pixels give an int of 120.
                int h = h1 > h2 ? h1 : h2;
                float factor = 1.2f;
                int strokeWidth = (int) (h * factor);
                drawDashPath(canvas, new PointF(corners_trans[16],
                        corners_trans[17]), strokeWidth, dashPaint);
            }

            // True for a text item whose text is still empty; such an item gets no buttons.
            boolean TimeToLoadTextWarekFirst = isTextItem && (TextUtils.isEmpty(((EditableItem) item).getText()));

            if (!isPatternMode && item.isSelected() && !mIsMoving && !item.isLocked() && !TimeToLoadTextWarekFirst) {

                // An item in edit mode gets no buttons, so touches reach the editor.
                if (!(item instanceof EditableItem && ((EditableItem) item).isEditing())) {

                    int buttonsize = DP32TOPX;

                    if (item.getCornerPoints() != null) {
                        // Bounds are refreshed first so that the corner offsets below match the
                        // current matrix.
                        item.updateBounds();
                        float[] topLeftOffset = item.getTopLeftOffset(buttonsize, buttonsize);
                        float[] topRightOffest = item.getTopRightOffset(buttonsize, buttonsize);
                        item.getMidOffset(buttonsize, buttonsize);
                        float[] bottomRightOffset = item.getBottomRightOffset(buttonsize, buttonsize);
                        float[] bottomLeftOffset = item.getBottomLeftOffset(buttonsize, buttonsize);

                        //paint a png of text on it
                        if (isTextItem && !((TextItem) item).outOfMemory) {
                            // A selected text item also has its cached text bitmap painted with
                            // the item matrix. A missing or recycled bitmap is regenerated once,
                            // and if that also fails nothing extra is drawn.
                            TextItem textItem = (TextItem) item;
                            if (textItem.textBitmap != null
                                    && !textItem.textBitmap.isRecycled()) {
                                canvas.drawBitmap(textItem.textBitmap, item.getMatrix(), null);
                            } else {
                                textItem.generateTextBitmap();
                                if (textItem.textBitmap != null && !textItem.textBitmap.isRecycled()) {
                                    canvas.drawBitmap(textItem.textBitmap, item.getMatrix(), null);
                                }
                            }
                        }

                        // A grid cell being edited in lock mode gets neither a delete nor a rotate
                        // button, although its rotate hit rectangle is still set below.
                        boolean canRotate = true;
                        if(item instanceof CustomGridItem && customGridLockMode) {
                            canRotate = false;
                        }

                        boolean canDelete = false;
                        // Delete is also hidden when AppState.operationMode is 20 and there are
                        // fewer than two custom grid items.
                        if (canRotate && !(AppState.operationMode == 20 && !(this.getCustomGridItems() != null && this.getCustomGridItems().size() > 1))) {
                            canvas.drawBitmap(getTextDelButton(), topLeftOffset[0], topLeftOffset[1], null);
                            canDelete = true;
                        }

                        // Only stickers get the flip button at the top right.
                        boolean canFlip = item instanceof StickerItem;
                        if (canFlip) {
                            canvas.drawBitmap(getTextFlipButton(), topRightOffest[0], topRightOffest[1], null);
                        }
                        boolean canEditText = isTextItem && !((TextItem) item).isFixedText();
                        // Name, logo (its opacity) and social watermarks get the edit button as well.
                        // (the social watermark, not in this build yet, is recognised by its class name)
                        if (item instanceof WaterMarkNameItem || item instanceof com.bravonex.app.watermark.model.WaterMarkLogoItem || "com.bravonex.app.watermark.model.WaterMarkSocialItem".equals(item.getClass().getName())) {
                            canEditText = true;
                        }

                        if (isTextItem) {
                            TextItem textItem = (TextItem) item;
                            //paint the slide/rotate button
                            if (!textItem.isFixedText() && !(item instanceof WatermarkItem) && !(item instanceof VisibilityListener)) {
                                // Editable text that is not a watermark gets the slide button at
                                // corner entries 6 and 7. pst is the bitmap centre mapped through
                                // the text matrix, and the canvas is translated and rotated so the
                                // button turns with the text.
                                Bitmap slideBtn = getTextSlideButton();
                                float[] pst = {slideBtn.getWidth() / 2.0f,
                                        slideBtn.getHeight() / 2.0f};
                                textItem.textMatrix.mapPoints(pst);

                                float[] pt = {item.getCornerPoints()[6] - pst[0], item.getCornerPoints()[7] - pst[1]};
                                canvas.save();
                                canvas.translate(pt[0], pt[1]);
                                canvas.rotate(((TextItem) item).getRotation());
                                canvas.drawBitmap(slideBtn, 0, 0, null);
                                canvas.restore();

                                // The slide hit rectangle starts half a button before the mapped
                                // centre and ends one button past the drawn origin.
                                mTextRrec.set(pt[0] + pst[0] - buttonsize / 2.f,
                                        pt[1] + pst[1] - buttonsize / 2.f, pt[0]
                                                + buttonsize, pt[1] + buttonsize);
                            }

                            // Every text item sets the top-right rectangle here, even without a
                            // visible edit button, and gets the copy button at the bottom left.
                            mTextRtrec.set(topRightOffest[0], topRightOffest[1], topRightOffest[0] + buttonsize, topRightOffest[1] + buttonsize);
                            Bitmap b_copy = getTextCopyButton();
                            canvas.drawBitmap(b_copy, bottomLeftOffset[0], bottomLeftOffset[1], null);
                            mTextLbrec.set(bottomLeftOffset[0],
                                    bottomLeftOffset[1], bottomLeftOffset[0]
                                            + buttonsize, bottomLeftOffset[1]
                                            + buttonsize);
                        } else if (item instanceof WatermarkItem || item instanceof VisibilityListener) {
                            // Watermarks get only the copy button here; their top-right rectangle
                            // is set by the edit branch when it applies.
                            Bitmap b_copy = getTextCopyButton();
                            canvas.drawBitmap(b_copy, bottomLeftOffset[0], bottomLeftOffset[1], null);
                            mTextLbrec.set(bottomLeftOffset[0],
                                    bottomLeftOffset[1], bottomLeftOffset[0]
                                            + buttonsize, bottomLeftOffset[1]
                                            + buttonsize);
                        }

                        if (canEditText) {
                            canvas.drawBitmap(getTextEditButton(), topRightOffest[0],
                                    topRightOffest[1], null);
                            mTextRtrec.set(topRightOffest[0], topRightOffest[1],
                                    topRightOffest[0] + buttonsize, topRightOffest[1]
                                            + buttonsize);
                        }
                        // The rotate bitmap appears only when rotation is allowed, but the rotate
                        // hit rectangle below is refreshed in every case.
                        if (canRotate) {
                            canvas.drawBitmap(getTextRotateButton(),bottomRightOffset[0],bottomRightOffset[1], null);
                        }

                        // Without a delete button the rectangle becomes an empty one, and
                        // RectF.contains is false for an empty rectangle, so no touch can trigger
                        // delete.
                        if (canDelete) {
                            mTextLtrec.set(topLeftOffset[0], topLeftOffset[1], topLeftOffset[0] + buttonsize, topLeftOffset[1] + buttonsize);
                        } else {
                            mTextLtrec = new RectF();
                        }

                        if (canFlip) {
                            mTextRtrec.set(topRightOffest[0],
                                    topRightOffest[1], topRightOffest[0]
                                            + buttonsize, topRightOffest[1]
                                            + buttonsize);
                        }

                        mTextRbrec.set(bottomRightOffset[0],
                                bottomRightOffset[1], bottomRightOffset[0]
                                        + buttonsize, bottomRightOffset[1]
                                        + buttonsize);
                    }
                }
            } else if (!isPatternMode && item.isSelected() && !mIsMoving && item.isLocked()
                    && item.isLockIconVisible()) {
                // A locked item shows a lock icon centred on corner entries 4 and 5, or on entries
                // 0 and 1 when a sticker, watermark, photo or grid cell has a flip sign of -1. The
                // icon's rectangle becomes the unlock target.
                int buttonsize = DP32TOPX;
                if (item.getCornerPoints() != null) {
                    float[] o = generateTouchPoint3(item, item.getCornerPoints()[4],
                            item.getCornerPoints()[5]);

                    if (item instanceof StickerItem) {
                        if (((StickerItem) item).flipSign == -1) {
                            o = generateTouchPoint3(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    } else if (item instanceof WatermarkItem) {
                        if (((WatermarkItem) item).getFlipSign() == -1) {
                            o = generateTouchPoint3(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    } else if (item instanceof PicItem) {
                        if (((PicItem) item).flipSign == -1) {
                            o = generateTouchPoint3(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    } else if (item instanceof CustomGridItem) {
                        if (((CustomGridItem) item).getFlipSign() == -1) {
                            o = generateTouchPoint3(item, item.getCornerPoints()[0], item.getCornerPoints()[1]);
                        }
                    }

                    //paint a png of text
                    if (isTextItem && !((TextItem) item).outOfMemory) {
                        if (((TextItem) item).textBitmap != null
                                && !((TextItem) item).textBitmap.isRecycled()) {
                            canvas.drawBitmap(((TextItem) item).textBitmap, item.getMatrix(), null);
                        } else { // retry generate text
                            ((TextItem) item).generateTextBitmap();
                            if (((TextItem) item).textBitmap != null && !((TextItem) item).textBitmap.isRecycled()) {
                                canvas.drawBitmap(((TextItem) item).textBitmap, item.getMatrix(), null);
                            }
                        }
                    }

                    canvas.drawBitmap(getItemLockButton(), o[0], o[1], null);
                    mItemLorec.set(o[0], o[1], o[0] + buttonsize, o[1] + buttonsize);
                }
            }
        }
        // The grid resize handles are drawn once, by onDraw, and not in grid lock mode.
    }


    /**
     * Builds a description of every item from a copy of mvitems on an io thread and sends it as an
     * error report. The copy lets the UI thread keep changing mvitems while the text is built, and
     * both outcomes of the Completable are ignored.
     */
    private void reportErrorAsync() {
        if (errorReported)
            return;
        errorReported = true;

        final List<BaseItem> snapshot = new ArrayList<>(mvitems);
        Completable.create((CompletableOnSubscribe) emitter -> {
            StringBuffer strInfo = new StringBuffer();
            for (int i = 0; i < snapshot.size(); i++) {
                BaseItem item = snapshot.get(i);
                if (item instanceof StickerItem) {
                    strInfo.append("StickerItem" + "-");
                    strInfo.append(((StickerItem) item).stickerId);
                    strInfo.append(STRING_COMMA);
                } else if (item instanceof PicItem) {
                    strInfo.append("PicItem" + "-");
                    strInfo.append(((PicItem) item).getName());
                    strInfo.append(STRING_COMMA);
                } else if (item instanceof CustomGridItem) {
                    strInfo.append("CustomGridItem" + "-");
                    strInfo.append(((CustomGridItem) item).getName());
                    strInfo.append(STRING_COMMA);
                } else if (item instanceof TextItem) {
                    strInfo.append("TextItem" + "-");
                    strInfo.append(((TextItem) item).textContent);
                    strInfo.append(STRING_COMMA);
                } else if (item instanceof WatermarkItem) {
                    strInfo.append("WatermarkItem" + "-");
                    strInfo.append(((WatermarkItem) item).getName());
                    strInfo.append(STRING_COMMA);
                } else if (item instanceof BaseItem) {
                    strInfo.append("BaseItem" + STRING_COMMA);
                } else if (item == null) {
                    // A null entry fails every instanceof test above, so it is labelled NULL here.
                    strInfo.append("NULL" + STRING_COMMA);
                } else {
                    strInfo.append("UnknownItem" + STRING_COMMA);
                }
            }
            AppLogger.reportError(new Throwable("mvitems contains null item, list = " + strInfo));
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, throwable -> { });

    }

    /**
     * Draws a dashed cross of total length strokeWidth centred on centerPoint, with dashes and
     * gaps of path_width each. With strokeWidth 120 and path_width 6, drawTime is 20, and the even
     * steps give 10 dashes per axis, running from 60 pixels before the centre to 54 pixels past
     * it.
     */
    private void drawDashPath(Canvas canvas, PointF centerPoint, int strokeWidth, Paint paint) {
        int drawTime = (int) (strokeWidth / this.path_width);
        int i;
        float _startPosition = centerPoint.x - (strokeWidth / 2);
        for (i = 0; i < drawTime; ++i) {
            if (i % 2 == 0) {
                canvas.drawLine(_startPosition + i * path_width, centerPoint.y, _startPosition + (i + 1) * path_width, centerPoint.y,
                        paint);
            }
        }

        _startPosition = centerPoint.y - (strokeWidth / 2);
        for (i = 0; i < drawTime; ++i) {
            if (i % 2 == 0) {
                canvas.drawLine(centerPoint.x, _startPosition + i * path_width, centerPoint.x, _startPosition + (i + 1) * path_width,
                        paint);
            }
        }
    }

    /**
     * Snaps an item whose rotation is within OFFSET_ANGLE of a multiple of 90. Java's % keeps the
     * sign: 92 gives 2 and a turn of -2 to reach 90, 88 gives a turn of +2 to reach 90, and -88
     * gives a turn of -2 to reach -90. Text items are turned with rotate by the difference; other
     * items get the absolute angle through setRotation.
     */
    private void autoFixRotate(BaseItem item) {
        if (item == null)
            return;

        if (item instanceof TextItem) {
            float t_degree = item.getRotation() % 90;
            if (Math.abs(t_degree) < OFFSET_ANGLE) {
                item.rotate(-t_degree);
            } else if (Math.abs(t_degree) > 90 - OFFSET_ANGLE) {
                if (t_degree > 0)
                    item.rotate(90 - t_degree);
                else
                    item.rotate(-t_degree - 90);
            }
        } else {
            float t_degree = item.getRotation() % 90;
            if (Math.abs(t_degree) < OFFSET_ANGLE) {
                item.setRotation(item.getRotation() - t_degree);
            } else if (Math.abs(t_degree) > 90 - OFFSET_ANGLE) {
                if (t_degree > 0)
                    item.setRotation(item.getRotation() + (90 - t_degree));
                else
                    item.setRotation(item.getRotation() - (t_degree + 90));
            }
        }
    }

    public boolean isCustomGridLockMode() {
        return customGridLockMode;
    }

    public void setCustomGridLockMode(boolean customGridLockMode) {
        setCustomGridLockMode(customGridLockMode, false);
    }

    /**
     * Leaving lock mode ends grid editing on every custom grid item, and pending edits are applied
     * first only when saveResult is true. Entering lock mode here only sets the flag; the up
     * handler also enters it directly.
     */
    public void setCustomGridLockMode(boolean customGridLockMode, boolean saveResult) {
        this.customGridLockMode = customGridLockMode;
        if(!customGridLockMode) {
            for (BaseItem item : customGridItems) {
                if(item instanceof CustomGridItem) {
                    CustomGridItem cgItem = (CustomGridItem) item;
                    if(cgItem.isGridEditing() && saveResult) {
                        cgItem.applyEdit();
                    }
                    cgItem.setGridEditing(false);
                }
            }
        }
    }

    /**
     * Goes to the base View when there are no items and no resize handles, when lock is set, or in
     * pattern mode. Otherwise a grid-editing item takes every event, and a down is tested first
     * against the resize handles, then the selected item's tool buttons, then the items. A move
     * drags a handle or moves, rotates and scales the item, and up ends taps, double taps,
     * wrapping and snapping and then resets gesture state. Most paths return true so the gesture
     * keeps arriving.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        //***************************Grid Resize Code*******************************
        if ((mvitems.size() == 0 && gridResizePointList.size() == 0) || lock || isPatternMode) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        //Check custom grid status firstly, if so, deal with item and return.
        if (mSelectedIndex != -1) {
            BaseItem selectedItem = getSelectedItem();
            if(customGridLockMode && selectedItem != null && selectedItem.isGridEditing()) {
                if(selectedItem instanceof  CustomGridItem) {
                    ((CustomGridItem) selectedItem).handleTouch(event);
                    if(mPhotoViewContainer != null && mPhotoViewContainer.getPreviewView() != null) {
                        mPhotoViewContainer.getPreviewView().invalidate();
                    }
                }
                return true;
            }
        }
        // While the container reports an active panel other than StickerView, a down only clears
        // the current selection and hides the panel, and the down is consumed. While a text item
        // is being edited the down returns false and changes nothing.
        if (action == MotionEvent.ACTION_DOWN) {
            isToolBtn = false;
            onTouchedItem = null;
            mHasMoveResizePoint = false;
            if (mPhotoViewContainer != null) {
                String key = mPhotoViewContainer.getActiveFragmentTag(false);
                if (!TextUtils.isEmpty(key)) {
                    BaseItem selectedItem = getSelectedItem();
                    if(selectedItem instanceof TextItem && ((TextItem) selectedItem).isEditing()) {
                        return false;
                    }
                    if(!TextUtils.equals(key, "StickerView")) {
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            clearSelectedStatus();
                            mPhotoViewContainer.hideEditPanel();
                        }
                        return true;
                    }
                }
            }

            //resize the grid
            float x = event.getX();
            float y = event.getY();

            // A handle still held from the previous gesture is released before a new one can be
            // picked.
            if (currentResizePoint != null) {
                currentResizePoint.endDrag();
                currentResizePoint = null;
            }

            // A down on a visible resize handle grabs it and stops the breathing animation; later
            // moves drag that handle.
            for (ResizePoint resizePoint : gridResizePointList) {
                if (resizePoint.visible && resizePoint.touchRect.contains(x, y)) {
                    if (breathTimer != null) {
                        breathTimer.cancel();
                        breathTimer = null;
                    }
                    currentResizePoint = resizePoint;
                    return true;
                }
            }
        }

        //*******************Grid Resize Code End*******************************
        if (action == MotionEvent.ACTION_DOWN) {
            // lastTime marks this down for the quick-tap test on up.
            lastTime = System.currentTimeMillis();
            float x = event.getX();
            float y = event.getY();
            if (mSelectedIndex != INVALID_INDEX
                    && mvitems.size() > mSelectedIndex) {
                BaseItem selectedItem = getSelectedItem();
                if (selectedItem instanceof StickerItem && mPhotoViewContainer != null) {
                    mPhotoViewContainer.onStickerTouchDown();
                }
                if (selectedItem != null
                        && !(selectedItem instanceof TextItem && ((TextItem) selectedItem)
                        .isEditing())) {

                    // Tool buttons are tested only while the selected item is still flagged
                    // selected and is not being edited, using the rectangles from the last draw. A
                    // locked item reaches only the lock icon test.
                    if (selectedItem.isSelected()) {
                        if (mTextRbrec.contains(x, y)
                                && !selectedItem.isLocked()) {
                            // Rotate button: records the down point, zeroes mStartDistance so the
                            // first move only measures, and takes the finger's current angle
                            // around the item centre as the reference angle for onePointAction.
                            mDownPoint = new Point((int) x, (int) y);
                            mStartDistance = 0;
                            lastDegree = computeDegree(new PointF(
                                            (int) event.getX(), (int) event.getY()),
                                    new PointF(selectedItem.getCenter()[0],
                                            selectedItem.getCenter()[1]));
                            isToolBtn = true;
                            return true;
                        } else if (mTextRtrec.contains(x, y)
                                && !selectedItem.isLocked()) {
                            // The top-right button flips a sticker, redraws the container's
                            // preview view and reports code 16. On an editable item or a logo
                            // watermark it asks the container for action 1 on that item.
                            if (selectedItem instanceof StickerItem) {
                                StickerItem deco = ((StickerItem) selectedItem);
                                deco.flip();
                                if(mOnlyDrawBorderForItems)
                                    ((BaseItem.Callback) selectedItem).onChanged();

                                if (mPhotoViewContainer.getPreviewView() != null) {
                                    mPhotoViewContainer.getPreviewView().invalidate();
                                }

                                if (mPhotoViewChangeNotifier != null) {
                                    mPhotoViewChangeNotifier.onItemChanged(16, selectedItem);
                                }
                                isToolBtn = true;
                                return true;
                            } else if (selectedItem instanceof EditableItem || selectedItem instanceof com.bravonex.app.watermark.model.WaterMarkLogoItem) {
                                if (mPhotoViewContainer != null) {
                                    mPhotoViewContainer.onItemAction(1, selectedItem);
                                }
                                isToolBtn = true;
                                return true;
                            }
                        } else if (mTextRrec.contains(x, y)
                                && !selectedItem.isLocked()) {
                            // enter wrap text adjustment mode
                            if (selectedItem instanceof TextItem) {
                                // The slide button on a text item starts wrap-width adjustment,
                                // and the drag distance is measured from this point.
                                textWrapingPoint = new Point((int) x, (int) y);
                                ((TextItem) selectedItem).setWrapping(true);
                            }
                            isToolBtn = true;
                            return true;
                        } else if (mTextLtrec.contains(x, y)
                                && !selectedItem.isLocked()) {
                            // Delete raises lock so that no other touch acts in the meantime; with
                            // no container, or a busy one, the press is refused and lock is
                            // cleared. A sticker is removed at once from the sticker list, the
                            // sticker repository and mvitems, and the removal is reported. Other
                            // items go through a confirmation dialog that keeps lock set until it
                            // is answered or cancelled.
                            lock = true;
                            if (mPhotoViewContainer == null || mPhotoViewContainer.isBusy()) {
                                lock = false;
                                return false;
                            }

                            if (selectedItem instanceof StickerItem) {
                                mPhotoViewContainer.hideEditPanel();
                                mDecoItems.remove(selectedItem);
                                StickerRepository.getInstance().removeSticker((StickerItem) selectedItem);

                                mvitems.remove(selectedItem);
                                setSelectedIndex(INVALID_INDEX,662);
                                if(mOnlyDrawBorderForItems) {
                                    ((BaseItem.Callback) selectedItem).onChanged();
                                }
                                invalidate();
                                lock = false;
                                if (mPhotoViewChangeNotifier != null) {
                                    mPhotoViewChangeNotifier.onItemRemoved(selectedItem);
                                }
                                isToolBtn = true;
                                return true;
                            }
                            AlertDialog dialog = createItemDeletionDialog(selectedItem);
                            dialog.show();
                            lock = true;
                            isToolBtn = true;
                            return true;
                        } else if (mTextLbrec.contains(x, y) && !selectedItem.isLocked()) {
                            // Copy duplicates a VisibilityListener watermark through
                            // ItemDialogHelper and shows a toast when the limit is reached; a text
                            // item is handed to the container as action 2.
                            if (selectedItem instanceof VisibilityListener) {
                                CopyResult result = ItemDialogHelper.copyItem(selectedItem, ItemType.Watermark.INSTANCE, mPhotoViewContainer, true);
                                if (result instanceof CopyResult.LimitReached) {
                                    Toast.makeText(getContext(), R.string.watermark_max_limit, Toast.LENGTH_SHORT).show();
                                }
                                isToolBtn = true;
                                return true;
                            } else if (selectedItem instanceof TextItem) {
                                if (mPhotoViewContainer != null) {
                                    mPhotoViewContainer.onItemAction(2, selectedItem);
                                }
                                isToolBtn = true;
                                return true;
                            }
                        } else if (mItemLorec.contains(x, y) && selectedItem.isSelected() && selectedItem.isLocked() && selectedItem.isDeletable()) {
                            // The lock icon of a deletable locked item opens the unlock dialog and
                            // raises lock until the dialog closes. If the activity is finishing,
                            // the down is refused.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                AlertDialog dialog = createItemUnlockDialog(selectedItem);
                                dialog.show();
                                lock = true;
                                isToolBtn = true;
                                return true;
                            }
                            return false;
                        }
                    }
                }
            }

            // just inside the touch Rect, active the pic.
            int idx = mSelectedIndex;
            // The selection is cleared before the hit scan, so getSelectedItem inside the loop
            // returns null and the first item under the finger is chosen. The previous index is
            // kept in idx so it can be restored.
            BaseItem tempSelectedItem = getSelectedItem();// save to re-set

            setSelectedIndex(INVALID_INDEX,695);

            boolean isItemSelected = false;
            // Items are scanned from index 0, the top of the z-order, and the first touchable item
            // that contains the point wins. A watermark that has a text item is tested through
            // that text item.
            for (BaseItem item : mvitems) {
                if (item == null)
                    continue;

                if(item instanceof WatermarkItem && ((WatermarkItem) item).getTextItem() != null) {
                    item = ((WatermarkItem) item).getTextItem();
                }
                // Because the loop breaks on a hit, isItemSelected ends up holding the selected
                // flag of the hit item.
                isItemSelected = item.isSelected();

                if (item.containsPoint(event.getX(), event.getY()) && item.isTouchable()) {
                    item.setLastPoint(new Point((int) event.getX(), (int) event
                            .getY()));
                    onTouchedItem = item;
                    if (getSelectedItem() == null)
                        mSelectedIndex = getItemIndex(item);
                    mMode = MODE_DRAG;
                    lastDegree = 0;
                    isFirstIn = false;
                    break;
                }

            }

            // When there was an earlier selection, its index is restored and the gesture keeps
            // acting on that item. Its last point moves to this down, so the first drag delta is
            // measured from here.
            if (tempSelectedItem != null) {// selected the old one, re-set the index
                mSelectedIndex = idx;
                tempSelectedItem.setLastPoint(new Point((int) event.getX(),
                        (int) event.getY()));
                return true;
            }

            // When nothing was hit and nothing is selected, the down is not consumed. If an index
            // was set before, the view redraws and the container gets state 3.
            if (mSelectedIndex == -1) {

                freePicSelectedId = -1;

                if (idx != -1) {
                    invalidate();
                    if (mPhotoViewContainer != null) {
                        mPhotoViewContainer.onStateChanged(3);
                    }
                }
                return false;
            }
            if (!isItemSelected) {
                down_time = 0;
            } else {
                down_time = System.currentTimeMillis();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Handle drag: moves outside the parent bounds are not consumed, and after
            // hideResizePoint(true) the handle no longer moves.
            if(currentResizePoint != null) {
                if(stopDrawResizePoint) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                if(x > 0 && x < parentWidth && y > 0 && y < parentHeight) {
                    boolean b = false;
                    // Handle types 0 and 2 move only vertically and types 1 and 3 only
                    // horizontally; the other coordinate is kept.
                    switch (currentResizePoint.type) {
                        case 0:
                            b = currentResizePoint.moveTo(currentResizePoint.posX, y, false);
                            break;
                        case 2:
                            b = currentResizePoint.moveTo(currentResizePoint.posX, y, false);
                            break;
                        case 3:
                            b = currentResizePoint.moveTo(x, currentResizePoint.posY, false);
                            break;
                        case 1:
                            b = currentResizePoint.moveTo(x, currentResizePoint.posY, false);
                            break;
                        default:
                            break;
                    }
                    // When moveTo reports false, every handle position is recomputed from the
                    // current grid view.
                    if (!b) {
                        if(gridView !=null) {
                            drawResizePoint(gridView, layout, false);
                        } else if(gridVideoView != null) {
                            drawResizePoint(gridVideoView, layout, false);
                        }
                    }

                    // Marks that a handle moved during this gesture, so the up handler sends its
                    // report exactly once.
                    if(!mHasMoveResizePoint) {
                        mHasMoveResizePoint = true;
                    }

                    return true;
                } else {
                    return false;
                }
            }
            // Moves act on the selected item or, if there is none, on the item hit at down. A
            // locked item or a raised lock blocks any transform, and a move inside the top-right
            // button is consumed with no effect.
            boolean canTranslate = true;
            BaseItem selectedItem = getSelectedItem();
            if (selectedItem == null)
                selectedItem = onTouchedItem;
            if (selectedItem != null) {
                if (lock || selectedItem.isLocked()) {
                    canTranslate = false;
                } else if (mTextRtrec.contains(event.getX(), event.getY())) {
                    return true;
                }

                if (canTranslate) {
                    mIsMoving = true;
                    // One finger drags, wraps or rotates through onePointAction; two fingers
                    // rotate and scale together; moves with more fingers are ignored.
                    int pointerCount = MotionEventCompat.getPointerCount(event);
                    switch (pointerCount) {
                        case 1:
                            onePointAction(event, selectedItem);
                            break;
                        case 2:
                            int notifyCode = 0;
                            // On the first two-finger move, a synthetic down at the primary
                            // pointer re-runs the down logic to pick the item, and only later
                            // moves transform it.
                            if (isFirstIn) {
                                MotionEvent motionEvent = MotionEvent.obtain(0, 0,
                                        MotionEvent.ACTION_DOWN, event.getX(),
                                        event.getY(), 0);
                                onTouchEvent(motionEvent);
                                motionEvent.recycle();
                                isFirstIn = false;
                            } else {
                                isMoultiMove = true;
                                // The first transforming move only records finger spacing and
                                // angle, so the next move has a reference.
                                if (isFirstZoom) {
                                    isFirstZoom = false;
                                    mStartDistance = MultiTouchHelper.getInstance().getSpacing(event);
                                    lastDegree = MultiTouchHelper.getInstance().getRotation(event);
                                } else {
                                    preDegree = MultiTouchHelper.getInstance().getRotation(event);
                                    // q is the change in finger angle, and freeRotation
                                    // accumulates it without snapping. Near a multiple of 90 (a
                                    // free angle of 88.5 is 1.5 from 90), the item turns by q and
                                    // autoFixRotate snaps it. Otherwise (a free angle of 80), the
                                    // item is turned to match freeRotation exactly, which undoes
                                    // an earlier snap.
                                    float q = lastDegree - preDegree;
                                    selectedItem.setFreeRotation(selectedItem.getFreeRotation()
                                            + q);
                                    float temp_rotate = Math.abs(selectedItem.getFreeRotation() % 90);

                                    if (temp_rotate < OFFSET_ANGLE
                                            || (Math.abs(temp_rotate - 90) < OFFSET_ANGLE)) {
                                        selectedItem.setRotateSnapped(true);//两指或者单指旋转
                                        selectedItem.rotate(q);
                                        autoFixRotate(selectedItem);
                                    } else {
                                        selectedItem.setRotateSnapped(false);
                                        selectedItem.rotate(selectedItem.getFreeRotation()
                                                - selectedItem.getRotation());
                                    }
                                    lastDegree = preDegree;

                                    boolean isScale = false;
                                    float newDistance = MultiTouchHelper.getInstance()
                                            .getSpacing(event);
                                    // Scales by newDistance / mStartDistance. Growing is always
                                    // applied (220 over 200 gives 1.1), but shrinking is applied
                                    // only while the scaled width and height are both at least 10.
                                    // mStartDistance then takes the new spacing, so each step is
                                    // relative to the previous one.
                                    if (mStartDistance != 0) {

                                        if (newDistance / mStartDistance > 1.0f) {
                                            isScale = true;
                                            selectedItem.handleScale(newDistance
                                                    / mStartDistance);
                                        } else if (selectedItem.getScaledWidth() >= 10
                                                && selectedItem.getScaledHeight() >= 10) {
                                            isScale = true;
                                            selectedItem.handleScale(newDistance
                                                    / mStartDistance);
                                        }
                                    }

                                    mStartDistance = newDistance;

                                    if(mOnlyDrawBorderForItems && selectedItem instanceof BaseItem.Callback)
                                        ((BaseItem.Callback) selectedItem).onChanged();

                                    invalidate();

                                    // rotation is always reported, scaling only when applied
                                    notifyCode |= 4;
                                    if (isScale) {
                                        notifyCode |= 8;
                                    }
                                    if (mPhotoViewChangeNotifier != null && notifyCode != 0) {
                                        mPhotoViewChangeNotifier.onItemChanged(notifyCode, selectedItem);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                return false;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A gesture that moved a resize handle sends one report with a fixed event code.
            if(mHasMoveResizePoint) {
                mHasMoveResizePoint = false;
                grid_edit_android.report((byte) 28);
            }
            long currentTime = System.currentTimeMillis();
            BaseItem selectedItem = getSelectedItem();
            // Without a selected item, the item hit at down is used and the index is cleared.
            if (selectedItem == null) {
                selectedItem = onTouchedItem;
                mSelectedIndex = -1;
            }
            // A second up on a custom grid item within 200 ms of the previous up enters grid lock
            // mode with that item and sends the container state 4097.
            if(selectedItem instanceof CustomGridItem &&
                    (currentTime - lastUpTime <= 200)) {
                selectedItem.setGridEditing(true);
                customGridLockMode = true;
                customGridLockModeItem = selectedItem;
                if(mPhotoViewContainer != null)
                    mPhotoViewContainer.onStateChanged(4097);
            } else if (currentTime - down_time <= 300) {
                if (selectedItem != onTouchedItem) {
                    selectedItem = onTouchedItem;
                }

                if (selectedItem != null) {
                    // The variable named isLocked holds whether the item was selected before
                    // bringItemToSelect, and that value is passed to the SelectionListener.
                    boolean isLocked = selectedItem.isSelected();
                    bringItemToSelect(selectedItem);
                    // A one-slot out parameter preset to -1; if the listener writes another value,
                    // it becomes freePicSelectedId.
                    int[] iSelectedPriority = new int[1];
                    Arrays.fill(iSelectedPriority, -1);
                    if (mItemOnBoundNotifier != null) {
                        mItemOnBoundNotifier.onSelectionChanged(selectedItem, iSelectedPriority, isLocked);
                    }

                    if (iSelectedPriority[0] != -1)
                        freePicSelectedId = iSelectedPriority[0];

                    // Inside the item: on the top-right button the up is consumed; otherwise a
                    // selected item that is not being edited is unselected and the panel hidden;
                    // otherwise an unlocked item is brought to the front and its sticker panel is
                    // shown or its free-edit fragment refreshed.
                    if (selectedItem.containsPoint(event.getX(), event.getY())) {
                        if (mTextRtrec.contains(event.getX(), event.getY())) {
                            return true;
                        } else if (selectedItem.isSelected()
                                && !(selectedItem instanceof EditableItem && ((EditableItem) selectedItem)
                                .isEditing())) {
                            selectedItem.setSelected(false);
                            setSelectedIndex(INVALID_INDEX,895);

                            if (mPhotoViewContainer != null)
                                mPhotoViewContainer
                                        .hideEditPanel();
                        } else if (!selectedItem.isLocked()) {
                            bringItemToFront(selectedItem);
                            if (selectedItem instanceof StickerItem) {
                                if (mPhotoViewContainer != null) {
                                    mPhotoViewContainer
                                            .showStickerPanel();
                                }
                            } else if (selectedItem instanceof PicItem) {
                                if(mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit") != null) {
                                    FragmentEditFree fragmentEditFree = (FragmentEditFree) mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit");
                                    if (fragmentEditFree != null) {
                                        fragmentEditFree.refreshItemState();
                                        fragmentEditFree.refreshPanel();
                                    }
                                }
                            }
                        }
                    }

                    if (selectedItem.needsRelease()) {
                        selectedItem.release();
                    }
                } else {
                    // When no item is under the tap, the selection is cleared and the panel
                    // hidden, unless this gesture began on a tool button.
                    if (!isToolBtn) {
                        clearSelectedStatus();
                        mPhotoViewContainer.hideEditPanel();
                    }
                }
            } else if (System.currentTimeMillis() - lastTime <= 300) {
                if (selectedItem != onTouchedItem) {
                    selectedItem = onTouchedItem;
                }
                if (selectedItem != null) {
                    boolean isLocked = selectedItem.isSelected();
                    bringItemToSelect(selectedItem);

                    int[] iSelectedPriority = new int[1];
                    Arrays.fill(iSelectedPriority, -1);
                    if (mItemOnBoundNotifier != null) {
                        mItemOnBoundNotifier.onSelectionChanged(selectedItem, iSelectedPriority, isLocked);
                    }

                    if (iSelectedPriority[0] != -1)
                        freePicSelectedId = iSelectedPriority[0];

                    if (selectedItem.containsPoint(event.getX(), event.getY())) {
                        if (!selectedItem.isLocked()) {
                            bringItemToFront(selectedItem);
                            if (selectedItem instanceof StickerItem) {
                                if (mTextRtrec.contains(event.getX(), event.getY()))
                                    return true;
                                if (mPhotoViewContainer != null) {
                                    mPhotoViewContainer
                                            .showStickerPanel();
                                }
                            } else if (selectedItem instanceof PicItem) {
                                if(mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit") != null) {
                                    FragmentEditFree fragmentEditFree = (FragmentEditFree) mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit");
                                    if (fragmentEditFree != null) {
                                        fragmentEditFree.refreshItemState();
                                        fragmentEditFree.refreshPanel();
                                    }
                                }
                            } else if (selectedItem instanceof CustomGridItem) {
                                if(mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit") != null) {
                                    FragmentEditFree fragmentEditFree = (FragmentEditFree) mPhotoViewContainer.findFragmentByTag("FragmentFreeEdit");
                                    if (fragmentEditFree != null) {
                                        fragmentEditFree.refreshItemState();
                                        fragmentEditFree.refreshPanel();
                                    }
                                }
                            }
                        }
                    }

                    if (selectedItem.needsRelease()) {
                        selectedItem.release();
                    }
                } else {
                    if (!isToolBtn) {
                        clearSelectedStatus();
                        mPhotoViewContainer.hideEditPanel();
                    }
                }
            }

            int notifyCode = 0;

            // Ending a text gesture always leaves wrapping mode. If the slide button was used, the
            // final wrap distance is applied and bit 1 is reported. The current wrap width then
            // becomes the saved width and the offset resets for the next wrap.
            if (selectedItem instanceof TextItem) {
                ((TextItem) selectedItem).setWrapping(false);
                if (textWrapingPoint != null) {// should notify that the
                    // wrap is done!
                    float value = getDistance(event, selectedItem);
                    ((TextItem) selectedItem).applyWrapDistance(value);

                    notifyCode |= 1;
                }

                ((TextItem) selectedItem).savedWrapWidth = ((TextItem) selectedItem).wrapWidth;
                ((TextItem) selectedItem).wrapOffset = 0;
            }

            // lastUpTime feeds the double-tap test on the next up.
            lastTime = System.currentTimeMillis();
            lastUpTime = System.currentTimeMillis();

            if (selectedItem != null) {
                // A rotation that is still snapped at release is snapped exactly with
                // autoFixRotate and reported as bit 4.
                if (selectedItem.isRotateSnapped()) {
                    autoFixRotate(selectedItem);
                    selectedItem.setRotateSnapped(false);
                    notifyCode |= 4;
                }

                if (selectedItem.needsRelease()) {
                    selectedItem.release();
                }
            }

            // Per-gesture state resets here, so the next down starts with no rotate or wrap anchor
            // and with fresh two-finger priming.
            mIsMoving = false;
            lastDegree = 0;
            mDownPoint = null;
            textWrapingPoint = null;
            isFirstZoom = true;
            isFirstIn = true;

            if (isMoultiMove) {
                isMoultiMove = false;
            }

            if(mOnlyDrawBorderForItems && selectedItem instanceof BaseItem.Callback) {
                ((BaseItem.Callback) selectedItem).onChanged();
            }
            invalidate();

            if (mPhotoViewChangeNotifier != null && notifyCode != 0)
                mPhotoViewChangeNotifier.onItemChanged(notifyCode, selectedItem);

            // If a handle is still held at release, the container handles action 5 with the value
            // 2.
            if(currentResizePoint != null && mPhotoViewContainer != null) {
                mPhotoViewContainer.onItemAction(5, Integer.valueOf(2));
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == 261) {
            // Lifting one of several fingers re-primes the two-finger spacing and angle, so the
            // remaining fingers start from fresh reference values.
            isFirstZoom = true;
            isFirstIn = true;
        }
        // The base View still sees the event, but the method returns true whatever it does.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Counts watermark-list entries that are WaterMarkOriginalItem with style type 1; returns 0
     * when the list is null.
     */
    private int getWaterMarkOriginalItemFirstTypeCount() {
        if (mWatermarkItems == null)
            return 0;

        int count = 0;
        for (BaseItem item : mWatermarkItems) {
            if (item instanceof WaterMarkOriginalItem
                    && ((WaterMarkOriginalItem) item).getStyleType() == 1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the angle of point a around o in degrees, measured from straight up and growing
     * anticlockwise on screen, where y grows downward: up gives 360, left 90, down 180 and right
     * 270. asin of x over the distance gives a value in -90..90, and the quadrant branches map it
     * onto the full circle. When a equals o, 0/0 yields NaN.
     */
    private float computeDegree(PointF a, PointF o) {
        float tempX = a.x - o.x;
        float tempY = a.y - o.y;
        double product = tempX / Math.sqrt(tempX * tempX + tempY * tempY);
        // The clamp keeps float rounding from pushing the ratio just past ±1, where asin would
        // return NaN.
        if (product > 1) {
            product = 1;
        } else if (product < -1) {
            product = -1;
        }
        float angel = (float) (Math.asin(product) * 180 / Math.PI);
        float result = 0;
        if (tempX >= 0 && tempY <= 0) {
            result = 360 - angel;
        } else if (tempX <= 0 && tempY <= 0) {
            result = -angel;
        } else if ((tempX <= 0 && tempY >= 0) || (tempX >= 0 && tempY >= 0)) {
            result = 180 + angel;
        }
        return result;
    }

    /**
     * Handles a single-finger move in one of three modes, checked in order: a wrap drag while
     * textWrapingPoint is set, rotate-and-scale while the rotate button holds mDownPoint, and
     * otherwise a drag of the item hit at down. Wrap and rotate are skipped once a two-finger
     * gesture has begun. It redraws and reports bit 1 for a wrap, 2 for a move and 4 for a
     * rotation.
     */
    private void onePointAction(MotionEvent event, BaseItem selectedItem) {
        boolean isTextWrap = false;
        boolean isItemRotate = false;
        boolean isMove = false;

        if (textWrapingPoint != null && !isMoultiMove) { // text item wrap
            isTextWrap = true;
            float value = getDistance(event, selectedItem);
            if (selectedItem instanceof TextItem) {
                ((TextItem) selectedItem).applyWrapDistance(value);
            }
        } else if (mDownPoint != null && !isMoultiMove) {
            //自由旋转
            isItemRotate = true;
            Point curPoint = new Point((int) event.getX(), (int) event.getY());
            // The rotate button turns the item by the finger's change of angle around the item
            // centre, with the same snapping as the two-finger path.
            preDegree = computeDegree(new PointF(curPoint.x, curPoint.y),
                    new PointF(selectedItem.getCenter()[0], selectedItem
                            .getCenter()[1]));
            float q = lastDegree - preDegree;
            selectedItem.setFreeRotation(selectedItem.getFreeRotation()
                    + q);
            float temp_rotate = Math.abs(selectedItem.getFreeRotation() % 90);

            if (temp_rotate < OFFSET_ANGLE
                    || (Math.abs(temp_rotate - 90) < OFFSET_ANGLE)) {
                selectedItem.setRotateSnapped(true);//单手旋转
                selectedItem.rotate(q);
                autoFixRotate(selectedItem);
            } else {
                selectedItem.setRotateSnapped(false);
                selectedItem.rotate(selectedItem.getFreeRotation() - selectedItem.getRotation());
            }

            lastDegree = preDegree;

            // Scale if needed
            float newDistance = getDistanceTwoPoints(event.getX(), event.getY(),
                    selectedItem.getCenter()[0], selectedItem.getCenter()[1]);
            // The distance from the finger to the item centre drives the scale. The press zeroed
            // mStartDistance, so the first move only records it; after that, moving from 150 to
            // 180 pixels away scales the item by 1.2.
            if (mStartDistance != 0) {
                if (newDistance / mStartDistance > 1.0f) {
                    selectedItem.handleScale(newDistance / mStartDistance);
                } else if (selectedItem.getScaledWidth() >= 10
                        && selectedItem.getScaledHeight() >= 10) {
                    selectedItem.handleScale(newDistance / mStartDistance);
                }
            }
            mStartDistance = newDistance;
        } else if (mMode == MODE_DRAG) {
            // A drag translates by the integer finger delta since the last point, so moving from
            // (100, 100) to (112, 95) moves the item by (12, -5). Without a last point this move
            // only records one, and a text item being edited is not moved.
            if (isMoultiMove)
                return;
            isFirstIn = true;
            if (selectedItem.getLastPoint() != null) {
                isMove = true;
                if (!(selectedItem instanceof TextItem)
                        || !((TextItem) selectedItem).isEditing()) {
                    selectedItem.translate((int) event.getX()
                                    - selectedItem.getLastPoint().x,
                            (int) event.getY() - selectedItem.getLastPoint().y);
                    selectedItem.setLastPoint(new Point((int) event
                            .getX(), (int) event.getY()));
                }
            } else {
                selectedItem.setLastPoint(new Point((int) event.getX(), (int) event
                        .getY()));
            }
        }

        if(mOnlyDrawBorderForItems && selectedItem instanceof BaseItem.Callback) {
            ((BaseItem.Callback) selectedItem).onChanged();
        }
        invalidate();

        int val = 0;
        if (isTextWrap)
            val |= 1;

        if (isMove)
            val |= 2;

        if (isItemRotate)
            val |= 4;

        if (val != 0 && mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemChanged(val, selectedItem);
        }

    }

    /**
     * Moves the item to the top of the z-order while keeping every VisibilityListener item above
     * ordinary ones. A VisibilityListener item goes to index 0, ahead of others of its kind; any
     * other item goes right after all VisibilityListener items. Only this item stays selected,
     * null entries are dropped, and code 32 is reported. With [A, W, B, C], where W is a
     * VisibilityListener, bringing C forward gives [W, C, A, B] and mSelectedIndex 1.
     */
    @Override
    public synchronized void bringItemToFront(BaseItem item) {
        int j = getItemIndex(item);
        if (j == INVALID_INDEX) {
            return;
        }

        // Fixed arrays with fill counters collect the two groups in their current order. The copy
        // in temp is what gets iterated, because mvitems is cleared afterwards.
        BaseItem[] generalItems = new BaseItem[mvitems.size() + 1];
        BaseItem[] vitemsProtected = new BaseItem[mvitems.size()];
        int generalPointer = 0;
        int vitemsProtectedPointer = 0;
        BaseItem previousItem = null;
        List<BaseItem> temp = new ArrayList<BaseItem>();
        temp.addAll(mvitems);

        mSelectedIndex = 0;

        for (int i = 0, size = temp.size(); i < size; i++) {
            BaseItem tmpItem = temp.get(i);
            if (tmpItem != null) {
                if (j != i) {
                    if (tmpItem instanceof VisibilityListener) {
                        vitemsProtected[vitemsProtectedPointer++] = tmpItem;
                    } else {
                        generalItems[generalPointer++] = tmpItem;
                    }
                    tmpItem.setSelected(false);
                } else {
                    tmpItem.setSelected(true);
                    tmpItem.setAtFront(true);
                    tmpItem.setAtBack(false);
                    previousItem = tmpItem;
                }
            }
        }

        mvitems.clear();
        if (previousItem != null && previousItem instanceof VisibilityListener) {
            mSelectedIndex = 0;
            mvitems.add(previousItem);
            previousItem = null;
        }
        mvitems.addAll(Arrays.asList(Arrays.copyOf(vitemsProtected, vitemsProtectedPointer)));

        if (previousItem != null) {
            mSelectedIndex = mvitems.size();
            mvitems.add(previousItem);
        }
        mvitems.addAll(Arrays.asList(Arrays.copyOf(generalItems, generalPointer)));

        // A lone item is both the front and the back.
        if (mvitems.size() == 1) {
            mvitems.get(0).setAtBack(true);
            mvitems.get(0).setAtFront(true);
        }
        adjustItemsOrder();

        invalidate();

        if (mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemChanged(32, item);
        }
    }

    /**
     * Shows the premium dialog with fixed codes. Accepting removes a VisibilityListener item
     * without hiding the panel and asks the container for action 4099 on it; cancel and error do
     * nothing.
     */
    public void createItemPromotePremiumDialog(BaseItem baseItem) {
        PremiumDialogHelper.INSTANCE.showPremiumDialog(
                (byte) 58,
                        (byte) 99,
                        "com.pg.watermark",
                        new PremiumDialogHelper.PremiumCallback() {
                            @Override
                            public void onAccept() {
                                if(baseItem instanceof VisibilityListener){
                                    delWaterMarkItem(baseItem, false);
                                    if (mPhotoViewContainer != null) {
                                        mPhotoViewContainer.onItemAction(4099, baseItem);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, true, mActivity.getSupportFragmentManager());
    }

    /**
     * Builds the confirmation dialog for deleting an item. Yes removes the item from its type list
     * and from mvitems, clears the selection, redraws and reports the removal; No or cancel only
     * clear lock. The host activity comes from the container, so the container has to be set.
     */
    public AlertDialog createItemDeletionDialog(final BaseItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mPhotoViewContainer.getHostActivity());
        String notice = (getContext().getResources().getString(R.string.free_delete_item));
        return builder.setMessage(notice)
                .setPositiveButton(R.string.yes, (DialogInterface.OnClickListener) (dialog, which) -> {
                    // Inside the lambda, this is the PhotoView, so the removal is serialized with
                    // drawing and touch handling.
                    synchronized (this) {
                        lock = false;
                        if (item instanceof TextItem) {

                            if (item instanceof VisibilityListener) {
                                delWaterMarkItem(item, false);
                                if (mPhotoViewContainer != null) {
                                    mPhotoViewContainer.onItemAction(4099, item);
                                }
                            } else {
                                final TextItem _item = (TextItem) item;
                                // Only a type-3 background whose path lies under the text image
                                // directory has its file deleted; this runs on an io thread, and a
                                // failure is only logged.
                                String saveFileStoragePath = StickerEditLauncher.getStorageRoot(mContext) + StickerEditLauncher.getTextImageDir();
                                if (_item.getBgImageType() == 3 && _item.getBgImagePath() != null && _item.getBgImagePath().startsWith(saveFileStoragePath)) {
                                    Completable.create((CompletableOnSubscribe) emitter -> {
                                        try {
                                            File file = new File(_item.getBgImagePath());
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            emitter.onComplete();
                                        } catch (Exception ignored) {
                                            Logger.d("Failed to delete file!");
                                        }
                                    }).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                        }
                                    });
                                }

                                mTextItems.remove(_item);
                            }

                            setSelectedIndex(INVALID_INDEX,1207);
                            mPhotoViewContainer.hideEditPanel();
                        } else if (item instanceof StickerItem) {

                            mPhotoViewContainer.hideEditPanel();
                            mDecoItems.remove(item);
                            StickerRepository.getInstance().removeSticker((StickerItem) item);

                        } else if (item instanceof PicItem) {

                            // Removing a photo or a grid cell passes its image info to the
                            // container as action 6.
                            ImageInfo imgItem = ((PicItem) item).imageItem;
                            // notify photooped container the bound (ImageInfo)
                            // changed
                            mPicItems.remove(item);
                            if (mPhotoViewContainer != null) {
                                mPhotoViewContainer.onItemAction(6, imgItem);
                            }
                        } else if(item instanceof VisibilityListener) {
                            delWaterMarkItem(item, false);
                            if (mPhotoViewContainer != null) {
                                mPhotoViewContainer.onItemAction(4099, item);
                            }
                        } else if (item instanceof CustomGridItem) {
                            ImageInfo imgItem = ((CustomGridItem) item).getImageItem();
                            customGridItems.remove(item);
                            if (mPhotoViewContainer != null) {
                                mPhotoViewContainer.onItemAction(6, imgItem);
                            }
                        }
                        // Every branch ends here, so mvitems loses the item whatever its type.
                        mvitems.remove(item);
                        setSelectedIndex(INVALID_INDEX,1264);

                        invalidate();

                        if (mPhotoViewChangeNotifier != null) {
                            mPhotoViewChangeNotifier.onItemRemoved(item);
                        }
                    }
                }).setNegativeButton(R.string.no, (DialogInterface.OnClickListener) (dialog, which) ->
                lock = false).setOnCancelListener((DialogInterface.OnCancelListener) dialog -> lock = false).create();
    }

    /**
     * Logs each selection change together with the given tag number and the item count, then
     * stores the index.
     */
    private void setSelectedIndex(int selectIndex,int line) {
        StringBuilder sb = new StringBuilder();
        sb.append("setSelectedIndex  to " + selectIndex + " at LINE #" + line + ", ");

        sb.append("items.size = " + (mvitems == null ? "NULL" : mvitems.size()));
        AppLogger.log(sb.toString());
        mSelectedIndex = selectIndex;
    }

    /**
     * Yes unlocks the item, clears lock, sends the container action 4098 and redraws; No or cancel
     * only clear lock.
     */
    public AlertDialog createItemUnlockDialog(final BaseItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        String notice = (getContext().getResources().getString(R.string.unlock_dialog_tip));
        return builder.setMessage(notice)
                .setPositiveButton(R.string.yes, (DialogInterface.OnClickListener) (dialog, which) -> {
                    item.setLocked(false);
                    lock = false;
                    if(mPhotoViewContainer != null) {
                        mPhotoViewContainer.onItemAction(4098, item);
                    }
                    invalidate();

                }).setNegativeButton(R.string.no, (DialogInterface.OnClickListener) (dialog, which) ->
                lock = false).setOnCancelListener((DialogInterface.OnCancelListener) dialog -> lock = false).create();
    }

    /**
     * Selects the item without moving it. Its flags record whether it sits at index 0 (front), at
     * the last index (back) or in between, every other item is unselected, and code 32 is
     * reported. If the entry at the item's index is null, the method returns early with
     * mSelectedIndex already set.
     */
    public synchronized void bringItemToSelect(BaseItem item) {
        int j = getItemIndex(item);
        if (j == INVALID_INDEX) {
            return;
        }
        List<BaseItem> temp = new ArrayList<BaseItem>();
        BaseItem[] temp1 = new BaseItem[mvitems.size()];
        temp.addAll(mvitems);

        mSelectedIndex = j;

        for (int i = 0; i < temp.size(); i++) {
            if (i == j) {
                if (temp.get(i) == null) {
                    return;
                }
                if (i == 0) {
                    temp.get(i).setAtBack(false);
                    temp.get(i).setAtFront(true);
                } else if (i == temp.size() - 1) {
                    temp.get(i).setAtBack(true);
                    temp.get(i).setAtFront(false);
                } else {
                    temp.get(i).setAtBack(false);
                    temp.get(i).setAtFront(false);
                }
                temp.get(i).setSelected(true);
            } else {
                if (temp.get(i) != null) {
                    temp.get(i).setSelected(false);
                }
            }
            temp1[i] = temp.get(i);
        }

        if (temp1.length == 1) {
            temp1[0].setAtBack(true);
            temp1[0].setAtFront(true);
        }

        mvitems.clear();
        mvitems.addAll(Arrays.asList(temp1));
        adjustItemsOrder();

        invalidate();

        if (mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemChanged(32, item);
        }

    }

    /**
     * Moves the item to the last index, which onDraw paints first, so it ends up under all the
     * others, and the items after it shift up by one. [A, B, C] with A sent back becomes [B, C, A]
     * with mSelectedIndex 2.
     */
    public synchronized void bringItemToBack(BaseItem item) {
        int j = getItemIndex(item);
        if (j == INVALID_INDEX) {
            return;
        }
        List<BaseItem> temp = new ArrayList<BaseItem>();
        BaseItem[] temp1 = new BaseItem[mvitems.size()];
        temp.addAll(mvitems);

        mSelectedIndex = mvitems.size() - 1;

        for (int i = 0; i < temp.size(); i++) {
            if (i < j) {
                temp1[i] = temp.get(i);
                temp.get(i).setSelected(false);
            } else if (i > j) {
                temp1[i - 1] = temp.get(i);
                temp.get(i).setSelected(false);
            } else {
                temp1[temp.size() - 1] = temp.get(i);
                temp.get(i).setSelected(true);
                temp.get(i).setAtBack(true);
                temp.get(i).setAtFront(false);
            }
        }
        if (temp1.length == 1) {
            temp1[0].setAtBack(true);
            temp1[0].setAtFront(true);
        }
        mvitems.clear();
        mvitems.addAll(Arrays.asList(temp1));
        adjustItemsOrder();

        invalidate();

        if (mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemChanged(32, item);
        }
    }

    private float getDistanceTwoPoints(float x1, float y1, float x2, float y2) {
        float offsetX = x1 - x2;
        float offsetY = y1 - y2;
        return (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    /**
     * Returns the top-left corner that centres the lock bitmap on the given point: a 96-pixel icon
     * at (300, 200) gives (252, 152).
     */
    private float[] generateTouchPoint3(BaseItem bitem, float center_x,
                                        float center_y) {
        return new float[]{center_x - getItemLockButton().getWidth() / 2,
                center_y - getItemLockButton().getHeight() / 2};
    }

    /**
     * Graphics are released on detach only when mClearOnDeatch is set. The button getters decode a
     * recycled bitmap again, so a reattached view still draws its buttons.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mClearOnDeatch) {
            // clear the graphic resources
            recycleItems();

            recycleBitmap(textDelButton);
            recycleBitmap(textRotateButton);
            recycleBitmap(textFlipButton);
            recycleBitmap(itemLockButton);
            recycleBitmap(textEditButton);
            recycleBitmap(textCopyButton);
            recycleBitmap(textSlideButton);
            recycleBitmap(watermarkTextEditButton);

            clearResizePoint();
        }
    }

    /**
     * When the index is inside the list, unselects the item there, clears the index and redraws;
     * an out-of-range index is left as it is.
     */
    @Override
    public void clearSelectedStatus() {
        if (mvitems.size() > 0) {
            int selectIdx = mSelectedIndex;
            if (selectIdx != INVALID_INDEX && selectIdx < mvitems.size()) {
                mvitems.get(selectIdx).setSelected(false);
                setSelectedIndex(INVALID_INDEX,1472);

                invalidate();
            }
        }
    }

    /**
     * Clears the index without unselecting the item and without redrawing.
     */
    public void cleanSelectedIndex() {
        this.mSelectedIndex = -1;
    }

    /**
     * True when any text item reports itself highlighted; every entry of mTextItems is cast to
     * TextItem.
     */
    public boolean isHighLighted() {
        if (!hasTextItem())
            return false;

        for (BaseItem item : mTextItems) {
            if (((TextItem) item).isHighlighted()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasTextItem() {
        return mTextItems != null && !mTextItems.isEmpty();
    }

    @Override
    public int getTextItemSize() {
        return mTextItems == null ? 0 : mTextItems.size();
    }

    /**
     * Counts text items that have a text path; every entry is cast to TextItem.
     */
    public int getTextItemWithPathCount() {
        int count = 0;
        for (BaseItem item : mTextItems) {
            if (((TextItem) item).hasTextPath()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public boolean hasStickerItem() {
        return mDecoItems != null && !mDecoItems.isEmpty();
    }

    @Override
    public boolean hasWatermarkItem() {
        return mWatermarkItems != null && !mWatermarkItems.isEmpty();
    }

    /**
     * Returns a copy, so callers can iterate while watermarks are being removed. getItems and the
     * typed getters that take no argument return the live lists instead.
     */
    @Override
    public List<BaseItem> getWaterMarkItems() {
        if (mWatermarkItems != null) {
            return new ArrayList<>(mWatermarkItems);
        }

        return null;
    }

    /**
     * The live list; changes made through it bypass the type lists and the selection index.
     */
    @Override
    public List<BaseItem> getItems() {
        return mvitems;
    }

    public boolean itemsContains(BaseItem item) {
        if (mvitems.contains(item))
            return true;
        else
            return false;
    }

    public int getItemsSize() {
        return mvitems.size();
    }

    /**
     * An out-of-range index gives null, and a watermark with a text item is replaced by that text
     * item.
     */
    public BaseItem getItem(int index) {
        if (index >= mvitems.size() || index < 0)
            return null;

        BaseItem item = mvitems.get(index);
        if(item instanceof WatermarkItem && ((WatermarkItem) item).getTextItem() != null) {
            item = ((WatermarkItem) item).getTextItem();
        }
        return item;
    }

    public int getItemCount() {
        return mvitems.size();
    }

    public List<BaseItem> getPicItems() {
        return mPicItems;
    }

    public List<BaseItem> getCustomGridItems() {
        return customGridItems;
    }

    @Override
    public List<BaseItem> getTextItems() {
        return mTextItems;
    }

    public synchronized int getTextItemIndex(TextItem item) {
        for (int i = 0; i < mTextItems.size(); i++) {
            if (mTextItems.get(i) == item)
                return i;
        }

        return INVALID_INDEX;
    }

    public int getDecoItemsSize() {
        return mDecoItems.size();
    }

    /**
     * Returns null when the index is unset or out of range, or when the item at that index is not
     * flagged selected. A watermark with a text item yields the text item, and the text item's own
     * flag is the one checked. Every call is logged.
     */
    @Override
    public synchronized BaseItem getSelectedItem() {
        if (mSelectedIndex == INVALID_INDEX
                || mvitems.size() <= 0  || mSelectedIndex >= mvitems.size()) {
            AppLogger.log("getSelectedItem - INDEX ERROR, mSelectedIndex = " + mSelectedIndex);
            return null;
        }
        BaseItem item = mvitems.get(mSelectedIndex);
        AppLogger.log("getSelectedItem - " + (item == null ? "item is null" : ("item.isSelected = " + item.isSelected())));
        if(item instanceof WatermarkItem && ((WatermarkItem) item).getTextItem() != null) {
            item = ((WatermarkItem) item).getTextItem();
        }
        return (item == null || !item.isSelected()) ? null : item;
    }

    /**
     * Calls refresh on every non-null item; runs before the lists are cleared and when the view
     * detaches.
     */
    private synchronized void recycleItems() {
        for (BaseItem item : mvitems) {
            if (item != null) {
                item.refresh();
            }
        }
    }

    /**
     * Empties every list and leaves mSelectedIndex as it was.
     */
    public synchronized void delAllItems() {
        recycleItems();
        mvitems.clear();
        mPicItems.clear();
        customGridItems.clear();
        mTextItems.clear();
        mDecoItems.clear();
        mWatermarkItems.clear();
    }

    private synchronized void recycleDecoItems() {
        for (BaseItem item : mDecoItems) {
            item.refresh();
        }
    }

    /**
     * Refreshes and removes every sticker and clears the selection index; the change listener is
     * not told.
     */
    @Override
    public synchronized void delDecoItems() {
        mSelectedIndex = INVALID_INDEX;
        recycleDecoItems();
        mvitems.removeAll(mDecoItems);
        mDecoItems.clear();
    }

    public synchronized void delPicItems() {
        mSelectedIndex = INVALID_INDEX;
        mvitems.removeAll(mPicItems);
        mPicItems.clear();
    }

    /**
     * Removes every watermark-list entry and reports each removal. The selection index is cleared
     * when it points at a WatermarkItem; otherwise it drops by the number of WatermarkItems before
     * it. With [W1, A, W2, B] and B selected at 3, both watermarks come before it, so B ends up at
     * index 1.
     */
    public synchronized void delWaterMarkItems() {
        if (mvitems.size() == 0) {
            mSelectedIndex = -1;
        } else if (mSelectedIndex != -1) {// still has item, need to re-set selectedIndex
            if (mvitems.get(mSelectedIndex) instanceof WatermarkItem) {
                mSelectedIndex = -1;
            } else {
                int cnt = 0;
                for (int i = 0; i < mvitems.size(); i++) {
                    if (mvitems.get(i) instanceof WatermarkItem && i < mSelectedIndex)
                        cnt++;
                }
                mSelectedIndex -= cnt;
            }
        }

        mvitems.removeAll(mWatermarkItems);

        if (mPhotoViewChangeNotifier != null) {
            for (BaseItem item : mWatermarkItems) {
                mPhotoViewChangeNotifier.onItemRemoved(item);
            }
        }
        mWatermarkItems.clear();
    }

    private synchronized void recycleTextItems() {
        for (BaseItem item : mTextItems) {
            item.refresh();
        }
    }

    /**
     * Removes the custom grid cells and clears the selection index; no listener is told.
     */
    public synchronized void delCustomGridItems() {
        mSelectedIndex = INVALID_INDEX;
        mvitems.removeAll(customGridItems);
        customGridItems.clear();
    }

    /**
     * Refreshes, removes and reports each text item; mSelectedIndex is not changed.
     */
    public synchronized void delTextItems() {
        recycleTextItems();

        mvitems.removeAll(mTextItems);

        if (mPhotoViewChangeNotifier != null) {
            for (BaseItem item : mTextItems) {
                mPhotoViewChangeNotifier.onItemRemoved(item);
            }
        }
        mTextItems.clear();
    }

    @Override
    public List<BaseItem> getDecoItems() {
        return mDecoItems;
    }

    /**
     * Type markers are compared by identity with their INSTANCE objects, and any other type counts
     * as 0.
     */
    @Override
    public int getItemsCount(ItemType itemType) {

        if (itemType == ItemType.Sticker.INSTANCE) {

            return mDecoItems.size();

        } else if (itemType == ItemType.Text.INSTANCE) {

            return mTextItems.size();

        } else if (itemType == ItemType.Photo.INSTANCE) {

            return mPicItems.size();

        } else if (itemType == ItemType.CustomGrid.INSTANCE) {

            return customGridItems.size();

        } else if (itemType == ItemType.Watermark.INSTANCE) {

            return mWatermarkItems.size();

        }
        return 0;

    }

    /**
     * Returns copies of the type lists; an unknown type gives null rather than an empty list.
     */
    @Override
    public ArrayList<BaseItem> getItems(ItemType itemType) {

        if (itemType == ItemType.Sticker.INSTANCE) {

            return new ArrayList<BaseItem>(mDecoItems);

        } else if (itemType == ItemType.Text.INSTANCE) {

            return new ArrayList<BaseItem>(mTextItems);

        } else if (itemType == ItemType.Photo.INSTANCE) {

            return new ArrayList<BaseItem>(mPicItems);

        } else if (itemType == ItemType.CustomGrid.INSTANCE) {

            return new ArrayList<BaseItem>(customGridItems);

        } else if (itemType == ItemType.Watermark.INSTANCE) {

            return new ArrayList<BaseItem>(mWatermarkItems);

        }

        return null;

    }

    @Override
    public void doItemChange(int notifyCode, BaseItem item) {
        if (mPhotoViewChangeNotifier != null)
            mPhotoViewChangeNotifier.onItemChanged(notifyCode, item);
    }

    public int getDecoItemsCount() {
        return mDecoItems.size();
    }

    /**
     * Removes every sticker whose url matches, ignoring case; a null url does nothing. Entries of
     * the sticker list are cast to StickerItem.
     */
    @Override
    public synchronized void delStickerItem(String decoUrl) {
        if (decoUrl == null) {
            return;
        }

        List<BaseItem> toDeletedDecoItems = new ArrayList<>();
        for (BaseItem decoItm : mDecoItems) {
            if (decoUrl.equalsIgnoreCase(((StickerItem) decoItm).url))
                toDeletedDecoItems.add(decoItm);
        }

        mvitems.removeAll(toDeletedDecoItems);
        mDecoItems.removeAll(toDeletedDecoItems);
    }

    /**
     * Removing an unselected item that sits before the selection lowers mSelectedIndex by one so
     * it still names the same item: [A, W, B] with B selected at 2 becomes [A, B] with index 1.
     * Removing a selected item clears the selection and, when asked, hides the panel. The removal
     * is not reported.
     */
    public synchronized void delWaterMarkItem(BaseItem baseItem, Boolean isNeedClearSelectStatus) {

        if (baseItem.isSelected()) {
            baseItem.setSelected(false);
            mSelectedIndex = -1;
            if (mPhotoViewContainer != null && isNeedClearSelectStatus)
                mPhotoViewContainer.hideEditPanel();
        } else {
            if (mSelectedIndex != -1) {
                int index = getItemIndex(baseItem);
                if (index >= 0 && index < mSelectedIndex)
                    mSelectedIndex--;

            }
        }
        mWatermarkItems.remove(baseItem);
        mvitems.remove(baseItem);

        invalidate();
    }


    /**
     * Uses the same index bookkeeping as delWaterMarkItem, but this one reports the removal to the
     * change notifier.
     */
    @Override
    public synchronized void delTextItem(TextItem item, boolean bHiden) {

        if (item.isSelected()) {
            item.setSelected(false);
            mSelectedIndex = -1;
            if (mPhotoViewContainer != null && bHiden)
                mPhotoViewContainer.hideEditPanel();
        } else {
            if (mSelectedIndex != -1) {
                int index = getItemIndex(item);
                if (index >= 0 && index < mSelectedIndex) {
                    mSelectedIndex--;
                }
            }
        }

        mTextItems.remove((item));
        mvitems.remove((item));

        invalidate();

        if (mPhotoViewChangeNotifier != null) {
            mPhotoViewChangeNotifier.onItemRemoved(item);
        }

    }


    public int getFreePicSelectId() {
        return freePicSelectedId;
    }

    public int getSelectId() {
        return mSelectedIndex;
    }

    public void setSelectId(int id) {
        mSelectedIndex = id;
    }

    //***************************Grid Resize Code*******************************
    private ResizePoint currentResizePoint;
    /**
     * Grid resize state. The grid view is either a GridView2 or a GridVideoView, and the parent
     * and grid margins convert grid percentages into view pixels.
     */
    private GridView2 gridView;
    private GridVideoView gridVideoView;
    private RelativeLayout layout;
    private int parentWidth, parentHeight, parentLeft, parentTop, gridViewLeft, gridViewTop;
    /**
     * Set when a down hit a tool button, so the up that ends that gesture does not clear the
     * selection.
     */
    private boolean isToolBtn = false;
    private View mTargetView;
    //抖动动画处理
    private class BreathTask extends TimerTask {
        /**
         * Scale steps for the breathing handle. frameIndex starts at 4 (1.1), walks up to 1.3,
         * then down to 0.7 and back again, turning at each end without repeating it: 1.1, 1.2,
         * 1.3, 1.2, 1.1 … 0.7, 0.8.
         */
        float[] sizes ={0.7F,0.8F,0.9F,1.0F,1.1F,1.2F,1.3F};
        int frameIndex = 4;
        ResizePoint resizePoint;
        boolean slightlyToUp = true;
        @Override
        public void run() {
            // Runs on the Timer thread, so the redraw is requested with postInvalidate; with no
            // handle set, the task cancels itself.
            if(resizePoint != null) {
                resizePoint.setScale(sizes[frameIndex]);
            } else {
                cancel();
            }
            if(slightlyToUp) {
                frameIndex ++;
            } else {
                frameIndex --;
            }

            // bounce back at both ends of the size table
            if(frameIndex == sizes.length) {
                slightlyToUp = false;
                frameIndex -= 2;
            } else if(frameIndex < 0) {
                slightlyToUp = true;
                frameIndex = 1;
            }
            PhotoView.this.postInvalidate();
        }
    }
    /**
     * Places the four grid handles (up, right, down, left) at the midpoints of the selected cell's
     * inner edges. With draw true, the target view and layout are stored and handle positions
     * reset; with draw false, only positions are recomputed. The handles are created once and need
     * an activity and an ItemCallback, and a handle whose outer edge lies on the grid border is
     * hidden.
     */
    public void drawResizePoint(View mTargetView, RelativeLayout layout, boolean draw) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        parentLeft = params.leftMargin;
        parentTop = params.topMargin;
        parentWidth = params.width;
        parentHeight = params.height;

        if (draw) {
            stopDrawResizePoint = false;
            this.mTargetView = mTargetView;
            gridView = null;
            gridVideoView = null;
            if(this.mTargetView != null && this.mTargetView instanceof GridView2) {
                gridView = (GridView2) this.mTargetView;
            } else if(this.mTargetView != null && this.mTargetView instanceof GridVideoView) {
                gridVideoView = (GridVideoView) this.mTargetView;
            }
            this.layout = layout;
        }
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mTargetView.getLayoutParams();
        gridViewLeft = params1.leftMargin;
        gridViewTop = params1.topMargin;
        // Inner margins stored in ImageContainer as percentages of the parent size, converted to
        // pixels.
        float w = ImageContainer.getInstance().getX_inner() / 100.0f * parentWidth;
        float h = ImageContainer.getInstance().getY_inner() / 100.0f * parentHeight;

        if (mActivity != null && mPhotoLoaderOperator != null && gridResizePointList.size() == 0) {
            gridResizePointList.add(new ResizePoint(mActivity, mPhotoLoaderOperator, 0));
            gridResizePointList.add(new ResizePoint(mActivity, mPhotoLoaderOperator, 1));
            gridResizePointList.add(new ResizePoint(mActivity, mPhotoLoaderOperator, 2));
            gridResizePointList.add(new ResizePoint(mActivity, mPhotoLoaderOperator, 3));
        }

        GridCell gridCell = null;
        if(gridView != null) {
            gridCell = gridView.gridCell;
        } else if(gridVideoView != null) {
            gridCell = gridVideoView.layout;
        }
        if(gridCell == null) {
            return;
        }
        //根据选中的cell 的位置设置每一个grid resize point;

        PointF ltp = gridCell.innerPoints.get(0);
        PointF rtp = gridCell.innerPoints.get(1);
        PointF rbp = gridCell.innerPoints.get(2);
        PointF lbp = gridCell.innerPoints.get(3);

        PointF ltpOuter = gridCell.outerPoints.get(0);
        PointF rtpOuter = gridCell.outerPoints.get(1);
        PointF rbpOuter = gridCell.outerPoints.get(2);
        PointF lbpOuter = gridCell.outerPoints.get(3);

        //上点
        ResizePoint resizePointUp = gridResizePointList.get(0);
        resizePointUp.setEdgePoints(ltpOuter, rtpOuter);
        resizePointUp.setParentBounds(parentWidth, parentHeight, parentLeft, parentTop);
        resizePointUp.setInnerMargin(w, h);
        // Grid coordinates run from 0 to 100, so an outer edge at y 0 is the top border and gets
        // no handle; the other three sides test x 100, y 100 and x 0.
        if (ltpOuter.y <= 0 || rtpOuter.y <= 0) {
            resizePointUp.visible = false;
        } else {
            resizePointUp.visible = true;
            setResizePointPosition(ltp, rtp, resizePointUp, draw);
        }
        //右点
        ResizePoint resizePointRight = gridResizePointList.get(1);
        resizePointRight.setEdgePoints(rtpOuter, rbpOuter);
        resizePointRight.setParentBounds(parentWidth, parentHeight, parentLeft, parentTop);
        resizePointRight.setInnerMargin(w, h);
        if (rtpOuter.x >= 100 || rbpOuter.x >= 100) {
            resizePointRight.visible = false;
        } else {
            resizePointRight.visible = true;
            setResizePointPosition(rtp, rbp, resizePointRight, draw);
        }
        //下点
        ResizePoint resizePointDown = gridResizePointList.get(2);
        resizePointDown.setEdgePoints(lbpOuter, rbpOuter);
        resizePointDown.setParentBounds(parentWidth, parentHeight, parentLeft, parentTop);
        resizePointDown.setInnerMargin(w, h);
        if (lbpOuter.y >= 100 || rbpOuter.y >= 100) {
    		resizePointDown.visible = false;
    	} else {
            resizePointDown.visible = true;
            setResizePointPosition(lbp, rbp, resizePointDown, draw);
        }
        //左点
    	ResizePoint resizePointLeft = gridResizePointList.get(3);
    	resizePointLeft.setEdgePoints(ltpOuter, lbpOuter);
    	resizePointLeft.setParentBounds(parentWidth, parentHeight, parentLeft, parentTop);
        resizePointLeft.setInnerMargin(w, h);
        if (ltpOuter.x <= 0 || lbpOuter.x <= 0) {
    		resizePointLeft.visible = false;
    	} else {
            resizePointLeft.visible = true;
            setResizePointPosition(ltp, lbp, resizePointLeft, draw);
        }
    	this.invalidate();
    }

    /**
     * Converts the midpoint of an inner edge from grid percent to pixels in this view, shifted one
     * unit up and left except when AppState.operationMode is 4. The edge (20, 40)-(60, 40) in a
     * 1000 by 800 parent at left 10, top 20, with zero grid margins, gives x 39 and y 39 and a
     * position of (400, 332).
     */
    private void setResizePointPosition(PointF leftTop, PointF rightTop, ResizePoint resizePointLeft, boolean resetPosition) {
        float errorOffset = 1;
        if(AppState.operationMode == 4) {
            errorOffset = 0;
        }
        float x = (leftTop.x + rightTop.x) / 2 - errorOffset;
        float y = (leftTop.y + rightTop.y) / 2 - errorOffset;
        float xRatio = x / 100;
        xRatio = parentLeft + gridViewLeft + xRatio * parentWidth;
        float yRatio = y/100;
        yRatio = parentTop + gridViewTop + yRatio * parentHeight;
        resizePointLeft.setPosition(xRatio, yRatio, resetPosition);
    }

    /**
     * Hides all handles and stops the animation. With stopDraw, handle dragging is also refused
     * until drawResizePoint is called with draw true.
     */
    public void hideResizePoint(boolean stopDraw) {
        for(ResizePoint resizePoint : gridResizePointList) {
            resizePoint.visible = false;
        }
        if(breathTimer != null) {
            breathTimer.cancel();
            breathTimer = null;
        }
        if(stopDraw) {
            stopDrawResizePoint = true;
            this.invalidate();
        }
    }

    /**
     * Recycles and drops the handles, so the next drawResizePoint creates new ones.
     */
    public void clearResizePoint() {
        for(ResizePoint resizePoint : gridResizePointList) {
            resizePoint.recycle();
        }
        if(breathTimer != null) {
            breathTimer.cancel();
            breathTimer = null;
        }
        gridResizePointList.clear();
    }
    /**
     * Always holds either no handles or four, in the order up, right, down, left; it is
     * initialised before init runs.
     */
    private List<ResizePoint> gridResizePointList = new ArrayList<>();
    /**
     * Starts the breathing animation on the first visible handle only, replacing any running
     * timer. The first frame comes after 600 ms and then one every 200 ms, or every 300 ms on API
     * level ICE_CREAM_SANDWICH.
     */
    public void showNewResize() {
        for(ResizePoint resizePoint : gridResizePointList) {
            if (!resizePoint.visible)
                continue;

            if(breathTimer != null) {
                breathTimer.cancel();
                breathTimer = null;
            }
            breathTimer = new Timer();
            int period = 200;
            if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                period = 300;
            }

            BreathTask breathTask = new BreathTask();
            breathTask.resizePoint = resizePoint;

            breathTimer.schedule(breathTask, 600, period);
            break;
        }
    }

    /**
     * Set by hideResizePoint(true) to stop handle dragging, and cleared by drawResizePoint with
     * draw true.
     */
    private boolean stopDrawResizePoint = false;

    /**
     * Rescales the positions of the items
     * after the size of the preview is changed.
     */
    @Override
    public synchronized void updateItemTranslationTo(int newWidth, int newHeight) {
        // Text items are rescaled per axis by the ratio of new to old canvas size, so a centre of
        // (250, 100) on a 500 by 500 canvas becomes (500, 160) at 1000 by 800. Their scale is
        // multiplied the same way, and any background info saved in ImageContainer for their index
        // is reapplied before relayout. Stickers and watermarks only have their centres rescaled,
        // which is skipped when the old size is not positive. The saved background info is cleared
        // at the end.
        if (mvitems == null || mvitems.size() == 0)
            return;

        BaseItem item;
        float centerx, centery;
        float sx, sy;
        float newCenterx, newCentery;
        for (int i = 0; i < mvitems.size(); i++) {
            // getItem swaps in the text item of a watermark, so such a watermark is handled by the
            // text branch.
            item = getItem(i);
            if (item instanceof TextItem) {
                TextItem ti = (TextItem) item;
                centerx = ti.getCenterX();
                centery = ti.getCenterY();

                sx = newWidth / (float) ti.getCanvasWidth();
                sy = newHeight / (float) ti.getCanvasHeight();

                newCenterx = centerx * sx;
                newCentery = centery * sy;

                ti.setCanvasWidth(newWidth);
                ti.setCanvasHeight(newHeight);

                if (ImageContainer.getInstance().getTextItemBackgroundInfo(i) != null) {
                    ImageContainer.TextBackgroundInfo info = ImageContainer.getInstance().getTextItemBackgroundInfo(i);
                    if (!info.enabled) {
                        ti.resetBackground();
                    } else if (info.path != null) {
                        ti.setImageBg(info.path, info.type, 0, null);
                    } else {
                        ti.setBgColor(info.color);
                    }
                }
                ti.rebuildLayout();

                // The text is moved back to the origin before setTransform places it at the new
                // centre with the scaled size.
                ti.translate(-centerx, -centery);
                ti.setTransform(ti.getScale() * sx, ti.getScale() * sy, ti.getRotation(), newCenterx, newCentery);

                ((TextItem) item).updateLayout();
            } else if (item instanceof StickerItem) {
                StickerItem sticker = ((StickerItem) item);
                if (sticker.getCanvasWidth() > 0 && sticker.getCanvasHeight() > 0) {
                    sticker.setCenterX(sticker.getCenterX() * (newWidth / (float) sticker.getCanvasWidth()));
                    sticker.setCenterY(sticker.getCenterY() * (newHeight / (float) sticker.getCanvasHeight()));
                }
                sticker.setCanvasWidth(newWidth);
                sticker.setCanvasHeight(newHeight);
                sticker.updateMatrix();
            } else if (item instanceof WatermarkItem) {
                WatermarkItem waterMarkItem = ((WatermarkItem) item);
                if (waterMarkItem.getCanvasWidth() > 0 && waterMarkItem.getCanvasHeight() > 0) {
                    waterMarkItem.setCenterX(waterMarkItem.getCenterX() * (newWidth / (float) waterMarkItem.getCanvasWidth()));
                    waterMarkItem.setCenterY(waterMarkItem.getCenterY() * (newHeight / (float) waterMarkItem.getCanvasHeight()));
                }
                waterMarkItem.setCanvasWidth(newWidth);
                waterMarkItem.setCanvasHeight(newHeight);
                waterMarkItem.applyVisibility(false);
            }

            if(item instanceof BaseItem.Callback) {
                ((BaseItem.Callback) item).onChanged();
            }
        }
        ImageContainer.getInstance().clearTextItemBackgroundInfo();
    }

    /**
     * Returns the wrap drag distance along the text's own horizontal axis. Rotations above 180 are
     * shifted down by 360; within 45 degrees of 0 the change in x counts, near 180 the reversed
     * change in x, between 45 and 135 the change in y, and otherwise the reversed change in y. A
     * text at 90 degrees dragged from y 300 to y 340 gives 40.
     */
    private float getDistance(MotionEvent event, BaseItem selectedItem) {
        float result = 0;
        float controllRotate = selectedItem.getRotation() % 360;
        if (controllRotate > 180) {
            controllRotate -= 360;
        }

        if (controllRotate >= -45
                && controllRotate <= 45) {
            result = event.getX() - textWrapingPoint.x;
        } else if (controllRotate >= 135 || controllRotate <= -135) {
            result = textWrapingPoint.x - event.getX();
        } else if (controllRotate > 45 && controllRotate < 135) {
            result = event.getY() - textWrapingPoint.y;
        } else {
            result = textWrapingPoint.y - event.getY();
        }

        return result;
    }

    /**
     * Each button bitmap is decoded lazily and scaled to a DP32TOPX square, with the full-size
     * decode recycled. It is decoded again after onDetachedFromWindow has recycled it.
     */
    private Bitmap getTextDelButton() {
        if (textDelButton == null || textDelButton.isRecycled()) {
            textDelButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_cancel_r);
            textDelButton = ThumbnailUtils.extractThumbnail(textDelButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return textDelButton;
    }

    private Bitmap getTextRotateButton() {
        if (textRotateButton == null || textRotateButton.isRecycled()) {
            textRotateButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gallevio_imagelib_icon_move_r);
            textRotateButton = ThumbnailUtils.extractThumbnail(textRotateButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return textRotateButton;
    }

    private Bitmap getTextFlipButton() {
        if (textFlipButton == null || textFlipButton.isRecycled()) {
            textFlipButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sticker_flip);
            textFlipButton = ThumbnailUtils.extractThumbnail(textFlipButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return textFlipButton;
    }

    public Bitmap getTextEditButton() {
        if (textEditButton == null || textEditButton.isRecycled()) {
            textEditButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_edit);
            textEditButton = ThumbnailUtils.extractThumbnail(textEditButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return textEditButton;
    }

    public Bitmap getTextCopyButton() {
        if (textCopyButton == null || textCopyButton.isRecycled()) {
            textCopyButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_copy2);
            textCopyButton = ThumbnailUtils.extractThumbnail(textCopyButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return textCopyButton;
    }

    /**
     * Unlike the other buttons, the slide bitmap keeps its decoded size, and drawItem centres it
     * using that size.
     */
    public Bitmap getTextSlideButton() {
        if (textSlideButton == null || textSlideButton.isRecycled()) {
            textSlideButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_slide);
        }
        return textSlideButton;
    }

    private Bitmap getItemLockButton() {
        if (itemLockButton == null || itemLockButton.isRecycled()) {
            itemLockButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_lock_r);
            itemLockButton = ThumbnailUtils.extractThumbnail(itemLockButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return itemLockButton;
    }

    private Bitmap getWatermarkTextEditButton() {
        if (watermarkTextEditButton == null || watermarkTextEditButton.isRecycled()) {
            watermarkTextEditButton = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_watermark_edit);
            watermarkTextEditButton = ThumbnailUtils.extractThumbnail(watermarkTextEditButton, DP32TOPX, DP32TOPX, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return watermarkTextEditButton;
    }

    /**
     * Recycles only a bitmap that is not yet recycled, so repeated detaches do not recycle twice.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled())
            bmp.recycle();
    }

    /**
     * Looks the item up through List.indexOf and returns -1 (INVALID_INDEX) when it is absent.
     */
    private int getItemIndex(BaseItem item) {
        return mvitems.indexOf(item);
    }

    @Override
    public PhotoView getPhotoView() {
        return this;
    }
}
