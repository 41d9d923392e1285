/*
 * Fetches the full Flickr profile of the user named in an OAuth object passed to execute, and
 * hands it to a FlickrPhotoFragment. Unlike the photo tasks, it holds the fragment strongly.
 * Failures are reported through onUserInfoError, and a null result is logged and dropped, so
 * onUserLoaded only ever receives a user.
 */
package com.bravonex.cloudlib.flickr;

import android.util.Log;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.bravonex.baselib.common.BaseAsyncTask;

public class UserInfoTask extends BaseAsyncTask {
    private final FlickrPhotoFragment fragment;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Copies the untyped arguments into an OAuth array; a non-OAuth argument throws
        // ArrayStoreException here.
        return fetchUserInfo(java.util.Arrays.copyOf(objects, objects.length, OAuth[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverUser((User) result);
    }

    public UserInfoTask(FlickrPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected User fetchUserInfo(OAuth... oauths) {
        // Only the first argument is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException.
        OAuth oauth = oauths[0];
        if (oauth == null) {
            Log.d("tag", "oauth null");
            return null;
        }
        User user = oauth.getUser();
        OAuthToken token = oauth.getToken();
        try {
            // authenticate stores the token in the request context before getInfo looks up the
            // user by id.
            return FlickrApi.getInstance().authenticate(token.getOauthToken(), token.getOauthTokenSecret()).getPeopleInterface().getInfo(user.getId());
        } catch (Exception e) {
            this.fragment.onUserInfoError(e);
            return null;
        }
    }

    protected void deliverUser(User user) {
        if (user == null) {
            Log.d("tag", "user null");
            return;
        }
        this.fragment.onUserLoaded(user);
    }
}
