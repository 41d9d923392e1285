package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravonex.app.release.editable.EditableItem;

/**
 * A text layer on the canvas: its text, text/stroke/background colours, and its background
 * (a colour, a pattern from the local catalogue, or an image file) with a corner radius.
 */
public class TextItem extends BaseItem implements EditableItem, com.bravonex.app.release.item.EditableItem,
        com.bravonex.app.release.text.EditableItem {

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
        textPaint.setTextSize(32 * context.getResources().getDisplayMetrics().density);
    }

    // --- text panel state (alignment/spacing, curve, text path, typeface) ---
    private android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_CENTER;
    private float letterSpacing = 0f;
    private float lineSpacing = 1f;
    private int curve = 0;
    private boolean curveLocked = false;
    private String textPathName;
    private android.graphics.Path textPath;
    private float pathTextSize = 0f;
    private android.graphics.Typeface typeface;
    private String fontName;

    public android.text.Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(android.text.Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Letter spacing in ems (Paint.setLetterSpacing); refresh redraws the text with it. */
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float spacing, boolean refresh) {
        this.letterSpacing = spacing;
        textPaint.setLetterSpacing(spacing);
        if (refresh) {
            redrawPending = true;
        }
    }

    /** The text path panel's name for the letter spacing. */
    public float getLetterSpace() {
        return getLetterSpacing();
    }

    public void setLetterSpace(float spacing, boolean refresh) {
        setLetterSpacing(spacing, refresh);
    }

    /** Line spacing multiplier (1 = single). */
    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float spacing, boolean refresh) {
        this.lineSpacing = spacing;
        if (refresh) {
            redrawPending = true;
        }
    }

    /** Curve of the text, -1000..1000 (0 = straight). */
    public int getCurve() {
        return curve;
    }

    public void setCurve(int curve, boolean refresh) {
        if (curveLocked) {
            return;
        }
        this.curve = Math.max(-1000, Math.min(1000, curve));
    }

    /** A text laid on a path cannot also be curved. */
    public boolean supportsCurve() {
        return textPath == null;
    }

    public boolean isCurveLocked() {
        return curveLocked;
    }

    public void setCurveLocked(boolean locked) {
        this.curveLocked = locked;
    }

    public boolean hasTextPath() {
        return textPath != null;
    }

    public String getTextPath() {
        return textPathName;
    }

    /** Lays the text along the path (null name or path: back to a straight line). */
    public void setTextPath(String name, Object svg, android.graphics.Path path, boolean refresh) {
        this.textPathName = name;
        this.textPath = name == null ? null : path;
        if (refresh) {
            redrawPending = true; // the next draw lays the text on the path
        }
    }

    public float getPathTextSize() {
        return pathTextSize;
    }

    public void setPathTextSize(float size) {
        this.pathTextSize = size;
        if (size > 0) {
            textPaint.setTextSize(size);
            redrawPending = true;
        }
    }

    public android.graphics.Typeface getTypeface() {
        return typeface;
    }

    public String getFontName() {
        return fontName;
    }

    public void setTypeface(android.graphics.Typeface typeface) {
        setTypeface(typeface, null);
    }

    public void setTypeface(android.graphics.Typeface typeface, String fontName) {
        this.typeface = typeface;
        this.fontName = fontName;
        textPaint.setTypeface(typeface);
        this.redrawPending = true;
    }

    // --- font panel: after running out of memory the text is drawn without shadow and stroke ---
    private boolean noShadow;
    private boolean noStroke;

    public void setNoShadow(boolean noShadow) {
        this.noShadow = noShadow;
        this.redrawPending = true;
    }

    public void setNoStroke(boolean noStroke) {
        this.noStroke = noStroke;
        this.redrawPending = true;
    }
    // --- end of text panel state ---

    // --- keyboard editor and text templates ---
    private RectF originalRect;
    private boolean strokeEnabled;
    private float strokeWidth;
    private float strokeOffset;
    private int layoutMode;
    private boolean added;
    private boolean edited;
    private boolean renderFailed;
    private boolean safeMode;
    private boolean lowQuality;
    private CharSequence spans;

    /** Lays the text out and centres it on a canvas of the given size. */
    public void initPosition(int canvasWidth, int canvasHeight) {
        generateTextBitmap();
        setTransform(1f, 1f, 0f, canvasWidth / 2f, canvasHeight / 2f);
    }

    /** Measures the text box again (after its text, font or stroke changed). */
    public void refreshBounds() {
        generateTextBitmap();
    }

    /** Maps the box through the matrix again. */
    public void refreshMatrix() {
        updateBounds();
    }

    /** The box as it was placed first. */
    public RectF getOriginalRect() {
        return originalRect;
    }

    public void setOriginalRect(RectF rect) {
        this.originalRect = rect;
    }

    /** The box on the canvas now (its mapped bounds). */
    public RectF getCurrentRect() {
        RectF rect = new RectF(0, 0, getBaseWidth(), getBaseHeight());
        getMatrix().mapRect(rect);
        return rect;
    }

    public Context getItemContext() {
        return getContext();
    }

    /**
     * Applies a template's text attributes: colours and stroke (applyColors), its place on the
     * canvas (applyPosition, centre given as a ratio of the canvas) and its font (applyFont).
     */
    public void applyAttrib(Context context, com.bravonex.app.release.layout.LayoutItem attrib,
                            boolean applyColors, boolean applyPosition, boolean applyFont) {
        if (attrib == null) {
            return;
        }
        if (attrib.getText().length() > 0) {
            setText(attrib.getText());
        }
        if (attrib.getTextSize() > 0) {
            textPaint.setTextSize(attrib.getTextSize() * context.getResources().getDisplayMetrics().density);
        }
        if (applyColors) {
            setTextColor(attrib.getTextColor());
            setStrokeColor(attrib.getStrokeColor());
            setStrokeEnabled(attrib.hasStroke());
        }
        setAlignment(attrib.getLayoutAlignment());
        setLetterSpacing(attrib.getLetterSpacing(), false);
        if (attrib.getLineSpacing() > 0) {
            setLineSpacing(attrib.getLineSpacing(), false);
        }
        if (applyFont && attrib.getFontName() != null) {
            java.io.File file = new java.io.File(com.bravonex.app.release.FontManager.getInstance(context).getFontDir(),
                    attrib.getFontName() + ".ttf");
            android.graphics.Typeface face = TextTypefaceUtils.getInstance(context).getTypeface(file);
            if (face != null) {
                setTypeface(face, attrib.getFontName());
            }
        }
        generateTextBitmap();
        if (applyPosition && attrib.getCenterX() >= 0 && attrib.getCenterY() >= 0 && getCanvasWidth() > 0) {
            float scale = attrib.getScale() > 0 ? attrib.getScale() : 1f;
            setTransform(scale, scale, attrib.getRotation(),
                    attrib.getCenterX() * getCanvasWidth(), attrib.getCenterY() * getCanvasHeight());
        }
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public void setStrokeEnabled(boolean enabled) {
        this.strokeEnabled = enabled;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public float getStrokeOffset() {
        return strokeOffset;
    }

    public void setStrokeOffset(float offset) {
        this.strokeOffset = offset;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /** Renders the text again with its current style. */
    public void applyStyle() {
        generateTextBitmap();
    }

    /** The item now belongs to the canvas. */
    public void markAdded() {
        added = true;
    }

    public boolean isAdded() {
        return added;
    }

    @Override
    public String getContentText() {
        return text;
    }

    @Override
    public android.text.Layout.Alignment getLayoutAlignment() {
        return getAlignment();
    }

    @Override
    public void setLayoutAlignment(android.text.Layout.Alignment alignment) {
        if (alignment != null) {
            setAlignment(alignment);
            generateTextBitmap();
        }
    }

    @Override
    public void moveBy(float dx, float dy) {
        translate(dx, dy);
    }

    @Override
    public float getItemWidth() {
        return getBaseWidth() * Math.abs(getScaleX() == 0 ? 1 : getScaleX());
    }

    @Override
    public float getItemHeight() {
        return getBaseHeight() * Math.abs(getScaleY() == 0 ? 1 : getScaleY());
    }

    @Override
    public void updateText(String text, int wrapWidth) {
        setText(text);
        float scale = getScaleX() == 0 ? 1 : Math.abs(getScaleX());
        this.wrapWidth = wrapWidth > 0 ? wrapWidth / scale : 0;
        generateTextBitmap();
    }

    public boolean isEdited() {
        return edited;
    }

    @Override
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    @Override
    public void updateSpans(android.text.Editable text) {
        this.spans = text == null ? null : new android.text.SpannableString(text);
    }

    @Override
    public void moveCenter(android.graphics.PointF from, android.graphics.PointF to) {
        translate(to.x - from.x, to.y - from.y);
    }

    public boolean isRenderFailed() {
        return renderFailed;
    }

    @Override
    public void setRenderFailed(boolean failed) {
        this.renderFailed = failed;
    }

    @Override
    public void setSafeMode(boolean safe) {
        this.safeMode = safe;
    }

    @Override
    public void setLowQuality(boolean lowQuality) {
        this.lowQuality = lowQuality;
    }

    @Override
    public boolean canRender() {
        return !renderFailed && text != null;
    }

    @Override
    public int getFontIndex() {
        return indexOfTypeface(typeface == null ? android.graphics.Typeface.DEFAULT : typeface);
    }

    /** The typeface's row in the font panels' list (FontManager.getTypefaces), -1 when absent. */
    public int indexOfTypeface(android.graphics.Typeface face) {
        android.graphics.Typeface wanted = face == null ? android.graphics.Typeface.DEFAULT : face;
        for (java.util.Map.Entry<Integer, android.graphics.Typeface> entry
                : com.bravonex.app.release.FontManager.getInstance(getContext()).getTypefaces().entrySet()) {
            if (entry.getValue() == wanted) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** The typeface at a row of the font panels' list (FontManager.getTypefaces); the default face when there is none. */
    public android.graphics.Typeface getTypefaceAt(int index) {
        android.graphics.Typeface face = com.bravonex.app.release.FontManager.getInstance(getContext()).getTypefaces().get(index);
        return face == null ? android.graphics.Typeface.DEFAULT : face;
    }
    /** Text size in px. */
    public void setTextSize(float size) {
        if (size > 0) {
            textPaint.setTextSize(size);
        }
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }
    // --- end of keyboard editor and text templates ---

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.redrawPending = true;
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

    /** Text and placement stored for the text (a social watermark keeps them in step with itself). */
    private final com.bravonex.app.release.attrib.TextItemAttrib textAttrib = new com.bravonex.app.release.attrib.TextItemAttrib();

    @Override
    public com.bravonex.app.release.attrib.TextItemAttrib getTextAttrib() {
        return textAttrib;
    }

    @Override
    public com.bravonex.app.release.text.EditableItem copyItem(Context context) {
        return (TextItem) duplicate(context);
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
        copy.setScaleX(getScaleX());
        copy.setScaleY(getScaleY());
        copy.setRotation(getRotation());
        copy.textMatrix.set(textMatrix);
        copy.wrapWidth = wrapWidth;
        copy.savedWrapWidth = wrapWidth;
        copy.textPaint.set(textPaint);
        copy.alignment = alignment;
        copy.letterSpacing = letterSpacing;
        copy.lineSpacing = lineSpacing;
        copy.curve = curve;
        copy.textPathName = textPathName;
        copy.textPath = textPath;
        copy.pathTextSize = pathTextSize;
        copy.typeface = typeface;
        copy.fontName = fontName;
        copy.setCanvasWidth(getCanvasWidth());
        copy.setCanvasHeight(getCanvasHeight());
        copy.generateTextBitmap();
        return copy;
    }

    @Override
    public void refresh() {
        refreshBg();
    }

    @Override
    public void draw(Canvas canvas) {
        drawText(canvas);
    }

    @Override
    public boolean handleScale(float scaleFactor) {
        float[] center = getMappedCenter();
        getMatrix().postScale(scaleFactor, scaleFactor, center[0], center[1]);
        setScaleX(getScaleX() * scaleFactor);
        setScaleY(getScaleY() * scaleFactor);
        textMatrix.setScale(getScaleX(), getScaleY());
        return true;
    }

    @Override
    public void release() {
        bgBitmap = null;
    }

    // --- canvas state and drawing (PhotoView) ---
    /** True when the last draw ran out of memory. */
    public boolean outOfMemory;
    /** The text rendered at its wrap width, with its background; drawn through the matrix. */
    public Bitmap textBitmap;
    /** The item's scale alone, for sizing what is drawn beside the text. */
    public Matrix textMatrix = new Matrix();
    /** The text textBitmap was rendered from. */
    public String textContent;
    /** Width in px the text wraps at (0: one line per paragraph). */
    public float wrapWidth;
    /** The wrap width when the current wrap drag started, and that drag's length. */
    public float savedWrapWidth;
    public float wrapOffset;
    private boolean wrapping;
    private boolean drawFailed;
    private boolean redrawPending;
    /** Text of a template that the user can't change; it gets no edit or slide button. */
    private boolean fixedText;

    /** Draws the text bitmap, rendering it first when the text or its layout changed. */
    public void drawText(Canvas canvas) {
        if (text == null) {
            return;
        }
        if (redrawPending || textBitmap == null || textBitmap.isRecycled() || !isTextApplied()) {
            generateTextBitmap();
        }
        if (textBitmap != null && !textBitmap.isRecycled()) {
            canvas.drawBitmap(textBitmap, getMatrix(), null);
        }
    }

    /** Only the outline, for a canvas that shows items as frames. */
    public void drawFrame(Canvas canvas) {
        if (textBitmap == null) {
            generateTextBitmap();
        }
        updateBounds();
        float[] p = getCornerPoints();
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(p[0], p[1]);
        path.lineTo(p[4], p[5]);
        path.lineTo(p[8], p[9]);
        path.lineTo(p[12], p[13]);
        path.close();
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(textColor);
        canvas.drawPath(path, frame);
    }

    public void setDrawFailed(boolean drawFailed) {
        this.drawFailed = drawFailed;
    }

    /** A pending redraw renders the text bitmap again on the next draw. */
    public void setRedrawPending(boolean redrawPending) {
        this.redrawPending = redrawPending;
    }

    /** True when the text bitmap shows the current text. */
    public boolean isTextApplied() {
        return text == null ? textContent == null : text.equals(textContent);
    }

    public boolean isFixedText() {
        return fixedText;
    }

    /** A text with a background colour or image stands out from the photo. */
    public boolean isHighlighted() {
        return bgColor != 0 || bgBitmap != null;
    }

    /** Takes a preset's colour and size (sp). */
    public void applyPreset(com.bravonex.app.release.text.TextPreset preset) {
        setTextColor(preset.getTextColor());
        setTextSize(preset.getTextSizeSp() * getContext().getResources().getDisplayMetrics().density);
    }

    /** True while no font has been chosen for the text (it is drawn in the default face). */
    public boolean needsDefaultFont() {
        return typeface == null;
    }

    /** Sets the font by its id (FontManager.getFontId: place in the font list from 1; 0 the default face). */
    public void setFontId(int fontId) {
        java.util.List<String> names = com.bravonex.app.release.FontManager.getInstance(getContext()).getFontList();
        android.graphics.Typeface face = com.bravonex.app.release.FontManager.getInstance(getContext()).getTypeface(fontId);
        setTypeface(face == null ? android.graphics.Typeface.DEFAULT : face, fontId > 0 && fontId <= names.size() ? names.get(fontId - 1) : null);
    }

    /** The state the text was created in, to go back to when an edit is cancelled. */
    private com.bravonex.app.release.attrib.TextItemAttrib originalState;

    public com.bravonex.app.release.attrib.TextItemAttrib getOriginalState() {
        return originalState;
    }

    public void setOriginalState(com.bravonex.app.release.attrib.TextItemAttrib state) {
        originalState = state;
    }

    /** A snapshot of the text and its place (centre, scale, rotation). */
    public com.bravonex.app.release.attrib.TextItemAttrib getCurrentState() {
        com.bravonex.app.release.attrib.TextItemAttrib state = new com.bravonex.app.release.attrib.TextItemAttrib();
        state.setText(text == null ? "" : text);
        state.setCenterX(getCenterX());
        state.setCenterY(getCenterY());
        state.setScale(getScale());
        state.setRotation(getRotation());
        return state;
    }

    /** Draws the text bitmap (rendered again when out of date) at the canvas origin and returns it. */
    public Bitmap createTextBitmap(Canvas canvas) {
        if (redrawPending || textBitmap == null || textBitmap.isRecycled() || !isTextApplied()) {
            generateTextBitmap();
        }
        canvas.drawBitmap(textBitmap, 0f, 0f, null);
        return textBitmap;
    }

    /** Renders the text (wrapped at wrapWidth) and its background into textBitmap, keeping its centre in place. */
    public void generateTextBitmap() {
        String content = text == null ? "" : text;
        textPaint.setColor(textColor);
        android.text.TextPaint paint = new android.text.TextPaint(textPaint);
        int width = wrapWidth > 0 ? (int) Math.ceil(wrapWidth) : (int) Math.ceil(android.text.Layout.getDesiredWidth(content, paint));
        width = Math.max(1, width);
        android.text.StaticLayout layout = android.text.StaticLayout.Builder.obtain(content, 0, content.length(), paint, width)
                .setAlignment(getAlignment())
                .setLineSpacing(0f, getLineSpacing())
                .build();
        int height = Math.max(1, layout.getHeight());
        android.graphics.Path onPath = textPath == null ? null : fitPathToText(content, paint);
        if (onPath != null) {
            // a text on a path fills the path's box, with a text height of room around it
            RectF pathBounds = new RectF();
            onPath.computeBounds(pathBounds, true);
            width = Math.max(1, (int) Math.ceil(pathBounds.right + pathBounds.left));
            height = Math.max(1, (int) Math.ceil(pathBounds.bottom + pathBounds.top));
        }
        float oldWidth = getBaseWidth();
        float oldHeight = getBaseHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0, 0, width, height);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            canvas.drawBitmap(bgBitmap, null, bounds, null);
        } else if (bgColor != 0) {
            bgPaint.setColor(bgColor);
            canvas.drawRoundRect(bounds, bgRadius, bgRadius, bgPaint);
        }
        if (onPath != null) {
            canvas.drawTextOnPath(content.replace('\n', ' '), onPath, 0f, 0f, paint);
        } else {
            layout.draw(canvas);
        }
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
        }
        textBitmap = bitmap;
        textContent = text;
        redrawPending = false;
        setWidth(width);
        setHeight(height);
        setPoints(new float[]{0, 0, width / 2f, 0, width, 0, width, height / 2f, width, height,
                width / 2f, height, 0, height, 0, height / 2f, width / 2f, height / 2f});
        if (oldWidth > 0 || oldHeight > 0) {
            // the new box keeps the old box's centre
            getMatrix().preTranslate((oldWidth - width) / 2f, (oldHeight - height) / 2f);
        }
        updateBounds();
    }

    /**
     * The text path scaled so that the text, on one line, runs its whole length, and moved so that
     * its box starts a text height from (0, 0); null when the path has no length.
     */
    private android.graphics.Path fitPathToText(String content, android.text.TextPaint paint) {
        float length = new android.graphics.PathMeasure(textPath, false).getLength();
        if (!(length > 0)) {
            return null;
        }
        float scale = Math.max(1f, paint.measureText(content.replace('\n', ' '))) / length;
        android.graphics.Path fitted = new android.graphics.Path(textPath);
        Matrix scaling = new Matrix();
        scaling.setScale(scale, scale);
        fitted.transform(scaling);
        RectF box = new RectF();
        fitted.computeBounds(box, true);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float room = metrics.bottom - metrics.top;
        fitted.offset(room - box.left, room - box.top);
        return fitted;
    }

    /** Starting a wrap drag remembers the width it starts from. */
    public void setWrapping(boolean wrapping) {
        if (wrapping && !this.wrapping) {
            savedWrapWidth = wrapWidth > 0 ? wrapWidth : getBaseWidth();
        }
        this.wrapping = wrapping;
    }

    /** A wrap drag of distance px (on the canvas) widens or narrows the text, down to one letter. */
    public void applyWrapDistance(float distance) {
        wrapOffset = distance;
        float scale = getScaleX() == 0 ? 1 : Math.abs(getScaleX());
        float min = textPaint.measureText("W");
        wrapWidth = Math.max(min, savedWrapWidth + distance / scale);
        generateTextBitmap();
    }

    /** Renders the text again (after its background or canvas changed). */
    public void rebuildLayout() {
        generateTextBitmap();
    }

    /** Maps the box through the matrix again. */
    public void updateLayout() {
        updateBounds();
    }

    /** Places the text: scale sx, sy and rotation rot about its centre, centred on (cx, cy). */
    public void setTransform(float sx, float sy, float rot, float cx, float cy) {
        getMatrix().reset();
        getMatrix().postTranslate(-getBaseWidth() / 2f, -getBaseHeight() / 2f);
        getMatrix().postScale(sx, sy);
        getMatrix().postRotate(rot);
        getMatrix().postTranslate(cx, cy);
        setScaleX(sx);
        setScaleY(sy);
        setRotation(rot);
        textMatrix.setScale(sx, sy);
        updateBounds();
    }

    /** The centre of the text on the canvas. */
    @Override
    public float getCenterX() {
        return getMappedCenter()[0];
    }

    @Override
    public float getCenterY() {
        return getMappedCenter()[1];
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public int getBgImageType() {
        return bgImageType;
    }
    // --- end of canvas state ---

    // --- grid template texts: what GridTemplateUtilsKt sets on a template's text ---
    /** A template's text: fixedText true makes it a text the user can't change (no edit button). */
    public TextItem(Context context, String text, boolean fixedText) {
        this(context, text);
        this.fixedText = fixedText;
    }

    private int layerId;
    private boolean multiLine = true;
    private float boldWeight;
    private int styleType;
    private int maxLines;
    private int columnCount = 1;
    private boolean curved;
    private float wrapA;
    private float wrapB;
    private float wrapC;
    private float wrapD;
    private int templateFontIndex;
    private String fontDir;

    /** The template layer the text came from. */
    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    /** The outline colour is the stroke colour. */
    public int getOutlineColor() {
        return getStrokeColor();
    }

    public void setOutlineColor(int color) {
        setStrokeColor(color);
    }

    /** The shadow's offset (same across and down). */
    public float getShadowOffset() {
        return getShadowDx();
    }

    public void setShadowOffset(float offset) {
        setShadowDx(offset);
        setShadowDy(offset);
    }

    public void setLetterSpacing(float spacing) {
        setLetterSpacing(spacing, true);
    }

    public void setLineSpacing(float spacing) {
        setLineSpacing(spacing, true);
    }

    /** Stroke weight of a bold face; above 0 the text is drawn bold. */
    public float getBoldWeight() {
        return boldWeight;
    }

    public void setBoldWeight(float weight) {
        this.boldWeight = weight;
        textPaint.setFakeBoldText(weight > 0);
        redrawPending = true;
    }

    /** 3 one block of lines, 2 the lines set in columns (see getColumnCount). */
    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /** A curved template text; wrapA..wrapD are its curve's values. */
    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public float getWrapA() {
        return wrapA;
    }

    public void setWrapA(float value) {
        wrapA = value;
    }

    public float getWrapB() {
        return wrapB;
    }

    public void setWrapB(float value) {
        wrapB = value;
    }

    public float getWrapC() {
        return wrapC;
    }

    public void setWrapC(float value) {
        wrapC = value;
    }

    public float getWrapD() {
        return wrapD;
    }

    public void setWrapD(float value) {
        wrapD = value;
    }

    /** Opacity of the text colour, 0..255. */
    public int getTextAlpha() {
        return textColor >>> 24;
    }

    public void setTextAlpha(int alpha) {
        textColor = (textColor & 0x00FFFFFF) | ((Math.max(0, Math.min(255, alpha))) << 24);
        redrawPending = true;
    }

    /** The text's typeface; null keeps the current one. */
    public android.graphics.Typeface getFontTypeface() {
        return getTypeface();
    }

    public void setFontTypeface(android.graphics.Typeface face) {
        if (face != null) {
            setTypeface(face, fontName);
        }
    }

    /** The font index a template gave the text (0 when the text has its own font file). */
    public void setFontIndex(int index) {
        templateFontIndex = index;
    }

    public int getTemplateFontIndex() {
        return templateFontIndex;
    }

    public void setFontName(String name) {
        this.fontName = name;
    }

    /** Folder of the text's font file (fontName). */
    public String getFontDir() {
        return fontDir;
    }

    public void setFontDir(String dir) {
        this.fontDir = dir;
    }

    public void setScaleX(float sx, boolean refresh) {
        setScaleX(sx);
        textMatrix.setScale(getScaleX(), getScaleY());
        if (refresh) {
            generateTextBitmap();
        }
    }

    public void setScaleY(float sy, boolean refresh) {
        setScaleY(sy);
        textMatrix.setScale(getScaleX(), getScaleY());
        if (refresh) {
            generateTextBitmap();
        }
    }

    /** Takes the canvas size and lays the text out, wrapped at the canvas width when it is wider. */
    public void fitToCanvas(int canvasWidth, int canvasHeight) {
        setCanvasWidth(canvasWidth);
        setCanvasHeight(canvasHeight);
        textPaint.setColor(textColor);
        String content = text == null ? "" : text;
        float widest = 0f;
        for (String line : content.split("\n")) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        if (canvasWidth > 0 && widest > canvasWidth) {
            wrapWidth = canvasWidth;
        }
        generateTextBitmap();
    }

    /** Left edge of the text's box on the canvas. */
    public float getX() {
        float[] p = new float[8];
        getMatrix().mapPoints(p, new float[]{0, 0, getBaseWidth(), 0, getBaseWidth(), getBaseHeight(), 0, getBaseHeight()});
        return Math.min(Math.min(p[0], p[2]), Math.min(p[4], p[6]));
    }

    /** Top edge of the text's box on the canvas. */
    public float getY() {
        float[] p = new float[8];
        getMatrix().mapPoints(p, new float[]{0, 0, getBaseWidth(), 0, getBaseWidth(), getBaseHeight(), 0, getBaseHeight()});
        return Math.min(Math.min(p[1], p[3]), Math.min(p[5], p[7]));
    }

    /** Moves the text so its box's top-left corner is at (x, y). */
    public void placeAt(float x, float y) {
        translate(x - getX(), y - getY());
        updateBounds();
    }
    // --- end of grid template texts ---
}
