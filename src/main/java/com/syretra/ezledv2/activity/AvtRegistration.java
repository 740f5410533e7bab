/*
 * Registers a newly discovered mesh light by matching a serial against the devices found by
 * discovery, then checking a password before asking the controller to associate it. The serial
 * comes from three two-character boxes, a camera QR scan parsed as JSON, or fixed positions in two
 * QR-reader text fields; mQrCode_NextFlag selects the QR values over the boxes. newUuid and
 * newAppearance fill the device list that this activity shares with the results adapter.
 * btnOnClickNextInputSerial decrypts each entry's UUID to find a matching MAC, and
 * btnOnClickNextInputPwd compares the decrypted password before calling associateDevice, whose
 * outcome arrives in deviceAssociated. onResume starts discovery and the connection listener, and
 * onPause and onStop undo them in stages.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.ixteno.MeshConstants;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.Appearance;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.ScanInfo;
import com.syretra.ezledv2.adapter.UuidResultsAdapter;
import com.syretra.ezledv2.app.Constants;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.CloudCallback;
import com.syretra.ezledv2.aws.DeviceManagerCheckingForCloud;
import com.syretra.ezledv2.aws.DeviceManagerForCloud;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.listeners.AssociationListener;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.EncryptUuid;
import com.syretra.ezledv2.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to discoverDevices as the listener, so discovery, appearance and association results
 * arrive here as AssociationListener calls, while token and sync events arrive as CloudCallback
 * calls.
 */
public class AvtRegistration extends AppCompatActivity implements AssociationListener, CloudCallback {
    static String TAG_PROGRESS = "AssociationProgress";
    /**
     * These values are the registration steps held in currentMode. Their numeric order matters
     * because newUuid raises any mode below MODE_INPUT_SERIAL to it, so the Next button does
     * nothing until at least one device has been seen.
     */
    private static final int MODE_NOT_READY = 1;
    private static final int MODE_DEVICE_FINDED = 2;
    private static final int MODE_INPUT_SERIAL = 3;
    private static final int MODE_INPUT_PWD = 4;

    /**
     * Set to the current instance in onCreate.
     */
    public static AppCompatActivity _Avt_Registration;
    private int currentMode = MODE_NOT_READY;
    private DeviceControllerImpl mController;
    /**
     * This reference is the list from the controller's getNewDevices, and it is the same reference
     * handed to resultsAdapter. Entries added in newUuid and removed after association or in
     * onStop are therefore seen by the adapter.
     */
    private ArrayList<ScanInfo> mNewDevices = null;
    private UuidResultsAdapter resultsAdapter;
    /**
     * Holds the device whose decrypted MAC matched the serial. It is the target of the password
     * check, association and attention mode, and it stays set after Prev or cancel.
     */
    private ScanInfo selectedScanInfo = null;
    /**
     * Holds the entry most recently added by newUuid. onStop removes it from the shared list.
     */
    private ScanInfo selectedSearchScanInfo = null;

    /**
     * Both flags are reset in onResume. onStop ends the process only when isPressedHomeKey is true
     * and isGotoOtherActivity is false.
     */
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;

    /**
     * mProgress covers QR checking and association, and mProgressConnect covers bridge search and
     * connection. Each is null while hidden, so the show methods create at most one of each.
     */
    private ProgressDialog mProgress = null;
    private ProgressDialog mProgressConnect = null;
    /**
     * Stays non-null while a retry prompt exists, which keeps repeated connection timeouts from
     * stacking retry dialogs.
     */
    private FrmCommonDialog dlgRetryConfirm = null;

    private IntentIntegrator qrScan;

    private TextView buttonScan;
    private TextView btnqrcode_reader;

    private LinearLayout layout_default;
    private LinearLayout layout_qrcode;

    private EditText edit_qrreader_data;
    private EditText edit_qrreader_data1;

    /**
     * This single instance is reused for every bridge-search timeout. onFindingBridgeTimeout
     * checks isVisible so the same fragment is not shown twice.
     */
    private FrmCommonDialog dialog = new FrmCommonDialog();

    /**
     * True while the QR-reader layout replaces the default layout. Dialog handlers use it to clear
     * and refocus the reader fields.
     */
    private Boolean mQrCode_Reader_Flag = false;
    private String mMacAddress_QrCode;
    private String mPassword_QrCode;

