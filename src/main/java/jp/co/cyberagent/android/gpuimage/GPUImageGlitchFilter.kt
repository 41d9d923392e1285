/*
 * Produces an RGB-split glitch. The built-in fragment shader samples the input texture at the
 * pixel's coordinate shifted by plus and minus offset along one axis, then builds the output color
 * from channels of those two samples and the unshifted one. The constructors put direction, color
 * mode and offset into fields, and onInit looks up their uniform locations and immediately uploads
 * the three values. Later setter calls update the field and the uniform together.
 */
package jp.co.cyberagent.android.gpuimage

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageGlitchFilter : GPUImageFilter {
    /**
     * These are filled from the compiled program in onInit, and each setter uploads to the
     * location stored here.
     */
    private var mDirectionLocation = 0
    private var mColorModeLocation = 0
    private var mOffsetLocation = 0
    private var mDirection: Int
    private var mColorMode: Int
    private var mOffset: Float


    /**
     * With no arguments, the filter splits horizontally with color mode 1 and offset 0.15, and the
     * two-argument form also keeps the 0.15 offset.
     */
    constructor() : this(DIRECTION_HORIZONTAL, COLOR_MODE_1, OFFSET_DEFAULT)
    constructor(direction: Int, colorMode: Int) : this(direction, colorMode, OFFSET_DEFAULT)
    constructor(direction: Int, colorMode: Int, offset: Float) : super(
        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        GLITCH_FRAGMENT_SHADER
    ) {
        mDirection = direction
        mColorMode = colorMode
        mOffset = offset
    }

    override fun onInit() {
        super.onInit()
        mDirectionLocation =
            GLES20.glGetUniformLocation(program, "direction")
        mColorModeLocation =
            GLES20.glGetUniformLocation(program, "colorMode")
        mOffsetLocation =
            GLES20.glGetUniformLocation(program, "offset")
        // Uploads the constructor values right after the lookups, so the program starts out with
        // them.
        setDirection(mDirection)
        setColorMode(mColorMode)
        setOffset(mOffset)
    }

    /**
     * @param direction [DIRECTION_HORIZONTAL] or [DIRECTION_VERTICAL]
     */
    fun setDirection(direction: Int) {
        mDirection = direction
        setInteger(mDirectionLocation, direction)
    }

    /**
     * @param colorMode value between [COLOR_MODE_1] and [COLOR_MODE_6]
     */
    fun setColorMode(colorMode: Int) {
        // Values outside 1..6 are not rejected here; for those, the shader falls back to
        // outputting the +offset sample.
        mColorMode = colorMode
        setInteger(mColorModeLocation, colorMode)
    }

    /**
     * @param offset value between 0.0 and 1.0
     */
    fun setOffset(offset: Float) {
        // The offset is not clamped here. Instead, the shader clamps the shifted coordinates, so
        // large offsets pin the samples to the texture edges.
        mOffset = offset
        setFloat(mOffsetLocation, offset)
    }

    /**
     * The direction and color-mode constants match the integer cases that the shader tests.
     */
    companion object {
        val DIRECTION_HORIZONTAL = 1
        val DIRECTION_VERTICAL = 2
        val COLOR_MODE_1 = 1
        val COLOR_MODE_2 = 2
        val COLOR_MODE_3 = 3
        val COLOR_MODE_4 = 4
        val COLOR_MODE_5 = 5
        val COLOR_MODE_6 = 6
        val OFFSET_DEFAULT = 0.15f
        /**
         * For direction 1 the two samples sit at x+offset and x-offset, and for direction 2 at
         * y+offset and y-offset; for any other value, both read the unshifted pixel.
         * fixShiftedValue clamps each shifted coordinate to 0..1, so with offset 0.15 at x 0.9 the
         * samples land at 1.0 and 0.75. Modes 1 to 3 mix one channel from the unshifted pixel with
         * channels from the two shifted samples, and modes 4 to 6 use only shifted channels. Modes
         * 1 to 6 all force alpha to 1.0, while any other mode outputs the +offset sample
         * unchanged.
         */
        private val GLITCH_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;" +
                    "uniform sampler2D inputImageTexture;" +
                    "uniform int direction;" +
                    "uniform int colorMode;" +
                    "uniform lowp float offset;" +
                    "highp float shiftedX;" +
                    "highp float shiftedY;" +
                    "highp float shiftedX2;" +
                    "highp float shiftedY2;" +
                    "highp float fixShiftedValue(highp float shiftedValue) {" +
                    "    if (shiftedValue > 1.0) {" +
                    "        return 1.0;" +
                    "    } else if (shiftedValue < 0.0) {" +
                    "        return 0.0;" +
                    "    }" +
                    "    return shiftedValue;" +
                    "}" +
                    "void main() {" +
                    "    shiftedX = textureCoordinate.x;" +
                    "    shiftedY = textureCoordinate.y;" +
                    "    shiftedX2 = textureCoordinate.x;" +
                    "    shiftedY2 = textureCoordinate.y;" +
                    "    if (direction == 1) {" +
                    "        shiftedX = textureCoordinate.x + offset;" +
                    "        shiftedX2 = textureCoordinate.x - offset;" +
                    "        shiftedX = fixShiftedValue(shiftedX);" +
                    "        shiftedX2 = fixShiftedValue(shiftedX2);" +
                    "    } else if (direction == 2) {" +
                    "        shiftedY = textureCoordinate.y + offset;" +
                    "        shiftedY2 = textureCoordinate.y - offset;" +
                    "        shiftedY = fixShiftedValue(shiftedY);" +
                    "        shiftedY2 = fixShiftedValue(shiftedY2);" +
                    "    }" +
                    "    lowp vec4 textureColor = texture2D(inputImageTexture, vec2(shiftedX, shiftedY));" +
                    "    lowp vec4 textureColor2 = texture2D(inputImageTexture, vec2(shiftedX2, shiftedY2));" +
                    "    if ( 1 <= colorMode && colorMode <= 3) {" +
                    "        lowp vec4 oriTextureColor = texture2D(inputImageTexture, textureCoordinate);" +
                    "        if (colorMode == 1) {" +
                    "            gl_FragColor = vec4(textureColor.r, oriTextureColor.g, textureColor2.b, 1.0);" +
                    "        } else if (colorMode == 2) {" +
                    "            gl_FragColor = vec4(textureColor.r, textureColor2.g, oriTextureColor.b, 1.0);" +
                    "        } else if (colorMode == 3) {" +
                    "            gl_FragColor = vec4(oriTextureColor.r, textureColor.g, textureColor2.b, 1.0);" +
                    "        }" +
                    "    } else {" +
                    "        if (colorMode == 4) {" +
                    "            gl_FragColor = vec4(textureColor2.r, textureColor.g, textureColor2.b, 1.0);" +
                    "        } else if (colorMode == 5) {" +
                    "            gl_FragColor = vec4(textureColor.r, textureColor.g, textureColor2.b, 1.0);" +
                    "        } else if (colorMode == 6) {" +
                    "            gl_FragColor = vec4(textureColor2.r, textureColor.g, textureColor.b, 1.0);" +
                    "        } else {" +
                    "            gl_FragColor = textureColor;" +
                    "        }" +
                    "    }" +
                    "}"
    }
}
