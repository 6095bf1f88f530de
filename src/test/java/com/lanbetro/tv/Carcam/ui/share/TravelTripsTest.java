/*
 * Runs the travel screen against a local camera started on a temporary folder that holds one GPS
 * file of 80 one-second fixes. Each test starts the camera and marks the app connected in
 * startCamera, and stopCamera undoes both, because the connected flag is static and outlives a
 * test. The list tests build activity_traval, take its first fragment and use tripsLoaded to wait
 * until a refresh has added rows to its list. The adapter test drives LvGspAdapter directly with
 * two trips: one with stored figures, and one whose figures must come from a track kept in
 * preferences.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The travel screen pulls the camera's GPS trips (gpsdatalist), downloads them and lists them with their figures. */
@RunWith(RobolectricTestRunner.class)
public class TravelTripsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startCamera() throws Exception {
        // The file goes in a gps folder under the root the camera is started on; its first line,
        // "#", begins a trip.
        File gps = new File(tmp.getRoot(), "gps");
        gps.mkdirs();
        StringBuilder track = new StringBuilder("#\n");
        for (int i = 0; i < 80; i++) {
            // One line a second from 12:00:00 to 12:01:19 (i = 79 gives minute 1, second 19), each
            // fix 0.0010 minutes further north and east; these lines carry no speed or altitude
            // field.
            track.append(String.format("2024010112%02d%02d,2236.%04d,N,11348.%04d,E\n", i / 60, i % 60, 1000 + i * 10, 2000 + i * 10));
        }
        Files.write(new File(gps, "20240101.dat").toPath(), track.toString().getBytes("UTF-8"));
        CameraStandIn.start(tmp.getRoot());
        // A loopback address, so the app's camera requests reach the local camera.
        VLCApplication.getInstrance().ip = "127.0.0.1";
        Constant.CarRecordContant.bConnected = true;
    }

    @After
    public void stopCamera() {
        // The flag is static and is cleared before the camera stops, so no later test class starts
        // out connected.
        Constant.CarRecordContant.bConnected = false;
        CameraStandIn.stop();
    }

    @Test
    public void refreshListsTheCamerasTrips() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments and their
        // views exist before the test reads them.
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        activity_new_youji notes = tripsLoaded(a);
        // The no-notes tip is hidden once the refresh has listed trips.
        assertTrue(notes.getView().findViewById(R.id.ll_no_notes_tip).getVisibility() != android.view.View.VISIBLE);
    }

    /**
     * Returns the screen's first fragment, but only after its refresh has put more rows into the
     * list than it held before.
     */
    private activity_new_youji tripsLoaded(activity_traval a) throws Exception {
        final activity_new_youji notes = (activity_new_youji) a.fragments.get(0);
        final ListView lv = (ListView) notes.getView().findViewById(R.id.lv_notes);
        // The count includes any header row, so the wait compares with this count rather than with
        // zero.
        final int before = lv.getAdapter().getCount();
        notes.onRefresh();
        // The condition is checked through SquareServer.until while the refresh fetches the trips
        // from the camera.
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() > before;
            }
        });
        return notes;
    }

    @Test
    public void aTripWithoutStoredFiguresShowsTheFiguresOfItsTrack() throws Exception {
        StringBuilder track = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            // Seventy fixes, each ending in '!', each 0.0020 minutes further north than the last,
            // all at 20 knots.
            track.append(String.format("20240103120%03d,2236.%04d,N,11348.2000,E,20.0!", i, 1000 + i * 20));
        }
        // The track is stored under the bare trip's dateRaw, which is the key the adapter uses to
        // find a trip's points.
        new com.lanbetro.tv.Carcam.common.utils.PreferencesUtil(RuntimeEnvironment.getApplication())
                .setString("20240103120000", track.toString());
        NewNotesNodatabase stored = new NewNotesNodatabase();
        stored.setDateRaw("20240101120000");
        stored.setDistance("5.0");
        stored.setTimeConsumeSeconds("3600");
        NewNotesNodatabase bare = new NewNotesNodatabase();
        bare.setDateRaw("20240103120000");
        // The first trip carries a distance and a duration; the second has only its dateRaw.
        LvGspAdapter adapter = new LvGspAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(stored, bare));
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        final View row = adapter.getView(0, null, parent);
        // A stored distance is shown as stored, with "km" appended.
        assertEquals("5.0km", ((TextView) row.findViewById(R.id.tv_kilometers)).getText().toString());
        // the row is recycled for the trip whose figures were never stored: they come from its track
        adapter.getView(1, row, parent);
        // about 233 m north at 20 knots (37.04 km/h)
        SquareServer.until(new Callable<Boolean>() {
            // The track's figures arrive after getView returns, so the row is polled until its
            // distance reads 0.2 km.
            public Boolean call() {
                return ((TextView) row.findViewById(R.id.tv_kilometers)).getText().toString().equals("0.2km");
            }
        });
        // The average is the track's speed converted from knots, 20 × 1.852 = 37.04, shown with
        // "km/h".
        assertEquals("37.04km/h", ((TextView) row.findViewById(R.id.tv_avg)).getText().toString());
    }

    @Test
    public void tappingTheFirstTripOpensIt() throws Exception {
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        ListView lv = (ListView) tripsLoaded(a).getView().findViewById(R.id.lv_notes);
        // the travel screen's list has only its refresh header above the trips
        lv.performItemClick(null, 1, 0);
        // The shadow records the intent started by the click instead of launching the trace
        // screen.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenKeepsOneTripListAndBackClosesIt() throws Exception {
        // recreate() destroys the activity and builds a new one from its saved state, as a
        // configuration change does.
        org.robolectric.android.controller.ActivityController<activity_traval> c =
                Robolectric.buildActivity(activity_traval.class).setup();
        c.recreate();
        activity_traval a = c.get();
        // Exactly one fragment shows that restoring the screen did not add a second trip list
        // beside the restored one.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((activity_new_youji) a.getSupportFragmentManager().findFragmentById(R.id.lv_fragment_container)).type);
        // With nothing on the back stack, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refreshOnlineKeepsTheTripsShown() throws Exception {
        activity_traval a = Robolectric.buildActivity(activity_traval.class).setup().get();
        final activity_new_youji notes = tripsLoaded(a);
        // off the camera's Wi-Fi, a refresh only completes
        Constant.CarRecordContant.bConnected = false;
        // This refresh runs with the connected flag cleared; idling the main looper lets its
        // completion run before the tip is checked.
        notes.onRefresh();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // GONE rather than merely not visible: the trips loaded earlier are still listed.
        assertEquals(android.view.View.GONE, notes.getView().findViewById(R.id.ll_no_notes_tip).getVisibility());
    }
}