    /**
     * Caches appearances by UUID hash, so an appearance that arrives before its UUID is still
     * applied when newUuid later creates the entry.
     */
    private HashMap<Integer, Appearance> mAppearances = new HashMap<>();
    /**
     * When true, the serial and password come from mMacAddress_QrCode and mPassword_QrCode instead
     * of the boxes. It is set by the scan button and the reader's Next button and cleared by the
     * other buttons, a cancelled scan or a JSON error.
     */
    private Boolean mQrCode_NextFlag = false;

    /**
     * Wires the views and takes the controller and its device list from the application.
     * initButton and the edit-box setup must run after setContentView because they look the views
     * up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_registration);

        Debug.log("");
        _Avt_Registration = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only the serial step is visible at first. The password layout is shown once
        // btnOnClickNextInputSerial finds a match by hand entry.
        findViewById(R.id.loDevicePwd).setVisibility(View.GONE);

        ((EditText) findViewById(R.id.etDeviceSerial12)).setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        ((EditText) findViewById(R.id.etDeviceSerial34)).setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});
        ((EditText) findViewById(R.id.etDeviceSerial56)).setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(2)});

        buttonScan = (TextView) findViewById(R.id.qrcode);
        btnqrcode_reader = (TextView) findViewById(R.id.qrcode_reader);

        qrScan = new IntentIntegrator(this);

        layout_default = (LinearLayout) findViewById(R.id.lay_default);
        layout_qrcode = (LinearLayout) findViewById(R.id.lay_qrcode);

        edit_qrreader_data = (EditText) findViewById(R.id.edit_qrreader_data);
        edit_qrreader_data1 = (EditText) findViewById(R.id.edit_qrreader_data1);

        layout_default.setVisibility(View.VISIBLE);
        layout_qrcode.setVisibility(View.GONE);

        mController = ((AppApplication) getApplication()).getController();
        mNewDevices = ((AppApplication) getApplication()).getController().getNewDevices();

        // showMSG finishes the activity when its notice is confirmed, so with no connected light
        // the user can leave registration right away.
        if (!mController.isConnected()) {
            showMSG("연결된 전등이 없습니다.");
        }
        // The adapter is built over the shared device list and given to the controller, which can
        // then refresh it as discovery changes the list.
        resultsAdapter = new UuidResultsAdapter(this, mNewDevices);
        mController.setAssociationResultsAdapter(resultsAdapter);

        initButton();
        initEditBoxForSerial();
        initEditBoxForPwd();
    }

    /**
     * Handles the camera scanner's result. It runs before onResume, so the parsed MAC and password
     * are ready for the delayed match that onResume starts while mQrCode_NextFlag is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for a request code the scanner did not start, and only
        // then is the result passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents mean the scan was cancelled. Clearing the flag stops onResume from
            // trying a match.
            if (result.getContents() == null) {
                Toast.makeText(this, "취소!", Toast.LENGTH_SHORT).show();
                mQrCode_NextFlag = false;
            } else {
                Toast.makeText(this, "스캔완료!", Toast.LENGTH_SHORT).show();
                try {
                    // The scanned text must be a JSON object with "mac" and "password" string
                    // fields. A missing field or text that is not JSON throws JSONException, which
                    // clears the flag.
                    JSONObject jsonObject = new JSONObject(result.getContents());

                    mMacAddress_QrCode = jsonObject.getString("mac");
                    mPassword_QrCode = jsonObject.getString("password");

                    Debug.log("Robin Mac : " + mMacAddress_QrCode);
                    Debug.log("Robin Password : ****");

                } catch (JSONException e) {
                    e.printStackTrace();
                    mQrCode_NextFlag = false;

                    Debug.log("result.getContents()");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registers the connection listener and restarts scan checking and discovery with this
     * activity as the listener each time the screen returns, which undoes what onPause and onStop
     * stopped.
     */
    @Override
    public void onResume() {
        Debug.log("");
        super.onResume();
        AppHelper.setNowAvtivity("AvtRegistration");
        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);

        // Navigation flags start clear on every resume, so only events after this point decide
        // whether onStop exits the process.
        isGotoOtherActivity = false;
        isPressedHomeKey = false;


