/*
 * Drives login, registration, password reset and e-mail change through the real activities under
 * Robolectric, against a TestServer started before every test. The Screens helpers open
 * activities, type into fields and press views, and next() moves to the activity the previous step
 * started. Verification codes are taken from TestServer.lastCode for the address in use.
 * pickCountry and agree are the steps most login tests share. Results are checked through started
 * activities, finishing state, toasts, dialogs and the token saved in SpUtils.
 */
package com.obmerix.commonui.login;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.loggedIn;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.readPage;
import static com.obmerix.commonui.Screens.registerAccount;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.toast;
import static com.obmerix.commonui.Screens.type;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.home.MainActivity;
import com.obmerix.commonui.personal.ModifyAccountActivity;
import com.obmerix.commonui.personal.ModifyAvatarActivity;
import com.obmerix.commonui.personal.PersonalJobsTest;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.WebActivity;
import com.obmerix.server.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Logging in, registering, resetting the password and changing the e-mail, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Picks the first country in AreaCodeActivity and hands the choice back to the screen that asked. */
    private static void pickCountry(Activity from) {
        click(from, R.id.layout_country);
        // Robolectric records started activities without launching them, so the test opens
        // AreaCodeActivity itself from the recorded intent.
        Intent request = started(AreaCodeActivity.class);
        AreaCodeActivity area = open(AreaCodeActivity.class, request);
        // Row 0 is the first country in the list, and choosing it finishes the area screen.
        clickRow(area.findViewById(R.id.area_list), 0);
        assertTrue(area.isFinishing());
        // Returns the area screen's result intent to the caller with the original request, the way
        // the framework would on a real device.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, shadowOf(area).getResultIntent());
    }

    /** Opens the agreement from the tick box and reads both pages; the box is then ticked. */
    private static void agree(LoginActivity login) {
        click(login, R.id.agreement_check_img);
        WebActivity web = next(WebActivity.class);
        // Both pages must be read before WebActivity finishes, as the next assertion checks.
        readPage(web);
        readPage(web);
        assertTrue(web.isFinishing());
        // Runs the work queued on the main looper so the tick on the login screen is in place
        // before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordLoginOpensMainAndKeepsTheSession() {
        // The account is registered on the server first, so the password login has something to
        // match.
        registerAccount("pw@example.com", "abc123");
        LoginActivity login = open(LoginActivity.class);
        pickCountry(login);
        // A non-empty country label shows that the returned result reached LoginActivity.
        assertFalse(text(login, R.id.country_tv).isEmpty());
        agree(login);
        type(login, R.id.account_et, "pw@example.com");
        type(login, R.id.password_et, "abc123");
        click(login, R.id.one_click);

        started(MainActivity.class);
        assertTrue(login.isFinishing());
        // A non-empty sp_token means the session was saved.
        assertFalse(SpUtils.INSTANCE.getStringSp("sp_token").isEmpty());

        SpUtils.INSTANCE.putNotSp("is_first", "1");
        // With the token still saved, WelcomeActivity reaches MainActivity within three seconds of
        // looper time, which shows the session survives a new launch.
        WelcomeActivity welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void codeLoginAcceptsTheLoggedCodeWithCountdown() {
        registerAccount("code@example.com", "abc123");
        LoginActivity login = open(LoginActivity.class);
        pickCountry(login);
        agree(login);
        click(login, R.id.ll_code_login);
        type(login, R.id.account_et, "code@example.com");
        click(login, R.id.btn_code);
        // Requesting the code is asynchronous, so the test waits for the success toast rather than
        // checking it at once.
        waitFor(() -> str(R.string.log_in_register_code_get_success).equals(toast()));
        // After 1.6 s of looper time the button is disabled and shows a seconds count such as
        // "58s", which the \d+s pattern matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Button codeButton = login.findViewById(R.id.btn_code);
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().matches("\\d+s"));

        // The code typed in is the one the server recorded for this address.
        type(login, R.id.password_et, TestServer.lastCode("code@example.com"));
        click(login, R.id.one_click);
        started(MainActivity.class);
        assertFalse(SpUtils.INSTANCE.getStringSp("sp_token").isEmpty());
    }

    /**
     * The shadowed image decoder lets the avatar picked from the album be decoded from a file.
     */
    @Test
    @Config(shadows = PersonalJobsTest.FileImageDecoder.class)
    public void registerByMailWithAvatarThenLogIn() throws java.io.IOException {
        RegisterActivity register = open(RegisterActivity.class);
        // The mail branch leads through address, code, password and profile screens in that order.
        click(register, R.id.layout_mail);
        InputPhoneActivity phone = next(InputPhoneActivity.class);
        type(phone, R.id.edittext, "new@example.com");
        click(phone, R.id.btn_next);
        InputCodeActivity code = next(InputCodeActivity.class);
        type(code, R.id.edittext, TestServer.lastCode("new@example.com"));
        click(code, R.id.btn_next);
        InputPwdActivity pwd = next(InputPwdActivity.class);
        type(pwd, R.id.edittext, "pass12");
        type(pwd, R.id.again_edittext, "pass12");
        click(pwd, R.id.btn_next);
        FillInDataActivity data = next(FillInDataActivity.class);
        type(data, R.id.et_nickname, "Newbie");
        click(data, R.id.gender_layout);
        android.app.Dialog gender = ShadowDialog.getLatestDialog();
        // Row 1 of the gender list is the choice the next assertion expects as the girl label.
        clickRow(gender.findViewById(R.id.rv_data), 1);
        gender.findViewById(R.id.confirm_btn).performClick();
        assertEquals(str(R.string.personal_center_my_profile_zl_set_girl), text(data, R.id.tv_gender));
        click(data, R.id.birthday_layout);
        // The birthday picker is a popup window; confirming it straight away keeps its preset
        // date, and the test checks only that a date appears.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.confirm_btn).performClick();
        assertFalse(text(data, R.id.tv_birthday).isEmpty());
        click(data, R.id.iv_head);
        PersonalJobsTest.chooseAvatarFromAlbum(next(ModifyAvatarActivity.class));
        click(data, R.id.btn_submit);
        // Registration finishes asynchronously, so the test waits until a dialog shows the sign-up
        // success text.
        waitFor(() -> {
            android.widget.TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content_tv);
            return content != null && str(R.string.log_in_register_sign_up_success).equals(content.getText().toString());
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(data.isFinishing());

        LoginActivity login = open(LoginActivity.class);
        // The login screen comes up with the newly registered address already filled in.
        assertEquals("new@example.com", text(login, R.id.account_et));
        agree(login);
        type(login, R.id.password_et, "pass12");
        click(login, R.id.one_click);
        started(MainActivity.class);
        // The avatar chosen during registration must reach the server once the new account logs
        // in.
        PersonalJobsTest.assertAvatarUploaded();
    }

    @Test
    public void resetForgottenPassword() {
        registerAccount("forgot@example.com", "old111");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_forgot_password);
        InputPhoneActivity phone = next(InputPhoneActivity.class);
        type(phone, R.id.edittext, "forgot@example.com");
        click(phone, R.id.btn_next);
        InputCodeActivity code = next(InputCodeActivity.class);
        type(code, R.id.edittext, TestServer.lastCode("forgot@example.com"));
        click(code, R.id.btn_next);
        InputPwdActivity pwd = next(InputPwdActivity.class);
        type(pwd, R.id.edittext, "new222");
        type(pwd, R.id.again_edittext, "new222");
        click(pwd, R.id.btn_next);
        // The test waits for the reset dialog but does not press it; the login screen opened
        // earlier is used directly for the next step.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);

        agree(login);
        type(login, R.id.account_et, "forgot@example.com");
        type(login, R.id.password_et, "old111");
        click(login, R.id.one_click);
        // The old password is now refused with the account-error toast, and the new one opens
        // MainActivity.
        waitFor(() -> str(R.string.log_in_account_error).equals(toast()));
        type(login, R.id.password_et, "new222");
        click(login, R.id.one_click);
        started(MainActivity.class);
    }

    @Test
    public void changeMailFromProfileThenLogOut() {
        loggedIn("old@example.com", "abc123");
        // accountType 2 with the old address and an empty oldPhoneCode opens the mail-change flow.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ModifyAccountActivity.class)
                .putExtra("accountType", 2).putExtra("oldAccount", "old@example.com").putExtra("oldPhoneCode", "");
        ModifyAccountActivity modify = open(ModifyAccountActivity.class, intent);
        type(modify, R.id.password_et, "wrong1");
        click(modify, R.id.btn_next_step);
        waitFor(() -> toast() != null);
        // A wrong password only raises a toast and starts no activity.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        type(modify, R.id.password_et, "abc123");
        click(modify, R.id.btn_next_step);
        InputPhoneActivity phone = next(InputPhoneActivity.class);
        type(phone, R.id.edittext, "changed@example.com");
        click(phone, R.id.btn_next);
        InputCodeActivity code = next(InputCodeActivity.class);
        type(code, R.id.edittext, TestServer.lastCode("changed@example.com"));
        click(code, R.id.btn_next);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the change logs the user out: LoginActivity starts, the token is cleared, and
        // the saved account becomes the new address.
        started(LoginActivity.class);
        assertTrue(SpUtils.INSTANCE.getStringSp("sp_token").isEmpty());
        assertEquals("changed@example.com", SpUtils.INSTANCE.getStringNotSp("account"));
    }

    @Test
    public void harmlessMistakesShowTheirMessageAndSendNothing() {
        LoginActivity login = open(LoginActivity.class);
        // Each mistake shows its own toast or dialog, and none moves past the screen it was made
        // on.
        click(login, R.id.one_click);
        assertEquals(str(R.string.log_in_login_email), toast());
        type(login, R.id.account_et, "no-at-sign");
        type(login, R.id.password_et, "abc123");
        click(login, R.id.one_click);
        // The unticked agreement is caught before the address without an @ is checked; the address
        // error shows only once agree() has ticked the box.
        assertTrue("agreement not ticked", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        agree(login);
        click(login, R.id.one_click);
        assertEquals(str(R.string.public_module_email_error), toast());

        // The input screens are opened directly with the numberType and pageType extras, so each
        // check runs without the steps before it.
        InputPhoneActivity phone = open(InputPhoneActivity.class, new Intent(login, InputPhoneActivity.class)
                .putExtra("numberType", 2).putExtra("pageType", 1));
        type(phone, R.id.edittext, "bad.mail");
        click(phone, R.id.btn_next);
        assertEquals(str(R.string.public_module_email_error), toast());

        // The registration address and code are put in SpUtils before InputPwdActivity is opened
        // directly.
        SpUtils.INSTANCE.putNotSp("sp_register_email", "weak@example.com");
        SpUtils.INSTANCE.putNotSp("sp_register_code", "000000");
        InputPwdActivity pwd = open(InputPwdActivity.class, new Intent(login, InputPwdActivity.class)
                .putExtra("numberType", 2).putExtra("pageType", 1));
        type(pwd, R.id.edittext, "123456");
        type(pwd, R.id.again_edittext, "123456");
        click(pwd, R.id.btn_next);
        // An all-digit password is refused first; a second password that differs from the first is
        // refused next.
        assertEquals(str(R.string.log_in_register_not_number_all), toast());
        type(pwd, R.id.again_edittext, "abc124");
        type(pwd, R.id.edittext, "abc123");
        click(pwd, R.id.btn_next);
        assertEquals(str(R.string.personal_center_my_profile_pwd_not_consistent), toast());

        InputCodeActivity code = open(InputCodeActivity.class, new Intent(login, InputCodeActivity.class)
                .putExtra("numberType", 2).putExtra("pageType", 1));
        type(code, R.id.edittext, "999999");
        click(code, R.id.btn_next);
        // 999999 is not a code the server issued, so the expired-or-invalid toast is awaited.
        waitFor(() -> str(R.string.public_module_the_validation_code_is_expired_or_invalid).equals(toast()));
        Intent any;
        // Every recorded start is drained, and the loop fails if any of them leads to profile
        // filling or the main screen.
        while ((any = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(any.getComponent().getClassName().endsWith("FillInDataActivity"));
            assertFalse(any.getComponent().getClassName().endsWith("MainActivity"));
        }
    }
}
