/*
 * Full-screen lightbox for a shared image or video, built on BaseLightBoxActivity. The static
 * starters pack ShareInfo, a video flag and, for video, the file path into the intent. When the
 * lightbox is shown or scaled, the same event is reported to InfocLogger and to two
 * ResultPageReport classes in different packages. Scale reports depend on the ShareInfo that
 * onShowLightBox reads.
 */
package com.bravonex.app.cloud.share.newshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bravonex.app.infoc.gridplus.InfocLogger;
import com.bravonex.app.infoc.report.ResultPageReport;
import com.bravonex.cloudlib.sns.activity.BaseLightBoxActivity;

public class ShareLightBoxActivity extends BaseLightBoxActivity implements View.OnClickListener {
    /**
     * Stays null until onShowLightBox reads the extra; scale events before that, or with no extra,
     * send no reports.
     */
    private ShareInfo shareInfo = null;

    @Override
    protected void onShowLightBox() {
        super.onShowLightBox();

        // Read back as Serializable, matching how the starters put it into the intent.
        shareInfo = (ShareInfo)getIntent().getSerializableExtra("share_info");
        if (shareInfo != null) {
            // Code 40 marks showing the lightbox; onScaleLightBox uses 41 for scaling.
            InfocLogger.reportShareAction((byte) 40, shareInfo);
            // Both report classes get the same action, format and image counts, with a zero short,
            // empty strings and an unknown share icon.
            new ResultPageReport(ResultPageReport.Act.LIGHT_BOX, ResultPageReport.Companion.getFormat(shareInfo),
                    (short) 0, "", "", ResultPageReport.Companion.countSelectedImages(), ResultPageReport.Companion.countNotSelectedImages(), ResultPageReport.ShareIcon.UNKNOWN)
                    .reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(
                    com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.LIGHT_BOX,
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                    (short) 0,
                    "", "",
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
            ).reportAsync();
        }
    }

    @Override
    protected void onScaleLightBox() {
        super.onScaleLightBox();

        if (shareInfo != null) {
            InfocLogger.reportShareAction((byte) 41, shareInfo);
            new ResultPageReport(ResultPageReport.Act.LIGHT_BOX_SCALE, ResultPageReport.Companion.getFormat(shareInfo),
                    (short) 0, "", "", ResultPageReport.Companion.countSelectedImages(), ResultPageReport.Companion.countNotSelectedImages(), ResultPageReport.ShareIcon.UNKNOWN)
                    .reportAsync();
            new com.bravonex.app.infoc.editor.ResultPageReport(
                    com.bravonex.app.infoc.editor.ResultPageReport.ResultAction.LIGHT_BOX_SCALE,
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.getFormat(shareInfo),
                    (short) 0,
                    "", "",
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countSelected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.Companion.countUnselected(),
                    com.bravonex.app.infoc.editor.ResultPageReport.ShareIcon.UNKNOWN
            ).reportAsync();
        }
    }

    /**
     * Image path: the video flag is false and no image-path extra is added.
     */
    public static void start(Activity activity, ImageView imageView, ShareInfo shareInfo) {
        startWithImagePath(activity, imageView, shareInfo, false);
    }

    /**
     * When isVideo is true, the lightbox is told to load the file at shareInfo.getPath();
     * shareInfo must be non-null in that case.
     */
    public static void startWithImagePath(Activity activity, ImageView imageView, ShareInfo shareInfo, boolean isVideo) {
        Intent intent = new Intent(activity, ShareLightBoxActivity.class);
        intent.putExtra("share_info", shareInfo);
        intent.putExtra("extra_using_image_path", isVideo);
        if(isVideo)
            intent.putExtra("extra_image_path", shareInfo.getPath());
        startLightBox(activity, imageView, intent);
    }
}
