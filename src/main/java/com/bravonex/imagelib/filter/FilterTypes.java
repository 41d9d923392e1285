package com.bravonex.imagelib.filter;

/**
 * Kinds of filter group, by how their level slider acts: an opacity blend or one of three strength
 * parameters.
 */
public final class FilterTypes {
    public static final int TYPE_OPACITY = 0;
    public static final int TYPE_STRENGTH = 1;
    public static final int TYPE_SECOND_STRENGTH = 2;
    public static final int TYPE_THIRD_STRENGTH = 3;

    private FilterTypes() {
    }

    public static boolean isOpacityType(int type) {
        return type == TYPE_OPACITY;
    }

    public static boolean isStrengthType(int type) {
        return type == TYPE_STRENGTH;
    }

    public static boolean isSecondStrengthType(int type) {
        return type == TYPE_SECOND_STRENGTH;
    }

    public static boolean isThirdStrengthType(int type) {
        return type == TYPE_THIRD_STRENGTH;
    }
}
