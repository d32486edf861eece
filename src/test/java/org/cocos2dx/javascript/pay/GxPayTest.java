/*
 * Exercises GxPay under Robolectric on an app started through AppHarness, judging it by the
 * scripts it sends (AppHarness.scriptCalls), the activities it starts and the status strings it
 * returns. Payments are recorded through GxPay.DoPayOk, so later status and order queries can see
 * them. Tests that need answers from the server give privacy consent first. The Dangbei flow is
 * driven by three steps: capture the intent DoPay starts, run the stub pay screen on it, and hand
 * that screen's result back to the app.
 */
package org.cocos2dx.javascript.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.pp.sdk.PrivUtil;
import com.pp.sdk.XieYiActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatatro.wxpay.AgreeActivity;
import org.quatatro.wxpay.CommPay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GxPayTest {
    /**
     * Tests expect getPackage to return this and the pay extra to carry it with "." and the pay
     * key appended.
     */
    private static final String PKG = "com.mizhongtech.bbwhy.tvwhy";

    /** Starts the app with the privacy consent given, as after the popup's 同意. */
    private static AppActivity startWithConsent() throws Exception {
        PrivUtil.receiveXieyi(RuntimeEnvironment.getApplication());
        return AppHarness.start();
    }

    private static void recordPayment(String pkg, String orderId) {
        // Builds the key:'value' text that ApiServer's FIELD pattern reads. Values go in
        // unescaped, so a single quote in pkg or orderId would cut the value short. For example,
        // ("<PKG>.vip", "o-status") gives "{ deviceid:'<id>' ,orderid:'o-status' ,pkg:'<PKG>.vip'
        // }".
        GxPay.DoPayOk("{ deviceid:'" + CommPay.getDeviceID() + "' ,orderid:'" + orderId + "' ,pkg:'" + pkg + "' }");
    }

    @Test
    public void userStatusAsksTheServerOnlyAfterConsent() throws Exception {
        AppActivity app = startWithConsent();
        // The record is made for PKG + ".vip", so only the key "vip" should turn paid.
        recordPayment(PKG + ".vip", "o-status");
        // The status arrives asynchronously, so the test polls until the "<key>,<0|1>" string
        // shows the paid flag.
        AppHarness.await(() -> "vip,1".equals(GxPay.getUserStatus("vip")));
        assertEquals("other,0", GxPay.getUserStatus("other"));
        // Once consent is withdrawn, the server's record no longer counts, and "vip" falls back to
        // 0.
        PrivUtil.rejectXieyi(app);
        assertEquals("vip,0", GxPay.getUserStatus("vip"));
        // A locally saved member flag counts even without consent.
        CommPay.SaveIsHuiyuan(app, "other");
        assertEquals("other,1", GxPay.getUserStatus("other"));
    }

    @Test
    public void payGoesToTheDangbeiScreenAndItsAnswerReachesTheScript() throws Exception {
        // No consent here; the Dangbei route is expected to work without it.
        AppActivity app = AppHarness.start();
        Intent request = pay(app, "pkgA");
        assertEquals("30.0", request.getStringExtra("Pprice"));
        assertTrue(request.getStringExtra("order").startsWith(CommPay.getDeviceID() + "-"));
        // The extra joins the device ID and the full package name with "_|_".
        assertEquals(CommPay.getDeviceID() + "_|_" + PKG + ".pkgA", request.getStringExtra("extra"));
        // By default the stub screen answers back = 0, so the script gets sts '0' with the bare
        // key, and no member flag is saved.
        answer(app, request);
        assertTrue(AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'pkgA',sts:'0'});"));
        assertFalse(CommPay.GetIsHuiyuan(app, ""));

        // This is a static in the stub, so the finally block resets it; otherwise later tests
        // would see paid answers.
        DangBeiPayActivity.setPaidForTest(true);
        try {
            answer(app, pay(app, "pkgA"));
        } finally {
            DangBeiPayActivity.setPaidForTest(false);
        }
        assertTrue(AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'pkgA',sts:'1'});"));
        // After a paid answer, DoPay should only toast the already-member text and start no pay
        // screen.
        GxPay.DoPay(app, "pkgA");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已经是会员"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Intent pay(AppActivity app, String pkg) {
        // Clears earlier starts so the next started activity is the one this DoPay call made.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GxPay.DoPay(app, pkg);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DangBeiPayActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    /** Runs the Dangbei screen on the request and hands its result back to the app. */
    private static void answer(AppActivity app, Intent request) {
        // setup() runs onCreate, and the stub finishes there with its result already set.
        DangBeiPayActivity screen = Robolectric.buildActivity(DangBeiPayActivity.class, request).setup().get();
        assertTrue(screen.isFinishing());
        // Feeds the stub's result code and intent to the app as the answer to this request.
        shadowOf(app).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work the result handling posted to the main looper, such as the script call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrPollingAnswersAtOnceOrWaitsForThePayment() throws Exception {
        startWithConsent();
        // false should answer unpaid at once.
        GxPay.processQrPayResult(false);
        AppHarness.await(() -> AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'',sts:'0'});"));

        // true should keep waiting. The 1.5 s sleep and the idle show that no paid answer comes
        // before a payment exists.
        GxPay.processQrPayResult(true);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'',sts:'1'});"));
        // Recorded under the bare PKG, which is what the wait with an empty key answers to.
        recordPayment(PKG, "o-qr");
        AppHarness.await(() -> AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'',sts:'1'});"));
    }

    @Test
    public void payQueryAnswersByTheRecordedOrder() throws Exception {
        startWithConsent();
        recordPayment(PKG, "o-1");
        // Waits until the record is visible before querying, so the first query cannot race the
        // record.
        AppHarness.await(() -> ",1".equals(GxPay.getUserStatus("")));
        GxPay.DoPayQry("r-1", "o-1");
        // Counting calls relies on scriptCalls holding nothing from start-up. Waiting for each
        // answer keeps the two answers in query order.
        AppHarness.await(() -> AppHarness.scriptCalls().size() == 1);
        GxPay.DoPayQry("r-2", "o-2");
        AppHarness.await(() -> AppHarness.scriptCalls().size() == 2);
        assertEquals("cc.onPayBack({pkg:'',sts:'1'});", AppHarness.scriptCalls().get(0));
        // Only o-1 was recorded, so the o-2 query answers unpaid.
        assertEquals("cc.onPayBack({pkg:'',sts:'0'});", AppHarness.scriptCalls().get(1));
    }

    @Test
    public void pendingPayGoesOnOnlyWithConsentAndAgreement() throws Exception {
        AppActivity app = AppHarness.start();
        // Marks a pay as pending, as the agreement screen would.
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        shadowOf(Looper.getMainLooper()).idle();
        // Without consent, the pending pay is cleared to OP_NULL and answered unpaid instead of
        // going on.
        assertEquals(AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal(), AgreeActivity.OPER_TYPE);
        assertTrue(AppHarness.scriptCalls().contains("cc.onPayBack({pkg:'',sts:'0'});"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Both privacy consent and the user agreement ("1") are given before the pending pay is
        // retried.
        PrivUtil.receiveXieyi(app);
        XieYiActivity.saveYH_Xieyi(app, "1");
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_PAY.getNumVal();
        assertTrue(GxPay.checkPremissionBack());
        // The retry starts the pay screen asynchronously, so the test polls for it before checking
        // its class.
        AppHarness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(DangBeiPayActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoCalls() throws Exception {
        AppHarness.start();
        assertEquals("0", GxPay.isFree(""));
        assertEquals("1.0.0", GxPay.getAppVersion());
        assertEquals(PKG, GxPay.getPackage());
        GxPay.DoUserBackJs("1");
        // DoUserBackJs posts its script, so the looper must run before the call is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cc.onUserBack(1);", AppHarness.scriptCalls().get(0));
    }
}
