/*
 * Holds one text layer's settings as Gson reads them from JSON, with each private field bound to a
 * key, and turns the raw strings into values a renderer can use. Several strings use small
 * formats: "{a,b}" pairs for the center and the shadow size, a JSON array for the text color, and
 * a JSON array of JSON-encoded objects for the per-range selection colors. Getters parse on
 * demand. The center point, text color, background color and selection list are cached once they
 * yield a value, while border color, shadow size and shadow color are parsed on every call. equals
 * and hashCode cover the serialized fields except textBackgroundColorValue.
 */
package com.bravonex.app.release.gridtemplate.repo

import android.graphics.Color
import android.graphics.Typeface
import androidx.annotation.ColorInt
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.bravonex.app.release.TextStyle
import com.bravonex.baselib.grid.TextSelectionColor

class TextItem2 {
    /**
     * Incoming JSON is matched against the key strings, so changing a key stops existing data from
     * loading, while renaming the Kotlin field does not.
     */
    @SerializedName("viewIndex")
    private var viewIndex: Int = 0

    @SerializedName("isBubble")
    private var isBubble: Int = 0

    /**
     * Written as "{x,y}", for example "{120.5,300}", and read only through getCenterPoint.
     */
    @SerializedName("centerStringV2")
    private var centerString: String? = null

    /**
     * Used by getScale only when scaleV3 is null.
     */
    @SerializedName("scaleV2")
    private var scaleV2: Float? = null

    @SerializedName("scaleV3")
    private var scaleV3: Float? = null

    @SerializedName("angle")
    private var angle: Float? = null

    @SerializedName("maxWidth")
    private var maxWidth: Float = 0F

    @SerializedName("fontName")
    private var fontName: String? = null


    @SerializedName("contentString")
    private var contentString: String? = null

    /**
     * A JSON array; getColor uses only its first element.
     */
    @SerializedName("colorString")
    private var colorString: String? = null

    @SerializedName("colorType")
    private var colorType: Int = 0
    /**
     * A JSON array of strings, each itself a JSON object with colorString and colorRange, decoded
     * by the colorSelectionList getter.
     */
    @SerializedName("textSelectionColorStr")
    private var textSelectionColorStr: String? = null
    @SerializedName("textBackgroundColor")
    private var textBackgroundColorString: String? = null
    /**
     * The key string differs from the field name, and incoming JSON must use the key string.
     */
    @SerializedName("textBackgroungAlpha")
    private var textBackgroundAlpha: Float = 0F
    @SerializedName("borderWidth")
    private var borderWidth: Float? = null
    @SerializedName("borderColorString")
    private var borderColorString: String? = null
    @SerializedName("borderJoinType")
    private var borderJoinType: Int = 0
    /**
     * A pair written as "{a,b}" and parsed on each getShadowSize call.
     */
    @SerializedName("shadowSize")
    private var shadowSize: String? = null
    @SerializedName("shadowColorString")
    private var shadowColorString: String? = null
    @SerializedName("shadowBlur")
    private var shadowBlur: Float? = null
    @SerializedName("characterSpacing")
    private var characterSpacing: Float = 0F
    @SerializedName("alignment")
    private var alignment: Int = 0
    @SerializedName("lineSpacing")
    private var lineSpacing: Float = 0F
    @SerializedName("bubbleIdentifier")
    private var bubbleIdentifier: String? = null
    @SerializedName("bubbleFontSize")
    private var bubbleFontSize: Float = 0F
    @SerializedName("canvasWidth")
    private var canvasWidth: Int = 0
    @SerializedName("canvasHeight")
    private var canvasHeight: Int = 0
    @SerializedName("groupAlignment")
    private var groupAlignment: Int? = null
    /**
     * Given in degrees and converted by curveTextArcSteps.
     */
    @SerializedName("curveTextArcDegree")
    private var curveTextArcDegree: Float? = null
    @SerializedName("fontSize")
    private var fontSize: Float? = null

