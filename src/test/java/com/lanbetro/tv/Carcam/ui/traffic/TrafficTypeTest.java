package com.lanbetro.tv.Carcam.ui.traffic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficTypeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The store is a new temporary directory on each class run.
        VendorServer.start(new File("stubs/server-data"), Files.createTempDirectory("vendor-store").toFile());
    }

    @AfterClass
    public static void stopServer() {
        VendorServer.stop();
    }

    @Test
    public void violationTypesComeFromTheServerAndTheChosenOneIsReturned() throws Exception {
        // The intent asks for type list 1 with "2" preselected, which should show as the isSel
        // flag on the second entry.
        Intent start = new Intent().putExtra("type", 1).putExtra("trafficType", "2");
        ActivityController<Traffic_Type_Activity> c = Robolectric.buildActivity(Traffic_Type_Activity.class, start).setup();
        Activity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds, wait
        // for the server's types to fill the list.
        for (int i = 0; i < 1000 && list.getAdapter().getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((Traffic_Type_Activity) a).typeStrings.get(1).isSel);
        // Tapping position 2 finishes the activity, and the result carries the third type's code
        // "3" and its name.
        list.performItemClick(null, 2, 2);
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("3", result.getStringExtra("trafficType"));
        assertEquals("Illegal parking", result.getStringExtra("trafficName"));
    }
}
