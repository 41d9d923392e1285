/*
 * Exercises the watermark view model and repository without any screen. One test edits the current
 * name watermark and a text style through a view model, then builds a second view model and reads
 * both values back. The other tests call the repository singleton directly to look up social items
 * by id, reload saved styles, and save logo, name and social lists side by side. Because the
 * repository is a singleton whose saved values carry over, each test writes the values it then
 * checks instead of relying on a starting state.
 */
package com.bravonex.app.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravonex.app.release.attrib.AlphaItemAttrib;
import com.bravonex.app.release.attrib.TextItemAttrib;
import com.bravonex.app.watermark.item.WaterMarkConstants;
import com.bravonex.app.watermark.item.WaterMarkImageItem;
import com.bravonex.app.watermark.item.WaterMarkKind;
import com.bravonex.app.watermark.item.WaterMarkMixedItem;
import com.bravonex.app.watermark.item.WaterMarkNamedItem;
import com.bravonex.app.watermark.repository.WatermarkRepository;
import com.bravonex.app.watermark.viewmodel.WaterMarkViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The watermark panel's data: a chosen name watermark and its edited attributes are saved and
 * read back; then the rules the panel rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkChoiceTest {

    /**
     * This is a linear search by id that returns null when nothing matches; callers then fail on
     * assertNotNull or on a NullPointerException.
     */
    private static WaterMarkNamedItem findName(ArrayList<WaterMarkNamedItem> items, int id) {
        for (WaterMarkNamedItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void chosenNameWatermarkAndItsStyleArePersisted() {
        WaterMarkViewModel vm = new WaterMarkViewModel();
        ArrayList<WaterMarkNamedItem> names = vm.getNameItems();
        // The current id comes from the constants object, and the name list must contain it or
        // assertNotNull fails.
        WaterMarkNamedItem current = findName(names, WaterMarkConstants.INSTANCE.getCurrentId());
        assertNotNull(current);
        current.setName("Ann");
        // The name change is made on the list item, so the whole list is handed back to the view
        // model to be stored.
        vm.setNameItems(names);

        TextItemAttrib attrib = new TextItemAttrib();
        // The attrib is registered with the saver before it is edited, keyed by the item id and
        // the Center kind's code.
        vm.setWaterMarkItemSaverClient(current.getId(), WaterMarkKind.Center.INSTANCE.getCode(), attrib);
        attrib.setText("Ann | Bizny");
        attrib.setScale(1.5f);
        // notifyChanged is called once after both edits; idling the main looper then runs any work
        // queued on it before isSaved is checked.
        attrib.notifyChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(attrib.isSaved());
        // A second view model is built to read the values back instead of reusing vm.
        WaterMarkViewModel reopened = new WaterMarkViewModel();
        assertEquals("Ann", findName(reopened.getNameItems(), current.getId()).getName());
        assertEquals("Ann | Bizny", reopened.getTextAttrib(current.getId()).getText());
        assertEquals(1.5f, reopened.getTextAttrib(current.getId()).getScale(), 0f);
    }

    /** The social table is not in id order: an id finds its own entry. */
    @Test
    public void socialItemIsFoundByItsId() {
        // Four ids from across the range are checked; each lookup must return the entry whose own
        // id matches.
        for (int id : new int[]{4000, 4002, 4009, 4013}) {
            WaterMarkMixedItem item = WatermarkRepository.INSTANCE.getSocialItemById(id);
            assertNotNull(item);
            assertEquals(id, item.getId());
        }
    }

    /** Saved styles come back with their own type after the stored maps are read again. */
    @Test
    public void savedStylesSurviveAReload() {
        WatermarkRepository repo = WatermarkRepository.INSTANCE;
        int nameId = WaterMarkConstants.INSTANCE.getCurrentId();
        TextItemAttrib text = new TextItemAttrib();
        text.setText("Kept");
        repo.saveNameAttrib(nameId, text);
        AlphaItemAttrib alpha = new AlphaItemAttrib();
        alpha.setAlpha(100);
        // Original styles go into their own map, keyed here by 1, separate from the name styles.
        repo.saveOriginalAttrib(1, alpha);

        // resetWatermarks keeps the current name's style and original styles, and reads every map
        // back from the preferences.
        repo.resetWatermarks();

        assertNotNull(repo.getNameAttrib(nameId));
        assertEquals("Kept", repo.getNameAttrib(nameId).getText());
        assertEquals(100, repo.getOriginalAttrib(1).getAlpha());
    }

    /** Logo, name and social lists are kept under their own keys. */
    @Test
    public void itemListsDoNotOverwriteEachOther() {
        WatermarkRepository repo = WatermarkRepository.INSTANCE;
        // Index 0 of each list is changed and saved in turn, so a later save that wrote under
        // another list's key would undo an earlier change.
        ArrayList<WaterMarkImageItem> logos = repo.loadLogoItems(false, new ArrayList<>());
        logos.get(0).setImagePath("/logo/5000.png");
        repo.saveLogoItems(logos);
        ArrayList<WaterMarkNamedItem> names = repo.loadNameItems(false);
        names.get(0).setName("Bob");
        repo.saveNameItems(names);
        // The social list is saved unchanged from a copy, and it is saved last, so it would
        // overwrite the other two if the keys were shared.
        repo.saveSocialItems(repo.copySocialItems());

        assertEquals("/logo/5000.png", repo.loadLogoItems(false, new ArrayList<>()).get(0).getImagePath());
        assertEquals("Bob", repo.loadNameItems(false).get(0).getName());
        // 14 is the social list's size after it has been saved and loaded again.
        assertEquals(14, repo.loadSocialItems(false).size());
    }
}