    /**
     * style, typeface and fontPath have no key and are left out of equals, hashCode and toString.
     */
    var style: TextStyle? = null

    var typeface: Typeface? = null

    var fontPath: String? = null

    @SerializedName("appVersion")
    private var appVersion: String? = null

    /**
     * Caches for getCenterPoint and getColor, left out of equality.
     */
    private var centerPoint: Pair<Float, Float>? = null

    private var cachedColor: Int? = null

    /**
     * Built on the first read and then kept, so later reads return the same list instance. While
     * textSelectionColorStr is null the field stays null and each read tries again.
     */
    private var colorSelectionList: ArrayList<TextSelectionColor>? = null
        get() {
            field ?: run {
                field = null
                textSelectionColorStr?.let { color ->
                    val element = Gson().fromJson(color, JsonElement::class.java)

                    val colorArray = ArrayList<TextSelectionColor>()
                    element?.let {
                        val jsonArray = it.asJsonArray
                        jsonArray.forEach { item ->
                            try {
                                val selectionElm = Gson().fromJson(item.asString, JsonElement::class.java)

                                val colorStr = selectionElm.asJsonObject.get("colorString")
                                val colorParsed = ColorParser.parseColorString(colorStr.asString, 0)
                                // A parsed color of 0, which is also the fallback passed in, drops
                                // the entry, and so does a range that parses to null.
                                if (colorParsed != 0) {
                                    val colorRangeStr = selectionElm.asJsonObject.get("colorRange")
                                    val colorRanges = ColorParser.parseRange(colorRangeStr.asString, Int::class.java.name)
                                    colorRanges?.let {
                                        colorArray.add(TextSelectionColor(colorParsed, colorRanges, true))
                                    }
                                }
                            } catch (e: Exception) {

                            }
                        }
                    }
                    // Cached even when empty, so the string is not parsed again.
                    field = colorArray

                }
            }
            return field
        }

    /**
     * Stored under its own key, so when the JSON supplies a value the background color string is
     * never parsed.
     */
    @SerializedName("textBackgroundColorValue")
    private var backgroundColorCache: Int? = null

    @get:ColorInt
    val textBackgroundColor: Int?
        get() {
            // Transparent black is both the fallback and the result when parsing throws, and it is
            // stored, so the string is parsed at most once.
            backgroundColorCache ?: run {
                backgroundColorCache = try {
                    ColorParser.parseColorString(this.textBackgroundColorString, Color.argb(0, 0, 0, 0))
                } catch (e: Exception) {
                    Color.argb(0, 0, 0, 0)
                }
            }
            return backgroundColorCache
        }

    fun getViewIndex(): Int = viewIndex

    fun getFontName(): String? = fontName

    fun getContentString(): String? = contentString

    fun getAlignment(): Int = alignment

    fun getGroupAlignment(): Int? = groupAlignment

    fun getShadowBlur(): Float = shadowBlur ?: 0f

    fun getAngle(): Float = angle ?: 0f

    /**
     * Parsed on every call. The same constant is used as the fallback and when parsing throws.
     */
    fun getBorderColor(): Int = try {
        ColorParser.parseColor(borderColorString, 0xFFFFFFEB.toInt())
    } catch (e: Exception) {
        0xFFFFFFEB.toInt()
    }

    fun getBorderWidth(): Float = try {
        borderWidth ?: 0f
    } catch (e: Exception) {
        0f
    }

    /**
     * scaleV3 takes priority, and 0 in either field means 1. For example, scaleV3=null with
     * scaleV2=0 gives 1, and scaleV3=2.5 gives 2.5 whatever scaleV2 holds.
     */
    fun getScale(): Float = scaleV3?.let { s ->
        if (s == 0f) 1f else s
    } ?: getDefaultScale()

    private fun getDefaultScale(): Float = (scaleV2?.let { s ->
        if (s == 0f) 1f else s
    } ?: 1f)

