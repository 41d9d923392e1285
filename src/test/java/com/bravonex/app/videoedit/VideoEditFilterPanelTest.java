package com.bravonex.app.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bravonex.app.videoedit.VideoEditorTests.idle;
import static com.bravonex.app.videoedit.VideoEditorTests.open;
import static com.bravonex.app.videoedit.VideoEditorTests.toolItem;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.R;
import com.bravonex.imagelib.resources.filter.FilterGroupInfo;
import com.bravonex.imagelib.resources.filter.FilterResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The editor's filter tool opens the filter panel with a page per downloaded filter pack; tapping
 * a filter of the pack puts it into the edit settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditFilterPanelTest {

    private static final String PATH = "/sdcard/DCIM/filter_me.mp4";

    @Test
    public void filterPanelPutsTheTappedFilterIntoTheEditSettings() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A downloaded pack: its filters are read from filters.json in its folder.
        File packDir = new File(app.getFilesDir(), "filter_pack_warm");
        packDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(packDir, "filters.json"))) {
            writer.write("[{\"id\":\"301\",\"name\":\"Warm\"},{\"id\":\"302\",\"name\":\"Sunset\"}]");
        }
        FilterGroupInfo pack = new FilterGroupInfo();
        pack.id = "77";
        pack.name = "Warm";
        pack.packageName = "filter_warm";
        pack.archivesUrl = "https://example.invalid/filter_warm.zip";
        pack.archivesPath = packDir.getPath();
        FilterResourceManager.getInstance().addResource(pack);

        VideoEditActivity activity = open(PATH, 9000L).get();

        View filterTool = toolItem(activity, activity.getString(R.string.filter_text));
        assertNotNull("no filter tool on the tool bar", filterTool);
        filterTool.performClick();
        idle();
        assertTrue(activity.findFragment("second_level") instanceof FragmentVideoEditFilter);

        ViewPager pager = activity.findViewById(R.id.video_filter_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Warm", pager.getAdapter().getPageTitle(0).toString());
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 400);
        assertEquals(2, page.getAdapter().getItemCount());
        View sunset = page.getChildAt(1);
        assertEquals("Sunset", ((TextView) sunset.findViewById(R.id.filter_text)).getText().toString());

        assertEquals(0, activity.getEditInfo().filterInfo.getFilterId());
        sunset.findViewById(R.id.filter_group).performClick();
        idle();
        assertEquals(302, activity.getEditInfo().filterInfo.getFilterId());
    }
}
