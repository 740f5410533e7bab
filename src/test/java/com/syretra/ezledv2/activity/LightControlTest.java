/*
 * Tests AvtLightControl, and AvtGroupSetting once, against a StandInLight that setUp registers,
 * associates and connects as 0x8001. The screens are driven with touch events, clicks and a seek
 * bar listener. The light's own fields (power, level, green, blue, timerMinutes) are read by
 * reflection to prove that each setting arrived. openAndSwitchOn is the shared start: it waits
 * until both state queries are answered, because a tap during a query is ignored, and then
 * switches the light on. The tests cover dimming and colour temperature, the off timer and its
 * read-back on reopening, group assignment and group control, and the factory-mode test controls.
 */
package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.touch;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.DeviceInfoProtocol;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** AvtLightControl against a stand-in light: what the user sets reaches the light and comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class LightControlTest {
    private static final int ID = 0x8001;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        // The light is associated with the NETKEY network key under ID before it is connected.
        light = Rig.newLight("00:11:22:33:44:55", "32a1b2c3-0000-0000-0000-001234567890");
        controller().getDeviceStore().addLight(new SingleDevice(ID, "Light 1", "Light"));
        light.associated(ID, MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
    }

    /** The stand-in light's own state. */
    private int light(String field) {
        // Reads a private int field of the light object by name; the tests use power, level,
        // green, blue and timerMinutes.
        return ReflectionHelpers.<Integer>getField(light, field);
    }

    /**
     * Ten auto-test value fields, filled with v = 10, 20, ... 100 at index v / 10 - 1. For
     * example, v = 10 goes to autoTestValue_2 and v = 100 goes to autoTestValue_11.
     */
    private static final int[] ids = {R.id.autoTestValue_2, R.id.autoTestValue_3, R.id.autoTestValue_4,
            R.id.autoTestValue_5, R.id.autoTestValue_6, R.id.autoTestValue_7, R.id.autoTestValue_8,
            R.id.autoTestValue_9, R.id.autoTestValue_10, R.id.autoTestValue_11};

    /** Opens the screen for the light, waits for its state, and switches it on with the button. */
    private AvtLightControl openAndSwitchOn() throws Exception {
        // The "deviceId" extra picks the device the screen controls; the group test passes the
        // group id 200 the same way.
        AvtLightControl activity = Robolectric.buildActivity(AvtLightControl.class,
                new Intent().putExtra("deviceId", ID)).setup().get();
        final Device device = controller().getDevice(ID);
        android.widget.ImageView image = activity.findViewById(R.id.onoff_image);
        // A tap while a state query is in flight is ignored, so both queries (power, then light
        // level) are answered first.
        TextView shown = activity.findViewById(R.id.txt_dimming);
        // Four conditions must hold together: the off icon is shown, the shown dimming equals the
        // light's level, the device state is 1, and QueryState has no query in flight.
        assertTrue("state read from the light", until(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ico_light2_off
                && shown.getText().toString().equals(String.valueOf(light("level")))
                && device.getStateNow() == 1 && QueryState.getInstance().getNowQueryCount() == 0));

        android.view.View onOff = activity.findViewById(R.id.btn_onoff);
        // The button is tapped with a down event and an up event at (1,1), inside its bounds.
        touch(onOff, MotionEvent.ACTION_DOWN, 1, 1);
        touch(onOff, MotionEvent.ACTION_UP, 1, 1);
        assertTrue("light confirms on", until(() -> device.getStateNow() == 1
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ico_light2_on));
        // Beyond the icon, the light's own power field must be 1.
        assertEquals(1, light("power"));
        return activity;
    }

    @Test
    public void powerDimmingAndColourTemperatureReachTheLight() throws Exception {
        AvtLightControl activity = openAndSwitchOn();
        final Device device = controller().getDevice(ID);

        SeekArc arc = activity.findViewById(R.id.seekArc);
        // The arc is touched at its horizontal centre on its top edge. The level the device then
        // holds is read back, and the test only asks that it is above 1 and that the light reaches
        // the same level.
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 0);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 0);
        int level = device.getDimming();
        SeekBar temp = activity.findViewById(R.id.seek_bar_temp);
        // The temperature listener is called directly with progress 34, as if set by the user. The
        // device colour's green becomes 40, and the light is expected to end with green 40 and
        // blue 60.
        shadowOf(temp).getOnSeekBarChangeListener().onProgressChanged(temp, 34, true);
        assertEquals(40, Color.green(device.getColor()));

        assertTrue("light holds what was set", until(() -> level > 1 && light("level") == level && light("green") == 40
                && light("blue") == 60 && light("power") == 1));
    }

    @Test
    public void offTimerIsSentShownAndKept() throws Exception {
        AvtLightControl activity = openAndSwitchOn();
        // Times are compared to the minute, so seconds do not matter.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // 600000 ms is ten minutes after the click.
        String offFirst = minute.format(new Date(System.currentTimeMillis() + 600000));
        activity.findViewById(R.id.btnTimer).performClick();
        TextView timer = activity.findViewById(R.id.tvTimer);
        // Straight after the click, the label shows "10" followed by the Turns_off_after text,
        // before any answer arrives.
        assertEquals("10" + activity.getString(R.string.Turns_off_after), timer.getText().toString());

        // After 4500 ms the timer_setting_ok toast is expected, along with a stored off time in
        // the same format.
        Rig.run(4500);
        assertEquals(activity.getString(R.string.timer_setting_ok), ShadowToast.getTextOfLatestToast());
        // Ten minutes from when the app stored it: a minute boundary may fall within the wait.
        String offAt = controller().getDevice(ID).getTimerOff();
        assertTrue(offAt, offAt.equals(offFirst) || offAt.equals(minute.format(new Date(System.currentTimeMillis() + 600000))));
        // substring(11) drops the "yyyy-MM-dd " prefix, which is 11 characters, and leaves HH:mm
        // for the label.
        assertEquals(activity.getString(R.string.off_reservation) + " : " + offAt.substring(11), timer.getText().toString());
        assertTrue("the light holds the timer", until(() -> light("timerMinutes") == 10));

        // Opened again, the screen asks the light; a running timer leaves the off time shown.
        String shown = activity.getString(R.string.off_reservation) + " : " + offAt.substring(11);
        // The reopened screen asks the light. After one second, with the timer still running, both
        // the label and the stored off time are unchanged.
        TextView again = reopen().findViewById(R.id.tvTimer);
        Rig.run(1000);
        assertEquals(shown, again.getText().toString());
        assertEquals(offAt, controller().getDevice(ID).getTimerOff());

        // Stopped from elsewhere, the light answers that no timer runs, and the screen drops it.
        DeviceInfoProtocol.setTimerSetting(ID, 0);
        assertTrue(until(() -> light("timerMinutes") == 0));
        TextView cleared = reopen().findViewById(R.id.tvTimer);
        assertTrue("read back from the light", until(() -> controller().getDevice(ID).getTimerOff() == null));
        assertEquals(activity.getString(R.string.timer_off), cleared.getText().toString());
    }

    private static AvtLightControl reopen() {
        // Builds a fresh screen for ID each time; any earlier screen is left as it was.
        return Robolectric.buildActivity(AvtLightControl.class, new Intent().putExtra("deviceId", ID)).setup().get();
    }

    @Test
    public void aGroupSetThroughGroupSettingSwitchesAndDimsItsLight() throws Exception {
        AvtGroupSetting groups = Robolectric.buildActivity(AvtGroupSetting.class).setup().get();
        ListView list = groups.findViewById(R.id.lvGroupLights);
        // populateItems lays out the list rows so that getChildAt(0) returns the row for the only
        // light.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // A group id is one byte: 300 is refused with the screen's notice, and nothing is sent.
        ((EditText) row.findViewById(R.id.etGroup1)).setText("300");
        row.findViewById(R.id.btnGroupSet).performClick();
        Rig.run(3000);
        assertEquals(groups.getString(R.string.group_setting_info), RegistrationTest.notice(groups, "notice"));
        assertNull(controller().getDevice(44));

        ((EditText) row.findViewById(R.id.etGroup1)).setText("200");
        row.findViewById(R.id.btnGroupSet).performClick();
        // 200 fits in a byte, and the controller gains a device entry for group 200.
        assertTrue("the light is in group 200", until(() -> controller().getDevice(200) != null));

        AvtLightControl activity = Robolectric.buildActivity(AvtLightControl.class,
                new Intent().putExtra("deviceId", 200)).setup().get();
        View onOff = activity.findViewById(R.id.btn_onoff);
        // On, dimming and off are all sent to group 200, and the light, as a member, follows each
        // of them.
        touch(onOff, MotionEvent.ACTION_DOWN, 1, 1);
        touch(onOff, MotionEvent.ACTION_UP, 1, 1);
        assertTrue("group on reaches the light", until(() -> light("power") == 1));

        SeekArc arc = activity.findViewById(R.id.seekArc);
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 0);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 0);
        int level = controller().getDevice(200).getDimming();
        assertTrue("group dimming reaches the light", until(() -> level > 1 && light("level") == level));

        touch(onOff, MotionEvent.ACTION_DOWN, 1, 1);
        touch(onOff, MotionEvent.ACTION_UP, 1, 1);
        assertTrue("group off reaches the light", until(() -> light("power") == 0));
    }

    @Test
    public void factoryModeShowsTheTestControlsThatDriveTheLight() throws Exception {
        // The preference is set before the screen opens, so the layTestLedControl layout is shown.
        Preferences.putBoolean(Preferences.FACTORY_MODE_ENABLE, true);
        AvtLightControl activity = openAndSwitchOn();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layTestLedControl).getVisibility());

        // Each step is the shown step size (20); the light takes the level the screen shows.
        TextView shown = activity.findViewById(R.id.txt_dimming);
        // p_dimming raises the shown level by 20 and the light takes it. m_dimming lowers it by 20
        // again, back to the earlier level.
        int before = Integer.parseInt(shown.getText().toString());
        activity.findViewById(R.id.p_dimming).performClick();
        assertEquals(before + 20, Integer.parseInt(shown.getText().toString()));
        assertTrue(until(() -> light("level") == before + 20));
        activity.findViewById(R.id.m_dimming).performClick();
        assertTrue(until(() -> light("level") == before));

        for (int v = 10; v <= 100; v += 10) {
            ((EditText) activity.findViewById(ids[v / 10 - 1])).setText(String.valueOf(v));
        }
        ((EditText) activity.findViewById(R.id.autoSendTime)).setText("1");
        // With a send time of 1, the auto test counts as done once the light is back at level 1
        // and auto_Test_Value is gone.
        activity.findViewById(R.id.btnauto_Test_Start).performClick();
        assertTrue("auto test walks up and back down", until(() -> light("level") == 1
                && activity.findViewById(R.id.auto_Test_Value).getVisibility() == View.GONE));

        // WriteMAC and FactoryGood together must send at least two frames to the light.
        int heard = light.framesHeard();
        activity.findViewById(R.id.btnWriteMAC).performClick();
        activity.findViewById(R.id.btnFactoryGood).performClick();
        assertTrue(until(() -> light.framesHeard() >= heard + 2));
        // AdjustPwm_v2 starts AvtFactory.
        activity.findViewById(R.id.btnAdjustPwm_v2).performClick();
        assertEquals(AvtFactory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
