/*
 * Stores a user id in preferences and opens MyCodeActivity. It then decodes the bitmap in its
 * code_img ImageView with ZXing's QR reader and checks that it encodes exactly that id. Native
 * graphics mode is used so the bitmap holds real drawn pixels to decode.
 */
package com.lanbetro.tv.Carcam.ui.zcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCodeActivityTest {

    @Test
    public void showsAQrCodeOfTheUserId() throws Exception {
        // The id is stored before the activity is built, so it is present when the screen reads
        // it.
        new PreferencesUtil(RuntimeEnvironment.getApplication()).setString("userid", "1042");

        MyCodeActivity activity = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        // Drains posted work so the image is in place before it is read.
        ShadowLooper.idleMainLooper();

        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with stride w into the array that RGBLuminanceSource
        // takes.
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer turns luminance into black and white, and decode throws
        // NotFoundException when no code is found.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("1042", text);
    }
}
