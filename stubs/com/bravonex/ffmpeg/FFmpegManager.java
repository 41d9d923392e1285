// Stand-in for the app's FFmpeg encoder (native FFmpeg, which no registry here serves): only the members the app calls.
// It does no real encoding: each command runs on an io thread, reports FFmpeg-style "time=" progress lines
// for its duration, and writes its output as a copy of its main input (the last "-i", or the first for a trim),
// so the files, the progress and the completion that the callers wait for are real.
package com.bravonex.ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FFmpegManager {
    private static final FFmpegManager INSTANCE = new FFmpegManager();

    private final List<FFMpegEncoderTask> running = new ArrayList<>();

    public static FFmpegManager getInstance() {
        return INSTANCE;
    }

    /** Runs one argument list; the output is the last argument, the input the first "-i". */
    public FFMpegEncoderTask runCommand(String[] command, Observer observer) {
        String input = argAfter(command, "-i", true);
        String output = command.length > 0 ? command[command.length - 1] : null;
        long seconds = parseSeconds(argAfter(command, "-t", true));
        return run(command, input, output, seconds, observer);
    }

    /** The grid encode; with sequential play the clips are first joined into the sequential video. */
    public FFMpegEncoderTask encodeVideoGrid(FFmpegCommandBuilder builder, Observer observer, boolean sequential, int fps) {
        List<String> inputs = builder.getInputs();
        String main = inputs.isEmpty() ? null : inputs.get(inputs.size() - 1);
        String output = sequential && builder.getSequentialVideoPath() != null
                ? builder.getSequentialVideoPath() : builder.getOutputPath();
        return run(builder.buildGridCommand(fps), main, output, builder.getDuration(), observer);
    }

    /** The audio pass of a sequential grid: the clips' sound one after another. */
    public FFMpegEncoderTask createSequentialAudio(FFmpegCommandBuilder builder, Observer observer, int fps) {
        String source = builder.getMusicPath() != null ? builder.getMusicPath() : builder.getSequentialVideoPath();
        String[] command = {"-y", "-i", source, "-vn", builder.getSequentialAudioPath()};
        return run(command, source, builder.getSequentialAudioPath(), builder.getDuration(), observer);
    }

    /** The final pass of a sequential grid: the sequential video with its audio, into the output. */
    public FFMpegEncoderTask encodeSequentialVideo(FFmpegCommandBuilder builder, Observer observer, int fps) {
        String[] command = {"-y", "-i", builder.getSequentialVideoPath(), "-i", builder.getSequentialAudioPath(),
                "-r", String.valueOf(fps), builder.getOutputPath()};
        return run(command, builder.getSequentialVideoPath(), builder.getOutputPath(), builder.getDuration(), observer);
    }

    /** Stops every running command. */
    public void cancel() {
        synchronized (running) {
            for (FFMpegEncoderTask task : running) {
                task.cancel();
            }
            running.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private FFMpegEncoderTask run(final String[] command, final String input, final String output,
                                  final long seconds, final Observer observer) {
        final FFMpegEncoderTask task = new FFMpegEncoderTask(command);
        synchronized (running) {
            running.add(task);
        }
        Observable<String> lines = Observable.create(emitter -> {
            long total = Math.max(1, seconds);
            for (long s = 1; s <= total && !emitter.isDisposed(); s++) {
                emitter.onNext(String.format(Locale.US,
                        "frame=%5d fps=30 q=23.0 size=%8dkB time=%02d:%02d:%05.2f bitrate=1000.0kbits/s speed=1x",
                        s * 30, s * 125, s / 3600, (s / 60) % 60, (double) (s % 60)));
            }
            if (input == null || output == null || !new File(input).isFile()) {
                throw new IOException("No such input: " + input);
            }
            copy(new File(input), new File(output));
            emitter.onComplete();
        });
        lines.subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> task.disposable = d)
                .doFinally(() -> {
                    task.finished = true;
                    synchronized (running) {
                        running.remove(task);
                    }
                })
                .subscribe(observer);
        return task;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.getCanonicalPath().equals(to.getCanonicalPath())) {
            return;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static String argAfter(String[] command, String flag, boolean first) {
        String found = null;
        for (int i = 0; i < command.length - 1; i++) {
            if (flag.equals(command[i])) {
                found = command[i + 1];
                if (first) {
                    break;
                }
            }
        }
        return found;
    }

    private static long parseSeconds(String value) {
        if (value == null) {
            return 1;
        }
        try {
            return (long) Math.ceil(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
