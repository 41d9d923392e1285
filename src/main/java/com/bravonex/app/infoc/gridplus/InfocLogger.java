package com.bravonex.app.infoc.gridplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.common.AppState;
import com.bravonex.app.iab.IabUtils;
import com.bravonex.app.release.ImageContainer;
import com.bravonex.app.release.ImageInfo;
import com.bravonex.baselib.analytics.grid.GridEvent;
import com.bravonex.baselib.common.TheApplication;

/**
 * The result/share page event (grid_resultpage_android): what the user did on the page (act: 24
 * try again, 30 Instagram square edit, 35 remove ads, 36 share, 40/41 lightbox, 42-44 preview,
 * 52 share target shown, 64-68 store and ad cards, share targets by their index) with the saved
 * item and the edit it came from. It also answers the page's questions about the finished edit:
 * which function to try again (AppState.pendingMode, the same codes as specialMode), the filter
 * to try again with, the entry source, and how many Instagram square edits are left today.
 */
public class InfocLogger extends GridEvent {
    /** Instagram square edits offered per day. */
    private static final int IG_EDIT_DAILY_LIMIT = 3;
    private static final String PREFS = "infoc_logger";
    private static final String KEY_IG_DAY = "ig_edit_day";
    private static final String KEY_IG_USED = "ig_edit_used";

    private static String tryAgainFilter = "";
    private static int tryAgainFilterTab = 0;

    private byte source;
    private final byte format;
    private final byte keyFeature;
    private final byte act;
    private final int filter;
    private final int layout;
    private final int background;
    private final int progress;
    private final byte photoNb;
    private final byte videoNb;
    private final int count;
    private final int size;
    private final byte premium;
    private final byte batch;
    private final byte watermark;
    private final byte entry;
    private final byte tryAgain;
    private final String sharePkg;
    private final String shareLabel;
    private final byte shareIcon;
    private final String more;
    private final byte level;
    private final byte meme;
    private final byte ratio;

    public InfocLogger(byte source, byte format, byte keyFeature, byte act, int filter, int layout, int background,
                       int progress, byte photoNb, byte videoNb, int count, int size, byte premium, byte batch,
                       byte watermark, byte entry, byte tryAgain, String sharePkg, String shareLabel, byte shareIcon,
                       String more, byte level, byte meme, byte ratio) {
        this.source = source;
        this.format = format;
        this.keyFeature = keyFeature;
        this.act = act;
        this.filter = filter;
        this.layout = layout;
        this.background = background;
        this.progress = progress;
        this.photoNb = photoNb;
        this.videoNb = videoNb;
        this.count = count;
        this.size = size;
        this.premium = premium;
        this.batch = batch;
        this.watermark = watermark;
        this.entry = entry;
        this.tryAgain = tryAgain;
        this.sharePkg = sharePkg == null ? "" : sharePkg;
        this.shareLabel = shareLabel == null ? "" : shareLabel;
        this.shareIcon = shareIcon;
        this.more = more == null ? "" : more;
        this.level = level;
        this.meme = meme;
        this.ratio = ratio;
    }

    @Override
    public String getEventName() {
        return "grid_resultpage_android";
    }

    @Override
    public String toString() {
        return "source=" + source + "&format=" + format + "&keyfeature=" + keyFeature + "&act=" + act
                + "&filter=" + filter + "&layout=" + layout + "&background=" + background
                + "&progress=" + progress + "&photo_nb=" + photoNb + "&video_nb=" + videoNb
                + "&count=" + count + "&size=" + size + "&premium=" + premium + "&batch=" + batch
                + "&watermark=" + watermark + "&entry=" + entry + "&tryagain=" + tryAgain
                + "&share_pkg=" + sharePkg + "&share_label=" + shareLabel + "&share_icon=" + shareIcon
                + "&more=" + more + "&level=" + level + "&meme=" + meme + "&ratio=" + ratio;
    }

    /**
     * The event for an act on the page about this saved item, filled from the current edit:
     * format 1 video (type 10), 3 GIF (type 3), 2 photo; photos and videos counted from
     * ImageContainer (a clip is a cell with a mask).
     */
    public static InfocLogger create(byte act, ShareInfo info) {
        return createWithLabel(act, info, "", "");
    }

    /** As create, with the share target's activity name and label (the "more" chooser). */
    public static InfocLogger createWithLabel(byte act, ShareInfo info, String pkg, String label) {
        return build(act, info, pkg, label, (byte) 0);
    }

