package com.syretra.ezledv2;

import static android.os.Looper.getMainLooper;
import static com.syretra.ezledv2.activity.Rig.row;
import static com.syretra.ezledv2.activity.Rig.touch;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.activity.AvtLightControl;
import com.syretra.ezledv2.activity.AvtMain;
import com.syretra.ezledv2.activity.AvtSplash;
import com.syretra.ezledv2.activity.Rig;
import com.syretra.ezledv2.aws.LocalAws;
import com.syretra.ezledv2.dialog.DlgMainPassword;
import com.syretra.ezledv2.dialog.DlgModeSelect;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Objects;
import java.util.UUID;

/**
 * The program's start (README, "Start"): the application and the launcher AvtSplash under Robolectric,
 * as Android starts them, with a stand-in light (registered with this phone before) and the local
 * AWS stand-ins. It goes where the program leads and does what a user would on each screen, prints the
 * texts each screen shows and saves a PNG of it under target/start/. Not a test: surefire runs it only
 * when named (mvn -B -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File dir = new File("target/start");
    private int shots = 0;
    private DeviceControllerImpl controller;

    @Test
    public void start() throws Exception {
        // mkdirs leaves an existing directory as it is, so a rerun overwrites the numbered PNGs of
        // the last one.
        dir.mkdirs();
        // The local services run before the application is configured against them.
        LocalAws.start();
        LocalAws.configure(RuntimeEnvironment.getApplication());
        controller = ((AppApplication) RuntimeEnvironment.getApplication()).getController();
        Class.forName(MeshSecurity.class.getName()); // registers the crypto provider the light uses
        StandInLight bridge = new StandInLight("00:11:22:33:44:50", UUID.nameUUIDFromBytes(new byte[] {0}));
        // Nothing is associated or stored until the controller has its service; until() turns a
        // service that never comes into a failed run.
        assertTrue(Rig.until(() -> controller.getService() != null));
        // 0x8001 is the id the stored SingleDevice and every later getDevice call use; change them
        // together.
        bridge.associated(0x8001, MeshSecurity.getKey("NETKEY"));
        controller.getDeviceStore().addLight(new SingleDevice(0x8001, "Light 1", "Light"));
        bridge.advertise(-60);

        // Splash, then (first run) the terms after SPLASH_DISPLAY_LENGTH.
        Activity splash = Robolectric.buildActivity(AvtSplash.class).setup().get();
        show(splash);
        // One second of looper time lets the splash's delayed start of the next screen run; if
        // SPLASH_DISPLAY_LENGTH were longer, follow would find no started intent and fail.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity terms = follow(splash).get();
        show(terms);
        terms.findViewById(R.id.btnAgree).performClick();

        // Sign-in with the user the cloud stand-in holds.
        Activity login = follow(terms).get();
        ((EditText) login.findViewById(R.id.inUsername)).setText(LocalAws.USER);
        ((EditText) login.findViewById(R.id.inPassword)).setText(LocalAws.PASSWORD);
        show(login);
        login.findViewById(R.id.btnLogin).performClick();
        // Sign-in completes asynchronously: wait for either the next screen's start or a message
        // on this one, which the second show then prints.
        assertTrue(Rig.until(() -> shadowOf(login).peekNextStartedActivity() != null
                || ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().length() > 0));
        show(login);

        // The main list: the first run asks for the mode and the network password (kept as it was).
        ActivityController<? extends Activity> mainController = follow(login);
        Activity main = mainController.get();
        // The main list is only captured once the light is connected and has reported both its
        // state and a power state.
        assertTrue(Rig.until(() -> controller.isConnected() && controller.getDevice(0x8001).getStateNow() == 1
                && controller.getDevice(0x8001).getPowerState() != null));
        show(main);
        // The mode dialog is only up on the first run; dialog() throws a NullPointerException when
        // its fragment is missing.
        Dialog mode = dialog(main, DlgModeSelect.TAG);
        ((RadioButton) mode.findViewById(R.id.rbModeMain)).setChecked(true);
        mode.findViewById(R.id.btn_ok_layout).performClick();
        // Idle so that the password dialog, shown after the mode choice, is in the fragment
        // manager before it is looked up.
        shadowOf(getMainLooper()).idle();
        Dialog password = dialog(main, DlgMainPassword.TAG);
        ((EditText) password.findViewById(R.id.et_main_password)).setText("1234");
        // Captured before OK so the PNG holds the password dialog with the typed value.
        show(main);
        password.findViewById(R.id.btn_ok_layout).performClick();
        // The stand-in light was registered on the network of this password.
        bridge.associated(0x8001, MeshSecurity.getKey("NETKEY"));

        // A row's power icon switches its light.
        ListView list = main.findViewById(R.id.lvDevices);
        // row() finds the list row of the light with this id; its power icon is clicked directly.
        row(list, 0x8001).findViewById(R.id.ble_status).performClick();
        assertTrue(Rig.until(() -> controller.getDevice(0x8001).getStateNow() == 1));
        show(main);

        // The light control screen: the arc dims the light.
        row(list, 0x8001).findViewById(R.id.ble_control).performClick();
        ActivityController<? extends Activity> controlController = follow(main);
        Activity control = controlController.get();
        assertTrue(Rig.until(() -> controller.getDevice(0x8001).getStateNow() == 1));
        View arc = control.findViewById(R.id.seekArc);
        // Touch at the horizontal centre, a tenth down from the top, near the top of the arc: on a
        // 400 by 400 arc that is (200, 40).
        touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, arc.getHeight() * 0.1f);
        touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, arc.getHeight() * 0.1f);
        assertTrue(Rig.until(() -> controller.getDevice(0x8001).getStateNow() == 1));
        show(control);
        // Robolectric does not go back to the earlier screen by itself; the control screen is torn
        // down and the main list resumed by hand, as Back would.
        controlController.pause().stop().destroy();
        mainController.resume();

        // Settings, and from there registration, remote registration and group setting.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<? extends Activity> settingController = follow(main);
        Activity setting = settingController.get();
        show(setting);
        // Each of these screens is opened, captured and torn down, and the settings screen resumed
        // before its next row is clicked.
        for (int rowId : new int[] {R.id.goto_regist_layout, R.id.goto_remot_regist_layout}) {
            setting.findViewById(rowId).performClick();
            ActivityController<? extends Activity> screen = follow(setting);
            show(screen.get());
            screen.pause().stop().destroy();
            settingController.resume();
        }
        setting.findViewById(R.id.goto_group_setting_layout).performClick();
        ActivityController<? extends Activity> groupController = follow(setting);
        Activity groups = groupController.get();
        // Group setting: the light goes into group 1; the cloud check that follows uploads it.
        View lightRow = row((ListView) groups.findViewById(R.id.lvGroupLights), 0x8001);
        ((EditText) lightRow.findViewById(R.id.etGroup1)).setText("1");
        // Read before the click, so the loop below can tell when the upload has written a new
        // value.
        String stamp = Preferences.getString(Preferences.CFG_LAST_SERVER_UPDATE);
        lightRow.findViewById(R.id.btnGroupSet).performClick();
        assertTrue(Rig.until(() -> groups.getFragmentManager().findFragmentByTag("notice") != null));
        // At most 100 rounds of 100 ms looper time and 50 ms real sleep, about 5 s of wall time;
        // the sleep lets background threads run. The run carries on even if the stamp never
        // changes.
        for (int i = 0; i < 100 && Objects.equals(stamp, Preferences.getString(Preferences.CFG_LAST_SERVER_UPDATE)); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        show(groups);
        ((DialogFragment) groups.getFragmentManager().findFragmentByTag("notice")).dismiss();
        shadowOf(getMainLooper()).idle();
        groupController.pause().stop().destroy();
        settingController.pause().stop().destroy();

        // Back on the main list, with the new group, once the light has answered its state query.
        mainController.resume();
        // Wait until the light no longer reports ON_FROM_STANDBY before capturing the list.
        assertTrue(Rig.until(() -> controller.getDevice(0x8001).getStateNow() == 1
                && controller.getDevice(0x8001).getPowerState() != PowerState.ON_FROM_STANDBY));
        // Twenty rounds: 2 s of looper time and about 1 s of real time for the answer to come
        // back.
        for (int i = 0; i < 20; i++) { // and its light state query
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        show(main);
    }

    private static Dialog dialog(Activity activity, String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Starts the screen that from asked for, as Android would. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        // This takes the intent off the shadow's queue; when nothing was started it is null and
        // the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume with the intent it was started
        // with.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Prints the screen's texts (and those of a dialog over it) and saves its PNG. */
    private void show(Activity activity) throws Exception {
        // Pending posts run first so the texts and PNG show the settled screen.
        shadowOf(getMainLooper()).idle();
        // Two digits keep the files in order when sorted, up to 99 shots: the third shot of the
        // main list is "03-AvtMain".
        String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        texts(root, "  ");
        // The latest dialog may belong to an earlier screen or be dismissed; only a showing one is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
        if (activity instanceof AvtMain || activity instanceof AvtLightControl) {
            for (Device light : controller.getDevices(LightModelApi.MODEL_NUMBER)) {
                System.out.println("  [" + light.getName() + ": " + light.getPowerState() + ", level " + light.getDimming() + "]");
            }
        }
        // createBitmap throws on a zero width or height, so the window must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument does not change it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png);
    }

    private static void texts(View view, String indent) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
