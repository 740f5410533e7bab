/*
 * Runs the screen for unregistering a light from the mesh network, and also holds an older
 * step-by-step registration flow. The Next button reads a six-character serial and the password
 * fields, stores them in AppHelper, and asks DeviceManagerForCloudRemove for removal data, with
 * this activity as its RemoveCallback. When onDeviceRemove gets that data and the password
 * matches, it sends the remove command through the controller and starts a 10 second timer.
 * Removal counts as complete when the same device hash shows up again in discovery (newUuid); if
 * the timer fires first, a not-found notice appears instead. Lifecycle methods start and stop
 * discovery and the connect listener, and pressing Home ends the whole process.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calterex.ixteno.MeshConstants;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.Appearance;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DeviceStore;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.ScanInfo;
import com.syretra.ezledv2.adapter.UuidResultsAdapter;
import com.syretra.ezledv2.app.Constants;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.DeviceManagerForCloudRemove;
import com.syretra.ezledv2.aws.RemoveCallback;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.listeners.AssociationListener;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.EncryptUuid;
import com.syretra.ezledv2.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Gets scan results and association results from the controller as an AssociationListener, and
 * cloud removal results as a RemoveCallback. Its own onClick only handles the factory-mode tap
 * counter.
 */
public class AvtDeviceRemove extends AppCompatActivity implements AssociationListener
                                                                , RemoveCallback
                                                                , View.OnClickListener {
    final private String TAG = AvtDeviceRemove.class.getSimpleName();
    private UuidResultsAdapter resultsAdapter;
    private DeviceControllerImpl mController;
    private DeviceStore deviceStore;
    /**
     * Wizard modes are ordered numerically: newUuid moves any mode below MODE_INPUT_SERIAL (1 or
     * 2) up to 3, and never lowers MODE_INPUT_PWD (4).
     */
    private final static int MODE_NOT_READY = 1;
    private final static int MODE_DEVICE_FINDED = 2;
    private final static int MODE_INPUT_SERIAL = 3;
    private final static int MODE_INPUT_PWD = 4;
    private int currentMode = MODE_NOT_READY;

    /**
     * DELAY_REMOVE_DEVICE is the message code for the removal timeout, and
     * TIMER_REMOVE_DEVICE_DELAY is its delay in milliseconds (10 seconds).
     */
    private final static int DELAY_REMOVE_DEVICE = 1;
    private final static int TIMER_REMOVE_DEVICE_DELAY = 10000;
    static String TAG_PROGRESS = "AssociationProgress";
    public static AppCompatActivity _avt_device_remove;

    private ScanInfo selectedScanInfo = null;
    private ScanInfo selectedSearchScanInfo = null;
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;
    private ArrayList<ScanInfo> mNewDevices = null;
    private ProgressDialog mProgress = null;
    private ProgressDialog mProgressConnect = null;
    private FrmCommonDialog dlgRetryConfirm = null;
    private FrmCommonDialog dialog = new FrmCommonDialog();
    private HashMap<Integer, Appearance> mAppearances = new HashMap<>();
    /**
     * Read by the showMSG confirm handler: true means confirming the notice also finishes the
     * activity. Failure paths set it to false so the user stays on the screen and can retry.
     */
    private boolean popUpfailfalg = true;
    /**
     * False only while a removal request is running. newUuid checks reappearing devices against
     * the removed hash only in that state, and success or a password mismatch sets it back to
     * true.
     */
    private boolean findRemoveDevice = true;

    private TimerHandler timerHandler = new TimerHandler();
    /**
     * Counts taps on textView6. The fifth and every later tap turns on factory mode.
     */
    private int countFactoryModeEnableIndex = 0;
    /**
     * Set in onStop when a removal timeout was still queued, so that onResume can queue it again.
     * The restarted timer runs the full 10 seconds, not the time that was left.
     */
    private boolean isRemoveTimeoutPending = false;

    /**
     * Created during field initialisation through the no-argument Handler constructor, so it is
     * bound to the looper of the thread that builds the activity. Its callbacks run there and may
     * touch views.
     */
    public class TimerHandler extends Handler {
        public TimerHandler() {
        }

        public void handleMessage(Message msg) {
            if(msg.what == DELAY_REMOVE_DEVICE)
            {
                // The removal timed out with no reappearing device: the progress dialog is closed,
                // and the notice keeps the screen open because popUpfailfalg is false.
                hideProgress();
                popUpfailfalg = false;
                showMSG("전등을 찾지 못했습니다. \n다시 시도하여 주세요. \n* 전등이 깜박이는 경우 등록해제가 완료된 상태입니다.");
            }
        }
    }

    /**
     * Sets up the removal screen. It wires Next to btnRemoveDevice and Back to finish, gets the
     * shared controller, device list and store from AppApplication, and attaches the results
     * adapter to the scan list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting Screen Contents.
        setContentView(R.layout.avt_deviceremove);
        Debug.log("");
        _avt_device_remove = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Made edit box for serial number.
        EditText et12 = (EditText) findViewById(R.id.etDeviceSerial12);
        // Each serial box upper-cases its input and holds at most 2 characters, so the joined
        // serial is at most 6 characters, for example "AB"+"CD"+"EF" gives "ABCDEF".
        et12.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        EditText et34 = (EditText) findViewById(R.id.etDeviceSerial34);
        et34.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        EditText et56 = (EditText) findViewById(R.id.etDeviceSerial56);
        et56.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});

        mController = ((AppApplication) getApplication()).getController();
        // mNewDevices is the controller's own list, so entries added or removed here are also seen
        // by the adapter and by the controller.
        mNewDevices = ((AppApplication) getApplication()).getController().getNewDevices();
        deviceStore = mController.getDeviceStore();

        //VISIBLE NEXT BUTTON
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRemoveDevice();
            }
        });

        //VISIBLE BACK PAGE BUTTON
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If no bridge is connected, a notice appears at once. popUpfailfalg still holds its
        // initial true, so confirming it closes the screen.
        if(!mController.isConnected()){
            showMSG("연결된 전등이 없습니다.");
        }

        // The adapter is built over the same mNewDevices list that newUuid changes, so scan
        // updates reach the list view through it.
        resultsAdapter = new UuidResultsAdapter(AvtDeviceRemove.this,mNewDevices);
        mController.setAssociationResultsAdapter(resultsAdapter);
        initEditBoxForSerial();
        initEditBoxForPwd();

        findViewById(R.id.textView6).setOnClickListener(this);
    }

    /**
     * Re-arms the screen each time it comes to the front. It clears pending parameter messages,
     * restores any interrupted removal timeout, checks the logged-in user, installs the connect
     * listener and starts discovery with this activity as listener.
     */
    @Override
    public void onResume(){
        Debug.log("");
        super.onResume();
        AppHelper.setNowAvtivity("AvtDeviceRemove");

        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
        // Restores the timeout that onStop cancelled, so a removal that was still running when the
        // screen went to the background can still end in the not-found notice.
        if (isRemoveTimeoutPending) {
            isRemoveTimeoutPending = false;
            timerHandler.sendEmptyMessageDelayed(DELAY_REMOVE_DEVICE, TIMER_REMOVE_DEVICE_DELAY);
        }
        // Both flags are reset so that only a Home press after this resume, with no later move to
        // another activity, triggers the process exit in onStop.
        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        // Without a current user, the dialog's positive choice unbinds the controller service and
        // ends the process so the app starts again.
        if(AppHelper.getCurrUser() == null){
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
            dialog.setNoticeType("DIALOG_CONFIRM_LOGOUT");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String category, String choice, boolean b) {
                    if(b){
                        mController.unbindService();
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onDialogClickListener(String category, String choice, String strInputCode) {

                }

                @Override
                public void onDialogClickListener(String category, String choice) {

                }
            });
            dialog.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
        }

        setConnectListener();

        // Scan-info checking starts here and stops in onPause. discoverDevices(true, this) routes
        // newUuid and newAppearance callbacks to this activity until onStop passes false and null.
        mController.startCheckingScanInfo();
        setProgressBarIndeterminateVisibility(true);
        ((AppApplication) getApplication()).getController().discoverDevices(true, AvtDeviceRemove.this);

        Preferences.putBoolean("STATE_UPDATE_ACTIVITY_SHOWN", true);
    }

    /**
     * Stops the controller's scan-info checking and drops queued parameter messages while the
     * screen is not in the foreground. Discovery itself keeps running until onStop.
     */
    public void onPause(){
        super.onPause();
        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
        mController.stopCheckingScanInfo();
    }


    /**
     * Undoes what onResume set up: attention mode on the chosen device, the last discovered entry,
     * the connect listener, discovery, dialogs and the removal timer. After a Home press it also
     * ends the process.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Debug.log("onStop : ");
        if(selectedScanInfo != null) {
            ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
        }
        // selectedSearchScanInfo is the most recent device added by newUuid. It is removed from
        // the shared list so it does not stay there after the screen leaves.
        mNewDevices.remove(selectedSearchScanInfo);
        mController.setConnectListener(null);
        ((AppApplication) getApplication()).getController().discoverDevices(false, null);      // Scan cancel;
        hideMessage();
        hideProgress();
        // Remembers whether a timeout was still queued before removing it, so onResume can start
        // it again.
        isRemoveTimeoutPending = timerHandler.hasMessages(DELAY_REMOVE_DEVICE);
        timerHandler.removeMessages(DELAY_REMOVE_DEVICE);

        // A Home press, with no move to another activity from this screen, unbinds the service and
        // ends the whole process. isGotoOtherActivity is set before opening the settings screen so
        // that case is excluded.
        if(!isGotoOtherActivity && isPressedHomeKey) {
            mController.unbindService();
            Debug.log("");
            finish();
            finishAffinity();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    /**
     * The platform calls this when the user leaves through Home. It only records the fact, and
     * onStop acts on it.
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");

        isPressedHomeKey = true;
    }



    /**
     * Only textView6 is handled here. The Next and Back buttons have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView6:
                countFactoryModeEnableIndex++;

                // The count passes 4 on the fifth tap, so the preference is written and the toast
                // shown on that tap and on every later one.
                if(countFactoryModeEnableIndex > 4) {
                    Preferences.putBoolean("FACTORY_MODE_ENABLE", true);
                    Toast.makeText(AvtDeviceRemove.this, "공장용 기능이 활성화 되었습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                Debug.log("Mina - default");
                break;
        }
    }

    /**
     * Sets up the two-step registration buttons. Prev goes back from password to serial, or closes
     * the screen from the serial step, and Next dispatches by currentMode to the serial or
     * password handler.
     */
    private void initButton() {
        //VISIBLE BACK PAGE BUTTON
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentMode = MODE_NOT_READY;
                finish();
            }
        });

        findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.log("-currentMode : " + currentMode);
                // From the serial step, Prev closes the screen after switching off any attention
                // mode it started.
                if(currentMode == MODE_INPUT_SERIAL) {
                    currentMode = MODE_NOT_READY;
                    if (selectedScanInfo != null)
                        ((AppApplication)getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
                    finish();
                } else if(currentMode == MODE_INPUT_PWD) {
                    if(selectedScanInfo != null) {
                        ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
                    }
                    currentMode = MODE_INPUT_SERIAL;
                    findViewById(R.id.loDeviceSerial).setVisibility(View.VISIBLE);
                    findViewById(R.id.loDevicePwd).setVisibility(View.GONE);
                    findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);
                }
            }
        });

        //VISIBLE NEXT BUTTON
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.log("currentMode : " + currentMode);
                if(currentMode == MODE_INPUT_SERIAL) {
                    btnOnClickNextInputSerial();
                } else if(currentMode == MODE_INPUT_PWD) {
                    btnOnClickNextInputPwd();
                }
            }
        });
    }
    /**
     * Finds the scanned device whose decrypted MAC equals the typed serial. Each advertised UUID
     * has its dashes removed and is decrypted with EncryptUuid. Devices that fail to decrypt are
     * skipped, and the first match moves the wizard to the password step.
     */
    private void btnOnClickNextInputSerial(){
        // Note : 비밀번호가 암호화 되어 들어 있음.

        EditText et12 = (EditText) findViewById(R.id.etDeviceSerial12);
        EditText et34 = (EditText) findViewById(R.id.etDeviceSerial34);
        EditText et56 = (EditText) findViewById(R.id.etDeviceSerial56);

        // Serial parts are trimmed and joined in box order, so the result must equal the decrypted
        // MAC string exactly, including case.
        String strInputedMac = et12.getText().toString().trim() + et34.getText().toString().trim() + et56.getText().toString().trim();
        String strDeviceMac;
        String strDecodePwd;

        for( ScanInfo dev : mNewDevices){
            strDeviceMac = dev.uuid.trim();
            EncryptUuid e = new EncryptUuid();
            boolean isDecrypted = e.DecryptUuid(strDeviceMac.replace("-", ""));
            if(!isDecrypted){
                Debug.log("Decrypt UUID fail");
                continue;
            }

            strDeviceMac = e.GetDecryptedMac();
            strDecodePwd = e.GetDecryptedPwd();

            // On a match, the device's attention mode is switched on and it becomes
            // selectedScanInfo. The password step relies on that field being set.
            if(strInputedMac.equals(strDeviceMac)) {
                Debug.log("찾았다.......!!!!!!!!!!!!!! : " + strDeviceMac);
                AppHelper.setMacAddr(strDeviceMac);
                ((AppApplication) getApplication()).getController().activateAttentionMode(dev.uuidHash, true);

                findViewById(R.id.loDeviceSerial).setVisibility(View.GONE);
                findViewById(R.id.loDevicePwd).setVisibility(View.VISIBLE);
                findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);
                currentMode = MODE_INPUT_PWD;
                selectedScanInfo = dev;
                break;
            }
        }

        // currentMode becomes MODE_INPUT_PWD only inside the match branch, so any other mode here
        // means no scanned device matched, and the notice is shown.
        if(currentMode != MODE_INPUT_PWD){
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("아직 기기가 검색되지 않았거나, 잘못된 기기번호 입니다.");
            dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String category, String choice) {
                }
                @Override
                public void onDialogClickListener(String category, String choice, String strInputCode) {
                }
                @Override
                public void onDialogClickListener(String category, String choice, boolean confirm) {
                }
            });
            dialog.show(getFragmentManager(), "notice");
        }
    }

    /**
     * Decrypts the selected device's UUID again and compares the typed password with the password
     * stored in it. On a match, it starts association through the controller, and the result
     * arrives in deviceAssociated.
     */
    private void btnOnClickNextInputPwd(){
        EditText et1234 = (EditText) findViewById(R.id.etDevicePwd1234);
        EditText et5678 = (EditText) findViewById(R.id.etDevicePwd5678);

        String strInputedPwd = et1234.getText().toString().trim() + et5678.getText().toString().trim();
        String strDeviceMac;
        String strDecodePwd;

        // selectedScanInfo must be non-null here. It is set together with MODE_INPUT_PWD, which is
        // the only mode that calls this method.
        String uuidText = selectedScanInfo.uuid.trim();

        EncryptUuid e = new EncryptUuid();
        boolean isDecrypted = e.DecryptUuid(uuidText.replace("-", ""));
        if(!isDecrypted){
            Debug.log("Decrypt UUID fail");
            return;
        }

        strDeviceMac = e.GetDecryptedMac();
        strDecodePwd = e.GetDecryptedPwd(); // This is password in device.

        // Both parts are trimmed and joined, and the result must equal the decrypted password
        // exactly. On a mismatch nothing is sent, and a notice asks the user to type it again.
        if(strInputedPwd.equals(strDecodePwd)) {
            Debug.log("등록하자.......!!!!!!!!!!!!!!");
            AppHelper.setDevicePassword(strDecodePwd);
            AppHelper.setDeviceHash(String.valueOf(selectedScanInfo.uuidHash));

            showProgress();

            findViewById(R.id.loDeviceSerial).setVisibility(View.GONE);
            findViewById(R.id.loDevicePwd).setVisibility(View.VISIBLE);

            ((AppApplication)getApplication()).getController().associateDevice(selectedScanInfo.uuidHash, null);
            // The device is taken out of the discovered list right after association starts. A
            // later scan of the same UUID would add it back through newUuid.
            mNewDevices.remove(selectedScanInfo);
        }
        else {
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("제품 번호와 제품 암호가 일치하지 않습니다.\n다시 입력해 주세요.");
            dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String category, String choice) { }

                @Override
                public void onDialogClickListener(String category, String choice, String strInputCode) {
                }

                @Override
                public void onDialogClickListener(String category, String choice, boolean confirm) {
                }

            });
            dialog.show(getFragmentManager(), "notice");
        }
    }
    /**
     * Moves focus forward once a serial box holds 2 characters: first box to second, second to
     * third. The third box has no watcher.
     */
    private void initEditBoxForSerial(){
        // Auto process edit box for serial.
        final EditText et12 = (EditText) findViewById(R.id.etDeviceSerial12);
        et12.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EditText et = (EditText) findViewById(R.id.etDeviceSerial12);
                // The length is read after the change, so typing the second character is what
                // moves focus to the next box.
                if (et.length() == 2) {
                    ((EditText) findViewById(R.id.etDeviceSerial34)).requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final EditText et34 = (EditText) findViewById(R.id.etDeviceSerial34);
        et34.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EditText et = (EditText) findViewById(R.id.etDeviceSerial34);
                if (et.length() == 2) {
                    ((EditText) findViewById(R.id.etDeviceSerial56)).requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Moves focus from the first password box to the second once it holds 6 characters.
     */
    private void initEditBoxForPwd(){
        // Auto process edit box for password.
        final EditText et12 = (EditText) findViewById(R.id.etDevicePwd1234);
        et12.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                EditText et = (EditText) findViewById(R.id.etDevicePwd1234);
                if (et.length() == 6) {
                    ((EditText) findViewById(R.id.etDevicePwd5678)).requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Installs the controller's bridge-connection callbacks. They drive the connect progress
     * dialog, the bridge-search failure dialog and the retry dialog. onStop clears the listener
     * again.
     */
    private void setConnectListener(){
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            @Override
            public void onFindingBridge() {
                Debug.log("");
                showMessage(getString(R.string.finding_bridge));
            }
            @Override
            public void onFindingBridgeTimeout() {
                Debug.log("게이트웨이 검색 실패");

                hideMessage();

                // Reuses the activity's single dialog field so that repeated timeouts reconfigure
                // one instance, and the isVisible check below keeps it from being shown twice.
                dialog.setNotice(getString(R.string.finding_bridge_timeout));
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String category, String choice) {
                    }
                    @Override
                    public void onDialogClickListener(String category, String choice, String strInputCode) {
                    }
                    @Override
                    public void onDialogClickListener(String category, String choice, boolean confirm) {
                        Debug.log(category + " / " + choice);
                        // A positive choice opens the settings screen on a background thread.
                        // Setting isGotoOtherActivity first keeps onStop from treating the switch
                        // as a Home exit.
                        if(confirm && category.equals("notice_choice") && choice.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Debug.log("앱 종료");
                                    dialog.setShowsDialog(false);
                                    isGotoOtherActivity = true;
                                    Intent i = new Intent(AvtDeviceRemove.this, AvtSetting.class);
                                    startActivityForResult(i, Constants.REQUEST_CODE_GOTO_SETTING);
                                }
                            }).start();
                        } else if(!confirm && category.equals("notice_choice") && choice.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            Debug.log("게이트웨이 검색 실패");
                            // A negative choice on the bridge-search failure dialog unbinds the
                            // service and ends the process.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Debug.log("앱 종료");
                                    mController.unbindService();
                                    finish();
                                    System.exit(0);
                                }
                            }).start();
                        }
                    }
                });
                if(!dialog.isVisible()) {
                    dialog.show(getFragmentManager(), "notice_choice");
                }
            }
            @Override
            public void onConnectingBridge() {
                Debug.log("");
                // showMessage ignores calls while a connect dialog exists, so the old one is
                // hidden first to let the new text appear.
                hideMessage();
                showMessage(getString(R.string.connecting_bridge));
            }
            @Override
            public void onConnected() {
                Debug.log("");
                // A successful connection closes any pending retry dialog and clears the field, so
                // a later timeout can build a new one.
                if (dlgRetryConfirm != null) {
                    dlgRetryConfirm.dismiss();
                    dlgRetryConfirm = null;
                }
                hideMessage();
            }
            @Override
            public void onBridgeConnectionTimeout() {
                // The null check allows only one retry dialog at a time, however many timeouts
                // arrive.
                if (dlgRetryConfirm == null) {
                    dlgRetryConfirm = new FrmCommonDialog();
                    dlgRetryConfirm.setNotice(getString(R.string.retry_connection_timeout));
                    dlgRetryConfirm.setNoticeType("DIALOG_CONFIRM_RETRY_CONNECTION");
                    dlgRetryConfirm.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClickListener(String category, String choice) {
                        }
                        @Override
                        public void onDialogClickListener(String category, String choice, boolean confirm) {
                            if (category.equals("confirm")) {
                                if (confirm) {
                                    switch (choice) {
                                        case "DIALOG_CONFIRM_RETRY_CONNECTION":
                                            Debug.log("DIALOG_CONFIRM_RETRY_CONNECTION");
                                            // The field is cleared before reconnecting, so a
                                            // further timeout during this attempt opens a fresh
                                            // retry dialog.
                                            dlgRetryConfirm = null;
                                            mController.connect();
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // Declining the retry unbinds the controller, closes the
                                    // progress dialog and ends the process.
                                    Debug.log("DIALOG_CONFIRM_RETRY_CONNECTION CANCEL");
                                    mController.unbindService();
                                    hideProgress();
                                    finish();
                                    System.exit(0);
                                }
                            }
                        }

                        @Override
                        public void onDialogClickListener(String category, String choice, String strInputCode) {
                        }
                    });
                    dlgRetryConfirm.show(getFragmentManager(), "confirm");
                }
            }
            @Override
            public void onDisConnectedAll() {
                Debug.log("================================================================================");
                Debug.log("onDisConnectedAll()");
                Debug.log("================================================================================");
                // Losing all connections shows the no-light notice. Whether confirming it closes
                // the screen depends on the current popUpfailfalg.
                showMSG("연결된 전등이 없습니다.");
            }
        });
    }

    /**
     * Shows a one-button notice, each time in a new dialog instance. On confirm it finishes the
     * activity only if popUpfailfalg is true at that moment, not when the notice was created.
     */
    private void showMSG(String msg)
    {
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice(msg);
        dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String category, String choice, boolean confirm) {
                if(confirm) {
                    if(popUpfailfalg) finish();
                }
            }
            @Override
            public void onDialogClickListener(String category, String choice) { }
            @Override
            public void onDialogClickListener(String category, String choice,  String inputCode) {

            }

        });
        dialog.show(getFragmentManager(), "notice");
    }

    /**
     * Creates and shows the non-cancelable connect spinner only when none exists. While one is
     * showing, later calls leave its text unchanged.
     */
    private void showMessage(String message) {
        if(mProgressConnect == null) {
            mProgressConnect = new ProgressDialog(this, R.style.base_progress);
            mProgressConnect.setMessage(message);
            mProgressConnect.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressConnect.setIndeterminate(true);
            mProgressConnect.setCancelable(false);
            mProgressConnect.setCanceledOnTouchOutside(false);

            mProgressConnect.show();
        }
    }

    /**
     * Dismisses the connect spinner and clears the field so the next showMessage builds a new one.
     */
    private void hideMessage() {
        if(mProgressConnect != null){
            mProgressConnect.dismiss();
            mProgressConnect = null;
        }
    }

    /**
     * Shows the non-cancelable working spinner for registration or removal and hides the title-bar
     * progress indicator. Calls while one already exists change nothing.
     */
    private void showProgress() {
        setProgressBarIndeterminateVisibility(false);
        if (mProgress == null) {
            mProgress = new ProgressDialog(this, R.style.base_progress);
            mProgress.setMessage(getString(R.string.associating));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();

            // The associating text is replaced right after show, so the spinner displays the
            // device-removal waiting text.
            mProgress.setMessage(getString(R.string.waiting_deviceremove));
        }
    }

    /**
     * Closes the working spinner if there is one and always restores the title-bar progress
     * indicator.
     */
    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Handles each discovery report. A known UUID, matched case-insensitively, gets fresh rssi,
     * ttl and any cached appearance; an unknown one is added as a new ScanInfo. While a removal is
     * running, a new device whose hash appears in the stored removal hash means the removal
     * succeeded.
     */
    @Override
    public void newUuid(UUID uuid, final int uuidHash, int rssi, int ttl) {
        boolean matchFound = false;
        for(ScanInfo scanInfo : mNewDevices) {
            if(scanInfo.uuid.equalsIgnoreCase(uuid.toString())) {
                scanInfo.rssi = rssi;
                scanInfo.ttl = ttl;
                if(mAppearances.containsKey(uuidHash)) {
                    scanInfo.setAppearance(mAppearances.get(uuidHash));
                }
                scanInfo.updated();
                matchFound = true;
                break;
            }
        }

        if(!matchFound) {
            // New entries keep the UUID upper-cased. Later matches use equalsIgnoreCase, so
            // lower-case reports still update the same entry.
            ScanInfo scanInfo = new ScanInfo(uuid.toString().toUpperCase(), rssi, uuidHash, ttl);
            if(mAppearances.containsKey(uuidHash)) {
                scanInfo.setAppearance(mAppearances.get(uuidHash));
            }
            mNewDevices.add(scanInfo);

            Debug.log("새로운 디바이스 검색됨");

            // Remembers the latest new entry so onStop can take it out of the shared list.
            selectedSearchScanInfo = scanInfo;

            if(String.valueOf(selectedSearchScanInfo.uuidHash) != null){
                if(!findRemoveDevice) /* 등록 해지 상태 */
                {
                    // The hash saved for the device being removed. The check below is a substring
                    // test on the decimal text of the new device's hash.
                    String strRemoceHash = deviceStore.getSetting().getRemoveDeviceHash();
                    if(strRemoceHash.contains(String.valueOf(selectedSearchScanInfo.uuidHash)))
                    {
                        Debug.log("이거 등록 해지 했습니다.");
                        // A successful removal cancels the timeout and sets popUpfailfalg to true,
                        // so confirming the success notice closes the screen. findRemoveDevice
                        // returns to true, so later scans are not checked again.
                        timerHandler.removeMessages(DELAY_REMOVE_DEVICE);
                        hideProgress();
                        popUpfailfalg = true;
                        findRemoveDevice = true;
                        showMSG("등록 해제 완료 했습니다. \n 등록 해제된 전등은 깜박입니다.");
                    }
                }
            }
        }

        // The first report of any kind moves the wizard from not-ready to the serial step.
        if(currentMode < MODE_INPUT_SERIAL) {
            currentMode = MODE_INPUT_SERIAL;
        }
    }

    /**
     * Applies appearance data to the matching scanned device, if any, and always caches it by hash
     * so that a device first reported later by newUuid still gets it.
     */
    @Override
    public void newAppearance(int uuidHash, byte[] appearance, String manufacturerName) {
        for(ScanInfo scanInfo : mNewDevices) {
            if(scanInfo.uuidHash == uuidHash) {
                scanInfo.setAppearance(new Appearance(appearance, manufacturerName));
                scanInfo.updated();
                break;
            }
        }
        mAppearances.put(uuidHash, new Appearance(appearance, manufacturerName));
    }

    /**
     * Result of associateDevice. It closes the spinner, shows any error text as a toast, and then
     * asks whether to register another device, without looking at the success flag.
     */
    @Override
    public void deviceAssociated(boolean success, String errorMssage) {
        Debug.log("");
        hideProgress();
        if(errorMssage != null) {
            Toast.makeText(this, errorMssage, Toast.LENGTH_SHORT).show();
        }
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice("기기가 등록되었습니다.\n다른 기기를 등록하시겠습니까?");
        dialog.setNoticeType("DIALOG_CONFIRM_ALL_LIGHT_RESET");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String category, String choice) {
            }
            @Override
            public void onDialogClickListener(String category, String choice, String strInputCode) {

            }
            @Override
            public void onDialogClickListener(String category, String choice, boolean confirm) {
                // A positive answer clears all five input boxes and goes back to the serial step.
                // Any other answer closes the screen.
                if(confirm && category.equals("confirm") && choice.equals("DIALOG_CONFIRM_ALL_LIGHT_RESET")) {
                    Debug.log("추가 등록");
                    ((EditText) findViewById(R.id.etDeviceSerial12)).setText("");
                    ((EditText) findViewById(R.id.etDeviceSerial34)).setText("");
                    ((EditText) findViewById(R.id.etDeviceSerial56)).setText("");
                    ((EditText) findViewById(R.id.etDevicePwd1234)).setText("");
                    ((EditText) findViewById(R.id.etDevicePwd5678)).setText("");

                    findViewById(R.id.loDeviceSerial).setVisibility(View.VISIBLE);
                    findViewById(R.id.loDevicePwd).setVisibility(View.GONE);

                    currentMode = MODE_INPUT_SERIAL;
                } else {
                    Debug.log("등록 그마안....");
                    currentMode = MODE_NOT_READY;
                    finish();
                }
            }
        });
        dialog.show(getFragmentManager(), "confirm");
    }

    /**
     * Progress updates from association are only written to the log.
     */
    @Override       // Wait screen.
    public void associationProgress(int step, String message) {
        Debug.log(message);
    }

    /**
     * Handler for the Next button on this screen. It marks a removal as running, shows the
     * spinner, stores the joined serial and password in AppHelper, and asks the cloud manager for
     * removal data. The reply comes back as onDeviceRemove, onNoDevice or onRemoveTokenUpdate.
     */
    private void btnRemoveDevice(){

        // Note : 등록 해지 정보 매칭.
        findRemoveDevice = false;

        showProgress();

        EditText et12 = (EditText) findViewById(R.id.etDeviceSerial12);
        EditText et34 = (EditText) findViewById(R.id.etDeviceSerial34);
        EditText et56 = (EditText) findViewById(R.id.etDeviceSerial56);

        // Parts are trimmed and joined in order. An empty box simply makes the serial shorter; for
        // example "AB", "", "EF" gives "ABEF".
        String strSerial = et12.getText().toString().trim() + et34.getText().toString().trim() + et56.getText().toString().trim();

        et12 = (EditText) findViewById(R.id.etDevicePwd1234);
        et34 = (EditText) findViewById(R.id.etDevicePwd5678);

        String strInputPwd = et12.getText().toString().trim() + et34.getText().toString().trim();
        AppHelper.setMacAddr(strSerial);
        AppHelper.setDevicePassword(strInputPwd);

        Debug.log("Mina - strSerial : " + strSerial);

        // The sync request is sent only when AppHelper returns a non-null MAC address for the
        // value just stored.
        if(AppHelper.getMacAddr() != null){
            DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(AvtDeviceRemove.this);
        }
    }
    /**
     * Called with removal data stored in the device store's settings. It starts the 10 second
     * timeout before checking the typed password against the stored one, then either sends the
     * remove command or cancels the timeout and reports a failure.
     */
    @Override
    public void onDeviceRemove() {
        // The stored device id and hash are kept as text and parsed to int for the controller
        // call.
        int convertDeviceId = Integer.parseInt(deviceStore.getSetting().getRemoveDeviceId());
        int convertDeviceHash = Integer.parseInt(deviceStore.getSetting().getRemoveDeviceHash());
        String strNetworkKey = deviceStore.getSetting().getRemoveNetworkKey();
        EditText et12 = (EditText) findViewById(R.id.etDevicePwd1234);
        EditText et34 = (EditText) findViewById(R.id.etDevicePwd5678);
        String strInputPwd = et12.getText().toString().trim() + et34.getText().toString().trim();

        Message message = new Message();
        message.what = DELAY_REMOVE_DEVICE;
        // The timeout is queued first, so on a match only newUuid (success) or the timer (not
        // found) ends the wait.
        timerHandler.sendMessageDelayed(message, TIMER_REMOVE_DEVICE_DELAY);

        // 비밀번호 일치하면, 등록해지.
        if(strInputPwd.equals(deviceStore.getSetting().getRemovePassWord()))
        {
            Debug.log("Mina - DeviceID : " + convertDeviceId);
            Debug.log("Mina - DeviceHash : " + convertDeviceHash);

            // The remove command goes to the mesh through the controller. The result is never
            // returned here and is inferred only from the device reappearing in discovery.
            mController.deviceRemove(convertDeviceId, convertDeviceHash, strNetworkKey);
        }
        else {
            Debug.log("Mina - 비밀번호 틀렸습니다. ");
            // On a mismatch the timeout just queued is removed, and findRemoveDevice is restored
            // so scans are not checked against the removed hash.
            timerHandler.removeMessages(DELAY_REMOVE_DEVICE);
            hideProgress();
            popUpfailfalg = false;
            findRemoveDevice = true;
            showMSG("등록된 전등이 없거나 제품 암호가 틀렸습니다.");
        }
    }

    /**
     * Cloud lookup found no device. It closes the spinner and shows a notice that keeps the screen
     * open, because popUpfailfalg is false.
     */
    @Override
    public void onNoDevice() {
        Debug.log("등록된 전등이 없다.");
        hideProgress();
        popUpfailfalg = false;
        showMSG("등록된 전등이 없거나 제품 암호가 틀렸습니다.");
    }

    /**
     * Sends the same sync request again with this activity as callback, as long as a MAC address
     * is still stored in AppHelper.
     */
    @Override
    public void onRemoveTokenUpdate() {
        Debug.log("");

        if(AppHelper.getMacAddr() != null){
            DeviceManagerForCloudRemove.getInstance().deviceRemove_SyncInfo(AvtDeviceRemove.this);
        }
    }
}
