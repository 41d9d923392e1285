package com.bravonex.cloudlib.flickr;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.Photo;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Flickr photo page the photo tasks deliver to: it keeps the photos loaded so far, page by
 * page (currentPage is the page the next task fetches), and the signed-in user.
 */
public class FlickrPhotoFragment extends Fragment {
    private static final String TAG = "FlickrPhotoFragment";

    public int currentPage = 1;
    protected final List<Photo> photos = new ArrayList<>();
    protected User user;

    /** A loaded page: its photos are added and the next task fetches the page after it. */
    public void onPhotosLoaded(PhotoList photoList) {
        if (photoList == null) {
            return;
        }
        photos.addAll(photoList);
        currentPage++;
    }

    public void onLoadError(Exception e) {
        Log.w(TAG, "photos not loaded", e);
    }

    public void onUserLoaded(User user) {
        this.user = user;
    }

    public void onUserInfoError(Exception e) {
        Log.w(TAG, "user not loaded", e);
    }
}
