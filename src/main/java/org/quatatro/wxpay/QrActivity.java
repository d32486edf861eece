/*
 * Shows a QR code built from text passed in through static state, then asks the user whether the
 * payment finished and reports the answer to the caller's Handler. InitQr stores the text and
 * handler before launch, and onCreate renders the code. The home button and the back key both open
 * the same dialog, whose buttons post QR_PAY_OK or QR_PAY_CANCLE and close the screen. The text
 * survives recreation through the saved bundle.
 */
package org.quatatro.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.touch.dbsdk2107.R;

public class QrActivity extends Activity {

    public static final int QR_PAY_OK = 6001;
    public static final int QR_PAY_CANCLE = 6002;

    /**
     * Static so InitQr can set it before any instance exists; it is shared by all instances, so a
     * later InitQr call changes who an already open screen reports to.
     */
    private  static  Handler  resultHandler;
    private ImageView qrImage;
    private static String qrContent = "";


    private AlertDialog.Builder payDialog = null;

    public static String msg_page="微信扫描二维码支付，扫码支付完成后请按返回键退出。         如有遇到问题，在APP首页右下角联系客服！";
    public static String msg_tip="未支付请点击[放弃支付]，已支付请点击]支付完成]。遇到问题请在APP首页右下角联系客服！";

    // Must be called before starting the activity; the handler receives QR_PAY_OK or QR_PAY_CANCLE.
    // A screen restored in a new process keeps the text, but has no handler to answer.
    public static void InitQr(String text, Handler handler)
    {
        qrContent = text;
        resultHandler = handler;
    }

    private void showQrCode()
    {
        // Encodes whatever qrContent holds right now, so InitQr must have run, or the bundle must
        // have been restored, before this point.
        Bitmap  bmp = QRCodeUtils.createQRCode(qrContent, 300, false);
        qrImage.setImageBitmap(bmp);
        ImageView im = findViewById(R.id.btnhome);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayDialog();
            }
        });
    }

    private void showPayDialog()
    {
        // The builder is made once per activity and reused, but each call creates and shows a new
        // dialog, so repeated presses can stack several dialogs.
        if (payDialog == null)
        {
            payDialog = new AlertDialog.Builder(this);
            payDialog.setTitle("支付信息");
            payDialog.setMessage(msg_tip);
            payDialog.setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Without a handler the answer is dropped, but the screen still finishes.
                    if (resultHandler != null) {
                        Message msg= resultHandler.obtainMessage();
                        msg.what = QR_PAY_OK;
                        msg.sendToTarget();
                    }
                    dialogInterface.dismiss();
                    finish();
                }
            });

            payDialog.setNegativeButton("放弃支付", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (resultHandler != null) {
                        Message msg= resultHandler.obtainMessage();
                        msg.what = QR_PAY_CANCLE;
                        msg.sendToTarget();
                    }
                    dialogInterface.dismiss();
                    finish();
                }
            });
        }

        payDialog.create().show();

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only a dialog button calls finish.
        showPayDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before showQrCode so a recreated screen encodes the same text; the current
            // static value is the fallback when the key is absent.
            qrContent = savedInstanceState.getString("qrContent", qrContent);
        }
        setContentView(R.layout.pay_qr);
        qrImage = findViewById(R.id.img_qr);
        TextView tv = findViewById(R.id.tv_msgqr);
        tv.setText(msg_page);
        showQrCode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("qrContent", qrContent);
    }
}
