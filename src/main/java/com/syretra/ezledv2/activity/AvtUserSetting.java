/*
 * Shows a user settings screen with a back button and an entry into device removal, using the
 * application's shared controller. On each resume it checks for a current user. If there is none,
 * it shows a dialog whose positive answer unbinds the controller's service and exits the process.
 * Two flags track whether the user pressed Home or moved to another screen. onStop exits the whole
 * app only when Home was pressed without such a move.
 */
package com.syretra.ezledv2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.util.Debug;

public class AvtUserSetting extends AppCompatActivity implements View.OnClickListener{

    @SuppressWarnings("unused")
    private final String TAG = "AvtUserSetting";

    private DeviceControllerImpl mController = null;
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avt_user_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mController = ((AppApplication) getApplication()).getController();

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.goto_device_remove_layout).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume so the flags describe only the current visit; returning from
        // device removal must not leave isGotoOtherActivity set.
        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        if (AppHelper.getCurrUser() == null) {
            FrmCommonDialog fcd = new FrmCommonDialog();
            fcd.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
            fcd.setNoticeType("DIALOG_CONFIRM_LOGOUT");
            fcd.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                @Override
                public void onDialogClickListener(String type, String listener, boolean isPositive) {
                    if (isPositive) {
                        // Unbinds first so the controller's service binding is released.
                        // System.exit then ends the process, not just this screen.
                        mController.unbindService();
                        finish();
                        System.exit(0);
                    }
                }

                @Override
                public void onDialogClickListener(String type, String listener) {
                }

                @Override
                public void onDialogClickListener(String type, String listener, String selected) {
                }
            });
            fcd.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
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
        Debug.log("AvtUserSetting", "onStop : ");

        // Exits only for the Home key. Going to device removal also triggers onStop, and
        // isGotoOtherActivity keeps that from killing the app.
        if (!this.isGotoOtherActivity) {
            if (this.isPressedHomeKey) {
                mController.unbindService();

                Debug.log("");

                finish();
                this.finishAffinity();
                System.runFinalizersOnExit(true);
                System.exit(0);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        // onUserLeaveHint fires before onStop when the user leaves by choice, so this flag is
        // already set when onStop checks it.
        isPressedHomeKey = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.goto_device_remove:
            case R.id.goto_device_remove_layout:
                // Set before starting the next activity so the onStop that follows does not treat
                // the switch as leaving the app; the result comes back with request code 1.
                this.isGotoOtherActivity = true;
                Intent intent = new Intent(AvtUserSetting.this, AvtDeviceRemove.class);
                startActivityForResult(intent, 1);
                break;
        }

    }
}
