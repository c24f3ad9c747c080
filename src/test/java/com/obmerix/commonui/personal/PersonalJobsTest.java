/*
 * Drives the personal-centre screens through Robolectric. Most tests first call loggedIn, then
 * open a real activity, click its views, and check toasts, dialogs, started intents, stored
 * preferences or what a later logIn accepts. The helpers at the top are shared. dialog and
 * waitForToast read the latest dialog and toast. The public avatar helpers let other tests run the
 * album-pick-and-crop flow and then compare the picture the app saved with the one the server
 * returns. The avatar tests install FileImageDecoder as a shadow so the cropped file can be
 * decoded. The one test that points Configuration.SERVER_HOST elsewhere puts it back in a finally
 * block.
 */
package com.obmerix.commonui.personal;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.loggedIn;
import static com.obmerix.commonui.Screens.logIn;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.toast;
import static com.obmerix.commonui.Screens.type;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obmerix.commonui.R;
import com.obmerix.commonui.home.MainActivity;
import com.obmerix.commonui.login.AreaCodeActivity;
import com.obmerix.commonui.login.LoginActivity;
import com.obmerix.commonutils.utils.Configuration;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.WebActivity;
import com.obmerix.map.standin.ShadowAppUpdateManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The personal centre of a logged-in user, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

    /**
     * May return null when no dialog has been shown; aboutShowsVersionPrivacyAndNoUpdate asserts
     * exactly that.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Compares the resolved string with toast() rather than the id. An earlier toast with the same
     * text would therefore already satisfy the wait, which is why
     * profileEditsReachTheServerAndShowAfterRestart calls ShadowToast.reset() before each use.
     */
    private static void waitForToast(int id) {
        waitFor(() -> str(id).equals(toast()));
    }

    /**
     * Plays the phone's side of ModifyAvatarActivity: grants the photo permissions, picks "from album", hands back
     * a gallery picture and, as the crop screen, leaves a cropped JPEG where the app asked for it (a registered
     * stream: closing a media provider file under Robolectric needs java.io opened to it on JDK 17).
     */
    public static void chooseAvatarFromAlbum(ModifyAvatarActivity avatar) {
        pickAndCropAvatar(avatar);
        // A finishing avatar screen shows the crop result was handled.
        // avatarUploadThatFailsSaysSoAndKeepsTheScreen calls pickAndCropAvatar directly instead,
        // because there the screen must stay open.
        waitFor(avatar::isFinishing);
    }

    private static void pickAndCropAvatar(ModifyAvatarActivity avatar) {
        ContentResolver resolver = avatar.getContentResolver();
        // The permissions are granted on the application before the menu is clicked, so they are
        // already in place when the from-library button acts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(avatar, R.id.base_menu_layout);
        // The photo-source choices live in a popup window, so the button is looked up in the
        // latest popup's content view, not in the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_library_btn).performClick();
        // The pick request is kept so receiveResult below can answer that exact request.
        Intent pick = started(Intent.ACTION_PICK);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "ride.jpg");
        // The picked image is a fresh MediaStore row that carries only a display name; the result
        // intent hands its content URI back as data.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));
        // After the pick, the app starts the crop action. The EXTRA_OUTPUT URI read from this
        // intent is where the app expects the cropped file.
        Intent crop = started("com.android.camera.action.CROP");
        ByteArrayOutputStream cropped = new ByteArrayOutputStream();
        // A blank 150 by 150 ARGB_8888 bitmap, compressed to JPEG at quality 90, supplies the
        // bytes of the "cropped" avatar.
        Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, cropped);
        shadowOf(resolver).registerInputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new ByteArrayInputStream(cropped.toByteArray()));
        // The crop result carries an empty intent, so the app has to read the picture from the
        // output URI registered above, not from the result data.
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Robolectric's legacy image decoder reads streams but not files (SDK 35's nCreate by descriptor): it reads the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            // Reuses the stream overload of nCreate on a FileInputStream over the same descriptor,
            // with an 8192-byte buffer. Reading starts at the descriptor's current offset, and
            // length is not used.
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
        }
    }

    /**
     * The profile hands its avatar URL (once the server's answer replaces the cached user) to the avatar screen;
     * the server stand-in serves the uploaded picture there.
     */
    public static void assertAvatarUploaded() throws IOException {
        ProfileActivity profile = open(ProfileActivity.class);
        // A one-element array lets the lambda below hand the URL out.
        String[] url = new String[1];
        // The click is repeated on every attempt. Each attempt takes the next started intent's
        // "avatar" extra, and the wait ends once that extra is non-empty, i.e. once the cached
        // user carries a URL.
        waitFor(() -> {
            profile.findViewById(R.id.avatar_img).performClick();
            url[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("avatar");
            return !url[0].isEmpty();
        });
        // Exactly one file is expected in the external cache's "bicycle" directory, so a file left
        // from another upload would fail the check.
        File[] saved = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "bicycle").listFiles();
        assertEquals(1, saved.length);
        // The bytes served at the profile's URL must match the saved file byte for byte.
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()),
                new OkHttpClient().newCall(new Request.Builder().url(url[0]).build()).execute().body().bytes());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void avatarFromTheAlbumIsUploadedAndShown() throws IOException {
        loggedIn("avatar@example.com", "abc123");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.avatar_img);
        // next takes the ModifyAvatarActivity that the click on the avatar started.
        chooseAvatarFromAlbum(next(ModifyAvatarActivity.class));
        assertAvatarUploaded();
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void avatarUploadThatFailsSaysSoAndKeepsTheScreen() {
        loggedIn("avatarfail@example.com", "abc123");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.avatar_img);
        ModifyAvatarActivity avatar = next(ModifyAvatarActivity.class);
        // The current host is kept so the finally block can put it back.
        String server = Configuration.SERVER_HOST;
        Configuration.SERVER_HOST = "http://127.0.0.1:9"; // nothing listens there, so the picture's upload fails
        try {
            pickAndCropAvatar(avatar);
            // The fail-to-edit toast is what the screen shows when the upload cannot reach the
            // server.
            waitFor(() -> str(R.string.public_module_fail_to_edit).equals(toast()));
        } finally {
            // Restoring in finally means a timed-out wait still leaves the real host for the tests
            // that follow.
            Configuration.SERVER_HOST = server;
        }
        // After the failed upload the avatar screen must still be open.
        assertFalse(avatar.isFinishing());
    }

    @Test
    public void personFragmentShowsTheUser() {
        loggedIn("fragment@example.com", "abc123");
        // A bare AppCompatActivity hosts the fragment. commitNow attaches it synchronously, so its
        // views exist before the wait starts.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonFragment()).commitNow();
        // The name is filled in asynchronously, so it is waited for; the account line is checked
        // only after it.
        waitFor(() -> "Rider".equals(text(host, R.id.tv_name)));
        assertEquals("fragment@example.com", text(host, R.id.tv_account));
        click(host, R.id.profile_layout);
        started(ProfileActivity.class);
    }

    @Test
    public void profileEditsReachTheServerAndShowAfterRestart() {
        loggedIn("profile@example.com", "abc123");
        ProfileActivity profile = open(ProfileActivity.class);
        // Waiting for the nickname ensures the profile has loaded before anything is edited.
        waitFor(() -> "Rider".equals(text(profile, R.id.nickname_tv)));

        click(profile, R.id.nickname_layout);
        NicknameActivity nickname = next(NicknameActivity.class);
        type(nickname, R.id.nickname_et, "Climber");
        click(nickname, R.id.btn_save);
        // The nickname screen finishes only once the save has gone through.
        waitFor(nickname::isFinishing);

        // The reset clears earlier toasts so that the wait below matches only the toast from the
        // gender change.
        ShadowToast.reset();
        click(profile, R.id.gender_layout);
        // Row 1 of the gender list is the choice that the restarted profile must show as the girl
        // string.
        clickRow(dialog().findViewById(R.id.rv_data), 1);
        dialog().findViewById(R.id.confirm_btn).performClick();
        waitForToast(R.string.personal_center_my_profile_successfully_modified);

        ShadowToast.reset();
        click(profile, R.id.date_of_birth_layout);
        // Confirms the date popup with whatever date it preselects; the displayed text is then
        // recorded to compare after the restart.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_btn).performClick();
        String birthday = text(profile, R.id.date_of_birth_tv);
        waitForToast(R.string.personal_center_my_profile_successfully_modified);

        click(profile, R.id.country_layout);
        // The request intent is taken first so the area screen can be opened with it and its
        // result fed back to the profile.
        Intent request = started(AreaCodeActivity.class);
        AreaCodeActivity area = open(AreaCodeActivity.class, request);
        clickRow(area.findViewById(R.id.area_list), 1);
        // Picking a row may finish the area screen at once; otherwise a confirm dialog must be
        // accepted first.
        if (!area.isFinishing()) dialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        String country = text(profile, R.id.country_tv);
        // Runs the main looper's queued work from the country change before a new profile screen
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // A second ProfileActivity stands in for a restart. Its fields must come from what was
        // saved, not from the first screen's views.
        ProfileActivity again = open(ProfileActivity.class);
        waitFor(() -> "Climber".equals(text(again, R.id.nickname_tv)));
        waitFor(() -> country.equals(text(again, R.id.country_tv)));
        assertEquals(str(R.string.personal_center_my_profile_zl_set_girl), text(again, R.id.gender_tv));
        assertEquals(birthday, text(again, R.id.date_of_birth_tv));
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() {
        loggedIn("pwd@example.com", "abc123");
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        type(modify, R.id.old_password_et, "zzz999");
        type(modify, R.id.new_password_et, "new123");
        type(modify, R.id.again_new_password_et, "new123");
        click(modify, R.id.btn_confirm);
        // The wrong old password produces the error toast, and the password stays unchanged.
        waitForToast(R.string.personal_center_my_profile_old_pwd_error);
        // Only the old password is retyped; both new-password fields keep "new123".
        type(modify, R.id.old_password_et, "abc123");
        click(modify, R.id.btn_confirm);
        waitForToast(R.string.personal_center_my_profile_successfully_modified);
        // After a successful change, a dialog offers to log in again, which leads to
        // LoginActivity.
        dialog().findViewById(R.id.log_in_now_btn).performClick();
        started(LoginActivity.class);
        // The old password must now be refused and only the new one accepted.
        assertFalse(logIn("pwd@example.com", "abc123"));
        assertTrue(logIn("pwd@example.com", "new123"));
    }

    @Test
    public void switchLanguageWhileLoggedIn() {
        loggedIn("lang@example.com", "abc123");
        LanguageSwitchActivity languages = open(LanguageSwitchActivity.class);
        // Row 2 of the language list stores "fr". The choice also starts MainActivity and finishes
        // the language screen.
        clickRow(languages.findViewById(R.id.language_list), 2);
        assertEquals("fr", SpUtils.INSTANCE.getStringNotSp("language"));
        started(MainActivity.class);
        assertTrue(languages.isFinishing());
    }

    @Test
    public void activateRoleCode() {
        loggedIn("role@example.com", "abc123");
        AccountPermissionActivity roles = open(AccountPermissionActivity.class);
        click(roles, R.id.activity_account_permission_new_btn);
        ((EditText) dialog().findViewById(R.id.dialog_activate_permission_et)).setText("NOPE");
        dialog().findViewById(R.id.confirm_btn).performClick();
        // An unknown code produces the does-not-exist toast. The dialog is then opened again for
        // the second code.
        waitForToast(R.string.public_module_role_does_not_exist);
        click(roles, R.id.activity_account_permission_new_btn);
        ((EditText) dialog().findViewById(R.id.dialog_activate_permission_et)).setText("DEALER2026");
        dialog().findViewById(R.id.confirm_btn).performClick();
        // A known code makes the third role's check mark visible and stores role "3" as current.
        waitFor(() -> roles.findViewById(R.id.iv_checked_3).getVisibility() == View.VISIBLE);
        assertEquals("3", SpUtils.INSTANCE.getStringNotSp("current_account_role"));
    }

    @Test
    public void settingsGuidesBacklightVoiceAndFontSize() {
        // This test does not log in.
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.set_guide_main);
        // Tapping the guide row sets the no-reminder flag for the binding instructions. The guide
        // screen's bind option below sets it back to false.
        assertTrue(SpUtils.INSTANCE.getBooleanSp(SpUtils.INSTANCE.GET_SP_NO_REMINDER("Binding_instructions")));
        click(settings, R.id.use_guide_layout);
        GuideSettingActivity guides = next(GuideSettingActivity.class);
        click(guides, R.id.set_guide_bind);
        assertFalse(SpUtils.INSTANCE.getBooleanSp(SpUtils.INSTANCE.GET_SP_NO_REMINDER("Binding_instructions")));

        click(settings, R.id.backlight_adjustment_layout);
        BackLightActivity light = next(BackLightActivity.class);
        SeekBar bar = light.findViewById(R.id.seekbar);
        bar.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, so the test calls the registered
        // listener itself. With progress 50, the system brightness must read 1023 and the label
        // "50%".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1023, Settings.System.getInt(light.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("50%", text(light, R.id.tv_percent));

        // The interval is stored before the voice screen opens, so the screen reads 5 and shows
        // "5km".
        SpUtils.INSTANCE.putNotSp("sp_broadcast_mileage_interval", 5);
        click(settings, R.id.voice_announcements_layout);
        assertEquals("5km", text(next(VoiceAnnouncementActivity.class), R.id.tv_km));

        click(settings, R.id.font_size_layout);
        FontSizeActivity font = next(FontSizeActivity.class);
        SeekBar size = font.findViewById(R.id.sb_font_size);
        size.setProgress(100);
        // Progress 100 shows the largest size label. The stored index of 2 is checked only after
        // the back key, which also finishes the screen.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(str(R.string.personal_center_set_up_font_size_cbig), text(font, R.id.tv_font_size));
        font.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(2, SpUtils.INSTANCE.getIntNotSp("sp_current_index_font_size"));
        assertTrue(font.isFinishing());
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class)
    public void aboutShowsVersionPrivacyAndNoUpdate() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("v1.0", text(about, R.id.version_tv));
        // Idling the looper runs the update check started when the screen opened; a null dialog
        // then means no update prompt appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the store stand-in offers no update", dialog());
        click(about, R.id.check_for_updates_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // A manual check with no update available toasts the already-latest message.
        assertEquals(str(R.string.transmission_settings_firmware_upgrade_already_the_latest_version), toast());
        click(about, R.id.activity_about_privacy);
        // The privacy entry opens WebActivity with webKey "Use_Policy".
        assertEquals("Use_Policy", started(WebActivity.class).getStringExtra("webKey"));
    }

    @Test
    public void logOutThenCancelTheAccount() {
        loggedIn("leave@example.com", "abc123");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.btn_logout);
        // Confirming the logout dialog must clear the stored token and start LoginActivity.
        dialog().findViewById(R.id.log_in_now_btn).performClick();
        started(LoginActivity.class);
        assertTrue(SpUtils.INSTANCE.getStringSp("sp_token").isEmpty());

        assertTrue(logIn("leave@example.com", "abc123"));
        ProfileActivity again = open(ProfileActivity.class);
        click(again, R.id.btn_cancel_account);
        // Confirming the cancel-account dialog returns to login, after which the same credentials
        // must be refused.
        dialog().findViewById(R.id.confirm_btn).performClick();
        started(LoginActivity.class);
        assertFalse(logIn("leave@example.com", "abc123"));
    }
}
