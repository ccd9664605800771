package com.jzy.ks123;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.client.X5client.X5WebView;
import com.elnorix.UnderAgeManager;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.standin.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the stand-in backend and the game's MainActivity; waits on the main looper for answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTestBase.DialogTabHost.class, GameTestBase.GamePage.class})
public abstract class GameTestBase {
    /** Robolectric's TabHost looks for its TabWidget in the activity only; the SDK's tabs live in dialogs. */
    @Implements(TabHost.class)
    public static class DialogTabHost extends ShadowTabHost {
        @RealObject
        private TabHost tabHost;

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            return tabHost.findViewById(android.R.id.tabs);
        }
    }

    /** Notes every URL and javascript: call the game page (the X5WebView) is handed, in order. */
    @Implements(WebView.class)
    public static class GamePage extends ShadowWebView {
        static final List<String> calls = new CopyOnWriteArrayList<>();
        @RealObject
        private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            if (webView instanceof X5WebView) {
                calls.add(url);
            }
            super.loadUrl(url);
        }
    }

    protected MainActivity activity;
    protected ActivityController<MainActivity> game;
    /** Every URL and javascript: call the game page was handed, in order. */
    protected final List<String> page = GamePage.calls;

    @Before
    public void startBackend() throws Exception {
        page.clear();
        // each test starts the app afresh: no session is left from an earlier one
        SDKEntry.getSdkInstance().loggedIn = false;
        SDKEntry.getSdkInstance().loginSdk = null;
        Field underAge = UnderAgeManager.class.getDeclaredField("instance");
        underAge.setAccessible(true);
        underAge.set(null, null);
        Backend.start();
        Backend.reset();
    }

    /** Starts the game; with agreed, the privacy gate was passed at an earlier start. */
    protected MainActivity launch(boolean agreed) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rhsdk", 0).edit().putBoolean("agreed", agreed).commit();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
        return activity;
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after ten seconds. */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper's next 100 ms. */
    protected void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until the page was handed a call that starts with the prefix, and returns it. */
    protected String awaitPage(String prefix) {
        await("page call " + prefix, () -> pageCall(prefix) != null);
        return pageCall(prefix);
    }

    protected String pageCall(String prefix) {
        for (String s : page) {
            if (s.startsWith(prefix)) {
                return s;
            }
        }
        return null;
    }

    /** What the backend serves at a page's address. */
    protected static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All the texts a view tree shows. */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}
