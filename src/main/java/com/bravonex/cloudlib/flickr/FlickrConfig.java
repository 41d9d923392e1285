package com.bravonex.cloudlib.flickr;

/** The app's Flickr API key and secret, registered in CloudLibManager under "Flickr". */
public class FlickrConfig {
    public final String apiKey;
    public final String apiSecret;

    public FlickrConfig(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }
}
