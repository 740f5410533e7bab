/*
 * Settings screen that shows rows for device registration, remote registration, group setup and
 * logout, and sends taps to other screens or to reset and logout flows. Device-to-device transfer
 * goes through a DataTransfer object that posts numbered messages to a handler holding this
 * activity weakly; that handler updates the activity's fields, progress spinner and dialogs. Reset
 * and logout first ask for confirmation in an FrmCommonDialog, then run on a worker thread that
 * clears preferences and the device store before ending the process. onUserLeaveHint and onStop
 * work together to end the process when the user leaves with the home key rather than by opening
 * another screen from here. showProgress and hideProgress share one spinner held in mProgress.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.calterex.ixteno.LightModelApi;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DeviceStore;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.DlgDataReceive;
import com.syretra.ezledv2.dialog.DlgDataReceive2;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.util.DataTransfer;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.Util;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AvtSetting extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "AvtSetting";
    private DeviceControllerImpl	mController = null;
    DataTransfer	dataTransfer = null;
    /**
     * Every DataTransfer this activity creates gets this handler. The no-argument Handler
     * constructor binds to the looper of the thread that builds the activity, which is the main
     * thread, so handleMessage runs on the UI thread.
     */
    private final Handler 			dataTransferHandler = new DataTransferHandler(this);
    /**
     * Read when settings data arrive (message 3). While it is null, the received values are only
     * stored in the recv fields.
     */
    private DlgDataReceive dlgTransfer = null;

    /**
     * Filled from the settings JSON in message 3; each field is trimmed except the port.
     */
    private String recvDeviceName = null;
    private String recvMainPwd = null;
    private String recvMainIp = null;
    private int recvMainPort = 0;
    /**
     * Set by startTransferRequest only when the user entered both an address and a password. Read
     * by the handler on a ping result for a host other than the connectivity check host.
     */
    private String 				mainIpAddress = null;
    private String 				mainPwd = null;

    /**
     * The one spinner this screen uses. Null means none is showing, and showProgress only builds a
     * new one in that state.
     */
    private ProgressDialog		mProgress = null;

    /**
     * Set in onUserLeaveHint and cleared in onResume; onStop reads it to decide whether to end the
     * process.
     */
    private boolean 			isPressedHomeKey = false;
    /**
     * Set just before startActivity in onClick, so the onStop that follows does not treat the move
     * as leaving the app.
     */
    private boolean 			isGotoOtherActivity = false; // 다른 액티비티로 이동하는 키가 눌렸는지



    /**
     * Static, and holding only a weak reference, so messages still queued do not keep a finished
     * activity reachable.
     */
    private static class DataTransferHandler extends Handler {
        private final WeakReference<AvtSetting> mActivity;

        DataTransferHandler(AvtSetting activity) {
            mActivity = new WeakReference<AvtSetting>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected.
            AvtSetting activity = mActivity.get();

            // The DataTransfer sender picks msg.what: 1 and 2 are ping results carrying the pinged
            // host in msg.obj, 3 carries settings JSON, 4 ends the app, 5 to 7 report errors, and
            // 8 reports that the server socket closed.
            switch(msg.what) {
                case 1: { // 핑 성공
                    Debug.log("CMD_PING_OK");
                    activity.hideProgress();

                    // The stored mode picks the role. Main mode opens a listener for an incoming
                    // transfer; sub mode continues the request side.
                    if (Preferences.getString("MODE_SELECT").equals("MODE_SELECT_MAIN")) {
                        activity.startTransferListen();
                    }
                    else if (Preferences.getString("MODE_SELECT").equals("MODE_SELECT_SUB")) {
                        // "google.com" marks the general connectivity check, so a success there
                        // leads to asking the user for the main device's address. Any other host
                        // is the main device itself, so the request then starts with the stored
                        // address, the fixed port and the stored password.
                        if (msg.obj.toString().equals("google.com")) {
                            activity.startTransferRequest();
                        }
                        else {
                            activity.dataTransfer.startTransferRequest2(activity.mainIpAddress, DataTransfer.PORT, activity.mainPwd);
                        }
                    }
                }
                break;

                case 2: { // 핑 실패
                    Debug.log("CMD_PING_NG");
                    activity.hideProgress();

                    // The same host test picks the error text. A failed check of the connectivity
                    // host means no Wi-Fi; otherwise the main device is unreachable and its stored
                    // address is put into the message.
                    if (msg.obj.toString().equals("google.com")) {
                        activity.showMessage(activity.getString(R.string.not_connected_wifi));
                    } else {
                        activity.showMessage(String.format(activity.getString(R.string.not_connected_main), activity.mainIpAddress));
                    }
                }
                break;

                case 3: { // 설정 데이타 수신
                    try {
                        Debug.log((String) msg.obj);

                        if (activity != null) {
                            // The JSON must have string keys DeviceName, MainPwd and MainAddress
                            // and an int MainPort. A missing key throws JSONException, which is
                            // caught below, and fields assigned before the throw keep their new
                            // values. For example, if MainPort is absent, the name, password and
                            // address are updated but recvMainPort keeps its old value.
                            JSONObject obj = new JSONObject((String) msg.obj);
                            activity.recvDeviceName = obj.getString("DeviceName").trim();
                            activity.recvMainPwd = obj.getString("MainPwd").trim();
                            activity.recvMainIp = obj.getString("MainAddress").trim();
                            activity.recvMainPort = obj.getInt("MainPort");

                            // Shows the sender's name and turns on the receive action of the open
                            // receive dialog.
                            if (activity.dlgTransfer != null) {
                                activity.dlgTransfer.setDeviceName(activity.recvDeviceName);
                                activity.dlgTransfer.setReceiveEnable(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 4: {
                    // Closes this screen, then ends the whole process.
                    activity.finish();
                    System.exit(0);
                }
                break;

                // Messages 5 and 6 show the same generic transfer error. All three callbacks are
                // empty, so the dialog only informs.
                case 5: {
                    FrmCommonDialog dlg = new FrmCommonDialog();
                    dlg.setTitle(activity.getString(R.string.error));
                    dlg.setNotice(activity.getString(R.string.transfer_error));
                    dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                        }

                        @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                        }

                        @Override
                        public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                        }
                    });
                    dlg.show(activity.getFragmentManager(), "notice");
                }
                break;

                case 6: {
                    FrmCommonDialog dlg = new FrmCommonDialog();
                    dlg.setTitle(activity.getString(R.string.error));
                    dlg.setNotice(activity.getString(R.string.transfer_error));
                    dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                        }

                        @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                        }

                        @Override
                        public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                        }
                    });
                    dlg.show(activity.getFragmentManager(), "notice");
                }
                break;

                // Same empty-callback dialog as above, but with the password-mismatch text.
                case 7: { // 비밀번호 불일치
                    FrmCommonDialog dlg = new FrmCommonDialog();
                    dlg.setTitle(activity.getString(R.string.error));
                    dlg.setNotice(activity.getString(R.string.transfer_password_mismatch));
                    dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                        }

                        @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                        }

                        @Override
                        public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                        }
                    });
                    dlg.show(activity.getFragmentManager(), "notice");
                }
                break;

                case 8: {
                    Debug.log("CMD_SERVER_SOCKET_CLOSED");
                    // Only clears the spinner that the listen dialog's OK button started.
                    activity.hideProgress();

                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avt_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The shared controller from the application object; both logout paths unbind its service
        // through it.
        mController	= ((AppApplication)getApplication()).getController();

        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Debug.log(TAG, "onStart : ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.log("");

        // Only a successful result with request code 2 is acted on. It is passed back to this
        // screen's caller as RESULT_OK, and this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                Debug.log("");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared on every resume, so an earlier navigation or home press cannot
        // set off the exit in a later onStop.
        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        // With no stored user, the screen cannot run. The dialog's OK unbinds the service and ends
        // the process; the other callbacks do nothing.
        if (AppHelper.getCurrUser() == null) {
            FrmCommonDialog dlg = new FrmCommonDialog();
            dlg.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
            dlg.setNoticeType("DIALOG_CONFIRM_LOGOUT");
            dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                    if (isOK) {
                        mController.unbindService();
                        AvtSetting.this.finish();
                        System.exit(0);
                    }
                }

                @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                }

                @Override
                public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                }
            });
            dlg.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.log("", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.log(TAG, "onStop : ");

        // The process ends only when the user left and no navigation from this screen was started.
        // Starting another activity by user action can also call onUserLeaveHint, so
        // isGotoOtherActivity is what keeps the row taps from ending the app. Back only calls
        // finish and sets neither flag.
        if (!isGotoOtherActivity && isPressedHomeKey) {
            ((AppApplication)getApplication()).getController().unbindService();
            finish();
            finishAffinity();
            System.runFinalizersOnExit(true);
            System.exit(0); // 프로세스 완전히 종료
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        // Read in onStop, which runs after this when the screen goes to the background.
        isPressedHomeKey = true;
    }

    private void initLayout() {
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        // 항상 메인모드로 설정한다.
        Preferences.putString("MODE_SELECT", "MODE_SELECT_MAIN");

        // The preference was written just above, so the visibility set for main mode applies here.
        if (Preferences.getString("MODE_SELECT").equals("MODE_SELECT_MAIN")) {
            // 메인모드면
            findViewById(R.id.goto_regist_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_remot_regist_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_group_setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_cloud_signin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_security_setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_all_light_reset_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_all_data_reset_layout).setVisibility(View.GONE);
        }
        else if (Preferences.getString("MODE_SELECT").equals("MODE_SELECT_SUB")) {
            // 서브모드면
            findViewById(R.id.goto_regist_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_remot_regist_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_group_setting_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_cloud_signin_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.goto_security_setting_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_all_light_reset_layout).setVisibility(View.GONE);
            findViewById(R.id.goto_all_data_reset_layout).setVisibility(View.GONE);
        }

        // 메인비번 설정란을 총괄적으로 보여주지 않는다.
        findViewById(R.id.goto_security_setting_layout).setVisibility(View.GONE);

        // Listeners are attached even to rows set to GONE; a GONE view receives no taps, so those
        // entries stay inert.
        findViewById(R.id.goto_regist_layout).setOnClickListener(this);
        findViewById(R.id.goto_remot_regist_layout).setOnClickListener(this);
        findViewById(R.id.goto_group_setting_layout).setOnClickListener(this);
        findViewById(R.id.goto_cloud_signin_layout).setOnClickListener(this);
        findViewById(R.id.goto_security_setting_layout).setOnClickListener(this);

        ((TextView)findViewById(R.id.labCloudSignIn)).setText("로그아웃");
        ((TextView)findViewById(R.id.labCloudSignInDesc)).setText(String.format("현재 사용자[%s]으로 로그인되어 있습니다." , AppHelper.getCurrUser()));
    }

    @Override
    public void onClick(View v) {
        // Each action is mapped from both the row layout id and its inner view id, so a tap on
        // either does the same thing.
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;

            case R.id.goto_regist:
            case R.id.goto_regist_layout: {
                // The flag must be set before startActivity so the onStop that follows skips the
                // exit.
                isGotoOtherActivity = true;
                startActivity(new Intent(AvtSetting.this, AvtRegistration.class));
            }
            break;

            case R.id.goto_remot_regist:
            case R.id.goto_remot_regist_layout: {
                isGotoOtherActivity = true;
                startActivity(new Intent(AvtSetting.this, AvtRemotRegistration.class));
            }
            break;

            case R.id.goto_group_setting:
            case R.id.goto_group_setting_layout: {
                isGotoOtherActivity = true;
                startActivity(new Intent(AvtSetting.this, AvtGroupSetting.class));
            }
            break;

            case R.id.goto_cloud_signin:
            case R.id.goto_cloud_signin_layout: {
                // Unlike the navigation rows, this does not set isGotoOtherActivity; the logout
                // flow ends the process itself.
                processLogout();
            }
            break;

            case R.id.goto_security_setting:
            case R.id.goto_security_setting_layout: {
                FrmCommonDialog dlg = new FrmCommonDialog();
                dlg.setTitle(getString(R.string.main_password_title));
                // The stored MAIN_PASSWORD is put into the notice text with String.format.
                final String notice = String.format(getString(R.string.main_password_show), Preferences.getString("MAIN_PASSWORD"));
                dlg.setNotice(notice);
                dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                    }

                    @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                    }

                    @Override
                    public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                    }
                });
                dlg.show(getFragmentManager(), "notice");
            }
            break;

            case R.id.goto_all_light_reset:
            case R.id.goto_all_light_reset_layout: {
                resetAllLight();
            }
            break;

            case R.id.goto_all_data_reset:
            case R.id.goto_all_data_reset_layout: {
                resetAllData();
            }
            break;
        }
    }

    /**
     * Creates a new DataTransfer and starts listening, then shows the Wi-Fi name and this device's
     * IP address so the other device can enter them. Any way the dialog closes stops the listener
     * and clears the field. The null check means the listener is stopped once, even when both a
     * click and a dismiss callback fire.
     */
    private void startTransferListen() {
        dataTransfer = new DataTransfer(this, dataTransferHandler);
        dataTransfer.startTransferListen2();

        final FrmCommonDialog dlg = new FrmCommonDialog();
        dlg.setNotice(getString(R.string.transfer_send_ready) + "\n\n" + "[" + getString(R.string.connected_wifi) + " : " + Util.getWifiSSID(AvtSetting.this) + "]\n" + "[" + getString(R.string.main_address) + " : " +  Util.getMyIPAddress(AvtSetting.this) +"]");
        dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                if (dataTransfer != null) {
                    Debug.log("");
                    dataTransfer.stopTransferListen();
                    dataTransfer = null;
                    // The spinner started here stays until the handler calls hideProgress for
                    // message 1, 2 or 8.
                    showProgress(getString(R.string.just_moment));
                }
            }

            @Override public void onDialogClickListener(String noticeType, String extraInfo) {

            }

            @Override
            public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

            }
        });
        dlg.setOnDialogDismissListener(new FrmCommonDialog.OnDialogDismissListener() {
            @Override public void onDialogDismissListener() {
                if (dataTransfer != null) {
                    Debug.log("");
                    dataTransfer.stopTransferListen();
                    dataTransfer = null;
                }
            }

            @Override
            public void onDialogDismissListener(boolean isOK) {
                if (dataTransfer != null) {
                    Debug.log("");
                    dataTransfer.stopTransferListen();
                    dataTransfer = null;
                }
            }
        });
        dlg.show(getFragmentManager(), "DIALOG_TAG_TRANSFER_READY");
    }

    /**
     * Asks for the main device's address and password. An empty or null value in either only shows
     * a notice. Otherwise both are stored and the main address is pinged; the result comes back as
     * message 1 or 2, and message 1 goes on to startTransferRequest2 with these stored values.
     */
    private void startTransferRequest() {
        DlgDataReceive2 dlg = new DlgDataReceive2();
        dlg.setContext(AvtSetting.this);
        dlg.setOnDialogClickListener(new DlgDataReceive2.OnDialogClickListener() {
            @Override public void onDialogClickListener(boolean isOK, String address, String pwd) {
                if (isOK) {
                    Debug.log("isOK");

                    if (address == null || address.length() == 0 || pwd == null || pwd.length() == 0) {
                        FrmCommonDialog dlg = new FrmCommonDialog();
                        dlg.setNotice(getString(R.string.transfer_main_info_invalid));
                        dlg.show(getFragmentManager(), "notice");
                    }
                    else {
                        Debug.log("");
                        mainIpAddress = address;
                        mainPwd = pwd;

                        // 메인 단말에 PING을 보낸다.
                        dataTransfer = new DataTransfer(AvtSetting.this, dataTransferHandler);
                        dataTransfer.startWifiPingTest(mainIpAddress);
                        showProgress(String.format(getString(R.string.connecting_main), address));
                    }
                }
                else {
                    // On cancel, the field is dropped without a stop call.
                    dataTransfer = null;
                    Debug.log("CANCEL");
                }
            }
        });
        dlg.show(getFragmentManager(), "DataTransferReceive");
    }


    /**
     * Shows a plain notice. Its click callback only logs, so the dialog just informs.
     */
    private void showMessage(String msg) {
        FrmCommonDialog dlg = new FrmCommonDialog();
        dlg.setNotice(msg);
        dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                Debug.log(noticeType + " / " + extraInfo);
                if (isOK && noticeType.equals("notice")) {
                    Debug.log("와이파이 연결 안됨");
                }
            }

            @Override public void onDialogClickListener(String noticeType, String extraInfo) {

            }

            @Override
            public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

            }
        });
        dlg.show(getFragmentManager(), "notice");
    }

    /**
     * Reset is refused while the controller still holds any device of this light model; the notice
     * tells the user to unregister them first. With none left, a confirmation is shown under the
     * tag "confirm", and the callback checks that tag before clearing.
     */
    private void resetAllLight() {
        if (((AppApplication)getApplication()).getController().getDevices(LightModelApi.MODEL_NUMBER).size() > 0) {
            FrmCommonDialog dlg = new FrmCommonDialog();
            dlg.setNotice("모든 기기를 등록 해제해야 초기화가 가능합니다.\n설정->기기관리에서 모든 기기를 등록해제 하세요.");
            dlg.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                }

                @Override
                public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                }

                @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                }
            });
            dlg.show(getFragmentManager(), "notice");
        }
        else {
            FrmCommonDialog dlg = new FrmCommonDialog();
            dlg.setNotice(getString(R.string.all_device_reset_info));
            dlg.setNoticeType("DIALOG_CONFIRM_ALL_LIGHT_RESET");
            dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                    // The dialog reports its tag, "confirm", as noticeType and the type set by
                    // setNoticeType as extraInfo; both must match before anything is cleared.
                    if (isOK && noticeType.equals("confirm")) {
                        if (extraInfo.equals("DIALOG_CONFIRM_ALL_LIGHT_RESET")) {
                            Debug.log("모든 전등 초기화");
                            showProgress(getString(R.string.all_device_reset_title));
                            // The clear runs on a worker thread while the spinner shows. It then
                            // hides the spinner, finishes and ends the process, so nothing after
                            // the reset runs in this process.
                            new Thread(new Runnable() {
                                @Override public void run() {
                                    Preferences.putString("MODE_SELECT", null);
                                    ((AppApplication) getApplication()).getController().getDeviceStore().clearDevicesWithoutDefaultGroup();

                                    hideProgress();
                                    finish();
                                    System.exit(0);
                                }
                            }).start();
                        }
                    }
                }

                @Override public void onDialogClickListener(String noticeType, String extraInfo) {

                }

                @Override
                public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

                }
            });
            dlg.show(getFragmentManager(), "confirm");
        }
    }

    /**
     * Uses the same notice type string as resetAllLight, so the same extraInfo check gates it. It
     * calls the _Submode clearing method instead, and has no check on remaining devices.
     */
    private void resetAllData() {
        FrmCommonDialog dlg = new FrmCommonDialog();
        dlg.setNotice(getString(R.string.all_data_reset_info));
        dlg.setNoticeType("DIALOG_CONFIRM_ALL_LIGHT_RESET");
        dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                if (isOK && noticeType.equals("confirm")) {
                    if (extraInfo.equals("DIALOG_CONFIRM_ALL_LIGHT_RESET")) {
                        Debug.log("모든 데이타 초기화");
                        showProgress(getString(R.string.all_device_reset_title));
                        new Thread(new Runnable() {
                            @Override public void run() {
                                // 단말의 값을 초기화 한다.
                                Preferences.putString("MODE_SELECT", null);
                                ((AppApplication)getApplication()).getController().getDeviceStore().clearDevicesWithoutDefaultGroup_Submode();
                                hideProgress();
                                finish();
                                System.exit(0);
                            }
                        }).start();
                    }
                }
            }

            @Override public void onDialogClickListener(String noticeType, String extraInfo) {

            }

            @Override
            public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

            }
        });
        dlg.show(getFragmentManager(), "confirm");
    }

    /**
     * After confirmation, a worker thread runs the steps in a fixed order. It signs the user out
     * of the Cognito pool and drops the stored user name. It clears the main password, the
     * last-update time, the network key and the devices. It then unbinds the service, closes the
     * main screen, starts the splash screen, finishes this screen and ends the process.
     */
    private void processLogout() {
        FrmCommonDialog dlg = new FrmCommonDialog();
        dlg.setNotice("로그아웃 합니다.\n로그아웃하면 모든 데이타가 삭제됩니다.");
        dlg.setNoticeType("DIALOG_CONFIRM_LOGOUT");
        dlg.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override public void onDialogClickListener(String noticeType, String extraInfo, boolean isOK) {
                if (isOK && noticeType.equals("confirm")) {
                    if (extraInfo.equals("DIALOG_CONFIRM_LOGOUT")) {
                        Debug.log("로그 아웃");
                        showProgress("로그 아웃 중...");
                        new Thread(new Runnable() {
                            @Override public void run() {
                                Debug.log("로그인....");
                                String username = AppHelper.getCurrUser();
                                Debug.log("username = " + username);
                                // The pool user is looked up by the stored name, which is read
                                // before setUser(null) clears it.
                                CognitoUser user = AppHelper.getPool().getUser(username);
                                Debug.log("user.getUserId() : " + user.getUserId());

                                // AWS 사용자 계정에서 로그아웃
                                user.signOut();

                                // 로컬 사용자 정보 삭제
                                AppHelper.setUser(null);

                                // 단말의 값을 초기화 한다.
                                Preferences.putString("MAIN_PASSWORD", null);

                                // Clearing the stored last-update time is part of wiping this
                                // device's saved configuration.
                                Preferences.putString("CFG_LAST_UPDATE", null);

                                // 로컬에 저장된 네트웍 키 삭제
                                DeviceStore store = ((AppApplication) getApplication()).getController().getDeviceStore();
                                // The network key is taken from the same DeviceStore that clears
                                // the devices on the next step.
                                store.getSetting().setNetworkKey(null);
                                // 로컬에 있던 기기들을 지우고
                                store.clearDevicesWithoutDefaultGroup_Submode();


                                // 서비스를 언바인드,
                                mController.unbindService();

                                // 메인창을 종료,
                                ((AvtMain)AvtMain._Avt_main).finish();

                                // 스플래쉬 창을 올린다.
                                Intent intent = new Intent(AvtSetting.this, AvtSplash.class);
                                startActivity(intent);

                                // 이 창을 종료,
                                finish();

                                // 앱을 종료한다.
                                System.exit(0);
                            }
                        }).start();
                    }
                }
            }

            @Override public void onDialogClickListener(String noticeType, String extraInfo) {

            }

            @Override
            public void onDialogClickListener(String noticeType, String extraInfo, String editContent) {

            }
        });
        dlg.show(getFragmentManager(), "confirm");
    }

    /**
     * Only builds a spinner when none is showing. A second call while one is up changes nothing,
     * including its text; for example, a call with a new message while the listen spinner is up
     * keeps the old text. The spinner cannot be cancelled by the user, so it stays until
     * hideProgress runs.
     */
    private void showProgress(String msg) {
        Debug.log("");
        setProgressBarIndeterminateVisibility(false);

        if (mProgress == null) {
            mProgress = new ProgressDialog(AvtSetting.this, R.style.base_progress);
            mProgress.setMessage(msg);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    /**
     * Dismisses and clears the shared spinner so the next showProgress builds a fresh one. When
     * none is showing, only the progress-bar flag below changes.
     */
    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        setProgressBarIndeterminateVisibility(true);
    }
}
