/*
 * Stores a token under "sp_token", clears the in-memory one, then calls onCreate again on the
 * already created application and checks both the token read back from storage and the "push"
 * notification channel.
 */
package com.obmerix.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import com.obmerix.commonutils.network.HttpBean;
import com.obmerix.commonutils.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A restarted app sends the token saved at login, and has the channel that pushes are posted on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startRestoresSavedTokenAndCreatesPushChannel() {
        App app = (App) RuntimeEnvironment.getApplication();
        SpUtils.INSTANCE.putSp("sp_token", "saved-token");
        // Cleared first, so the token assertion passes only if onCreate reads it back from
        // storage.
        HttpBean.INSTANCE.setToken(null);

        app.onCreate();

        assertEquals("saved-token", HttpBean.INSTANCE.getToken());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push"));
    }
}
