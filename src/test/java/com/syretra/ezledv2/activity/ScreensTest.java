/*
 * Checks the terms screen, the main device list and the group setting screen against one light
 * associated with the network key and stored as device LIGHT. setUp waits for the bound service,
 * stores the light and waits for the controller to connect once the light advertises. tearDown
 * stops the QueryState singleton and unbinds the service. Rows are found by device id through
 * Rig.row, and outcomes are read back from the controller's devices.
 */
package com.syretra.ezledv2.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.syretra.ezledv2.activity.Rig.next;
import static com.syretra.ezledv2.activity.Rig.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.PowerModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.GroupDevice;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** The terms, main list and group setting screens' jobs, with a stand-in light. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class ScreensTest {
    /**
     * Device id of the light; group entries such as 0 and 3 are looked up through the same
     * controller.getDevice.
     */
    private static final int LIGHT = 0x8001;
    private DeviceControllerImpl controller;

    @Before
    public void setUp() throws Exception {
        controller = ((AppApplication) RuntimeEnvironment.getApplication()).getController();
        Class.forName(MeshSecurity.class.getName()); // registers the crypto provider the light uses
        StandInLight light = new StandInLight("00:11:22:33:44:55", UUID.fromString("1b0e7a2c-5d41-4c7e-9f3a-2a6b8c0d1e2f"));
        // setUp fails here if the service is never bound within the wait.
        assertTrue(Rig.until(() -> controller.getService() != null));
        light.associated(LIGHT, MeshSecurity.getKey("NETKEY"));
        controller.getDeviceStore().addLight(new SingleDevice(LIGHT, "Light 1", "Light"));
        // setUp fails if advertising does not lead to a connection within the wait.
        light.advertise(-60);
        assertTrue(Rig.until(() -> controller.isConnected()));
    }

    @After
    public void tearDown() {
        // QueryState is a shared singleton, so it is stopped after each test.
        QueryState.getInstance().stop();
        controller.unbindService();
    }

    @Test
    public void agreeingToTheTermsStoresItAndGoesOnToSignIn() {
        Activity terms = Robolectric.buildActivity(AvtTermsAndConditions.class).setup().get();
        terms.findViewById(R.id.btnAgree).performClick();

        // One click must have three effects: the stored flag, AvtLogin as the next started screen,
        // and the terms screen finishing.
        assertTrue(Preferences.getBoolean(Preferences.TERMS_AGREEMENT));
        assertEquals(AvtLogin.class.getName(), next(terms));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void mainListsTheLightWithItsStateAndItsPowerIconSwitchesIt() throws Exception {
        AvtMain main = Robolectric.buildActivity(AvtMain.class).setup().get();
        Device device = controller.getDevice(LIGHT);
        // Waits for the first state report (OFF, with getStateNow 1) before the row is read.
        assertTrue(Rig.until(() -> device.getPowerState() == PowerState.OFF && device.getStateNow() == 1));
        ListView list = main.findViewById(R.id.lvDevices);
        assertEquals("Light 1", ((TextView) row(list, LIGHT).findViewById(R.id.ble_name)).getText().toString());

        row(list, LIGHT).findViewById(R.id.ble_status).performClick();
        // The light's own state, as it reports it when asked.
        device.setPowerState(PowerState.OFF);
        // With the stored state reset to OFF, the wait for ON can pass only after a later state
        // report from the light.
        PowerModelApi.getState(LIGHT);
        assertTrue(Rig.until(() -> device.getPowerState() == PowerState.ON));
    }

    @Test
    public void lightsOfTheSameNameEachHaveARow() {
        // A second device with the same name under id LIGHT + 1; row throws if either id lacks a
        // row.
        controller.getDeviceStore().addLight(new SingleDevice(LIGHT + 1, "Light 1", "Light"));
        AvtMain main = Robolectric.buildActivity(AvtMain.class).setup().get();
        ListView list = main.findViewById(R.id.lvDevices);
        row(list, LIGHT);
        row(list, LIGHT + 1);
    }

    @Test
    public void aRowsSeekBarTouchedWithoutDraggingDimsThatRowsDevice() throws Exception {
        AvtMain main = Robolectric.buildActivity(AvtMain.class).setup().get();
        ListView list = main.findViewById(R.id.lvDevices);
        SeekBar light = row(list, LIGHT).findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener dragged = shadowOf(light).getOnSeekBarChangeListener();
        // A user drag to progress 10 must leave the stored dimming at 30, so bar progress and
        // dimming are not the same value.
        dragged.onStartTrackingTouch(light);
        dragged.onProgressChanged(light, 10, true);
        dragged.onStopTrackingTouch(light);
        assertEquals(30, controller.getDevice(LIGHT).getDimming());

        // Row 0 is the group 0 entry; a touch that starts and stops with no progress change must
        // select device 0 and leave its dimming unchanged.
        SeekBar all = row(list, 0).findViewById(R.id.seek_bar);
        int dimming = controller.getDevice(0).getDimming();
        shadowOf(all).getOnSeekBarChangeListener().onStartTrackingTouch(all);
        shadowOf(all).getOnSeekBarChangeListener().onStopTrackingTouch(all);
        assertEquals(0, controller.getSelectedDeviceId());
        assertEquals(dimming, controller.getDevice(0).getDimming());
    }

    @Test
    public void groupSettingPutsTheLightInAGroupThatTheMainListShows() throws Exception {
        AvtGroupSetting groups = Robolectric.buildActivity(AvtGroupSetting.class).setup().get();
        ListView list = groups.findViewById(R.id.lvGroupLights);
        View row = row(list, LIGHT);
        ((EditText) row.findViewById(R.id.etGroup1)).setText("3");
        // Group 3 is then checked from both sides: it must list the light among its members, and
        // the light must list group 3 in its membership.
        row.findViewById(R.id.btnGroupSet).performClick();

        assertTrue(Rig.until(() -> controller.getDevice(3) != null));
        assertTrue(((GroupDevice) controller.getDevice(3)).getGroupMembers().contains(LIGHT));
        assertTrue(((SingleDevice) controller.getDevice(LIGHT)).getGroupMembership().contains(3));
        // Idling runs the posted work that shows the dialog before the latest dialog is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AvtMain main = Robolectric.buildActivity(AvtMain.class).setup().get();
        // A fresh AvtMain must list group 3 as its own row; row throws AssertionError otherwise.
        row(main.<ListView>findViewById(R.id.lvDevices), 3);
    }
}
