/*
 * Starts the sex-type chooser with a current value of "2" in its intent, clicks a list row, and
 * checks the result the activity hands back: the RESULT_OK code, the row's server value and its
 * display label.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lanbetro.tv.Carcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SexTypeTest {

    @Test
    public void choosingARowReturnsItsServerValue() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), activity_sex_type.class).putExtra("sexType", "2");
        activity_sex_type activity = Robolectric.buildActivity(activity_sex_type.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);

        // With a null view, position 1 and id 1, this clicks the second row; the activity has to
        // build its result from the position alone.
        list.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The row at position 1 maps to server value "1". The same row also returns its label
        // under "sexTypeString".
        assertEquals("1", result.getStringExtra("sexType"));
        assertEquals("男", result.getStringExtra("sexTypeString"));
    }
}
