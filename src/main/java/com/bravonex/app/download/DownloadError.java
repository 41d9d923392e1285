/*
 * Enumerates download failure kinds; each constant carries a fixed lowercase label that getMessage
 * returns unchanged.
 */
package com.bravonex.app.download;

public enum  DownloadError {
    ERROR_NETWORK("network"),
    ERROR_CHECK("check"),
    ERROR_DOWNLOAD("download"),
    ERROR_MD5("md5"),
    ERROR_USB("usb");

    private String errorMessage;

    DownloadError(String message) {
        this.errorMessage = message;
    }

    public String getMessage() {
        return this.errorMessage;
    }
}
