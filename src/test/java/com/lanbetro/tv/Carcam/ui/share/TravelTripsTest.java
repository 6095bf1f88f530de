/*
 * Checks the travel screen's trip list against CameraStandIn serving a folder of GPS data.
 * startCamera writes one track file, starts the camera, points VLCApplication's ip at loopback and
 * sets the static connected flag; stopCamera clears the flag and stops the camera. tripsLoaded
 * takes the first fragment, calls onRefresh and waits until the list's adapter count grows. The
 * three tests build on it: trips are listed, tapping the first trip opens activity_detailed_trace,
 * and a refresh with the flag cleared keeps the no-notes tip hidden.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The travel screen pulls the camera's GPS trips (gpsdatalist), downloads them and lists them. */
@RunWith(RobolectricTestRunner.class)
public class TravelTripsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startCamera() throws Exception {
        File gps = new File(tmp.getRoot(), "gps");
        gps.mkdirs();
        // A "#" line, then 80 lines of time, latitude, N, longitude, E; for i = 75 the two time
        // fields are 01 and 15 (75/60, 75%60) and the latitude fraction is 1000 + 750 = 1750.
        StringBuilder track = new StringBuilder("#\n");
        for (int i = 0; i < 80; i++) {
            track.append(String.format("2024010112%02d%02d,2236.%04d,N,11348.%04d,E\n", i / 60, i % 60, 1000 + i * 10, 2000 + i * 10));
        }
        Files.write(new File(gps, "20240101.dat").toPath(), track.toString().getBytes("UTF-8"));
        CameraStandIn.start(tmp.getRoot());
        VLCApplication.getInstrance().ip = "127.0.0.1";
        // bConnected is static, so stopCamera clears it again to keep later tests from seeing a
        // connected camera.
        Constant.CarRecordContant.bConnected = true;
    }

    @After
    public void stopCamera() {
        Constant.CarRecordContant.bConnected = false;
        CameraStandIn.stop();
    }

    @Test
    public void refreshListsTheCamerasTrips() throws Exception {
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        activity_new_youji notes = tripsLoaded(a);
        assertTrue(notes.getView().findViewById(R.id.ll_no_notes_tip).getVisibility() != android.view.View.VISIBLE);
    }

    private activity_new_youji tripsLoaded(activity_traval a) throws Exception {
        final activity_new_youji notes = (activity_new_youji) a.fragments.get(0);
        final ListView lv = (ListView) notes.getView().findViewById(R.id.lv_notes);
        // The count before the refresh includes the refresh header row, so the wait checks for
        // growth, not for a fixed number.
        final int before = lv.getAdapter().getCount();
        notes.onRefresh();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > before;
            }
        });
        return notes;
    }

    @Test
    public void tappingTheFirstTripOpensIt() throws Exception {
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        ListView lv = (ListView) tripsLoaded(a).getView().findViewById(R.id.lv_notes);
        // the travel screen's list has only its refresh header above the trips
        lv.performItemClick(null, 1, 0);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refreshOnlineKeepsTheTripsShown() throws Exception {
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        final activity_new_youji notes = tripsLoaded(a);
        // off the camera's Wi-Fi, a refresh only completes
        Constant.CarRecordContant.bConnected = false;
        notes.onRefresh();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.GONE, notes.getView().findViewById(R.id.ll_no_notes_tip).getVisibility());
    }
}
