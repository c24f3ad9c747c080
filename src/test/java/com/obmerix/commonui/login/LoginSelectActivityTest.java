/*
 * Checks the language picker on LoginSelectActivity: the chosen language is saved under "language"
 * in SpUtils and shown on the label, and the activity restarts so its texts appear in that
 * language. A language saved before launch is used on the first screen as well. The restart is
 * checked by building a new activity from the recorded intent.
 */
package com.obmerix.commonui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerix.commonui.R;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.CycleWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking another language before login; the restarted screen speaks it. */
@RunWith(RobolectricTestRunner.class)
public class LoginSelectActivityTest {

    @Test
    public void pickedLanguageIsSavedShownAndTheScreenComesBack() {
        LoginSelectActivity activity = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        TextView language = activity.findViewById(R.id.tv_language);
        String[] names = activity.getResources().getStringArray(R.array.personal_center_language_switch_language_title_array1);
        // With nothing saved, the label shows entry 1 of the title array, and the wheel also
        // starts at index 1.
        assertEquals(names[1], language.getText().toString());

        activity.findViewById(R.id.layout_language).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = window.getContentView();
        CycleWheelView wheel = picker.findViewById(R.id.type_list);
        assertEquals(1, wheel.getSelection());
        // Index 2 is the entry saved as "fr" below.
        wheel.setSelection(2);
        picker.findViewById(R.id.confirm_btn).performClick();
        // Runs the work the confirm button queued so the save, the label change and the restart
        // have all happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", SpUtils.INSTANCE.getStringNotSp("language"));
        assertEquals(names[2], language.getText().toString());
        // The restart is recorded as an intent for the same class while the current activity
        // finishes.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoginSelectActivity restarted = Robolectric.buildActivity(LoginSelectActivity.class, next).setup().get();
        // The French button text shows that the saved language was applied to the relaunched
        // screen.
        assertEquals("Se connecter", ((TextView) restarted.findViewById(R.id.one_click)).getText().toString());
    }

    @Test
    public void savedLanguageIsShownOnTheFirstScreen() {
        SpUtils.INSTANCE.putNotSp("language", "fr");
        LoginSelectActivity activity = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        assertEquals("Se connecter", ((TextView) activity.findViewById(R.id.one_click)).getText().toString());
    }
}
