/*
 * Builds keyframe timelines and bottom-to-top frame orderings for transitions between consecutive
 * segments, then picks for each timestamp which ordering the renderer draws. Setters supply the
 * frames, total duration, frame count and transition type. prepare() then builds the mask and draw
 * lists, the timelines and four layer lists, lifts topFrames to the top, and hands the lists to
 * renderer. getFrameAt(time) chooses a layer list depending on whether time falls in the closing
 * overlay window, in a transition range, or neither, and seeks all three timelines; draw() then
 * renders at a given size. reset() drops the built state so prepare() can rebuild it.
 */
package com.bravonex.videolib.transition;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.bravonex.videolib.gl.FrameSource;
import jp.co.cyberagent.android.a.a_2;
import jp.co.cyberagent.android.a.ad;
import jp.co.cyberagent.android.a.h;
import jp.co.cyberagent.android.a.i;

public class TransitionRenderer {

    /**
     * Used in setSource to open the mask's raw resource.
     */
    protected Context context;

    /**
     * Created in prepare() when still null, and set back to null by release().
     */
    protected i renderer;
    protected ad mask;
    protected h prevFrame;
    /**
     * Only the first element takes part in the layer, draw-list and timeline builds.
     */
    protected List<h> extraFrames;
    /**
     * list中的frame按照从底向上排列
     */
    protected List<List<h>> layers;
    protected List<h> drawList;
    protected List<h> maskedList;
    protected List<String> labels;
    protected FrameSource source;

    /**
     * 混合的某一刻的层的顺序
     */
    protected List<h> activeLayer = null;

    protected Timeline frontTimeline;

    protected Timeline backTimeline;
    protected h nextFrame;
    protected h middleFrame;

    protected Timeline overlayTimeline;
    /**
     * Length of the closing window at the end of totalDuration during which middleFrame is
     * overlaid. It is measured in the same units as totalDuration and the frame times.
     */
    protected long transitionDuration = 1000;
    protected long totalDuration = 0;
    /**
     * 转场方式
     */
    private TransitionType transitionType = TransitionType.OFF;
    /**
     * One entry per boundary between consecutive frames, holding the type actually used there
     * (resolved for SHUFFLE).
     */
    private TransitionType[] appliedTypes;

    protected int frameSize = 640;

    /**
     * 总是放在层级最上面的frame
     */
    protected List<h> topFrames;
    /**
     * Default length of one frame; buildTimeline overwrites it with the available duration divided
     * by frameCount.
     */
    private long frameDuration = 5000;
    private int frameCount = 0;

    /**
     * Half-open [start, end) windows in which a transition is running; isInTransition tests them.
     */
    private List<FrameRange> frameRanges;

    /**
     * Per-boundary types for SHUFFLE. Boundaries beyond its length get a random type.
     */
    private TransitionType[] typeSequence;

    public void setPrevFrame(h prevFrame) {
        this.prevFrame = prevFrame;
    }

    /**
     * A null array is ignored and keeps the previous frames. Otherwise the list is replaced, not
     * appended to.
     */
    public void setExtraFrames(h... frames) {
        if (frames == null) {
            return;
        }
        extraFrames.clear();
        for (int i = 0; i < frames.length; i++) {
            extraFrames.add(frames[i]);
        }
    }

    public void setNextFrame(h nextFrame) {
        this.nextFrame = nextFrame;
    }

    public void setMiddleFrame(h middleFrame) {
        this.middleFrame = middleFrame;
    }

