package com.bravonex.app.slideshow.model;

import com.bravonex.app.video.onlinemusic.Track;

/**
 * A template's template.json, read with Gson:
 * {"asset": {"path": "frame.png"}, "track": {"track_title": ..., "artist_name": ..., "mp3_url": ..., "file_md5": ...}}.
 * Both parts are optional: a template without "track" has no music to download.
 */
public class TemplateConfig {

    private TemplateAsset asset;
    private Track track;

    public TemplateAsset getAsset() {
        return asset;
    }

    public Track getTrack() {
        return track;
    }
}
