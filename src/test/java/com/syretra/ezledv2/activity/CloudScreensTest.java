/*
 * Tests two screen flows that go through LocalAws: removing a registered light by its typed serial
 * and password, and logging out from the settings screen. The NoExit runner instruments AvtSetting
 * and adds an interceptor that turns its System.exit call into a write of the status to a system
 * property, so the logout test can read the exit status while the JVM keeps running. Each test
 * starts with signIn, which stores the signed-in user and session in AppHelper. tearDown signs
 * that user out after every test.
 */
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
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens' jobs that go through the cloud (local AWS stand-ins): removing a light, logging out. */
@RunWith(CloudScreensTest.NoExit.class)
@Config(application = MeshTestApp.class)
public class CloudScreensTest {

    /** Runs the tests with the app's System.exit recorded as the system property STATUS instead of ending the JVM. */
    public static class NoExit extends RobolectricTestRunner {
        /**
         * Holds the last status passed to exit, as a decimal string; the logout test clears it
         * before the click and then waits for "0".
         */
        static final String STATUS = "ezled.exit.status";

        public NoExit(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /** Robolectric rewrites calls in the classes it instruments: AvtSetting's exit is its logout's. */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Listing AvtSetting as instrumented makes Robolectric rewrite the calls inside it,
            // which is what routes its System.exit to the Exit interceptor instead of ending the
            // JVM.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.syretra.ezledv2.activity.AvtSetting").build();
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps Robolectric's default interceptors in a copied list and appends Exit, so the
            // runner's own interception goes on working.
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new Exit());
            return interceptors;
        }

        /** Robolectric makes it anew by its class. */
        public static class Exit extends Interceptor {
            public Exit() {
                // Matches calls to System.exit by owning class and method name.
                super(new MethodRef(System.class, "exit"));
            }

            @Override
            public Function<Object, Object> handle(MethodSignature signature) {
                // params[0] is exit's int argument, boxed. It is passed to NoExit.exit, and null
                // is returned because exit is void.
                return (theClass, value, params) -> {
                    exit((Integer) params[0]);
                    return null;
                };
            }

            @Override
            public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
                // On the method-handle path, the call is bound to NoExit.exit with the caller's
                // method type, which is (int)void for System.exit.
                return MethodHandles.lookup().findStatic(NoExit.class, "exit", type);
            }
        }

        public static void exit(int status) {
            // Only records the status. The process keeps running, and the code that called exit
            // carries on after the call.
            System.setProperty(STATUS, String.valueOf(status));
        }
    }

    @After
    public void tearDown() {
        // Runs after each test and signs out LocalAws.USER through the user pool that AppHelper
        // holds.
        AppHelper.getPool().getUser(LocalAws.USER).signOut();
    }

    private static void signIn() throws Exception {
        // Starts LocalAws and points the application at it. It then records in AppHelper the user,
        // and the session from a sign-in with LocalAws's fixed user and password.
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
        // The light is known to the controller and associated under 0x8001 before the removal
        // record is written.
        controller().getDeviceStore().addLight(new SingleDevice(0x8001, "Light 1", "Light"));
        light.associated(0x8001, MeshSecurity.getKey("NETKEY"));
        // The record ties serial BEEF01 and password 004242424242 to the device id 0x8001, written
        // in decimal as "32769". It also holds the default main password as the network key and
        // the hash that MeshService derives from the light's UUID.
        Map<String, AttributeValue> record = new HashMap<String, AttributeValue>();
        record.put("macAddr", new AttributeValue("BEEF01"));
        record.put("password", new AttributeValue("004242424242"));
        record.put("deviceid", new AttributeValue(String.valueOf(0x8001)));
        record.put("networkkey", new AttributeValue(Preferences.MAIN_PASSWORD_DEFAULT));
        record.put("devicehash", new AttributeValue(String.valueOf(MeshService.getDeviceHashFromUuid(light.uuid))));
        LocalAws.dynamo().putItem("ezledv-mobilehub-332884066-remove", record);
        Rig.connect(light);

        // The serial is typed as three two-character parts, BE, EF and 01, which join to BEEF01.
        // The password is typed as two six-character parts, which join to 004242424242, so both
        // match the record.
        final Activity screen = Robolectric.buildActivity(AvtDeviceRemove.class).setup().get();
        ((EditText) screen.findViewById(R.id.etDeviceSerial12)).setText("BE");
        ((EditText) screen.findViewById(R.id.etDeviceSerial34)).setText("EF");
        ((EditText) screen.findViewById(R.id.etDeviceSerial56)).setText("01");
        ((EditText) screen.findViewById(R.id.etDevicePwd1234)).setText("004242");
        ((EditText) screen.findViewById(R.id.etDevicePwd5678)).setText("424242");
        screen.findViewById(R.id.btnNext).performClick();

        // A deviceId of -1 on the light shows that the reset arrived, and the controller no longer
        // holds 0x8001.
        assertTrue("reset reached the light", until(() -> light.deviceId() == -1));
        assertNull(controller().getDevice(0x8001));
        // The light advertises again after its reset. Only then is the screen's "notice" fragment
        // awaited, and its text must begin with the completion text.
        light.advertise(-50);
        assertTrue(until(() -> notice(screen, "notice") != null && notice(screen, "notice").startsWith("등록 해제 완료")));
    }

    /** AvtSetting's logout row: signed out, local network data cleared, back to the splash, the process ended. */
    @Test
    public void logoutSignsOutAndClearsTheLocalNetwork() throws Exception {
        // This light is created but never connected or associated. Only the password 2468 and the
        // stored light 0x8002 are checked afterwards.
        Rig.newLight("00:11:22:33:44:9A", "32000005-0000-0000-0000-000000000005");
        signIn();
        // The same password is put both in preferences and in the controller's security, so the
        // test can see that logout clears each of them.
        Preferences.putString(Preferences.MAIN_PASSWORD, "2468");
        controller().setSecurity("2468", false);
        controller().getDeviceStore().addLight(new SingleDevice(0x8002, "Light 2", "Light"));
        // AvtMain is built first so the test can check that logout finishes it.
        Activity main = Robolectric.buildActivity(AvtMain.class).setup().get();
        Activity setting = Robolectric.buildActivity(AvtSetting.class).setup().get();

        // Because the property is cleared first, a "0" seen later can only come from this logout.
        System.clearProperty(NoExit.STATUS);
        setting.findViewById(R.id.goto_cloud_signin_layout).performClick();
        // Idling lets the confirm dialog fragment that the row opened be added before its OK
        // button is clicked.
        Rig.idle();
        RegistrationTest.click(setting.getFragmentManager().findFragmentByTag("confirm"), R.id.btn_ok_layout);
        // After exit(0), the test expects no current user, no main password and no network key. It
        // also expects no lights of model 0x14, AvtMain finishing, and AvtSplash as the next
        // started activity.
        assertTrue(until(() -> "0".equals(System.getProperty(NoExit.STATUS))));
        assertNull(AppHelper.getCurrUser());
        assertNull(Preferences.getString(Preferences.MAIN_PASSWORD));
        assertNull(controller().getDeviceStore().getSetting().getNetworkKey());
        assertTrue(controller().getDevices(0x14).isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(AvtSplash.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
