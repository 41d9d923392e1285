/*
 * Renders a video grid layout with GridRenderer and then builds the final video through a chain of
 * asynchronous FFmpeg passes. doSave sizes the output as the image save does and rounds to even
 * sizes in single mode. It points each masked clip's maskPath at its picked file, then runs
 * saveWithWatermark on a new thread. encodeVideo starts the FFmpeg side: with music,
 * encodeWithMusic trims the track first and its onComplete calls encodeVideoGrid. With sequential
 * play, encodeVideoGrid continues through createSequentialAudio and then encodeSequentialVideo.
 * Each pass replaces encodeTask and subscription, maps FFmpeg time= output to a progress range,
 * and the last pass sets savedPath and scans the file; failures go to sendSaveResult.
 */
package com.bravonex.app.release;

import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.bravonex.app.R;
import com.bravonex.app.common.util.FileNameUtils;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.ObserverAdapter;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.io.FileUtils;
import com.bravonex.ffmpeg.FFMpegEncoderTask;
import com.bravonex.ffmpeg.FFmpegCommandBuilder;
import com.bravonex.ffmpeg.FFmpegManager;
import com.bravonex.imagelib.StickerEditLauncher;
import com.bravonex.videolib.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoGridTask extends GridTask {

    /**
     * Read once at construction; it picks the parallel pipeline or the sequential one, which adds
     * an audio pass and a video pass.
     */
    private boolean sequentialPlay;
    private GridLayout gridLayout;
    /**
     * Last percentage sent to uiHandler by an FFmpeg pass; the timeout check reads it to decide
     * whether to warn.
     */
    private int progress;
    private boolean singleMode;
    /**
     * FFmpeg task of the current pass; each pass overwrites it when handing over to the next, and
     * only clearEncodeTask sets it to null.
     */
    private FFMpegEncoderTask encodeTask;

    /**
     * Pending 15-second slow-processing warning; each resetTimeoutTimer call disposes it and
     * replaces it.
     */
    private Disposable timeoutSubscription = null;
    /**
     * Disposable of the most recent FFmpeg pass, overwritten in each onSubscribe.
     */
    private Disposable subscription;
    private boolean decorationApplied = false;

    public VideoGridTask(PhotoGridActivity activity, ImageInfo[] saveTargets,
                         ProgressHandler uiHandler, CanvasView photoView,
                         GridLayout gridLayout, GridConfig editor, boolean singleMode){
        this.activity = activity;
        this.saveTargets = saveTargets;
        this.uiHandler = uiHandler;
        this.photoView = photoView;
        this.gridLayout = gridLayout;
        this.editor = editor;
        this.singleMode = singleMode;
        progress = 0;
        sequentialPlay = ImageContainer.getInstance().getVideoGridSequentialPlay();
    }

    @Override
    public void doSave() {

        ViewGroup.LayoutParams layoutParams = gridLayout.view.getLayoutParams();
        int vwidth = layoutParams.width;
        int vheight = layoutParams.height;

        int savewidth;
        int saveheight;
        float overflowRatio;
        // Same sizing as the image save, e.g. scale 1 with a 1080x1080 layout and imageSize 2560
        // gives a 2560x2560 output and overflowRatio ≈ 2.370.
        if(ImageContainer.getInstance().getScale() > 1){
            saveheight = imageSize;
            overflowRatio = ((float) saveheight)/vheight;

            savewidth = (int) (vwidth*overflowRatio);
            if(imageSize == 2560 && savewidth > 4096){
               overflowRatio = ((float)4096) / vwidth;
               imageSize = (int)(vheight*overflowRatio);
               saveheight = imageSize;
               savewidth = 4096;
            }
        }else{
            savewidth = imageSize;
            overflowRatio = ((float) savewidth)/vwidth;

            saveheight = (int) (vheight*overflowRatio);
            // long photo: cap the height at 4096
            if(imageSize == 2560 && saveheight > 4096){
                overflowRatio = ((float)4096) / vheight;
                imageSize = (int)(vwidth*overflowRatio);
                savewidth = imageSize;
                saveheight = 4096;
            }
        }

        // Single mode skips this progress update and reports 2 instead of 21 further down.
        if(!singleMode) {
            uiHandler.update(8, 1);
        }

        // decorationApplied takes the result of applying the layout's mask; other layouts, or a
        // null mask, leave it unchanged.
        if (gridLayout instanceof MaskGridLayout && ((MaskGridLayout)gridLayout).mask != null) {
            decorationApplied = ((MaskGridLayout)gridLayout).applyMask(((MaskGridLayout)gridLayout).mask);
        }
        // each clip goes to the encoder as its picked file
        for (ImageInfo info : saveTargets) {
            // encodeVideoGrid later passes each maskPath to FFmpeg as an input, so this step must
            // run before encoding starts.
            if (info.hasMask()) {
                info.brushMask.maskPath = info.brushMask.path;
            }
        }
        //step1: image grid
        int gmode;
        // Single mode always renders with mode 2 here, while getStorageMode returns 10 for it;
        // otherwise both pick 1 on a high-end device and 2 elsewhere.
        if(singleMode){
            gmode = 2;
        }else {
            gmode = DeviceUtils.isHighEndDevice(activity) ? 1 : 2;
        }
        // Both sides go through dimensionForGrid, so single mode renders even sizes.
        final GridRenderer renderer = new GridRenderer(activity, dimensionForGrid(savewidth), dimensionForGrid(saveheight),
                                                       saveTargets, gmode,
                                                       uiHandler, photoView, editor);

        renderer.setBackground(ImageContainer.getInstance().isNoBg(), ImageContainer.getInstance().getBgType(), ImageContainer.getInstance().getBgPath(), null);
        renderer.setScale(overflowRatio);
        renderer.setPremium(isPremium());
        renderer.setSingleMode(singleMode);

        if(ImageContainer.getInstance().getGridMode() == 4){
            renderer.setMaskImages(ImageContainer.getInstance().getMaskImages());
        }
        if(!ImageContainer.getInstance().isNoBg()) {
            renderer.setBackgroundStyle(ImageContainer.getInstance().getBgShapeIndex(), ImageContainer.getInstance().getBgColor(), ImageContainer.getInstance().getBgPattenIndex0(), ImageContainer.getInstance().getBgPattenIndex1());
        }

        //scale baseline,if scale < 1 select width for baseline otherwise select height
        float scaleBase = ImageContainer.getInstance().getScale() < 1.f? (float)savewidth : (float)saveheight;

        float space = ImageContainer.getInstance().getOuter_space();
        float space_pixel = space/100.f;
        // The extra fraction is added only for a non-zero layout mode with a visible background
        // and some outer or inner spacing. Example: outer space 5, savewidth 2560 and scale below
        // 1 give (0.05 + 0.00479) × 2560 ≈ 140.3, passed as both spacing arguments.
        if(gridLayout.mode != 0 && !ImageContainer.getInstance().isNoBg() && (space != 0 || ImageContainer.getInstance().getInner_space() != 0) ){
            space_pixel = space_pixel + 0.0047916663f;
        }
        float optimize_space = scaleBase*space_pixel;

        renderer.setLayout(optimize_space,optimize_space,overflowRatio);

        if(!singleMode) {
            uiHandler.update(21, 1);
        }else{
            uiHandler.update(2, 1);
        }

        // Rendering and watermarking run on a new thread; encodeVideo is a separate public entry
        // point and is not called here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveWithWatermark(renderer);
            }
        }).start();
    }

    // in single mode odd sizes are rounded up to an even size
    private int dimensionForGrid(int dimension) {
        // Example: 1365 becomes 1366; zero, even values, and every value outside single mode pass
        // through unchanged.
        int retval = dimension;
        if (singleMode  && dimension != 0 && dimension % 2 != 0) {
            retval = dimension + 1;
        }
        return retval;
    }

    @Override
    public void onSaveFailed(int strId) {
        // The argument serves as the target dimension: it is stored in targetWidth and becomes the
        // fixed width or height below.
        targetWidth = strId;
        sendScaleMessage(5);

        gridLayout.refresh();
        ((PhotoGridActivity)activity).clearGrid();

        ViewGroup.LayoutParams layoutParams = gridLayout.view.getLayoutParams();
        int vwidth = layoutParams.width;
        int vheight = layoutParams.height;
        // Restores the scale from scaleIndex; an index outside 0 to 5 leaves the current scale
        // unchanged.
        switch (scaleIndex){
            case 0:
                ImageContainer.getInstance().setScale(1.0f);
                break;
            case 1:
                ImageContainer.getInstance().setScale(3.00f/4.00f);
                break;
            case 2:
                ImageContainer.getInstance().setScale(5.00f/7.00f);
                break;
            case 3:
                ImageContainer.getInstance().setScale(2.00f/3.00f);
                break;
            case 4:
                ImageContainer.getInstance().setScale(3.00f/5.00f);
                break;
            case 5:
                ImageContainer.getInstance().setScale(9.0f/16.0f);
                break;
        }
        // Background settings are read once here and reused when styling the renderer.
        boolean noBg = ImageContainer.getInstance().isNoBg();
        int bgShapeIndex = ImageContainer.getInstance().getBgShapeIndex();
        int bgColor = ImageContainer.getInstance().getBgColor();
        int bgPattenIndex0 = ImageContainer.getInstance().getBgPattenIndex0();
        int bgPattenIndex1 = ImageContainer.getInstance().getBgPattenIndex1();

        int savewidth;
        int saveheight;
        float overflowRatio;
        // Unlike doSave, this path has no 4096 cap and no even rounding. It renders
        // gridLayout.images with fixed mode 1.
        if(ImageContainer.getInstance().getScale() > 1){
            saveheight = strId;
            overflowRatio = ((float) saveheight)/vheight;

            savewidth = (int) (vwidth*overflowRatio);
        }else{
            savewidth = strId;
            overflowRatio = ((float) savewidth)/vwidth;

            saveheight = (int) (vheight*overflowRatio);
        }
        sendScaleMessage(8);
        final GridRenderer renderer = new GridRenderer(activity, savewidth, saveheight,
                                                       gridLayout.images, 1,
                                                       uiHandler, photoView, editor);
        renderer.setBackground(noBg,ImageContainer.getInstance().getBgType(),ImageContainer.getInstance().getBgPath(),null);
        renderer.setScale(overflowRatio);

        if(!noBg){
            renderer.setBackgroundStyle(bgShapeIndex, bgColor ,bgPattenIndex0, bgPattenIndex1);
        }

        //scale baseline,if scale < 1 select width for baseline otherwise select height
        float scaleBase = ImageContainer.getInstance().getScale() < 1.f? (float)savewidth : (float)saveheight;
        float space = ImageContainer.getInstance().getOuter_space();
        float space_pixel = space/100.f;

        float overflow_new = overflowRatio;
        // A shaped, visible background widens the spacing; otherwise the layout ratio is enlarged
        // instead, e.g. 2.0 / 0.975 ≈ 2.051.
        if(bgShapeIndex != 0 && !noBg) {
            space_pixel = space_pixel + 0.00575f;
        }else{
            overflow_new = overflowRatio / 0.975f;
        }
        float optimize_space = scaleBase*space_pixel;

        renderer.setLayout(optimize_space,optimize_space,overflow_new);
        sendScaleMessage(21);
        // Saving runs on a new thread, and the same dimension is handed to saveImage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(renderer, strId);
            }
        }).start();
    }

    @Override
    public int getStorageMode() {
        int gmode;
        if(singleMode){
            gmode = 10;
        }else {
            gmode = DeviceUtils.isHighEndDevice(activity) ? 1 : 2;
        }
        return gmode;
    }

    @Override
    protected void setSavedPath(String savePath) {
        // If any target has a mask, the path goes to uiHandler as message 28 instead of being
        // stored and scanned here.
        boolean hasMaskImage = false;
        for (ImageInfo imageInfo : saveTargets) {
            if (imageInfo.hasMask()) {
                hasMaskImage = true;
                break;
            }
        }
        if (hasMaskImage) {
            Message msg = Message.obtain();
            msg.what = 28;
            msg.obj = savePath;
            uiHandler.sendMessage(msg);
        } else {
            this.savedPath = savePath;
            if(!TextUtils.isEmpty(this.savedPath)) {
                scanMediaFile(activity, this.savedPath);
            }
        }
    }

    private void resetTimeoutTimer() {
        // Disposing the earlier timer first keeps at most one warning pending.
        if (timeoutSubscription  != null) {
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }

        timeoutSubscription = Completable.complete()
                .delay(15, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe( new Action() {
                    @Override
                    public void run() throws Exception {
                        // The warning appears only if progress is still at or below 80 fifteen
                        // seconds after the last reset, and only for a PhotoGridActivity.
                        if (progress <= 80
                            && activity != null
                            && activity instanceof PhotoGridActivity) {
                            ((PhotoGridActivity) activity).showMessage(R.string.vg_processing_time_too_long);
                        }
                    }
                }, new Consumer<Throwable>(){
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // ignore error
                    }
                });
    }

    public FFMpegEncoderTask encodeVideo(String inputVideoFile) {
        // Every call restarts the timer; a music path triggers a trim pass first, otherwise
        // encoding starts at once with an empty music path.
        resetTimeoutTimer();
        if (ImageContainer.getInstance().getVideoMusicPath() != null) {
            return encodeWithMusic(inputVideoFile);
        } else {
            return encodeVideoGrid(inputVideoFile, "");//No music
        }
    }

    public FFMpegEncoderTask clearCacheDir() {
        // Returns the current encoding task without changing or clearing anything.
        return encodeTask;
    }

    public void clearEncodeTask() {
        this.encodeTask = null;
    }

    public Disposable getSubscription() {
        return subscription;
    }

    public FFMpegEncoderTask encodeWithMusic(final String inputVideoFile) {
        String musicPath = ImageContainer.getInstance().getVideoMusicPath();
        final String musicType = FileNameUtils.getExtension(musicPath);
        String startTime = TimeFormatter.format(ImageContainer.getInstance().getVideoMusicStartTime());
        // The trim length uses the same formula as the video duration in encodeVideoGrid, so the
        // trimmed track matches it.
        int totalSecond = sequentialPlay ? VideoGridUtil.getTotalSeconds() : VideoGridUtil.getMaxClipSeconds();

        // Timestamped file in the work directory, with the extension of the source music file.
        final String musicFileName = PathUtils.getSavePath(activity)
                                     + StickerEditLauncher.getWorkDir() + "/"
                                     + "Bizny_" + System.currentTimeMillis()
                                     + "." + musicType;// to get the music type

        final String[] observableArray = new FFmpegCommandBuilder().buildTrimCommand(startTime, musicPath, musicFileName, String.valueOf(totalSecond));
        // encodeTask holds the trim task until onComplete replaces it with the grid encoding task,
        // so the returned value is the trim task.
        encodeTask = FFmpegManager.getInstance().runCommand(observableArray, new ObserverAdapter() {
            @Override
            public void onNext(Object lineObj) {
                onOutput((String) lineObj);
            }

            @Override
            public void onSubscribe(Disposable s) {
                subscription = s;
            }

            @Override
            public void onError(Throwable e) {
                // A trim failure cancels FFmpeg and reports a null result, so no grid encoding
                // follows.
                Logger.error("[trim] onError() called with: e = [" + e.getMessage() + "]", e);
                FFmpegManager.getInstance().cancel();
                sendSaveResult(null);
            }

            @Override
            public void onComplete() {
                // If the trimmed file was not written, encoding still proceeds, but without music.
                File file = new File(musicFileName);
                encodeTask = encodeVideoGrid(inputVideoFile, file.exists()?musicFileName:"");
            }

            public void onOutput(String line) {
            }
        });
        return encodeTask;
    }

    private String createVideoGridFile() {
        Calendar cal = Calendar.getInstance();
        String savepath = PathUtils.getSavePath(activity);
        // When the saved directory is missing and cannot be created, the app-name folder on
        // external storage is used instead and stored as the new save path; null is returned if
        // that also fails.
        if(!FileUtils.exists(savepath)&&!FileUtils.makeDirs(savepath)) {
            savepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_name);
            if (!FileUtils.exists(savepath)) {
                if (!FileUtils.makeDirs(savepath)) {
                    Logger.error("[getVideoGridSavePath] failed to create video grid: " + savepath);
                    return null;
                } else {
                    PathUtils.setSavePath(activity, savepath);
                }
            } else {
                PathUtils.setSavePath(activity, savepath);
            }
        }
        // The name uses the current time in milliseconds. If createFile returns null, the same
        // name is tried under the fallback folder, which then becomes the save path; null is
        // returned when both attempts fail.
        String saveName = savepath+ File.separator+ "Bizny_"+cal.getTimeInMillis()+".mp4";
        String newfile_path = FileUtils.createFile(saveName);
        if(newfile_path == null){
            String savepath_second = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getString(R.string.app_name);
            saveName = savepath_second+ File.separator+ "Bizny_"+cal.getTimeInMillis()+".mp4";
            newfile_path = FileUtils.createFile(saveName);
            if(newfile_path == null){
                Logger.error("[getVideoGridSavePath] failed to create video grid: " + newfile_path);
                return null;
            }else{
                PathUtils.setSavePath(activity, savepath_second);
            }
        }
        return newfile_path;
    }

    /**
     * Intermediate file for sequential play, placed in the work directory and kept apart from
     * other runs by a timestamp.
     */
    private String sequentialVideoPath() {
        return PathUtils.getSavePath(activity)
                + StickerEditLauncher.getWorkDir()
                + File.separator + "Bizny_sequential_"
                + System.currentTimeMillis() + ".mp4";
    }

    private String sequentialAudioPath() {
        return PathUtils.getSavePath(activity)
            + StickerEditLauncher.getWorkDir()
            + File.separator + "Bizny_sequential_"
            + System.currentTimeMillis() + ".aac";
    }

    public FFMpegEncoderTask encodeVideoGrid(String videoPath, String musicPath) {
        final String videoFilePath = createVideoGridFile();
        final FFmpegCommandBuilder builder = new FFmpegCommandBuilder();
        // Reports error 2 and stops when no output file could be created.
        if (TextUtils.isEmpty(videoFilePath)) {
            GridRenderer.RenderError renderError = new GridRenderer.RenderError(2, "");
            sendSaveResult(renderError);
            return null;
        }

        // Masked clips are added first, in the order getSelectedItems returns, and the rendered
        // grid video is added after them.
        List<ImageInfo> itemsList = getSelectedItems(sequentialPlay);
        for (int i = 0; i < itemsList.size(); ++i) {
            builder.addInput(itemsList.get(i).brushMask.maskPath);
        }
        final int totalSecond = sequentialPlay ? VideoGridUtil.getTotalSeconds() : VideoGridUtil.getMaxClipSeconds();

        builder.addInput(videoPath);
        builder.setOutputPath(videoFilePath);
        if (sequentialPlay) {
            builder.setSequentialVideoPath(sequentialVideoPath());
            builder.setSequentialAudioPath(sequentialAudioPath());
        }
        builder.setDuration(totalSecond);

        // Decoration is applied only when its path is set and the file exists.
        if (!TextUtils.isEmpty(ImageContainer.getInstance().getVideoGridDecorationPath())
            && new File(ImageContainer.getInstance().getVideoGridDecorationPath()).exists()) {
            builder.setDecoration(ImageContainer.getInstance().getVideoGridDecorationPath(), ImageContainer.getInstance().getVideoGridDecorationOffsetX(), ImageContainer.getInstance().getVideoGridDecorationOffsetY());
        }

        if (!TextUtils.isEmpty(musicPath)) {
            builder.setMusicPath(musicPath);
        }

        encodeTask = FFmpegManager.getInstance().encodeVideoGrid(builder, new ObserverAdapter() {
            @Override
            public void onNext(Object lineObj) {
                String line = (String) lineObj;
                if (!TextUtils.isEmpty(line)) {
                    String[] splitLine = line.split(" ");
                    for (int i = 0; i < splitLine.length; i++) {
                        if (splitLine[i].startsWith("time=")) {
                            String[] time = splitLine[i].split(":");
                            float elapseTime = parseFfmpegTime(time);
                            int divisionByTime = 90;
                            if (sequentialPlay) {
                                divisionByTime = 60;
                            }

                            // Example: time=00:00:15.00 with a 30-second total gives 15/30 × 90 +
                            // 10 = 55; sequential play scales by 60, leaving 70 to 100 for the two
                            // later passes.
                            progress = (int) (((float)elapseTime / (float)totalSecond) * divisionByTime) + 10;
                            uiHandler.update(progress, 1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable s) {
                subscription = s;
            }

            @Override
            public void onError(Throwable e) {
                GridRenderer.RenderError error = null;
                // Only the message "Audio encoding failed" maps to error 3; every other failure is
                // reported with a null error.
                if (e != null && "Audio encoding failed".equals(e.getMessage())) {
                    error = new GridRenderer.RenderError(3, "");
                }
                 sendSaveResult(error);
            }

            @Override
            public void onComplete() {
                // Sequential play leaves savedPath to encodeSequentialVideo, whereas the parallel
                // pipeline finishes here and scans the file.
                if (sequentialPlay) {
                    encodeTask = createSequentialAudio(builder);
                } else {
                    savedPath = videoFilePath;
                    if(!TextUtils.isEmpty(savedPath)) {
                        scanMediaFile(activity, savedPath);
                    }
                }
            }
        }, sequentialPlay, 30);
        return encodeTask;
    }

    /**
     * Example: time=00:01:05.50 splits into three parts, and parts 1 and 2 give 1 × 60 + 5.5 =
     * 65.5 seconds. The first part still holds the time= prefix and is not parsed. Any other part
     * count yields 0, and parsing stops at the first failure, leaving the remaining values at
     * zero.
     */
    private float parseFfmpegTime(String[] time) {
        float elapseTime = 0f;
        if (time != null && time.length == 3) {
            float min = 0f;
            float sec = 0f;
            try {
                min = Float.parseFloat(time[1]);
                sec = Float.parseFloat(time[2]);
            } catch (NumberFormatException e) {
                Logger.error("[generateVideoGrid] Failed to parse ffmpeg result: " + e.getMessage(), e);
            }
            elapseTime = min * 60 + sec;
        }

        return elapseTime;
    }

    private List<ImageInfo> getSelectedItems(boolean sequentialPlay) {
        List<ImageInfo> itemList = new ArrayList<>();
        //remove no mask clip
        for (ImageInfo info : saveTargets) {
            if (info.hasMask()) {
                itemList.add(info);
            }
        }
        // Highest sortIndex comes first; Collections.sort is stable, so equal indexes keep their
        // saveTargets order, and sequential play keeps that order for every clip.
        if (!sequentialPlay) { //reverse order by brushMask.sortIndex
            Collections.sort(itemList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    ImageInfo imageInfo1 = (ImageInfo) o1;
                    ImageInfo imageInfo2 = (ImageInfo) o2;
                    if (imageInfo1.brushMask.sortIndex > imageInfo2.brushMask.sortIndex) {
                        return -1;
                    }

                    if (imageInfo1.brushMask.sortIndex < imageInfo2.brushMask.sortIndex) {
                        return 1;
                    }

                    return 0;
                }
            });
        }

        return itemList;
    }

    private FFMpegEncoderTask createSequentialAudio(final FFmpegCommandBuilder builder) {
        // The duration is read back from the builder, so it equals the totalSecond set in
        // encodeVideoGrid.
        final int totalSecond = (int)(builder.getDuration());
        return FFmpegManager.getInstance().createSequentialAudio(builder, new ObserverAdapter() {

            @Override
            public void onNext(Object lineObj) {
                String line = (String) lineObj;
                if (!TextUtils.isEmpty(line)) {
                    String[] splitLine = line.split(" ");
                    for (int i = 0; i < splitLine.length; i++) {
                        if (splitLine[i].startsWith("time=")) {
                            String[] time = splitLine[i].split(":");
                            float elapseTime = parseFfmpegTime(time);
                            // Maps this pass onto 70 to 80, e.g. halfway through gives 75.
                            progress = (int)((elapseTime/(float)totalSecond) * 10) + 70;
                            uiHandler.update(progress, 1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable s) {
                subscription = s;
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("[createSequentialAudioFile] onError() called with: = ["
                        + (e != null ? e.getMessage() : "null") + "]", e);
                sendSaveResult(null);
            }

            @Override
            public void onComplete() {
                // don't set savedPath yet, encode video is needed!
                encodeTask = encodeSequentialVideo(builder);
            }
        }, 10);
    }

    private FFMpegEncoderTask encodeSequentialVideo(final FFmpegCommandBuilder builder) {
        final int totalSecond = (int)(builder.getDuration());
        final String outputFilename = builder.getOutputPath();

        // Assigns encodeTask here as well as through the caller's assignment in
        // createSequentialAudio.
        return encodeTask = FFmpegManager.getInstance().encodeSequentialVideo(builder, new ObserverAdapter() {

            @Override
            public void onNext(Object lineObj) {
                String line = (String) lineObj;
                if (!TextUtils.isEmpty(line)) {
                    String[] splitLine = line.split(" ");
                    for (int i = 0; i < splitLine.length; i++) {
                        if (splitLine[i].startsWith("time=")) {
                            String[] time = splitLine[i].split(":");
                            float elapseTime = parseFfmpegTime(time);
                            // Maps this final pass onto 80 to 100; once progress passes 80, the
                            // timeout warning no longer fires.
                            progress = (int)((elapseTime / (float)totalSecond) * 20) + 80;
                            uiHandler.update(progress, 1);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable s) {
                subscription = s;
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("[createSequentialAudioFile] onError() called with: = ["
                        + (e != null ? e.getMessage() : "null") + "]", e);
                sendSaveResult(null);
            }

            @Override
            public void onComplete() {
                // The output path was fixed in encodeVideoGrid by createVideoGridFile, so the
                // finished file is the one created there.
                savedPath = outputFilename;
                if(!TextUtils.isEmpty(savedPath)) {
                    scanMediaFile(activity, savedPath);
                }
            }
        }, 10);
    }

    /**
     * Reflects only the mask result recorded by the most recent doSave.
     */
    public boolean isDecorationApplied() {
        return decorationApplied;
    }
}