    /**
     * Braces are stripped and the rest is split on commas, so "{120.5,300}" gives (120.5, 300.0).
     * Extra values are ignored. Fewer than two values or a non-number gives (0,0), which is cached
     * like a real result. A null centerString returns null, which is not cached.
     */
    fun getCenterPoint(): Pair<Float, Float>? {
        centerPoint?.let { return it }
        return try {
            centerString?.let { str ->
                val point = str
                    .replace("}", "")
                    .replace("{", "")
                    .split(",")
                    .map { v ->
                        v.toFloat()
                    }
                Pair(point[0], point[1])
            }

        } catch (e: Exception) {
            Pair(0f, 0f)
        }.also { centerPoint = it }
    }

    fun getColor(): Int? {
        cachedColor?.let { return it }
        return try {
            // Only the array's first element is passed to parseColor. If anything throws, the
            // result is opaque black. Either outcome is cached.
            val b1 = JsonParser().parse(this.colorString).asJsonArray
            val c1 = b1?.get(0)?.asString
            ColorParser.parseColor(c1, 0)
        } catch (e: Exception) {
            Color.argb(255, 0, 0, 0)
        }.also { cachedColor = it }
    }

    /**
     * Only the color string decides, so a size without a color counts as no shadow.
     */
    fun hasShadow(): Boolean = shadowColorString != null

    /**
     * "{2,3}" gives (2.0, 3.0), and a null or malformed string gives (0,0).
     */
    fun getShadowSize(): Pair<Float, Float> {
        return (try {
            shadowSize?.let { size ->
                size
                    .replace("{", "")
                    .replace("}", "")
                    .split(",")?.let { sz ->
                        Pair(sz[0].toFloat(), sz[1].toFloat())
                    }
            }
        } catch (e: Exception) {
            null
        }) ?: Pair(0F, 0F)
    }

    fun getShadowColor(): Int {
        val sc1 = ColorParser.parseColor(shadowColorString, 0xFF000000.toInt())
        // Alpha is replaced with 255, so the result is always fully opaque.
        return Color.argb(255, Color.red(sc1), Color.green(sc1), Color.blue(sc1))
    }

