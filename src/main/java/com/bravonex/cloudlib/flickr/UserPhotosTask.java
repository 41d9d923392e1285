/*
 * Loads one page of the signed-in user's own Flickr photos and delivers it to a weakly held
 * FlickrPhotoFragment. The OAuth object passed to execute supplies both the token used to
 * authenticate and the user whose photos are listed. Load errors go to the fragment's onLoadError,
 * and the result, possibly null, goes to onPhotosLoaded.
 */
package com.bravonex.cloudlib.flickr;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.bravonex.baselib.common.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class UserPhotosTask extends BaseAsyncTask {
    private WeakReference<FlickrPhotoFragment> fragmentRef;

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchUserPhotos(java.util.Arrays.copyOf(objects, objects.length, OAuth[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PhotoList) result);
    }

    public UserPhotosTask(FlickrPhotoFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The first OAuth argument must be non-null. Its token and user are read outside the try, so
     * an exception from those lines propagates instead of reaching onLoadError.
     */
    protected PhotoList fetchUserPhotos(OAuth... oauths) {
        FlickrPhotoFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return null;
        }
        OAuthToken token = oauths[0].getToken();
        Flickr f = FlickrApi.getInstance().authenticate(token.getOauthToken(), token.getOauthTokenSecret());
        Set<String> extras = new HashSet<>();
        extras.add("url_sq");
        extras.add("url_l");
        extras.add("views");
        User user = oauths[0].getUser();
        int page = fragment.currentPage;
        try {
            // Asks for 100 photos per page, for the page given by the fragment's currentPage.
            return f.getPeopleInterface().getPhotos(user.getId(), extras, 100, page);
        } catch (Exception e) {
            fragment.onLoadError(e);
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverResult(PhotoList photoList) {
        FlickrPhotoFragment fragment = this.fragmentRef.get();
        if (fragment != null) {
            fragment.onPhotosLoaded(photoList);
        }
    }
}
