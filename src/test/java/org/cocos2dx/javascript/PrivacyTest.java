/*
 * Tests the privacy flow: the popup AppActivity opens without consent, with its agree, quit and
 * D-pad handling. It also tests the agreement and privacy screens, which show local text before
 * the server's. Requests are held while each screen is created, so a test can check the local text
 * before releaseRequests lets the server's text replace it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.pp.sdk.PrivActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    /**
     * Compared with startsWith, so these only need to be prefixes of the full texts.
     */
    private static final String LOCAL_PRIV = "隐私政策（本地版）";
    private static final String SERVER_PRIV = "隐私政策（服务器版";

    private static String description(Activity screen) {
        return ((TextView) screen.findViewById(com.mizhongtech.bbwhy.tvwhy.R.id.ad_description)).getText().toString();
    }

    @Test
    public void popupShowsTheTextsAndAgreeingEndsIt() throws Exception {
        // Held before start, so the popup's request waits.
        AppHarness.holdRequests();
        AppActivity app = AppHarness.start();
        YinsiActivity popup = AppHarness.follow(YinsiActivity.class);
        // Before the server answers, the popup shows the local text.
        assertTrue(description(popup).startsWith(LOCAL_PRIV));
        AppHarness.releaseRequests();
        assertTrue(description(popup).startsWith(SERVER_PRIV));

        // readokk is the agree button.
        popup.findViewById(com.mizhongtech.bbwhy.tvwhy.R.id.readokk).performClick();
        assertTrue(popup.isFinishing());
        // Agreeing closes only the popup; the game keeps running.
        assertFalse(app.isFinishing());
        assertTrue(PrivUtil.hasReceivedXieyi(app));
        // start resets statics but not preferences, so the saved consent survives and onCreate
        // starts no popup.
        AppHarness.start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void popupQuitButtonEndsTheApp() throws Exception {
        AppActivity app = AppHarness.start();
        YinsiActivity popup = AppHarness.follow(YinsiActivity.class);
        // btncancel is the quit button.
        popup.findViewById(com.mizhongtech.bbwhy.tvwhy.R.id.btncancel).performClick();
        assertTrue(popup.isFinishing());
        // Quitting also finishes AppActivity and leaves consent unrecorded.
        assertTrue(app.isFinishing());
        assertFalse(PrivUtil.hasReceivedXieyi(app));
    }

    @Test
    public void popupDpadMovesTheSelectionToQuit() throws Exception {
        AppActivity app = AppHarness.start();
        YinsiActivity popup = AppHarness.follow(YinsiActivity.class);
        Button agree = popup.findViewById(com.mizhongtech.bbwhy.tvwhy.R.id.readokk);
        Button quit = popup.findViewById(com.mizhongtech.bbwhy.tvwhy.R.id.btncancel);
        // Blue text marks the selected button, and agree starts selected.
        assertEquals(Color.BLUE, agree.getCurrentTextColor());
        // D-pad right moves the selection to quit.
        popup.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(Color.WHITE, agree.getCurrentTextColor());
        assertEquals(Color.BLUE, quit.getCurrentTextColor());
        // Center presses the selected button, which is now quit.
        popup.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(app.isFinishing());
        assertFalse(PrivUtil.hasReceivedXieyi(app));
    }

    @Test
    public void agreementScreenShowsLocalThenServerTextAndKeepsItsStatus() throws Exception {
        AppActivity app = AppHarness.start();
        // Held only after start, so just the agreement screen's request waits.
        AppHarness.holdRequests();
        app.startActivity(new Intent(app, XieYiActivity.class));
        XieYiActivity screen = AppHarness.follow(XieYiActivity.class);
        assertEquals("用户服务协议", ((TextView) screen.findViewById(com.pp.sdk.u.R.id.ad_title)).getText().toString());
        assertTrue(description(screen).startsWith("用户服务协议（本地版）"));
        AppHarness.releaseRequests();
        assertTrue(description(screen).startsWith("用户服务协议（服务器版"));
        screen.findViewById(com.pp.sdk.u.R.id.img_close).performClick();
        assertTrue(screen.isFinishing());

        // The saved status starts out false.
        assertFalse(XieYiActivity.getYH_XY_sts(app));
        XieYiActivity.saveYH_Xieyi(app, "1");
        // Clearing the static flag shows the true result comes from the saved value.
        XieYiActivity.receiveXieYi = false;
        assertTrue(XieYiActivity.getYH_XY_sts(app));
    }

    @Test
    public void privacyScreenOpensFromShowPrivcyDlgAndLinksTheAgreement() throws Exception {
        AppHarness.start();
        // Discards the popup intent, so follow below finds PrivActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppHarness.holdRequests();
        WindPPUtil.showPrivcyDlg(0);
        // Runs whatever showPrivcyDlg posted to the main looper, so PrivActivity has been started.
        shadowOf(Looper.getMainLooper()).idle();
        PrivActivity screen = AppHarness.follow(PrivActivity.class);
        assertEquals("隐私政策", ((TextView) screen.findViewById(com.pp.sdk.u.R.id.ad_title)).getText().toString());
        assertTrue(description(screen).startsWith(LOCAL_PRIV));
        AppHarness.releaseRequests();
        assertTrue(description(screen).startsWith(SERVER_PRIV));
        // The underlined link opens the agreement screen.
        screen.findViewById(com.pp.sdk.u.R.id.tv_xieyi).performClick();
        AppHarness.follow(XieYiActivity.class);
        screen.findViewById(com.pp.sdk.u.R.id.img_close).performClick();
        assertTrue(screen.isFinishing());
    }
}
