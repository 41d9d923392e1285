/*
 * Social-template analytics record: the static report builds one and hands it to reportAsync, and
 * toString supplies the pagetype, post_id and act pairs under grid_social_template_android.
 */
package com.bravonex.baselib.analytics.grid;

public class GridSocialTemplateEvent extends GridEvent {
    private final byte pageType;
    private final String postId;
    private final byte act;

    public GridSocialTemplateEvent(byte pageType, String postId, byte act) {
        this.pageType = pageType;
        this.postId = postId;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "grid_social_template_android";
    }

    @Override
    public String toString() {
        return "pagetype=" + pageType + '&' + "post_id=" + postId + '&' + "act=" + act;
    }

    /**
     * Callers get fire-and-forget reporting without keeping the instance.
     */
    public static void report(byte pageType, String postId, byte act) {
        new GridSocialTemplateEvent(pageType, postId, act).reportAsync();
    }
}
