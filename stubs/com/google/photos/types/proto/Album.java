// Stand-in for the photo library client's Album type (google-photos-library-client), which no registry here serves: only the members this app calls.
package com.google.photos.types.proto;

/** One album of the signed-in account, as the library service lists it. */
public final class Album {
    private final String id;
    private final String title;
    private final long mediaItemsCount;
    private final String coverPhotoBaseUrl;

    public Album(String id, String title, long mediaItemsCount, String coverPhotoBaseUrl) {
        this.id = id;
        this.title = title;
        this.mediaItemsCount = mediaItemsCount;
        this.coverPhotoBaseUrl = coverPhotoBaseUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getMediaItemsCount() {
        return mediaItemsCount;
    }

    public String getCoverPhotoBaseUrl() {
        return coverPhotoBaseUrl;
    }
}
