package com.jzy.ks123;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.elnorix.standin.Backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in backend and the game's MainActivity; waits on the main looper for answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.DialogTabHost.class)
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

    protected MainActivity activity;
    /** Every URL and javascript: call the game page was handed, in order. */
    protected final List<String> page = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
    }

    /** Starts the game; with agreed, the privacy gate was passed at an earlier start. */
    protected MainActivity launch(boolean agreed) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rhsdk", 0).edit().putBoolean("agreed", agreed).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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

    /** Runs the main looper's next 100 ms task by task, noting each call the page gets. */
    protected void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 100;
        while (!looper.isIdle() || looper.getNextScheduledTaskTime().toMillis() > 0
                && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            notePage();
        }
        long left = end - SystemClock.uptimeMillis();
        if (left > 0) {
            looper.idleFor(Duration.ofMillis(left));
        }
        notePage();
    }

    private void notePage() {
        String last = shadowOf(GameClientSDK.getIntance().getWeb()).getLastLoadedUrl();
        if (last != null && (page.isEmpty() || !page.get(page.size() - 1).equals(last))) {
            page.add(last);
        }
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
