package com.bravonex.app.filter.selfiecam;

/**
 * Where the picture being saved came from (0 = gallery, 1 = the selfie camera). The save screens
 * read it when they hand the picture to a SelfieCamSession.
 */
public final class SelfieCamImageShowActivity {
    public static final int SOURCE_GALLERY = 0;
    public static final int SOURCE_CAMERA = 1;

    private static volatile int imageSource = SOURCE_GALLERY;

    private SelfieCamImageShowActivity() {
    }

    public static int getImageSource() {
        return imageSource;
    }

    public static void setImageSource(int source) {
        imageSource = source;
    }
}
