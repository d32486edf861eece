/*
 * Drives QrActivity under Robolectric. InitQr gives it the text to encode and a Handler to answer
 * on; then the screen is opened, and the bitmap in its ImageView is decoded back with ZXing to
 * check the code. The handler stores each message's what value in answers, so a test sees which
 * result the screen sent and how many times. Leaving the screen goes through an AlertDialog titled
 * 支付信息, whose buttons choose the answer.
 */
package org.quatatro.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.touch.dbsdk2107.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> answers = new ArrayList<>();
    /**
     * Bound to the main looper, so messages land only when the looper runs, which choose() makes
     * happen. Returning add's true marks each message handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what));

    private QrActivity open(String text) throws Exception {
        AppActivity app = AppHarness.start();
        shadowOf(app).clearNextStartedActivities();
        // Set before the screen starts, so the screen is created with this text and handler.
        QrActivity.InitQr(text, handler);
        app.startActivity(new android.content.Intent(app, QrActivity.class));
        return AppHarness.follow(QrActivity.class);
    }

    private static void choose(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest dialog is the pay-info one, so clicking a button of some other
        // dialog fails the test.
        assertEquals("支付信息", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Delivers the handler message and the finish that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String decode(QrActivity screen) throws Exception {
        Bitmap bmp = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // Copies the ARGB pixels row by row; the stride equals the width, so the rows are packed.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        // The screen is expected to draw the code at 300 pixels wide.
        assertEquals(300, bmp.getWidth());
        // ZXing's decode throws if it finds no code, so a blank or broken image fails here.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void showsTheCodeAndPaidAnswersOk() throws Exception {
        String text = "https://api.example/pay?order=42";
        QrActivity screen = open(text);
        assertEquals(text, decode(screen));
        assertEquals(QrActivity.msg_page, ((TextView) screen.findViewById(R.id.tv_msgqr)).getText().toString());

        // The home button opens the same pay-info dialog that back does. The positive button means
        // paid: exactly one QR_PAY_OK, then the screen finishes.
        screen.findViewById(R.id.btnhome).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(QrActivity.QR_PAY_OK), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backThenGiveUpAnswersCancel() throws Exception {
        QrActivity screen = open("order-7");
        screen.onBackPressed();
        // The negative button means giving up: exactly one QR_PAY_CANCLE.
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(QrActivity.QR_PAY_CANCLE), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restoredInANewProcessKeepsTheCodeAndCloses() throws Exception {
        ActivityController<QrActivity> before = Robolectric.buildActivity(QrActivity.class);
        QrActivity.InitQr("order-9", handler);
        before.setup();
        Bundle saved = new Bundle();
        // The state is saved while the statics still hold "order-9" and this test's handler.
        before.saveInstanceState(saved);
        QrActivity.InitQr("", null); // the new process starts with the statics' first values

        // The statics now hold "", so decoding "order-9" shows the text was restored from the
        // bundle.
        QrActivity screen = Robolectric.buildActivity(QrActivity.class).setup(saved).get();
        assertEquals("order-9", decode(screen));
        screen.onBackPressed();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // The handler was cleared to null, so nothing reaches this test's handler even though the
        // screen still closes.
        assertEquals(List.of(), answers);
    }
}
