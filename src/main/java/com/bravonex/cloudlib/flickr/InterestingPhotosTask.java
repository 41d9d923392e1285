/*
 * Loads one page of Flickr's interestingness list in the background and hands it to a
 * FlickrPhotoFragment. The fragment is held only weakly, so if it has been collected the fetch is
 * skipped and nothing is delivered. doInBackground runs the fetch and onPostExecute passes its
 * result, possibly null, to onPhotosLoaded.
 */
package com.bravonex.cloudlib.flickr;

import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.bravonex.baselib.common.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class InterestingPhotosTask extends BaseAsyncTask {
    private WeakReference<FlickrPhotoFragment> fragmentRef;

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchInterestingPhotos();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PhotoList) result);
    }

    public InterestingPhotosTask(FlickrPhotoFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns null when the fragment is gone or the request fails. On failure, onLoadError is
     * called from this method before the null result is delivered to onPhotosLoaded.
     */
    protected PhotoList fetchInterestingPhotos(Void... params) {
        FlickrPhotoFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return null;
        }
        // Null if the Flickr client could not be built. getList then throws NullPointerException,
        // which the catch below routes to onLoadError.
        InterestingnessInterface intf = FlickrApi.getInstance().getInterestingnessInterface();
        Set<String> extras = new HashSet<>();
        extras.add("tags");
        extras.add("geo");
        extras.add("owner_name");
        extras.add("views");
        int page = fragment.currentPage;
        try {
            // Asks for 100 photos per page, with the page number taken from the fragment's
            // currentPage at fetch time.
            return intf.getList((String) null, extras, 100, page);
        } catch (Exception e) {
            fragment.onLoadError(e);
            e.printStackTrace();
            return null;
        }
    }

    protected void deliverResult(PhotoList result) {
        FlickrPhotoFragment fragment = this.fragmentRef.get();
        if (fragment != null) {
            fragment.onPhotosLoaded(result);
        }
    }
}
