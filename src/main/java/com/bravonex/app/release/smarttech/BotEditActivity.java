/*
 * Screen that tunes a photo's brightness, contrast and saturation with one seek bar shared by
 * three tabs, previews the result live through a GPU filter view, and then saves and shares it.
 * initData restores the per-tab slider values from preferences and writes them into the filter
 * manager's config; onResume builds the GPU filter from that config. Each slider move stores the
 * raw value for the active tab and pushes a remapped value into the running filter. A loading
 * overlay stays up until both the GPU image and the decoded original are ready. Saving re-renders
 * the edited file off the main thread before opening the share screen.
 */
package com.bravonex.app.release.smarttech;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bravonex.app.MainPage;
import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.common.AppState;
import com.bravonex.app.infoc.gridplus.GridFinalSaveInfoc;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.ImageSelectorWithLayout;
import com.bravonex.app.release.ParentActivity;
import com.bravonex.baselib.common.ToastUtils;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.imagelib.filter.FilterId;
import com.bravonex.imagelib.filter.FilterManager;
import com.bravonex.imagelib.save.SaveSettings;
import com.bravonex.imagelib.util.BitmapRecycler;
import com.bravonex.imagelib.util.BitmapUtils;
import com.bravonex.imagelib.adjust.config.FilterConfig;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.fork.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorComboFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.fork.GPUImageView;
import jp.co.cyberagent.android.gpuimage.modify.PgGPUImageBrightnessCurveFilter;

/**
 * The activity is its own click listener for the title buttons, tabs, reset button and loading
 * overlay, and its own seek bar listener.
 */
