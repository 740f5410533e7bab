/*
 * Drives the factory PWM screens AvtFactory and AvtFactory_Org against a StandInLight that is
 * registered, associated and connected as 0x8001, and selected in the controller. Each test
 * presses the 3000K maximum increment button and then checks the field's text, the latest toast,
 * and the PWM arrays read by reflection from the light object. With the light answering, a step on
 * AvtFactory is kept and its save is confirmed. With the selected id moved to one the light does
 * not answer, the step is undone and the save is reported as failed.
 */
package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.entities.SingleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The factory PWM screens, opened for a light from its control screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class FactoryTest {
    /**
     * Used both to register the light and to select it; the unanswered-step test selects ID + 1
     * instead.
     */
    private static final int ID = 0x8001;
    private StandInLight light;

    @Before
    public void setUp() throws Exception {
        light = Rig.newLight("00:11:22:33:44:88", "32000003-0000-0000-0000-000000000003");
        controller().getDeviceStore().addLight(new SingleDevice(ID, "Light 1", "Light"));
        light.associated(ID, MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
        // The screens are built after this, so they address the selected id. The unanswered-step
        // test changes the selection before building its screen.
        controller().setSelectedDeviceId(ID);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static boolean toast(Activity screen, int id) {
        // True only while the most recent toast has this text, so a later toast hides an earlier
        // one.
        return screen.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The PWM values the stand-in light holds (3000K, centre, 5700K), as set or as saved. */
    private byte[][] pwm(String field) {
        // Reads a private byte[][] of the light by field name: "pwm" for the values as set and
        // "savedPwm" for the values as saved. Rows 0 to 2 are 3000K, centre and 5700K, and element
        // [row][1] is where the max step lands.
        return ReflectionHelpers.getField(light, field);
    }

    @Test
    public void stepAndSaveAreConfirmedByTheLightsEcho() throws Exception {
        Activity screen = Robolectric.buildActivity(AvtFactory.class).setup().get();
        // One step takes the field from 123 to 124, as the unanswered-step test shows when the
        // value is restored to 123.
        screen.findViewById(R.id.btnMaxInc3000K).performClick();
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue("the light echoes the value", until(() -> toast(screen, R.string.setting_value)));
        assertEquals(124, pwm("pwm")[0][1]);
        // After waiting 2500 ms, past the echo wait, the field still shows 124 and the success
        // toast is still the latest.
        Rig.run(2500); // past the wait for the echo: the step stays
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue(toast(screen, R.string.setting_value));

        screen.findViewById(R.id.btnSavePwn).performClick();
        assertTrue(until(() -> toast(screen, R.string.saved_value)));
        // The last block (5700K) saved: the screen's sending thread has done, and does not run on into the next test.
        assertTrue("the light saved the values", until(() -> pwm("savedPwm")[0][1] == 124 && pwm("savedPwm")[2][1] != 0));
        // After another 5500 ms no failure toast has replaced saved_value.
        Rig.run(5500);
        assertTrue(toast(screen, R.string.saved_value));
    }

    @Test
    public void unconfirmedStepIsUndoneAndUnconfirmedSaveReported() throws Exception {
        // A light in the list that does not answer: the stand-in hears the frames for another id.
        controller().getDeviceStore().addLight(new SingleDevice(ID + 1, "Light 2", "Light"));
        controller().setSelectedDeviceId(ID + 1);
        Activity screen = Robolectric.buildActivity(AvtFactory.class).setup().get();
        // Frames are counted before the click, so the test can prove the step was sent even though
        // nothing answers.
        int heard = light.framesHeard();
        screen.findViewById(R.id.btnMaxInc3000K).performClick();
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue("the value was sent", until(() -> light.framesHeard() > heard));

        assertTrue(until(() -> toast(screen, R.string.setting_value_fail)));
        // With no echo the screen restores the previous value, 123, and shows setting_value_fail.
        assertEquals("123", text(screen, R.id.etMax3000K));

        screen.findViewById(R.id.btnSavePwn).performClick();
        // The save sends at least four frames that go unanswered, and then saved_value_fail is
        // shown.
        assertTrue(until(() -> light.framesHeard() >= heard + 4));
        assertTrue(until(() -> toast(screen, R.string.saved_value_fail)));
    }

    @Test
    public void originalScreenSendsTheChangedValue() throws Exception {
        // The same step on AvtFactory_Org: the field shows 124, the success toast appears, and the
        // light hears a new frame.
        Activity screen = Robolectric.buildActivity(AvtFactory_Org.class).setup().get();
        int heard = light.framesHeard();
        screen.findViewById(R.id.btnMaxInc3000K).performClick();
        assertEquals("124", text(screen, R.id.etMax3000K));
        assertTrue(until(() -> toast(screen, R.string.setting_value)));
        assertTrue("the light heard the value", until(() -> light.framesHeard() > heard));
    }

    @Test
    public void stepOnAClearedFieldLeavesItCleared() throws Exception {
        // For each screen class, a step on an emptied field must leave it empty after the 2500 ms
        // run.
        for (Class<? extends Activity> type : java.util.Arrays.asList(AvtFactory.class, AvtFactory_Org.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ((EditText) screen.findViewById(R.id.etMax3000K)).setText("");
            screen.findViewById(R.id.btnMaxInc3000K).performClick();
            Rig.run(2500); // the send, and on AvtFactory the undo after no echo
            assertEquals("", text(screen, R.id.etMax3000K));
        }
    }
}
