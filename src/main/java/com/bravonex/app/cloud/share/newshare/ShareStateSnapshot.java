/*
 * Records the state of the shared ImageContainer at share time and later reports whether the
 * collage changed since then. capture stores the caller's values plus a spacing sum, the watermark
 * id and a copy of every image. hasChanged compares these against the container now, a LayoutState
 * diff against the edit session and the preferences. store updates only the caller values, and
 * reset clears everything.
 */
package com.bravonex.app.cloud.share.newshare;

import android.text.TextUtils;

import com.bravonex.app.common.AppState;
import com.bravonex.app.infoc.report.SaveReport;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.app.videogrid.VideoGridUtil;
import com.bravonex.baselib.settings.AppPreferences;

import java.util.HashMap;

public class ShareStateSnapshot
{
    protected int gridMode;
    protected int rowCount;
    protected int columnCount;
    protected long seed;
    protected boolean useBorder;
    protected boolean useFlag;
    protected boolean picBorder;
    protected int proportion;
    protected int layoutType;
    /**
     * A sum, not one spacing: corner radius plus background shape index, plus inner space when
     * there is not exactly one image. For example, corner 4, shape 2 and inner 3 give 9 for two
     * images and 6 for one image.
     */
    protected float innerSpacing;
    protected int resourceVersion;
    /**
     * Keyed by image index, and holds the results of ImageInfo.copy() taken at capture time.
     */
    protected HashMap<Integer, ImageInfo> imageStates = new HashMap<Integer, ImageInfo>();

    public ShareStateSnapshot()
    {
        // Zeros give the caller fields neutral values, while the container-derived fields are
        // still captured.
        capture(0, 0, 0, 0, false, 0, 0, false);
    }

    public void capture(int gridMode, int rowCount, int columnCount, long seed, boolean useBorder, int proportion, int layoutType, boolean useFlag)
    {
        ImageContainer imageContainer = ImageContainer.getInstance();
        this.rowCount = rowCount;
        this.gridMode = gridMode;
        this.columnCount = columnCount;
        this.seed = seed;
        this.useBorder = useBorder;
        this.proportion = proportion;
        this.layoutType = layoutType;
        this.useFlag = useFlag;
        picBorder = imageContainer.isPicBorder();
        innerSpacing = imageContainer.getCorner_radious() + imageContainer.getBgShapeIndex();
        if (imageContainer != null && imageContainer.getImages() != null)
        {
            if (imageContainer.getImages().length != 1)
            {
                innerSpacing = innerSpacing + imageContainer.getInner_space();
            }

            // The watermark id is recorded only when the container has images; otherwise it keeps
            // its previous value, which is 0 at first.
            resourceVersion = AppPreferences.getInstance().getWatermarkId();
            boolean isOnlyVideo = VideoGridUtil.isSingleVideoOnly();
            for (int i = 0; i < imageContainer.getImages().length; i++)
            {
                ImageInfo imageInfo = imageContainer.getImages()[i].copy();
                // When the grid holds only a single video, each copy is marked as fit, so
                // imageChanged compares the live isFit value against true.
                if(isOnlyVideo){
                    imageInfo.isFit = true;
                }
                // Overwrites entries by index but never removes them, so entries from an earlier,
                // larger capture remain unless reset is called.
                imageStates.put(i, imageInfo);
            }
        }
    }

    public void reset()
    {
        gridMode = 0;
        rowCount = 0;
        columnCount = 0;
        seed = 0;
        useBorder = false;
        useFlag = false;
        picBorder = false;
        proportion = 0;
        layoutType = 0;
        innerSpacing = 0;
        resourceVersion = 0;
        imageStates.clear();
    }

    /**
     * Leaves picBorder, innerSpacing, resourceVersion and the image copies as they were captured.
     */
    public void store(int gridMode, int rowCount, int columnCount, long seed, boolean useBorder, int proportion, int layoutType, boolean useFlag)
    {
        this.rowCount = rowCount;
        this.gridMode = gridMode;
        this.columnCount = columnCount;
        this.seed = seed;
        this.useBorder = useBorder;
        this.proportion = proportion;
        this.layoutType = layoutType;
        this.useFlag = useFlag;
    }

