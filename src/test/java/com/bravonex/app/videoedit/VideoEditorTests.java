/*
 * Provides the shared helpers for the editor panel tests. open registers a fake clip length with
 * ShadowMediaMetadataRetriever and lets VideoEditActivity.start produce its launch intent. It then
 * builds and sets up the activity from that intent. pageWhere and toolItem walk a ViewPager or the
 * tool bar RecyclerView one position at a time, draining the main looper after each move so the
 * views are attached before their children are inspected. Callers therefore get views whose posted
 * work has already run.
 */
package com.bravonex.app.videoedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravonex.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.function.Predicate;

/** The video editor as the panel tests open it: through VideoEditActivity.start on a clip of the given length. */
final class VideoEditorTests {

    private VideoEditorTests() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<VideoEditActivity> open(String path, long durationMs) {
        // The duration is a millisecond count written as a string, the form METADATA_KEY_DURATION
        // values take.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity.start(app, path, 0L, durationMs, durationMs, false, false, true, null);
        // start only requests the launch, and the recorded intent is taken from the application
        // shadow. The activity therefore gets exactly the extras start put in.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The pager's first page that matches, shown and laid out at 1080 x height, or null. */
    static View pageWhere(ViewPager pager, int height, Predicate<View> matches) {
        // Only pages the pager has attached are its children, so each position is made current and
        // the looper drained before scanning. A neighbouring page kept attached may be tested too,
        // and the first match in child order wins.
        for (int pos = 0; pos < pager.getAdapter().getCount(); pos++) {
            pager.setCurrentItem(pos);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (matches.test(page)) {
                    // The match is measured and laid out by hand at 1080 wide and the caller's
                    // height, so its children have real bounds before callers use them.
                    page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    page.layout(0, 0, 1080, height);
                    return page;
                }
            }
        }
        return null;
    }

    /** The tool bar item whose label is text, scrolled into view. */
    static View toolItem(VideoEditActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.item_list);
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            // Only items on screen are children of the list, so each position is scrolled to and
            // the looper drained before the visible children are searched.
            list.scrollToPosition(pos);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                TextView label = item.findViewById(R.id.function_text);
                // contentEquals compares against whatever CharSequence the label holds, including
                // a non-String one. The returned view is the item_area inside the item, which is
                // the part that gets clicked.
                if (label != null && text.contentEquals(label.getText())) {
                    return item.findViewById(R.id.item_area);
                }
            }
        }
        // Null when no item carries the label, including when the adapter is empty.
        return null;
    }
}
