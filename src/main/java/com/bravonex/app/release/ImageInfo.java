/*
 * Holds the editable state of one picture: its names, view transform (rotation, mirror flags, pan,
 * scale, zoom), filter settings, masks and sort position. The name setters pass each old and new
 * value through updateCachedDisplayName, so getDisplayName returns the most recently set non-null
 * name before falling back through the stored names. Each reset method restores a different subset
 * of fields, and hasEdits reports whether the transform differs from the constructor defaults.
 * copy builds a new instance that rebuilds adjustments but shares the other object references.
 * Fields marked transient are skipped by Java serialization.
 */
package com.bravonex.app.release;

import android.text.TextUtils;

import android.util.Pair;
import com.bravonex.imagelib.adjust.config.FilterConfig;
import com.bravonex.imagelib.filter.FilterTypes;
import com.bravonex.imagelib.filter.filterinfo.IFilterInfo;
import com.bravonex.imagelib.focus.FocusParams;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;

import java.util.List;

public class ImageInfo  {
    private String alias;
    public String id;
    private String originalName;
    private String title;
    private String label;
    private String tag;
    private String subtitle;
    public String cachedName;
    private String cachedDisplayName;
    /**
     * One-slot cache that pairs a key with an entry list; getCache returns the list only when the
     * requested key equals the stored one.
     */
    private transient Pair<String, List<CacheEntry>> cache;

    //image transform
    int rotation;
    /**
     * The mirror flags use 1 as the unmirrored value; hasEdits treats any other value as an edit.
     */
    int mirror;
    int vmirror;

    float offsetX;
    float offsetY;
    float scale;
    int zoomLevel;
    int zoomStatus;
    public boolean visible;

    public boolean dirty;

    public boolean enabled;

    public transient GridCell transform;

    //image filter
    public FilterConfig adjustments;
    /**
     * The same four filter defaults are repeated in resetAll and clearFilter, so a change here
     * must be made there too.
     */
    public int opacity = 80;
    public float strength = 87.5f;
    public float softness = 51.875f;
    public float glowLevel = 77.77f;

    public String name;
    public String category;
    public String path;

    public boolean isFit = false;
    public boolean isDefault = false;

    public transient FilterGroupInfo filterGroup;
    public int hue;
    public int saturation;
    public boolean showOriginal;

    public String thumbnailPath;

    public boolean hasMask;
    public FocusParams filterMask;

    public boolean hasGlow;
    public int filterIndex;

    public int version;
    public boolean autoFit;
    public boolean showGrid;
    /**
     * Backing field for setLocked and isLocked; it is separate from the public locked field.
     */
    private boolean locked2;

    public transient FilterGroupInfo activeFilterGroup;
    public transient IFilterInfo filterInfo;
    public transient FilterConfig filterParams;

    private int sortOrder;
    private int sortIndex;

    public boolean locked;
    public boolean modified;


    public VideoData brushMask;
    public boolean invertMask;

    /**
     * Delegates to copy instead of super.clone, so the class does not need to implement Cloneable
     * and this never throws.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The transform defaults set here match those restored by reset. Creating a fresh FilterConfig
     * means adjustments is non-null after construction.
     */
    public ImageInfo(String id) {
        this.id = id;
        originalName = null;
        label = null;
        tag = null;
        subtitle = null;
        cachedName = null;
        cachedDisplayName = null;
        cache = null;
        rotation = 0;
        mirror = 1;
        vmirror = 1;
        offsetX = 0.0f;
        offsetY = 0.0f;
        scale = 1.0f;
        zoomStatus = 0;
        visible = true;//default is visible
        adjustments = new FilterConfig();
        filterIndex = 0;
        locked2 = false;
        dirty = false;
    }

    /**
     * With an empty id, getTitleOrName skips the id and returns "" when no other name is set.
     */
    public ImageInfo() {
        this("");
    }

