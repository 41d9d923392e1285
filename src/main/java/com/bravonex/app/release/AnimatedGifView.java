/*
 * Plays an animated GIF inside an image-layer view. loadGif decodes the GIF named by layer.id into
 * a GifDecoder and shows frame 0, and startAnimation then starts a background thread that runs
 * run(). That thread swaps the shared bitmap field frame by frame and posts redraws to the main
 * looper. It loops while playing is true and the thread is not interrupted, pausing on frame 0
 * between loops when loopDelaySeconds is nonzero. loadGif must come before startAnimation, since
 * no thread starts without a decoder, and stopAndReset clears the decoder and bitmap on the main
 * thread.
 */
package com.bravonex.app.release;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.waynejo.androidndkgif.GifDecoder;

public class AnimatedGifView extends ImageLayerView implements Runnable {

    /**
     * Non-null from the moment a playback thread is started until it is stopped; canStartThread
     * checks it so only one thread is started at a time.
     */
    private Thread         animationThread;
    private GifDecoder     gifDecoder;
    /**
     * run() executes on the background thread, so every invalidate and the field reset are posted
     * through this main-looper handler.
     */
    private final Handler  mainHandler        = new Handler(Looper.getMainLooper());
    private boolean        playing;
    /**
     * Set by stopAndReset so that a thread which only reaches run() afterwards posts the reset and
     * exits; resetRunnable clears it again.
     */
    private boolean        stopping;
    /**
     * False during the pause between loops; the playback loop draws no frames until the delayed
     * runnable sets it back to true.
     */
    private boolean        showingFrames      = true;
    /**
     * With minLoopCount 0 the pause check passes after every loop; with loopDelaySeconds 0 no
     * pause happens at all.
     */
    private int            minLoopCount       = 0;
    private int            loopDelaySeconds   = 0;

    // Shows the first frame while the animation pauses between loops
    private final Runnable frameUpdater       = new Runnable() {

                                                  @Override
                                                  public void run() {
                                                      // A null frame 0 leaves the current bitmap in place
                                                      // instead of clearing it.
                                                      if (gifDecoder != null && gifDecoder.frame(0) != null) {
                                                          bitmap = gifDecoder.frame(0);
                                                          invalidate();
                                                      }
                                                  }
                                              };

    private final Runnable redrawRunnable     = new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Skips the redraw once resetRunnable has cleared
                                                      // the bitmap or it has been recycled.
                                                      if (bitmap != null && !bitmap.isRecycled()) {
                                                          invalidate();
                                                      }
                                                  }
                                              };

    private final Runnable resetRunnable      = new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // Runs on the main thread, after any redraws already
                                                      // queued, so the fields are cleared on the thread
                                                      // that draws.
                                                      bitmap = null;
                                                      gifDecoder = null;
                                                      animationThread = null;
                                                      stopping = false;
                                                  }
                                              };

    public AnimatedGifView(Context context, GridCell layer, ImageInfo item, int width, int height,
                           boolean isBackground, int borderWidth, int borderRadius,
                           String shapeResId) {
        super(context, null, layer, item, width, height, isBackground, borderWidth, borderRadius,
              shapeResId);
    }

    /**
     * Loads the GIF and shows its first frame.
     */
    public void loadGif() {
        // An existing decoder is kept, so a repeated call loads again into the same instance.
        if (gifDecoder == null) {
            gifDecoder = new GifDecoder();
        }
        // With an empty id nothing is loaded and loaded keeps its previous value.
        if (!TextUtils.isEmpty(layer.id)) {
            System.currentTimeMillis();
            boolean success = gifDecoder.load(layer.id);
            if (success) {
                // loaded becomes true only on success; a failed load leaves the previous bitmap.
                bitmap = gifDecoder.frame(0);
                loaded = true;
            }
        }
    }

    /**
     * During playback this is whichever frame the thread set last, not necessarily frame 0.
     */
    public Bitmap getFirstFrameBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Starts the animation thread if it is not running yet.
     */
    public void startAnimation() {
        // Set before the check so canStartThread sees it; if a thread is already running, it keeps
        // looping.
        playing = true;
        if (canStartThread()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    /**
     * Detects is the GIF is currently being animated
     * 
     * @return true if animated
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Kills the GIF animation thread
     */
    public void stopAnimationThread() {
        playing = false;
        // The interrupt cuts short the current frame sleep, and the loop then ends even if playing
        // is set again.
        if (animationThread != null) {
            animationThread.interrupt();
            // Dropping the reference at once lets a later startAnimation start a fresh thread
            // before the old one has ended.
            animationThread = null;
        }
    }

    /**
     * Kills the GIF animation, and clears all data.
     */
    public void stopAndReset() {
        playing = false;
        stopping = true;
        stopAnimationThread();
        mainHandler.post(resetRunnable);
    }

    private boolean canStartThread() {
        return playing && gifDecoder != null && animationThread == null;
    }

    @Override
    public void run() {
        if (stopping) {
            mainHandler.post(resetRunnable);
            return;
        }
        // resetRunnable may null gifDecoder on the main thread, so it is read once into a local.
        GifDecoder firstDecoder = gifDecoder;
        if (firstDecoder == null) {
            return;
        }
        int frameCount = firstDecoder.frameNum();
        if (frameCount < 1) {
            return;
        }

        int loops = 0;
        do {
            if (showingFrames) {
                loops++;
                for (int i = 0; i < frameCount; i++) {
                    if (!playing) {
                        break;
                    }
                    // Read again for each frame so that a reset stops playback at the next frame.
                    GifDecoder decoder = gifDecoder;
                    if (decoder == null) {
                        break;
                    }
                    bitmap = decoder.frame(i);
                    int delay = decoder.delay(i);
                    mainHandler.post(redrawRunnable);

                    // The decoder's delay is in milliseconds: a delay of 100 sleeps 100 ms, while
                    // 0 or a negative value falls back to 300 ms.
                    long d = delay > 0 ? (delay) : 300;
                    try {
                        Thread.sleep(d);
                    } catch (InterruptedException e) {
                        // An interrupt from stopAnimationThread ends the thread at once, without a
                        // further redraw.
                        return;
                    }
                }

                // After enough loops, pause on the first frame for loopDelaySeconds
                if (loops >= minLoopCount && loopDelaySeconds != 0) {
                    showingFrames = false;
                    mainHandler.post(frameUpdater);
                    // View.postDelayed resumes frame drawing on the main thread after
                    // loopDelaySeconds * 1000 ms, e.g. 3 gives 3000 ms.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showingFrames = true;
                        }
                    }, loopDelaySeconds * 1000);
                    // The count restarts so the next pause comes after another minLoopCount loops.
                    loops = 0;
                }
            }
        } while (playing && !Thread.currentThread().isInterrupted());
    }
}
