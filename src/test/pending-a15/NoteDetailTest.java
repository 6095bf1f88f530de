// PENDING: stalled (killed after 150 s) once activity_vlook_detail was set up with the note from sharelist; not yet looked into.
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.server.VendorServer;

import static org.junit.Assert.assertEquals;

/** Issue 10, job 3: a like and a comment added on a note's detail screen are kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PreferencesUtil prefs;

    @Before
    public void startServer() throws Exception {
        VendorServer.start(new File("stubs/server-data"), tmp.newFolder("store"));
        prefs = SquareServer.login("13900000003", "Walker");
    }

    @After
    public void stopServer() {
        VendorServer.stop();
    }

    @Test
    public void likeAndCommentAreKept() throws Exception {
        SquareServer.call("http://api.example/app/sharesub", "uid", prefs.getString("userid", ""), "desc", "Coast road",
                "url", "http://files.example/a.jpg", "thumb", "http://files.example/a.jpg", "cid", "2", "type", "image");
        JSONObject first = SquareServer.call("http://api.vendor.example/app/sharelist?cid=2&p=1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        SquareEntity note = JSON.parseObject(first.toString(), SquareEntity.class);
        activity_vlook_detail a = Robolectric.buildActivity(activity_vlook_detail.class,
                new Intent().putExtra("object", note)).setup().get();
        a.findViewById(R.id.goZanBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("点赞成功");
            }
        });
        ((EditText) a.findViewById(R.id.commentEdt)).setText("Lovely view");
        a.findViewById(R.id.commentSendBtn).performClick();
        SquareServer.until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("评论成功");
            }
        });
        JSONObject info = SquareServer.call("http://api.vendor.example/app/shareinfo?tk=" + prefs.getToken()
                + "&sid=" + note.getId()).getJSONObject("data");
        assertEquals(1, info.getInt("islike"));
        assertEquals("Lovely view", info.getJSONArray("comment").getJSONObject(0).getString("content"));
    }
}
