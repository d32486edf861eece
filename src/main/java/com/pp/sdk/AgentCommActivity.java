/*
 * Shows a fixed customer-service message on the same layout the privacy screen uses, and closes
 * when the close image is tapped.
 */
package com.pp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pp.sdk.u.R;

/**
 * The customer-service screen, opened by WindPPUtil.showCommAgent.
 */
public class AgentCommActivity extends Activity {

    /**
     * Starts the screen from a with a plain startActivity, so no result ever comes back to the
     * caller.
     */
    public static void popAgent(Activity a) {
        a.startActivity(new Intent(a, AgentCommActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_priv);
        ((TextView) findViewById(R.id.ad_title)).setText("联系客服");
        ((TextView) findViewById(R.id.ad_description)).setText(R.string.agent_comm);
        // The layout's agreement link is hidden because app_priv is shared with PrivActivity,
        // where that link opens the agreement.
        findViewById(R.id.tv_xieyi).setVisibility(View.GONE);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
