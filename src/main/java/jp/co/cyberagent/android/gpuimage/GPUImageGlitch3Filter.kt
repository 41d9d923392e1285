/*
 * Runs a caller-supplied fragment shader over a pass-through vertex shader and drives two
 * uniforms, colorMode and offset. The setters store each value and upload it only after onInit has
 * found its uniform location, and onInitialized then re-sends both stored values.
 */
package jp.co.cyberagent.android.gpuimage

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageGlitch3Filter(glitchFragmentShader: String) : GPUImageFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    glitchFragmentShader
) {


    private var colorModeLocation: Int? = null
    private var offsetLocation: Int? = null

    val TAG = "Glitch3"

    var colorMode = 2
        set(value) {
            field = value
            colorModeLocation?.let { setInteger(it, value) }
        }
    var mOffset = 0f

    override fun onInit() {
        super.onInit()
        colorModeLocation =
            GLES20.glGetUniformLocation(program, "colorMode")
        offsetLocation =
            GLES20.glGetUniformLocation(program, "offset")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Assigning colorMode to itself runs its setter, which uploads the value now that the
        // location is set.
        colorMode = colorMode
        setOffset(mOffset)
    }


    fun setOffset(offset: Float) {
        mOffset = offset
        offsetLocation?.let { setFloat(it, mOffset) }
    }

}
