package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravonex.app.release.editable.EditableItem;

/**
 * A text layer on the canvas: its text, text/stroke/background colours, and its background
 * (a colour, a pattern from the local catalogue, or an image file) with a corner radius.
 */
public class TextItem extends BaseItem implements EditableItem {

    private String text;
    private int textColor = 0xFFFFFFFF;
    private int textBackgroundColor = 0;

    /** Background colour; 0 means none. */
    private int bgColor = 0;
    private Bitmap bgBitmap;
    private int bgRadius = 0;
    private boolean bgTypeOne = false;
    private int patternIndex = -1;
    private int patternItemIndex = -1;
    private String bgImagePath;
    private int bgImageType;
    private int bgValueType;
    private String bgProductId;

    /** Font kind (1 downloaded, 2 built in) and download status (100 done) of the text's font. */
    public int fontType;
    public int fontStatus;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextItem(Context context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextBackgroundColor(int color) {
        this.textBackgroundColor = color;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    /** The three colours of the text: text, stroke and background. */
    public int[] getColorInfo() {
        return new int[]{textColor, getStrokeColor(), textBackgroundColor};
    }

    public int getBgColor() {
        return bgColor;
    }

    /** A colour background replaces a pattern or image background. */
    public void setBgColor(int color) {
        this.bgColor = color;
        this.bgBitmap = null;
        this.patternIndex = -1;
        this.bgImagePath = null;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bitmap) {
        this.bgBitmap = bitmap;
    }

    public int getBgRadius() {
        return bgRadius;
    }

    public void setBgRadius(int radius) {
        this.bgRadius = radius;
    }

    public boolean isBgTypeOne() {
        return bgTypeOne;
    }

    public void setBgTypeOne(boolean bgTypeOne) {
        this.bgTypeOne = bgTypeOne;
    }

    /** Clears every kind of background. */
    public void resetBackground() {
        bgColor = 0;
        bgBitmap = null;
        patternIndex = -1;
        patternItemIndex = -1;
        bgImagePath = null;
    }

    /** Makes the stored background the visible one again. */
    public void applyBackground() {
        refreshBg();
    }

    /** A solid or gradient entry of the local catalogue: its pattern index and item index. */
    public void setPatternBg(int patternIndex, int itemIndex) {
        this.patternIndex = patternIndex;
        this.patternItemIndex = itemIndex;
        this.bgImagePath = null;
        this.bgBitmap = null;
    }

    /** An image background from a downloaded pack. */
    public void setImageBg(String path, int bgType, int valueType, String productId) {
        this.bgImagePath = path;
        this.bgImageType = bgType;
        this.bgValueType = valueType;
        this.bgProductId = productId;
        this.patternIndex = -1;
    }

    /** Reloads the background bitmap from the image path, if the background is an image. */
    public void refreshBg() {
        if (bgImagePath != null) {
            bgBitmap = BitmapFactory.decodeFile(bgImagePath);
        }
    }

    @Override
    public BaseItem duplicate(Context context) {
        TextItem copy = new TextItem(context, text);
        copy.textColor = textColor;
        copy.setStrokeColor(getStrokeColor());
        copy.textBackgroundColor = textBackgroundColor;
        copy.bgColor = bgColor;
        copy.bgBitmap = bgBitmap;
        copy.bgRadius = bgRadius;
        copy.bgTypeOne = bgTypeOne;
        copy.patternIndex = patternIndex;
        copy.patternItemIndex = patternItemIndex;
        copy.bgImagePath = bgImagePath;
        copy.bgImageType = bgImageType;
        copy.bgValueType = bgValueType;
        copy.bgProductId = bgProductId;
        copy.getMatrix().set(getMatrix());
        return copy;
    }

    @Override
    public void refresh() {
        refreshBg();
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        textPaint.setColor(textColor);
        float width = textPaint.measureText(text);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        RectF bounds = new RectF(0, 0, width, fm.descent - fm.ascent);
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, null, bounds, null);
        } else if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRoundRect(bounds, bgRadius, bgRadius, bgPaint);
        }
        canvas.drawText(text, 0, -fm.ascent, textPaint);
        canvas.restore();
    }

    @Override
    public boolean handleScale(float scaleFactor) {
        getMatrix().postScale(scaleFactor, scaleFactor);
        setScaleX(getScaleX() * scaleFactor);
        setScaleY(getScaleY() * scaleFactor);
        return true;
    }

    @Override
    public void release() {
        bgBitmap = null;
    }
}
