/*
 * Central static helper: Init stores the shared activity, ids and the expiry date, and only the
 * first call counts. The stored activity is later used by the main handler, the store link, the
 * signature digest and package-name lookups. canShow gates features by comparing today's yyyyMMdd
 * number with expireDate. Privacy and agent screens are opened by posting message codes to a
 * static Handler rather than started directly. The exit dialog can be skipped a set number of
 * times through a counter, and store links prefer a known app market found on the device.
 */
package com.pp.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WindPPUtil {
    /**
     * Filled by getUMengName with the application label.
     */
    public static String APP_NAME = "";
    public static boolean IS_TV = false;
    /**
     * Shared activity. Init sets it once, InitUmeng sets it only while it is still null, and
     * InitUmengQQ always overwrites it. The handler, showOrHideAd, showApp, getSignature and
     * getPkgType all read it, so one of these setters must run first.
     */
    public static Activity _activity = null;
    public static int adsplit = 60;
    private static boolean initialized = false;
    private static boolean umengInitialized = false;
    private static String canal = "";
    /**
     * Same yyyyMMdd shape as the number canShow builds from today. Init and canShow(int) overwrite
     * it.
     */
    private static int expireDate = 30160807;
    public static boolean needGetPriv = true;
    public static int version = 2;

    /**
     * version is stored before delegating, so it changes even when the six-argument Init returns
     * early because it already ran.
     */
    public static void Init(Activity a, String msqid, String mbannerid, String mfeedbackid, String mchaping, int qidExpire, int ver) {
        version = ver;
        Init(a, msqid, mbannerid, mfeedbackid, mchaping, qidExpire);
    }

    /**
     * Does nothing past the log unless canShow is true.
     */
    public static void InitII() {
        if (!canShow()) {
            return;
        }
        PPLogUtil.i("InitII. 0");
    }

    /**
     * A null umengappid throws on length(), which is caught, so _activity is left as it was.
     * Otherwise _activity is taken only if nothing set it before.
     */
    public static void InitUmeng(Activity a, String umengappid) {
        PPLogUtil.i("WindPPUtil.ready to init.break. ");
        try {
            int len=umengappid.length();
            if (_activity == null)
                _activity = a;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void InitUmengQQ(Activity a, String umengappid) {
        _activity = a;
    }

    /**
     * Reports commAgentEnabled as 1 or 0.
     */
    public static int IsShowCommAgent() {
        if (commAgentEnabled)
            return 1;
        return 0;
    }

    public static void LogOnOff(boolean onOff) {
        PPLogUtil.setIsdebug(onOff);
    }

    public static void SetShowCommAgent(boolean isShow) {
        commAgentEnabled = isShow;
    }

    public static void ShowBanner(Activity a, RelativeLayout bannerLayout, boolean isbanner) {
        PPLogUtil.i("b1.0");
    }

    public static void ShowUnifiedBanner(Activity a, RelativeLayout bannerLayout, boolean isbanner) {
        PPLogUtil.i("b2.0");
    }

    @TargetApi(23)
    public static void SplashInitBanner(Activity a) {
        PPLogUtil.i("sibn...");
    }

    /**
     * Returns the MD5 of bb as 32 lowercase hex characters, high nibble first for each digest
     * byte. The 0xf mask after >>> is needed because the byte is sign-extended: 0xA3 (-93) becomes
     * 0xFFFFFFA3, >>>4 gives 0x0FFFFFFA, and the mask leaves 0xA, so the output is "a3". Returns
     * "" if MD5 cannot be obtained.
     */
    private static String toMd5Hex(byte[] bb) {
        final char[] ss = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bb);
            byte[] md = mdTemp.digest();
            char str[] = new char[md.length * 2];
            int k = 0;

            for (byte byte0 : md) {
                str[k++] = ss[byte0 >>> 4 & 0xf];
                str[k++] = ss[byte0 & 0xf];
            }

            return new String(str);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formatting as yyyyMMdd gives fixed-width year, month and day fields, so a later day is
     * always a larger int and a plain < works. The result is true once today reaches expireDate.
     * Any formatting or parsing failure counts as false.
     */
    public static boolean canShow() {
        int data = 0;

        try {
            SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
            data = Integer.parseInt(sim.format(new Date()));
            PPLogUtil.i("canShow data:" + data + " t:" + expireDate);
            if (data < expireDate) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Permanently replaces expireDate, which also changes later results of canShow(), InitII and
     * getOpenday.
     */
    public static boolean canShow(int t) {
        expireDate = t;
        return canShow();
    }

    /**
     * checkSelfPermission exists on Activity only from API 23.
     */
    @TargetApi(23)
    public static void checkAndRequestPermission(Activity a) {
        List<String> lackedPermission = new ArrayList<>();
        if (a.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

    }

    public static String canal_str = "comm";
    public static String canal_qq = "qq";
    public static String canal_oppo = "oppo";

    /**
     * Returns null for an empty name or a package that cannot be found. Otherwise it returns the
     * signatures array from a GET_SIGNATURES lookup.
     */
    private static Signature[] getRawSignature(Context context, String packageName) {
        PPLogUtil.i("Winpputil.getRawSignature :" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;

            try {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }

            return packageInfo.signatures;
        }
    }

    /**
     * Joins one 32-character MD5 hex per signing certificate, in array order, so two signatures
     * give 64 characters. Returns "" when there are none. Dereferences _activity, so it needs one
     * of the Init methods to have run.
     */
    public static String getSignature() {
        Activity activity = _activity;
        StringBuffer buffer = new StringBuffer();
        Signature[] signatures = getRawSignature(activity, activity.getPackageName());
        if (signatures != null && signatures.length > 0) {
            for (Signature signature : signatures) {
                buffer.append(toMd5Hex(signature.toByteArray()));
            }
        }
        PPLogUtil.i("Winpputil.getSignature:" + buffer.toString());
        return buffer.toString();
    }

    /**
     * exitDialogCount works as a skip counter. While it is positive, each call decrements it and
     * shows nothing, so after disableExitDialog(2) the third call shows the dialog.
     */
    public static void dialog(final Activity activity, int iconId) {
        PPLogUtil.i("dialog exitDialogValue:" + exitDialogCount);
        if (exitDialogCount > 0) {
            exitDialogCount--;

            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(iconId);
        builder.setTitle("离开");
        builder.setMessage("确定退出吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Audio focus is requested before finishing, and then the whole process is killed,
                // which also clears every static flag, including initialized.
                setMusicMute(activity, true);
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void BannerFull(boolean isbanner) {

    }

    public static void HidBanner(boolean isShow) {

    }

    /**
     * Replaces any remaining count rather than adding to it.
     */
    public static void disableExitDialog(int count) {
        PPLogUtil.i("disableExitDialog exitDialogValue:" + count);
        exitDialogCount = count;
    }

    @SuppressLint("NewApi")
    private static boolean setMusicMute(Context context, boolean bMute) {
        boolean out = false;

        try {
            if (context == null) {
                Log.d("ANDROID_LAB", "context is null.");
                return false;
            }
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (bMute) {
                out = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            } else {
                out = audioManager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }

            Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + out);
        } catch (Exception e) {
        }
        return out;
    }

    /**
     * Returns 0 when canShow is true and the constant otherwise. The canal check afterwards forces
     * the constant regardless of the date.
     */
    public static int getOpenday() {
        PPLogUtil.i("getOpenday....");
        int out = 30201025;
        if (canShow()) {
            out = 0;
        }

        PPLogUtil.i("getOpenday....ret:" + out);

        if (canal_str == canal_oppo) {
            return 30201025;
        }

        return out;
    }

    /**
     * An empty or short pkgname is first refilled through getUMengName, which sets pkgname as a
     * side effect. The substring checks run in order, so a name containing both markers yields 1.
     * Any other name yields 0.
     */
    public static int getPkgType() {
        if (pkgname == null || pkgname.length() < 3) {

            try {
                if (_activity != null) {
                    getUMengName(_activity);
                }
            } catch (Exception innerError) {


            }
        }
        if (pkgname.indexOf("mizhong") > -1) {
            return 1;
        }
        if (pkgname.indexOf("songbei") > -1) {
            return 2;
        }


        return 0;
    }

    private static boolean commAgentEnabled = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     * Code 1000 starts PrivActivity, and code 2000 calls AgentCommActivity.popAgent with any
     * exception logged. Both codes use _activity.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    WindPPUtil._activity.startActivity(new Intent(WindPPUtil._activity, PrivActivity.class));
                    break;
                case 2000:
                    try {
                        AgentCommActivity.popAgent(WindPPUtil._activity);
                    } catch (Exception e) {
                        PPLogUtil.e("error:", e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Guarded by initialized, so later calls are ignored even with a different activity. Only the
     * process kill in dialog resets the guard.
     */
    public static void Init(Activity a, String msqid, String mflash, String interId, String chapingAdid, int qidExpire) {
        if (initialized) {
            return;
        }
        initialized = true;
        qidAppId = msqid;
        qidFlash = mflash;
        expireDate = qidExpire;
        _activity = a;
    }

    /**
     * Posts code 2000, so popAgent runs on the handler's thread, not the caller's.
     */
    public static void showCommAgent(int agentIconIndex) {
        Message msg = handler.obtainMessage();
        msg.what = 2000;
        msg.sendToTarget();
    }

    /**
     * Runs on the UI thread of _activity and passes true for every type except 1002.
     */
    public static void showOrHideAd(final int type) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HidBanner(type != 1002);
            }
        });

    }

    /**
     * Posts code 1000, so PrivActivity is started from _activity on the handler's thread.
     */
    public static void showPrivcyDlg(int flag) {
        PPLogUtil.i("showPrivcyDlg........");
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        msg.sendToTarget();

    }

    private static String qidAppId = "";
    private static String qidFlash = "";

    /**
     * getValue returns the int each constant was declared with: 1 or 2.
     */
    public enum GDTVERSION {
        V_ORG(1),
        V_V2_0(2);

        private final int value;

        private GDTVERSION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static void ShowgdtChaping(Activity activity) {

    }

    public static boolean ProcessAd(Activity act) {
        return true;
    }

    public static void setIsYinsiCheckInit(boolean isinit) {
    }

    public static void setIsbannerAutoshow(boolean b) {
    }

    private static int exitDialogCount = 0;

    public static void showOnOf(boolean baddthemu, boolean bbannerTop, boolean breplaceAdplat) {
    }


    /**
     * Sets APP_NAME and pkgname as side effects. Example: label "Game", canal "x" and versionName
     * "1.2" give "Game_gd972_x_1.2". On any failure, such as a null activity, it returns the label
     * obtained so far, possibly "", with a different tag.
     */
    public static String getUMengName(Activity a) {
        String value = "";
        try {
            PackageManager packageManager = a.getPackageManager();
            value = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(a.getPackageName(), 0));
            APP_NAME = value;
            PackageInfo packInfo = packageManager.getPackageInfo(a.getPackageName(), 0);

            String version = packInfo.versionName;
            pkgname = packInfo.packageName;
            return value + "_gd972_" + canal + "_" + version;
        } catch (Exception e) {
            e.printStackTrace();
            PPLogUtil.i("getUMengName:" + value);
            return value + "_gd4_21_" + canal;
        }
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array counts as all granted.
        for (int grantResult : grantResults) {
            // A single PERMISSION_DENIED anywhere makes the whole result false.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * showApp uses these to tell handler-routed requests apart from plain package names.
     */
    private static String tmsAppKey = "TMS_APP";
    private static String tmsShopPrefix = "tmsshop:";
    private static Handler tmsHandler = null;

    /**
     * Takes one of three routes. An exact tmsAppKey posts code 2001 to tmsHandler. The tmsshop:
     * prefix posts code 2000 with the rest under MSG_DATA; replace strips every occurrence, so
     * "tmsshop:abc" sends "abc". Anything else opens a market details page, pinned to a known
     * store when one is found. A null name throws in startsWith and is caught and logged.
     */
    public static void showApp(String packagename) {
        try {
            PPLogUtil.i("showApp:" + packagename);
            if (tmsAppKey.equals(packagename)) {
                if (tmsHandler == null) {
                    PPLogUtil.i("showApp 2dx tmsHandler is null");
                    return;
                }
                Message msg = tmsHandler.obtainMessage();
                msg.what = 2001;
                msg.sendToTarget();
            } else if (packagename.startsWith(tmsShopPrefix)) {
                if (tmsHandler == null) {
                    PPLogUtil.i("showApp 2dx tmsHandler is null");
                    return;
                }
                Message msg = tmsHandler.obtainMessage();
                msg.what = 2000;
                String productId = packagename.replace(tmsShopPrefix, "");
                Bundle b = new Bundle();
                b.putString("MSG_DATA", productId);
                msg.setData(b);
                msg.sendToTarget();
            } else {
                String uri = "market://details?id=" + packagename;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                String toMarket = hasAnyMarketInstalled(_activity);
                if (toMarket != null && toMarket.length() > 0) {
                    intent.setPackage(toMarket);
                }
                _activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PPLogUtil.e(e.getMessage());
        }

    }

    /**
     * Must be set before the handler routes of showApp are used; until then those requests are
     * logged and dropped.
     */
    public static void setTmsHandler(Handler h) {
        tmsHandler = h;
    }

    public static void umengOnPause(Activity a) {
    }

    public static void umengOnResume(Activity a) {
    }

    /**
     * While umengInitialized is false, calls InitUmeng with "", which only fills _activity if it
     * is still null.
     */
    public static void umengOnDestroy(Activity a) {
        try {
            if (!umengInitialized) {
                InitUmeng(a, "");
            }
        } catch (Exception e) {
        }
    }

    public static void setIsbannerTop(boolean b) {
        isBannerTop = b;
    }

    public static boolean isIsbannerTop() {
        return isBannerTop;
    }

    private static boolean isBannerTop = true;
    public static String pkgname = "";

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity act) {

    }

    public static String getQid_appid() {
        return qidAppId;
    }

    public static String getQid_flash() {
        return qidFlash;
    }

    public static void setCanal(String canal) {
        WindPPUtil.canal = canal;
    }

    /**
     * Returns false at once while needGetPriv is true, which is the default. Otherwise it returns
     * true when any manifest-requested permission name contains READ_PHONE_STATE.
     */
    public static boolean isCoflitPermission(Activity activity) {
        boolean out = false;
        if (needGetPriv) {
            return out;
        }
        try {
            // requestedPermissions is null when the manifest requests none, and the resulting
            // exception leaves out false.
            String[] requestedPermissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (int i = 0; i < requestedPermissions.length; ++i) {
                PPLogUtil.i("android.permission****--->" + requestedPermissions[i]);
                if (requestedPermissions[i].indexOf("READ_PHONE_STATE") > -1) {
                    out = true;
                    break;
                }
            }
        } catch (Exception e) {
            PPLogUtil.i("android.permission****--->error");
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Walks the resolvers of a market details URI in the order the package manager returns them
     * and returns the first one whose package is in the list. Resolver order, not array order,
     * therefore decides which store wins. Returns "" when no listed store resolves or on any
     * error.
     */
    public static String hasAnyMarketInstalled(Context context) {
        String defaultName = "";

        try {
            String[] appMarketPkgNames = new String[]{
                    "com.huawei.appmarket",
                    "com.xiaomi.market",
                    "com.oppo.market",
                    "com.bbk.appstore",
                    "com.tencent.android.qqdownloader",
                    "com.meizu.mstore",
                    "com.sogou.androidtool",
                    "com.pp.assistant",
                    "com.wandoujia.phoenix2",
                    "com.hihonor.appmarket"};
            PPLogUtil.i("--hasAnyMarketInstalled.begin");
            String uri = "market://details?id=android.browser";
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            PPLogUtil.i("--hasAnyMarketInstalled.list:" + list.size());
            Iterator<ResolveInfo> iterator = list.iterator();

            while (iterator.hasNext()) {
                ResolveInfo it = iterator.next();
                String pName = it.activityInfo.packageName;
                PPLogUtil.i("---" + pName);

                for (int i = 0; i < appMarketPkgNames.length; ++i) {
                    if (appMarketPkgNames[i].equals(pName)) {
                        PPLogUtil.i("--hasAnyMarketInstalled.findpkg:" + pName);
                        return pName;
                    }
                }
            }

            PPLogUtil.i("--hasAnyMarketInstalled.end");
        } catch (Exception e) {
            e.printStackTrace();
            PPLogUtil.e(e.getMessage());
        }

        return defaultName;
    }

}
