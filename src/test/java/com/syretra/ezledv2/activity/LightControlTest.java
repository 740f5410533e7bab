package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** AvtLightControl against a stand-in light: what the user sets reaches the light and comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Rig.App.class)
public class LightControlTest {
    private static final int ID = 0x8001;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        light = Rig.newLight("00:11:22:33:44:55", "32a1b2c3-0000-0000-0000-001234567890");
        controller().getDeviceStore().addLight(new SingleDevice(ID, "Light 1", "Light"));
        light.associated(ID, MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
    }

    /** The stand-in light's own state. */
    private int light(String field) {
        return ReflectionHelpers.<Integer>getField(light, field);
    }

    private static void touch(android.view.View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void powerDimmingAndColourTemperatureReachTheLight() throws Exception {
        ActivityController<AvtLightControl> screen = Robolectric.buildActivity(AvtLightControl.class,
                new Intent().putExtra("deviceId", ID)).setup();
        AvtLightControl activity = screen.get();
        final Device device = controller().getDevice(ID);
        android.widget.ImageView image = activity.findViewById(R.id.onoff_image);
        assertTrue("state read from the light", until(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ico_light2_off));

        android.view.View onOff = activity.findViewById(R.id.btn_onoff);
        touch(onOff, MotionEvent.ACTION_DOWN, 1, 1);
        touch(onOff, MotionEvent.ACTION_UP, 1, 1);
        assertTrue("light confirms on", until(() -> device.getStateNow() == 1
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ico_light2_on));

        SeekArc arc = activity.findViewById(R.id.seekArc);
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 0);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 0);
        int level = device.getDimming();
        SeekBar temp = activity.findViewById(R.id.seek_bar_temp);
        shadowOf(temp).getOnSeekBarChangeListener().onProgressChanged(temp, 34, true);
        assertEquals(40, Color.green(device.getColor()));

        assertTrue("light holds what was set", until(() -> level > 1 && light("level") == level && light("green") == 40
                && light("blue") == 60 && light("power") == 1));
    }
}
