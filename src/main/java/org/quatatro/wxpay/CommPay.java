/*
 * Static helpers bound to the one Activity that setContext stores. getDeviceID, getStorageOpenid,
 * checkSdkPermission and ShowLogingMsg all use that Activity, so calling them before setContext
 * throws NullPointerException. SaveIsHuiyuan and GetIsHuiyuan take their own Activity instead.
 */
package org.quatatro.wxpay;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import com.pp.sdk.PrivUtil;

import java.util.UUID;

/**
 * The device's identity, the VIP mark kept on the device and the consent check that guards every
 * request to the server. setContext must run first (GxPay.DoInit).
 */
public class CommPay {
    public enum D_VERSION {
        DV_DEVICEID
    }

    private static final String DEVICE_ID_KEY = "COMM_DEVICE_ID";
    private static final String OPENID_KEY = "COMM_OPENID";
    private static final String HUIYUAN_KEY = "COMM_HUIYUAN_";
    /**
     * Held statically, so it is whichever activity was passed last.
     */
    private static Activity context;

    public static void setContext(Activity a) {
        context = a;
    }

    /** DV_DEVICEID is the only kind of id, the one getDeviceID gives, so there is nothing to keep. */
    public static void setDeviceVersion(D_VERSION version) {
    }

    /** The system's ANDROID_ID, or else an id made once and kept on the device. */
    public static String getDeviceID() {
        // ANDROID_ID is used whenever it is non-empty; the stored id is only a fallback.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        id = PrivUtil.GetData(context, DEVICE_ID_KEY, "");
        if (id.length() == 0) {
            // The id is 32 hex characters: a UUID's 36-character form without its four hyphens.
            id = UUID.randomUUID().toString().replace("-", "");
            // Saved so that every later call returns the same id.
            PrivUtil.SaveData(context, DEVICE_ID_KEY, id);
        }
        return id;
    }

    public static String getStorageOpenid() {
        return PrivUtil.GetData(context, OPENID_KEY, "");
    }

    /**
     * fix keeps marks apart; for example, fix "A" writes "1" under COMM_HUIYUAN_A.
     */
    public static void SaveIsHuiyuan(Activity a, String fix) {
        PrivUtil.SaveData(a, HUIYUAN_KEY + fix, "1");
    }

    public static boolean GetIsHuiyuan(Activity a, String fix) {
        // A missing key or any value other than "1" reads as false.
        return "1".equals(PrivUtil.GetData(a, HUIYUAN_KEY + fix, ""));
    }

    /** True once the privacy consent is on record; before it the app asks the server nothing. */
    public static boolean checkSdkPermission() {
        return PrivUtil.hasReceivedXieyi(context);
    }

    public static void ShowLogingMsg() {
        Toast.makeText(context, "正在登录…", Toast.LENGTH_SHORT).show();
    }
}
