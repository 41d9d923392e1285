package com.bravonex.app.video.onlinemusic;

/**
 * A music track of the online music list, as the server's JSON names its fields; diskPath is
 * where the downloaded mp3 is kept on the device.
 */
public class Track {

    public String track_title;
    public String artist_name;
    public String mp3_url;
    /** MD5 of the mp3 file, hex; a downloaded file counts only when its MD5 matches. */
    public String file_md5;

    private transient String diskPath;

    public String getDiskPath() {
        return diskPath;
    }

    public void setDiskPath(String diskPath) {
        this.diskPath = diskPath;
    }
}
