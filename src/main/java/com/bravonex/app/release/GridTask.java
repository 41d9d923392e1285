/*
 * Saves a grid image by probing scale steps through a size tester, rendering, and relaying each
 * outcome as handler messages. startSave clears the temp directory, prepares the tester and walks
 * steps 5 down to 0 on high-end devices or 0 up to 5 otherwise, then ends in finishSave or the
 * subclass's onSaveFailed. saveImage packs the scaled width, a success flag and the high-end flag
 * into a message, and onResult reads those same three fields to update the tester and resume the
 * walk from scaleIndex. scaleIndex, scale, sizeTester, imageSize and oomRetryCount are shared
 * state across these calls.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bravonex.app.common.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply doSave and onSaveFailed. activity and uiHandler are dereferenced without null
 * checks, so they must be assigned before startSave or any callback; photoView is checked for null
 * before each use.
 */
public abstract class GridTask implements MessageHandler.Listener {

    public Activity activity;

    public ImageInfo[] saveTargets;

    public GridConfig editor;

    public CanvasView photoView;

    public ProgressHandler uiHandler;

    protected MessageHandler resultHandler;

    /**
     * Width step that handleSaveError lowers by one rung on each out-of-memory error.
     */
    public int imageSize;   
    
    SaveListener listener;
    
    public interface SaveListener {
    }  
    
    
    /**
     * oomRetryCount counts out-of-memory errors since the last resetOomRetry; originalWidth keeps
     * imageSize from the first of them so the reset can log it.
     */
    protected int oomRetryCount;
    protected int originalWidth;

    protected int errorCode;
    protected String resultPath;


    /**
     * Created lazily in startSave and released and nulled in finishSave; onResult calls it without
     * a null check, so results must arrive between those two calls.
     */
    SizeTester sizeTester = null;

    protected String tempName;
    protected int targetWidth;
    /**
     * Current probe step, 0 to 5 while probing; finishSave sets it to 6.
     */
    int scaleIndex = 0;
    /**
     * Read from ImageContainer in startSave and written back in finishSave.
     */
    float scale = 1.0f;
    
        
    @Override
    public void onFinish() {
        // Handler completion is where the subclass performs the actual save.
        doSave();
    }
    
    @Override
    public void onCancel() {
        // Each failure-style callback first sends message 15 to uiHandler, then shows its toast.
        this.uiHandler.sendEmptyMessage(15);
        ToastHelper.showError(this.activity);
    }        

    @Override
    public void onProgress(Message msg) {
        this.uiHandler.sendEmptyMessage(15);
        ToastHelper.showError(this.activity, (String) msg.obj);        
    }

    @Override
    public void onError2(Message msg) {
        this.uiHandler.sendEmptyMessage(15);
        ToastHelper.showWarning(this.activity, (String) msg.obj);        
    }
    
    @Override
    public void onResult(Message msg) {
        // obj must hold a Boolean, because unboxing a null would throw; arg1 is the width that was
        // saved and arg2 equal to 1 means success.
        boolean flag = (Boolean) msg.obj;
        int savedWidth = msg.arg1;

        if (msg.arg2 == 1) {
            sizeTester.onSaveSuccess(activity,savedWidth, scaleIndex, flag);
        } else {
            sizeTester.onSaveFailure(activity,savedWidth, scaleIndex, flag);
        }
        // The tester may declare the probe done after recording this result, which skips any
        // further stepping.
        if (sizeTester.finished) {
            this.finishSave();
            return;
        }
        
        int errorCode = 0;
        int i = scaleIndex;
        // last step that was tested without an error
        int lastIndex = i;
        // A true flag walks down from scaleIndex to 0 and a false flag walks up to 5; only the
        // first call passes first as true. Example: scaleIndex 3, flag true, steps 3 and 2 return
        // 0 and step 1 returns a code, so lastIndex is 2, scaleIndex becomes 1 and onSaveFailed
        // gets that code.
        if (flag) {
            boolean first =true;
            for (; i >= 0; i--) {
                errorCode = sizeTester.testScale(activity,savedWidth, i, first, true);
                if (errorCode != 0) {
                    break;
                }
                first = false;
                lastIndex = i;
            }
        } else {
            boolean first = true;
            for (; i <= 5; i++) {
                errorCode = sizeTester.testScale(activity,savedWidth, i, first, true);
                if (errorCode != 0) {
                    break;
                }
                first = false;
                lastIndex = i;
            }
        }
        
        Log.e("test width", ""+errorCode);
        // On error, scaleIndex is the failing step; otherwise it is the last step tested, which is
        // 0 or 5 after a full walk. If scaleIndex already exceeds 5 on an upward walk, the loop
        // never runs and the value is kept.
        scaleIndex = errorCode != 0 ? i : lastIndex;
        if (errorCode != 0) {
            this.onSaveFailed(errorCode);
            return;
        }
        this.finishSave();
     
    }
  
