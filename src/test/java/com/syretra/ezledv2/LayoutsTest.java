package com.syretra.ezledv2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout that the screens, dialogs and list adapters inflate holds each view that their code
 * looks up, of the type that it casts to. Each layout is also drawn to a PNG in the temp folder
 * (layouts/), to look at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest {

    /** Layout, then type:ids as the code casts them; View marks ids it only clicks or hides. */
    private static final String[] LAYOUTS = {
        "avt_splash TextView:tvVersion",
        "avt_light_control Toolbar:toolbar SeekArc:seekArc SeekBar:seek_bar_temp ImageView:onoff_image"
            + " TextView:btn_onoff,tvTimer,txt_dimming,txt_color,txt_value,autoTestValue_1,auto_Test_Value"
            + " EditText:autoTestValue_2,autoTestValue_3,autoTestValue_4,autoTestValue_5,autoTestValue_6,autoTestValue_7,"
            + "autoTestValue_8,autoTestValue_9,autoTestValue_10,autoTestValue_11,autoSendTime"
            + " View:back,loFactory,btnAdjustPwm,btnAdjustPwm_v2,btnTimer,btnWriteMAC,btnFactoryGood,layTestLedControl,"
            + "p_color,m_color,p_dimming,m_dimming,p_value,m_value,btnAutoTest,auto_test_layout,btnauto_test_backkey,btnauto_Test_Start",
        "avt_registration Toolbar:toolbar TextView:qrcode,qrcode_reader LinearLayout:lay_default,lay_qrcode"
            + " EditText:etDeviceSerial12,etDeviceSerial34,etDeviceSerial56,etDevicePwd1234,etDevicePwd5678,edit_qrreader_data,edit_qrreader_data1"
            + " View:back,btnPrev,btnNext,btnNext_Qrcode,loDeviceSerial,loDevicePwd",
        "avt_deviceremove Toolbar:toolbar EditText:etDeviceSerial12,etDeviceSerial34,etDeviceSerial56,etDevicePwd1234,etDevicePwd5678"
            + " View:back,btnPrev,btnNext,loDeviceSerial,loDevicePwd,textView6",
        "avt_remot_registration Toolbar:toolbar View:back,btnNext",
        "avt_setting Toolbar:toolbar TextView:labCloudSignIn,labCloudSignInDesc View:back,goto_regist,goto_regist_layout,"
            + "goto_remot_regist,goto_remot_regist_layout,goto_group_setting,goto_group_setting_layout,goto_cloud_signin,"
            + "goto_cloud_signin_layout,goto_security_setting,goto_security_setting_layout,goto_all_light_reset,"
            + "goto_all_light_reset_layout,goto_all_data_reset,goto_all_data_reset_layout",
        "avt_user_setting Toolbar:toolbar View:back,goto_device_remove,goto_device_remove_layout",
        "avt_factory Toolbar:toolbar RadioButton:rb3000K,rbCenter,rb5700K EditText:etMin3000K,etMax3000K,etMinCenter3000K,"
            + "etMaxCenter3000K,etMinCenter5700K,etMaxCenter5700K,etMin5700K,etMax5700K View:back,btnSavePwn,"
            + "btnMinDec3000K,btnMinInc3000K,btnMaxDec3000K,btnMaxInc3000K,btnMinDecCenter3000K,btnMinIncCenter3000K,"
            + "btnMaxDecCenter3000K,btnMaxIncCenter3000K,btnMinDecCenter5700K,btnMinIncCenter5700K,btnMaxDecCenter5700K,"
            + "btnMaxIncCenter5700K,btnMinDec5700K,btnMinInc5700K,btnMaxDec5700K,btnMaxInc5700K",
        "avt_timer TextView:tvTimerMsg View:btn_minus_layout,btn_plus_layout",
        "avt_security_setting",
        "avt_security_setting_test EditText:network_pass CheckBox:checkbox Button:network_assocoiation_ok",
        "avt_main_list_item LinearLayout:ble_item_layout,ble_set_bright_layout ProgressBar:progressBar RelativeLayout:loGroupPower"
            + " ImageView:ble_status,btn_group_power_on,connect_type,ble_control,ble_disconnect_icon,ble_bright1,ble_bright2,"
            + "ble_bright3,ble_bright4,ble_bright5 TextView:ble_name,password_incorrect_alert SeekBar:seek_bar",
        "item_deive_scan_result TextView:ass_uuid,ass_rssi,apperance_text",
        "dialog_notice TextView:title,notice,btn_ok LinearLayout:btn_ok_layout",
        "dialog_notice_checkbox TextView:title,notice,btn_ok LinearLayout:btn_ok_layout CheckBox:btn_checkbox",
        "dialog_notice_ok_cancel TextView:notice LinearLayout:btn_ok_layout,btn_cancel_layout",
        "dlg_submodepopup TextView:title,notice,btn_exit,btn_enter LinearLayout:btn_exit_layout,btn_enter_layout",
        "dialog_change_pwd EditText:current_password,new_password,new_password_confirm LinearLayout:btn_cancel_layout,btn_change_pwd_layout",
        "dlg_light_name_change LinearLayout:btn_light_name_change",
        "dlg_datatransfer_receive View:loPasswordInput LinearLayout:btn_cancel_layout,btn_ok_layout EditText:et_main_password"
            + " TextView:tv_transfer_send_device",
        "dlg_datatransfer_receive2 View:loPasswordInput LinearLayout:btn_cancel_layout,btn_ok_layout"
            + " EditText:et_main_password,etMainAddress,etWifiSsid TextView:tv_transfer_send_device",
        "dlg_main_password LinearLayout:btn_ok_layout EditText:et_main_password",
        "dlg_mode_select LinearLayout:btn_ok_layout RadioButton:rbModeMain,rbModeSub",
    };

    @Test
    public void eachLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        File out = new File(System.getProperty("java.io.tmpdir"), "layouts");
        out.mkdirs();
        for (String spec : LAYOUTS) {
            String[] parts = spec.split(" ");
            FrameLayout parent = new FrameLayout(context);
            View root = LayoutInflater.from(context).inflate(R.layout.class.getField(parts[0]).getInt(null), parent, true);
            for (int i = 1; i < parts.length; i++) {
                Class<?> type = viewClass(parts[i].split(":")[0]);
                for (String id : parts[i].split(":")[1].split(",")) {
                    View view = root.findViewById(R.id.class.getField(id).getInt(null));
                    assertNotNull(parts[0] + " lacks " + id, view);
                    assertTrue(parts[0] + ": " + id + " is no " + type.getSimpleName(), type.isInstance(view));
                }
            }
            draw(parent, new File(out, parts[0] + ".png"));
        }
    }

    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        switch (name) {
            case "View": return View.class;
            case "Toolbar": return android.support.v7.widget.Toolbar.class;
            case "SeekArc": return com.syretra.ezledv2.util.SeekArc.class;
            default: return Class.forName("android.widget." + name);
        }
    }

    /** Lays the view out on a 360 x 640 dp phone screen and saves what it draws. */
    private static void draw(View view, File file) throws Exception {
        float density = view.getResources().getDisplayMetrics().density;
        view.measure(View.MeasureSpec.makeMeasureSpec((int) (360 * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (640 * density), View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        view.draw(canvas);
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
