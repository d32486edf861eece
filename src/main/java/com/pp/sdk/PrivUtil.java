/*
 * Keeps the privacy consent in the "pp_sdk" preferences and loads the texts of the privacy and
 * agreement screens. Local texts come from raw resources, and server texts go through
 * XieYiActivity.ReqNet. Consent is stored as the string "1" or "0"; any other value, including
 * none, counts as not given. CommPay stores the device id and VIP marks in this same file.
 */
package com.pp.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import com.pp.sdk.u.R;

import org.quatatro.wxpay.Util;

/**
 * The privacy consent and the texts of the privacy and agreement screens. Values are kept in the
 * app's SharedPreferences.
 */
public class PrivUtil {
    /** The web server's base by company index (PrivActivity.COMP_TYPE). */
    public static String[] priv_domains = new String[]{"https://api.example"};
    /** The bundle key of the text that ReqNet posts. */
    public static final String PRI_MSG = "PRI_MSG";
    private static final String PREFS = "pp_sdk";
    private static final String consentKey = "PRIV_XieYi_STS";

    public static String GetData(Context a, String key, String defValue) {
        return a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void SaveData(Context a, String key, String value) {
        // apply makes the new value visible to the next GetData at once, while the write to disk
        // happens in the background.
        a.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void receiveXieyi(Context a) {
        SaveData(a, consentKey, "1");
    }

    public static void rejectXieyi(Context a) {
        // Stores "0" rather than removing the key; hasReceivedXieyi reads false either way.
        SaveData(a, consentKey, "0");
    }

    /** True once the privacy consent is on record. */
    public static boolean hasReceivedXieyi(Context a) {
        return "1".equals(GetData(a, consentKey, ""));
    }

    public static String getRawLocalPriv(Context c) {
        return readRaw(c, R.raw.local_priv);
    }

    public static String getRawLocalXieyi(Context c) {
        return readRaw(c, R.raw.local_xieyi);
    }

    /**
     * Decodes the resource as UTF-8. Any failure is logged and yields "", so the screen shows
     * blank text rather than crashing.
     */
    private static String readRaw(Context c, int id) {
        try {
            return new String(Util.readAll(c.getResources().openRawResource(id)), "UTF-8");
        } catch (Exception e) {
            PPLogUtil.e("PrivUtil.readRaw:", e.getMessage());
            return "";
        }
    }

    /** The server's texts are HTML, so the text is shown as HTML. */
    public static void bindText(String text, TextView view) {
        view.setText(Html.fromHtml(text));
    }

    /** Fetches the privacy text as XieYiActivity.ReqNet fetches the agreement: message 1000, text under PRI_MSG. */
    public static void ReqNet(Handler handler) {
        // For example, with COMP_TYPE 0 the URL is priv_domains[0] +
        // "/songpriv/privapi/htmpriv_0.txt". COMP_TYPE must be a valid index into priv_domains.
        XieYiActivity.ReqNet(handler, priv_domains[PrivActivity.COMP_TYPE] + "/songpriv/privapi/htmpriv_" + PrivActivity.COMP_TYPE + ".txt", PRI_MSG);
    }
}