public class BotEditActivity extends ParentActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context context;
    private GPUImageView gpuImageView;
    private SeekBar seekBar;
    private ProgressBar seekBarLeft;
    private ProgressBar seekBarRight;

    private TextView brightnessTab;
    private TextView contrastTab;
    private TextView saturationTab;

    /**
     * Raw seek bar progress for each tab, with 100 treated as neutral because reset sets 100. They
     * are restored from preferences in initData and written back in onDestroy; remapping happens
     * only in the apply methods.
     */
    private int brightnessValue;
    private int contrastValue;
    private int saturationValue;

    /**
     * picPath is the edited image, which the GPU view loads and saveEditedImage decodes;
     * oriPicPath is decoded only for the press-to-compare view.
     */
    private String picPath;
    private String oriPicPath;
    private String picId;

    private RelativeLayout compareLayout;

    private Bitmap previewBitmap;//preview Bitmap
    private ImageView originalImageView;

    private FilterManager filterManager;

    private final int TAB_BRIGHTNESS = 1;
    private final int TAB_CONTRAST = 2;
    private final int TAB_SATURATION = 3;

    /**
     * Zero matches no tab, so applyProgress ignores progress until selectTab picks one.
     */
    private int currentTab = 0;

    /**
     * Written by saveEditedImage on an io thread and read in the main-thread onComplete, which
     * runs only after the write.
     */
    private boolean saveSucceeded = false;
    private Uri savedUri;
    private RelativeLayout loadingLayout;

    /**
     * The loading overlay is hidden only once both flags are true, whichever load finishes last.
     */
    private boolean originalImageLoaded = false;
    private boolean glImageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot_edit);

        // initData must run first because it reads picPath and creates filterManager, and both are
        // used by initViews and onResume.
        initData();

        initViews();

        // Runs after initViews, which looks up the tab views and seek bar that selectTab uses.
        selectTab(TAB_BRIGHTNESS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gpuImageView != null) {
            gpuImageView.onResume();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            GPUImageFilter filter = filterManager.createFilter(0, dm.widthPixels, dm.heightPixels, filterManager.getFilterConfig(), false);
            filter.setGlClearColor(1.0f, 1.0f, 1.0f);
            applyFilter(filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gpuImageView != null) {
            gpuImageView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Raw slider values are persisted, not the remapped config values, because initData feeds
        // them back through the apply methods.
        AppPreferences.getInstance().setSmartTechValueBrightness(brightnessValue);
        AppPreferences.getInstance().setSmartTechValueContrast(contrastValue);
        AppPreferences.getInstance().setSmartTechValueSaturation(saturationValue);
        context = null;
        // The GL surface release runs on an io thread with no observer, so onDestroy does not wait
        // for it.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                if (gpuImageView != null) {
                    gpuImageView.releaseGLSurfaceView();
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and backToImageSelector then opens the selector.
        super.onBackPressed();
        backToImageSelector();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3841 is the request code shareImage uses. One result code makes this screen launch the
        // Intent the share screen returned; another sends the user to the main page; any other
        // result leaves this screen open.
        if (requestCode == 3841) {
            if (resultCode == 34833) {
                startActivity(data);
                finish();
            } else if (resultCode == 34825) {
                goToMainPage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bot_edit_title_back: {
                backToImageSelector();
            }
            break;
            case R.id.bot_edit_title_save: {
                // The overlay covers the screen during the save; its click listener consumes
                // touches that would otherwise reach the controls below.
                loadingLayout.setVisibility(View.VISIBLE);
                Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) throws Exception {
                        saveSucceeded = saveEditedImage();
                        emitter.onComplete();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                        new CompletableObserver() {
                            @Override
                            public void onComplete() {
                                loadingLayout.setVisibility(View.GONE);
                                // A true result means savedUri is set, which shareImage needs.
                                if (saveSucceeded) {
                                    shareImage();
                                } else {
                                    ToastUtils.show(context, "Save file failed");
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
            break;
            case R.id.tag_brightness: {
                selectTab(TAB_BRIGHTNESS);
            }
            break;
            case R.id.tag_contrast: {
                selectTab(TAB_CONTRAST);
            }
            break;
            case R.id.tag_saturation: {
                selectTab(TAB_SATURATION);
            }
            break;
            case R.id.bot_edit_rest_btn: {
                // Setting 100 fires onProgressChanged, so only the active tab's value is reset and
                // reapplied.
                seekBar.setProgress(100);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void initViews() {
        TextView tv;
        tv = (TextView) findViewById(R.id.bot_edit_title_save);
        tv.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.bot_edit_title_back);
        tv.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.bot_edit_rest_btn);
        tv.setOnClickListener(this);
        // The compare button is shown only after the original bitmap has loaded (see
        // loadOriginalImage).
        compareLayout = (RelativeLayout) findViewById(R.id.bot_edit_btn_compare);
        compareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Press shows the original on top of the filtered view, and release hides it
                // again. Returning true keeps the gesture, so ACTION_UP is delivered after
                // ACTION_DOWN.
                switch (action) {
                    case MotionEvent.ACTION_UP: {
                        originalImageView.setVisibility(View.GONE);
                    }
                    break;
                    case MotionEvent.ACTION_DOWN: {
                        originalImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                    default:
                        break;
                }
                return true;
            }
        });
        brightnessTab = (TextView) findViewById(R.id.tag_brightness);
        brightnessTab.setOnClickListener(this);
        contrastTab = (TextView) findViewById(R.id.tag_contrast);
        contrastTab.setOnClickListener(this);
        saturationTab = (TextView) findViewById(R.id.tag_saturation);
        saturationTab.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.bot_seek_bar);
        seekBarLeft = (ProgressBar) findViewById(R.id.bot_seek_bar_left);
        seekBarRight = (ProgressBar) findViewById(R.id.bot_seek_bar_right);
        seekBar.setOnSeekBarChangeListener(this);

        gpuImageView = (GPUImageView) findViewById(R.id.bot_edit_img_view);

        File file = new File(picPath);
        gpuImageView.setFile(file, new GPUImage.OnImageLoadDoneListener() {
            @Override
            public void onImageLoadDone(Throwable e, int width, int height) {
                // Subscribing on the main-thread scheduler sets the flag and checks the overlay on
                // the main thread, the same thread that sets originalImageLoaded. The flag is set
                // whether or not e reports an error.
                Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) throws Exception {
                        glImageLoaded = true;
                        updateLoadingVisibility();
                        emitter.onComplete();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }
        });

        originalImageView = (ImageView) findViewById(R.id.org_img);

        loadingLayout = (RelativeLayout) findViewById(R.id.bot_edit_loading_layout);
        // The listener makes the overlay clickable, and onClick's default case ignores it.
        loadingLayout.setOnClickListener(this);

        // load the original image async
        loadOriginalImage();
    }

    private void initData() {
        context = this;
        picPath = getIntent().getStringExtra("key_pic_path");
        oriPicPath = getIntent().getStringExtra("key_pic_ori_path");
        picId = getIntent().getStringExtra("key_pic_id");

        brightnessValue = AppPreferences.getInstance().getSmartTechValueBrightness();
        contrastValue = AppPreferences.getInstance().getSmartTechValueContrast();
        saturationValue = AppPreferences.getInstance().getSmartTechValueSaturation();

        // The config starts at zero, and the apply calls below fill in brightness, contrast and
        // saturation.
        FilterConfig config = new FilterConfig(0, 0, 0, 0, 0);

        filterManager = new FilterManager(this);

        filterManager.setFilterGroupInfo(null);
        filterManager.setFilterConfig(config, 0);
        filterManager.setFilterInfo(null);
        filterManager.setAdjustMode(true);
        filterManager.setIntensity(100);
        // The glitch offsets and enabled flag are fixed here and not touched by the sliders.
        filterManager.setParam(FilterId.FilterKind.GLITCH_OFFSET, 87.5f);
        filterManager.setParam(FilterId.FilterKind.GLITCH2_OFFSET, 51.875f);
        filterManager.setParam(FilterId.FilterKind.GLITCH3_OFFSET, 77.77f);
        filterManager.setGlitchEnabled(true);

        // gpuImageView is still null here because initViews assigns it later. These calls
        // therefore only write into the filter config, and onResume builds the filter from that
        // config.
        applyBrightness(brightnessValue);
        applyContrast(contrastValue);
        applySaturation(saturationValue);
    }

    private void applyFilter(GPUImageFilter filter) {
        // When the same filter instance is already installed, the view is left alone. Otherwise
        // the manager stores the filter and, once the view exists, the view takes the manager's
        // copy.
        GPUImageFilter curFilter = filterManager.getFilter();
        if (curFilter != null && filter == curFilter) {
            return;
        }
        filterManager.setFilter(filter);
        if (gpuImageView != null) {
            gpuImageView.setFilter(filterManager.getFilter());
        }
    }

    private void applyProgress(int progress) {
        // The value is split over two bars around the neutral 100: 130 gives left 100 and right
        // 30, and 70 gives left 70 and right 0.
        if (progress > 100) {
            seekBarLeft.setProgress(100);
            seekBarRight.setProgress(progress - 100);
        } else {
            seekBarLeft.setProgress(progress);
            seekBarRight.setProgress(0);
        }

        // The raw value goes to the active tab only; with currentTab 0 the bars move but nothing
        // is stored.
        switch (currentTab) {
            case TAB_BRIGHTNESS: {
                brightnessValue = progress;
                applyBrightness(progress);
            }
            break;
            case TAB_CONTRAST: {
                contrastValue = progress;
                applyContrast(progress);
            }
            break;
            case TAB_SATURATION: {
                saturationValue = progress;
                applySaturation(progress);
            }
            break;
            default:
                break;
        }
    }

    private void selectTab(int tab) {
        // currentTab is set before setProgress so the callback applies the loaded value to the
        // newly selected setting. setProgress fires no callback when the value is unchanged, but
        // the bars already show that value then.
        currentTab = tab;
        brightnessTab.setTextColor(getResources().getColor(tab == TAB_BRIGHTNESS ? R.color.pg_aqua_300 : R.color.pg_grey_900));
        contrastTab.setTextColor(getResources().getColor(tab == TAB_CONTRAST ? R.color.pg_aqua_300 : R.color.pg_grey_900));
        saturationTab.setTextColor(getResources().getColor(tab == TAB_SATURATION ? R.color.pg_aqua_300 : R.color.pg_grey_900));
        int progress = 0;
        switch (tab) {
            case TAB_BRIGHTNESS: {
                progress = brightnessValue;
            }
            break;
            case TAB_CONTRAST: {
                progress = contrastValue;
            }
            break;
            case TAB_SATURATION: {
                progress = saturationValue;
            }
            break;
        }
        // An unknown tab leaves progress at 0.
        seekBar.setProgress(progress);
    }

    private void loadOriginalImage() {
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                // The decode and any downscale run on an io thread.
                previewBitmap = scaleBitmap(BitmapFactory.decodeFile(oriPicPath)); // just load the image, not do anything else
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        // A file that fails to decode leaves previewBitmap null. The view is then
                        // cleared, and the flag is still set, so the overlay can hide.
                        originalImageView.setImageBitmap(previewBitmap);
                        compareLayout.setVisibility(View.VISIBLE);
                        originalImageLoaded = true;
                        updateLoadingVisibility();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }
        );
    }

    private void applyBrightness(int value) {
        // The brightness is offset by 50 before it is stored: slider 100 is stored as 150.
        value = value + 50;
        filterManager.getFilterConfig().setBrightness(value);

        GPUImageFilter filter = filterManager.getFilter();
        // Before the filter or view exists, as during initData, only the config is updated. The
        // current filter is cast to a group, and every brightness-curve member gets the value the
        // manager converts, with a render requested.
        if (filter != null && gpuImageView != null) {
            float brightness = filterManager.getBrightnessValue(value);
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
            for (GPUImageFilter filterItem : filters) {
                if (filterItem instanceof PgGPUImageBrightnessCurveFilter) {
                    ((PgGPUImageBrightnessCurveFilter) filterItem).setBrightness(brightness);
                    gpuImageView.requestRender();
                }
            }
        }

    }

    private void applyContrast(int value) {
        // The distance from 100 is halved with integer division: 140 becomes 120, 60 becomes 80,
        // and 101 and 99 both become 100.
        if (value >= 100) {
            value = (value - 100) / 2 + 100;
        } else {
            value = 100 - (100 - value) / 2;
        }

        filterManager.getFilterConfig().setContrast(value);
        GPUImageFilter filter = filterManager.getFilter();
        if (filter != null && gpuImageView != null) {
            float contrast = filterManager.getContrastValue(value);
            List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
            for (GPUImageFilter filterItem : filters) {
                if (filterItem instanceof GPUImageColorComboFilter) {
                    ((GPUImageColorComboFilter) filterItem).setContrast(contrast);
                    gpuImageView.requestRender();
                }
            }
        }

    }

    private void applySaturation(int value) {
        // Saturation is stored without remapping, unlike brightness and contrast.
        filterManager.getFilterConfig().setSaturation(value);
        GPUImageFilter filter = filterManager.getFilter();
        if (filter != null && gpuImageView != null) {
            float saturation = filterManager.getSaturationValue(value);
            List<GPUImageFilter> subFilters = ((GPUImageFilterGroup) filter).getFilters();
            for (GPUImageFilter filterItem : subFilters) {
                if (filterItem instanceof GPUImageColorComboFilter) {
                    ((GPUImageColorComboFilter) filterItem).setSaturation(saturation);
                    gpuImageView.requestRender();
                }
            }
        }
    }

    private Bitmap scaleBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // Bitmaps with either side at or above 4096 are scaled down uniformly to fit 4096 by 4096.
        int maxWidth = 4096;
        int maxHeight = 4096;

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float scaleWidth;
        float scaleHeight;
        if (width >= 4096 || height >= 4096) {
            // The smaller ratio keeps the aspect: 8000 by 3000 gives min(0.512, 1.365) = 0.512, so
            // the result is 4096 by 1536. A side of exactly 4096 gives factor 1.0, but the bitmap
            // is still copied.
            scaleWidth = Math.min(((float) maxWidth / width), ((float) maxHeight / height));
            scaleHeight = scaleWidth;
        } else {
            // Smaller bitmaps are returned as the same object, not recycled.
            return bmp;
        }


        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        // The input is recycled once it is replaced, so callers must use only the returned bitmap.
        bmp.recycle();
        return newBmp;
    }

    private void updateLoadingVisibility() {
        // Called from both load paths, and hides the overlay only for the second one to finish.
        if (glImageLoaded && originalImageLoaded) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private Bitmap.CompressFormat getCompressFormat(String ext) {
        // Only the exact string ".png" selects PNG; any other extension, including null, gives
        // JPEG.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (".png".equals(ext)) {
            format = Bitmap.CompressFormat.PNG;
        }

        return format;
    }

    /**
     * Re-renders the edited file rather than reading the preview, so the output has the image's
     * own resolution (capped by scaleBitmap). It returns true only when every step, including the
     * file write, completes.
     */
    private boolean saveEditedImage() {
        boolean ret = false;
        Bitmap resultBitmap = null;
        Bitmap bmp = null;
        try {
            bmp = scaleBitmap(BitmapFactory.decodeFile(picPath));

            String tempDir = SaveSettings.getSaveDir(context);

            // A save format of 1 gives PNG; any other value gives JPEG. The millisecond timestamp
            // keeps names distinct across saves.
            String ext = SaveSettings.getSaveFormat(context) == 1 ? ".png" : ".jpg";
            String filename = "Bizny_" + Calendar.getInstance().getTimeInMillis() + ext;

            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setImage(bmp, false);

            // The filter is sized to the bitmap, not the screen, but is built from the same config
            // as the preview, so the slider values match.
            GPUImageFilter filter = filterManager.createFilter(0, bmp.getWidth(), bmp.getHeight(), filterManager.getFilterConfig(), false);
            gpuImage.setFilter(filter);

            resultBitmap = gpuImage.getBitmapWithFilterApplied();

            savedUri = BitmapUtils.saveToFile(context, resultBitmap, tempDir, filename, getCompressFormat(ext));
            // The media scanner broadcast makes the new file visible to gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));

            ret = true;
        } catch (OutOfMemoryError e) {
            ret = false;
            BitmapRecycler.recycle(resultBitmap);
            System.gc();
            Logger.d("Meet OOM");
            e.printStackTrace();
        } catch (IOException e) {
            ret = false;
            BitmapRecycler.recycle(resultBitmap);
            e.printStackTrace();
            Logger.d("Meet IOException");
        } catch (IllegalArgumentException e) {
            ret = false;
            BitmapRecycler.recycle(resultBitmap);
            System.gc();
            e.printStackTrace();
            Logger.d("Meet IllegalArgumentException");
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            Logger.d("Meet Exception");
        } finally {
            // Both bitmaps are released on every path, success included, since the file has been
            // written by then.
            BitmapRecycler.recycle(resultBitmap);
            BitmapRecycler.recycle(bmp);
            System.gc();
        }

        return ret;
    }

    private void shareImage() {
        // savedUri comes from the last successful saveEditedImage, and the save format is passed
        // along with it.
        ShareInfo shareInfo = new ShareInfo(savedUri.getPath(), SaveSettings.getSaveFormat(context));
        Intent intent = new Intent();
        intent.setClass(this, NewShareActivity.class);
        intent.putExtra("share_info", shareInfo);
        intent.putExtra("key_pic_path", picPath);
        intent.putExtra("key_pic_ori_path", oriPicPath);
        intent.putExtra("entry", BotEditActivity.class.getSimpleName());
        // The request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 3841);

        int type = SaveSettings.getSaveFormat(context);
        // The save event is reported with the save format as its type, right after the share
        // screen is started.
        GridFinalSaveInfoc saveInfoc = new GridFinalSaveInfoc(18, type, 0, "", 0, 0l, 0l, (byte) 0, (byte) 0);
        saveInfoc.report();
    }

    private void backToImageSelector() { // back to Image selector
        // The shared selector state is reset to single selection before the selector opens.
        ImageContainer.getInstance().reset();
        ImageContainer.getInstance().setMultiSelect(false);
        AppState.imageSelectMode = 18;

        Intent intent = new Intent();
        // The container's layout setting decides which selector screen opens.
        if (ImageContainer.getInstance().isEnableImageSelectWithLayout()) {
            intent.setClass(this, ImageSelectorWithLayout.class);
        } else {
            intent.setClass(this, ImageSelector.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void goToMainPage() {
        // Used when the share screen returns its go-home result code; this screen then finishes.
        Intent intent = new Intent();
        intent.setClass(this, MainPage.class);
        startActivity(intent);
        finish();
    }
}
