package com.obmerix.commonutils.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.obmerix.commonutils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/** Each checked-in binding finds its views, with their types, in the layout it names. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        File dir = new File(BindingLayoutsTest.class.getResource("/com/obmerix/commonutils/databinding/ActivityBaseBinding.class").toURI()).getParentFile();
        List<String> broken = new ArrayList<>();
        int count = 0;
        for (String name : dir.list()) {
            if (!name.endsWith("Binding.class")) continue;
            count++;
            Class<?> binding = Class.forName("com.obmerix.commonutils.databinding." + name.replace(".class", ""));
            try {
                binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (InvocationTargetException e) {
                broken.add(binding.getSimpleName() + ": " + e.getCause());
            }
        }
        assertEquals(33, count);
        assertTrue(broken.toString(), broken.isEmpty());
    }
}
