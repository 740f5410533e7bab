/*
 * Robolectric tests that build the settings, security, timer, removal and main activities, work
 * their views and dialogs as a user would, then check the result in Preferences, in the
 * controller's device store and, for the timer, in a StandInLight. setUp registers a light before
 * each test, and two tests make and connect a further light through Rig before building their
 * screen. Dialog fragments are found by tag. Rig.idle is called after a dialog is shown or
 * dismissed, and until polls wherever the result arrives later than the click.
 */
package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.RegistrationTest.click;
import static com.syretra.ezledv2.activity.RegistrationTest.notice;
import static com.syretra.ezledv2.activity.Rig.controller;
import static com.syretra.ezledv2.activity.Rig.next;
import static com.syretra.ezledv2.activity.Rig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.dialog.DlgMainPassword;
import com.syretra.ezledv2.dialog.DlgModeSelect;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings, security, timer and password screens and dialogs, as the user works them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
public class SettingScreensTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with a light made from this address and id string; the query-failure
        // and timer tests each make another one of their own.
        Rig.newLight("00:11:22:33:44:77", "32000001-0000-0000-0000-000000000001");
    }

    @Test
    public void networkKeyScreenSetsKeyAndFlagAndRefusesAnEmptyKey() {
        Activity screen = Robolectric.buildActivity(AvtSecuritySettingTest.class).setup().get();
        // With the key field still empty, OK must show the key_required toast and store nothing,
        // so the network key stays null.
        screen.findViewById(R.id.network_assocoiation_ok).performClick();
        assertEquals(screen.getString(R.string.key_required), ShadowToast.getTextOfLatestToast());
        assertEquals(null, controller().getDeviceStore().getSetting().getNetworkKey());

        ((EditText) screen.findViewById(R.id.network_pass)).setText("home key");
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        // A key plus the ticked checkbox must store the key and also switch the controller to
        // requiring authentication.
        screen.findViewById(R.id.network_assocoiation_ok).performClick();
        assertEquals("home key", controller().getDeviceStore().getSetting().getNetworkKey());
        assertTrue(controller().isAuthRequired());
    }

    @Test
    public void changePasswordDialogChecksItsRulesThenSetsTheKey() {
        // The password dialog takes its context and fragment manager from a host activity;
        // setCurrentPwd gives it 1234 as the password the user must retype.
        Activity host = Robolectric.buildActivity(AvtSecuritySetting.class).setup().get();
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setContext(host);
        dialog.setCurrentPwd("1234", false);
        dialog.show(host.getFragmentManager(), "changePwd");
        // show() only commits a fragment transaction; idling lets it run so that getDialog()
        // returns the dialog with its fields.
        Rig.idle();

        // Each row holds the current, new and confirm passwords, then the name of the string
        // resource the notice must show: a wrong current password, a three-digit new one, and a
        // confirm that does not match.
        String[][] tries = {{"0000", "5678", "5678", "current_pwd_is_not_correct"},
                {"1234", "123", "123", "please_input_password_4digit"},
                {"1234", "5678", "5679", "please_check_new_password"}};
        for (String[] t : tries) {
            ((EditText) dialog.getDialog().findViewById(R.id.current_password)).setText(t[0]);
            ((EditText) dialog.getDialog().findViewById(R.id.new_password)).setText(t[1]);
            ((EditText) dialog.getDialog().findViewById(R.id.new_password_confirm)).setText(t[2]);
            click(dialog, R.id.btn_change_pwd_layout);
            // The expected text is looked up by resource name, so a row can name its message
            // instead of holding an id.
            int id = host.getResources().getIdentifier(t[3], "string", host.getPackageName());
            assertEquals(host.getString(id), notice(host, "notice"));
            ((FrmCommonDialog) host.getFragmentManager().findFragmentByTag("notice")).dismiss();
            // Dismissing the notice and idling means the next row's lookup by the tag notice finds
            // only that row's notice.
            Rig.idle();
        }
        ((EditText) dialog.getDialog().findViewById(R.id.new_password_confirm)).setText("5678");
        // The fields still hold the last row, 1234, 5678 and 5679; changing only the confirm to
        // 5678 makes the change valid, so 5678 becomes both the stored main password and the
        // network key, and the dialog closes.
        click(dialog, R.id.btn_change_pwd_layout);
        assertEquals("5678", Preferences.getString(Preferences.MAIN_PASSWORD));
        assertEquals("5678", controller().getDeviceStore().getSetting().getNetworkKey());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndUserSettingsOpensRemoval() {
        // Each settings row starts one activity; next gives the class name of the activity the
        // given screen started.
        Activity setting = Robolectric.buildActivity(AvtSetting.class).setup().get();
        setting.findViewById(R.id.goto_regist_layout).performClick();
        assertEquals(AvtRegistration.class.getName(), next(setting));
        setting.findViewById(R.id.goto_group_setting_layout).performClick();
        assertEquals(AvtGroupSetting.class.getName(), next(setting));
        setting.findViewById(R.id.goto_remot_regist_layout).performClick();
        assertEquals(AvtRemotRegistration.class.getName(), next(setting));

        // Device removal is reached from AvtUserSetting, not from AvtSetting.
        Activity user = Robolectric.buildActivity(AvtUserSetting.class).setup().get();
        user.findViewById(R.id.goto_device_remove_layout).performClick();
        assertEquals(AvtDeviceRemove.class.getName(), next(user));
    }

    @Test
    public void fiveTapsOnTheRemovalScreenTurnFactoryModeOn() {
        Activity remove = Robolectric.buildActivity(AvtDeviceRemove.class).setup().get();
        // Four taps on this label are not enough: the flag must still be off after them and turn
        // on only with the fifth.
        for (int i = 0; i < 4; i++) {
            remove.findViewById(R.id.textView6).performClick();
        }
        assertFalse(Preferences.getBoolean(Preferences.FACTORY_MODE_ENABLE));
        remove.findViewById(R.id.textView6).performClick();
        assertTrue(Preferences.getBoolean(Preferences.FACTORY_MODE_ENABLE));
    }

    @Test
    public void firstRunAsksForModeThenMainPasswordAndRefusesAnEmptyOne() {
        // On a first run the main screen shows DlgModeSelect by itself, so it can be found by tag
        // right after setup.
        Activity main = Robolectric.buildActivity(AvtMain.class).setup().get();
        DlgModeSelect mode = (DlgModeSelect) main.getFragmentManager().findFragmentByTag(DlgModeSelect.TAG);
        ((RadioButton) mode.getDialog().findViewById(R.id.rbModeMain)).setChecked(true);
        click(mode, R.id.btn_ok_layout);
        assertEquals("MODE_SELECT_MAIN", Preferences.getString(Preferences.MODE_SELECT));

        // Choosing the main mode is what brings up DlgMainPassword.
        DlgMainPassword password = (DlgMainPassword) main.getFragmentManager().findFragmentByTag(DlgMainPassword.TAG);
        click(password, R.id.btn_ok_layout);
        assertTrue("an empty password is refused", password.isAdded());
        ((EditText) password.getDialog().findViewById(R.id.et_main_password)).setText("2468");
        // A four-digit password closes the dialog and becomes both the stored main password and
        // the mesh network key.
        click(password, R.id.btn_ok_layout);
        assertFalse(password.isAdded());
        assertEquals("2468", Preferences.getString(Preferences.MAIN_PASSWORD));
        assertEquals("2468", controller().getDeviceStore().getSetting().getNetworkKey());
    }

    @Test
    public void lightThatDoesNotAnswerIsReportedOnTheMainScreen() throws Exception {
        // This light is connected but, unlike the one in the timer test, is never associated as
        // 0x8009, so the device added below gets no state reply.
        StandInLight bridge = Rig.newLight("00:11:22:33:44:79", "32000004-0000-0000-0000-000000000004");
        Preferences.putString(Preferences.MAIN_PASSWORD, "ezLED");
        controller().getDeviceStore().addLight(new SingleDevice(0x8009, "Light 9", "Light"));
        Rig.connect(bridge);

        Activity main = Robolectric.buildActivity(AvtMain.class).setup().get();
        // The failure notice appears some time after the screen starts, so the test polls for the
        // dialog tagged query_fail before reading its text.
        assertTrue(until(() -> notice(main, "query_fail") != null));
        assertEquals(main.getString(R.string.Query_state_fail), notice(main, "query_fail"));
    }

    @Test
    public void timerScreenStepsTheMinutesAndSendsThemToTheLight() throws Exception {
        StandInLight light = Rig.newLight("00:11:22:33:44:78", "32000002-0000-0000-0000-000000000002");
        controller().getDeviceStore().addLight(new SingleDevice(0x8001, "Light 1", "Light"));
        // Associating the light as 0x8001 under the key from NETKEY, then selecting that id, lets
        // the timer screen's command reach this light.
        light.associated(0x8001, com.calterex.internal.mesh_le.MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
        controller().setSelectedDeviceId(0x8001);

        Activity timer = Robolectric.buildActivity(AvtTimer.class).setup().get();
        // One tap on plus must show 20 minutes, formatted with the same a_few_minute_off pattern
        // the screen uses.
        timer.findViewById(R.id.btn_plus_layout).performClick();
        assertEquals(String.format(timer.getString(R.string.a_few_minute_off), 20),
                ((TextView) timer.findViewById(R.id.tvTimerMsg)).getText().toString());
        // The light keeps the minutes in a private field, read here by reflection; sending is not
        // immediate, so the test polls until the field reads 20.
        assertTrue("the light holds it", until(() -> ReflectionHelpers.<Integer>getField(light, "timerMinutes") == 20));
    }
}
