/*
 * Shows the Google Photos albums of the signed-in account and opens the chosen album in a photo
 * selector. onCreate reads the intent flags and checks process, network, saved account and token
 * expiry; it then either starts a Google login or sets the client account and calls reloadAlbums.
 * reloadAlbums fetches albums on an io thread and delivers them on the main thread to setAlbums,
 * or to onLoadError. A sign-in result carries an auth code that is exchanged for a token; the
 * token callback saves it and reloads. Cover image loads are counted in pendingCovers, which
 * switches the toolbar between a progress bar and the refresh button.
 */
package com.bravonex.cloudlib.googlephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.api.gax.rpc.ApiException;
import com.google.api.gax.rpc.StatusCode;
import com.google.api.gax.rpc.UnauthenticatedException;
import com.google.photos.types.proto.Album;
import com.bravonex.baselib.common.TheApplication;
import com.bravonex.baselib.glide.GlideTransform;
import com.bravonex.baselib.GoogleTokenHelper;
import com.bravonex.baselib.GooglePhotoClient;
import com.bravonex.baselib.util.DialogUtils;
import com.bravonex.baselib.config.AppLogger;
import com.bravonex.cloudlib.AccountMgrActivity;
import com.bravonex.cloudlib.CloudLibManager;
import com.bravonex.cloudlib.R;
import com.bravonex.cloudlib.ads.SmallCardAdSocialActivity;
import com.bravonex.cloudlib.common.CloudPrefs;
import com.bravonex.cloudlib.sns.SnsUtils;
import com.bravonex.cloudlib.sns.login.LoginType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GooglePhotoAlbumListActivity extends SmallCardAdSocialActivity implements View.OnClickListener {
    private final int modeDefault = 1;
    private final int modeAlternate = 2;
    /**
     * Page size passed to GooglePhotoClient.getAlbums, so one load asks for up to 30 albums.
     */
    private final int pageSize = 30;
    private ListView albumListView;
    private TextView titleView;
    private RelativeLayout loadingLayout;
    /**
     * Weak reference to this activity, set in onCreate. The async callbacks read it and skip UI
     * work when it is cleared or the activity is finishing.
     */
    private WeakReference<GooglePhotoAlbumListActivity> activityRef;
    /**
     * Backs the list adapter and is read by position in albumClickListener, so both must refer to
     * the same list; setAlbums replaces it.
     */
    private List<Album> albums = new ArrayList();

    private String userId;
    private String userName;
    /**
     * Auth code from the sign-in result bundle, exchanged for a token in onActivityResult.
     */
    private String authCode;
    /**
     * Built lazily by getAuthCallback, so repeated token requests share one callback instance.
     */
    private GoogleTokenHelper.TokenCallback authCallback;

    /**
     * Pixel size from R.dimen.imageview_cover_width, used as both width and height of every cover
     * load.
     */
    private int coverSize;
    private boolean fromCameraFreeCrop;

    /**
     * When true the activity returns results to its caller instead of navigating to other screens.
     * It is read from the intent in onCreate.
     */
    private boolean selectionMode;
    /**
     * Disposable of the latest album load, disposed in onDestroy so results are not delivered
     * after destruction.
     */
    private Disposable subscription;

    protected ProgressBar progressBar;
    private ImageButton accountMgrButton;
    private ImageButton refreshButton;
    /**
     * Glide requests that have started but not yet finished, failed or been cleared. An empty list
     * means no cover is loading.
     */
    private final List<Request> pendingCovers = new ArrayList();

    /**
     * Runs the blocking album fetch on the io scheduler and hands the result or the error to the
     * main thread.
     */
    private void loadAlbums() {
        final GooglePhotoAlbumListActivity activity = this;
        subscription = Single.create(new SingleOnSubscribe<List<Album>>() {
            @Override
            public void subscribe(SingleEmitter<List<Album>> emitter) throws Exception {
                // Any exception thrown here reaches the error lambda and then onLoadError, because
                // Single.create routes exceptions from subscribe to onError.
                List<Album> albums = GooglePhotoClient.getInstance().getAlbums(pageSize);
                emitter.onSuccess(albums);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((List<Album> albums) -> {
                    activity.onAlbumsLoaded(albums);
                }, (Throwable e) -> {
                    activity.onLoadError(e);
                });
    }

    /**
     * The weak-reference and isFinishing check keeps a late result from touching views of a closed
     * activity.
     */
    private void onAlbumsLoaded(List<Album> albums) throws Exception {
        GooglePhotoAlbumListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.setAlbums(albums);
        activity.setLoading(false);
    }

    /**
     * Handles a failed load. A RESOURCE_EXHAUSTED status is reported as a log event, and an
     * UnauthenticatedException (a subtype of ApiException) clears the saved account and logs out.
     * The error is then logged, the loading layout is hidden and an error dialog is shown, whose
     * click leads to goBack.
     */
    private void onLoadError(Throwable e) throws Exception {
        if (e instanceof ApiException) {
            ApiException error = (ApiException) e;
            if (error.getStatusCode().getCode() == StatusCode.Code.RESOURCE_EXHAUSTED) {
                CloudLibManager.Companion.getInstance().reportLogToInfoc("grid_pickphoto_android", null, null);
            }
            if (e instanceof UnauthenticatedException) {
                CloudPrefs.clearAccount();
                SnsUtils.logout();
            }
        }
        AppLogger.logException(e);

        // The loading layout is hidden before the finishing check, so reloadAlbums is no longer
        // blocked by a visible loading layout.
        setLoading(false);
        GooglePhotoAlbumListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        GooglePhotoAlbumListActivity owner = this;
        GooglePhotoClient.getInstance().showErrorDialog(activity, (DialogInterface dialog, int which) -> {
            owner.onErrorDialogClick(dialog, which);
        });
    }

    private void onErrorDialogClick(DialogInterface dialog, int which) {
        goBack();
    }

    /**
     * ArrayAdapter keeps the given list as its data, so adapter position N and albums.get(N) in
     * the click listener refer to the same album.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        albumListView.setAdapter(new GooglePhotoAlbumAdapter(this, this.albums));
    }

    /**
     * Dispatches on request code: 2 for the account manager, 13273 for a sign-in result and 65281
     * for the selector started in selection mode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                // After account management, if the current account is now empty or differs from
                // the saved one, the album list is stale. The activity returns to the cloud list,
                // forwarding the entry extras, and finishes.
                String userId = CloudPrefs.getCurrentAccount();
                if (TextUtils.isEmpty(userId) ||
                        !TextUtils.equals(userId, CloudPrefs.getSavedAccount())) {
                    Intent intent = new Intent(this, CloudLibManager.Companion.getInstance().getCloudListActivityClass());
                    intent.putExtra("ENTER_FROM_SKY_SEG", enterFromSkySeg);
                    intent.putExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", filterFunctionId);
                    intent.putExtra("extra_generic_id", genericId);
                    intent.putExtra("extra_generic_func", genericFunc);
                    intent.putExtra("free_crop_use_cut_out", useCutOut);
                    if (useCutOut) {
                        intent.putExtra("only_show_image", true);
                    }
                    startActivity(intent);
                    finish();
                }
                break;
            }

            case 13273: {
                // A cancelled or failed sign-in sends the user back to the cloud list instead of
                // leaving an empty album screen.
                if (resultCode != Activity.RESULT_OK) {
                    Intent intent = new Intent(this, CloudLibManager.Companion.getInstance().getCloudListActivityClass());
                    intent.putExtra("ENTER_FROM_SKY_SEG", enterFromSkySeg);
                    intent.putExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", filterFunctionId);
                    intent.putExtra("extra_generic_id", genericId);
                    intent.putExtra("extra_generic_func", genericFunc);
                    intent.putExtra("free_crop_use_cut_out", useCutOut);
                    if (useCutOut) {
                        intent.putExtra("only_show_image", true);
                    }
                    startActivity(intent);
                    finish();
                    break;
                }
                Bundle bundle;
                // On success the bundle under "signData" provides id, name and authCode. The token
                // request then runs off the main thread, and getAuthCallback's callback continues
                // the flow.
                if (data != null && (bundle = data.getBundleExtra("signData")) != null) {
                    userId = bundle.getString("id");
                    userName = bundle.getString("name");
                    authCode = bundle.getString("authCode");
                    io.reactivex.Completable.create(new io.reactivex.CompletableOnSubscribe() {
                        @Override
                        public void subscribe(CompletableEmitter emitter) throws Exception {
                            GoogleTokenHelper.requestToken(authCode, getAuthCallback());
                        }
                    })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe();
                }
                break;
            }
            case 65281: {
                // Forwards the image path chosen in the selector to this activity's caller and
                // closes the activity.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_cloud_selected_img_path",
                            data.getStringExtra("extra_cloud_selected_img_path"));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                androidx.appcompat.app.AlertDialog.Builder builder =
                        new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setPositiveButton(R.string.cloud_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudPrefs.clearAccount();
                        SnsUtils.logout();

                        Intent intent = new Intent(GooglePhotoAlbumListActivity.this,
                                CloudLibManager.Companion.getInstance().getCloudListActivityClass());
                        intent.putExtra("ENTER_FROM_SKY_SEG", enterFromSkySeg);
                        intent.putExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", filterFunctionId);
                        intent.putExtra("extra_generic_id", genericId);
                        intent.putExtra("extra_generic_func", genericFunc);
                        intent.putExtra("free_crop_use_cut_out", useCutOut);
                        if (useCutOut) {
                            intent.putExtra("only_show_image", true);
                        }

                        startActivity(intent);

                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cloud_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setCancelable(false).setMessage(R.string.cloud_settings_confirm_dialog_mesasge);
                return builder.create();
            }
        }
        return null;
    }

    /**
     * Used as the button listener of the no-network dialog in onCreate, so dismissing that dialog
     * leaves the screen.
     */
    private DialogInterface.OnClickListener backClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            goBack();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the loading layout's visibility as an in-progress flag, so a second tap on refresh
     * during a load is ignored.
     */
    private void reloadAlbums() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Login may have failed, so check userId/userName again
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            userId = CloudPrefs.getUserId(this);
            userName = CloudPrefs.getUserName(this);
            // If the account is still unknown after rereading the prefs, a Google login is started
            // instead of a load.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                SnsUtils.login(this, "AlbumListActivity",
                        LoginType.Google.INSTANCE, 0, 0);
                return;
            }
        }
        // The adapter is cleared before showing the loading layout, so old albums are not visible
        // or clickable during the reload.
        albumListView.setAdapter(null);
        setLoading(true);
        loadAlbums();
    }

    private void updateTitle() {
        // The title is set only when a user name is known, while the account button is shown
        // either way.
        if (!TextUtils.isEmpty(userName)) {
            setTitle(getString(R.string.cloud_title_friend_albums, userName));
        }
        accountMgrButton.setVisibility(View.VISIBLE);
    }

    /**
     * In selection mode the caller gets RESULT_CANCELED. Otherwise the cloud list is opened with
     * "fromCloud" and the shared entry extras. The activity finishes in both cases.
     */
    protected void goBack() {
        if (selectionMode) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent intent = new Intent(this, CloudLibManager.Companion.getInstance().getCloudListActivityClass());
            intent.putExtra("fromCloud", true);
            intent.putExtra("ENTER_FROM_SKY_SEG", enterFromSkySeg);
            intent.putExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", filterFunctionId);
            intent.putExtra("extra_generic_id", genericId);
            intent.putExtra("extra_generic_func", genericFunc);
            intent.putExtra("free_crop_use_cut_out", useCutOut);
            if (useCutOut) {
                intent.putExtra("only_show_image", true);
            }
            startActivity(intent);
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        // The account manager is started with request code 2, which onActivityResult uses to check
        // for an account change.
        if (v.getId() == R.id.btnAccountMgr) {
            startActivityForResult(new Intent(this, AccountMgrActivity.class),
                    2);
        } else if (v.getId() == R.id.textName_back) {
            goBack();
        } else if (v.getId() == R.id.refreshBtn) {
            reloadAlbums();
        }
    }

    private AdapterView.OnItemClickListener albumClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes the same list the adapter wraps, as set in setAlbums.
            Album album = albums.get(position);
            Intent intent = new Intent(GooglePhotoAlbumListActivity.this,
                    CloudLibManager.Companion.getInstance().getGooglePhotoSelectorActivityClass());
            intent.putExtra("from_camera_free_crop", fromCameraFreeCrop);
            intent.putExtra("retouch_enter_from", 2);
            intent.putExtra("retouch_from_sub", retouchFromSub);
            intent.putExtra("retouch_open_sticker_pkg", openStickerPkg);
            intent.putExtra("ENTER_FROM_SKY_SEG", enterFromSkySeg);
            intent.putExtra("ENTER_TO_FILTER_FUNCTION_DIRECTLY_WITH_ID", filterFunctionId);
            intent.putExtra("extra_generic_id", genericId);
            intent.putExtra("extra_generic_func", genericFunc);
            intent.putExtra("free_crop_use_cut_out", useCutOut);
            if (useCutOut) {
                intent.putExtra("only_show_image", true);
            }
            // The chosen album is stored in CloudPrefs, then persisted, and the selector activity
            // reads it from there.
            CloudPrefs.setCurrentAlbum(album);
            CloudPrefs.saveCurrentAlbum(GooglePhotoAlbumListActivity.this);
            // In selection mode the selector is started for result 65281 and this activity stays
            // to forward the pick. Otherwise control passes to the selector and this screen
            // closes.
            if (selectionMode) {
                intent.putExtra("cloud_semple_selection_mode", true);
                startActivityForResult(intent, 65281);
            } else {
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bindViews, and activityRef must be set before any async
        // load can complete.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudlib_activity_google_photo_album);
        activityRef = new WeakReference<>(this);
        bindViews();
        loadAccountInfo();
        coverSize = getResources().getDimensionPixelSize(R.dimen.imageview_cover_width);

        CloudPrefs.init();

        // Both flags are read before the new-process check, so goHome already sees the right
        // selectionMode.
        if (getIntent() != null) {
            fromCameraFreeCrop = getIntent().getBooleanExtra("from_camera_free_crop", false);
        }
        if (getIntent() != null) {
            selectionMode = getIntent().getBooleanExtra("cloud_semple_selection_mode", false);
        }

        if (CloudLibManager.Companion.getInstance().isNewProcess(savedInstanceState)) {
            goHome();
            return;
        }

        if (!DialogUtils.isNetworkAvailable(this)) {
            // The key listener returns false so the dialog still handles the key. goBack runs only
            // on ACTION_UP, so one back press triggers it once.
            DialogUtils.showNetworkDialog(this, backClickListener, new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        goBack();
                    }
                    return false;
                }
            });
            return;
        }

        long tokenExpire = CloudPrefs.getTokenExpireTime();
        String userId = CloudPrefs.getSavedAccount();
        boolean loggedIn = !TextUtils.isEmpty(userId);
        // The expiry is compared with currentTimeMillis, so it is an epoch time in milliseconds.
        // For example, an expiry of 1000 checked at 2000 counts as expired and starts a login.
        boolean tokenInvalid = System.currentTimeMillis() > tokenExpire;
        if (tokenInvalid || !loggedIn) {
            SnsUtils.login(this, "AlbumListActivity",
                    LoginType.Google.INSTANCE, 0, 0);
            return;
        }

        // The client account is set before reloadAlbums so the fetch runs for the saved account.
        GooglePhotoClient.getInstance().setAccount(userId);
        reloadAlbums();
        updateTitle();
    }

    /**
     * Looks up the views and wires the listeners. setAlpha(160) uses ImageView's 0 to 255 scale,
     * about 63 percent opacity.
     */
    private void bindViews() {
        albumListView = (ListView) findViewById(R.id.list_google_photo_album);
        albumListView.setOnItemClickListener(albumClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_thumb);
        loadingLayout = (RelativeLayout) findViewById(R.id.cloudlib_loading);
        accountMgrButton = (ImageButton) findViewById(R.id.btnAccountMgr);
        accountMgrButton.setAlpha(160);
        accountMgrButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.textName_back);
        titleView.setOnClickListener(this);

        refreshButton = (ImageButton) findViewById(R.id.refreshBtn);
        refreshButton.setAlpha(160);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Fills userId and userName from CloudPrefs. Either may be empty, which reloadAlbums checks
     * again.
     */
    private void loadAccountInfo() {
        userId = CloudPrefs.getUserId(this);
        userName = CloudPrefs.getUserName(this);
    }

    /**
     * Used when onCreate detects a new process. A selection caller gets RESULT_CANCELED, otherwise
     * the home activity opens. The activity finishes in both cases.
     */
    protected void goHome() {
        if (selectionMode) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            startActivity(new Intent(this, CloudLibManager.Companion.getInstance().getHomeActivityClass()));
        }
        finish();
    }

    /**
     * Inner adapter using the view-holder pattern. It reads coverSize and pendingCovers from the
     * enclosing activity through createCoverTarget.
     */
    public class GooglePhotoAlbumAdapter extends ArrayAdapter<Album> {
        private LayoutInflater inflater;

        public GooglePhotoAlbumAdapter(Activity activity, List<Album> albums) {
            super(activity, R.layout.cloudlib_google_photo_album_item, albums);
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.cloudlib_google_photo_album_item, parent, false);
                holder = new ViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.imageview_cover);
                holder.titleView = (TextView) convertView.findViewById(R.id.textview_album_title);
                holder.countView = (TextView) convertView.findViewById(R.id.textview_album_count);
                convertView.setTag(holder);
            }
            Album album = getItem(position);
            // The count is shown in parentheses, for example 12 media items gives "(12)".
            String countText = "(";
            countText += album.getMediaItemsCount() + ")";

            String picUrl = album.getCoverPhotoBaseUrl();
            // A cover load starts only when the album has a cover base URL.
            if (picUrl != null) {
                // Loads with the application context, so the request is not bound to this
                // activity's lifecycle. DATA caches the fetched source data on disk, and the image
                // is cropped to a coverSize square.
                com.bumptech.glide.Glide.with(TheApplication.getAppContext())
                        .load(picUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop()
                        .apply(GlideTransform.defaultOptions())
                        .override(coverSize, coverSize)
                        .into(createCoverTarget(holder.coverView));
            }
            holder.titleView.setText(album.getTitle());
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(countText);
            return convertView;
        }

        private class ViewHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView countView;
        }

    }

    /**
     * Wraps the cover ImageView in a Glide target that records its request in pendingCovers when
     * loading starts and removes it when the load clears, fails or completes. Each change also
     * updates the toolbar indicator.
     */
    protected com.bumptech.glide.request.target.ImageViewTarget<Drawable> createCoverTarget(final ImageView view) {
        return new com.bumptech.glide.request.target.DrawableImageViewTarget(view) {

            private void trackPending() {
                Request request = getRequest();
                // The contains check keeps one entry per request when a load restarts on the same
                // target.
                if (request != null && !pendingCovers.contains(request)) {
                    pendingCovers.add(request);
                }
                showLoadingCover();
            }

            private void untrackPending() {
                Request request = getRequest();
                if (request != null) {
                    // Removal happens even when the load failed, so a failed cover cannot leave
                    // the progress bar showing.
                    pendingCovers.remove(request);
                }
                showRefreshIfIdle();
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                trackPending();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
                untrackPending();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                untrackPending();
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                untrackPending();
            }
        };
    }

    /**
     * Shows the refresh button only once every tracked cover has settled. For example, with three
     * covers started the progress bar stays until the third finishes.
     */
    private void showRefreshIfIdle() {
        if (isFinishing()) return;
        if (pendingCovers.size() == 0) {
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }


    private void showLoadingCover() {
        // The finishing check skips view changes on a closing activity.
        if (isFinishing()) return;
        refreshButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * GONE rather than INVISIBLE for the hidden state, and reloadAlbums checks for VISIBLE, so
     * only a running load blocks a reload.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the single token callback. On success it saves the token and reloads on the main
     * thread, and on failure it logs and leaves the screen.
     */
    private GoogleTokenHelper.TokenCallback getAuthCallback() {
        if (authCallback == null) {
            authCallback = new GoogleTokenHelper.TokenCallback() {

                @Override
                public void onTokenReceived(final String refreshToken, final long tokenExpire) {
                    // The token is saved before the reload so the next album request can use it.
                    CloudPrefs.saveToken(refreshToken, tokenExpire);
                    // The callback may arrive on a background thread, so the UI refresh is
                    // scheduled on the main thread.
                    io.reactivex.Completable.create(emitter -> refreshUi(emitter))
                            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe();
                }

                private void refreshUi(CompletableEmitter emitter) throws Exception {
                    GooglePhotoAlbumListActivity activity = activityRef.get();
                    // Skipped when the activity has been collected or is finishing.
                    if (activity == null || activity.isFinishing()) return;
                    activity.reloadAlbums();
                    activity.updateTitle();
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    AppLogger.logException(e);
                    GooglePhotoAlbumListActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.goBack();
                }

            };
        }
        return authCallback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending album load from delivering to this instance, and nulling the
        // field avoids a second dispose.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
