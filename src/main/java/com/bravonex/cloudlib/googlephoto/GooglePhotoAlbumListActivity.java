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

import c.c.b.b_2;
import c.c.c_2;
import c.c.v;
import c.c.w;
import c.c.y;

import com.bumptech.glide.e.d_2;
import com.bumptech.glide.load.b.j;
import com.google.a.c.e.ap;
import com.google.a.c.e.aw;
import com.google.d.a.a.settings.e_2;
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
import com.bravonex.cloudlib.sns.login.LoginHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GooglePhotoAlbumListActivity extends SmallCardAdSocialActivity implements View.OnClickListener {
    private final int modeDefault = 1;
    private final int modeAlternate = 2;
    private final int pageSize = 30;
    private ListView albumListView;
    private TextView titleView;
    private RelativeLayout loadingLayout;
    private WeakReference<GooglePhotoAlbumListActivity> activityRef;
    private List<e_2> albums = new ArrayList();

    private String userId;
    private String userName;
    private String authCode;
    private GoogleTokenHelper.TokenCallback authCallback;

    private int coverSize;
    private boolean fromCameraFreeCrop;

    private boolean selectionMode;
    private b_2 subscription;

    protected ProgressBar progressBar;
    private ImageButton accountMgrButton;
    private ImageButton refreshButton;
    private final List<d_2> pendingCovers = new ArrayList();

    private void loadAlbums() {
        final GooglePhotoAlbumListActivity activity = this;
        subscription = v.a(new y<List<e_2>>() {
            @Override
            public void subscribe(w<List<e_2>> emitter) throws Exception {
                List<e_2> albums = GooglePhotoClient.getInstance().getAlbums(pageSize);
                emitter.a(albums);
            }
        })
                .b(c.c.i.a_2.b())
                .a(c.c.a.b.a_2.a())
                .a((List<e_2> albums) -> {
                    activity.onAlbumsLoaded(albums);
                }, (Throwable e) -> {
                    activity.onLoadError(e);
                });
    }

    private void onAlbumsLoaded(List<e_2> albums) throws Exception {
        GooglePhotoAlbumListActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        activity.setAlbums(albums);
        activity.setLoading(false);
    }

    private void onLoadError(Throwable e) throws Exception {
        if (e instanceof com.google.a.c.e.e_2) {
            com.google.a.c.e.e_2 error = (com.google.a.c.e.e_2) e;
            if (error.b().b() == ap.a_2.RESOURCE_EXHAUSTED) {
                CloudLibManager.Companion.getInstance().reportLogToInfoc("grid_pickphoto_android", null, null);
            }
            if (e instanceof aw) {
                CloudPrefs.clearAccount();
                SnsUtils.logout();
            }
        }
        AppLogger.logException(e);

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

    public void setAlbums(List<e_2> albums) {
        this.albums = albums;
        albumListView.setAdapter(new GooglePhotoAlbumAdapter(this, this.albums));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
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
                if (data != null && (bundle = data.getBundleExtra("signData")) != null) {
                    userId = bundle.getString("id");
                    userName = bundle.getString("name");
                    authCode = bundle.getString("authCode");
                    c.c.b_2.a(new c.c.e_2() {
                        @Override
                        public void subscribe(c_2 emitter) throws Exception {
                            GoogleTokenHelper.requestToken(authCode, getAuthCallback());
                        }
                    })
                            .b(c.c.i.a_2.b())
                            .d();
                }
                break;
            }
            case 65281: {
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
                androidx.appcompat.app.a_2.a_3 builder =
                        new androidx.appcompat.app.a_2.a_3(this);
                builder.a(R.string.cloud_yes, new DialogInterface.OnClickListener() {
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
                builder.b(R.string.cloud_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.a(false).b(R.string.cloud_settings_confirm_dialog_mesasge);
                return builder.b();
            }
        }
        return null;
    }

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

    private void reloadAlbums() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        // Login may have failed, so check userId/userName again
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            userId = CloudPrefs.getUserId(this);
            userName = CloudPrefs.getUserName(this);
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                SnsUtils.login(this, "AlbumListActivity",
                        LoginHelper.LoginType.GOOGLE_PHOTO, 0);
                return;
            }
        }
        albumListView.setAdapter(null);
        setLoading(true);
        loadAlbums();
    }

    private void updateTitle() {
        if (!TextUtils.isEmpty(userName)) {
            setTitle(getString(R.string.cloud_title_friend_albums, userName));
        }
        accountMgrButton.setVisibility(View.VISIBLE);
    }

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
            e_2 album = albums.get(position);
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
            CloudPrefs.setCurrentAlbum(album);
            CloudPrefs.saveCurrentAlbum(GooglePhotoAlbumListActivity.this);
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudlib_activity_google_photo_album);
        activityRef = new WeakReference<>(this);
        bindViews();
        loadAccountInfo();
        coverSize = getResources().getDimensionPixelSize(R.dimen.imageview_cover_width);

        CloudPrefs.init();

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
        boolean tokenInvalid = System.currentTimeMillis() > tokenExpire;
        if (tokenInvalid || !loggedIn) {
            SnsUtils.login(this, "AlbumListActivity",
                    LoginHelper.LoginType.GOOGLE_PHOTO, 0);
            return;
        }

        GooglePhotoClient.getInstance().setAccount(userId);
        reloadAlbums();
        updateTitle();
    }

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

    private void loadAccountInfo() {
        userId = CloudPrefs.getUserId(this);
        userName = CloudPrefs.getUserName(this);
    }

    protected void goHome() {
        if (selectionMode) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            startActivity(new Intent(this, CloudLibManager.Companion.getInstance().getHomeActivityClass()));
        }
        finish();
    }

    public class GooglePhotoAlbumAdapter extends ArrayAdapter<e_2> {
        private LayoutInflater inflater;

        public GooglePhotoAlbumAdapter(Activity activity, List<e_2> albums) {
            super(activity, R.layout.cloudlib_google_photo_album_item, albums);
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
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
            e_2 album = getItem(position);
            String countText = "(";
            countText += album.p() + ")";

            String picUrl = album.w();
            if (picUrl != null) {
                com.bumptech.glide.e_2.b(TheApplication.getAppContext())
                        .a(picUrl)
                        .a(j.c)
                        .n()
                        .b(GlideTransform.defaultOptions())
                        .d(coverSize, coverSize)
                        .a(createCoverTarget(holder.coverView));
            }
            holder.titleView.setText(album.f());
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

    protected com.bumptech.glide.e.a.d_2 createCoverTarget(final ImageView view) {
        return new com.bumptech.glide.e.a.c_2(view) {

            private void trackPending() {
                d_2 request = a();
                if (request != null && !pendingCovers.contains(request)) {
                    pendingCovers.add(request);
                }
                showLoadingCover();
            }

            private void untrackPending() {
                d_2 request = a();
                if (request != null) {
                    pendingCovers.remove(request);
                }
                showRefreshIfIdle();
            }

            @Override
            public void b(Drawable placeholder) {
                super.b(placeholder);
                trackPending();
            }

            @Override
            public void c(Drawable placeholder) {
                super.c(placeholder);
                untrackPending();
            }

            @Override
            public void a(Drawable errorDrawable) {
                super.a(errorDrawable);
                untrackPending();
            }

            @Override
            public void a(Drawable resource, com.bumptech.glide.e.b.d_2<? super Drawable> transition) {
                super.a(resource, transition);
                untrackPending();
            }
        };
    }

    private void showRefreshIfIdle() {
        if (isFinishing()) return;
        if (pendingCovers.size() == 0) {
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }


    private void showLoadingCover() {
        if (isFinishing()) return;
        refreshButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private GoogleTokenHelper.TokenCallback getAuthCallback() {
        if (authCallback == null) {
            authCallback = new GoogleTokenHelper.TokenCallback() {

                @Override
                public void onTokenReceived(final String refreshToken, final long tokenExpire) {
                    CloudPrefs.saveToken(refreshToken, tokenExpire);
                    c.c.b_2.a((c.c.e_2) emitter -> refreshUi(emitter))
                            .b(c.c.a.b.a_2.a())
                            .d();
                }

                private void refreshUi(c_2 emitter) throws Exception {
                    GooglePhotoAlbumListActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.reloadAlbums();
                    activity.updateTitle();
                }

                @Override
                public void onFailure(okhttp3.e_2 call, Exception e) {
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
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
