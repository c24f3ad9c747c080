package com.obmerix.map;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obmerix.commonutils.dialog.VersionUpgradeDialog;
import com.obmerix.map.standin.ShadowAppUpdateManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppUpdateManagerFactory.class)
public class UpdateCheckTest {
    @Test
    public void storeAnswersNoUpdate() {
        FragmentActivity screen = Robolectric.setupActivity(FragmentActivity.class);
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainCheckFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof VersionUpgradeDialog);

        AboutCheckFragment about = new AboutCheckFragment();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        about.requireView().findViewById(R.id.check_for_updates_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.transmission_settings_firmware_upgrade_already_the_latest_version),
                ShadowToast.getTextOfLatestToast());
    }
}
