/*
 * Runs a factory calibration screen that edits eight PWM limits and pushes them to the lamp
 * through the application's DeviceControllerImpl. The limits are a minimum and a maximum for each
 * of four rows: 3000K, centre 3000K, centre 5700K and 5700K. A radio button picks which rows may
 * be edited, and the plus and minus buttons, the Enter key and the save button each queue a
 * message on keyDelayHandler after first cancelling any pending send. When that message fires,
 * sendPwmSetting turns each field into a byte through getValue and passes all eight, with a save
 * flag, to setPwmSetting. The lamp's reply arrives in FactoryStreamDataReceive, which compares it
 * with the expected frame plus checksum, hides the progress dialog and shows a toast, while
 * pwmSendFail_BackValue undoes the last button step when a send is reported as failed.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DeviceInfoProtocol;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.listeners.FactoryListener;
import com.syretra.ezledv2.util.Debug;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class AvtFactory extends AppCompatActivity implements View.OnClickListener, FactoryListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static AppCompatActivity _Avt_FactoryMode;

    /**
     * Direction of the last plus or minus step, kept in changePlus_Minus_Check so
     * pwmSendFail_BackValue can apply the opposite step.
     */
    private static final int CHANGE_PWM_VALUE_PLUS = 0;
    private static final int CHANGE_PWM_VALUE_MINUS = 1;
    /**
     * Delay in milliseconds before a save or an Enter-key send fires; plus, minus and radio
     * buttons use 100 ms instead.
     */
    private static final int KEY_DELAY_INTERVAL = 1000;
    /**
     * Message.what codes for keyDelayHandler: these two trigger sendPwmSetting with or without
     * saving. They share numeric values with the CHANGE_PWM constants but are only compared
     * against Message.what.
     */
    private static final int SEND_PWM_VALUE_WITH_SAVE = 1;
    private static final int SEND_PWM_VALUE_WITHOUT_SAVE = 2;

    /**
     * Failure timeouts: WAIT_RETURN reverts the last button step and SAVE_FAIL reports a failed
     * save. FactoryStreamDataReceive removes the matching one when a valid reply arrives.
     */
    private static final int SEND_PWM_VALUE_WAIT_RETURN = 3;
    private static final int SEND_PWM_VALUE_SAVE_FAIL = 4;
    private DeviceControllerImpl mController;
    /**
     * Set by onUserLeaveHint and reset on each resume; together with isGotoOtherActivity being
     * false it makes onStop end the process.
     */
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;

    /**
     * Margin that widens the default limits into the clamp range used by adjustMinMax.
     */
    private int pwmMinMaxMargin = 15;
    private int pwmMinValue = 63; //  default PWM min value
    private int pwmMaxValue = 123;// default PWM max value
    /**
     * Computed once at construction from the defaults, 63 - 15 = 48 and 123 + 15 = 138; later
     * changes to pwmMinValue or pwmMaxValue do not update them.
     */
    private int pwmMinValueWithMargin = pwmMinValue - pwmMinMaxMargin;
    private int pwmMaxValueWithMargin = pwmMaxValue + pwmMinMaxMargin;
    /**
     * Initial maximum shown in both centre rows.
     */
    private int pwmCenterValue = 95;
    private int nowChangingValue = 0;// 현재 조정중인 EditText의 view id
    /**
     * Holds CHANGE_PWM_VALUE_PLUS or CHANGE_PWM_VALUE_MINUS from the latest increaseValue or
     * decreaseValue call.
     */
    private int changePlus_Minus_Check = 0;

    /**
     * Set by the non-save branch of onClick; pwmSendFail_BackValue clears it before reverting, so
     * one failed button send is undone at most once.
     */
    private boolean changePwmButton = false;

    /**
     * The single spinner dialog. It is null whenever no dialog is showing, and showProgress uses
     * that to decide whether to create one.
     */
    private ProgressDialog mProgress = null;
    /**
     * Inflates the layout and registers this activity as the controller's factory listener, so
     * device replies reach FactoryStreamDataReceive. It then makes the 3000K row the editable one
     * and wires every field and button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_factory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.FACTORY_MODE));
        setSupportActionBar(toolbar);
        mController = ((AppApplication)getApplication()).getController();
        _Avt_FactoryMode = this;

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        // onStop clears this registration again by passing null.
        mController.setFactoryListener(this);
        ((RadioButton)findViewById(R.id.rb3000K)).setChecked(true);

        // Gives the same enabled state that changeColorTemp sets for rb3000K, except that
        // nowChangingValue stays 0 here.
        findViewById(R.id.btnMinDec3000K).setEnabled(true);
        findViewById(R.id.btnMinInc3000K).setEnabled(true);
        findViewById(R.id.btnMaxDec3000K).setEnabled(true);
        findViewById(R.id.btnMaxInc3000K).setEnabled(true);

        findViewById(R.id.btnMinDecCenter3000K).setEnabled(false);
        findViewById(R.id.btnMinIncCenter3000K).setEnabled(false);
        findViewById(R.id.btnMaxDecCenter3000K).setEnabled(false);
        findViewById(R.id.btnMaxIncCenter3000K).setEnabled(false);

        findViewById(R.id.btnMinDecCenter5700K).setEnabled(false);
        findViewById(R.id.btnMinIncCenter5700K).setEnabled(false);
        findViewById(R.id.btnMaxDecCenter5700K).setEnabled(false);
        findViewById(R.id.btnMaxIncCenter5700K).setEnabled(false);

        findViewById(R.id.btnMinDec5700K).setEnabled(false);
        findViewById(R.id.btnMinInc5700K).setEnabled(false);
        findViewById(R.id.btnMaxDec5700K).setEnabled(false);
        findViewById(R.id.btnMaxInc5700K).setEnabled(false);

        // Only the 3000K fields are editable at first. The setText calls below fill the 3000K and
        // 5700K rows with 63 and 123, and both centre rows with 63 and 95.
        findViewById(R.id.etMin3000K).setEnabled(true);
        findViewById(R.id.etMax3000K).setEnabled(true);

        findViewById(R.id.etMinCenter3000K).setEnabled(false);
        findViewById(R.id.etMaxCenter3000K).setEnabled(false);

        findViewById(R.id.etMinCenter5700K).setEnabled(false);
        findViewById(R.id.etMaxCenter5700K).setEnabled(false);

        findViewById(R.id.etMin5700K).setEnabled(false);
        findViewById(R.id.etMax5700K).setEnabled(false);

        ((EditText)findViewById(R.id.etMin3000K)).setText(pwmMinValue + "");
        ((EditText)findViewById(R.id.etMax3000K)).setText(pwmMaxValue + "");

        ((EditText)findViewById(R.id.etMinCenter3000K)).setText(pwmMinValue + "");
        ((EditText)findViewById(R.id.etMaxCenter3000K)).setText(pwmCenterValue + "");

        ((EditText)findViewById(R.id.etMinCenter5700K)).setText(pwmMinValue + "");
        ((EditText)findViewById(R.id.etMaxCenter5700K)).setText(pwmCenterValue + "");

        ((EditText)findViewById(R.id.etMin5700K)).setText(pwmMinValue + "");
        ((EditText)findViewById(R.id.etMax5700K)).setText(pwmMaxValue + "");

        // Enter in any field schedules a send of that field; see setEnterKeyListener.
        setEnterKeyListener(R.id.etMin3000K);
        setEnterKeyListener(R.id.etMax3000K);

        setEnterKeyListener(R.id.etMinCenter3000K);
        setEnterKeyListener(R.id.etMaxCenter3000K);

        setEnterKeyListener(R.id.etMinCenter5700K);
        setEnterKeyListener(R.id.etMaxCenter5700K);

        setEnterKeyListener(R.id.etMin5700K);
        setEnterKeyListener(R.id.etMax5700K);

        ((RadioButton)findViewById(R.id.rb3000K)).setOnClickListener(this);
        ((RadioButton)findViewById(R.id.rbCenter)).setOnClickListener(this);
        ((RadioButton)findViewById(R.id.rb5700K)).setOnClickListener(this);

        // Every plus and minus button routes to onClick, which changes the field and then queues a
        // send.
        findViewById(R.id.btnMinDec3000K).setOnClickListener(this);
        findViewById(R.id.btnMinInc3000K).setOnClickListener(this);
        findViewById(R.id.btnMaxDec3000K).setOnClickListener(this);
        findViewById(R.id.btnMaxInc3000K).setOnClickListener(this);

        findViewById(R.id.btnMinDecCenter3000K).setOnClickListener(this);
        findViewById(R.id.btnMinIncCenter3000K).setOnClickListener(this);
        findViewById(R.id.btnMaxDecCenter3000K).setOnClickListener(this);
        findViewById(R.id.btnMaxIncCenter3000K).setOnClickListener(this);

        findViewById(R.id.btnMinDecCenter5700K).setOnClickListener(this);
        findViewById(R.id.btnMinIncCenter5700K).setOnClickListener(this);
        findViewById(R.id.btnMaxDecCenter5700K).setOnClickListener(this);
        findViewById(R.id.btnMaxIncCenter5700K).setOnClickListener(this);

        findViewById(R.id.btnMinDec5700K).setOnClickListener(this);
        findViewById(R.id.btnMinInc5700K).setOnClickListener(this);
        findViewById(R.id.btnMaxDec5700K).setOnClickListener(this);
        findViewById(R.id.btnMaxInc5700K).setOnClickListener(this);

        // Save sends all eight fields with the save flag after KEY_DELAY_INTERVAL.
        findViewById(R.id.btnSavePwn).setOnClickListener(this);

    }

    /**
     * Records this screen with AppHelper and clears both navigation flags, so a Home press from an
     * earlier visit cannot trigger the exit in onStop. The connect listener is installed again on
     * each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.setNowAvtivity("AvtFactory");
        isGotoOtherActivity = false;
        isPressedHomeKey = false;
        setConnectListener();
    }

    /**
     * Always detaches the factory listener. If the user left with Home and isGotoOtherActivity is
     * still false, it unbinds the controller's service, finishes this activity and its affinity
     * group, and ends the process with System.exit(0), so nothing after that runs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Debug.log("onStop : ");

        mController.setFactoryListener(null);
        if(isGotoOtherActivity == false && isPressedHomeKey == true) {
            ((AppApplication)getApplication()).getController().unbindService();
            finish();
            finishAffinity();

            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    /**
     * Android calls this when the user moves the task to the background by choice, for example
     * with Home, ahead of onPause and onStop.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        isPressedHomeKey = true;
    }

    /**
     * Makes Enter in the given field schedule a non-saving send of that field after
     * KEY_DELAY_INTERVAL. Unlike a button press, it shows no progress dialog and leaves
     * changePwmButton unchanged, so a failed Enter send is not reverted.
     */
    private void setEnterKeyListener(final int resId) {
        findViewById(resId).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed by returning true. Every other key event
                // returns false and reaches the field as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    // Marks this field as the one getValue should send.
                    nowChangingValue = resId;
                    // Pending sends are dropped first, so several Enters within one second
                    // collapse into a single send of the latest value.
                    keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
                    keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);
                    Message msg = new Message();
                    msg.what = SEND_PWM_VALUE_WITHOUT_SAVE;
                    keyDelayHandler.sendMessageDelayed(msg, KEY_DELAY_INTERVAL);
                    return true;
                }
                return false;
            }
        });
    }

