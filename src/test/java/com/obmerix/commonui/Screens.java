package com.obmerix.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.data.LoginRepository;
import com.obmerix.commonutils.dialog.PromptDialog;
import com.obmerix.commonutils.network.OnResultListener;
import com.obmerix.commonutils.network.bean.LoginBean;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.WebActivity;
import com.obmerix.server.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Drives the real screens against the server stand-in: open, type, click, wait for replies. */
public final class Screens {
    private Screens() {
    }

    /** The app keeps its tap guards (ClickUtils) across tests, timed by a clock that each test restarts. */
    public static void forgetTapGuards() {
        try {
            java.lang.reflect.Field last = com.obmerix.commonutils.utils.ClickUtils.class.getDeclaredField("last");
            last.setAccessible(true);
            ((java.util.Map<?, ?>) last.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next screen that was started, checked and opened. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = started(type);
        return open(type, intent);
    }

    /** Waits for the next started screen of this type and returns its intent. */
    public static Intent started(Class<?> type) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** Waits for the next started intent with this action (a screen of another app). */
    public static Intent started(String action) {
        return started(i -> action.equals(i.getAction()));
    }

    private static Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 1, 0);
    }

    public static void touch(View view, int action) {
        view.dispatchTouchEvent(event(action, 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Lays a list out on a screen this tall, so that the rows that fit (and a load-more footer) are bound. */
    public static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row `position` of a list. */
    public static void clickRow(RecyclerView list, int position) {
        layOut(list, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a document page to its end (the renderer reports the page as loaded) and presses the read button. */
    public static void readPage(WebActivity web) {
        WebView view = web.findViewById(R.id.web_view);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        click(web, R.id.read_btn);
    }

    /** Registers an e-mail account on the server stand-in through the app's own repository. */
    public static void registerAccount(String email, String password) {
        TestServer.start();
        LoginRepository repository = new LoginRepository(RuntimeEnvironment.getApplication());
        Object[] result = new Object[1];
        repository.getEmailCode(email, "", "1", keep(result));
        waitFor(() -> result[0] != null);
        result[0] = null;
        repository.emailRegister(TestServer.lastCode(email), email, password, "Rider", "", "", "1", "1990-01-02", keep(result));
        waitFor(() -> result[0] != null);
        assertEquals(1, result[0]);
    }

    /** Registers and logs in (token saved the way the login screen saves it). */
    public static void loggedIn(String email, String password) {
        registerAccount(email, password);
        assertTrue(logIn(email, password));
    }

    /** Logs in through the app's repository and keeps the account as the login screen does; true when the server took the password. */
    public static boolean logIn(String email, String password) {
        LoginRepository repository = new LoginRepository(RuntimeEnvironment.getApplication());
        Object[] result = new Object[1];
        repository.login(email, password, "", keep(result));
        waitFor(() -> result[0] != null);
        if (!(result[0] instanceof LoginBean)) return false;
        SpUtils.INSTANCE.putNotSp("account", email);
        return true;
    }

    /** A listener that keeps the reply in result[0], or the error id negated (so it can't pass for a reply). */
    public static <T> OnResultListener<T> keep(Object[] result) {
        return new OnResultListener<T>() {
            @Override
            public void onSuccess(T value) {
                result[0] = value;
            }

            @Override
            public void onError(int id, Throwable e) {
                result[0] = -id;
            }
        };
    }

    /** The shown prompt that says this text, or null. */
    public static Dialog prompt(String content) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PromptDialog && d.isShowing()
                    && content.equals(((TextView) d.findViewById(R.id.content_tv)).getText().toString())) return d;
        }
        return null;
    }
}