    /**
     * Strings and primitives are copied by value. adjustments is rebuilt from its five components,
     * so changing it on the copy leaves the original alone, while transform, filterGroup, cache,
     * brushMask and filterMask stay shared by reference. Fields not assigned here, such as
     * opacity, strength, softness, glowLevel, zoomLevel and name, keep the defaults of a new
     * instance.
     */
    public ImageInfo copy() {
        ImageInfo other = new ImageInfo();

        other.alias = this.alias;
        other.id = this.id;
        other.originalName = this.originalName;
        other.tag = this.tag;
        other.subtitle = this.subtitle;
        other.title = this.title;
        other.label = this.label;
        other.cachedName = this.cachedName;

        //image transform
        other.rotation = this.rotation;
        other.mirror = this.mirror;
        other.vmirror = this.vmirror;

        other.offsetX = this.offsetX;
        other.offsetY = this.offsetY;
        other.scale = this.scale;
        other.visible = this.visible;
        other.transform = this.transform;
        other.zoomStatus = this.zoomStatus;
        other.autoFit = this.autoFit;
        other.isFit = this.isFit;

        //image filter
        if (this.adjustments != null) {
            other.adjustments = new FilterConfig(this.adjustments.first, this.adjustments.second, this.adjustments.third, this.adjustments.fourth,
                this.adjustments.fifth);
        }

        other.filterGroup = this.filterGroup;
        other.locked = this.locked;
        other.hue = this.hue;
        other.saturation = this.saturation;
        other.showOriginal = this.showOriginal;

        other.hasMask = this.hasMask;

        other.invertMask = this.invertMask;
        other.hasGlow = this.hasGlow;
        // Both instances point at the same Pair until one of them calls setCache.
        other.cache = this.cache;
        other.cachedDisplayName = this.cachedDisplayName;
        other.brushMask = this.brushMask;
        other.filterMask = this.filterMask;
        other.filterIndex = this.filterIndex;
        other.locked2 = this.locked2;
        other.path = this.path;
        other.dirty = this.dirty;
        other.sortOrder = this.sortOrder;
        other.sortIndex = this.sortIndex;
        return other;
    }

    /**
     * Resets the transform, including both mirror flags and isFit, and the sort position.
     * brushMask is reset in place, so copies that share it see the change. Names and filter
     * settings are left alone.
     */
    public void reset() {
        rotation = 0;
        mirror = 1;
        vmirror = 1;

        offsetX = 0.0f;
        offsetY = 0.0f;
        scale = 1.0f;
        zoomStatus = 0;
        isFit = false;

        if(brushMask != null) {
            brushMask.reset();
        }

        sortOrder = 0;
        sortIndex = 0;
    }

    /**
     * Leaves mirror and vmirror unchanged, so hasEdits can still be true afterwards.
     */
    public void resetTransform() {
        rotation = 0;
        offsetX = 0.0f;
        offsetY = 0.0f;
        scale = 1.0f;
        zoomStatus = 0;
        isFit = false;
    }

    /**
     * Clears the names and the filter as well as the transform. id, path, isFit, brushMask and the
     * sort position are left as they are.
     */
    public void resetAll() {
        rotation = 0;
        mirror = 1;
        vmirror = 1;

        offsetX = 0.0f;
        offsetY = 0.0f;
        scale = 1.0f;
        zoomStatus = 0;
        alias = null;
        originalName = null;
        title = null;
        label = null;
        tag = null;
        subtitle = null;
        cachedDisplayName = null;
        cachedName = null;

        //clear filter
        filterGroup = null;
        opacity = 80;
        strength = 87.5f;
        softness = 51.875f;
        glowLevel = 77.77f;

        adjustments = new FilterConfig();

        filterMask = null;


        filterIndex = 0;

    }

    /**
     * Resets only pan, scale and zoom; rotation and the mirror flags stay as they are.
     */
    public void resetOffsets() {
        offsetX = 0.0f;
        offsetY = 0.0f;
        scale = 1.0f;
        zoomStatus = 0;
    }

