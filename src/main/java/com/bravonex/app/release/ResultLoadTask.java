/*
 * Joins the saveTargets images into one strip, side by side or stacked by orientation, through a
 * RequestTask run on a new background thread. doSave sizes the request with clearCacheDir, then
 * reads the String pair returned by execute(). A first element of "0" carries a saved path to
 * scan, while "1" and "2" forward the second element to resultHandler as messages 700 and 701. On
 * out-of-memory at imageSize 480, the field drops to 320 and resultHandler gets message 1. Other
 * failures report through uiHandler message 7 or through resultHandler.
 */
package com.bravonex.app.release;

import android.app.Activity;
import android.os.Message;

import com.bravonex.app.common.ExceptionHandler;

public class ResultLoadTask extends GridTask
{
    /**
     * With 1, cells sit side by side with the height fixed. Any other value stacks them vertically
     * with the width fixed.
     */
    private int orientation = 1;

    public ResultLoadTask(Activity activity, ImageInfo[] uriList, ProgressHandler uiHandler, int orientation)
    {
        this.activity = activity;
        this.saveTargets = uriList;
        this.uiHandler = uiHandler;
        this.orientation = orientation;
    }

    @Override
    public void doSave()
    {
        // Null targets end at once with message 7, and no thread is started.
        if(saveTargets ==null) {
            uiHandler.sendEmptyMessage(7);
            return;
        }

        RequestTask request = clearCacheDir();
        uiHandler.update(8, 1);
        // Example: imageSize 480 with a scale factor of 2 gives a limit ratio of 240.
        float limitRatio = (float)imageSize / (float)BitmapPool.getScaleFactor(activity);
        request.configure(5, 5, limitRatio);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // execute() runs on this worker thread. A null result, or a "0" result with a
                    // null or empty path, ends with message 7.
                    String[] saveName = request.execute();
                    if (saveName != null)
                    {
                        // A first element other than "0", "1" or "2", or a null one, sends no
                        // message at all.
                        if (saveName[0] != null && saveName[0].equals("0"))
                        {
                            savedPath = saveName[1];
                            if (savedPath == null || savedPath.equals(""))
                            {
                                uiHandler.sendEmptyMessage(7);
                            } else
                            {
                                uiHandler.update(95, 1);
                                scanMediaFile(activity, savedPath);
                            }
                        } else if (saveName[0] != null && saveName[0].equals("1"))
                        {
                            Message message = Message.obtain();
                            message.what = 700;
                            message.obj = saveName[1];
                            resultHandler.sendMessage(message);

                        } else if (saveName[0] != null && saveName[0].equals("2"))
                        {
                            Message message = Message.obtain();
                            message.what = 701;
                            message.obj = saveName[1];
                            resultHandler.sendMessage(message);

                        }
                    } else
                    {
                        uiHandler.sendEmptyMessage(7);
                    }
                } catch (final OutOfMemoryError e)
                {
                    e.printStackTrace();
                    // Only size 480 gets the step down to 320 with message 1 to resultHandler. Any
                    // other size ends with message 7.
                    System.gc();
                    System.gc();
                    if(imageSize == 480) {
                        imageSize = 320;
                        resultHandler.sendEmptyMessage(1);
                    } else {
                        uiHandler.sendEmptyMessage(7);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // Appending "" turns a null exception message into "null", so contains() below
                    // cannot throw.
                    String message = e.getMessage() + "";

                    // Only a message containing "No space" maps to 702. All others send 700 and
                    // then pass the exception to ExceptionHandler.
                    if (message.contains("No space"))
                    {
                        resultHandler.sendEmptyMessage(702);
                    } else
                    {
                        resultHandler.sendEmptyMessage(700);
                        ExceptionHandler.handle(activity, resultHandler, e, "WideHighActivity/1");
                    }
                }
            }
        }).start();
    }

    /**
     * Sizes the canvas and cells for the RequestTask. Each cell is imageSize on one side and 0.75
     * of it on the other, with (count+1)*5 px added along the joined axis and 10 px on the fixed
     * side. Example: 3 images, imageSize 480, orientation 1 give 360x480 cells on a 1100x490
     * canvas.
     */
    private RequestTask clearCacheDir()
    {
        int width;
        int height;

        // saveTargets must be non-null here. doSave checks for this before calling.
        int count = saveTargets.length;
        int realWidth = imageSize;
        int realHeight = imageSize;
        float scale = 0.75f;

        int size = (count + 1) * 5;
        if (orientation == 1)
        {
            realHeight = imageSize;
            realWidth = (int) ((float) imageSize * scale);
            height = imageSize + 10;
            width = realWidth * count;
            width += size;

        } else
        {
            realWidth = imageSize;
            realHeight = (int) ((float) imageSize * scale);
            width = imageSize + 10;

            height = realHeight * count;
            height += size;
        }

        return new RequestTask(
                activity,
                width,
                height,
                saveTargets,
                realWidth,
                realHeight,
                orientation,
                getStorageMode(),
                uiHandler);
    }

    /**
     * Left empty, so a failure routed here has no effect for this task.
     */
    @Override
    public void onSaveFailed(int size) {
    }
}
