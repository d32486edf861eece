/*
 * Activity that shows the user service agreement. It first binds locally bundled text, then either
 * reuses the text downloaded earlier in this process or starts ReqNet. ReqNet fetches on an
 * AsyncTask and posts the decoded text to the static xieyiHandler, which caches it and rebinds the
 * static descriptionView. The static helpers also record whether the agreement was accepted,
 * through PrivUtil storage under stsKey, with receiveXieYi as an in-memory shortcut.
 */
package com.pp.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pp.sdk.u.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XieYiActivity extends Activity {
    /**
     * Static so xieyiHandler can reach them. Each onCreate replaces them with the newest
     * activity's views.
     */
    private static ImageView closeImage;
    private static TextView descriptionView;
    /**
     * Downloaded text kept for the process lifetime. onCreate reuses it only when it is over 100
     * characters.
     */
    private static String cachedXieyi = "";
    private static String messageKey = "XieYi_MSG";
    private static String stsKey = "YONGHU_XieYi_STS";
    public static boolean receiveXieYi=false;

    /**
     * Code 1000 carries the text under messageKey. It is stored in cachedXieyi and bound to
     * whatever descriptionView currently is.
     */
    private static Handler xieyiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1000){
                cachedXieyi=msg.getData().getString(messageKey);
                PrivUtil.bindText(cachedXieyi,descriptionView);
            }
        }
    };

    public static void ReqNet(final Handler handler) {
        // The domain comes from PrivUtil.priv_domains indexed by PrivActivity.COMP_TYPE, and the
        // same COMP_TYPE is also in the file name.
        ReqNet(handler, PrivUtil.priv_domains[PrivActivity.COMP_TYPE] + "/songpriv/privapi/htmxieyi_" + PrivActivity.COMP_TYPE + ".txt", messageKey);
    }

    /** Fetches url by the rules above and posts the text under key (PrivUtil.ReqNet too). */
    static void ReqNet(final Handler handler, final String url, final String key) {
        // Runs off the UI thread. A reply of 100 characters or fewer, including the "" returned on
        // failure, is only logged and nothing is posted. A longer reply is URL-decoded as UTF-8
        // and sent as code 1000 under key. A decoding error is logged and also posts nothing.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                String newstr = XieYiActivity.requestXieYiText(url);
                if (newstr.length() > 100) {
                    try {
                        newstr = URLDecoder.decode(newstr, "utf-8");
                        Message msg = handler.obtainMessage();
                        msg.what = 1000;
                        Bundle b = new Bundle();
                        b.putString(key, newstr);
                        msg.setData(b);
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PPLogUtil.e(e.toString());
                    }
                } else {
                    PPLogUtil.i("RequestNetPriv too shot .newstr=" + newstr);
                }

                return true;
            }

            // The result is ignored. Delivery happens only through the message sent from
            // doInBackground.
            protected void onPostExecute(Boolean value) {
                value.booleanValue();
            }
        }.execute(new Void[0]);
    }

    /**
     * Plain GET that logs each response header and returns the body. It returns "" on any
     * exception, and the reader is closed in finally on both paths.
     */
    private static String requestXieYiText(String url) {
        BufferedReader in = null;
        String result = "";
        PPLogUtil.i("RequestNetYHXYPriv url=" + url);

        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("Accept-Charset", "gbk");
            conn.setRequestProperty("contentType", "gbk");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.connect();
            Map<String, List<String>> map = conn.getHeaderFields();
            Iterator<String> headerIterator = map.keySet().iterator();

            while (headerIterator.hasNext()) {
                String header = headerIterator.next();
                PPLogUtil.i(header + "---->" + map.get(header));
            }

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;
            // Lines are appended with no separator, so a body of "a" and "b" on two lines comes
            // back as "ab".
            for (line = ""; (line = in.readLine()) != null; result = result + line) {
            }

            PPLogUtil.i("RequestNetYHXYPriv ret=" + result + "|");
            return result;
        } catch (Exception e) {
            PPLogUtil.i("发送GET请求出现异常！" + e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return "";
    }
    /**
     * True at once if the flag was set in memory. Otherwise only a stored value of exactly "1"
     * counts, and it also sets the flag. A missing value reads as "" and gives false.
     */
    public static boolean getYH_XY_sts(Activity a) {
        PPLogUtil.i("getYH_XY_sts receiveXieYi:"+receiveXieYi+"|");
        if (receiveXieYi) {
            return true;
        }
        String out=PrivUtil.GetData(a, stsKey, "");
        try {
            PPLogUtil.i("getYH_XY_sts ret:" + out + "|");
            if (out != null && "1".equals(out)) {
                receiveXieYi = true;
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any sts is persisted, but only "1" sets the flag. Saving "0" later does not clear it, so
     * getYH_XY_sts stays true until the process ends.
     */
    public static void saveYH_Xieyi(Activity a,String sts){
        if (sts != null && "1".equals(sts)) {
            receiveXieYi=true;
        }
        PrivUtil.SaveData(a,stsKey,sts);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Shows the bundled text first, so something is visible before any download, and hides the
     * agreement link view if the layout has one.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_priv);
        TextView adTitle = findViewById(R.id.ad_title);
        adTitle.setText("用户服务协议");
        descriptionView = findViewById(R.id.ad_description);
        PrivUtil.bindText(PrivUtil.getRawLocalXieyi(XieYiActivity.this), descriptionView);
        TextView yonghuxy_view = findViewById(R.id.tv_xieyi);
        if (yonghuxy_view != null) {
            yonghuxy_view.setVisibility(View.GONE);
        }

        closeImage = findViewById(R.id.img_close);

        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                XieYiActivity.this.finish();
            }
        });
        // Same 100-character threshold as ReqNet, so a cached reply that passed there is reused
        // without a new request.
        if(cachedXieyi!=null&&cachedXieyi.length()>100){
            PPLogUtil.i("RequestNetPriv newstr is ready.");
            PrivUtil.bindText(cachedXieyi, descriptionView);

        }else{
            ReqNet(xieyiHandler);
        }

    }
}