    /**
     * Non-null floats use compareTo so that equal items agree with Float.hashCode. Any field added
     * here must also go into hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is TextItem2) {
            if (viewIndex == other.viewIndex
                && isBubble == other.isBubble
                && centerString == other.centerString
                && scaleV2 == other.scaleV2
                && scaleV3 == other.scaleV3
                && angle == other.angle
                && maxWidth.compareTo(other.maxWidth) == 0
                && fontName == other.fontName
                && contentString == other.contentString
                && colorString == other.colorString
                && colorType == other.colorType
                && textSelectionColorStr == other.textSelectionColorStr
                && textBackgroundColorString == other.textBackgroundColorString
                && textBackgroundAlpha.compareTo(other.textBackgroundAlpha) == 0
                && borderWidth == other.borderWidth
                && borderColorString == other.borderColorString
                && borderJoinType == other.borderJoinType
                && shadowSize == other.shadowSize
                && shadowColorString == other.shadowColorString
                && shadowBlur == other.shadowBlur
                && characterSpacing.compareTo(other.characterSpacing) == 0
                && alignment == other.alignment
                && lineSpacing.compareTo(other.lineSpacing) == 0
                && bubbleIdentifier == other.bubbleIdentifier
                && bubbleFontSize.compareTo(other.bubbleFontSize) == 0
                && canvasWidth == other.canvasWidth
                && canvasHeight == other.canvasHeight
                && groupAlignment == other.groupAlignment
                && curveTextArcDegree == other.curveTextArcDegree
                && fontSize == other.fontSize
                && appVersion == other.appVersion) return true
        }
        return false
    }

    /**
     * Mixes the same fields in the same order as equals, and nulls contribute 0.
     */
    override fun hashCode(): Int {
        var result = viewIndex
        result = 31 * result + isBubble.hashCode()
        result = 31 * result + (centerString?.hashCode() ?: 0)
        result = 31 * result + (scaleV2?.hashCode() ?: 0)
        result = 31 * result + (scaleV3?.hashCode() ?: 0)
        result = 31 * result + (angle?.hashCode() ?: 0)
        result = 31 * result + maxWidth.hashCode()
        result = 31 * result + (fontName?.hashCode() ?: 0)
        result = 31 * result + (contentString?.hashCode() ?: 0)
        result = 31 * result + (colorString?.hashCode() ?: 0)
        result = 31 * result + colorType.hashCode()
        result = 31 * result + (textSelectionColorStr?.hashCode() ?: 0)
        result = 31 * result + (textBackgroundColorString?.hashCode() ?: 0)
        result = 31 * result + textBackgroundAlpha.hashCode()
        result = 31 * result + (borderWidth?.hashCode() ?: 0)
        result = 31 * result + (borderColorString?.hashCode() ?: 0)
        result = 31 * result + borderJoinType.hashCode()
        result = 31 * result + (shadowSize?.hashCode() ?: 0)
        result = 31 * result + (shadowColorString?.hashCode() ?: 0)
        result = 31 * result + (shadowBlur?.hashCode() ?: 0)
        result = 31 * result + characterSpacing.hashCode()
        result = 31 * result + alignment.hashCode()
        result = 31 * result + lineSpacing.hashCode()
        result = 31 * result + (bubbleIdentifier?.hashCode() ?: 0)
        result = 31 * result + bubbleFontSize.hashCode()
        result = 31 * result + canvasWidth.hashCode()
        result = 31 * result + canvasHeight.hashCode()
        result = 31 * result + (groupAlignment?.hashCode() ?: 0)
        result = 31 * result + (curveTextArcDegree?.hashCode() ?: 0)
        result = 31 * result + (fontSize?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        return result
    }

    /**
     * Degrees become 1000 steps per full turn, truncated toward zero: 90 gives 250, 100 gives 277,
     * -90 gives -250, and null gives 0.
     */
    val curveTextArcSteps: Int
        get() {
            val max = 1000 // steps per full turn
            return curveTextArcDegree.let {
                if (it == null) 0
                else ((it / 360) * max).toInt()
            }
        }

    /**
     * Truncates, so 37.9 gives 37, and gives 37 when fontSize is absent.
     */
    fun getFontSize() = fontSize?.toInt() ?: 37

    /**
     * Returns the cached list itself, so a caller's changes to it persist in this item.
     */
    fun getColorSelections(): ArrayList<TextSelectionColor>? {
        return colorSelectionList
    }


    /**
     * Labels are fixed text and some differ from the field names. Caches and unkeyed fields are
     * omitted.
     */
    override fun toString(): String {
        return "Text(viewIndex=$viewIndex, isBubble=$isBubble, " +
                "_centerStringV2=$centerString, _scaleV2=$scaleV2, " +
                "_scaleV3=$scaleV3, _angle=$angle, " +
                "maxWidth=$maxWidth, fontName=$fontName, " +
                "contentString=$contentString, _colorString=$colorString, " +
                "colorType=$colorType, _textSelectionColorStr=$textSelectionColorStr, " +
                "_textBackgroundColor=$textBackgroundColorString, textBackgroungAlpha=$textBackgroundAlpha, " +
                "_borderWidth=$borderWidth, _borderColorString=$borderColorString, " +
                "borderJoinType=$borderJoinType, _shadowSize=$shadowSize, " +
                "_shadowColorString=$shadowColorString, _shadowBlur=$shadowBlur, " +
                "characterSpacing=$characterSpacing, alignment=$alignment, " +
                "lineSpacing=$lineSpacing, bubbleIdentifier=$bubbleIdentifier, " +
                "bubbleFontSize=$bubbleFontSize, canvasWidth=$canvasWidth, " +
                "canvasHeight=$canvasHeight, groupAlignment=$groupAlignment, " +
                "_curveTextArcDegreeIOS=$curveTextArcDegree, " +
                "_fontSizeIOS=$fontSize, appVersion=$appVersion)"
    }
}
