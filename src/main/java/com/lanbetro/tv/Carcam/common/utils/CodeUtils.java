/*
 * Builds QR code bitmaps with zxing. encode turns the text into a matrix of modules, using UTF-8,
 * the given error correction level and a one-module margin; toBitmap paints that matrix black on
 * white. The plain version uses level M and returns null on failure. The logo version uses level
 * H, draws the logo over the centre, and passes encoding errors to the caller.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成 (zxing core)
 */
public class CodeUtils {

    private static final String TAG = "CodeUtils";

    /** 把 text 编成 width x height 的二维码; 失败 (如 text 为空) 时返回 null */
    public static Bitmap createCodeBitmapWithText(String text, int width, int height) {
        try {
            // Covers both the empty-text WriterException raised by encode and the argument errors
            // zxing raises, for example for a negative size.
            return toBitmap(encode(text, width, height, ErrorCorrectionLevel.M));
        } catch (WriterException e) {
            Log.e(TAG, "encode failed", e);
            return null;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "encode failed", e);
            return null;
        }
    }

    /** 把 text 编成二维码并在中间画上 logo (用高容错级别, 使 logo 挡住的部分仍可识别) */
    public static Bitmap cretateCodeImageWithTextAndBitmap(String text, int width, int height, Bitmap logo)
            throws WriterException {
        Bitmap code = toBitmap(encode(text, width, height, ErrorCorrectionLevel.H));
        if (logo == null) {
            return code;
        }
        Canvas canvas = new Canvas(code);
        // The logo is centred at its own size and not scaled: a 400 px code with an 80 px logo
        // gives left = 160. A logo larger than the code is cut off at the edges.
        float left = (code.getWidth() - logo.getWidth()) / 2f;
        float top = (code.getHeight() - logo.getHeight()) / 2f;
        canvas.drawBitmap(logo, left, top, null);
        return code;
    }

    private static BitMatrix encode(String text, int width, int height, ErrorCorrectionLevel level)
            throws WriterException {
        if (text == null || text.length() == 0) {
            throw new WriterException("empty text");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // A margin of 1 keeps a one-module quiet border, narrower than zxing's default of 4.
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        // Uses the matrix size, which can be larger than the requested size when that is too
        // small, so the bitmap always matches the matrix.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row, so (x, y) maps to index y * w + x.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
