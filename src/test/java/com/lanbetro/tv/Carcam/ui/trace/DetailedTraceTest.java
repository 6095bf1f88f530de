/*
 * Checks the trip detail screen, from raw GPS lines through to the figures and chart it shows.
 * gpsFile writes a camera GPS file whose first half minute is at rest and whose altitude rises.
 * load joins its lines and stores the trip in NotesDataHelper through
 * GpsUtils.newProcessYIduanLuCheng. open then starts activity_detailed_trace with the trip's
 * dateRaw, distance and duration as extras, and gives its background work about 3 s. Two further
 * tests check the database upgrade from version 4 and the trace built by
 * GpsUtils.GetGaoDeLatLngList.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataBaseImpl;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailedTraceTest {

    private static File gpsFile(int seconds) throws Exception {
        // -1 matches no line index, so every line gets an altitude.
        return gpsFile(seconds, -1);
    }

    /** A camera GPS file: "#" starts a trip, then one line per second: time,lat,N/S,lon,E/W,knots,altitude; the line at noAltitudeAt has no altitude. */
    private static File gpsFile(int seconds, int noAltitudeAt) throws Exception {
        // Each call overwrites the same cache file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "20240101.dat");
        FileWriter w = new FileWriter(f);
        w.write("#\n");
        for (int i = 0; i < seconds; i++) {
            int mm = i / 60, ss = i % 60;
            String knots = i < 30 ? "0.0" : "10.0";
            String altitude = i == noAltitudeAt ? "" : "," + (100 + i);
            // Times run upward from 08:00:00, with minute i / 60 and second i % 60.
            w.write(String.format("202401010%d%02d%02d,3112.%04d,N,12130.0000,E,%s%s\n", 8, mm, ss, i * 10, knots, altitude));
        }
        w.close();
        return f;
    }

    /** Joins the file's lines of one trip with '!', as the app does when it reads a GPS file, and stores the trip. */
    private static NotesDataHelper load(File f) throws Exception {
        NotesDataHelper db = new NotesDataHelper(RuntimeEnvironment.getApplication());
        StringBuilder trip = new StringBuilder();
        BufferedReader in = new BufferedReader(new FileReader(f));
        String line;
        while ((line = in.readLine()) != null) {
            // "#" lines only mark where a trip starts and carry no fix.
            if (line.equals("#")) {
                continue;
            }
            // The '!' goes only between lines, so the string has none at either end.
            trip.append(trip.length() == 0 ? line : "!" + line);
        }
        in.close();
        GpsUtils.newProcessYIduanLuCheng(new PreferencesUtil(RuntimeEnvironment.getApplication()), trip, db);
        return db;
    }

    private static activity_detailed_trace open(String dateRaw, String km, String seconds) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), activity_detailed_trace.class);
        i.putExtra("date", "2024-01-01");
        i.putExtra("dateRaw", dateRaw);
        i.putExtra("kiloMeters", km);
        i.putExtra("TimeConsumeSeconds", seconds);
        activity_detailed_trace a = Robolectric.buildActivity(activity_detailed_trace.class, i).setup().get();
        // 30 rounds of 100 ms, about 3 s, idling the main looper so results posted by background
        // work reach the views.
        for (int n = 0; n < 30; n++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    private static String text(activity_detailed_trace a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDistanceTimeSpeedAndChartOfTheTrip() throws Exception {
        NotesDataHelper db = load(gpsFile(120));
        List<NewNotesNodatabase> trips = db.getData();
        assertEquals(1, trips.size());
        NewNotesNodatabase trip = trips.get(0);
        // The trip is named by the time of its first line, 08:00:00.
        assertEquals("20240101080000", trip.getDateRaw());
        assertEquals("118", trip.getTimeConsumeSeconds());   // the last line of a trip is left out as possibly incomplete
        assertNotNull(db.getBytePathByDateRaw(trip.getDateRaw()));

        activity_detailed_trace a = open(trip.getDateRaw(), "1.5", trip.getTimeConsumeSeconds());

        // The distance extra "1.5" is shown with two decimals.
        assertEquals("1.50km", text(a, R.id.table_licheng));
        assertEquals(GpsUtils.getSpeed(true, trip.getTimeConsumeSeconds(), "1.5"), text(a, R.id.table_average_speed));
        assertEquals("00:02:00", text(a, R.id.total_time));
        assertEquals("2024-01-01 08:00:00", text(a, R.id.start_time));
        // The trip ends at the time of the file's last line, i = 119, which is 1 minute 59
        // seconds.
        assertEquals("2024-01-01 08:01:59", text(a, R.id.complete_time));
        // The 30 seconds at 0 knots count as rest, and the 90 seconds at 10 knots as driving.
        assertEquals("00:00:30", text(a, R.id.relax_time));
        assertEquals("00:01:30", text(a, R.id.drivie_time));
        // 10 knots × 1.852 = 18.52 km/h.
        assertEquals("18.52km/h", text(a, R.id.table_highest_speed));
        // The last line's altitude, 100 + 119 = 219.
        assertEquals("219.0m", text(a, R.id.table_max_altitude));

        LineData chart = ((LineChart) a.findViewById(R.id.chart1)).getData();
        assertNotNull(chart);
        assertEquals(2, chart.getXVals().size());          // one point a minute
        assertEquals(2, chart.getDataSetCount());           // speed and altitude
        // The left axis tops out 5 above the highest speed.
        assertEquals(5f + 18.52f, ((LineChart) a.findViewById(R.id.chart1)).getAxisLeft().getAxisMaxValue(), 0.01f);
    }

    @Test
    public void aLineWithoutAltitudeCountsNoClimbFromZero() throws Exception {
        NewNotesNodatabase trip = load(gpsFile(120, 60)).getData().get(0);
        // The climbs are 159 − 100 = 59 m and 219 − 161 = 58 m, which gives 117 m.
        activity_detailed_trace a = open(trip.getDateRaw(), "1.5", trip.getTimeConsumeSeconds());
        // 100 to 159 m, no altitude, then 161 to 219 m: the climb around the gap is left out
        assertEquals("117.0m", text(a, R.id.table_plus_altitude));
    }

    @Test
    public void aGpsFileWithNoPointsStoresNoTripAndLeavesTheTableEmpty() throws Exception {
        // With 0 lines the file holds only "#", so the trip string is empty.
        NotesDataHelper db = load(gpsFile(0));
        assertTrue(db.getData().isEmpty());

        // The extras for distance and duration are null, and this dateRaw has no stored trip.
        activity_detailed_trace a = open("20240101080000", null, null);
        assertEquals("", text(a, R.id.total_time));
        // With no trip, the chart is left without data.
        assertEquals(null, ((LineChart) a.findViewById(R.id.chart1)).getData());
    }

    @Test
    public void aTripDatabaseThatHasEveryColumnOpensAfterAnUpgrade() throws Exception {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("NotesDB.db");
        path.getParentFile().mkdirs();
        // The database is created with the current schema and marked as version 4, so opening it
        // through the helper starts an upgrade from 4.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        new NotesDataBaseImpl(RuntimeEnvironment.getApplication()).onCreate(old); // version 4 already had every column
        old.setVersion(4);
        old.close();
        // The upgrade runs here; it must not fail on columns that already exist, and it leaves the
        // database at version 5.
        SQLiteDatabase db = new NotesDataBaseImpl(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(5, db.getVersion());
        db.close();
    }

    @Test
    public void aLineWithoutAFixAddsNoEmptyPointToTheTrace() throws Exception {
        // The first line has an empty latitude and longitude, so it has no fix.
        StringBuilder trip = new StringBuilder("20240101080000,,N,,E,0.0,100");
        for (int i = 1; i < 15; i++) {
            // Fourteen fixed lines follow, seconds 1 to 14, at 10 knots.
            trip.append(String.format("!2024010108%04d,3112.%04d,N,12130.0000,E,10.0,100", i, i * 10));
        }
        GpsBeanSave trace = GpsUtils.GetGaoDeLatLngList(trip.toString().getBytes(), true, true);
        // The fourteen fixed lines give two points here, and the first is not null, so the line
        // without a fix added no empty point at the front.
        assertEquals(2, trace.latLngs.size());
        assertNotNull(trace.latLngs.get(0));
    }
}
