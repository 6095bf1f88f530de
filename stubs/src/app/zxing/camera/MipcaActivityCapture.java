// Stand-in for the zxing camera scanner screen (app.zxing.camera.MipcaActivityCapture): no camera here, so it closes at once with RESULT_CANCELED.
package app.zxing.camera;

import android.app.Activity;
import android.os.Bundle;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
