package com.lanbetro.tv.Carcam.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebTest {

    @Test
    public void showsTheUrlItIsGiven() {
        String url = "http://127.0.0.1:9/ad/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_web.class)
                .putExtra("url", url).putExtra("type", 3);
        activity_web activity = Robolectric.buildActivity(activity_web.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(url, ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
