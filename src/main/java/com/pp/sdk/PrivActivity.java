/*
 * Shows the privacy policy in two steps. onCreate binds the local raw text at once, then
 * PrivUtil.ReqNet fetches the server's copy and posts it to privHandler, which puts it in place of
 * the local text. The underlined link opens XieYiActivity, and the close image finishes the
 * screen.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

/**
 * The privacy screen: the local privacy text at once, the server's in its place when it comes.
 */
public class PrivActivity extends Activity {
    public static String PRIV_SDK_TYPE = "";
    /** The company index into PrivUtil.priv_domains and the server's file names. */
    public static int COMP_TYPE = 0;
    private TextView descriptionView;

    /**
     * Created on the thread running onCreate, so handleMessage runs on the main thread and may
     * touch descriptionView.
     */
    private final Handler privHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1000 carries text; messages with any other what are ignored.
            if (msg.what == 1000) {
                PrivUtil.bindText(msg.getData().getString(PrivUtil.PRI_MSG), descriptionView);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_priv);
        ((TextView) findViewById(R.id.ad_title)).setText("隐私政策");
        descriptionView = findViewById(R.id.ad_description);
        // Bound before the request goes out, so the local text shows while the server has not
        // answered.
        PrivUtil.bindText(PrivUtil.getRawLocalPriv(this), descriptionView);
        TextView tv = findViewById(R.id.tv_xieyi);
        // Wrapped in <u> so the label is drawn underlined, like a link.
        tv.setText(Html.fromHtml("<u>" + "用户协议" + "</u>"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(PrivActivity.this, XieYiActivity.class));
            }
        });
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Issued last, after descriptionView is set, because the handler writes into that view.
        PrivUtil.ReqNet(privHandler);
    }
}
