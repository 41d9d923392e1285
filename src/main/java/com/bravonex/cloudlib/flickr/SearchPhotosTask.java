/*
 * Runs a Flickr text search for photos in the background and passes one page of results to a
 * weakly held FlickrPhotoFragment. The query text is fixed at construction. Each run reads the
 * page number from the fragment, so the caller advances currentPage and starts a new task for the
 * next page.
 */
package com.bravonex.cloudlib.flickr;

import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.googlecode.flickrjandroid.photos.SearchParameters;
import com.bravonex.baselib.common.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class SearchPhotosTask extends BaseAsyncTask {
    private WeakReference<FlickrPhotoFragment> fragmentRef;
    /**
     * Passed to SearchParameters.setText unchanged, including null.
     */
    private String searchText = null;

    @Override
    protected Object doInBackground(Object[] objects) {
        return searchPhotos();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PhotoList) result);
    }

    public SearchPhotosTask(FlickrPhotoFragment fragment, String searchText) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.searchText = searchText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns null when the fragment has been collected or the search fails. The failure is
     * reported to onLoadError before that null reaches onPhotosLoaded.
     */
    protected PhotoList searchPhotos(Void... photos) {
        FlickrPhotoFragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return null;
        }
        PhotosInterface photoIntf = FlickrApi.getInstance().getPhotosInterface();
        Set<String> extras = new HashSet<>();
        // Asks Flickr to include square and large image URLs and view counts in each result.
        extras.add("url_sq");
        extras.add("url_l");
        extras.add("views");
        SearchParameters sp = new SearchParameters();
        sp.setExtras(extras);
        sp.setText(this.searchText);
        int page = fragment.currentPage;
        try {
            // setMedia sits inside the try, so an exception from it is reported through
            // onLoadError like a failed search.
            sp.setMedia("photos");
            // Returns 100 results per page, for the page number given by currentPage.
            return photoIntf.search(sp, 100, page);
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
