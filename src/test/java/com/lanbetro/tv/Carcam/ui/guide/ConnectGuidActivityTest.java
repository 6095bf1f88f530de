/*
 * Opens the connection guide with position 1 preselected and checks that the spinner lists every
 * entry of the model array. It then selects positions 0 to 2 in turn and waits for the guide image
 * of each to appear. The image is cleared before each selection, so a drawable left over from the
 * previous page cannot satisfy the wait.
 */
package com.lanbetro.tv.Carcam.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.ui.view.CustomerSpinner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection guide pages through the guide images of the models. */
@RunWith(RobolectricTestRunner.class)
public class ConnectGuidActivityTest {

    @Test
    public void pagesThroughTheModelGuides() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Connect_Guid_Activity.class)
                .putExtra("currentIndex", 1);
        Connect_Guid_Activity activity = Robolectric.buildActivity(Connect_Guid_Activity.class, intent).setup().get();
        CustomerSpinner spinner = (CustomerSpinner) activity.findViewById(R.id.spinner1);
        ImageView guide = (ImageView) activity.findViewById(R.id.img_readme);
        String[] models = activity.getResources().getStringArray(R.array.planets_arry);
        assertEquals(models.length, spinner.getAdapter().getCount());
        assertEquals(1, spinner.getSelectedItemPosition());

        for (int page = 0; page < 3; page++) {
            guide.setImageDrawable(null);
            spinner.setSelection(page);
            // Polls for at most 5 s of wall-clock time. Each round advances the paused main looper
            // by 20 ms and also sleeps 20 ms, so delayed main-thread work runs and other threads
            // get real time. The asserts run even after a timeout, so a missing image is reported
            // there.
            long end = System.currentTimeMillis() + 5000;
            while (guide.getDrawable() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            assertEquals(models[page], ((DeviceInfo) spinner.getSelectedItem()).getObjectName());
            assertNotNull("guide image of " + models[page], guide.getDrawable());
        }
    }
}