        // Without a current user the dialog's confirm unbinds the controller service and ends the
        // process, so registration never proceeds with no account.
        if (AppHelper.getCurrUser() == null) {
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
            dialog.setNoticeType("DIALOG_CONFIRM_LOGOUT");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                    if (confirm) {
                        mController.unbindService();
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onDialogClickListener(String title, String subTitle) {

                }

                @Override
                public void onDialogClickListener(String title, String subTitle, String strInput) {

                }

            });
            dialog.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
        }

        // The listener is set before discovery starts, so bridge-search events raised by discovery
        // already reach this screen's dialogs.
        setConnectListener();
        mController.startCheckingScanInfo();
        setProgressBarIndeterminateVisibility(true);
        ((AppApplication) getApplication()).getController().discoverDevices(true, this);
        Preferences.putBoolean("STATE_UPDATE_ACTIVITY_SHOWN", true);

        // A true flag here means the user has just returned from the QR scanner. Matching is
        // delayed 5000 ms so discovery, restarted above, can fill mNewDevices first. The call then
        // runs on the UI thread.
        if (mQrCode_NextFlag) {
            /*QR 코드 다음버튼 work Start*/
            checkLightShowProgress();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Any exception closes the progress dialog and tells the user.
                            try {
                                btnOnClickNextInputSerial();
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgress();
                                Toast.makeText(AvtRegistration.this, "QR 코드 등록에 실패했습니다.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
            /*QR 코드 다음버튼 work End*/
        }
    }

    /**
     * Scan checking stops here, but discovery keeps running until onStop turns it off.
     */
    @Override
    public void onPause() {
        super.onPause();
        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
        mController.stopCheckingScanInfo();
    }

    /**
     * Turns off the matched device's attention mode, drops the last newly added entry from the
     * shared list, and detaches the listener and discovery.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Debug.log("onStop : ");
        if (selectedScanInfo != null)
            ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);

        mNewDevices.remove(selectedSearchScanInfo);

        mController.setConnectListener(null);
        ((AppApplication) getApplication()).getController().discoverDevices(false, null);
        hideMessage();
        hideProgress();
        // The process is ended only when the home key was recorded and no other activity was
        // started from this screen.
        if (!isGotoOtherActivity && isPressedHomeKey) {
            mController.unbindService();
            Debug.log("");
            finish();
            finishAffinity();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    /**
     * Wires the back, Prev, Next, QR-reader Next, scan and reader-toggle buttons. Every handler
     * except the scan and reader Next buttons clears mQrCode_NextFlag, so those paths fall back to
     * the typed boxes.
     */
    private void initButton() {
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentMode = MODE_NOT_READY;

                mQrCode_NextFlag = false;
                finish();
            }
        });
        findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("-currentMode : " + currentMode);
                mQrCode_NextFlag = false;
                // From the serial step, Prev leaves the screen. From the password step, it turns
                // off attention mode and returns to the serial layout.
                if (currentMode == MODE_INPUT_SERIAL) {
                    currentMode = MODE_NOT_READY;
                    if (selectedScanInfo != null)
                        ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
                    finish();
                } else if (currentMode == MODE_INPUT_PWD) {
                    if (selectedScanInfo != null)
                        ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
                    currentMode = MODE_INPUT_SERIAL;
                    findViewById(R.id.loDeviceSerial).setVisibility(View.VISIBLE);
                    findViewById(R.id.loDevicePwd).setVisibility(View.GONE);
                    findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);
                }
            }
        });
        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Debug.log("currentMode : " + currentMode);
                // Clearing the flag makes the manual path read the serial and password boxes even
                // after an earlier QR attempt.
                mQrCode_NextFlag = false;
                if (currentMode == MODE_INPUT_SERIAL) {
                    btnOnClickNextInputSerial();
                } else if (currentMode == MODE_INPUT_PWD) {
                    btnOnClickNextInputPwd();
                }
            }
        });
        // The two reader fields are cut at fixed positions. The MAC is characters 8 to 13 of the
        // first field, six characters, and the password is characters 13 to 24 of the second,
        // twelve characters.
        findViewById(R.id.btnNext_Qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edit_qrreader_data != null) {
                    try {
                        mQrCode_NextFlag = true;

                        // Cut the MAC address and password out of the reader's text fields
                        String macText = edit_qrreader_data.getText().toString().trim();
                        String pwdText = edit_qrreader_data1.getText().toString().trim();

                        // For example, a first field of 14 characters gives its last six as the
                        // MAC. A first field shorter than 14 characters, or a second field shorter
                        // than 25, throws the exception caught below.
                        mMacAddress_QrCode = macText.substring(8, 14);
                        mPassword_QrCode = pwdText.substring(13, 25);

                        Debug.log("Robin - mMacAddress_QrCode : " + mMacAddress_QrCode);
                        Debug.log("Robin - QR mPassword_QrCode : ****");

                        btnOnClickNextInputSerial();

                    } catch (StringIndexOutOfBoundsException strException) {
                        // On a cut failure both reader fields are emptied and focus returns to the
                        // first, ready for a fresh read.
                        Debug.log("Robin ex");
                        edit_qrreader_data.setText(null);
                        edit_qrreader_data1.setText(null);
                        edit_qrreader_data.requestFocus();
                    }
                }
            }
        });

        // Starting the scanner sets the flag so that the onResume run after the scanner closes
        // performs the delayed QR match.
        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrScan.setPrompt("Scanning...");
                qrScan.initiateScan();
                mQrCode_NextFlag = true;
            }
        });

        // Toggles between the default layout with the scan button and the QR-reader layout. Each
        // switch clears the reader fields or the flag so that stale QR data is not reused.
        btnqrcode_reader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mQrCode_Reader_Flag) {
                    layout_default.setVisibility(View.GONE);
                    buttonScan.setVisibility(View.GONE);
                    layout_qrcode.setVisibility(View.VISIBLE);
                    mQrCode_Reader_Flag = true;
                    edit_qrreader_data.requestFocus();
                    edit_qrreader_data.setText(null);
                    edit_qrreader_data1.setText(null);
                    mQrCode_NextFlag = false;
                } else {
                    layout_default.setVisibility(View.VISIBLE);
                    buttonScan.setVisibility(View.VISIBLE);
                    layout_qrcode.setVisibility(View.GONE);
                    mQrCode_Reader_Flag = false;
                    mQrCode_NextFlag = false;
                }
            }
        });

    }

    /**
     * Finds the discovered device whose decrypted MAC equals the serial, from QR data or from the
     * three boxes joined in order. QR matches go to a confirmation dialog, and manual matches move
     * to the password step.
     */
    private void btnOnClickNextInputSerial() {
        String strSerial = null;

        if (mQrCode_NextFlag) {
            strSerial = mMacAddress_QrCode;
        } else {
            strSerial = (((EditText) findViewById(R.id.etDeviceSerial12)).getText().toString().trim() + ((EditText) findViewById(R.id.etDeviceSerial34)).getText().toString().trim() + ((EditText) findViewById(R.id.etDeviceSerial56)).getText().toString().trim());
        }

        Debug.log("Robin - btnOnClickNextInputSerial : " + strSerial);

        // The first matching entry wins because of the break. An empty list or an entry that fails
        // to decrypt simply yields no match.
        for (ScanInfo scanInfo : mNewDevices) {
            String strUUID1 = scanInfo.uuid.trim();
            EncryptUuid eu = new EncryptUuid();
            // Dashes are stripped before decryption, so a UUID string such as 8-4-4-4-12 hex
            // groups is passed on as 32 characters.
            if (!eu.DecryptUuid(strUUID1.replace("-", ""))) {
                Debug.log("Decrypt UUID fail");
                continue;
            }
            String strMac = eu.GetDecryptedMac();
            eu.GetDecryptedPwd();

            // The match is an exact, case-sensitive equals. The boxes force capitals through
            // AllCaps, but the QR value is compared exactly as read.
            if (!strSerial.equals(strMac)) {
                continue;
            }

            Debug.log("찾았다.......!!!!!!!!!!!!!! : " + strMac);
            // Setting MODE_INPUT_PWD here is also what suppresses the not-found notice below.
            AppHelper.setMacAddr(strMac);
            currentMode = MODE_INPUT_PWD;
            selectedScanInfo = scanInfo;

            if (mQrCode_NextFlag) {
                //QR CODE 등록처리
                showQRCodeScanAssociation(mMacAddress_QrCode, mPassword_QrCode);
            } else {
                //일반 등록처리
                ((AppApplication) getApplication()).getController().activateAttentionMode(scanInfo.uuidHash, true);
                findViewById(R.id.loDeviceSerial).setVisibility(View.GONE);
                findViewById(R.id.loDevicePwd).setVisibility(View.VISIBLE);
                findViewById(R.id.btnPrev).setVisibility(View.VISIBLE);
            }

            // Dismisses the checking dialog opened by onResume's QR path. Attention mode is then
            // switched on for both the QR and manual paths.
            hideProgress();
            ((AppApplication) getApplication()).getController().activateAttentionMode(scanInfo.uuidHash, true);
            break;
        }

        // currentMode is still below MODE_INPUT_PWD only when no entry matched, so the user gets a
        // not-found notice and the reader fields are reset if they are in use.
        if (currentMode != MODE_INPUT_PWD) {
            hideProgress();
            FrmCommonDialog noticeDialog = new FrmCommonDialog();
            noticeDialog.setNotice("아직 기기가 검색되지 않았거나, 잘못된 기기번호 입니다.");
            noticeDialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            noticeDialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                    if (mQrCode_Reader_Flag) {
                        edit_qrreader_data.setText(null);
                        edit_qrreader_data1.setText(null);
                        edit_qrreader_data.requestFocus();
                    }
                }

                @Override
                public void onDialogClickListener(String title, String subTitle) {

                }

                @Override
                public void onDialogClickListener(String title, String subTitle, String strInput) {

                }
            });
            noticeDialog.show(getFragmentManager(), "notice");
        }
    }

    /**
     * Compares the entered password with the one decrypted from the selected device's UUID. On a
     * match it stores the password and hash in AppHelper and starts association, whose result
     * arrives in deviceAssociated.
     */
    private void btnOnClickNextInputPwd() {
        String enteredPwd = null;
        // The QR password is used while the flag is set. Otherwise the two boxes are joined, the
        // first holding up to six characters.
        if (mQrCode_NextFlag) {
            enteredPwd = mPassword_QrCode;
        } else {
            enteredPwd = (((EditText) findViewById(R.id.etDevicePwd1234)).getText().toString().trim() + ((EditText) findViewById(R.id.etDevicePwd5678)).getText().toString().trim());
        }
        // selectedScanInfo must already be set by a serial match. A decryption failure returns
        // with no message.
        String strUUID1 = selectedScanInfo.uuid.trim();
        EncryptUuid eu = new EncryptUuid();
        if (!eu.DecryptUuid(strUUID1.replace("-", ""))) {
            Debug.log("Decrypt UUID fail");
            return;
        }
        eu.GetDecryptedMac();
        String strPwd = eu.GetDecryptedPwd();
        Debug.log("strPwd : ****");
        if (enteredPwd.equals(strPwd)) {
            Debug.log("등록하자.......!!!!!!!!!!!!!! : ****");
            // The progress dialog opened here stays up until deviceAssociated or onDisConnectedAll
            // hides it.
            AppHelper.setDevicePassword(strPwd);
            AppHelper.setDeviceHash(String.valueOf(selectedScanInfo.uuidHash));
            showProgress();
            findViewById(R.id.loDeviceSerial).setVisibility(View.GONE);
            findViewById(R.id.loDevicePwd).setVisibility(View.VISIBLE);
            ((AppApplication) getApplication()).getController().associateDevice(selectedScanInfo.uuidHash, null);
            // Removing the entry stops a later serial match from picking the same device again.
            mNewDevices.remove(selectedScanInfo);
        } else {
            FrmCommonDialog noticeDialog = new FrmCommonDialog();
            noticeDialog.setNotice("제품 번호와 제품 암호가 일치하지 않습니다.\n다시 입력해 주세요.");
            noticeDialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            noticeDialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String title, String subTitle) {

                }

                @Override
                public void onDialogClickListener(String title, String subTitle, String strInput) {

                }

                @Override
                public void onDialogClickListener(String title, String subTitle, boolean confirm) {

                }
            });
            noticeDialog.show(getFragmentManager(), "notice");
        }
    }

    /**
     * Moves focus to the next box once a two-character box is full. The third box has no watcher
     * because it is the last.
     */
    private void initEditBoxForSerial() {
        ((EditText) findViewById(R.id.etDeviceSerial12)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(R.id.etDeviceSerial12)).length() == 2) {
                    ((EditText) findViewById(R.id.etDeviceSerial34)).requestFocus();
                }
            }
        });
        ((EditText) findViewById(R.id.etDeviceSerial34)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (((EditText) findViewById(R.id.etDeviceSerial34)).length() == 2) {
                    ((EditText) findViewById(R.id.etDeviceSerial56)).requestFocus();
                }
            }
        });
    }

    private void initEditBoxForPwd() {
        ((EditText) findViewById(R.id.etDevicePwd1234)).addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves on after six characters, the most this box's android:maxLength
                // allows.
                if (((EditText) findViewById(R.id.etDevicePwd1234)).length() == 6) {
                    ((EditText) findViewById(R.id.etDevicePwd5678)).requestFocus();
                }
            }
        });
    }

    /**
     * Maps controller connection events to dialogs. Bridge-search and connect messages share
     * mProgressConnect, and timeouts lead to settings, retry or process exit.
     */
    private void setConnectListener() {
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            // showMessage does nothing while a message is already up, so this text appears only
            // when no connection message is showing.
            @Override
            public void onFindingBridge() {
                Debug.log("");
                showMessage(getString(R.string.finding_bridge));
            }

            // Replaces any search message with a choice dialog. Confirm opens AvtSetting for a
            // result, and cancel unbinds the service and ends the process.
            @Override
            public void onFindingBridgeTimeout() {
                Debug.log("게이트웨이 검색 실패");
                hideMessage();
                dialog.setNotice(getString(R.string.finding_bridge_timeout));
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                        Debug.log(title + " / " + subTitle);
                        // title and subTitle are compared to the same strings used as this
                        // dialog's show tag and notice type.
                        if (confirm && title.equals("notice_choice") && subTitle.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            new Thread(new Runnable() {
                                public void run() {
                                    Debug.log("앱 종료");
                                    dialog.setShowsDialog(false);
                                    isGotoOtherActivity = true;

                                    Intent intent = new Intent(AvtRegistration.this, AvtSetting.class);
                                    startActivityForResult(intent, Constants.REQUEST_CODE_GOTO_SETTING);
                                }
                            }).start();
                        } else if (!confirm && title.equals("notice_choice") && subTitle.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            Debug.log("게이트웨이 검색 실패");
                            new Thread(new Runnable() {
                                public void run() {
                                    Debug.log("앱 종료");
                                    mController.unbindService();
                                    finish();
                                    System.exit(0);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onDialogClickListener(String title, String subTitle) {

                    }

                    @Override
                    public void onDialogClickListener(String title, String subTitle, String strInput) {

                    }
                });

                if (!dialog.isVisible()) {
                    dialog.show(getFragmentManager(), "notice_choice");
                }
            }

            // The old message is hidden first because showMessage would otherwise keep the search
            // text.
            @Override
            public void onConnectingBridge() {
                Debug.log("");
                hideMessage();
                showMessage(getString(R.string.connecting_bridge));
            }

            // A successful connection dismisses any pending retry prompt along with the connecting
            // message.
            @Override
            public void onConnected() {
                Debug.log("");
                if (dlgRetryConfirm != null) {
                    dlgRetryConfirm.dismiss();
                    dlgRetryConfirm = null;
                }
                hideMessage();
            }

            // Only one retry prompt is built at a time. Confirm clears the field before
            // reconnecting so that a later timeout can prompt again, and cancel ends the process.
            @Override
            public void onBridgeConnectionTimeout() {
                if (dlgRetryConfirm == null) {
                    dlgRetryConfirm = new FrmCommonDialog();
                    dlgRetryConfirm.setNotice(getString(R.string.retry_connection_timeout));
                    dlgRetryConfirm.setNoticeType("DIALOG_CONFIRM_RETRY_CONNECTION");
                    dlgRetryConfirm.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClickListener(String title, String subTitle) {

                        }

                        @Override
                        public void onDialogClickListener(String title, String subTitle, String strInput) {

                        }

                        @Override
                        public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                            if (title.equals("confirm")) {
                                if (confirm) {
                                    switch (subTitle) {
                                        case "DIALOG_CONFIRM_RETRY_CONNECTION": {
                                            Debug.log("DIALOG_CONFIRM_RETRY_CONNECTION");
                                            dlgRetryConfirm = null;
                                            mController.connect();//retry
                                            break;
                                        }
                                    }
                                } else {
                                    Debug.log("DIALOG_CONFIRM_RETRY_CONNECTION CANCEL");
                                    mController.unbindService();
                                    hideProgress();
                                    finish();
                                    System.exit(0);
                                }
                            }
                        }
                    });
                    dlgRetryConfirm.show(getFragmentManager(), "confirm");
                }
            }

            // Also turns off attention mode on the matched device and hides any association
            // progress. The notice finishes the activity on confirm.
            @Override
            public void onDisConnectedAll() {
                Debug.log("================================================================================");
                Debug.log("onDisConnectedAll()");
                Debug.log("================================================================================");
                showMSG("전등과 연결이 끊겼거나 연결된 전등이 없습니다.");
                hideProgress();

                if (selectedScanInfo != null)
                    ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
            }

        });
    }

    /**
     * Creates the connection dialog only when none exists, so a second call with new text has no
     * effect until hideMessage runs.
     */
    private void showMessage(String string) {
        if (mProgressConnect == null) {
            mProgressConnect = new ProgressDialog(AvtRegistration.this, R.style.base_progress);
            mProgressConnect.setMessage(string);
            mProgressConnect.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressConnect.setIndeterminate(true);
            mProgressConnect.setCancelable(false);
            mProgressConnect.setCanceledOnTouchOutside(false);
            mProgressConnect.show();
        }
    }

    private void hideMessage() {
        if (mProgressConnect != null) {
            mProgressConnect.dismiss();
            mProgressConnect = null;
        }
    }

    /**
     * Shares mProgress with showProgress and differs only in its final message. Because of the
     * null guard, whichever runs first keeps its text until hideProgress.
     */
    private void checkLightShowProgress() {
        setProgressBarIndeterminateVisibility(false);
        if (mProgress == null) {
            mProgress = new ProgressDialog(AvtRegistration.this, R.style.base_progress);
            mProgress.setMessage(getString(R.string.associating));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();
            mProgress.setMessage(getString(R.string.checking_association));
        }
    }

    private void showProgress() {
        setProgressBarIndeterminateVisibility(false);
        if (mProgress == null) {
            mProgress = new ProgressDialog(AvtRegistration.this, R.style.base_progress);
            mProgress.setMessage(getString(R.string.associating));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();
            mProgress.setMessage(getString(R.string.waiting_association));
        }
    }

    /**
     * Clears mProgress so that the next show call builds a new dialog, and turns the title-bar
     * indicator back on after the show methods turned it off.
     */
    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Discovery callback for each sighting. A known UUID updates its signal, TTL and cached
     * appearance, and an unknown one is added and remembered as selectedSearchScanInfo.
     */
    @Override
    public void newUuid(UUID uuid, int hash, int rssi, int ttl) {
        boolean bUpdated = false;
        for (ScanInfo scanInfo : mNewDevices) {
            // The comparison ignores case, while new entries are stored upper-cased, so repeated
            // sightings of one UUID never create duplicates.
            if (scanInfo.uuid.equalsIgnoreCase(uuid.toString())) {
                scanInfo.rssi = rssi;
                scanInfo.ttl = ttl;
                if (mAppearances.containsKey(hash))
                    scanInfo.setAppearance(mAppearances.get(hash));
                scanInfo.updated();
                bUpdated = true;
                break;
            }
        }
        if (!bUpdated) {
            ScanInfo scanInfo = new ScanInfo(uuid.toString().toUpperCase(), rssi, hash, ttl);
            if (mAppearances.containsKey(hash)) scanInfo.setAppearance(mAppearances.get(hash));
            mNewDevices.add(scanInfo);
            Debug.log("새로운 디바이스 검색됨");
            selectedSearchScanInfo = scanInfo;
        }
        // For example, the first sighting moves the mode from MODE_NOT_READY (1) to
        // MODE_INPUT_SERIAL (3). The password step (4) is left unchanged.
        if (currentMode < MODE_INPUT_SERIAL)
            currentMode = MODE_INPUT_SERIAL;
    }

    /**
     * Applies the appearance to the first entry with the same hash and always caches it, so
     * entries created later by newUuid pick it up.
     */
    @Override
    public void newAppearance(int hash, byte[] data, String name) {
        for (ScanInfo scanInfo : mNewDevices) {
            if (scanInfo.uuidHash == hash) {
                scanInfo.setAppearance(new Appearance(data, name));
                scanInfo.updated();
                break;
            }
        }
        mAppearances.put(hash, new Appearance(data, name));
    }

    /**
     * The association outcome. Any error text is toasted, and a failure adds a generic toast and
     * stops there.
     */
    @Override
    public void deviceAssociated(boolean success, String err) {
        Debug.log("");
        hideProgress();

        // Any error text is shown as a toast. The success dialog is shown only on success.
        if (err != null)
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();

        if (!success) {
            Toast.makeText(this, "기기 등록에 실패했습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice("기기가 등록되었습니다.\n다른 기기를 등록하시겠습니까?");
        dialog.setNoticeType("DIALOG_CONFIRM_ALL_LIGHT_RESET");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String title, String subTitle) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, String strInput) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                // Confirm resets all five boxes and returns to the serial step for another device.
                // Any other answer ends the screen.
                if (confirm && title.equals("confirm") && subTitle.equals("DIALOG_CONFIRM_ALL_LIGHT_RESET")) {
                    Debug.log("추가 등록");

                    ((EditText) findViewById(R.id.etDeviceSerial12)).setText("");
                    ((EditText) findViewById(R.id.etDeviceSerial34)).setText("");
                    ((EditText) findViewById(R.id.etDeviceSerial56)).setText("");
                    ((EditText) findViewById(R.id.etDevicePwd1234)).setText("");
                    ((EditText) findViewById(R.id.etDevicePwd5678)).setText("");

                    findViewById(R.id.loDeviceSerial).setVisibility(View.VISIBLE);
                    findViewById(R.id.loDevicePwd).setVisibility(View.GONE);
                    currentMode = MODE_INPUT_SERIAL;
                    if (mQrCode_Reader_Flag) {
                        edit_qrreader_data.setText(null);
                        edit_qrreader_data1.setText(null);
                        edit_qrreader_data.requestFocus();
                    }
                } else {
                    Debug.log("등록 그마안....");
                    currentMode = MODE_NOT_READY;
                    finish();
                }
            }
        });
        dialog.show(getFragmentManager(), "confirm");
    }

    @Override
    public void onDataUpdated() {
        Debug.log("");
    }

    @Override
    public void onTokenupdate(int source) {
        Debug.log("");
        // Source 0 starts a cloud device sync, and any other source starts a server check. Neither
        // runs without a current user.
        if (0 == source) {
            if (AppHelper.getCurrUser() != null)
                DeviceManagerForCloud.getInstance().deviceInfoSync(AvtRegistration.this);
        } else {
            if (AppHelper.getCurrUser() != null)
                DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(AvtRegistration.this, false);
        }
    }

    @Override
    public void onSyncUpdate() {
        Debug.log("");
    }

    @Override
    public void associationProgress(int percent, String message) {
        Debug.log(message);
    }

    @Override
    public void onLastLocal() {
        Debug.log("");
    }

    @Override
    public void onLastServer() {
        Debug.log("");
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread and posts it otherwise,
     * so this method can be called from any thread.
     */
    public void funcLastServerUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AvtRegistration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMSG("다른 기기에서 업데이트한 이력이 있습니다.\n서버와 동기화 진행 하겠습니다.\n\n※ 전등을 초기화 후 다시 등록 해주세요.");
                    }
                });
            }
        });
    }

    /**
     * A new dialog is built on each call. Confirming it finishes the activity, so every notice
     * shown through here ends registration.
     */
    private void showMSG(String text) {
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice(text);
        dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String title, String subTitle) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, String strInput) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                if (confirm) finish();
            }
        });
        dialog.show(getFragmentManager(), "notice");
    }

    /**
     * Asks the user to confirm the MAC and password read from the QR code. Confirm runs the
     * password check, which uses the QR password because mQrCode_NextFlag is still set.
     */
    private void showQRCodeScanAssociation(String mac, String password) {
        Debug.log("Robin - showQRCodeScanAssociation ");
        FrmCommonDialog dialog = new FrmCommonDialog();
        dialog.setNotice("QR Code로 확인된 제품번호와 제품암호를 확인하세요\n"
                + "제품 번호 : " + mac
                + "\n제품암호 : " + password + " \n 등록을 진행 할까요?");
        dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String title, String subTitle) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, String strInput) {

            }

            @Override
            public void onDialogClickListener(String title, String subTitle, boolean confirm) {
                if (confirm) {
                    btnOnClickNextInputPwd();
                } else {
                    // Cancel undoes the match's attention mode and returns to the serial step. It
                    // also empties the reader fields when the reader layout is active.
                    if (selectedScanInfo != null)
                        ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
                    currentMode = MODE_INPUT_SERIAL;
                    findViewById(R.id.loDeviceSerial).setVisibility(View.VISIBLE);
                    findViewById(R.id.loDevicePwd).setVisibility(View.GONE);
                    findViewById(R.id.btnPrev).setVisibility(View.INVISIBLE);

                    if (mQrCode_Reader_Flag) {
                        edit_qrreader_data.setText(null);
                        edit_qrreader_data1.setText(null);
                        edit_qrreader_data.requestFocus();
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), "qrcode");
    }

}
