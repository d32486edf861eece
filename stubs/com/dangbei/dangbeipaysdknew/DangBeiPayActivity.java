/*
 * Stand-in for the Dangbei pay SDK's pay screen (the billing service can't be had here). It answers
 * at once with the extras that the app reads: back = 0 (unpaid) and Out_trade_no = the "order" extra
 * it was started with. Only a test's own call to setPaidForTest makes it answer paid (back = 1).
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {
    private static int back = 0;

    public static void setPaidForTest(boolean paid) {
        back = paid ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("back", back);
        result.putExtra("Out_trade_no", getIntent().getStringExtra("order"));
        setResult(RESULT_OK, result);
        finish();
    }
}