    /**
     * With every frame set, the lists are: 0 = next, extra, prev, middle; 1 = next, prev, middle;
     * 2 = next, extra, prev; 3 = next, prev. Null frames are skipped, so a list can be shorter.
     * getFrameAt reads them by these positions.
     */
    protected void buildLayers() {
        List<h> normalNone = new ArrayList<h>();
        if (nextFrame != null) {
            normalNone.add(nextFrame);
        }
        if (extraFrames.size() != 0) {
            normalNone.add(extraFrames.get(0));
        }
        if (prevFrame != null) {
            normalNone.add(prevFrame);
        }
        if (middleFrame != null) {
            normalNone.add(middleFrame);
        }
        List<h> withoutMask = new ArrayList<h>();
        if (nextFrame != null) {
            withoutMask.add(nextFrame);
        }
        if (prevFrame != null) {
            withoutMask.add(prevFrame);
        }
        if (middleFrame != null) {
            withoutMask.add(middleFrame);
        }
        List<h> maskOnly = new ArrayList<h>();

        if (nextFrame != null) {
            maskOnly.add(nextFrame);
        }

        if (extraFrames.size() != 0) {
            maskOnly.add(extraFrames.get(0));
        }

        if (prevFrame != null) {
            maskOnly.add(prevFrame);
        }

        List<h> nextOnly = new ArrayList<h>();

        if (nextFrame != null) {
            nextOnly.add(nextFrame);
        }

        if (prevFrame != null) {
            nextOnly.add(prevFrame);
        }

        layers.add(normalNone);
        layers.add(withoutMask);
        layers.add(maskOnly);
        layers.add(nextOnly);
    }

    protected void buildMaskList() {
        // The mask list holds just the mask frame.
        maskedList.clear();
        maskedList.add(mask);
    }

    /**
     * Bottom-to-top order matching layer 0, with the mask on top when one was loaded.
     */
    protected void buildDrawList() {
        drawList.clear();
        if (nextFrame != null) {
            drawList.add(nextFrame);
        }

        if (extraFrames.size() != 0) {
            drawList.add(extraFrames.get(0));
        }

        if (prevFrame != null) {
            drawList.add(prevFrame);
        }

        if (middleFrame != null) {
            drawList.add(middleFrame);
        }

        if (mask != null) {
            drawList.add(mask);
        }
    }

    /**
     * 把overlay类型的frame，总是调整到层级最上面
     */
    protected void reorderFrames() {
        // removeAll followed by addAll moves the top frames to the end of each list, keeping their
        // own order. In layers, middleFrame is taken out first and re-added last, so it still sits
        // above the top frames. For example, [next, T, prev, middle] with topFrames [T] becomes
        // [next, prev, T, middle].
        if (topFrames.size() > 0) {
            maskedList.removeAll(topFrames);
            maskedList.addAll(topFrames);

            drawList.removeAll(topFrames);
            drawList.addAll(topFrames);

            for (int i = 0; i < layers.size(); i++) {
                boolean removedCurrent = layers.get(i).remove(middleFrame);
                layers.get(i).removeAll(topFrames);
                layers.get(i).addAll(topFrames);
                if (removedCurrent) {
                    layers.get(i).add(middleFrame);
                }
            }

        }
    }

    /**
     * The lists must be built before reorderFrames can move the top frames within them.
     */
    public void prepare() {

        buildMaskList();
        buildDrawList();
        buildTimeline();
        buildLayers();
        reorderFrames();

        if (renderer == null) {
            renderer = new i();
        }

        renderer.a(maskedList);
        renderer.h();
        renderer.a(drawList);
    }

    private TransitionType randomType() {
        // Math.random()*10 lies in [0, 10); modulo 6 gives [0, 6); adding 3 and truncating gives 3
        // to 8. For example, 0.75 gives 7.5, then 1.5, then 4.5, then 4. The result is the value
        // with that ordinal below Count, else the first value.
        int index = (int) (Math.random() * 10 % 6 + 3);
        for (int i = 0; i < TransitionType.Count.ordinal(); i++) {
            if (index == TransitionType.values()[i].ordinal()) {
                return TransitionType.values()[i];
            }
        }
        return TransitionType.values()[0];
    }

    /**
     * For ONE_LOVE these keyframes make up the whole front timeline; reset() nulls them.
     */
    Keyframe[] keyframes;
    /**
     * When non-empty, segment start and index lookups read these entries instead of the uniform
     * frameDuration arithmetic.
     */
    SegmentInfo[] segments;

    /**
     * Read by getSegmentIndex when withoutOverlap is requested, position by position alongside
     * segments.
     */
    protected SegmentInfo[] segmentOverrides;

