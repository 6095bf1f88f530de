/*
 * Tests the language screen's three rows and how a choice survives a restart. Clicking a row is
 * expected to switch the activity's locale, store the choice and restart the app.
 * StringUtil.SetLanguageLocale then reads the stored row and applies its locale to the
 * application's resources. The tests mimic a restart by calling it and then building the screen
 * again.
 */
package com.lanbetro.tv.Carcam.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanguageChooseTest {

    @Test
    public void choosingEnglishChangesTheLocaleAndKeepsItForTheNextStart() {
        activity_language_choose activity = Robolectric.buildActivity(activity_language_choose.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_language);
        assertEquals(3, list.getAdapter().getCount());

        // Row 2 is English, the third entry of the titles in the next test.
        list.performItemClick(null, 2, 2);

        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
        assertNotNull(shadowOf(activity).getNextStartedActivity()); // the app is started again

        // a restart begins with the system locale; the splash screen applies the stored choice
        Configuration conf = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        // The configuration is reset to a different locale so that the check below proves the
        // stored choice was applied, not left over from the click.
        conf.locale = Locale.TRADITIONAL_CHINESE;
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(conf, null);
        // The method returns the stored row index, here 2 for English.
        assertEquals(2, StringUtil.SetLanguageLocale(RuntimeEnvironment.getApplication()));
        assertEquals(Locale.ENGLISH, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }

    @Test
    public void theTextsFollowTheChosenLanguage() {
        String[] titles = {"语言", "語言", "Language"};
        // Row index and titles index match: rows 0, 1 and 2 give simplified Chinese, traditional
        // Chinese and English.
        for (int row = 0; row < titles.length; row++) {
            activity_language_choose activity = Robolectric.buildActivity(activity_language_choose.class).setup().get();
            ((ListView) activity.findViewById(R.id.lv_language)).performItemClick(null, row, row);
            StringUtil.SetLanguageLocale(RuntimeEnvironment.getApplication()); // the restart applies the choice
            activity = Robolectric.buildActivity(activity_language_choose.class).setup().get();
            assertEquals(titles[row], ((TextView) activity.findViewById(R.id.titleTv)).getText().toString());
        }
    }
}
