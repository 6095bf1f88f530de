/*
 * Calls the offline map screen's onClick handlers directly and checks which layouts each one
 * shows. The downloaded tab hides the search bar and the city list and shows the local maps. The
 * city-list tab brings both back. A search swaps the city list for the result list until the field
 * is cleared. Views inside the pager are looked up from the pager view.
 */
package com.lanbetro.tv.Carcam.ui.offmap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.lanbetro.tv.Carcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OffMapActivityTest {

    /**
     * Throws a NullPointerException when the id is not under root, which fails the test.
     */
    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void switchesBetweenCityListDownloadsAndSearch() {
        OffMapActivity screen = Robolectric.buildActivity(OffMapActivity.class).setup().get();
        View pager = screen.findViewById(R.id.viewpager);

        // the layout's onClick handlers: "Downloaded" tab, then back to the city list
        screen.seltwo(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, visibility(screen.getWindow().getDecorView(), R.id.searchLy));
        assertEquals(View.VISIBLE, visibility(pager, R.id.localmap_layout));
        assertEquals(View.GONE, visibility(pager, R.id.expandList));

        screen.selone(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(screen.getWindow().getDecorView(), R.id.searchLy));
        assertEquals(View.VISIBLE, visibility(pager, R.id.expandList));

        // a search replaces the city list by the result list; clearing the field brings it back
        EditText city = (EditText) screen.findViewById(R.id.city);
        city.setText("Nowhere");
        screen.search(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, visibility(pager, R.id.expandList));
        assertEquals(View.VISIBLE, visibility(pager, R.id.searchlist_layout));
        // Clearing the text, without any call to search, must restore the city list.
        city.setText("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(pager, R.id.expandList));
    }
}