    /**
     * An empty but non-null cached value is returned as is. For example, after setTitle("A") then
     * setLabel("B"), this returns "B" even though getTitleOrName returns "A".
     */
    public String getDisplayName() {
        if (cachedDisplayName != null) {
            return cachedDisplayName;
        } else if (!TextUtils.isEmpty(originalName)) {
            return originalName;
        }

        return getTitleOrName();
    }

    /**
     * Checks title, then label, then alias, then id, taking the first non-empty one; it returns ""
     * rather than null when all are empty.
     */
    public String getTitleOrName() {
        String displayName = "";
        if (!TextUtils.isEmpty(title)) {
            displayName = title;
        } else if (!TextUtils.isEmpty(label)) {
            displayName = label;
        } else if (!TextUtils.isEmpty(alias)) {
            displayName = alias;
        } else if (!TextUtils.isEmpty(id)) {
            displayName = id;
        }
        return displayName;
    }

    /**
     * Uses the same order as getTitleOrName, except that path takes the place of label.
     */
    public String getPreferredName() {
        String displayName = "";
        if (!TextUtils.isEmpty(title)) {
            displayName = title;
        } else if (!TextUtils.isEmpty(alias)) {
            displayName = alias;
        } else if (!TextUtils.isEmpty(path)) {
            displayName = path;
        } else if (!TextUtils.isEmpty(id)) {
            displayName = id;
        }
        return displayName;
    }

    /**
     * Null or empty values are ignored, so the subtitle cannot be cleared here; only clearNames
     * and resetAll clear it.
     */
    public void setSubtitle(String value) {
        if(!TextUtils.isEmpty(value))
            subtitle = value;
    }

    /**
     * Falls back to id, then to "", so it never returns null.
     */
    public String getSubtitle() {
        if(!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        } else if (!TextUtils.isEmpty(id)) {
            return id;
        }
        return "";
    }

    /**
     * The cache is updated with alias as the old value, even when the title branch is taken. If a
     * title exists, only the title is replaced, which can set it to null; otherwise alias is set,
     * and the subtitle too when the value is non-empty.
     */
    public void setName(String value) {
        updateCachedDisplayName(alias, value);
        if (!TextUtils.isEmpty(title)) {
            title = value;
            return;
        }
        alias = value;
        setSubtitle(value);
    }

    public void setDisplayTitle(String value) {
        setTitle(value);
    }

    /**
     * cachedDisplayName and cachedName are left set, so getDisplayName can still return an earlier
     * name after this.
     */
    public void clearNames() {
        originalName = null;
        label = null;
        alias = null;
        title = null;
        tag = null;
        subtitle = null;
    }

    /**
     * Dropping activeFilterGroup makes setStrength a no-op until a group is set again. filterMask
     * and filterIndex are kept.
     */
    public void clearFilter() {
        filterGroup = null;
        opacity = 80;
        strength = 87.5f;
        softness = 51.875f;
        glowLevel = 77.77f;
        adjustments = new FilterConfig();

        activeFilterGroup = null;
        filterParams = null;
    }

    /**
     * subtitle, path, id and cachedDisplayName do not count as names here.
     */
    public boolean hasAnyName() {
        return !TextUtils.isEmpty(label)
                || !TextUtils.isEmpty(originalName)
                || !TextUtils.isEmpty(alias)
                || !TextUtils.isEmpty(title)
                || !TextUtils.isEmpty(tag);
    }

    public boolean hasOriginalName() {
        return !TextUtils.isEmpty(originalName);
    }

    /** The file the picture is read from: the saved (filtered) copy once there is one, else the picked file. */
    public String getSourcePath() {
        return hasOriginalName() ? originalName : path;
    }

    /** Key of this picture's decoded bitmap in BitmapCache; it changes when the source file does. */
    public String getCacheKey() {
        return id + "|" + getSourcePath();
    }

    /**
     * A null key or a null list empties the slot.
     */
    public void setCache(String key, List<CacheEntry> list) {
        if (key != null && list != null) {
            cache = new Pair<>(key, list);
        } else {
            cache = null;
        }
    }

