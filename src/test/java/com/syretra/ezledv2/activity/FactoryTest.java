package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.SingleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The factory PWM screens, opened for a light from its control screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Rig.App.class)
public class FactoryTest {
    private static final int ID = 0x8001;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        light = Rig.newLight("00:11:22:33:44:88", "32000003-0000-0000-0000-000000000003");
        controller().getDeviceStore().addLight(new SingleDevice(ID, "Light 1", "Light"));
        light.associated(ID, MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
        controller().setSelectedDeviceId(ID);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static boolean toast(Activity screen, int id) {
        return screen.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconfirmedStepIsUndoneAndUnconfirmedSaveReported() throws Exception {
        Activity screen = Robolectric.buildActivity(AvtFactory.class).setup().get();
        int heard = light.framesHeard();
        screen.findViewById(R.id.btnMaxInc3000K).performClick();
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue("the light heard the value", until(() -> light.framesHeard() > heard));

        // The light's answer is not the echo with checksum the screen waits for.
        assertTrue(until(() -> toast(screen, R.string.setting_value_fail)));
        assertEquals("123", text(screen, R.id.etMax3000K));

        screen.findViewById(R.id.btnSavePwn).performClick();
        assertTrue(until(() -> light.framesHeard() >= heard + 4));
        assertTrue(until(() -> toast(screen, R.string.saved_value_fail)));
    }

    @Test
    public void originalScreenSendsTheChangedValue() throws Exception {
        Activity screen = Robolectric.buildActivity(AvtFactory_Org.class).setup().get();
        int heard = light.framesHeard();
        screen.findViewById(R.id.btnMaxInc3000K).performClick();
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue(until(() -> toast(screen, R.string.setting_value)));
        assertTrue("the light heard the value", until(() -> light.framesHeard() > heard));
    }
}
