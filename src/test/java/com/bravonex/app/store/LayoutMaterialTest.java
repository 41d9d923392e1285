/*
 * Writes a one-entry layout info file and rebuilds the layout registry. It checks that id 42 is
 * listed while the pack's folder exists, and no longer listed once the folder is deleted, even
 * though the info file still names it.
 */
package com.bravonex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravonex.app.release.model.MaterialLayoutInfo;
import com.bravonex.app.resources.ResourcePathHelper;
import com.bravonex.app.resources.layout.LayoutResourceManager;
import com.bravonex.baselib.io.FileUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The layout registry lists a downloaded layout pack only while its unpacked folder (where
 * downloads unpack it) is present.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutMaterialTest {

    @Test
    public void downloadedLayoutIsListedWhileItsFolderExists() {
        MaterialLayoutInfo info = new MaterialLayoutInfo();
        info.id = "42";
        info.packageName = "grid_pack_42";
        File folder = new File(ResourcePathHelper.getResourceDirectory(info));
        // Passes both when the folder is made now and when it is left over from an earlier run.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        LayoutResourceManager manager = LayoutResourceManager.getOrCreateInstance();
        FileUtils.writeString(new Gson().toJson(Arrays.asList(info)), manager.getInfoFile(0), "UTF-8");

        // Dropping the cached registry lets the next getOrCreateInstance build one from the file
        // just written. There the string id "42" is found as the number 42.
        manager.clearInstance();
        assertTrue(LayoutResourceManager.getOrCreateInstance().containsLayoutId(42));

        FileUtils.delete(folder);
        LayoutResourceManager.getOrCreateInstance().clearInstance();
        assertFalse(LayoutResourceManager.getOrCreateInstance().containsLayoutId(42));
    }
}
