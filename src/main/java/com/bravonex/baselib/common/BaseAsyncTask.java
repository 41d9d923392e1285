package com.bravonex.baselib.common;

import android.os.AsyncTask;

/**
 * An AsyncTask that takes and gives plain objects: subclasses read their parameters from the
 * Object array given to execute and hand back their result as an Object.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
}
