package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import android.view.View;
import android.view.ViewGroup;

import com.bravonex.app.R;
import com.bravonex.app.release.background.VideoBackgroundRenderer.BackgroundType;
import com.bravonex.app.videoedit.backgroud.view.BgColorPage;
import com.bravonex.baselib.common.BgResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's background tool opens the background panel on its colour page; a tapped colour
 * becomes the background of the edit settings, and the panel's check button returns to the tool bar.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditBackgroundPanelTest {

    private static final String PATH = "/sdcard/DCIM/bg_me.mp4";

    @Test
    public void tappedColourBecomesTheVideoBackground() {
        VideoEditActivity activity = open(PATH, 9000L).get();

        View bgTool = toolItem(activity, activity.getString(R.string.background_text));
        assertNotNull("no background tool on the tool bar", bgTool);
        bgTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditBackground);

        ViewGroup pager = activity.findViewById(R.id.bg_viewpager);
        BgColorPage colours = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof BgColorPage) {
                colours = (BgColorPage) pager.getChildAt(i);
            }
        }
        assertNotNull("the panel does not show the colour page", colours);
        colours.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 1080, 200);

        assertEquals(BackgroundType.VIDEO_BACKGROUND_TYPE_BLUR_CONTENT.getId(), activity.getEditInfo().backgroundType);
        colours.getChildAt(2).findViewById(R.id.bg_color_view).performClick();
        idle();
        assertEquals(BackgroundType.VIDEO_BACKGROUND_TYPE_COLOR.getId(), activity.getEditInfo().backgroundType);
        assertEquals(BgResources.colors[2], activity.getEditInfo().overlayIndex);

        activity.findViewById(R.id.sec_fragment).findViewById(R.id.btn_check).performClick();
        idle();
        assertTrue(activity.findFragment("first_level") instanceof FragmentMainToolBar);
    }
}
