/*
 * Exercises the feedback dialogs through their singleton managers. It covers the rating prompt's
 * session-count threshold and its store and feedback routes, the survey's required choice and its
 * host-closing button, and the dialog queue replaying a saved type. Dialogs are hosted on plain
 * activities, and each click is followed by an idle so posted work has run before the checks.
 * Because the managers are singletons, each test starts from the state setUp's shared helper
 * prepares, and the queue test resets its own queue at the end.
 */
package com.bravonex.app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bravonex.app.FeedBackActivity;
import com.bravonex.app.R;
import com.bravonex.app.manager.DialogQueue;
import com.bravonex.app.manager.HomeSurveyManager;
import com.bravonex.app.manager.RateDialogManager;
import com.bravonex.baselib.settings.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating prompt policy and buttons, the survey dialog, and the dialog queue's pending type. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndSurveyDialogTest {

    @org.junit.Before
    public void setUp() throws Exception {
        // Calls the shared preferences helper before each test, so the flags asserted here start
        // from the state it prepares rather than from an earlier test.
        com.bravonex.app.BootMainDataReportTest.freshPreferences();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity host() {
        // A plain Activity taken through setup is enough to own dialogs and to record the starts
        // and finishing they cause.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(Dialog dialog, int id) {
        // The idle after each click lets dismissals and starts posted by the dialog complete
        // before the test checks them.
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void ratingPromptShowsAfterFiveWorksAndFiveStarsOpenTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        RateDialogManager manager = RateDialogManager.getInstance();
        // Four sessions are one short of the threshold and the fifth makes shouldShow true, so the
        // prompt needs five counted sessions.
        for (int i = 0; i < 4; i++) {
            manager.incrementSessionCount();
        }
        assertFalse(manager.shouldShow());
        manager.incrementSessionCount();
        assertTrue(manager.shouldShow());

        manager.show(host(), (byte) 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingGpDialog);
        assertTrue(dialog.isShowing());
        // Shown once: the work count starts again.
        assertFalse(manager.shouldShow());

        // Five stars and then the confirm button open a VIEW intent whose data ends with id= and
        // the app's package, close the dialog and store the rated flag.
        click(dialog, R.id.star5);
        click(dialog, R.id.button1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertNotNull("the store page was not opened", store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=" + app.getPackageName()));
        assertFalse(dialog.isShowing());
        assertTrue(AppPreferences.getInstance().isHaveRatedPg());

        // After rating, five more sessions no longer make shouldShow true.
        for (int i = 0; i < 5; i++) {
            manager.incrementSessionCount();
        }
        assertFalse("a user who rated is asked again", manager.shouldShow());
    }

    @Test
    public void lowRatingsLeadToTheFeedbackScreen() {
        Activity activity = host();
        RatingGpDialog gp = new RatingGpDialog(activity);
        gp.show();
        idle();
        // Three stars swap in the two-button container, whose right button leads to
        // FeedBackActivity instead of the store.
        click(gp, R.id.star3);
        assertEquals(android.view.View.VISIBLE, gp.findViewById(R.id.rating_two_btn_container).getVisibility());
        click(gp, R.id.rating_right_btn);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());

        RatingPromotionDialog promotion = new RatingPromotionDialog(activity);
        promotion.show();
        idle();
        // Confirm without a star does nothing.
        click(promotion, R.id.button1);
        assertTrue(promotion.isShowing());
        // Four stars on the promotion dialog also route to feedback: confirming closes it and
        // opens FeedBackActivity.
        click(promotion, R.id.star4);
        click(promotion, R.id.button1);
        assertFalse(promotion.isShowing());
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void surveyNeedsAChoiceAndLaterClosesItsHost() {
        Activity activity = host();
        // Showing the survey records it in AppPreferences at once, so shouldShow turns false
        // before any answer.
        HomeSurveyManager.getInstance().showSurvey(activity);
        idle();
        Dialog survey = ShadowDialog.getLatestDialog();
        assertTrue(survey instanceof UserFeedbackDialog);
        assertTrue(AppPreferences.getInstance().isHaveShownFeedbackDialog());
        assertFalse(HomeSurveyManager.getInstance().shouldShow());

        // Confirm with no option picked leaves the survey open; after item2 it closes with the
        // succeeded toast and leaves the host running.
        click(survey, R.id.button1);
        assertTrue(survey.isShowing());
        click(survey, R.id.item2);
        click(survey, R.id.button1);
        assertFalse(survey.isShowing());
        assertEquals(activity.getString(R.string.succeeded), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Activity other = host();
        HomeSurveyManager.getInstance().showSurvey(other);
        idle();
        // On a second host, the other button closes the survey and finishes that host.
        click(ShadowDialog.getLatestDialog(), R.id.button2);
        assertTrue(other.isFinishing());
    }

    @Test
    public void savedDialogTypeIsShownWhenTheQueueResumes() {
        DialogQueue queue = DialogQueue.getInstance();
        final int[] shown = {0};
        // The callback counts its calls and returns true.
        queue.register(7, () -> {
            shown[0]++;
            return true;
        });
        queue.setSavedType(7);
        // resume shows the saved type once through its callback and clears the pending type to 0;
        // reset is called at the end because the queue is a singleton shared across tests.
        queue.resume();
        assertEquals(1, shown[0]);
        assertEquals(0, queue.getPendingType());
        queue.reset();
    }
}
