/*
 * Lists the lights of the light model sorted by id, and shows each light's first three group ids
 * in editable fields. Pressing a row's button reads the three fields, turns empty ones into 0 and
 * refuses any value above 255. It then shows a progress dialog, marks the light as the
 * controller's selected device and sends the ids through StreamDataSendReceive. The controller
 * reports back through the DataListener callbacks this screen registers on resume:
 * dataGroupReceived redraws the rows and starts a cloud device-info check, and UITimeout reports
 * failure. Both callbacks close the dialog.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.ixteno.LightModelApi;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DevicesComparator;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.StreamDataSendReceive;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.aws.CloudCallback;
import com.syretra.ezledv2.aws.DeviceManagerCheckingForCloud;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.listeners.DataListener;
import com.syretra.ezledv2.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 그룹 설정 액티비티: 전등마다 그룹 번호를 세 개까지 정해 StreamDataSendReceive로 보낸다.
 */
public class AvtGroupSetting extends AppCompatActivity implements View.OnClickListener, DataListener, CloudCallback {

    /**
     * Field ids in slot order, so field i shows and sends group id i. A light in more than three
     * groups shows only its first three.
     */
    private static final int[] GROUP_FIELDS = {R.id.etGroup1, R.id.etGroup2, R.id.etGroup3};

    private DeviceControllerImpl mController;
    private StreamDataSendReceive mStreamData;
    /**
     * Empty until reload runs in onResume.
     */
    private final LightAdapter mAdapter = new LightAdapter();
    private ListView mListView;
    /**
     * Non-null only while a send waits for its reply or timeout. A second press in that time
     * reuses the open dialog.
     */
    private ProgressDialog mProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_group_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.group_setting_title);

        mController = ((AppApplication) getApplication()).getController();
        // Registers itself as the controller's group listener; its handler runs on this looper.
        mStreamData = new StreamDataSendReceive(this);

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.lvGroupLights);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // DeviceManagerCheckingForCloud compares this literal by reference.
        AppHelper.setNowAvtivity("AvtGroupSetting");
        // Taken again on every resume so that the group reply and timeout reach this screen.
        mController.setDataListener(this);
        // Reloaded on each resume so that membership changed while away shows up.
        mAdapter.reload();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        if (v.getId() == R.id.btnGroupSet) {
            // The button's parent is the row view that holds the three fields, so the ids are read
            // from the row that was pressed.
            View row = (View) v.getParent();
            // The tag is the adapter position set in getView, so this is the light drawn in that
            // row.
            Device light = mAdapter.getItem((Integer) v.getTag());

            // Example: fields "3", "", "12" give [3, 0, 12].
            List<Integer> groupIds = new ArrayList<Integer>();
            for (int field : GROUP_FIELDS) {
                String text = ((EditText) row.findViewById(field)).getText().toString().trim();
                groupIds.add(text.length() == 0 ? 0 : Integer.parseInt(text));
                // Checked as each field is read, so "300" in the second field stops before the
                // third is read and nothing is sent.
                if (groupIds.get(groupIds.size() - 1) > 255) {
                    // A group id is one byte: refuse it before anything is sent.
                    showMessage(getString(R.string.group_setting_info));
                    return;
                }
            }
            Debug.log("light " + light.getDeviceId() + " groups " + groupIds);

            // Opened before sending, so the dialog is up when the reply or the timeout closes it.
            showProgress();
            // The controller applies the reply (204) to the selected light.
            mController.setSelectedDeviceId(light.getDeviceId());
            mStreamData.funcSetGroupStreamDataSend(light.getDeviceId(), groupIds);
        }
    }

    @Override
    public void dataGroupReceived(int deviceId) {
        // Closes the dialog first, then redraws the rows from the controller's devices so the new
        // membership shows.
        hideProgress();
        mAdapter.reload();
        showMessage(getString(R.string.group_setting_ok));
        // Passing this screen sends the cloud callbacks, such as onTokenupdate, back here.
        DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(this, true);
    }

    @Override
    public void UITimeout() {
        hideProgress();
        // No reply came in time; nothing is changed on the rows, and the fields keep what was
        // typed.
        showMessage(getString(R.string.group_setting_fail));
    }

    @Override
    public void dataReceived(int deviceId, byte[] data) {
    }

    @Override
    public void dataGroupReceivedEachDevice(int deviceId, byte[] data) {
    }

    private void showMessage(String msg) {
        // Each call opens a new notice dialog under the tag "notice".
        FrmCommonDialog dlg = new FrmCommonDialog();
        dlg.setNotice(msg);
        dlg.show(getFragmentManager(), "notice");
    }

    private void showProgress() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(AvtGroupSetting.this, R.style.base_progress);
            mProgress.setMessage(getString(R.string.group_setting_progress));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            // Not cancelable, so only hideProgress, reached by a reply or a timeout, closes it.
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    private void hideProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
            // Cleared so that the next send opens a new dialog; a second call does nothing.
            mProgress = null;
        }
    }

    @Override
    public void onDataUpdated() {
        Debug.log("");
    }

    @Override
    public void onTokenupdate(int source) {
        Debug.log("");
        // The session was refreshed after NotAuthorized: check again.
        if (AppHelper.getCurrUser() != null)
            DeviceManagerCheckingForCloud.getInstance().serverCheckingDeviceInfoSync(AvtGroupSetting.this, true);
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

    /** One row a light: its name, its group ids and the button that sends them. */
    private class LightAdapter extends BaseAdapter {
        private List<Device> mLights = new ArrayList<Device>();

        /**
         * Sorts the controller's list in place by id and redraws. Positions handed out as tags
         * before now refer to this new order.
         */
        void reload() {
            mLights = mController.getDevices(LightModelApi.MODEL_NUMBER);
            Collections.sort(mLights, new DevicesComparator());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLights.size();
        }

        @Override
        public Device getItem(int position) {
            return mLights.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, which is why every field below is rewritten on each bind.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(AvtGroupSetting.this).inflate(R.layout.avt_group_setting_item, parent, false);
            Device light = getItem(position);

            ((TextView) view.findViewById(R.id.tvLightName)).setText(light.getName());
            // Example: membership [5, 7] fills the fields with "5", "7" and "".
            List<Integer> groups = ((SingleDevice) light).getGroupMembership();
            for (int i = 0; i < GROUP_FIELDS.length; i++) {
                ((EditText) view.findViewById(GROUP_FIELDS[i])).setText(i < groups.size() ? String.valueOf(groups.get(i)) : "");
            }
            // Reset on every bind so that a recycled button points at its current position.
            view.findViewById(R.id.btnGroupSet).setTag(position);
            view.findViewById(R.id.btnGroupSet).setOnClickListener(AvtGroupSetting.this);
            return view;
        }
    }
}