    @Override
    public void onUpdate(Message msg) {
        // Progress is dropped once finishSave has nulled the tester.
        if (sizeTester != null)
            sizeTester.updateProgress(msg.arg1, this.targetWidth, scaleIndex);        
    }

    @Override
    public void onComplete2(Message msg) {
        this.uiHandler.sendEmptyMessage(15);
        ToastHelper.showError(this.activity, 800);        
    }  


    public abstract void doSave();
    public abstract void onSaveFailed(int code);

    
    public GridTask() {
        // Results are routed back to this object through the handler's listener callbacks.
        this.resultHandler = new MessageHandler(this);
    }

    public void setImageSize(int imgSize) {
        this.imageSize = imgSize;
    }
    
    public String savedPath;
    public String getSavedPath() {
        return savedPath;
    }   
    
    
    public void scanMediaFile(Context context, String saved) {
        // Platform type 9 skips the media-scanner broadcast, but message 5 is still sent to
        // uiHandler either way.
        if (com.bravonex.app.common.AppConfig.platformType != 9) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saved))));
        }           
        
        this.uiHandler.sendEmptyMessage(5);
    }
    
    public boolean checkPermission() {
        // Checks free space rather than permissions; on failure it posts 702 to resultHandler and
        // returns false.
        if (!ScreenUtils.hasFreeSpace(activity, 15) ) {
            this.resultHandler.sendEmptyMessage(702);
            return false;
        }
        return true;
    }
    
    public int getStorageMode() {
        // 1 means primary storage and 2 means anything else.
        return (DeviceUtils.isPrimaryStorage(activity)) ? 1 : 2;
    }
    
    public boolean isPremium() {
        return com.bravonex.app.iab.IabUtils.isPremiumUser();
    }
    
    public void deleteFile(String filePath) {
        // A null path is a no-op, and a failed delete is ignored.
        if (filePath != null) {
            try {
                java.io.File f = new java.io.File(filePath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void refreshGallery(String photoPath) {
        // API levels 5 and below return without scanning.
        if (android.os.Build.VERSION.SDK_INT <= 5) 
            return ;
        
        com.bravonex.app.common.MediaScanHelper.getInstance().scanFile(photoPath);        
    }
    
    public void setListener(SaveListener listener) {
        this.listener = listener;
    }


    


    
    public void startSave() {        
        // A blocked save returns without sending any message or callback.
        if (DeviceUtils.isSaveBlocked(activity))
            return;        
        
        int errorCode = 0;
       
        // The tester is reused across calls until finishSave nulls it.
        if (this.sizeTester == null) {
            this.sizeTester = new SizeTester(activity);
        }
        
        // The temp directory is cleared before probing and again in finishSave, so stale files
        // never outlive a run.
        clearCacheDir();
        sizeTester.prepare();

        boolean highTag = DeviceUtils.isHighEndDevice(activity);
        scaleIndex = highTag ? 5 : 0;
        
        scale = ImageContainer.getInstance().getScale();

        // scaleIndex ends on the step that failed, or on the last step tested
        if (highTag) {
            // Here scaleIndex is assigned on every pass, before the break. Example: on a low-end
            // device where step 2 returns a code, steps 0, 1 and 2 are tested, scaleIndex ends at
            // 2 and onSaveFailed receives the code.
            for (int i = scaleIndex; i >= 0; i--) {
                errorCode = sizeTester.testScale(activity, 0, i , false, true);
                scaleIndex = i;
                if (errorCode != 0) {
                    break;
                }
            }
        } else {
            int i = scaleIndex;
            for (; i <= 5; i++) {
                errorCode = sizeTester.testScale(activity, 0, i, false, true);
                scaleIndex = i;
                if (errorCode != 0)
                    break;
            }
        }
        

        // A zero code after the walk means every tested step passed.
        if (errorCode != 0) {
            this.onSaveFailed(errorCode);
        } else {
            this.finishSave();
        }
    }  
    

    protected void finishSave() {        
        // Setting 6 puts the index past the 0 to 5 probe range.
        scaleIndex = 6;
        sizeTester.finished = false;
        ImageContainer.getInstance().setScale(scale);
        // The tester is released before it is nulled, so any later onResult would hit a null
        // tester.
        sizeTester.release();
        if (sizeTester != null) {
            sizeTester = null;
        }    
        ((PhotoGridActivity)activity).isSaved = true;
        this.uiHandler.sendEmptyMessage(2);       
        DeviceUtils.onSaveFinished(activity);
        clearCacheDir();       
    }

    
    private void clearCacheDir() {
        String dir = PathUtils.getTempDir(activity);
        File root = new File(dir);
        // Only plain files directly inside the directory are deleted; subdirectories are left
        // alone.
        if (root.exists() && root.canWrite() && root.isDirectory()) {
            File[] subs = root.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    if (sub != null && sub.isFile()) {
                        sub.delete();
                    }
                }
            }
        }
    }
    
    
    public void sendScaleMessage(int scale) {
        // what 0 carries a scale value in arg1; saveImage sends 95 just before reporting a
        // successful render.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = scale;
        this.resultHandler.sendMessage(msg);
    }    
    
	public int getTargetWidth(String temp) {

		// setting the passed boolean to true and decoding it gives you none of
		// the real deal but gives you the real properties of the image.
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		bitmapOption.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(temp, bitmapOption);

		// set the width to real width
		int scaleTo = bitmapOption.outWidth;

		// Rounds the width up to the next bucket among 720, 1080, 1660, 2048 and 2560, capped at
		// 2560. Examples: 1200 gives 1660, exactly 2048 gives 2560 and 3000 gives 2560. An
		// unreadable file leaves outWidth at -1, which falls through to 720.
		if (scaleTo >= 2560) {
			scaleTo = 2560;
		} else if (scaleTo >= 2048 && scaleTo < 2560) {
			scaleTo = 2560;
		} else if (scaleTo >= 1660 && scaleTo < 2048) {
			scaleTo = 2048;
		} else if (scaleTo >= 1080 && scaleTo < 1660) {
			scaleTo = 1660;
		} else if (scaleTo >= 720 && scaleTo < 1080) {
			scaleTo = 1080;
		} else {
			scaleTo = 720;
		}

		return scaleTo;
	}    

 
    @Deprecated
    public void saveWithWatermark(GridRenderer render) {
        // Any Throwable from rendering goes to handleSaveError, and the finally block unlocks the
        // view on every path.
        try {
            GridRenderer.RenderError result = render.render();

            if (result != null && result.isSuccess() && photoView != null) {
                try {
                    // Item persistence runs only after a successful render with a view present;
                    // its exceptions are swallowed so they cannot stop handleSaveResult.
                    ItemDialogHelper.saveWatermarkItems(photoView.getWaterMarkItems());
                } catch (Exception ignored) {
                }
                try {
                    ImageContainer.getInstance().checkHistoryTextItem(photoView.getTextItems());
                    // Text items are copied into a new list, which is then what gets saved.
                    List tModelList = new ArrayList<>();
                    if (photoView.getTextItems() != null) {
                        tModelList.addAll(photoView.getTextItems());
                    }
                    for (int i = 0; i < tModelList.size(); i++) {
                        if (tModelList.get(i) instanceof TextItem) {
                            TextItem item = ((TextItem) tModelList.get(i));
                            byte actFontType = 2;
                            // The test passes for any fontType other than 2. Status 0 maps to
                            // report type 2, 100 maps to 1 and any other value maps to 3.
                            if (item.fontType == 1 || item.fontType != 2) {
                                if (item.fontStatus == 0) {
                                    actFontType = 2;
                                } else if (item.fontStatus == 100) {
                                    actFontType = 1;
                                } else {
                                    actFontType = 3;
                                }
                                new com.bravonex.baselib.report.event.FontUsageReport((byte) 7, (byte) 3, actFontType).reportAsync();
                            }
                        }
                    }
                    ItemDialogHelper.saveTextItems(tModelList);
                } catch (Exception ignored) {
                }
            }
            handleSaveResult(result);
        } catch (Throwable t) {
            handleSaveError(t);
        } finally {
            if (photoView != null) {
                photoView.setLock(false);
            }
        }
    }

    protected void handleSaveResult(GridRenderer.RenderError result) {
        // Success stores the path, a non-null failure is translated into messages, and null also
        // goes to sendSaveResult; the OOM counter is reset in every case.
        if (result != null && result.isSuccess()) {
            setSavedPath(result.data);
        } else if (result != null) {
            sendSaveResult(result);
        } else {
            // saving error
            sendSaveResult(null);
        }
        resetOomRetry();
    }

    protected void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
        // A null or empty path is still stored, but no media scan or message 5 follows.
        if (TextUtils.isEmpty(savedPath)) {
            return;
        }
        scanMediaFile(activity, this.savedPath);
    }

    protected void sendSaveResult(GridRenderer.RenderError result) {
        // Code 1 maps to 700 and code 2 to 701, both carrying data; code 3 maps to 800. Null or
        // any other code sends what 7 with arg1 145 to uiHandler instead.
        if (result != null && result.code == 1) {
            Message msg = Message.obtain();
            msg.what = 700;
            msg.obj = result.data;
            resultHandler.sendMessage(msg);
        } else if (result != null && result.code == 2) {
            Message msg = Message.obtain();
            msg.what = 701;
            msg.obj = result.data;
            resultHandler.sendMessage(msg);
        } else if (result != null && result.code == 3) {
            Message msg = Message.obtain();
            msg.what = 800;
            resultHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.arg1 = 145;
            uiHandler.sendMessage(msg);
        }
    }

    protected void handleSaveError(Throwable t) {
        com.bravonex.baselib.config.AppLogger.log("handleSaveThrowable " + t.toString());
        // OOM error
        if (t instanceof OutOfMemoryError) {
            // The first out-of-memory error since a reset remembers the starting width.
            if (this.oomRetryCount == 0) {
                this.originalWidth = this.imageSize;
            }

            this.oomRetryCount ++;
            System.gc();
            System.gc();

            // try to handle OOM
            if (this.imageSize == 480) {
                this.imageSize = 320;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 540) {
                this.imageSize = 480;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 720) {
                this.imageSize = 540;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 1024) {
                this.imageSize = 720;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 1080) {
                this.imageSize = 1024;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 1660) {
                this.imageSize = 1080;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 1920) {
                this.imageSize = 1080;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize == 2048) {
                this.imageSize = 1920;
                resultHandler.sendEmptyMessage(1);
            } else if (this.imageSize > 2048) {
                this.imageSize = 2048;
                resultHandler.sendEmptyMessage(1);
            } else {
                this.uiHandler.showDialog(146);
                resetOomRetry();
            }
        } else {
            t.printStackTrace();
            String errorMsg = t.getMessage();
            // Concatenating with "" turns a null message into the text null, so the contains check
            // cannot throw.
            if (("" + errorMsg).contains("No space")) {
                resultHandler.sendEmptyMessage(702);
            } else {
                resultHandler.sendEmptyMessage(700);
                // Any other error posts 700 and also passes the throwable to ExceptionHandler.
                com.bravonex.app.common.ExceptionHandler.handle(activity, resultHandler, t, "GridActivity/2");
            }
        }
    }

    protected void resetOomRetry() {
        // Logs only when at least one retry occurred, then clears both counters.
        if (this.oomRetryCount != 0) {
            com.bravonex.baselib.config.AppLogger.logError(new Throwable("OOM retry count = " + this.oomRetryCount + ", image original width = " + this.originalWidth));
            this.oomRetryCount = 0;
            this.originalWidth = 0;
        }
    }

    protected void saveImage(GridRenderer render, int scaledWidth) {        
        // Every outcome that reaches the tester is a what 8 message with the scaled width in arg1,
        // success in arg2 and the high-end flag in obj.
        boolean highTag = DeviceUtils.isHighEndDevice(activity);
        try {
            GridRenderer.RenderError result = render.renderScaled(true);
            if (result != null) {
                if (result.isSuccess()) {
                    this.resultPath = result.data;
                    // A successful render with a null or empty path is treated as error 147 on
                    // uiHandler, and no what 8 message is sent.
                    if (this.resultPath == null || this.resultPath.equals("")) {
                        this.errorCode = 147;
                        // to ui thread to show dialog
                        Message msg = Message.obtain();
                        msg.what = 7;
                        msg.arg1 = errorCode;
                        uiHandler.sendMessage(msg);
                    } else {
                        sendScaleMessage(95);
                        Message msg = Message.obtain();
                        msg.what = 8;
                        msg.arg1 = scaledWidth;
                        msg.arg2 = 1; // true;
                        msg.obj = highTag;
                        resultHandler.sendMessage(msg);
                    }
                } else if (result.code == 1) {
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.arg1 = scaledWidth;
                    msg.arg2 = 0; // false;
                    msg.obj = highTag;
                    resultHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.arg1 = scaledWidth;
                    msg.arg2 = 0; // false;
                    msg.obj = highTag;
                    resultHandler.sendMessage(msg);
                }
            } else {
                // A null render result becomes error 148 on uiHandler, with no what 8 message.
                this.errorCode = 148;
                Message msg = Message.obtain();
                msg.what = 7;
                msg.arg1 = errorCode;
                uiHandler.sendMessage(msg);
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
            System.gc();
            Message msg = Message.obtain();
            msg.what = 8;
            msg.arg1 = scaledWidth;
            msg.arg2 = 0; // false;
            msg.obj = highTag;
            resultHandler.sendMessage(msg);
        } finally {
            if (photoView != null) {
                photoView.setLock(false);
            }
        }
    }        

    
    
    /**
     * Empty hook that subclasses may override.
     */
    public void onCleanup() {
        
    }
}
