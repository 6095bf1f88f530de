/*
 * Checks the device tab, which pages through camera models and shows whether the camera is
 * connected. The tab is shown in a bare activity, and its bindService receives a TCPCommService
 * binder. Offline cases use one that was never created. The connected case uses a created one that
 * reaches CameraStandIn over loopback and learns the model name. The vendor case fills the model
 * list through MeHomeService and VendorServer, then checks it on a second start. Static app state
 * such as bConnected, nCurItem and mDeviceData is set by the tests, and tearDown stops services,
 * servers and the socket.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.view.CustomerSpinner;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.videolan.libvlc.VLCApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.camera.CameraStandIn;
import standin.server.VendorServer;

/** Tab 0 shows the camera models and whether the camera is connected. */
@RunWith(RobolectricTestRunner.class)
public class TabRecordDeviceTest {

    static {
        System.setProperty("carcam.camera.ip", "127.0.0.1");
    }

    @Before
    public void pointAtTheCameraStandIn() {
        // Runs before each test, so the app object's camera address is loopback whatever an
        // earlier test left there.
        VLCApplication.getInstrance().ip = "127.0.0.1";
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The camera link service a test started; stopped after it so its thread does not outlive the test. */
    private ServiceController<TCPCommService> link;

    /** The home service a test started (MainActivity starts it); destroyed after the test. */
    private ServiceController<MeHomeService> home;

    @After
    public void tearDown() throws Exception {
        if (home != null) {
            home.destroy();
        }
        VendorServer.stop();
        if (link != null) {
            // The home service and VendorServer are stopped first. Then the link is destroyed and
            // the test waits up to three seconds for SocketEx to drop its socket, so the next test
            // does not inherit a live connection.
            link.destroy();
            // its state thread closes the socket once it sees the stop flag
            long end = System.currentTimeMillis() + 3000;
            while (com.lanbetro.tv.Carcam.framework.net.tcp.SocketEx.getInstance().getSocket() != null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        }
        CameraStandIn.stop();
        Constant.CarRecordContant.bConnected = false;
    }

    private TabRecordDevice show() {
        // A plain FragmentActivity is enough to host the tab. Idling after commitNow runs the work
        // the tab posts while it starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabRecordDevice tab = new TabRecordDevice();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        return tab;
    }

    @Test
    public void offlineShowsTheModelsAndTheOfflineState() {
        Constant.CarRecordContant.bConnected = false;
        Application app = RuntimeEnvironment.getApplication();
        // Built without create, so onCreate never runs and the binder handed to the tab starts no
        // camera link. Offline, the pager then shows five model pages and the status reads the
        // offline string.
        TCPCommService idle = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), idle.onBind(null));
        TabRecordDevice tab = show();
        View v = tab.getView();
        ViewPager pager = (ViewPager) v.findViewById(R.id.viewpager_device);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offline),
                ((TextView) v.findViewById(R.id.isonline)).getText().toString());
    }

    @Test
    public void connectedToTheCameraShowsItsModelOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File media = tmp.newFolder("camera");
        // The properties file supplies the model code and name the camera reports, and MC3 is the
        // name the link must learn.
        Files.write(new File(media, "device.properties").toPath(),
                "modelCode=0103\nmodelName=MC3\n".getBytes(StandardCharsets.UTF_8));
        CameraStandIn camera = startCamera(media);
        // Makes the device appear joined to the camera's Wi-Fi: an active, connected Wi-Fi network
        // and a connection SSID.
        onCameraWifi(app);
        Constant.CarRecordContant.bConnected = true;
        // Set to a different value so the loop below ends only once the link has read the model
        // from the camera.
        TCPCommService.ProductModel = "unknow";
        // create runs onCreate, which starts the link. The controller is kept so tearDown can
        // destroy it.
        link = Robolectric.buildService(TCPCommService.class).create();
        TCPCommService service = link.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), service.onBind(null));
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds for the model name, then confirms the camera has seen at
        // least one client.
        while (!"MC3".equals(TCPCommService.ProductModel) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(camera.clientCount() > 0);

        TabRecordDevice tab = show();
        // This bus event makes the tab refresh its online state from the now-connected link.
        EventBus.getDefault().post(new BusEvent("wifistatechange"));
        idle();
        View v = tab.getView();
        assertEquals(app.getString(R.string.online), ((TextView) v.findViewById(R.id.isonline)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.model_Image).getVisibility());
        assertEquals("Model: MC3", ((TextView) v.findViewById(R.id.device_name)).getText().toString().trim());
        // The tab stores the page of the connected model, 1 here, in the static nCurItem.
        assertEquals(1, TabRecordDevice.nCurItem);
    }

    @Test
    public void theVendorsModelsShowOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                // Retries every 300 ms for up to a minute while another run holds the port, then
                // rethrows the BindException.
                VendorServer.start(new File("stubs/server-data"), tmp.newFolder());
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Constant.CarRecordContant.bConnected = false;
        TCPCommService idle = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), idle.onBind(null));
        // Kept in the home field so tearDown destroys it.
        home = Robolectric.buildService(MeHomeService.class).create();
        // the first start: tab 0 asks the home service for the vendor's model list
        show();
        end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, draining the main looper each time, until the GetHwList
        // preference has been written by the first start.
        while (new PreferencesUtil(app).getString("GetHwList", null) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }

        // the next start shows the vendor's three models, named
        TabRecordDevice.nCurItem = 0;
        // nCurItem is static and still holds the first start's page, so it was reset to 0. The
        // second show must then list three vendor models with MC1 on page 0.
        View v = show().getView();
        assertEquals(3, ((ViewPager) v.findViewById(R.id.viewpager_device)).getAdapter().getCount());
        assertTrue(((TextView) v.findViewById(R.id.device_name)).getText().toString().trim().endsWith("MC1"));
        // The connect guide's spinner reads the same three models, with MC6 third.
        Connect_Guid_Activity guide = Robolectric.buildActivity(Connect_Guid_Activity.class).setup().get();
        CustomerSpinner spinner = (CustomerSpinner) guide.findViewById(R.id.spinner1);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("MC6", ((DeviceInfo) spinner.getAdapter().getItem(2)).getObjectName());
    }

    /**
     * Uses the same never-created binder setup as the offline test and returns the shown tab.
     */
    private TabRecordDevice showOffline() {
        Constant.CarRecordContant.bConnected = false;
        Application app = RuntimeEnvironment.getApplication();
        TCPCommService idle = Robolectric.buildService(TCPCommService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TCPCommService.class),
                new ComponentName(app, TCPCommService.class), idle.onBind(null));
        return show();
    }

    @Test
    public void swipingToTheLastModelAndBackKeepsOnlyTheNearPages() {
        ViewPager pager = (ViewPager) showOffline().getView().findViewById(R.id.viewpager_device);
        // Jumps from the last of five pages back to the first without smooth scrolling. With
        // ViewPager's default offscreen limit of one, only page 0 and page 1 may stay attached.
        pager.setCurrentItem(4, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        // the current page and its neighbour; pages the pager let go are not left behind
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void aShorterDownloadedModelListStillFollowsPageChanges() {
        TabRecordDevice tab = showOffline();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager_device);
        // Starts on page 4 of the five default models, an index that the three-model list below
        // does not have.
        pager.setCurrentItem(4);
        idle();
        // mDeviceData is static, so the original list is saved and restored in finally.
        java.util.List<DeviceInfo> saved = Constant.CarRecordContant.mDeviceData;
        java.util.List<DeviceInfo> models = new java.util.ArrayList<DeviceInfo>();
        for (String name : new String[]{"MC1", "MC3", "MC6"}) {
            DeviceInfo d = new DeviceInfo();
            d.set_name(name);
            // The icon paths point into the temporary folder, but those files are never created.
            d.set_icon_local(new File(tmp.getRoot(), name + ".png").getPath());
            models.add(d);
        }
        Constant.CarRecordContant.mDeviceData = models;
        try {
            // This event makes the tab rebuild its pages from mDeviceData, which shrinks the pager
            // to three.
            EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
            idle();
            assertEquals(3, pager.getAdapter().getCount());
            // After the shrink, a page change must still reach the code that updates nCurItem.
            pager.setCurrentItem(1);
            idle();
            assertEquals(1, TabRecordDevice.nCurItem);
        } finally {
            Constant.CarRecordContant.mDeviceData = saved;
        }
    }

    private static void onCameraWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // The SSID set on the shadow connection info is what WifiManager reports as the current
        // network name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("M-MC3");
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Other test runs on the machine may hold the camera's loopback ports for a moment. */
    public static CameraStandIn startCamera(File media) throws Exception {
        // Retries every 300 ms on BindException until a minute has passed, then rethrows it.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return CameraStandIn.start(media);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(300);
            }
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, including EventBus deliveries to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