    /**
     * Set by getFrameAt when topFrames is not empty, and read by defaultSource.getTextureId.
     */
    private int textureIndex = 0;

    /**
     * Only getTextureId does work here. It returns -1 without a renderer or with a negative
     * textureIndex, and otherwise asks renderer for textureIndex; it never reports ready and
     * offers no resources, buffers or textures.
     */
    private FrameSource defaultSource = new FrameSource() {

        @Override
        public int getTextureId() {

            if (null == renderer) {
                return -1;
            }

            if (textureIndex < 0) {
                return -1;
            }

            return renderer.b(textureIndex);
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public int getResource(a_2 type) {
            return 0;
        }

        @Override
        public ByteBuffer[] getBuffers() {
            return null;
        }

        @Override
        public int[] getTextures() {
            return null;
        }
    };

    protected void buildTimeline() {

        // Runs only once until release() nulls frontTimeline, so later calls to prepare() keep the
        // existing timelines.
        if (null != frontTimeline) {
            return;
        }

        // The closing window is excluded from the time shared by the frames only when middleFrame
        // exists. For example, totalDuration 16000, transitionDuration 1000 and 3 frames give
        // 15000, so each frame lasts 5000.
        long prevDuration = totalDuration;
        if (middleFrame != null) {
            prevDuration -= transitionDuration;
        }

        if (frameCount != 0) {
            frameDuration = prevDuration / frameCount;
        }

        if (transitionType == TransitionType.OFF) {
            overlap = 0;
        } else {
            // Integer division. A 5000 frame gets an overlap of 625, and a 400 frame gets 100
            // because 400 is not above 400.
            overlap = frameDuration > 400 ? frameDuration / 8 : frameDuration / 4;
        }

        // overlay transition
        if (overlayTimeline == null) {
            overlayTimeline = new Timeline();
        }

        overlayTimeline.clear();

        // Spans the last transitionDuration, from 15000 to 16000 in the example above, rising from
        // 0 to 1.
        Keyframe overlayFrame = new Keyframe();
        overlayFrame.startTime = totalDuration - transitionDuration;
        overlayFrame.endTime = totalDuration;
        overlayFrame.type = 8;
        overlayFrame.startValue = 0.0f;
        overlayFrame.endValue = 1.0f;
        overlayTimeline.addKeyframe(overlayFrame);

        if (null == frontTimeline) {
            frontTimeline = new Timeline();
        }

        if (null == backTimeline) {
            backTimeline = new Timeline();
        }

        frontTimeline.clear();
        backTimeline.clear();

        frameRanges.clear();

        // One slot per boundary between consecutive frames.
        appliedTypes = new TransitionType[frameCount - 1];

        // ONE_LOVE uses the given keyframes as they are and adds no frameRanges, so isInTransition
        // never reports a range for it.
        if (transitionType == TransitionType.ONE_LOVE) {
            for (int i = 0; i < keyframes.length; i++) {
                frontTimeline.addKeyframe(keyframes[i]);
            }
        } else {
            for (int i = 0; i < frameCount - 1; i++) {
                Keyframe front = new Keyframe();
                Keyframe back = new Keyframe();
                Keyframe frontTail = new Keyframe();

                Keyframe backTail = new Keyframe();
                TransitionType actualType = transitionType;
                if (transitionType == TransitionType.SHUFFLE) {
                    if (null != typeSequence && typeSequence.length >= i + 1) {
                        appliedTypes[i] = typeSequence[i];
                    } else {
                        appliedTypes[i] = randomType();
                    }
                    actualType = appliedTypes[i];
                } else {
                    appliedTypes[i] = transitionType;
                }
                switch (actualType) {
                    case POP:

                        // Each case centres its window on boundary i+1. With frameDuration 5000
                        // and overlap 625, boundary 0 runs from 4375 to 5625.
                        front.startTime = (i + 1) * frameDuration - overlap;
                        front.endTime = (i + 1) * frameDuration + overlap;
                        front.startValue = 0.0f;
                        front.endValue = 1.0f;
                        front.type = 3;
                        frontTimeline.addKeyframe(front);

                        frontTail.startTime = (i + 1) * frameDuration - overlap;
                        frontTail.endTime = (i + 1) * frameDuration + overlap;
                        frontTail.startValue = 0.0f;
                        frontTail.endValue = 1.0f;
                        frontTail.type = 8;
                        frontTimeline.addKeyframe(frontTail);

                        back.startTime = (i + 1) * frameDuration - overlap;
                        back.endTime = (i + 1) * frameDuration + overlap;
                        back.startValue = 1.0f;
                        back.endValue = 0;
                        back.type = 3;
                        backTimeline.addKeyframe(back);

                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration + overlap));

                        break;
                    case PUSH:
                        front.startTime = (i + 1) * frameDuration - overlap;
                        front.endTime = (i + 1) * frameDuration + overlap;
                        front.startValue = 2.0f;
                        front.endValue = 0.0f;
                        front.type = 4;
                        frontTimeline.addKeyframe(front);

                        back.startTime = (i + 1) * frameDuration - overlap;
                        back.endTime = (i + 1) * frameDuration + overlap;
                        back.startValue = 0.0f;
                        back.endValue = -2.0f;
                        back.type = 4;
                        backTimeline.addKeyframe(back);

                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration + overlap));

                        break;
                    case FLOP:
                        back.startTime = (i + 1) * frameDuration - overlap;
                        back.endTime = (i + 1) * frameDuration + overlap;
                        back.startValue = 1.0f;
                        back.endValue = 0;
                        back.type = 3;
                        backTimeline.addKeyframe(back);

                        front.startTime = (i + 1) * frameDuration - overlap;
                        front.endTime = (i + 1) * frameDuration + overlap;
                        front.startValue = 2.0f;
                        front.endValue = 0.0f;
                        front.type = 4;
                        frontTimeline.addKeyframe(front);

                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration + overlap));
                        break;

                    case COVER:
                        back.startTime = (i + 1) * frameDuration - overlap;
                        back.endTime = (i + 1) * frameDuration + overlap;
                        back.startValue = 1.0f;
                        back.endValue = 0.5f;
                        back.type = 8;
                        backTimeline.addKeyframe(back);

                        front.startTime = (i + 1) * frameDuration - overlap;
                        front.endTime = (i + 1) * frameDuration + overlap;
                        front.startValue = 2.0f;
                        front.endValue = 0.0f;
                        front.type = 4;
                        frontTimeline.addKeyframe(front);

                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration + overlap));
                        break;
                    case DISSOLVE:
                        front.startTime = (i + 1) * frameDuration - overlap;
                        front.endTime = (i + 1) * frameDuration + overlap;
                        front.startValue = 0.0f;
                        front.endValue = 1.0f;
                        front.type = 8;
                        frontTimeline.addKeyframe(front);

                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration + overlap));

                        break;
                    case FLICK:

                        // The float ratio spreads the 1.0 to 1.3 swing over frameDuration +
                        // overlap. With 5000 and 625, offset is about 0.0333.
                        float ratio = 0.3f / (frameDuration + overlap);
                        float offset = ratio * overlap;

                        // The front keyframe runs from the previous window's start, or 0 for the
                        // first frame, up to this window's start. Even boundaries rise from 1.0
                        // and odd ones fall from 1.3; the back keyframe finishes the swing exactly
                        // at the boundary.
                        if (i == 0) {
                            front.startTime = 0;
                            front.startValue = 1.0f;
                            front.endValue = 1.3f - offset;
                        } else {
                            front.startTime = i * frameDuration - overlap;
                            front.startValue = i % 2 == 0 ? 1.0f : 1.3f;
                            front.endValue = i % 2 == 0 ? 1.3f - offset : 1.0f + offset;
                        }
                        front.endTime = (i + 1) * frameDuration - overlap;
                        front.type = 3;
                        frontTimeline.addKeyframe(front);

                        back.startTime = (i + 1) * frameDuration - overlap;
                        back.endTime = (i + 1) * frameDuration;
                        if (i == 0) {
                            back.startValue = 1.3f - offset;
                            back.endValue = 1.3f;
                        } else {
                            back.startValue = i % 2 == 0 ? 1.3f - offset : 1.0f + offset;
                            back.endValue = i % 2 == 0 ? 1.3f : 1.0f;

                        }
                        back.type = 3;
                        backTimeline.addKeyframe(back);

                        // On the last boundary the front timeline also gets a keyframe through the
                        // end of the final frame, (i + 2) * frameDuration, which reverses the
                        // swing.
                        if (i == frameCount - 2) {
                            backTail.startTime = (i + 1) * frameDuration - overlap;
                            backTail.endTime = (i + 2) * frameDuration;
                            backTail.startValue = i % 2 == 0 ? 1.3f : 1.0f;
                            backTail.endValue = i % 2 == 0 ? 1.0f : 1.3f;
                            backTail.type = 3;
                            frontTimeline.addKeyframe(backTail);
                        }

                        frontTail.startTime = (i + 1) * frameDuration - overlap;
                        frontTail.endTime = (i + 1) * frameDuration;
                        frontTail.startValue = 0.0f;
                        frontTail.endValue = 1.0f;
                        frontTail.type = 8;
                        frontTimeline.addKeyframe(frontTail);

                        // Unlike the other cases, a FLICK window ends at the boundary instead of
                        // boundary + overlap.
                        frameRanges.add(new FrameRange((i + 1) * frameDuration - overlap, (i + 1) * frameDuration));

                        break;
                    default:
                        break;
                }
            }
        }

        // After the keyframes, each timeline is given its frame: the first extra frame to the back
        // timeline, prevFrame to the front and middleFrame to the overlay.
        if (extraFrames.size() != 0) {
            backTimeline.addFrame(extraFrames.get(0));
        }

        if (prevFrame != null) {
            frontTimeline.addFrame(prevFrame);
        }

        if (middleFrame != null) {
            overlayTimeline.addFrame(middleFrame);
        }

    }

    /**
     * Half-width of each transition window around a boundary; it is 0 when the type is OFF.
     */
    private long overlap = 0;

    /**
     * The lists are created once here and only cleared afterwards, so setters such as
     * setExtraFrames may run before prepare().
     */
    public TransitionRenderer(Context context) {

        this.context = context;

        extraFrames = new ArrayList<h>();
        layers = new ArrayList<List<h>>();
        drawList = new ArrayList<h>();
        maskedList = new ArrayList<h>();
        labels = new ArrayList<String>();
        frameRanges = new ArrayList<FrameRange>();
        topFrames = new ArrayList<h>();
    }

    /**
     * source must not be null. A zero resource id for ad.y loads no mask and leaves any earlier
     * mask in place.
     */
    public void setSource(FrameSource source) {
        this.source = source;

        if (this.source.getResource(ad.y) != 0) {
            mask = new ad();
            mask.a(context.getResources().openRawResource(this.source.getResource(ad.y)));

        }
    }

    public boolean isInTransition(long time) {
        if (transitionType == TransitionType.OFF) {
            return false;
        }
        // Nothing counts as a transition at or after the end of the last boundary window. With
        // frameDuration 5000, overlap 625 and 3 frames that is 10625, so time 5000 (inside 4375 to
        // 5625) is true and 7000 is false.
        if (time >= frameDuration * (frameCount - 1) + overlap) {
            return false;
        }

        for (FrameRange range : frameRanges) {
            if (time >= range.start && time < range.end) {
                return true;
            }
        }

        return false;
    }

    public int getMode() {
        return 0;
    }

    public h getFrameAt(long time) {

        // The count of entries between the top frames and the frame whose texture is wanted: 2 in
        // the closing window (middleFrame sits above the top frames there), 1 otherwise.
        int topStartLayerIndex = 2;

        if (transitionType != TransitionType.ONE_LOVE) {
            // The closing window wins over any transition range that overlaps it. prepare() must
            // have run, since this reads layers and renderer.
            if (time >= totalDuration - transitionDuration && middleFrame != null) {
                activeLayer = layers.get(1);
            } else if (isInTransition(time)) {
                activeLayer = layers.get(2);
                topStartLayerIndex = 1;
            } else {
                activeLayer = layers.get(3);
                topStartLayerIndex = 1;
            }

            if (null != topFrames && topFrames.size() > 0) {
                // For example, layer 2 holding next, extra, prev and one top frame T has size 4,
                // and 4 - 1 - 1 gives index 2, which is prev.
                textureIndex = activeLayer.size() - topFrames.size() - topStartLayerIndex;
            }

            renderer.a(activeLayer);
        }

        if (null != frontTimeline) {
            frontTimeline.seekTo(time);
        }
        if (null != backTimeline) {
            backTimeline.seekTo(time);
        }
        if (null != overlayTimeline) {
            overlayTimeline.seekTo(time);
        }

        return renderer;

    }

    public void draw(int width, int height) {

        // Uses the list chosen by the last getFrameAt, or drawList if none has been chosen.
        GLES20.glUseProgram(renderer.s());

        renderer.a(activeLayer != null ? activeLayer : drawList);

        renderer.a(width, height);
    }

    /**
     * Leaves topFrames, frameRanges, durations, type and frame count as they are. Nulling the
     * timelines lets the next buildTimeline rebuild them.
     */
    private void release() {
        drawList.clear();
        layers.clear();
        if (renderer != null) {
            renderer.a(maskedList);
            renderer.i();
        }

        maskedList.clear();

        mask = null;

        if (backTimeline != null) {
            backTimeline.clear();
        }
        if (frontTimeline != null) {
            frontTimeline.clear();
        }
        if (overlayTimeline != null) {
            overlayTimeline.clear();
        }

        backTimeline = null;
        overlayTimeline = null;

        frontTimeline = null;

        renderer = null;

        prevFrame = null;
        extraFrames.clear();
        middleFrame = null;
        nextFrame = null;
    }

    public SegmentInfo[] getSegments() {
        return segments;
    }

    /**
     * With segments, it returns the matching entry's startTime, or 0 when no entry has that index.
     * Otherwise, index 2 with frameDuration 5000 and overlap 625 gives 9375, or 10000 without
     * overlap, and index 0 is clamped to 0.
     */
    public long getSegmentStart(int index, boolean withoutOverlap) {
        if (null != segments && segments.length > 0) {
            for (int i = 0; i < segments.length; i++) {
                if (index == segments[i].index) {
                    return segments[i].startTime;
                }
            }
            return 0;
        }
        return Math.max(0, index * frameDuration - (withoutOverlap ? 0 : overlap));
    }

    public int getSegmentIndex(long time, boolean withoutOverlap) {

        int index = -1;
        if (null != segments && segments.length > 0) {

            for (int i = 0; i < segments.length; i++) {

                // When overrides exist and withoutOverlap is set, only the overrides are tested,
                // with both ends inclusive. The override array must then be at least as long as
                // segments.
                if (withoutOverlap && null != segmentOverrides) {
                    if (time >= segmentOverrides[i].startTime && time <= segmentOverrides[i].endTime) {
                        return segmentOverrides[i].index;
                    }
                } else if (time >= segments[i].startTime && time < segments[i].endTime) {
                    return segments[i].index;
                }
            }

            // Past the last segment's end this returns the last position in the array, not that
            // segment's index field.
            if (time >= segments[segments.length - 1].endTime) {
                index = segments.length - 1;
            } else {
                index = -1;
            }

        } else {
            // Adding overlap moves each index forward early. Time 4500 with overlap 625 gives 5125
            // / 5000 = 1, or 0 without overlap; the result is capped at frameCount - 1.
            index = (int) ((time + (withoutOverlap ? 0 : overlap)) / frameDuration);
            index = index >= frameCount ? frameCount - 1 : index;
        }

        return index;
    }

    public void reset() {

        // Besides release(), also drops segments and keyframes, which release() keeps.
        release();

        segments = null;
        keyframes = null;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTypeSequence(TransitionType[] array) {
        typeSequence = array;
    }

    public void setTransitionType(TransitionType type) {
        transitionType = type;
    }

    /**
     * Each consecutive pair of frames gets one transition boundary in buildTimeline.
     */
    public void setFrameCount(int time) {
        this.frameCount = time;
    }
}
