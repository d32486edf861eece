/*
 * Renders a string as a square QR bitmap with ZXing by copying each cell of the BitMatrix into an
 * ARGB pixel array.
 */
package org.quatatro.wxpay;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeUtils {

    /**
     * A size x size bitmap of content's QR code, black on white; cutBorder drops the white border.
     * Null when content can't be encoded.
     */
    public static Bitmap createQRCode(String content, int size, boolean cutBorder) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text, such as the app's Chinese strings, encode correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (cutBorder) {
            // ZXing otherwise leaves a quiet zone of 4 modules; margin 0 lets the code fill the
            // bitmap.
            hints.put(EncodeHintType.MARGIN, 0);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major order: pixel (x, y) sits at y * size + x; with size 200, (3, 1) lands at
            // index 203.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Only WriterException maps to null; other exceptions from encode reach the caller.
            return null;
        }
    }
}
