/*
 * Shows groups followed by the lights sorted by id, and toggles power or opens light control from
 * each row. On first launch, with no main password stored, a mode dialog and then a password
 * dialog run before the first cloud sync; later launches sync at once. Each resume takes back the
 * controller's state and connect listeners, queues a power and a light query for every light and
 * redraws. State changes, cloud restores and disconnects all redraw through updateList, which
 * holds off while a seek bar is dragged. Leaving by the Home key, rather than for another screen
 * of the app, unbinds the controller and ends the process in onStop.
 */
package com.syretra.ezledv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DevicesComparator;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.adapter.AvtMainAdpt;
import com.syretra.ezledv2.app.Constants;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.CloudCallback;
import com.syretra.ezledv2.aws.DeviceManagerForCloud;
import com.syretra.ezledv2.dialog.DlgMainPassword;
import com.syretra.ezledv2.dialog.DlgModeSelect;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 메인 액티비티: 그룹과 전등 목록, 전원 켜고 끄기, 전등 제어와 설정으로 가는 길.
 */
public class AvtMain extends AppCompatActivity implements View.OnClickListener, DeviceControllerImpl.StateUpdateListener, CloudCallback {

    /** AvtSetting finishes the main screen through this on logout. */
    public static AppCompatActivity _Avt_main;

    private DeviceControllerImpl mController;
    private AvtMainAdpt mAdapter;
    private Menu mActionmenu;

    /**
     * Set by onUserLeaveHint and cleared on each resume.
     */
    private boolean isPressedHomeKey = false;
    /**
     * Set just before this screen starts another of its own, so that onStop can tell that stop
     * apart from leaving by Home.
     */
    private boolean isGotoOtherActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        _Avt_main = this;
        mController = ((AppApplication) getApplication()).getController();

        mAdapter = new AvtMainAdpt(this, this);
        ((ListView) findViewById(R.id.lvDevices)).setAdapter(mAdapter);