    public boolean hasChanged()
    {
        // Builds a LayoutState from the stored caller values, and compareWithHost diffs it against
        // the edit session.
        LayoutState layoutState = new LayoutState();
        layoutState.update(gridMode, rowCount, columnCount, seed, useBorder, proportion, layoutType, useFlag);

        int result = compareWithHost(layoutState);

        ImageContainer imageContainer = ImageContainer.getInstance();

        boolean innerTest = false;
        boolean imageTest = false;

        // Any positive grid mode, row count or column count counts as a change. For example, 0 + 2
        // + 0 = 2 is above 0, so hasChanged returns true.
        int gridSpc = gridMode + rowCount + columnCount;
        if (imageContainer != null && imageContainer.getImages() != null)
        {
            if (imageContainer.getImages().length == 1)
            {
                innerTest = innerSpacing != (imageContainer.getCorner_radious() + imageContainer.getBgShapeIndex());
            }
            else
                innerTest = innerSpacing != (imageContainer.getInner_space() + imageContainer.getCorner_radious() + imageContainer.getBgShapeIndex());

            // Stops at the first image that has edits or differs from its stored copy.
            for (int i = 0; i < imageContainer.getImages().length && !imageTest; i++)
            {
                imageTest = imageContainer.getImages()[i].hasEdits() || imageChanged(i, imageContainer.getImages()[i]);
            }
        }

        // True if any one test reports a change: a host diff above zero, an image, grid values,
        // proportion, spacing or watermark.
        return result > 0 || imageTest || gridSpc > 0 || proportionChanged() || innerTest || versionChanged();
    }

    private int compareWithHost(LayoutState layoutState)
    {
        // Passes the session and report flags kept in SaveReport, so the result also depends on
        // what was reported during editing.
        return new LayoutState().diffFlags(AppState.editSession, layoutState,
                SaveReport.sessionFlagA,
                SaveReport.sessionFlagB,
                SaveReport.hasVideoBackground != 0 || SaveReport.hasPatternBackground != 0,
                SaveReport.isFreeEditReported(),
                SaveReport.isOtherEditReported(),
                SaveReport.isExtraReported(),
                true,
                SaveReport.sessionFlagC,
                SaveReport.sessionFlagD,
                SaveReport.sessionFlagH,
                SaveReport.pendingFilterFlag > 0,
                SaveReport.pendingFlagK);
    }

    protected boolean proportionChanged()
    {
        ImageContainer imageContainer = ImageContainer.getInstance();
        int proportionSpc = 0;
        if (imageContainer != null)
        {
            // For example, layoutType 0, proportion 0 and container proportion 1 give 1, which
            // counts as a change.
            proportionSpc = layoutType + proportion + imageContainer.getProportion();
        }

        // Also reports a change when the picture-border setting differs from the one captured.
        return proportionSpc > 0 || picBorder != imageContainer.isPicBorder();
    }

    protected boolean versionChanged()
    {
        return resourceVersion != AppPreferences.getInstance().getWatermarkId();
    }

    protected boolean imageChanged(int index, ImageInfo info)
    {
        boolean srcChanged = false;
        boolean adjustChanged = false;
        // An index with no stored copy gives false here, leaving hasEdits as the only test for
        // that image.
        if (imageStates.get(index) != null)
        {
            // Ids are compared ignoring case, and only when both are non-empty; otherwise this
            // takes adjustChanged, which is still false at this point.
            srcChanged = (!TextUtils.isEmpty(imageStates.get(index).id) && !TextUtils.isEmpty(info.id)) ? !imageStates.get(index).id.equalsIgnoreCase(info.id) : adjustChanged;

            // The fit flag is compared against the stored copy, which capture forced to true when
            // the grid holds only a single video.
            adjustChanged = info.isFit != imageStates.get(index).isFit;
        }

        return adjustChanged || srcChanged;
    }
}
