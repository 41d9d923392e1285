/*
 * Checks the consent switch screen (GdprTogglerActivity) and the terms-update dialog against the
 * stored preferences and InfocReporter's pending event queue. Each test counts the GDPR table's
 * queued rows before acting. It then checks that exactly one row was added, reading its
 * act/turn_off pair through gdprActs() and last(). Preferences are reset before every test, so the
 * first-launch flag and the consent state start from the same stored values.
 */
package com.bravonex.app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.base.infoc.InfocReporter;
import com.bravonex.app.BootMainDataReportTest;
import com.bravonex.app.R;
import com.bravonex.app.release.GdprTogglerActivity;
import com.bravonex.baselib.settings.AppPreferences;
import com.bravonex.baselib.user.FirstLaunchState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The consent switch screen and the terms-update prompt write their state and send their events. */
@RunWith(RobolectricTestRunner.class)
public class GdprScreensTest {

    @Before
    public void setUp() throws Exception {
        // This reuses the preference reset of BootMainDataReportTest. The default switch state
        // checked below depends on starting from it.
        BootMainDataReportTest.freshPreferences();
    }

    /** "act" of every queued GDPR event row, oldest first. */
    private static List<String> gdprActs() {
        List<String> acts = new ArrayList<>();
        // The queue holds rows of every table, so rows are filtered by table name and kept in
        // queue order.
        for (InfocReporter.Row row : InfocReporter.getPendingRows()) {
            if ("bizny_gdpr".equals(row.table)) {
                // Each entry reads as "act/turn_off", for example "4/2". A missing value shows as
                // the text "null".
                acts.add(row.values.getAsString("act") + "/" + row.values.getAsString("turn_off"));
            }
        }
        return acts;
    }

    private static String last(List<String> list) {
        // The list must not be empty. Callers first check that a row was added.
        return list.get(list.size() - 1);
    }

    @Test
    public void consentSwitchStoresTheChoiceAndReportsIt() {
        GdprTogglerActivity activity = Robolectric.buildActivity(GdprTogglerActivity.class).setup().get();
        Switch toggle = activity.findViewById(R.id.gdprTogglerSwitch);
        // Outside a GDPR region consent is on by default.
        assertTrue(toggle.isChecked());
        // The count is taken after the screen is set up, so rows queued while it opened are not
        // counted.
        int before = gdprActs().size();

        // Unchecking must store state 0, mark the change as made from settings, and queue one row
        // with act 4 and turn_off 2.
        toggle.setChecked(false);
        assertTrue(AppPreferences.getInstance().isGdprToggledFromSettings());
        assertEquals(0, AppPreferences.getInstance().getGdprSettingsTogglerState());
        assertEquals(before + 1, gdprActs().size());
        assertEquals("4/2", last(gdprActs()));

        // Checking it again stores 2 and queues act 5, while turn_off stays 2.
        toggle.setChecked(true);
        assertEquals(2, AppPreferences.getInstance().getGdprSettingsTogglerState());
        assertEquals("5/2", last(gdprActs()));
    }

    @Test
    public void termsUpdatePromptShowsTheTermsAndReportsTheShow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The factory picks the dialog class from the first-launch flag. True gives
        // GdprTermsUpdateDialog.
        FirstLaunchState.getInstance().setFirstLaunch(true);
        assertTrue(GdprDialogFactory.Factory.createDialog(activity) instanceof GdprTermsUpdateDialog);
        FirstLaunchState.getInstance().setFirstLaunch(false);
        // With the flag false, the footer variant is returned, and that is the dialog shown below.
        AbstractGdprTermsUpdateDialog dialog = GdprDialogFactory.Factory.createDialog(activity);
        assertTrue(dialog instanceof FooterGdprTermsUpdateDialog);

        int before = gdprActs().size();
        assertTrue(dialog.show(activity, dialog));
        // The show is carried out through the main looper, so it must be idled before getDialog()
        // returns a showing dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
        TextView desc = dialog.getView().findViewById(R.id.footer_aggrGdprDesc);
        // Only a substring of the description is checked, so the surrounding wording may change.
        assertTrue(desc.getText().toString().contains("Terms of Service"));
        assertEquals(before + 1, gdprActs().size());
        // Showing the dialog queues one row with act 1 and turn_off 1.
        assertEquals("1/1", last(gdprActs()));
    }
}
