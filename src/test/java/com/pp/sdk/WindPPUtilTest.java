/*
 * Robolectric tests of WindPPUtil's static helpers. Each one starts AppActivity through AppHarness
 * and drops the privacy popup's start. They cover the customer-service and store screens, the date
 * gate, the signature digest, package tagging, permission checks and the log switch. Any static
 * state a test changes is set back in a finally block.
 */
package com.pp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindPPUtilTest {
    /**
     * The package the app runs as; tests edit its PackageInfo through the shadow package manager.
     */
    private static final String PKG = "com.mizhongtech.bbwhy.tvwhy";

    /**
     * Clears the popup intent that onCreate queues while consent is missing, so the next started
     * activity is the one the test itself causes.
     */
    private static AppActivity startAndSkipPopup() throws Exception {
        AppActivity app = AppHarness.start();
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void showCommAgentOpensTheCustomerServiceScreen() throws Exception {
        startAndSkipPopup();
        WindPPUtil.showCommAgent(0);
        // Runs anything showCommAgent posted to the main looper before follow looks for the
        // started screen.
        shadowOf(Looper.getMainLooper()).idle();
        AgentCommActivity screen = AppHarness.follow(AgentCommActivity.class);
        assertEquals("联系客服", ((TextView) screen.findViewById(R.id.ad_title)).getText().toString());
        assertEquals(screen.getString(R.string.agent_comm), ((TextView) screen.findViewById(R.id.ad_description)).getText().toString());
        // The agreement link is hidden on this screen, unlike on the privacy screen that shares
        // the layout.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_xieyi).getVisibility());
        screen.findViewById(R.id.img_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void canShowGatesOnTheExpireDate() throws Exception {
        startAndSkipPopup();
        try {
            // The earlier argument leaves canShow true, and getOpenday reads 0.
            assertTrue(WindPPUtil.canShow(20000101));
            assertEquals(0, WindPPUtil.getOpenday());
            // The later argument makes canShow false, and getOpenday then returns a fixed nonzero
            // day.
            assertFalse(WindPPUtil.canShow(30000101));
            assertEquals(30201025, WindPPUtil.getOpenday());
        } finally {
            // Sets the shared gate back before other tests run, since canShow changes static
            // state.
            WindPPUtil.canShow(30160807);
        }
    }

    @Test
    public void getSignatureIsTheMd5HexOfEachCertificate() throws Exception {
        startAndSkipPopup();
        byte[] first = {(byte) 0xAB, 0x01, (byte) 0x80, 0x7F};
        byte[] second = {0x10, (byte) 0xFF};
        // Edits the record the app's own package manager returns, so getSignature sees exactly
        // these two certificates.
        packages().getInternalMutablePackageInfo(PKG).signatures = new Signature[]{new Signature(first), new Signature(second)};
        // Each certificate gives 32 hex digits, joined in signature order, so the expected string
        // is 64 characters long.
        assertEquals(md5Hex(first) + md5Hex(second), WindPPUtil.getSignature());
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // %02x prints a byte unsigned in two lowercase digits: -1 gives ff and 10 gives 0a.
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    @Test
    public void packageTypeAndTag() throws Exception {
        AppActivity app = startAndSkipPopup();
        // With pkgname emptied, the type and tag come from the running package, and the tag must
        // match the fixed string exactly.
        WindPPUtil.pkgname = "";
        assertEquals(1, WindPPUtil.getPkgType());
        assertEquals("十万个为什么_gd972__1.0.0", WindPPUtil.getUMengName(app));
    }

    @Test
    public void showAppRoutesByItsArgument() throws Exception {
        AppActivity app = startAndSkipPopup();
        List<Message> sent = new ArrayList<>();
        // Message.obtain copies each message because the looper recycles the original after the
        // callback returns; add returns true, so the message counts as handled.
        WindPPUtil.setTmsHandler(new Handler(Looper.getMainLooper(), msg -> sent.add(Message.obtain(msg))));
        WindPPUtil.showApp("TMS_APP");
        WindPPUtil.showApp("tmsshop:item7");
        shadowOf(Looper.getMainLooper()).idle();
        // "TMS_APP" maps to 2001 and the tmsshop: prefix to 2000, in the order sent.
        assertEquals(2001, sent.get(0).what);
        assertEquals(2000, sent.get(1).what);
        // The text after the tmsshop: prefix travels under MSG_DATA.
        assertEquals("item7", sent.get(1).getData().getString("MSG_DATA"));

        // Any other argument becomes a market: details link that is started right away, not
        // posted.
        WindPPUtil.showApp("com.other.game");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.other.game", store.getDataString());
        // With no store app that handles market: links, the intent names no package and the system
        // chooses.
        assertNull(store.getPackage());

        ComponentName market = new ComponentName("com.xiaomi.market", "com.xiaomi.market.Details");
        packages().addActivityIfNotPresent(market);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity that handles VIEW on market: links, so a store app now resolves.
        packages().addIntentFilterForActivity(market, filter);
        WindPPUtil.showApp("com.other.game");
        // Once such an app exists, the same call aims the intent at its package.
        assertEquals("com.xiaomi.market", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void permissionChecks() throws Exception {
        AppActivity app = startAndSkipPopup();
        // With needGetPriv at its usual true, no conflict is reported.
        assertFalse(WindPPUtil.isCoflitPermission(app));
        // Restored in finally, because the flag is static and later tests expect it true.
        WindPPUtil.needGetPriv = false;
        try {
            assertFalse(WindPPUtil.isCoflitPermission(app));
            PackageInfo info = packages().getInternalMutablePackageInfo(PKG);
            info.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.READ_PHONE_STATE"};
            // A conflict is reported only when needGetPriv is false and READ_PHONE_STATE is
            // requested.
            assertTrue(WindPPUtil.isCoflitPermission(app));
        } finally {
            WindPPUtil.needGetPriv = true;
        }
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; one denial fails the whole array.
        assertTrue(WindPPUtil.hasAllPermissionsGranted(new int[]{0, 0}));
        assertFalse(WindPPUtil.hasAllPermissionsGranted(new int[]{0, -1}));
    }

    @Test
    public void logOnOffSwitchesTheDebugOutput() throws Exception {
        startAndSkipPopup();
        WindPPUtil.LogOnOff(true);
        // Logged, because LogOnOff(true) turned the debug output on.
        PPLogUtil.i("shown");
        WindPPUtil.LogOnOff(false);
        // Dropped, because the switch is off again.
        PPLogUtil.i("hidden");
        // e ignores the switch, and a null message is logged as "null".
        PPLogUtil.e(null);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PPLogUtil")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("shown", "null"), logged);
    }
}
