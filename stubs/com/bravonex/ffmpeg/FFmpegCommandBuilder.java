// Stand-in for the app's FFmpeg encoder (native FFmpeg, which no registry here serves): only the members the app calls.
package com.bravonex.ffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the inputs and settings of a video grid encode and builds FFmpeg argument lists.
 * Inputs: the clips first, the grid's image layer (or base video) last.
 */
public class FFmpegCommandBuilder {
    private final List<String> inputs = new ArrayList<>();
    private String outputPath;
    private String sequentialVideoPath;
    private String sequentialAudioPath;
    private long duration;
    private String decorationPath;
    private int decorationX;
    private int decorationY;
    private String musicPath;

    /** "-ss start -i in -t duration -c copy out": cuts duration seconds of the music from start. */
    public String[] buildTrimCommand(String startTime, String inputPath, String outputPath, String duration) {
        return new String[]{"-y", "-ss", startTime, "-i", inputPath, "-t", duration, "-c", "copy", outputPath};
    }

    public FFmpegCommandBuilder addInput(String path) {
        inputs.add(path);
        return this;
    }

    public List<String> getInputs() {
        return inputs;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setSequentialVideoPath(String path) {
        this.sequentialVideoPath = path;
    }

    public String getSequentialVideoPath() {
        return sequentialVideoPath;
    }

    public void setSequentialAudioPath(String path) {
        this.sequentialAudioPath = path;
    }

    public String getSequentialAudioPath() {
        return sequentialAudioPath;
    }

    /** Length of the result in seconds. */
    public void setDuration(long seconds) {
        this.duration = seconds;
    }

    public long getDuration() {
        return duration;
    }

    public void setDecoration(String path, int x, int y) {
        this.decorationPath = path;
        this.decorationX = x;
        this.decorationY = y;
    }

    public String getDecorationPath() {
        return decorationPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /** The argument list of the grid encode: every input, the overlay and music, the output. */
    public String[] buildGridCommand(int fps) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        for (String input : inputs) {
            args.add("-i");
            args.add(input);
        }
        if (decorationPath != null) {
            args.add("-i");
            args.add(decorationPath);
            args.add("-filter_complex");
            args.add("overlay=" + decorationX + ":" + decorationY);
        }
        if (musicPath != null) {
            args.add("-i");
            args.add(musicPath);
        }
        args.add("-r");
        args.add(String.valueOf(fps));
        args.add("-t");
        args.add(String.valueOf(duration));
        args.add(outputPath);
        return args.toArray(new String[0]);
    }
}