    private static InfocLogger build(byte act, ShareInfo info, String pkg, String label, byte shareIcon) {
        byte format = 2;
        int progress = 0, count = 0, size = 0;
        byte level = 0;
        if (info != null) {
            format = info.isVideoType() ? (byte) 1 : info.isGifType() ? (byte) 3 : (byte) 2;
            progress = info.getProgress();
            count = info.getCount();
            size = info.getMaxSize();
            level = info.getLevel();
        }
        int photos = 0, videos = 0;
        ImageContainer container = ImageContainer.getInstance();
        ImageInfo[] images = container.getImages();
        if (images != null) {
            for (ImageInfo image : images) {
                if (image == null) {
                    continue;
                }
                if (image.hasMask()) {
                    videos++;
                } else {
                    photos++;
                }
            }
        }
        return new InfocLogger((byte) 0, format, (byte) AppState.currentMode, act, 0, 0,
                container.getBackgroundId(), progress, (byte) photos, (byte) videos, count, size,
                IabUtils.isPremiumUser() ? (byte) 1 : (byte) 2, container.isBatchProcessingMode() ? (byte) 1 : (byte) 0,
                container.isWatermarkMode() ? (byte) 1 : (byte) 0, (byte) getEntrySource(), getTryAgainType(),
                pkg, label, shareIcon, "", level, (byte) 0, (byte) 0);
    }

    /** Reports an act on the page (try again, remove ads, store card, preview...). */
    public static void report(byte act, ShareInfo info) {
        create(act, info).reportAsync();
    }

    /** Reports a lightbox act (40 open, 41 scale) on the shared item. */
    public static void reportShareAction(byte act, ShareInfo info) {
        report(act, info);
    }

    /** Reports an act on the result-page ad card (66 click, 68 shown). */
    public static void reportAdAction(byte act, ShareInfo info) {
        report(act, info);
    }

    /**
     * Records that a share target was shown (act 52), with its icon code (1 Instagram,
     * 2 Facebook, 3 WhatsApp, 4 LINE). Sent at once, like the page's other display reports.
     */
    public static void recordShare(ShareInfo info, byte shareIcon) {
        build((byte) 52, info, "", "", shareIcon).reportSync();
    }

    /** Sends events with the source of the card that made them. */
    public static class Reporter {
        private final byte source;

        public Reporter(byte source) {
            this.source = source;
        }

        public void report(InfocLogger event) {
            if (event == null) {
                return;
            }
            event.source = source;
            event.reportAsync();
        }
    }

    /** The entry the user came in from (e.g. 2 Venus filter, 10 love effects). */
    public static int getEntrySource() {
        return AppState.entrySource;
    }

    /** The function to try again, in the codes of AppState.pendingMode (8 poster = specialMode). */
    public static byte getTryAgainType() {
        return (byte) AppState.pendingMode;
    }

    public static byte getTryAgainFunction() {
        return getTryAgainType();
    }

    /** Remembers the filter (and its tab) the finished edit used, for a later "try again". */
    public static void setTryAgainFilter(String filter, int filterTab) {
        tryAgainFilter = filter == null ? "" : filter;
        tryAgainFilterTab = filterTab;
    }

    /** The filter to try again with; with clear, it is handed out once. */
    public static String getTryAgainFilter(boolean clear) {
        String filter = tryAgainFilter;
        if (clear) {
            tryAgainFilter = "";
        }
        return filter;
    }

    public static String getFilterExtra(boolean clear) {
        return getTryAgainFilter(clear);
    }

    public static int getTryAgainFilterTab() {
        return tryAgainFilterTab;
    }

    public static int getFilterTab() {
        return getTryAgainFilterTab();
    }

    /**
     * How many Instagram square edits are left today (IG_EDIT_DAILY_LIMIT a day). With use, one
     * is taken when any is left.
     */
    public static synchronized int getLimit(boolean use) {
        Context context = TheApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long today = System.currentTimeMillis() / (24L * 60 * 60 * 1000);
        int used = prefs.getLong(KEY_IG_DAY, -1) == today ? prefs.getInt(KEY_IG_USED, 0) : 0;
        int left = Math.max(0, IG_EDIT_DAILY_LIMIT - used);
        if (use && left > 0) {
            prefs.edit().putLong(KEY_IG_DAY, today).putInt(KEY_IG_USED, used + 1).apply();
        }
        return left;
    }
}