    /**
     * The stored key is never null, so a null key returns null.
     */
    public List<CacheEntry> getCache(String key) {
        if (cache == null) return null;
        if (!cache.first.equals(key))
            return null;

        return cache.second;
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * The cache is updated before the assignment so that the old value is still available for
     * comparison.
     */
    public void setOriginalName(String value) {
        updateCachedDisplayName(originalName, value);

        originalName = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        updateCachedDisplayName(title, value);
        title = value;
        setSubtitle(value);
    }

    /**
     * Also overwrites title and alias. A null path clears both of them but keeps the subtitle,
     * because setSubtitle ignores null.
     */
    public void setPath(String path) {
        updateCachedDisplayName(this.path, path);
        this.path = path;
        title = path;
        alias = path;
        setSubtitle(path);
    }

    public void setLabel(String value) {
        updateCachedDisplayName(label, value);
        label = value;
        setSubtitle(value);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unlike setLabel and setTitle, this does not touch the subtitle.
     */
    public void setTag(String value) {
        updateCachedDisplayName(tag, value);
        tag = value;
    }

    public String getTag() {
        return tag;
    }

    // Keeps the latest non-null name; clears it only when the old value being removed was the cached one.
    private void updateCachedDisplayName(String key, String value) {
        // Example: setTitle("A") caches "A", and a later setTitle(null) clears it because "A"
        // equals the old title. setLabel(null) with label "B" leaves "A" in place.
        if (value == null) {
            if (!TextUtils.isEmpty(cachedDisplayName) && cachedDisplayName.equals(key)) {
                cachedDisplayName = null;
            }
        } else {
            cachedDisplayName = value;
        }
    }

    /**
     * Floats are compared exactly, and isFit and zoomLevel are not considered.
     */
    public boolean hasEdits() {
        return rotation != 0
            || offsetX != 0.0f
            || offsetY != 0.0f
            || scale != 1.0f
            || mirror != 1
            || vmirror != 1
            || zoomStatus != 0;
    }

    /**
     * Depends only on brushMask; the public hasMask field is not read.
     */
    public boolean hasMask() {
        return this.brushMask != null;
    }

    /**
     * Only transform fields are printed; names and filter values are left out.
     */
    @Override
    public String toString() {
        return "Image{" +
            "mirror=" + mirror +
            ", vmirror=" + vmirror +
            ", offsetX=" + offsetX +
            ", offsetY=" + offsetY +
            ", scale=" + scale +
            ", zoom_status=" + zoomStatus +
            ", isfit=" + isFit +
            '}';
    }

    /**
     * Writes locked2, not the public locked field.
     */
    public void setLocked(boolean value) {
        locked2 = value;
    }

    public boolean isLocked() {
        return locked2;
    }

    /**
     * Does nothing when no active group is set. The opacity check runs first, so a type that is
     * both an opacity and a strength type goes to opacity. Opacity and unmatched types store the
     * value truncated to an int, for example 42.9 becomes 42; the strength types store the float
     * unchanged.
     */
    public void setStrength(float length) {
        FilterGroupInfo filterGroupInfo = this.activeFilterGroup;
        if(filterGroupInfo == null) {
            return;
        }
        int groupType = filterGroupInfo.type;
        if (FilterTypes.isOpacityType(groupType)) {
            //opacity
            opacity= (int) length;
        } else if (FilterTypes.isStrengthType(groupType)) {
            strength = length;
        } else if(FilterTypes.isSecondStrengthType(groupType)){
            strength = length;
        }else if(FilterTypes.isThirdStrengthType(groupType)){
            strength = length;
        }
        else {
            opacity = (int) length;
        }
    }

    /**
     * The value is stored without clamping.
     */
    public void setScale(float value) {
        this.scale = value;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int value) {
        sortOrder = value;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int value) {
        sortIndex = value;
    }
}
