// Stand-in for the app's FFmpeg encoder (native FFmpeg, which no registry here serves): only the members the app calls.
package com.bravonex.ffmpeg;

import io.reactivex.disposables.Disposable;

/**
 * A handle on one running FFmpeg command.
 */
public class FFMpegEncoderTask {
    private final String[] command;
    volatile Disposable disposable;
    volatile boolean finished;

    FFMpegEncoderTask(String[] command) {
        this.command = command;
    }

    public String[] getCommand() {
        return command;
    }

    public boolean isRunning() {
        return !finished && (disposable == null || !disposable.isDisposed());
    }

    /** Stops the command; its observer gets no more calls. */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
