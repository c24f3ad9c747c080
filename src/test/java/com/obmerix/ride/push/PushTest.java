/*
 * Checks that a Firebase data message with pushType "1" shows the remote-login PromptDialog over
 * the activity in front. screen stores a token and opens WebActivity with the help page. receive
 * starts the messaging service, hands it the message and idles the main looper so the dialog is
 * shown before the assertion.
 */
package com.obmerix.ride.push;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.obmerix.commonui.R;
import com.obmerix.commonutils.dialog.PromptDialog;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private WebActivity screen(String token) {
        // The token is stored before the activity is built, so it is there when the push arrives.
        SpUtils.INSTANCE.putSp("sp_token", token);
        return Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("webKey", "help").putExtra("title", "Help")).setup().get();
    }

    private void receive(RemoteMessage message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        // Idling the main looper runs the UI work posted by onMessageReceived.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void remoteLoginPushShowsItsPromptOnTheScreenInFront() {
        WebActivity screen = screen("token-1");
        receive(new RemoteMessage.Builder("sender@fcm")
                .addData("pushType", "1").addData("title", "t").addData("content", "c").build());

        // Throws ClassCastException if the latest dialog is not a PromptDialog.
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.log_in_remote_login_title),
                ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
    }
}
