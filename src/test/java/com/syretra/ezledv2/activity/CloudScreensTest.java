package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.RegistrationTest.notice;
import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.MeshService;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.LocalAws;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

/** The screens' jobs that go through the cloud (local AWS stand-ins): removing a light, logging out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class CloudScreensTest {

    @After
    public void tearDown() {
        AppHelper.getPool().getUser(LocalAws.USER).signOut();
    }

    private static void signIn() throws Exception {
        LocalAws.start();
        LocalAws.configure(Rig.app());
        AppHelper.setUser(LocalAws.USER);
        AppHelper.setCurrSession((CognitoUserSession) LocalAws.signIn(LocalAws.USER, LocalAws.PASSWORD));
    }

    /** AvtDeviceRemove: the cloud's removal record for the typed serial resets the light, which then advertises again. */
    @Test
    public void typedSerialAndPasswordResetTheRegisteredLight() throws Exception {
        // Serial BEEF01, password 004242424242; registered as 0x8001.
        StandInLight light = Rig.newLight("00:11:22:33:44:99", "32beef01-0000-0000-0000-004242424242");
        signIn();
        controller().getDeviceStore().addLight(new SingleDevice(0x8001, "Light 1", "Light"));
        light.associated(0x8001, MeshSecurity.getKey("NETKEY"));
        Map<String, AttributeValue> record = new HashMap<String, AttributeValue>();
        record.put("macAddr", new AttributeValue("BEEF01"));
        record.put("password", new AttributeValue("004242424242"));
        record.put("deviceid", new AttributeValue(String.valueOf(0x8001)));
        record.put("networkkey", new AttributeValue(Preferences.MAIN_PASSWORD_DEFAULT));
        record.put("devicehash", new AttributeValue(String.valueOf(MeshService.getDeviceHashFromUuid(light.uuid))));
        LocalAws.dynamo().putItem("ezledv-mobilehub-332884066-remove", record);
        Rig.connect(light);

        final Activity screen = Robolectric.buildActivity(AvtDeviceRemove.class).setup().get();
        ((EditText) screen.findViewById(R.id.etDeviceSerial12)).setText("BE");
        ((EditText) screen.findViewById(R.id.etDeviceSerial34)).setText("EF");
        ((EditText) screen.findViewById(R.id.etDeviceSerial56)).setText("01");
        ((EditText) screen.findViewById(R.id.etDevicePwd1234)).setText("004242");
        ((EditText) screen.findViewById(R.id.etDevicePwd5678)).setText("424242");
        screen.findViewById(R.id.btnNext).performClick();

        assertTrue("reset reached the light", until(() -> light.deviceId() == -1));
        assertNull(controller().getDevice(0x8001));
        light.advertise(-50);
        assertTrue(until(() -> notice(screen, "notice") != null && notice(screen, "notice").startsWith("등록 해제 완료")));
    }

    /** AvtSetting's logout row: signed out, local network data cleared, back to the splash; the process exit is refused. */
    @Test
    public void logoutSignsOutAndClearsTheLocalNetwork() throws Exception {
        Rig.newLight("00:11:22:33:44:9A", "32000005-0000-0000-0000-000000000005");
        signIn();
        Preferences.putString(Preferences.MAIN_PASSWORD, "2468");
        controller().setSecurity("2468", false);
        controller().getDeviceStore().addLight(new SingleDevice(0x8002, "Light 2", "Light"));
        Activity main = Robolectric.buildActivity(AvtMain.class).setup().get();
        Activity setting = Robolectric.buildActivity(AvtSetting.class).setup().get();

        final boolean[] exited = new boolean[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            setting.findViewById(R.id.goto_cloud_signin_layout).performClick();
            Rig.idle();
            RegistrationTest.click(setting.getFragmentManager().findFragmentByTag("confirm"), R.id.btn_ok_layout);
            assertTrue(until(() -> exited[0]));
        } finally {
            System.setSecurityManager(null);
        }
        assertNull(AppHelper.getCurrUser());
        assertNull(Preferences.getString(Preferences.MAIN_PASSWORD));
        assertNull(controller().getDeviceStore().getSetting().getNetworkKey());
        assertTrue(controller().getDevices(0x14).isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(AvtSplash.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
