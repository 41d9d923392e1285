/*
 * Walks the smart-tech flow from the guide screen to the share page under Robolectric. A photo is
 * added to a fake media store, the guide's try button starts ImageSelector, and picking the photo
 * starts BotEditActivity with its path. The contrast tag and slider then change the filter on the
 * GPUImage view, and save starts NewShareActivity with a saved JPEG. setUp prepares the media
 * provider, storage state and reported GL version before any activity is built.
 */
package com.bravonex.app.release.smarttech;

import static com.bravonex.app.release.PhotoEditorTests.addPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.bravonex.app.R;
import com.bravonex.app.cloud.share.newshare.NewShareActivity;
import com.bravonex.app.cloud.share.newshare.ShareInfo;
import com.bravonex.app.release.FakeMediaStore;
import com.bravonex.app.release.ImageSelector;
import com.bravonex.app.release.PhotoEditorTests;
import com.bravonex.app.release.smarttech.ui.SmartTechGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageColorComboFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.fork.GPUImageView;

/** Smart-tech: guide -> picker -> BotEditActivity; the contrast slider changes the shown filter, save opens the share page. */
@RunWith(RobolectricTestRunner.class)
public class BotEditActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers FakeMediaStore under the media authority, so queries the picker makes on that
        // authority reach it.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
        // External storage reads as mounted for the save step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device reports OpenGL ES 2 (GPUImage's views require it); GL itself does not run here
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Polls the main looper up to 500 times, 20 ms apart or about ten seconds, and returns the
     * first started intent. It returns null on timeout, which the caller's assertNotNull then
     * reports.
     */
    private static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void guidePickerEditSaveShare() throws Exception {
        // addPhoto returns the stored path, which is compared with the editor intent's extra
        // below.
        String photo = addPhoto("bot.jpg", Color.RED);

        SmartTechGuideActivity guide = Robolectric.buildActivity(SmartTechGuideActivity.class).setup().get();
        guide.findViewById(R.id.try_it_btn).performClick();
        Intent pickerIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(ImageSelector.class.getName(), pickerIntent.getComponent().getClassName());

        // Index 0 is the only photo added above.
        ImageSelector picker = PhotoEditorTests.pick(pickerIntent, 0);
        Intent editIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(BotEditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(photo, editIntent.getStringExtra("key_pic_path"));

        BotEditActivity editor = Robolectric.buildActivity(BotEditActivity.class, editIntent).setup().get();
        // The tag is clicked first so the slider's progress drives contrast.
        editor.findViewById(R.id.tag_contrast).performClick();
        ((SeekBar) editor.findViewById(R.id.bot_seek_bar)).setProgress(160);
        GPUImageFilterGroup shown = (GPUImageFilterGroup) ((GPUImageView) editor.findViewById(R.id.bot_edit_img_view)).getFilter();
        GPUImageColorComboFilter combo = null;
        // The shown filter is a group. The loop keeps the last color-combo filter in it, and combo
        // stays null if the group has none.
        for (GPUImageFilter f : shown.getFilters()) {
            if (f instanceof GPUImageColorComboFilter) {
                combo = (GPUImageColorComboFilter) f;
            }
        }
        // slider 160 -> contrast 130 (half the distance from 100) -> factor 1.3; saturation stays 1
        assertEquals(1.3f, combo.getContrast(), 1e-4f);
        // Only contrast was moved, so saturation keeps its neutral factor of 1.
        assertEquals(1f, combo.getSaturation(), 1e-4f);

        editor.findViewById(R.id.bot_edit_title_save).performClick();
        Intent share = waitForStart(editor);
        assertNotNull("save opens the share page", share);
        assertEquals(NewShareActivity.class.getName(), share.getComponent().getClassName());
        ShareInfo info = (ShareInfo) share.getSerializableExtra("share_info");
        File saved = new File(info.getPath());
        // The file name is the failure message. The check needs an existing file with the fixed
        // prefix and a .jpg suffix.
        assertTrue(saved.getName(), saved.isFile() && saved.getName().startsWith("Bizny_") && saved.getName().endsWith(".jpg"));
    }
}
