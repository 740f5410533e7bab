/*
 * Drives registration end to end against a light reached through a connected bridge. It covers
 * typed serial and password, QR text entry, a camera scan result and the remote screen, plus three
 * failures: a light that never answers, no bridge found, and a wrong serial. start connects the
 * light, opens AvtRegistration and waits for the controller to list one new device. It also sets
 * the screen and light fields that the test bodies and the type helper read. The static helpers
 * notice and click read a dialog's notice text by fragment tag and press a button in it.
 */
package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** AvtRegistration: a light's serial and password, from its advertised UUID, add it to the network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class RegistrationTest {
    /**
     * Set only by start; the remote and no-bridge tests use a local screen instead, so in those
     * tests these fields stay null.
     */
    private StandInLight light;
    private Activity screen;

    /** A light advertising the UUID. */
    private ActivityController<AvtRegistration> start(String uuid) throws Exception {
        light = Rig.newLight("00:11:22:33:44:66", uuid);
        Rig.connect(light);
        // The screen is set up before the light advertises, so the advert arrives while the screen
        // is open.
        ActivityController<AvtRegistration> controller = Robolectric.buildActivity(AvtRegistration.class).setup();
        screen = controller.get();
        light.advertise(-50);
        // Exactly one new device: the test that adds a second light waits again for two.
        until(() -> controller().getNewDevices().size() == 1);
        return controller;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns null when no fragment has the tag, so callers can poll it inside until; otherwise it
     * reads the notice TextView in the dialog's window.
     */
    static String notice(Activity screen, String tag) {
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.notice)).getText().toString();
    }

    /**
     * Takes android.app.Fragment because findFragmentByTag returns that type; idle then runs the
     * click's posted work before the caller checks anything.
     */
    static void click(android.app.Fragment dialog, int id) {
        ((DialogFragment) dialog).getDialog().findViewById(id).performClick();
        Rig.idle();
    }

    @Test
    public void serialAndPasswordRegisterTheLight() throws Exception {
        start("32a1b2c3-0000-0000-0000-001234567890"); // plain mode: serial A1B2C3, password 001234567890
        // Sixteen rounds of one second each, with a new advert after every round, pass 16 s of
        // looper time before typing starts.
        for (int s = 0; s < 16; s++) { // it keeps advertising the same bytes while the user types
            Rig.run(1000);
            light.advertise(-50);
        }
        // Lowercase hex is typed here and uppercase in the unanswering-light test, so both cases
        // are exercised.
        type(R.id.etDeviceSerial12, "a1");
        type(R.id.etDeviceSerial34, "b2");
        type(R.id.etDeviceSerial56, "c3");
        screen.findViewById(R.id.btnNext).performClick();
        // The first Next reveals the password section only when the serial matches a listed light;
        // wrongSerialFindsNoLight checks that the section stays GONE otherwise.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loDevicePwd).getVisibility());
        assertTrue("the light blinks", until(() -> light.attention()));

        type(R.id.etDevicePwd1234, "001234");
        type(R.id.etDevicePwd5678, "567890");
        screen.findViewById(R.id.btnNext).performClick();

        // The same id is checked on both sides: it must be in the controller's store and must also
        // be the light's own record.
        assertTrue("associated", until(() -> controller().getDevice(0x8001) != null));
        assertEquals(0x8001, light.deviceId());
        assertTrue(until(() -> notice(screen, "confirm") != null));

        // "No more": the screen closes, and the main list shows the light after group 0.
        click(screen.getFragmentManager().findFragmentByTag("confirm"), R.id.btn_cancel_layout);
        assertTrue(screen.isFinishing());
        Activity main = Robolectric.buildActivity(AvtMain.class).setup().get();
        assertEquals(2, ((ListView) main.findViewById(R.id.lvDevices)).getAdapter().getCount());
    }

    @Test
    public void lightThatNeverAnswersIsNotReportedAsRegistered() throws Exception {
        start("32a1b2c3-0000-0000-0000-001234567890"); // the bridge
        // Created with new rather than Rig.newLight, and never passed to connect.
        StandInLight far = new StandInLight("00:11:22:33:44:69", java.util.UUID.fromString("32c4c5c6-0000-0000-0000-000000000007"));
        far.advertise(-50); // heard, but the bridge does not relay to it
        // Two new devices: the bridge light from start and this one.
        until(() -> controller().getNewDevices().size() == 2);
        type(R.id.etDeviceSerial12, "C4");
        type(R.id.etDeviceSerial34, "C5");
        type(R.id.etDeviceSerial56, "C6");
        screen.findViewById(R.id.btnNext).performClick();
        type(R.id.etDevicePwd1234, "000000");
        type(R.id.etDevicePwd5678, "000007");
        screen.findViewById(R.id.btnNext).performClick();

        // The timeout toast is the failure signal; after it there must be no confirm dialog and no
        // stored device 0x8001.
        assertTrue(until(() -> ShadowToast.showedToast("association timed out")));
        // Idling first lets any dialog posted after the toast be added before the null check.
        Rig.idle();
        assertNull(notice(screen, "confirm"));
        assertNull(controller().getDevice(0x8001));
    }

    @Test
    public void qrReaderTextRegistersAfterConfirmation() throws Exception {
        start("32c0ffee-0000-0000-0000-009876543210");
        // Opens the text form whose two fields take the serial line and the password line.
        screen.findViewById(R.id.qrcode_reader).performClick();
        type(R.id.edit_qrreader_data, "SERIAL: C0FFEE");
        // The run of spaces after the colon is part of the input, and the test passes only if
        // registration still succeeds with it.
        type(R.id.edit_qrreader_data1, "PASSWORD:    009876543210");
        screen.findViewById(R.id.btnNext_Qrcode).performClick();
        Rig.idle();

        // The qrcode dialog must name the serial before Enter confirms and association starts.
        assertTrue(notice(screen, "qrcode").contains("C0FFEE"));
        click(screen.getFragmentManager().findFragmentByTag("qrcode"), R.id.btn_enter_layout);
        assertTrue("associated", until(() -> controller().getDevice(0x8001) != null));
    }

    @Test
    public void cameraQrScanRegistersAfterConfirmation() throws Exception {
        ActivityController<AvtRegistration> controller = start("32facade-0000-0000-0000-001122334455");
        screen.findViewById(R.id.qrcode).performClick();
        // getNextStartedActivityForResult removes the recorded intent, which is then used to
        // deliver the result.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        controller.pause(); // not stopped: onStop would drop the discovered light from the list
        // The JSON under SCAN_RESULT carries the serial as mac and the password, the same pair the
        // typed forms take.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"mac\":\"FACADE\",\"password\":\"001122334455\"}"));
        controller.resume();
        // The screen waits five seconds (real time, on a worker) before it matches the scanned serial;
        // the clock stands still meanwhile, so the light's one advert stays fresh in the list.
        for (int i = 0; i < 200 && notice(screen, "qrcode") == null; i++) {
            Thread.sleep(50);
            Rig.idle();
        }
        assertTrue(notice(screen, "qrcode").contains("FACADE"));
        click(screen.getFragmentManager().findFragmentByTag("qrcode"), R.id.btn_enter_layout);
        assertTrue("associated", until(() -> controller().getDevice(0x8001) != null));
    }

    @Test
    public void remoteFoundAfterNextIsRegistered() throws Exception {
        StandInLight remote = Rig.newLight("00:11:22:33:44:67", "4289625c-1c1a-45f9-eb0d-feaad9704208");
        Rig.connect(remote);
        Activity screen = Robolectric.buildActivity(AvtRemotRegistration.class).setup().get();
        // No credentials are typed: Next is pressed first, the advert arrives afterwards, and
        // association alone must follow.
        screen.findViewById(R.id.btnNext).performClick();
        remote.advertise(-50);

        assertTrue("associated", until(() -> controller().getDevice(0x8001) != null));
        assertEquals(0x8001, remote.deviceId());
        assertTrue(until(() -> notice(screen, "confirm") != null));
    }

    @Test
    public void noBridgeFoundOffersTheSettings() throws Exception {
        // The service is bound and the user is signed in, but no connect call is made, so the
        // screen's bridge search runs into its timeout.
        Rig.newLight("00:11:22:33:44:68", "32000006-0000-0000-0000-000000000006"); // never advertises
        Activity screen = Robolectric.buildActivity(AvtRegistration.class).setup().get();
        assertTrue(until(() -> notice(screen, "notice_choice") != null));
        assertEquals(screen.getString(R.string.finding_bridge_timeout), notice(screen, "notice_choice"));

        click(screen.getFragmentManager().findFragmentByTag("notice_choice"), R.id.btn_enter_layout);
        // Polled because the start happens after the click; peek leaves the intent in place for
        // getNextStartedActivity to take below.
        assertTrue(until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(AvtSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongSerialFindsNoLight() throws Exception {
        start("32d4e5f6-0000-0000-0000-000000000001");
        type(R.id.etDeviceSerial12, "FF");
        type(R.id.etDeviceSerial34, "FF");
        type(R.id.etDeviceSerial56, "FF");
        screen.findViewById(R.id.btnNext).performClick();
        // 100 ms of looper time lets the response to the Next click run.
        Rig.run(100);

        // Only the start of the notice text is compared.
        assertTrue(notice(screen, "notice").startsWith("아직 기기가 검색되지 않았거나"));
        assertEquals(View.GONE, screen.findViewById(R.id.loDevicePwd).getVisibility());
        assertNull(controller().getDevice(0x8001));
    }
}
