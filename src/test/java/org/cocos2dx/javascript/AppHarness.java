/*
 * Drives the app under Robolectric. start resets process-wide statics and launches AppActivity
 * from the package's launch intent. followNext and follow then bring up whatever the app asked to
 * start. holdRequests and releaseRequests queue AsyncTask work and run it later, so a test can
 * check a screen before and after the server answers.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pp.sdk.PPLogUtil;
import com.pp.sdk.WindPPUtil;
import com.pp.sdk.XieYiActivity;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.quatatro.wxpay.AgreeActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the app as Android does, against the web-server stand-in, with the app's statics as a new process has them. */
public class AppHarness {
    /**
     * AsyncTask work queued while holding is in force, in submission order.
     */
    private static final List<Runnable> held = new ArrayList<>();

    public static AppActivity start() throws Exception {
        // Brought up before the activity, whose screens request their texts from it.
        ApiServer.startOnce();
        // Robolectric reuses statics across tests in one JVM, so each one is set back to its
        // fresh-process value. Private fields go through setStatic. Preferences are left alone, so
        // consent saved earlier in a test survives a second start.
        setStatic(GxPay.class, "appActivity", null);
        setStatic(XieYiActivity.class, "cachedXieyi", "");
        WindPPUtil._activity = null;
        XieYiActivity.receiveXieYi = false;
        YinsiActivity.netPriStr = "";
        AgreeActivity.OPER_TYPE = AgreeActivity.ENUM_OPER_TYPE.OP_NULL.getNumVal();
        GxPay.pkgEndFix = "";
        PPLogUtil.setIsdebug(false);
        // setup takes the activity through creation until it is resumed and visible, as a real
        // launch would.
        return Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
    }

    /**
     * Resolved from the manifest's launcher entry, so the test starts the activity Android would.
     */
    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The activity that the app asked Android to start next, started as Android would; null when none. */
    public static Activity followNext() throws ClassNotFoundException {
        // Takes the intent off the application's queue, so each started intent is followed at most
        // once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The intent must name its component; an implicit intent would fail here with
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T follow(Class<T> type) throws ClassNotFoundException {
        Activity next = followNext();
        // isInstance is false for null, so "nothing started" also fails with this message.
        if (!type.isInstance(next)) {
            throw new AssertionError("not started: " + type.getName() + ", got " + next);
        }
        return type.cast(next);
    }

    /** Holds the screens' text requests (AsyncTask work) until releaseRequests, to see what shows before the server answers. */
    public static void holdRequests() {
        held.clear();
        // Only work that goes through AsyncTask's executor is held; handlers and other threads run
        // as usual.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    public static void releaseRequests() {
        // Iterates over a copy, so a request that queues another does not disturb the loop.
        for (Runnable request : new ArrayList<>(held)) {
            request.run();
        }
        held.clear();
        // Delivers what the requests posted back to the main thread, such as onPostExecute and
        // handler messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, for work that other threads post to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, checking after each pass and sleeping 50 ms between passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the posted work first, so a condition met by that work is seen on the same
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** What the app handed to the game's scripts. */
    public static List<String> scriptCalls() {
        List<String> calls = new ArrayList<>();
        // Messages logged under the bridge's tag, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        // setAccessible opens private statics such as GxPay.appActivity; the target is null
        // because the fields are static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
