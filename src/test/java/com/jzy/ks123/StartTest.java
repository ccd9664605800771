/*
 * Checks the start sequence. launch(false) shows the AnnounceDialog2 gate and no index/activate
 * request goes out until agree is clicked; after that initCallback, the activate request and the
 * game URL follow. With launch(true) and Backend.games cleared, init fails with a toast and the
 * page gets no initCallback.
 */
package com.jzy.ks123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.webkit.WebSettings;

import com.client.sdk.GameClientSDK;

import com.elnorix.AnnounceDialog2;
import com.elnorix.standin.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start: privacy gate, then init against the backend, then the game page. */
public class StartTest extends GameTestBase {

    @Test
    public void firstStartAsksPrivacyThenInitialisesAndLoadsTheGame() {
        launch(false);
        Dialog gate = latestDialog();
        assertTrue(gate instanceof AnnounceDialog2 && gate.isShowing());
        System.out.println("[screen] " + texts(gate.getWindow().getDecorView()).replace('\n', ' '));
        // Nothing may reach the backend while the gate is still open.
        assertNull("no init before the player agrees", Backend.last("index/activate"));

        gate.findViewById(R.id.elnorix_announce_agree).performClick();
        String init = awaitPage("javascript:initCallback");
        System.out.println("[page] " + init);
        assertEquals("javascript:initCallback('初始化成功')", init);
        assertEquals("1001", Backend.last("index/activate").field(0));
        String game = awaitPage("http");
        System.out.println("[page] " + game);
        assertEquals("http://127.0.0.1:18921/game/index.html", game);
        // The game WebView must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, GameClientSDK.getInstance().getWeb().getSettings().getMixedContentMode());
        // Agreeing stores agreed=true in the "rhsdk" preferences.
        assertTrue(activity.getSharedPreferences("rhsdk", 0).getBoolean("agreed", false));
    }

    @Test
    public void refusedInitReachesTheGameAsFailure() {
        // Clearing Backend.games makes the init request be refused.
        Backend.games.clear();
        launch(true);
        assertFalse("an agreed player is not asked again", latestDialog() instanceof AnnounceDialog2);
        await("init failure toast", () -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pageCall("javascript:initCallback"));
    }
}
