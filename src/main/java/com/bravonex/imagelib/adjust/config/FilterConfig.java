package com.bravonex.imagelib.adjust.config;

/**
 * The five adjustment values of one image (brightness, contrast, saturation, hue, sharpness, in
 * that order); all zero means unadjusted.
 */
public class FilterConfig {
    public float first;
    public float second;
    public float third;
    public float fourth;
    public float fifth;

    public FilterConfig() {
    }

    public FilterConfig(float first, float second, float third, float fourth, float fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    public void setBrightness(float brightness) {
        this.first = brightness;
    }

    public void setContrast(float contrast) {
        this.second = contrast;
    }

    public void setSaturation(float saturation) {
        this.third = saturation;
    }
}
