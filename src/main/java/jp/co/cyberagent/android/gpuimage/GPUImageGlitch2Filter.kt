/*
 * Wraps a caller-supplied fragment shader around a pass-through vertex shader and feeds it seven
 * uniforms: direction, colorMode, offset, vDisplacement, phaseShift, amplitude and noiseScale.
 * Each value lives in a Kotlin property, and its setter stores it but uploads it only once its
 * uniform location is known. onInit looks up the locations, and onInitialized then re-sends every
 * stored value, so values set before initialization still reach the program.
 */
package jp.co.cyberagent.android.gpuimage

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImageGlitch2Filter(glitchFragmentShader: String) : GPUImageFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    glitchFragmentShader
) {

    /**
     * These stay null until onInit runs, and the ?.let guards in the setters skip the GL upload
     * while they are null. A uniform name missing from the shader yields -1, which GLES ignores on
     * upload.
     */
    private var directionLocation: Int? = null
    private var colorModeLocation: Int? = null
    private var offsetLocation: Int? = null
    private var VDisplacementLocation: Int? = null
    private var phaseShiftLocation: Int? = null
    private var amplitudeLocation: Int? = null
    private var noiseScaleLocation: Int? = null


    val TAG = "Glitch2"
    var mDirection = 1
    /**
     * Unlike the other values, colorMode uploads through its own property setter rather than
     * through a set method.
     */
    var colorMode = 2
        set(value) {
            field = value
            colorModeLocation?.let { setInteger(it, value) }
        }
    var mOffset = 0f
    var mAmplitude = 1f
    var mPhaseShift = 0f
    var mVDisplacement = 0f
    var mNoiseScale = 0.05f
    override fun onInit() {
        super.onInit()
        directionLocation =
            GLES20.glGetUniformLocation(program, "direction")
        colorModeLocation =
            GLES20.glGetUniformLocation(program, "colorMode")
        offsetLocation =
            GLES20.glGetUniformLocation(program, "offset")
        VDisplacementLocation =
            GLES20.glGetUniformLocation(program, "vDisplacement")
        phaseShiftLocation =
            GLES20.glGetUniformLocation(program, "phaseShift")
        amplitudeLocation =
            GLES20.glGetUniformLocation(program, "amplitude")
        noiseScaleLocation =
            GLES20.glGetUniformLocation(program, "noiseScale")
    }

    /**
     * Expects onInit to have filled the locations already, so replaying each stored value here is
     * what makes assignments made before initialization take effect.
     */
    override fun onInitialized() {
        super.onInitialized()
        setDirection(mDirection)
        // This self-assignment looks redundant, but it triggers the custom setter, which uploads
        // the value.
        colorMode = colorMode
        setOffset(mOffset)
        setPhaseShift(mPhaseShift)
        setAmplitude(mAmplitude)
        setVDisplacement(mVDisplacement)
        setNoiseScale(mNoiseScale)
    }

    fun setDirection(direction: Int) {
        mDirection = direction
        directionLocation?.let { setInteger(it, mDirection) }
    }


    fun setOffset(offset: Float) {
        mOffset = offset
        offsetLocation?.let { setFloat(it, mOffset) }
    }

    fun setVDisplacement(VDisplacement: Float) {
        mVDisplacement = VDisplacement
        VDisplacementLocation?.let { setFloat(it, mVDisplacement) }
    }

    fun setPhaseShift(phaseShift: Float) {
        mPhaseShift = phaseShift
        phaseShiftLocation?.let { setFloat(it, mPhaseShift) }
    }

    fun setAmplitude(amplitude: Float) {
        mAmplitude = amplitude
        amplitudeLocation?.let { setFloat(it, mAmplitude) }
    }


    fun setNoiseScale(nScale: Float) {
        mNoiseScale = nScale
        noiseScaleLocation?.let { setFloat(it, mNoiseScale) }
    }

}
