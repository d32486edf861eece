/*
 * Tests what launch sets up and how Back behaves. AppActivity registers itself with WindPPUtil and
 * opens the privacy popup on a fresh install. Back shows an exit dialog unless
 * WindPPUtil.disableExitDialog holds it off.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.pp.sdk.WindPPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensThePrivacyPopupWithoutConsent() throws Exception {
        AppActivity app = AppHarness.start();
        // The same activity is recorded both in AppActivity and in WindPPUtil.
        assertSame(app, AppActivity._activity);
        assertSame(app, WindPPUtil._activity);
        // Robolectric gives each test empty preferences, so without consent the popup is started.
        AppHarness.follow(YinsiActivity.class);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        AppActivity app = AppHarness.start();
        app.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("离开", shadowOf(dialog).getTitle().toString());
        assertEquals("确定退出吗?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog; the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(app.isFinishing());

        WindPPUtil.disableExitDialog(1);
        app.onBackPressed();
        // After disableExitDialog(1), the next Back press shows no dialog, so the latest is still
        // the old one.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        app.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The following press shows a new dialog again.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes AppActivity.
        assertTrue(app.isFinishing());
    }
}
