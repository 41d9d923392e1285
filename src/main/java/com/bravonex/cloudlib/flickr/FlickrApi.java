/*
 * Builds flickrjandroid Flickr clients from an API key and secret, read once in a static
 * initializer from the CloudLibManager config registered under "Flickr". Each accessor creates a
 * new Flickr. authenticate also puts an OAuth token into the RequestContext returned by
 * RequestContext.getRequestContext(), so the Flickr it returns carries no token itself.
 * initCloudLibs clears the stored Flickr user info, token and token secret.
 */
package com.bravonex.cloudlib.flickr;

import android.content.Context;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.common.CloudCommonUtils;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrApi {
    private static FlickrApi instance;
    private static final String apiKey;
    public static final String apiSecret;

    static {
        // The cast throws ClassCastException if the registered config is not a FlickrConfig, and
        // Java then reports ExceptionInInitializerError on first use of this class.
        FlickrConfig flickrConfig = (FlickrConfig) CloudLibManager.Companion.getInstance().getConfigFrom("Flickr");
        apiKey = flickrConfig.apiKey;
        apiSecret = flickrConfig.apiSecret;
    }

    private FlickrApi() {
    }

    public static FlickrApi getInstance() {
        if (instance == null) {
            instance = new FlickrApi();
        }
        return instance;
    }

    public Flickr createFlickr() {
        try {
            return new Flickr(apiKey, apiSecret, new REST());
        } catch (ParserConfigurationException e) {
            // Returns null when the XML parser cannot be configured. getInterestingnessInterface
            // and getPhotosInterface turn this into a null interface, and authenticate returns it
            // unchanged.
            return null;
        }
    }

    public Flickr authenticate(String token, String tokenSecret) {
        Flickr f = createFlickr();
        // The token is set on the context returned here, not on f.
        RequestContext requestContext = RequestContext.getRequestContext();
        OAuth oauth = new OAuth();
        oauth.setToken(new OAuthToken(token, tokenSecret));
        requestContext.setOAuth(oauth);
        return f;
    }

    public InterestingnessInterface getInterestingnessInterface() {
        Flickr f = createFlickr();
        if (f != null) {
            return f.getInterestingnessInterface();
        }
        return null;
    }

    public PhotosInterface getPhotosInterface() {
        Flickr f = createFlickr();
        if (f != null) {
            return f.getPhotosInterface();
        }
        return null;
    }

    public void initCloudLibs(Context context) {
        // Resets the saved Flickr session: the user info fields become null and the token and
        // secret become empty strings.
        CloudCommonUtils.saveFlickrUserInfo(context, null, null, null, null);
        CloudCommonUtils.saveFlickrToken(context, "");
        CloudCommonUtils.saveFlickrTokenSecret(context, "");
    }
}
