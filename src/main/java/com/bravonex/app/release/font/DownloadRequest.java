/*
 * Describes one font job: a type choosing download or delete, the font, and an expected CRC32 and
 * byte size, where a negative value turns that check off.
 */
package com.bravonex.app.release.font;

public class DownloadRequest {
    public int type;
    public FontItem font;
    public long crc = -1;
    public int size = -1;

    public static DownloadRequest create(int type, FontItem font, long crc, int size) {
        DownloadRequest request = new DownloadRequest();
        request.type = type;
        request.font = font;
        request.crc = crc;
        request.size = size;
        return request;
    }

    /**
     * Equality uses only type and font and ignores crc and size, so DownloadManager treats a
     * second request for the same font and type as the same map key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadRequest that = (DownloadRequest) o;

        if (type != that.type) {
            return false;
        }
        return font != null ? font.equals(that.font) : that.font == null;

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (font != null ? font.hashCode() : 0);
        return result;
    }
}
