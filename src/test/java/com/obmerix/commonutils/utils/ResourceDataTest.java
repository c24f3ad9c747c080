/*
 * Checks bundled data that screens rely on at run time. The area-code list is read straight from
 * the source assets. Every entry must have a code without a plus and a matching flag drawable, and
 * an entry for 86 must exist. A set of string resources is then formatted with as many tagged
 * arguments as their callers pass, and each argument must appear in the result.
 */
package com.obmerix.commonutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import com.obmerix.commonui.R;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled data that the area-code and formatted-text screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDataTest {

    /** PublicUtils.getDrawable throws for a locale without a flag_<locale> drawable. */
    @Test
    public void everyAreaCodeHasItsFlag() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Read from the source tree with a relative path, not through the app's asset manager.
        JSONArray areas = new JSONArray(new String(Files.readAllBytes(Paths.get("src/main/assets/code.json")), StandardCharsets.UTF_8));
        assertTrue(areas.length() > 0);
        boolean has86 = false;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            assertFalse(a.getString("code").startsWith("+"));
            has86 |= a.getString("code").equals("86");
            // getIdentifier returns 0 for a missing drawable. The locale is lowercased to match
            // flag_ names and serves as the failure message.
            assertNotEquals(a.getString("locale"), 0, res.getIdentifier("flag_" + a.getString("locale").toLowerCase(), "drawable", pkg));
        }
        // LoginActivity and ProfileActivity fall back to the "86" / CN entry.
        assertTrue(has86);
    }

    /** Callers run String.format(getString(id), args...) with these argument counts. */
    @Test
    public void formattedTextsTakeTheCallersArguments() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[][] idArgs = {
            {R.string.log_in_agreement_des, 2}, {R.string.log_in_register_agreement_description, 2},
            {R.string.log_in_use_des, 2}, {R.string.riding_riding_data_ride_end_description, 3},
            {R.string.riding_riding_data_ride_end_description_2, 1}, {R.string.public_module_denied_permissions_des, 1},
            {R.string.front_page_welcome_prompt, 1}, {R.string.front_page_have_del_device, 1},
            {R.string.log_in_area_code_hint, 1}, {R.string.public_module_copy_str, 1},
            {R.string.personal_center_you_have_successfully_activated_permissions, 1},
            {R.string.transmission_settings_mac_not_set_same, 1}, {R.string.transmission_settings_lf_dw_title, 1},
            {R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt, 1},
            {R.string.riding_riding_data_ride_change_gear_tp, 1}, {R.string.riding_navigation_distance_description, 1},
            {R.string.riding_navigation_time_description, 1},
        };
        for (int[] e : idArgs) {
            // Each argument has its own tag, so it is found even when a translation reorders the
            // placeholders.
            String[] args = {"<tag0>a</tag0>", "<tag1>b</tag1>", "<tag2>c</tag2>"};
            // copyOf trims the three arguments to the count the caller passes.
            String text = String.format(res.getString(e[0]), (Object[]) java.util.Arrays.copyOf(args, e[1]));
            // The resource entry name is the failure message, pointing at the string that dropped
            // an argument.
            for (int k = 0; k < e[1]; k++) assertTrue(res.getResourceEntryName(e[0]), text.contains(args[k]));
        }
        // FreeSettingTXActivity turns this title into the GeX one by replacing "TX".
        assertTrue(res.getString(R.string.transmission_settings_variable_speed_mode_tx_manual_transformer).contains("TX"));
        // Stripping every non-digit must leave exactly the passed number, so the string may hold
        // no other digits.
        assertEquals("2026", String.format(res.getString(R.string.public_module_copy_str), 2026).replaceAll("\\D", ""));
    }
}
