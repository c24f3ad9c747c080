/*
 * Covers the first-launch agreement on WelcomeActivity. Agreeing leads to LoginSelectActivity
 * after a two-second delay, and the agreement is not shown on the next launch. Declining shows a
 * reminder: cancel brings the agreement back and confirm closes the screen. Pressing back during
 * the delay stops the pending start. The helpers launch the screen, return the dialog that is
 * still showing, and advance the main looper's clock before reading the next recorded start.
 */
package com.obmerix.commonui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obmerix.commonui.R;
import com.obmerix.commonutils.dialog.AgreementDialog;
import com.obmerix.commonutils.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The agreement on first launch, its decline reminder, and the way on to login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a dismissed dialog as well as for none, so the checks react only to
        // what is still on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Intent startedAfter(int seconds) {
        // idleFor moves the looper clock forward and runs delayed tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void agreeOpensLoginSelectionAfterTwoSecondsAndIsNotAskedAgain() {
        WelcomeActivity welcome = launch();
        Dialog agreement = shown();
        assertTrue(agreement instanceof AgreementDialog);

        agreement.findViewById(R.id.btn_agree).performClick();
        // Nothing has started after one second and the start is there after two, so the delay lies
        // between one and two seconds.
        assertNull(startedAfter(1));
        Intent next = startedAfter(1);
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Setting up LoginSelectActivity lets it run as after a real agree.
        Robolectric.buildActivity(LoginSelectActivity.class, next).setup();
        // Clears the recorded dialogs so shown() sees only dialogs from the second launch.
        ShadowDialog.reset();
        launch();
        assertNull(shown());
        // The second launch shows no agreement but still waits two seconds before moving on.
        assertEquals(LoginSelectActivity.class.getName(), startedAfter(2).getComponent().getClassName());
    }

    @Test
    public void declineShowsReminderWhoseCancelAsksAgainAndConfirmCloses() {
        WelcomeActivity welcome = launch();
        shown().findViewById(R.id.btn_disagree).performClick();
        Dialog reminder = shown();
        assertTrue(reminder instanceof PromptDialog);
        assertEquals(welcome.getString(R.string.public_module_public_decline_reminder),
                ((TextView) reminder.findViewById(R.id.content_tv)).getText().toString());

        reminder.findViewById(R.id.cancel_btn).performClick();
        // Cancelling the reminder brings back the agreement, and the welcome screen stays open.
        assertTrue(shown() instanceof AgreementDialog);
        assertFalse(welcome.isFinishing());

        shown().findViewById(R.id.btn_disagree).performClick();
        shown().findViewById(R.id.confirm_btn).performClick();
        assertTrue(welcome.isFinishing());
        // After the reminder is confirmed the screen closes, and nothing starts even after three
        // seconds.
        assertNull(startedAfter(3));
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shown().findViewById(R.id.btn_agree).performClick();
        // Back is pressed and the activity is torn down within the delay, and the three-second
        // idle shows that the delayed start was dropped.
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        assertNull(startedAfter(3));
    }
}
