/*
 * Runs a screen that finds a nearby remote and associates it through the shared device controller.
 * onCreate hands the controller's list of discovered devices to a results adapter. onResume
 * attaches connection callbacks and starts discovery with this activity as the listener. Next arms
 * a ten-second timeout on the handler; newUuid spots the fixed remote UUID, cancels it and runs
 * btnOnClickNextInputSerial, which matches a decrypted device key and chains to
 * btnOnClickNextInputPwd to check a password and request association. currentMode and
 * startRegister are shared by clicks, scan callbacks, the handler and deviceAssociated.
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
import android.widget.Toast;

import com.calterex.ixteno.MeshConstants;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.Appearance;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.ScanInfo;
import com.syretra.ezledv2.adapter.UuidResultsAdapter;
import com.syretra.ezledv2.app.Constants;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.listeners.AssociationListener;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.EncryptUuid;
import com.syretra.ezledv2.util.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AvtRemotRegistration extends AppCompatActivity implements AssociationListener {

    /**
     * The numeric order of these modes matters: newUuid raises currentMode only while it is below
     * MODE_INPUT_SERIAL, so a higher mode is never lowered by a later sighting.
     */
    private static final int MODE_NOT_READY = 1;
    private static final int MODE_DEVICE_FINDED = 2;
    private static final int MODE_INPUT_SERIAL = 3;
    private static final int MODE_INPUT_PWD = 4;

    private DeviceControllerImpl mController;
    /**
     * Decides what the Next button does. Only MODE_NOT_READY and MODE_INPUT_SERIAL trigger any
     * work on a click.
     */
    private int currentMode = MODE_NOT_READY;

    private UuidResultsAdapter resultsAdapter;
    /**
     * The controller's own list object. The same reference is given to the adapter, so adds and
     * removes made here change the controller's list as well.
     */
    private ArrayList<ScanInfo> mNewDevices = null;
    /**
     * The entry whose decrypted key matched. onStop uses it to switch attention mode back off.
     */
    private ScanInfo selectedScanInfo = null;
    /**
     * Set in newUuid to every newly added entry, whichever device it is, so it holds the last one
     * added. onStop removes it from the list, and so does a successful password check.
     */
    private ScanInfo selectedRemoteScanInfo = null;
    /**
     * Set by onUserLeaveHint and read in onStop. There, together with isGotoOtherActivity being
     * false, it makes the process exit. onResume clears both flags.
     */
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;

    /**
     * True from a Next press in MODE_NOT_READY until the remote is seen, the timeout fires or an
     * association result arrives. newUuid only moves on to the serial check while it is set.
     */
    private boolean startRegister = false;
    /**
     * Three separate dialogs: association wait, remote search and bridge connection. Each field is
     * null while its dialog is hidden, and the show methods rely on that to avoid stacking copies.
     */
    private ProgressDialog mProgress = null;
    private ProgressDialog mProgress_register = null;
    private ProgressDialog mProgressConnect = null;

    /**
     * Non-null while the retry dialog is open. onBridgeConnectionTimeout uses this to show at most
     * one of them.
     */
    private FrmCommonDialog dlgRetryConfirm = null;
    /**
     * One reused instance for the bridge-timeout notice. Its isVisible check stops a second show
     * while it is still open.
     */
    private FrmCommonDialog dialog = new FrmCommonDialog();

    /**
     * Appearances keyed by uuidHash, so an appearance that arrives before its device's UUID is
     * still applied when newUuid adds the entry.
     */
    private HashMap<Integer, Appearance> mAppearances = new HashMap<>();
    static String TAG_PROGRESS = "AssociationProgress";

    /**
     * The what-code of the delayed message that ends a remote search with no result.
     */
    private static final int BLE_NOT_SEARCH_DEVICE = 1;
    private static final int BLE_SUCCESS_SEARCH_DEVICE = 2;

    /**
     * Delay before BLE_NOT_SEARCH_DEVICE fires after a Next press, or after resuming during a
     * search.
     */
    private static final int BLE_SCAN_WAIT_TIME_MS = 10000; // 10s
    private static final int BLE_SCAN_SUCCESS_TIME_MS = 10; // ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_remot_registration);
        Debug.log("");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The controller comes from the Application object, so this screen shares its scan list
        // and connection state with the rest of the app.
        mController = ((AppApplication) getApplication()).getController();
        mNewDevices = ((AppApplication) getApplication()).getController().getNewDevices();
        resultsAdapter = new UuidResultsAdapter(this, mNewDevices);
        // Registering the adapter lets the controller refresh the list it shows as scan results
        // change.
        mController.setAssociationResultsAdapter(resultsAdapter);

        initButton();
    }

    @Override
    public void onResume() {
        Debug.log("");
        super.onResume();
        // Drops any MESSAGE_PARAMETERS messages still queued in the controller before this screen
        // takes over.
        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);

        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        // With no current user the dialog offers only a restart: confirming unbinds the service
        // and ends the process.
        if (AppHelper.getCurrUser() == null) {
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
            dialog.setNoticeType("DIALOG_CONFIRM_LOGOUT");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                    if (confirm) {
                        mController.unbindService();
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onDialogClickListener(String button, String noticeType) {

                }

                @Override
                public void onDialogClickListener(String button, String noticeType, String value) {

                }
            });
            dialog.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
        }

        // Attached again on every resume because onStop sets the listener to null.
        setConnectListener();
        // onStop removed the pending timeout, so a search still running when the screen left gets
        // a fresh ten-second wait here.
        if (startRegister) {
            handler.sendEmptyMessageDelayed(BLE_NOT_SEARCH_DEVICE, BLE_SCAN_WAIT_TIME_MS);
        }
        // Scan checking and discovery are paired with onPause and onStop, which stop them again.
        // Passing this makes newUuid and newAppearance receive the results.
        mController.startCheckingScanInfo();
        setProgressBarIndeterminateVisibility(true);
        ((AppApplication) getApplication()).getController().discoverDevices(true, this);
        Preferences.putBoolean("STATE_UPDATE_ACTIVITY_SHOWN", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so no queued parameter messages or scan checks run while the screen is
        // paused.
        mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
        mController.stopCheckingScanInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.log("onStop : ");

        // Turns off attention mode that btnOnClickNextInputSerial switched on for the matched
        // device.
        if (selectedScanInfo != null) {
            ((AppApplication) getApplication()).getController().activateAttentionMode(selectedScanInfo.uuidHash, false);
        }

        // Removes the last newly added entry. onResume then starts discovery again, which can add
        // it back.
        mNewDevices.remove(selectedRemoteScanInfo);
        mController.setConnectListener(null);

        // Cancels the search timeout, so it cannot show its notice while the screen is stopped.
        // onResume re-arms it if startRegister is still set.
        handler.removeMessages(BLE_NOT_SEARCH_DEVICE);
        ((AppApplication) getApplication()).getController().discoverDevices(false, null);

        hideMessage();
        hideProgress();

        // Leaving for settings sets isGotoOtherActivity, so nothing more happens here. Leaving
        // through the home key instead unbinds the service and ends the whole process.
        if (isGotoOtherActivity) {

        } else {
            if (isPressedHomeKey) {
                mController.unbindService();
                Debug.log("");
                finish();
                finishAffinity();
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        // onUserLeaveHint runs before onStop when the user leaves with home, so onStop sees this
        // flag. It is not set when the user moves to a screen this activity starts.
        isPressedHomeKey = true;
    }

    private void initButton() {

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resetting the mode before finishing keeps the flow from resuming mid-step if
                // this instance receives callbacks before it is destroyed.
                currentMode = MODE_NOT_READY;
                finish();
            }
        });

        findViewById(R.id.btnNext).setVisibility(View.VISIBLE);
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Debug.log("currentMode : " + currentMode);
                // Starts a search: shows the search progress and queues the timeout. Each press in
                // this mode queues another timeout; the first one that fires while still in
                // MODE_NOT_READY removes the rest.
                if (currentMode == MODE_NOT_READY) {

                    startRegister = true;
                    findRemotMessage();
                    handler.sendEmptyMessageDelayed(BLE_NOT_SEARCH_DEVICE, BLE_SCAN_WAIT_TIME_MS);
                }

                // Reached once newUuid has seen the remote but no key matched. The check runs
                // again over the current list. In MODE_INPUT_PWD a click does nothing.
                if (currentMode == MODE_INPUT_SERIAL) {
                    btnOnClickNextInputSerial();
                }
            }
        });


    }

    private void findRemotMessage() {
        // Uses the register progress. If it is already showing, only its text is updated, so
        // repeated presses do not stack dialogs.
        showProgress(getString(R.string.find_remote_msg));
    }

    private void btnOnClickNextInputSerial() {

        Debug.log("Robin - btnOnClickNextInputSerial");
        Debug.log("Robin : " + "00344B");

        // Scans every discovered entry, not only the remote's, and stops at the first whose
        // decrypted key matches.
        for (ScanInfo scanInfo : mNewDevices) {

            //스캔한 데이터의 UUID값.
            String tempUUID = scanInfo.uuid.trim();

            EncryptUuid encUuid = new EncryptUuid();
            // Hyphens are stripped before decryption. An entry that fails to decrypt is skipped,
            // so one bad UUID does not end the search.
            if (!encUuid.DecryptUuid(tempUUID.replace("-", ""))) {
                Debug.log("Decrypt UUID fail");
                continue;
            }
            String strDevKey = encUuid.GetDecryptedMac();
            String strPwd = encUuid.GetDecryptedPwd();

            // Compares the decrypted key with a fixed literal. On a match, attention mode is
            // switched on, the mode moves to MODE_INPUT_PWD and the password check runs right
            // away.
            if (("00344B").equals(strDevKey)) {
                Debug.log("찾았다.......!!!!!!!!!!!!!!");
                ((AppApplication) getApplication()).getController().activateAttentionMode(scanInfo.uuidHash, true);

                currentMode = MODE_INPUT_PWD;
                selectedScanInfo = scanInfo;
                btnOnClickNextInputPwd();
                break;
            } else {
                Debug.log("못찾았다.......!!!!!!!!!!!!!!");
                continue;
            }
        }

        // The mode stays below MODE_INPUT_PWD only if no entry matched, so reaching here means
        // nothing usable was found and a plain notice is shown.
        if (currentMode != MODE_INPUT_PWD) {
            FrmCommonDialog dialog = new FrmCommonDialog();
            dialog.setNotice("아직 리모컨이 검색되지 않습니다. \n 리모컨의 상태를 확인 하세요. \n \n * 리모컨의 상단 LED가 깜박여야 합니다.");
            dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
            dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                }

                @Override
                public void onDialogClickListener(String button, String noticeType) {
                }

                @Override
                public void onDialogClickListener(String button, String noticeType, String value) {
                }
            });
            dialog.show(getFragmentManager(), "notice");
        }
    }

    private void btnOnClickNextInputPwd() {

        Debug.log("Robin - btnOnClickNextInputPwd");
        Debug.log("Robin : password check");

        // Decrypts the selected entry's UUID again, with hyphens stripped, to read its password
        // part.
        String tempUUID = selectedScanInfo.uuid.trim(); //UUID
        Debug.log("Robin uuid : " + tempUUID);
        EncryptUuid encUuid = new EncryptUuid();

        if ( encUuid.DecryptUuid(tempUUID.replace("-", "")) ) {

            String strDevKey = encUuid.GetDecryptedMac();
            String strPwd = encUuid.GetDecryptedPwd();
            Debug.log("strPwd : " + (strPwd != null ? "<decrypted>" : null));

            // A match shows the association progress, which deviceAssociated later hides. It then
            // asks the controller to associate the device by its uuidHash.
            if (("112990258260").equals(strPwd)) {
                Debug.log("등록하자.......!!!!!!!!!!!!!!");
                showProgress();
                ((AppApplication) getApplication()).getController().associateDevice(selectedScanInfo.uuidHash, null);
                // Both the matched entry and the last-added entry are removed, so a later search
                // cannot match this device again while it is being associated.
                mNewDevices.remove(selectedScanInfo);
                mNewDevices.remove(selectedRemoteScanInfo);
            } else {

                // On a mismatch currentMode stays MODE_INPUT_PWD, so Next stays inert until
                // another mode is set, for example by deviceAssociated or the back button.
                FrmCommonDialog dialog = new FrmCommonDialog();
                dialog.setNotice("제품 번호와 제품 암호가 일치하지 않습니다.\n다시 입력해 주세요.");
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                    }

                    @Override
                    public void onDialogClickListener(String button, String noticeType) {
                    }

                    @Override
                    public void onDialogClickListener(String button, String noticeType, String value) {
                    }
                });
                dialog.show(getFragmentManager(), "notice");
            }

        } else {
            // If decryption fails, nothing is shown and currentMode is left at MODE_INPUT_PWD.
            Debug.log("Decrypt UUID fail");
        }

    }

    private void setConnectListener() {
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            @Override
            public void onFindingBridge() {
                Debug.log("");
                // showMessage does nothing if a connection message is already up, so repeated
                // finding callbacks do not stack dialogs.
                showMessage(AvtRemotRegistration.this.getString(R.string.finding_bridge));
            }

            @Override
            public void onFindingBridgeTimeout() {
                Debug.log("게이트웨이 검색 실패");
                hideMessage();

                dialog.setNotice(AvtRemotRegistration.this.getString(R.string.finding_bridge_timeout));
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                        Debug.log(button + " / " + noticeType);
                        // The button value compared here matches the tag "notice_choice" passed to
                        // show below. Confirm opens settings and sets isGotoOtherActivity, so
                        // onStop does not end the process when this screen is covered.
                        if (confirm && button.equals("notice_choice") && noticeType.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            Thread thTemp = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //GW선택 에러
                                    Debug.log("설정으로");
                                    dialog.setShowsDialog(false);
                                    isGotoOtherActivity = true;
                                    Intent intent = new Intent(AvtRemotRegistration.this, AvtSetting.class);
                                    startActivityForResult(intent, Constants.REQUEST_CODE_GOTO_SETTING);
                                }
                            });
                            thTemp.start();
                            return;
                        }
                        //취소버튼 이후 작업.
                        else if (!confirm && button.equals("notice_choice") && noticeType.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            Debug.log("게이트웨이 검색 실패");
                            Thread thTemp = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //GW선택 에러
                                    Debug.log("앱 종료");
                                    mController.unbindService();
                                    finish();
                                    System.exit(0);
                                }
                            });
                            thTemp.start();
                            return;
                        }
                    }

                    @Override
                    public void onDialogClickListener(String button, String noticeType) {
                    }

                    @Override
                    public void onDialogClickListener(String button, String noticeType, String value) {
                    }
                });

                // The dialog is a single reused instance, so a repeated timeout while it is open
                // does not try to show it a second time.
                if (!dialog.isVisible()) {
                    dialog.show(getFragmentManager(), "notice_choice");
                }
            }

            @Override
            public void onConnectingBridge() {
                Debug.log("");
                // Hidden first because showMessage ignores new text while a dialog exists. Without
                // this the "connecting" text would never replace the "finding" text.
                hideMessage();
                showMessage(AvtRemotRegistration.this.getString(R.string.connecting_bridge));
            }

            @Override
            public void onConnected() {
                Debug.log("");
                // A successful connection closes any pending retry prompt. Clearing the field lets
                // a later timeout show a new one.
                if (dlgRetryConfirm != null) {
                    dlgRetryConfirm.dismiss();
                    dlgRetryConfirm = null;
                }
                hideMessage();
            }

            @Override
            public void onBridgeConnectionTimeout() {

                // Only one retry prompt at a time. Confirm clears the field and reconnects, so
                // another timeout can prompt again. Cancel unbinds the service, hides progress and
                // ends the process.
                if (dlgRetryConfirm == null) {
                    dlgRetryConfirm = new FrmCommonDialog();
                    dlgRetryConfirm.setNotice(AvtRemotRegistration.this.getString(R.string.retry_connection_timeout));
                    dlgRetryConfirm.setNoticeType("DIALOG_CONFIRM_RETRY_CONNECTION");
                    dlgRetryConfirm.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                            // "confirm" is the tag used in show below, so only this dialog's
                            // clicks act here.
                            if (button.equals("confirm")) {
                                if (confirm) {
                                    switch (noticeType) {
                                        case "DIALOG_CONFIRM_RETRY_CONNECTION":
                                            Debug.log("DIALOG_CONFIRM_RETRY_CONNECTION");
                                            dlgRetryConfirm = null;
                                            mController.connect();
                                            break;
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

                        @Override
                        public void onDialogClickListener(String button, String noticeType) {
                        }

                        @Override
                        public void onDialogClickListener(String button, String noticeType, String value) {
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
            }
        });
    }

    private void showMessage(String message) {
        // Creates a dialog only when none is open. A new message for an open dialog is ignored;
        // callers hide it first when the text must change.
        if (mProgressConnect == null) {
            mProgressConnect = new ProgressDialog(this);
            mProgressConnect.setMessage(message);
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

    private void showProgress() {
        // Hides the title-bar spinner while the modal dialog runs. hideProgress turns it back on.
        setProgressBarIndeterminateVisibility(false);
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(getString(R.string.associating));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.show();
            // Set after show, so the dialog ends up showing the waiting text rather than the
            // associating text.
            mProgress.setMessage(getString(R.string.waiting_association));
        }
    }

    private void showProgress(String message) {
        // If the register dialog is already open, only its text changes. This keeps one dialog
        // across repeated Next presses.
        if (mProgress_register == null) {
            Debug.log("showProgress - 1");
            mProgress_register = new ProgressDialog(this);
            mProgress_register.setMessage(message);
            mProgress_register.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress_register.setIndeterminate(true);
            mProgress_register.setCancelable(false);
            mProgress_register.setCanceledOnTouchOutside(false);
            mProgress_register.show();
        } else {
            Debug.log("showProgress - 2");
            mProgress_register.setMessage(message);
        }
    }

    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        // Restores the title-bar spinner even when no dialog was open.
        setProgressBarIndeterminateVisibility(true);
    }

    private void hideRegisterProgress() {
        if (mProgress_register != null) {
            mProgress_register.dismiss();
            mProgress_register = null;
        }
        // Also restores the spinner. The timeout handler and newUuid both close the search through
        // this method.
        setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void newUuid(UUID uuid, int uuidHash, int rssi, int ttl) {
        Debug.log("");

        boolean existing = false;
        // Linear search over the shared list. At most one entry is updated because the loop breaks
        // on the first case-insensitive match.
        for (ScanInfo scanInfo : mNewDevices) {
            //UUID.toString returns a lowercase string.  Some ble implementations broadcast uuids as uppercase.  Thus
            //differences between upper and lower case should be ignored.

            if (scanInfo.uuid.equalsIgnoreCase(uuid.toString())) {
                Debug.log("Robin newUuid equalsIgnoreCase");
                existing = true;
                scanInfo.rssi = rssi;
                scanInfo.ttl = ttl;
                // Applies an appearance that newAppearance cached before this entry existed or
                // before this sighting.
                if (mAppearances.containsKey(uuidHash))
                    scanInfo.setAppearance(mAppearances.get(uuidHash));
                scanInfo.updated();
                // A repeat sighting of the remote finishes a running search the same way as a
                // first sighting. Trace: Next sets mode 1 and startRegister. The remote is seen,
                // the timeout is removed and the serial check runs. If a key matches, the mode
                // becomes 4 and 4 < 3 fails, so it stays 4. If none matches, 1 < 3 sets mode 3, so
                // the next Next press repeats the check.
                if ("4289625C-1C1A-45F9-EB0D-FEAAD9704208".equalsIgnoreCase(scanInfo.uuid)) {
                    if (startRegister) {
                        handler.removeMessages(BLE_NOT_SEARCH_DEVICE);
                        startRegister = false;
                        hideRegisterProgress();
                        btnOnClickNextInputSerial();
                    }
                    if (currentMode < MODE_INPUT_SERIAL)
                        currentMode = MODE_INPUT_SERIAL;
                }
                break;
            }
        }
        if (!existing) {

            Debug.log("Robin newUuid !existing");

            // Stored in upper case so the case-sensitive equals against the upper-case literal
            // below matches UUIDs reported in either case.
            ScanInfo scanInfo = new ScanInfo(uuid.toString().toUpperCase(), rssi, uuidHash, ttl);
            if (mAppearances.containsKey(uuidHash))
                scanInfo.setAppearance(mAppearances.get(uuidHash));
            mNewDevices.add(scanInfo);

            //리모컨 UUID 값
            selectedRemoteScanInfo = scanInfo;
            Debug.log("Robin info.uui : " + scanInfo.uuid);
            String remocon_UUID = "4289625C-1C1A-45F9-EB0D-FEAAD9704208";
            Debug.log("Robin remocon_UUID : " + remocon_UUID);

            // The remote is recognised here when it is first added. Later sightings are handled
            // in the existing branch above.
            if (remocon_UUID.equals(scanInfo.uuid)) {

                Debug.log("새로운 리모컨 검색");

                // Finishes a search the same way as the existing-entry branch: the timeout is
                // cancelled, the flag cleared, the progress hidden and the serial check run.
                if (startRegister) {

                    handler.removeMessages(BLE_NOT_SEARCH_DEVICE);

                    startRegister = false;
                    hideRegisterProgress();
                    btnOnClickNextInputSerial();
                }
                // Makes a later Next press run the serial check even when the remote appeared
                // while no search was in progress.
                if (currentMode < MODE_INPUT_SERIAL)
                    currentMode = MODE_INPUT_SERIAL;
            }
            Debug.log("새로운 디바이스 검색됨");
        }

    }

    @Override
    public void newAppearance(int uuidHash, byte[] appearance, String name) {
        //If multiple scan responses are detected then the uuid is reported multiple times.
        for (ScanInfo scanInfo : mNewDevices) {
            // Updates only the first entry with this hash. The cache below is written in every
            // case, so later sightings also pick up the appearance.
            if (scanInfo.uuidHash == uuidHash) {
                scanInfo.setAppearance(new Appearance(appearance, name));
                scanInfo.updated();
                break;
            }
        }
        mAppearances.put(uuidHash, new Appearance(appearance, name));
    }

    @Override
    public void deviceAssociated(boolean success, String message) {
        Debug.log("");

        // Closes the association progress shown by btnOnClickNextInputPwd, whatever the outcome.
        hideProgress();
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // A failure returns the screen to MODE_NOT_READY, so the next Next press starts a new
        // search.
        if (!success) {
            currentMode = MODE_NOT_READY;
            startRegister = false;
            return;
        }

        FrmCommonDialog dialog = new FrmCommonDialog();

        dialog.setNotice("기기가 등록되었습니다.\n다른 기기를 등록하시겠습니까?");
        dialog.setNoticeType("DIALOG_CONFIRM_ALL_LIGHT_RESET");
        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                // Either choice resets mode and flag. Confirm stays on this screen for another
                // registration; any other click finishes the activity.
                if (confirm && button.equals("confirm") && noticeType.equals("DIALOG_CONFIRM_ALL_LIGHT_RESET")) {
                    Debug.log("추가 등록");
                    currentMode = MODE_NOT_READY;
                    startRegister = false;
                } else {
                    Debug.log("등록 그마안....");
                    currentMode = MODE_NOT_READY;
                    startRegister = false;
                    finish();
                }
            }

            @Override
            public void onDialogClickListener(String button, String noticeType) {
            }

            @Override
            public void onDialogClickListener(String button, String noticeType, String value) {
            }
        });
        dialog.show(getFragmentManager(), "confirm");
    }

    @Override
    public void associationProgress(int progress, String message) {
        Debug.log(message);
    }


    private void initEditBoxForSerial() {
    }

    private void initEditBoxForPwd() {
    }

    /**
     * Created in a field initializer, so the handler is bound to the thread that builds the
     * activity, and its messages run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case BLE_NOT_SEARCH_DEVICE:
                    Debug.log("BLE_NOT_SEARCH_DEVICE : " + currentMode);
                    // Acts only if the mode never left MODE_NOT_READY. Once newUuid has seen the
                    // remote, a late timeout just logs.
                    if (currentMode == MODE_NOT_READY) {
                        //Not Found
                        startRegister = false;
                        hideRegisterProgress();

                        FrmCommonDialog dialog = new FrmCommonDialog();
                        dialog.setNotice("아직 리모컨이 검색되지 않습니다. \n 리모컨의 상태를 확인 하세요. \n \n * 리모컨의 상단 LED가 깜박여야 합니다.");
                        dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                        dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                            @Override
                            public void onDialogClickListener(String button, String noticeType, boolean confirm) {
                            }

                            @Override
                            public void onDialogClickListener(String button, String noticeType) {
                            }

                            @Override
                            public void onDialogClickListener(String button, String noticeType, String value) {
                            }
                        });
                        dialog.show(getFragmentManager(), "notice");

                        // Drops any other timeouts queued by repeated Next presses, so the notice
                        // is shown once.
                        handler.removeMessages(BLE_NOT_SEARCH_DEVICE);
                    }
                    break;

                case BLE_SUCCESS_SEARCH_DEVICE:
                    Debug.log("BLE_SUCCESS_SEARCH_DEVICE");
                    //Success Found
                    startRegister = false;
                    hideRegisterProgress();
                    handler.removeMessages(BLE_SUCCESS_SEARCH_DEVICE);
                    break;
            }
        }
    };

}