        // 처음 실행이면 모드와 메인 비밀번호(네트워크 키)를 정한 뒤 클라우드와 동기화한다:
        // the first upload carries MAIN_PASSWORD as the network key.
        if (Preferences.getString(Preferences.MAIN_PASSWORD) == null) {
            // The mode dialog leads to the password dialog, and only that one starts the sync.
            showModeSelect();
        } else {
            DeviceManagerForCloud.getInstance().deviceInfoSync(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.setNowAvtivity("AvtMain");

        // Both flags are reset so that a past trip to another screen does not decide the next
        // onStop.
        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        // The controller keeps one listener of each kind, so the screen in front takes them back.
        mController.setStateUpdateListener(this);
        setConnectListener();
        QueryState.getInstance().setActivity(this);

        // Queues a power query and a light query per light so that the rows catch up with the
        // devices.
        for (Device device : mController.getDevices(LightModelApi.MODEL_NUMBER)) {
            QueryState.getInstance().addQuery(device, QueryState.Type.POWER);
            QueryState.getInstance().addQuery(device, QueryState.Type.LIGHT);
        }

        updateList();
        // The menu may not exist yet; onCreateOptionsMenu sets the icon again once it does.
        setActionMenuBluetoothIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.log("onStop : ");

        // As on the other screens: leaving by the Home key ends the process.
        if (!isGotoOtherActivity && isPressedHomeKey) {
            mController.unbindService();
            finish();
            finishAffinity();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        isPressedHomeKey = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mActionmenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Menu.FIRST serves as this item's id, which onOptionsItemSelected matches to open the
        // user settings.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.user_setting);
        setActionMenuBluetoothIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_main: item 0 is the Bluetooth status icon, item 1 the settings.
        if (item.getItemId() == R.id.action_settings) {
            isGotoOtherActivity = true;
            startActivityForResult(new Intent(AvtMain.this, AvtSetting.class), Constants.REQUEST_CODE_GOTO_SETTING);
            return true;
        }
        if (item.getItemId() == Menu.FIRST) {
            isGotoOtherActivity = true;
            startActivity(new Intent(AvtMain.this, AvtUserSetting.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in a row carries its adapter position as its tag.
        Device device = mAdapter.getItem((Integer) v.getTag());

        switch (v.getId()) {
            case R.id.ble_status:
            case R.id.btn_group_power_on: {
                // ON becomes OFF and any other state becomes ON, so a light with an unknown power
                // state turns on.
                PowerState powerState = device.getPowerState() == PowerState.ON ? PowerState.OFF : PowerState.ON;
                // The power calls take no device argument; the id set here names their target.
                mController.setSelectedDeviceId(device.getDeviceId());
                // The local state is set before the command, so updateList shows the new state
                // without waiting for the device.
                mController.setLocalLightPower(powerState);
                mController.setLightPower(powerState);
                updateList();
            }
            break;

            case R.id.ble_control: {
                isGotoOtherActivity = true;
                Intent intent = new Intent(AvtMain.this, AvtLightControl.class);
                intent.putExtra("deviceId", device.getDeviceId());
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onStateUpdate() {
        // The update may arrive on another thread, and the list must be redrawn on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateList();
            }
        });
    }

    /** Groups first, then the lights by id; left alone while a row's seek bar is dragged. */
    private void updateList() {
        // -1 means no seek bar is being dragged; while one is, rebuilding the rows would disturb
        // the drag, so the redraw waits for the next update.
        if (mAdapter.getTrackingPosition() != -1) {
            return;
        }
        // The groups are copied into a new list so that adding the lights leaves the controller's
        // list unchanged. Example: groups G1, G2 and light ids 7, 3 give G1, G2, 3, 7.
        List<Device> devices = new ArrayList<Device>(mController.getGroups());
        List<Device> lights = mController.getDevices(LightModelApi.MODEL_NUMBER);
        Collections.sort(lights, new DevicesComparator());
        devices.addAll(lights);

        mAdapter.setDevices(devices);
        mAdapter.notifyDataSetChanged();
    }

    private void setConnectListener() {
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            // Only a connect and a disconnect change anything here; the other bridge events are
            // ignored.
            @Override public void onFindingBridge() {}

            @Override public void onFindingBridgeTimeout() {}

            @Override public void onConnectingBridge() {}

            @Override
            public void onConnected() {
                setActionMenuBluetoothIcon();
            }

            @Override public void onBridgeConnectionTimeout() {}

            @Override
            public void onDisConnectedAll() {
                setActionMenuBluetoothIcon();
                updateList();
            }
        });
    }

    private void setActionMenuBluetoothIcon() {
        if (mActionmenu != null) {
            if (mController.isConnected())
                mActionmenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.bluetooth_on));
            else
                mActionmenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.bluetooth_off));
        }
    }

    private void showModeSelect() {
        DlgModeSelect dlg = new DlgModeSelect();
        dlg.setContext(this);
        dlg.setOnDialogClickListener(new DlgModeSelect.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String mode) {
                // The mode is stored before the password is asked for, so both are saved by the
                // time the sync runs.
                Preferences.putString(Preferences.MODE_SELECT, mode);
                showMainPassword();
            }
        });
        dlg.show(getFragmentManager(), DlgModeSelect.TAG);
    }

    private void showMainPassword() {
        DlgMainPassword dlg = new DlgMainPassword();
        dlg.setContext(this);
        dlg.setOnDialogClickListener(new DlgMainPassword.OnDialogClickListener() {
            @Override
            public void onDialogClickListener(String password) {
                // Applied to the controller before it is stored. A stored password is what skips
                // this setup on the next launch.
                mController.setSecurity(password, false);
                Preferences.putString(Preferences.MAIN_PASSWORD, password);
                // Starts only after the password is stored, because the first upload carries it.
                DeviceManagerForCloud.getInstance().deviceInfoSync(AvtMain.this);
            }
        });
        dlg.show(getFragmentManager(), DlgMainPassword.TAG);
    }

    @Override
    public void onDataUpdated() {
        Debug.log("");
        // A restore from the cloud may have changed the lights and groups.
        onStateUpdate();
    }

    @Override
    public void onTokenupdate(int source) {
        Debug.log("");
        // The session was refreshed after NotAuthorized: run the sync again.
        if (AppHelper.getCurrUser() != null)
            DeviceManagerForCloud.getInstance().deviceInfoSync(AvtMain.this);
    }

    @Override
    public void onSyncUpdate() {
        Debug.log("");
    }

    @Override
    public void onLastServer() {
        Debug.log("");
    }

    @Override
    public void onLastLocal() {
        Debug.log("");
    }
}
