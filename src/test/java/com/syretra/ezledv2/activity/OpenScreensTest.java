/*
 * Opens the app's screens, dialogs and list rows with one connected light whose id is stored and
 * associated, and checks that each lays out content and the listed views. The one test keeps the
 * registration screen as host, so every dialog uses its fragment manager and context. open, show
 * and row each assert first and then hand the view to draw. draw measures the view at phone width,
 * paints it over grey and writes a PNG named after the class (plus the tag for dialogs), so a
 * later draw under the same name overwrites the earlier file.
 */
package com.syretra.ezledv2.activity;

import static com.syretra.ezledv2.activity.Rig.controller;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calterex.internal.mesh_le.MeshSecurity;
import com.calterex.internal.mesh_le.StandInLight;
import com.syretra.ezledv2.MeshTestApp;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.ScanInfo;
import com.syretra.ezledv2.adapter.UuidResultsAdapter;
import com.syretra.ezledv2.dialog.DlgDataReceive;
import com.syretra.ezledv2.dialog.DlgDataReceive2;
import com.syretra.ezledv2.dialog.DlgMainPassword;
import com.syretra.ezledv2.dialog.DlgModeSelect;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.entities.SingleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each of the app's screens, dialogs and list rows opens from its own class with its content laid
 * out and its key views found; each is drawn to a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeshTestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenScreensTest {
    /**
     * Device id stored for the light and passed to every screen as the deviceId extra.
     */
    private static final int ID = 0x8001;
    /**
     * Relative to the working directory; it is created before the first draw because
     * FileOutputStream fails when the folder is absent.
     */
    private final File out = new File("target/screens");

    @Test
    public void eachScreenDialogAndRowOpensWithItsViews() throws Exception {
        // Storing, associating and connecting the light all happen before any screen opens, so
        // every screen starts with a connected controller that holds device ID.
        StandInLight light = Rig.newLight("00:11:22:33:44:55", "32a1b2c3-0000-0000-0000-001234567890");
        controller().getDeviceStore().addLight(new SingleDevice(ID, "Light 1", "Light"));
        light.associated(ID, MeshSecurity.getKey("NETKEY"));
        Rig.connect(light);
        // mkdirs returns false if the folder already exists, which is harmless since only its
        // existence matters.
        out.mkdirs();

        open(AvtSplash.class, R.id.tvVersion);
        open(AvtLightControl.class, R.id.seekArc, R.id.onoff_image, R.id.txt_dimming, R.id.seek_bar_temp);
        // The registration screen is kept as the host for all the dialogs below.
        Activity host = open(AvtRegistration.class, R.id.etDeviceSerial12, R.id.qrcode, R.id.btnNext);
        open(AvtDeviceRemove.class, R.id.etDeviceSerial12, R.id.etDevicePwd1234, R.id.btnNext);
        open(AvtRemotRegistration.class, R.id.btnNext);
        open(AvtSetting.class, R.id.goto_regist_layout, R.id.labCloudSignIn, R.id.goto_all_data_reset_layout);
        open(AvtUserSetting.class, R.id.goto_device_remove_layout);
        open(AvtFactory.class, R.id.rb3000K, R.id.etMin3000K, R.id.btnSavePwn);
        open(AvtFactory_Org.class, R.id.rbCenter, R.id.etMax5700K, R.id.btnMaxInc5700K);
        open(AvtTimer.class, R.id.tvTimerMsg, R.id.btn_plus_layout);
        // No ids are given, so only the non-empty content check applies here.
        open(AvtSecuritySetting.class);
        open(AvtSecuritySettingTest.class, R.id.network_pass, R.id.checkbox, R.id.network_assocoiation_ok);

        // Each pass uses a new FrmCommonDialog with the same notice and a different tag; show then
        // picks the expected button by tag, e.g. changePwd needs btn_change_pwd_layout when there
        // is no btn_ok_layout.
        for (String kind : new String[] {"notice", "query_fail", "confirm", "notice_choice", "qrcode", "changePwd",
                "LightNameChange", "DIALOG_TAG_TRANSFER_READY"}) {
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setContext(host);
            dialog.setNotice("Notice text");
            show(host, dialog, kind);
        }
        DlgDataReceive receive = new DlgDataReceive();
        receive.setContext(host);
        show(host, receive, DlgDataReceive.TAG);
        // Name and receive state are set after show, so the decor view is drawn again to include
        // them; the file name equals the one show wrote, so this image replaces it.
        receive.setDeviceName("Light 1");
        receive.setReceiveEnable(true);
        draw(receive.getDialog().getWindow().getDecorView(), "DlgDataReceive-" + DlgDataReceive.TAG);
        DlgDataReceive2 receive2 = new DlgDataReceive2();
        receive2.setContext(host);
        show(host, receive2, "DlgDataReceive2");
        receive2.setDeviceName("Light 1");
        receive2.setReceiveEnable(true);
        draw(receive2.getDialog().getWindow().getDecorView(), "DlgDataReceive2-DlgDataReceive2");
        // These two dialogs are shown without setContext, unlike the ones above.
        show(host, new DlgMainPassword(), DlgMainPassword.TAG);
        show(host, new DlgModeSelect(), DlgModeSelect.TAG);

        ListView list = Robolectric.buildActivity(AvtMain.class).setup().get().findViewById(R.id.lvDevices);
        // populateItems makes the ListView create its row views; without it getChildCount stays 0
        // under Robolectric.
        shadowOf(list).populateItems();
        assertTrue("main list shows the light", list.getChildCount() > 0);
        row(list.getChildAt(0), "avt_main_list_item");
        // The scan result goes straight to the adapter's getView with a FrameLayout parent, so
        // this row is inflated without any list.
        ScanInfo found = new ScanInfo("32a1b2c3-0000-0000-0000-001234567891", -60, 1, 0);
        row(new UuidResultsAdapter(host, new ArrayList<>(Collections.singletonList(found)))
                .getView(0, null, new FrameLayout(host)), "item_deive_scan_result");
    }

    /** Starts the screen, finds its content and the given views, and draws it. */
    private Activity open(Class<? extends Activity> screen, int... ids) throws Exception {
        // setup runs create through resume; idle then runs work posted to the main looper before
        // the checks.
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("deviceId", ID)).setup().get();
        Rig.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content is the frame that holds the layout given to setContentView, so zero
        // children means no layout was set.
        assertTrue(screen.getSimpleName() + " shows its layout", content.getChildCount() > 0);
        for (int id : ids) {
            // getResourceEntryName gives the id's name, e.g. btnNext, for the failure message.
            assertNotNull(screen.getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id),
                    activity.findViewById(id));
        }
        draw(activity.getWindow().getDecorView(), screen.getSimpleName());
        return activity;
    }

    /** Shows the dialog under the tag and checks it is up with its content; draws it. */
    private void show(Activity host, DialogFragment dialog, String tag) throws Exception {
        dialog.show(host.getFragmentManager(), tag);
        Rig.idle();
        assertTrue(tag + " is showing", dialog.getDialog().isShowing());
        assertTrue(tag + " has content", ((ViewGroup) dialog.getView()).getChildCount() > 0);
        // Uses btn_ok_layout if the dialog has one; otherwise it chooses by tag: changePwd needs
        // btn_change_pwd_layout, LightNameChange needs btn_light_name_change, and any other tag,
        // e.g. notice, needs btn_enter_layout.
        assertNotNull(tag + " has its buttons", dialog.getView().findViewById(
                dialog.getView().findViewById(R.id.btn_ok_layout) != null ? R.id.btn_ok_layout
                : tag.equals("changePwd") ? R.id.btn_change_pwd_layout
                : tag.equals("LightNameChange") ? R.id.btn_light_name_change : R.id.btn_enter_layout));
        // The window's decor view is drawn, so the dialog frame around the fragment view is in the
        // image too.
        draw(dialog.getDialog().getWindow().getDecorView(), dialog.getClass().getSimpleName() + "-" + tag);
    }

    /**
     * The cast throws ClassCastException if the row is a plain View rather than a ViewGroup.
     */
    private void row(View row, String name) throws Exception {
        assertTrue(name + " has content", ((ViewGroup) row).getChildCount() > 0);
        draw(row, name);
    }

    /** Lays the view out on a 360 x 640 dp phone screen and saves what it draws. */
    private void draw(View view, String name) throws Exception {
        // Width is exactly 360 dp and height at most 640 dp, in pixels; at density 2.0 that is 720
        // px exactly by up to 1280 px.
        float density = view.getResources().getDisplayMetrics().density;
        view.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (640 * density), View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps a view measured at zero height drawable, because createBitmap rejects a
        // zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Grey is painted first so that transparent areas stand out in the PNG.
        canvas.drawColor(Color.LTGRAY);
        view.draw(canvas);
        try (OutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
