/*
 * Draws YUV frames onto a Surface from a dedicated looper thread, using an RxJava subject to hand
 * events from any thread to that looper. The constructor starts the thread and waits until its
 * Looper exists. It then subscribes an event stream observed on that looper and emits the event
 * that creates the EGL context and window surface there, so all GL calls run on that one thread.
 * submitFrame emits draw events, and the DROP strategy discards events when the looper side falls
 * behind. release turns completion into a teardown event and blocks until the looper thread has
 * freed the GL objects, then quits the looper.
 */
package com.bravonex.app.release.codec;

import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import io.reactivex.BackpressureStrategy;
import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import org.reactivestreams.Subscription;
import com.bravonex.app.release.preview.render.YuvRenderer;
import com.bravonex.baselib.config.Logger;
import com.bravonex.baselib.egl.EglCore;
import com.bravonex.baselib.egl.WindowSurface;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Receive frames and renders.
 *
 */

public class FrameRenderer {
    private Looper looper;
    private YuvRenderer renderer;
    private WindowSurface windowSurface;
    private EglCore eglCore = null;
    /**
     * Created by release and counted down on the looper thread once teardown is done.
     */
    private CountDownLatch completionLatch;
    private boolean surfaceCreated = false;
    /**
     * Set by release before completing the subject, so only a release-driven completion tears down
     * GL.
     */
    private boolean stopping = false;
    private PublishSubject<FrameEvent> eventSubject;
    private int width;
    private int height;
    private Surface surface;

    /**
     * type 1 creates the EGL context and surface, 2 draws buffers with timestamp as presentation
     * time, and 3 tears down.
     */
    public static class FrameEvent {
        public int type = 0;
        public ByteBuffer[] buffers = null;
        public long timestamp = 0L;

        public FrameEvent(int type, ByteBuffer[] buffers, long timestamp) {
            this.type = type;
            this.buffers = buffers;
            this.timestamp = timestamp;
        }
    }

    public FrameRenderer(int width, int height, Surface surface, YuvRenderer r) {
        this.width = width;
        this.height = height;
        this.surface = surface;
        initialize(r);
    }

    private void initialize(YuvRenderer r) {
        renderer = r;
        CountDownLatch latch = new CountDownLatch(1);
        // looper is assigned on the new thread; awaiting the latch makes it visible here before
        // AndroidSchedulers.from uses it.
        new Thread(() -> runLooper(latch)).start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger.d("looper init waiting is interrupted!");
        }
        eventSubject = PublishSubject.create();
        // The true argument to observeOn delays errors until queued events have been delivered.
        eventSubject.toFlowable(BackpressureStrategy.DROP)
                .observeOn(AndroidSchedulers.from(looper), true)
                .subscribe(new FlowableSubscriber<FrameEvent>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Requests everything, so dropping happens only where the DROP strategy
                        // meets the observeOn buffer.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(FrameEvent event) {
                        switch (event.type) {
                            case 1:
                                // A repeated create event does nothing once the surface exists.
                                if (!surfaceCreated) {
                                    surfaceCreated = true;
                                    eglCore = new EglCore(null, 0);
                                    windowSurface = new WindowSurface(eglCore, surface, false);
                                    windowSurface.makeCurrent();
                                    if (renderer != null && eglCore != null) {
                                        renderer.onSurfaceCreated(null, null);
                                        renderer.onSurfaceChanged(null, width, height);
                                    }
                                }
                                break;
                            case 2:
                                if (event.buffers == null || renderer == null) {
                                    break;
                                }
                                if (renderer != null) {
                                    renderer.drawFrame(null, event.buffers);
                                }
                                windowSurface.setPresentationTime(event.timestamp);
                                windowSurface.swapBuffers();
                                break;
                            case 3:
                                // Teardown happens only after release set stopping, and it counts
                                // down the latch that release is waiting on.
                                if (stopping) {
                                    if (renderer != null) {
                                        renderer.release();
                                    }
                                    if (windowSurface != null) {
                                        windowSurface.release();
                                    }
                                    if (eglCore != null) {
                                        eglCore.release();
                                    }
                                    eventSubject.onComplete();
                                    if (completionLatch != null) {
                                        completionLatch.countDown();
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Completion arrives on the looper thread through observeOn and is handled
                        // as a type 3 teardown event.
                        onNext(new FrameEvent(3, new ByteBuffer[0], 0));
                    }
                });
        eventSubject.onNext(new FrameEvent(1, new ByteBuffer[0], 0));
    }

    private void runLooper(CountDownLatch countDownLatch) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        Looper.prepare();
        looper = Looper.myLooper();
        countDownLatch.countDown();
        Looper.loop();
    }

    /** Frees the renderer, the EGL surface and context on their thread, then ends that thread. */
    public void release() {
        if (eventSubject != null) {
            // The latch must exist before onComplete, because the countdown may happen on the
            // looper thread at any point afterwards.
            completionLatch = new CountDownLatch(1);
            stopping = true;
            eventSubject.onComplete();
            try {
                // Blocks the caller until teardown runs on the looper thread; called on that
                // thread itself, it would wait forever.
                completionLatch.await();
            } catch (InterruptedException e) {
                Logger.d("release waiting is interrupted!");
            }
            eventSubject = null;
        }
        if (looper != null) {
            // quitSafely lets messages that are already due run before the loop ends.
            looper.quitSafely();
        }
    }

    public void submitFrame(ByteBuffer[] buffers, long timestamp) {
        if (eventSubject != null) {
            // After release the subject is null, so frames are discarded.
            eventSubject.onNext(new FrameEvent(2, buffers, timestamp));
        }
    }
}