/****************************************************************************************************************
 * button 클릭시 이벤트
 * */

    @Override
    public void onClick(View view) {
        // Each plus or minus button changes its field by 1 and then marks that field in
        // nowChangingValue. Radio buttons switch the editable row, and changeColorTemp marks that
        // row's max field.
        switch (view.getId()){
            // Back returns before any send is queued.
            case R.id.back:
                finish();
                return;

            case R.id.rb3000K:
            case R.id.rbCenter:
            case R.id.rb5700K:
                changeColorTemp(view.getId());
                break;

            case R.id.btnMinDec3000K:
                decreaseValue(R.id.etMin3000K);
                nowChangingValue = R.id.etMin3000K;
                break;
            case R.id.btnMinInc3000K:
                increaseValue(R.id.etMin3000K);
                nowChangingValue = R.id.etMin3000K;
                break;
            case R.id.btnMaxDec3000K:
                decreaseValue(R.id.etMax3000K);
                nowChangingValue = R.id.etMax3000K;
                break;
            case R.id.btnMaxInc3000K:
                increaseValue(R.id.etMax3000K);
                nowChangingValue = R.id.etMax3000K;
                break;

            case R.id.btnMinDecCenter3000K:
                decreaseValue(R.id.etMinCenter3000K);
                nowChangingValue = R.id.etMinCenter3000K;
                break;
            case R.id.btnMinIncCenter3000K:
                increaseValue(R.id.etMinCenter3000K);
                nowChangingValue = R.id.etMinCenter3000K;
                break;
            case R.id.btnMaxDecCenter3000K:
                decreaseValue(R.id.etMaxCenter3000K);
                nowChangingValue = R.id.etMaxCenter3000K;
                break;
            case R.id.btnMaxIncCenter3000K:
                increaseValue(R.id.etMaxCenter3000K);
                nowChangingValue = R.id.etMaxCenter3000K;
                break;

            case R.id.btnMinDecCenter5700K:
                decreaseValue(R.id.etMinCenter5700K);
                nowChangingValue = R.id.etMinCenter5700K;
                break;
            case R.id.btnMinIncCenter5700K:
                increaseValue(R.id.etMinCenter5700K);
                nowChangingValue = R.id.etMinCenter5700K;
                break;
            case R.id.btnMaxDecCenter5700K:
                decreaseValue(R.id.etMaxCenter5700K);
                nowChangingValue = R.id.etMaxCenter5700K;
                break;
            case R.id.btnMaxIncCenter5700K:
                increaseValue(R.id.etMaxCenter5700K);
                nowChangingValue = R.id.etMaxCenter5700K;
                break;

            case R.id.btnMinDec5700K:
                decreaseValue(R.id.etMin5700K);
                nowChangingValue = R.id.etMin5700K;
                break;
            case R.id.btnMinInc5700K:
                increaseValue(R.id.etMin5700K);
                nowChangingValue = R.id.etMin5700K;
                break;
            case R.id.btnMaxDec5700K:
                decreaseValue(R.id.etMax5700K);
                nowChangingValue = R.id.etMax5700K;
                break;
            case R.id.btnMaxInc5700K:
                increaseValue(R.id.etMax5700K);
                nowChangingValue = R.id.etMax5700K;
                break;
        }

        // Save shows a progress dialog and, after one second, sends every field with saveFlag
        // true. Any non-saving send still waiting is dropped, since the save carries all values
        // anyway.
        if(view.getId() == R.id.btnSavePwn){
            showProgress("값 저장 중");
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);
            Message msg = new Message();
            msg.what = SEND_PWM_VALUE_WITH_SAVE;
            keyDelayHandler.sendMessageDelayed(msg, KEY_DELAY_INTERVAL);
            return;
        }else{
            // Plus, minus and radio buttons reach this branch. changePwmButton is set so a failure
            // can revert the step, and the send fires after 100 ms, replacing any send still
            // waiting. For example, tapping btnMaxInc3000K with 123 shown makes it 124, then sends
            // 124 for etMax3000K and -1 for the other seven fields.
            showProgress("값 전송 중");
            changePwmButton = true;
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);
            Message msg = new Message();
            msg.what = SEND_PWM_VALUE_WITHOUT_SAVE;
            keyDelayHandler.sendMessageDelayed(msg, 100);
        }

    }

    /**
     * Checks only the chosen radio button and enables only its row's buttons and fields; the
     * centre choice enables both centre rows together. It also points nowChangingValue at the
     * row's max field, so the send queued by onClick carries that value. With the defaults,
     * rbCenter sends 95 for etMaxCenter3000K and, through the centre pairing in getValue, 95 for
     * etMaxCenter5700K, with -1 for the rest. An id that matches none of the three changes
     * nothing.
     */
    private void changeColorTemp(int id){
        if(id == R.id.rb3000K){
            ((RadioButton)findViewById(R.id.rb3000K)).setChecked(true);
            ((RadioButton)findViewById(R.id.rbCenter)).setChecked(false);
            ((RadioButton)findViewById(R.id.rb5700K)).setChecked(false);

            findViewById(R.id.btnMinDec3000K).setEnabled(true);
            findViewById(R.id.btnMinInc3000K).setEnabled(true);
            findViewById(R.id.btnMaxDec3000K).setEnabled(true);
            findViewById(R.id.btnMaxInc3000K).setEnabled(true);

            findViewById(R.id.btnMinDecCenter3000K).setEnabled(false);
            findViewById(R.id.btnMinIncCenter3000K).setEnabled(false);
            findViewById(R.id.btnMaxDecCenter3000K).setEnabled(false);
            findViewById(R.id.btnMaxIncCenter3000K).setEnabled(false);

            findViewById(R.id.btnMinDecCenter5700K).setEnabled(false);
            findViewById(R.id.btnMinIncCenter5700K).setEnabled(false);
            findViewById(R.id.btnMaxDecCenter5700K).setEnabled(false);
            findViewById(R.id.btnMaxIncCenter5700K).setEnabled(false);

            findViewById(R.id.btnMinDec5700K).setEnabled(false);
            findViewById(R.id.btnMinInc5700K).setEnabled(false);
            findViewById(R.id.btnMaxDec5700K).setEnabled(false);
            findViewById(R.id.btnMaxInc5700K).setEnabled(false);

            nowChangingValue = R.id.etMax3000K;

            findViewById(R.id.etMin3000K).setEnabled(true);
            findViewById(R.id.etMax3000K).setEnabled(true);

            findViewById(R.id.etMinCenter3000K).setEnabled(false);
            findViewById(R.id.etMaxCenter3000K).setEnabled(false);

            findViewById(R.id.etMinCenter5700K).setEnabled(false);
            findViewById(R.id.etMaxCenter5700K).setEnabled(false);

            findViewById(R.id.etMin5700K).setEnabled(false);
            findViewById(R.id.etMax5700K).setEnabled(false);

        }else if (id == R.id.rbCenter){
            ((RadioButton)findViewById(R.id.rb3000K)).setChecked(false);
            ((RadioButton)findViewById(R.id.rbCenter)).setChecked(true);
            ((RadioButton)findViewById(R.id.rb5700K)).setChecked(false);

            findViewById(R.id.btnMinDec3000K).setEnabled(false);
            findViewById(R.id.btnMinInc3000K).setEnabled(false);
            findViewById(R.id.btnMaxDec3000K).setEnabled(false);
            findViewById(R.id.btnMaxInc3000K).setEnabled(false);

            findViewById(R.id.btnMinDecCenter3000K).setEnabled(true);
            findViewById(R.id.btnMinIncCenter3000K).setEnabled(true);
            findViewById(R.id.btnMaxDecCenter3000K).setEnabled(true);
            findViewById(R.id.btnMaxIncCenter3000K).setEnabled(true);

            findViewById(R.id.btnMinDecCenter5700K).setEnabled(true);
            findViewById(R.id.btnMinIncCenter5700K).setEnabled(true);
            findViewById(R.id.btnMaxDecCenter5700K).setEnabled(true);
            findViewById(R.id.btnMaxIncCenter5700K).setEnabled(true);

            findViewById(R.id.btnMinDec5700K).setEnabled(false);
            findViewById(R.id.btnMinInc5700K).setEnabled(false);
            findViewById(R.id.btnMaxDec5700K).setEnabled(false);
            findViewById(R.id.btnMaxInc5700K).setEnabled(false);

            findViewById(R.id.etMin3000K).setEnabled(false);
            findViewById(R.id.etMax3000K).setEnabled(false);

            nowChangingValue = R.id.etMaxCenter3000K;

            findViewById(R.id.etMinCenter3000K).setEnabled(true);
            findViewById(R.id.etMaxCenter3000K).setEnabled(true);

            findViewById(R.id.etMinCenter5700K).setEnabled(true);
            findViewById(R.id.etMaxCenter5700K).setEnabled(true);

            findViewById(R.id.etMin5700K).setEnabled(false);
            findViewById(R.id.etMax5700K).setEnabled(false);

        }else if(id == R.id.rb5700K){
            ((RadioButton)findViewById(R.id.rb3000K)).setChecked(false);
            ((RadioButton)findViewById(R.id.rbCenter)).setChecked(false);
            ((RadioButton)findViewById(R.id.rb5700K)).setChecked(true);

            findViewById(R.id.btnMinDec3000K).setEnabled(false);
            findViewById(R.id.btnMinInc3000K).setEnabled(false);
            findViewById(R.id.btnMaxDec3000K).setEnabled(false);
            findViewById(R.id.btnMaxInc3000K).setEnabled(false);

            findViewById(R.id.btnMinDecCenter3000K).setEnabled(false);
            findViewById(R.id.btnMinIncCenter3000K).setEnabled(false);
            findViewById(R.id.btnMaxDecCenter3000K).setEnabled(false);
            findViewById(R.id.btnMaxIncCenter3000K).setEnabled(false);

            findViewById(R.id.btnMinDecCenter5700K).setEnabled(false);
            findViewById(R.id.btnMinIncCenter5700K).setEnabled(false);
            findViewById(R.id.btnMaxDecCenter5700K).setEnabled(false);
            findViewById(R.id.btnMaxIncCenter5700K).setEnabled(false);

            findViewById(R.id.btnMinDec5700K).setEnabled(true);
            findViewById(R.id.btnMinInc5700K).setEnabled(true);
            findViewById(R.id.btnMaxDec5700K).setEnabled(true);
            findViewById(R.id.btnMaxInc5700K).setEnabled(true);

            findViewById(R.id.etMin3000K).setEnabled(false);
            findViewById(R.id.etMax3000K).setEnabled(false);

            findViewById(R.id.etMinCenter3000K).setEnabled(false);
            findViewById(R.id.etMaxCenter3000K).setEnabled(false);

            findViewById(R.id.etMinCenter5700K).setEnabled(false);
            findViewById(R.id.etMaxCenter5700K).setEnabled(false);

            nowChangingValue = R.id.etMax5700K;

            findViewById(R.id.etMin5700K).setEnabled(true);
            findViewById(R.id.etMax5700K).setEnabled(true);

        }
    }

    /**
     * Lowers the field by 1 with no bound and records the direction so that a failed send can be
     * undone. A field that is empty or not a number is left as it is.
     */
    private final void decreaseValue(int viewId){
        EditText et = (EditText) findViewById(viewId);
        // The direction is recorded before parsing, so even an unparsable field updates it.
        changePlus_Minus_Check = CHANGE_PWM_VALUE_MINUS;
        if(et != null){
            int value;
            try {
                value = Integer.parseInt(et.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            // There is no lower bound: 0 becomes -1, which getValue then sends as the byte -1, the
            // same as an unchanged field.
            value--;

            et.setText(value + "");
        }
    }

    /**
     * Mirror of decreaseValue: adds 1 with no upper bound, records CHANGE_PWM_VALUE_PLUS and
     * leaves a blank or non-numeric field untouched. For example, 255 becomes 256, which
     * getValue's byte cast sends as 0.
     */
    private final void increaseValue(int viewId){

        EditText et = (EditText) findViewById(viewId);
        changePlus_Minus_Check = CHANGE_PWM_VALUE_PLUS;
        if(et != null){
            int value;
            try {
                value = Integer.parseInt(et.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            value++;

            et.setText(value + "");
        }
    }

    /**
     * Returns the field's value as the byte to send, or -1 for a field that is not being changed.
     * A field is sent when it is enabled and is the one being changed, or always when saving.
     * Because && binds tighter than ||, saveFlag alone is enough to send. A centre field is also
     * sent when its paired centre field (centerCheckId) is the one being changed, so both centre
     * colour temperatures move together. The cast keeps only the low 8 bits, so 200 is sent as
     * -56, and an input of 255 goes out as -1, the same as "not changed". A field that is not a
     * number goes out as -1 too.
     */
    private byte getValue(int viewId, int centerCheckId, boolean saveFlag){
        EditText et = (EditText) findViewById(viewId);
        // A missing view counts as not changed.
        if(et == null) return -1;
        int value;
        try {
            value = Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
        if(et.isEnabled() && nowChangingValue == viewId || saveFlag){
            // Writes the parsed number back, so " 070 " typed by hand is shown as 70.
            et.setText("" + value + "");
            return (byte)value;
        }else if(nowChangingValue == centerCheckId){
            return (byte)value;
        }
        return -1;
    }

    /**
     * Clamps a value into [pwmMinValueWithMargin, pwmMaxValueWithMargin], by default [48, 138].
     * For example, 30 gives 48, 200 gives 138 and 100 is returned unchanged.
     */
    private int adjustMinMax(int value){
        if(value < pwmMinValueWithMargin || value > pwmMaxValueWithMargin){
            value = value < pwmMinValueWithMargin ? pwmMinValueWithMargin : pwmMaxValueWithMargin;
        }
        return value;
    }

    /**
     * Builds the eight bytes in row order: 3000K min and max, centre 3000K min and max, centre
     * 5700K min and max, 5700K min and max. It hands them with saveFlag to the controller, and
     * each centre field names its opposite-temperature partner as centerCheckId so the pair is
     * sent together. getValue reads and may rewrite EditTexts, so this runs on the UI thread,
     * where keyDelayHandler delivers its messages.
     */
    private void sendPwmSetting(boolean saveFlag){

        ((AppApplication)getApplication()).getController().setPwmSetting(
                getValue(R.id.etMin3000K, 0, saveFlag)
                , getValue(R.id.etMax3000K, 0, saveFlag)
                , getValue(R.id.etMinCenter3000K, R.id.etMinCenter5700K, saveFlag)
                , getValue(R.id.etMaxCenter3000K, R.id.etMaxCenter5700K, saveFlag)
                , getValue(R.id.etMinCenter5700K, R.id.etMinCenter3000K, saveFlag)
                , getValue(R.id.etMaxCenter5700K, R.id.etMaxCenter3000K, saveFlag)
                , getValue(R.id.etMin5700K, 0, saveFlag)
                , getValue(R.id.etMax5700K, 0, saveFlag)
                ,saveFlag
                ,null
        );
    }

    /**
     * Hides the progress dialog and, if the failed send came from a button, applies the opposite
     * step to the field in nowChangingValue. For example, a plus that took etMin3000K from 63 to
     * 64 is undone back to 63. The undo goes through increaseValue or decreaseValue, which
     * overwrite changePlus_Minus_Check with the opposite direction.
     */
    private void pwmSendFail_BackValue(){
        hideProgress();
        // Clearing the flag first means a second failure notice does not undo the step again.
        if(changePwmButton){
            changePwmButton = false;
            if(changePlus_Minus_Check == CHANGE_PWM_VALUE_PLUS){
                Debug.log("Jacob - plus");
                decreaseValue(nowChangingValue);
            }else{
                increaseValue(nowChangingValue);
                Debug.log("Jacob - minus");
            }
        }
    }

    /****************************************************************************************************************
     * 연결정보 리스너
     * */
    private void setConnectListener() {
        // Only onDisConnectedAll reacts. It shows a dialog saying the lamp is disconnected and
        // closes this screen once the user confirms; the other connection callbacks are left
        // empty.
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            @Override
            public void onDisConnectedAll() {
                Debug.log("================================================================================");
                Debug.log("onDisConnectedAll()");
                Debug.log("================================================================================");
                FrmCommonDialog dialog = new FrmCommonDialog();
                dialog.setNotice(getString(R.string.disconnected_lamp));
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String dialogType, String actionType, boolean confirm) {
                        Debug.log(dialogType + " / " + actionType );
                        // Acts only on a confirmed click whose dialog type is "notice" and whose
                        // action matches the notice type set above; the two other listener
                        // overloads do nothing.
                        if (confirm && dialogType.equals("notice") && actionType.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                            Debug.log("전등 연결 끊김");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onDialogClickListener(String dialogType, String actionType) {

                    }

                    @Override
                    public void onDialogClickListener(String dialogType, String actionType, String value) {

                    }
                });
                // Shown through the platform FragmentManager under the tag "notice".
                dialog.show(getFragmentManager(), "notice");
            }

            @Override
            public void onConnectingBridge() {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onFindingBridge() {

            }

            @Override
            public void onBridgeConnectionTimeout() {

            }

            @Override
            public void onFindingBridgeTimeout() {

            }
        });
    }

    /**
     * Called by the controller with a reply frame from the lamp. A frame that differs from the
     * expected frame from DeviceInfoProtocol, with its checksum filled in, is ignored and leaves
     * the progress dialog showing. A matching frame hides the dialog. Byte 1 equal to 0 is handled
     * as a non-saving set and cancels the WAIT_RETURN timeout; any other value is handled as a
     * save and cancels the SAVE_FAIL timeout, each with its own toast.
     */
    @Override
    public void FactoryStreamDataReceive(byte[] datas) {
        Debug.log("Jacob FactoryStreamDataReceive : ");
        Debug.logHex(datas);
        byte[] saveData = DeviceInfoProtocol.getSendFactoryPwmData();
        Debug.log("Jacob savedata : ");
        Debug.logHex(saveData);
        if(dataCheckerorChecksum(datas, saveData) ){
            hideProgress();
            // Reading datas[1] cannot go out of range here, because a match means datas equals
            // saveData, which dataCheckerorChecksum has already indexed up to 6.
            if(datas[1] == 0x00){
                keyDelayHandler.removeMessages(SEND_PWM_VALUE_WAIT_RETURN);
                Toast.makeText(AvtFactory.this, getString(R.string.setting_value), Toast.LENGTH_LONG).show();
            }else{
                keyDelayHandler.removeMessages(SEND_PWM_VALUE_SAVE_FAIL);
                Toast.makeText(AvtFactory.this, getString(R.string.saved_value), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fills saveData[6] with the 8-bit sum of saveData[0..5], wrapping on overflow, then compares
     * the whole arrays with Arrays.equals, which needs equal length and equal bytes. For bytes 1,
     * 2, 3, 4, 5, 6 the checksum is 21, and bytes summing to 300 give 44. It writes into the array
     * it is given, and saveData needs at least seven elements or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean dataCheckerorChecksum(byte[] returnVal, byte[] saveData){
        byte checksum = 0;
        for (int i = 0; i < 6; i++)
            checksum += saveData[i];
        saveData[6] = checksum;
        Debug.log("Jacob - dataCheckerorChecksum : ");
        Debug.logHex(returnVal);
        Debug.logHex(saveData);
        boolean data_saveData_Check = Arrays.equals(returnVal, saveData);
        Debug.log("Jacob - data_saveData_Check : " + data_saveData_Check);
        return data_saveData_Check;
    }

    /**
     * progress 표시
     */
    private void showProgress(String message){
        // Reuses a dialog that is already showing and only swaps its message, so "sending" text
        // can be replaced by "saving" text without a second dialog. The user cannot cancel the
        // dialog, so it stays until hideProgress runs.
        if(null == mProgress) {
            Debug.log("showProgress - 1");
            mProgress = new ProgressDialog(this, R.style.base_progress);
            mProgress.setMessage(message);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.show();
        }else{
            Debug.log("showProgress - 2");
            mProgress.setMessage(message);
        }
    }
    /**
     * progress 숨김
     */
    private void hideProgress(){
        // Can be called repeatedly: once mProgress is null the dismissal is skipped, and the next
        // showProgress builds a new dialog.
        if (null != mProgress) {
            Debug.log("");
            mProgress.dismiss();
            mProgress = null;
        }
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity, the main thread, and its messages run there.
     */
    public KeyDelayHandler keyDelayHandler = new KeyDelayHandler(AvtFactory.this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed activity from being
     * collected.
     */
    public static class KeyDelayHandler extends Handler {
        private final WeakReference<AvtFactory> mActivity;

        public KeyDelayHandler(AvtFactory activity) {
            mActivity = new WeakReference<AvtFactory>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AvtFactory theActivity = mActivity.get();

            // WITH_SAVE and WITHOUT_SAVE perform the delayed send. WAIT_RETURN reverts the last
            // button step and reports a failed setting, and SAVE_FAIL reports a failed save and
            // hides the dialog.
            switch (msg.what) {
                case SEND_PWM_VALUE_WITH_SAVE:
                    Debug.log("SEND_PWM_VALUE_WITH_SAVE : "+ msg.arg1);
                    theActivity.sendPwmSetting(true);
                    break;

                case SEND_PWM_VALUE_WITHOUT_SAVE:
                    Debug.log("SEND_PWM_VALUE_WITHOUT_SAVE : "+ msg.arg1);
                    theActivity.sendPwmSetting(false);
                    break;

                case SEND_PWM_VALUE_WAIT_RETURN:
                    Debug.log("Jacob - SEND_PWM_VALUE_WAIT_RETURN ");
                    theActivity.pwmSendFail_BackValue();
                    Toast.makeText(theActivity, theActivity.getString(R.string.setting_value_fail), Toast.LENGTH_LONG).show();
                    break;

                case SEND_PWM_VALUE_SAVE_FAIL:
                    Debug.log("Jacob - SEND_PWM_VALUE_SAVE_FAIL ");
                    Toast.makeText(theActivity, theActivity.getString(R.string.saved_value_fail), Toast.LENGTH_LONG).show();
                    theActivity.hideProgress();
                    break;
            }
        }

    }

}
