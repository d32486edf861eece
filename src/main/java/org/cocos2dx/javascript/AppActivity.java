/*
 * Starts the game, records itself in _activity, and calls WindPPUtil.InitUmeng and GxPay.DoInit.
 * It then opens YinsiActivity whenever consent is missing. Pay results return through
 * onActivityResult, and Back goes to WindPPUtil's confirmation dialog.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.PrivUtil;
import com.pp.sdk.WindPPUtil;

import org.cocos2dx.javascript.pay.GxPay;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity that Android launches: the game's screen. It asks for the privacy consent until
 * it is on record, and hands the pay screen's answer to GxPay.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity _activity = null;
    /** The last day (yyyyMMdd, exclusive) of the free period that GxPay.isFree checks. */
    public static int FREETIME = 20200101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        WindPPUtil.InitUmeng(this, "");
        GxPay.DoInit(this);
        // Checked on every launch; once YinsiActivity records consent, later launches skip the
        // popup.
        if (!PrivUtil.hasReceivedXieyi(this)) {
            startActivity(new Intent(this, YinsiActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no intent or no extras are dropped. Request and result codes are not
        // checked, so any result with extras goes to GxPay.
        if (data != null && data.getExtras() != null) {
            GxPay.activityPayBack(data.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the game by itself; only the dialog can.
        WindPPUtil.dialog(this, android.R.drawable.ic_dialog_alert);
    }
}
