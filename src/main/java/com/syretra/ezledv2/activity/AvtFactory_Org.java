/*
 * Runs a factory screen that tunes eight PWM limit values, grouped under three colour-temperature
 * tabs, and sends them to the lamp controller. Radio buttons pick which group's step buttons and
 * text fields are enabled. The step buttons and the Enter key edit a field and record it in
 * nowChangingValue. Each edit cancels any pending message and posts a new delayed one to
 * KeyDelayHandler, so a burst of input collapses into one send. When the message fires,
 * sendPwmSetting reads all eight fields through getValue, which marks fields to be left unsent,
 * and hands them to the controller; the save button also asks for the values to be stored.
 */
package com.syretra.ezledv2.activity;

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
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.util.Debug;

import java.lang.ref.WeakReference;

/**
 * Acts as the click listener for every button and radio button, so onClick dispatches on the view
 * id.
 */
public class AvtFactory_Org extends AppCompatActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before a save or an Enter-key edit is sent; step buttons and radio
     * buttons use a shorter 100 ms delay set in onClick.
     */
    private static final int KEY_DELAY_INTERVAL = 1000;
    /**
     * Message codes for KeyDelayHandler; the first also asks the controller to store the values
     * and shows the saved toast.
     */
    private static final int SEND_PWM_VALUE_WITH_SAVE = 1;
    private static final int SEND_PWM_VALUE_WITHOUT_SAVE = 2;

    /**
     * Set by onUserLeaveHint and cleared on resume; together with isGotoOtherActivity it decides
     * whether onStop ends the whole process.
     */
    private boolean isPressedHomeKey = false;
    private boolean isGotoOtherActivity = false;
    private DeviceControllerImpl mController;

    private int pwmMinMaxMargin = 15;
    private int pwmMinValue = 63;
    private int pwmMaxValue = 123;
    /**
     * Derived from the fields above because initialisers run in declaration order: 63 - 15 = 48
     * and 123 + 15 = 138. Changing pwmMinValue or pwmMaxValue at run time does not update these.
     */
    private int pwmMinValueWithMargin = pwmMinValue - pwmMinMaxMargin;
    private int pwmMaxValueWithMargin = pwmMaxValue + pwmMinMaxMargin;
    /**
     * Initial text of the two max centre fields; the min centre fields start at pwmMinValue.
     */
    private int pwmCenterValue = 95;

    /**
     * View id of the text field last changed, or 0 before any change. Outside a save, getValue
     * sends a field only when it matches this id or its paired centre field, so this must be set
     * before the delayed send fires.
     */
    private int nowChangingValue = 0;

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     */
    public KeyDelayHandler keyDelayHandler = new KeyDelayHandler(this);
    /**
     * Starts with the 3000K tab selected, matching what changeColorTemp sets for rb3000K, except
     * that nowChangingValue stays 0, so no field counts as changed until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avt_factory);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.FACTORY_MODE));
        setSupportActionBar(mToolbar);

        // Kept for setConnectListener; the other methods fetch the controller from the application
        // again.
        mController = ((AppApplication)this.getApplication()).getController();

        findViewById(R.id.back).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setOnClickListener(this);

        ((RadioButton) findViewById(R.id.rb3000K)).setChecked(true);
        // Only the 3000K row's four buttons start enabled; the centre and 5700K rows wait for
        // their radio button.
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

        // Enabled state matters beyond input, because getValue sends a changed field outside a
        // save only if it is enabled. Initial texts are 63 for every min field, 123 for the outer
        // max fields and 95 for the centre max fields.
        findViewById(R.id.etMin3000K).setEnabled(true);
        findViewById(R.id.etMax3000K).setEnabled(true);
        findViewById(R.id.etMinCenter3000K).setEnabled(false);
        findViewById(R.id.etMaxCenter3000K).setEnabled(false);
        findViewById(R.id.etMinCenter5700K).setEnabled(false);
        findViewById(R.id.etMaxCenter5700K).setEnabled(false);
        findViewById(R.id.etMin5700K).setEnabled(false);
        findViewById(R.id.etMax5700K).setEnabled(false);

        ((EditText) findViewById(R.id.etMin3000K)).setText(pwmMinValue + "");
        ((EditText) findViewById(R.id.etMax3000K)).setText(pwmMaxValue + "");
        ((EditText) findViewById(R.id.etMinCenter3000K)).setText(pwmMinValue + "");
        ((EditText) findViewById(R.id.etMaxCenter3000K)).setText(pwmCenterValue + "");
        ((EditText) findViewById(R.id.etMinCenter5700K)).setText(pwmMinValue + "");
        ((EditText) findViewById(R.id.etMaxCenter5700K)).setText(pwmCenterValue + "");
        ((EditText) findViewById(R.id.etMin5700K)).setText(pwmMinValue + "");
        ((EditText) findViewById(R.id.etMax5700K)).setText(pwmMaxValue + "");

        // Enter in any of the eight fields schedules a send of that field.
        setEnterKeyListener(R.id.etMin3000K);
        setEnterKeyListener(R.id.etMax3000K);
        setEnterKeyListener(R.id.etMinCenter3000K);
        setEnterKeyListener(R.id.etMaxCenter3000K);
        setEnterKeyListener(R.id.etMinCenter5700K);
        setEnterKeyListener(R.id.etMaxCenter5700K);
        setEnterKeyListener(R.id.etMin5700K);
        setEnterKeyListener(R.id.etMax5700K);

        ((RadioButton) findViewById(R.id.rb3000K)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rbCenter)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rb5700K)).setOnClickListener(this);

        // All sixteen step buttons share onClick, which maps each one to its field.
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

        // The save button has no case in onClick's switch; the check after the switch handles it.
        findViewById(R.id.btnSavePwn).setOnClickListener(this);
    }

    /**
     * Clears both flags so that a Home press from an earlier visit does not end the process at the
     * next stop. Also registers the connect listener again, so disconnect dialogs appear over this
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppHelper.setNowAvtivity("AvtFactory_Org");
        isGotoOtherActivity = false;
        isPressedHomeKey = false;

        setConnectListener();
    }

    /**
     * Ends the app outright when the screen stops after a Home press and is not on the way to
     * another screen. It unbinds the controller's service, finishes this and every activity below
     * it in the task, then exits the process. Other stops, such as back navigation, leave
     * everything running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Debug.log("onStop : ");
        if(!isGotoOtherActivity && isPressedHomeKey) {
            ((AppApplication)this.getApplication()).getController().unbindService();
            finish();

            finishAffinity();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
    }

    /**
     * Android calls this when the user leaves by choice, such as with the Home key, just before
     * onPause; onStop reads the flag later.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Debug.log("HOME KEY");
        isPressedHomeKey = true;
    }

    /**
     * Only an Enter key-down is consumed, returning true so the field does not handle it. Every
     * other key returns false and reaches the field as normal typing.
     */
    private void setEnterKeyListener(int resId) {

        findViewById(resId).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // resId is captured from the parameter, so each listener marks its own field
                    // as changed.
                    nowChangingValue = resId;

                    // Cancelling both kinds means a save still waiting in the queue is replaced by
                    // a plain send of this field.
                    keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
                    keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);

                    Message message = new Message();
                    message.what = SEND_PWM_VALUE_WITHOUT_SAVE;
                    // Waits KEY_DELAY_INTERVAL (1000 ms); pressing Enter again within that time
                    // restarts the wait.
                    keyDelayHandler.sendMessageDelayed(message, KEY_DELAY_INTERVAL);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Step buttons edit their field and record it as changed, and radio buttons switch the enabled
     * group. Every view except back then reaches the scheduling step after the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                // Returns before the scheduling below, so leaving sends nothing.
                finish();
                return;
            }
            case R.id.rb3000K:
            case R.id.rbCenter:
            case R.id.rb5700K: {
                // changeColorTemp sets nowChangingValue to the group's max field, so the send
                // scheduled below pushes that field right after the switch. For the centre group
                // it also pushes the field's pair.
                changeColorTemp(v.getId());
                break;
            }
            // Each case below steps one field by one and marks it as the changed field. The new
            // value is only written to the text here; the handler sends it later.
            case R.id.btnMinDec3000K: {
                decreaseValue(R.id.etMin3000K);
                nowChangingValue = R.id.etMin3000K;
                break;
            }
            case R.id.btnMinInc3000K: {
                increaseValue(R.id.etMin3000K);
                nowChangingValue = R.id.etMin3000K;
                break;
            }
            case R.id.btnMaxDec3000K: {
                decreaseValue(R.id.etMax3000K);
                nowChangingValue = R.id.etMax3000K;
                break;
            }
            case R.id.btnMaxInc3000K: {
                increaseValue(R.id.etMax3000K);
                nowChangingValue = R.id.etMax3000K;
                break;
            }
            case R.id.btnMinDecCenter3000K: {
                decreaseValue(R.id.etMinCenter3000K);
                nowChangingValue = R.id.etMinCenter3000K;
                break;
            }
            case R.id.btnMinIncCenter3000K: {
                increaseValue(R.id.etMinCenter3000K);
                nowChangingValue = R.id.etMinCenter3000K;
                break;
            }
            case R.id.btnMaxDecCenter3000K: {
                decreaseValue(R.id.etMaxCenter3000K);
                nowChangingValue = R.id.etMaxCenter3000K;
                break;
            }
            case R.id.btnMaxIncCenter3000K: {
                increaseValue(R.id.etMaxCenter3000K);
                nowChangingValue = R.id.etMaxCenter3000K;
                break;
            }
            case R.id.btnMinDecCenter5700K: {
                decreaseValue(R.id.etMinCenter5700K);
                nowChangingValue = R.id.etMinCenter5700K;
                break;
            }
            case R.id.btnMinIncCenter5700K: {
                increaseValue(R.id.etMinCenter5700K);
                nowChangingValue = R.id.etMinCenter5700K;
                break;
            }
            case R.id.btnMaxDecCenter5700K: {
                decreaseValue(R.id.etMaxCenter5700K);
                nowChangingValue = R.id.etMaxCenter5700K;
                break;
            }
            case R.id.btnMaxIncCenter5700K: {
                increaseValue(R.id.etMaxCenter5700K);
                nowChangingValue = R.id.etMaxCenter5700K;
                break;
            }
            case R.id.btnMinDec5700K: {
                decreaseValue(R.id.etMin5700K);
                nowChangingValue = R.id.etMin5700K;
                break;
            }
            case R.id.btnMinInc5700K: {
                increaseValue(R.id.etMin5700K);
                nowChangingValue = R.id.etMin5700K;
                break;
            }
            case R.id.btnMaxDec5700K: {
                decreaseValue(R.id.etMax5700K);
                nowChangingValue = R.id.etMax5700K;
                break;
            }
            case R.id.btnMaxInc5700K: {
                increaseValue(R.id.etMax5700K);
                nowChangingValue = R.id.etMax5700K;
                break;
            }
        }
        // Save waits 1000 ms and asks the controller to store the values. Any other click,
        // including a radio button, sends without saving after 100 ms. Both paths first remove
        // both pending kinds, so repeated taps collapse into one send, and a step tap during the
        // save's wait turns the save into a plain send.
        if(v.getId() == R.id.btnSavePwn) {
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);
            Message message = new Message();
            message.what = SEND_PWM_VALUE_WITH_SAVE;
            keyDelayHandler.sendMessageDelayed(message, KEY_DELAY_INTERVAL);
        } else {
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITH_SAVE);
            keyDelayHandler.removeMessages(SEND_PWM_VALUE_WITHOUT_SAVE);
            Message message = new Message();
            message.what = SEND_PWM_VALUE_WITHOUT_SAVE;
            keyDelayHandler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * closed activity in memory.
     */
    public static class KeyDelayHandler extends Handler {
        private final WeakReference<AvtFactory_Org> mActivity;


        public KeyDelayHandler(AvtFactory_Org activity) {
            mActivity = new WeakReference<AvtFactory_Org>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AvtFactory_Org activity = mActivity.get();
            switch(msg.what) {
                case SEND_PWM_VALUE_WITH_SAVE: {
                    // The messages built in this class leave arg1 at 0, so the log shows 0.
                    Debug.log("SEND_PWM_VALUE_WITH_SAVE : " + msg.arg1);
                    // Saving sends every field through getValue, then shows the saved_value toast.
                    activity.sendPwmSetting(true);
                    Toast.makeText(activity, activity.getString(R.string.saved_value), Toast.LENGTH_LONG).show();
                    break;
                }
                case SEND_PWM_VALUE_WITHOUT_SAVE: {
                    Debug.log("SEND_PWM_VALUE_WITHOUT_SAVE : " + msg.arg1);
                    // Sends only the changed field, or a centre pair, then shows the setting_value
                    // toast.
                    activity.sendPwmSetting(false);
                    Toast.makeText(activity, activity.getString(R.string.setting_value), Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * Checks one radio button and unchecks the other two by hand, enables the chosen group's
     * buttons and fields, and disables the rest. The 3000K and 5700K tabs each enable four buttons
     * and two fields; the centre tab enables the eight buttons and four fields of both centre
     * rows. Any other id changes nothing.
     */
    private void changeColorTemp(int viewId) {
        if(viewId == R.id.rb3000K) {
            ((RadioButton) findViewById(R.id.rb3000K)).setChecked(true);
            ((RadioButton) findViewById(R.id.rbCenter)).setChecked(false);
            ((RadioButton) findViewById(R.id.rb5700K)).setChecked(false);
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
            // Marks the group's max field as changed, so the send that onClick schedules next
            // includes it.
            nowChangingValue = R.id.etMax3000K;
            findViewById(R.id.etMin3000K).setEnabled(true);
            findViewById(R.id.etMax3000K).setEnabled(true);
            findViewById(R.id.etMinCenter3000K).setEnabled(false);
            findViewById(R.id.etMaxCenter3000K).setEnabled(false);
            findViewById(R.id.etMinCenter5700K).setEnabled(false);
            findViewById(R.id.etMaxCenter5700K).setEnabled(false);
            findViewById(R.id.etMin5700K).setEnabled(false);
            findViewById(R.id.etMax5700K).setEnabled(false);
        } else if(viewId == R.id.rbCenter) {
            ((RadioButton) findViewById(R.id.rb3000K)).setChecked(false);
            ((RadioButton) findViewById(R.id.rbCenter)).setChecked(true);
            ((RadioButton) findViewById(R.id.rb5700K)).setChecked(false);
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
            // Pointing at the 3000K max centre field also sends the 5700K max centre field,
            // because getValue pairs the two.
            nowChangingValue = R.id.etMaxCenter3000K;
            findViewById(R.id.etMinCenter3000K).setEnabled(true);
            findViewById(R.id.etMaxCenter3000K).setEnabled(true);
            findViewById(R.id.etMinCenter5700K).setEnabled(true);
            findViewById(R.id.etMaxCenter5700K).setEnabled(true);
            findViewById(R.id.etMin5700K).setEnabled(false);
            findViewById(R.id.etMax5700K).setEnabled(false);

        } else if(viewId == R.id.rb5700K) {
            ((RadioButton) findViewById(R.id.rb3000K)).setChecked(false);
            ((RadioButton) findViewById(R.id.rbCenter)).setChecked(false);
            ((RadioButton) findViewById(R.id.rb5700K)).setChecked(true);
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
     * An empty or non-numeric field is left as it is. The value has no bound here, so repeated
     * presses can go past the byte range that getValue casts to.
     */
    private void decreaseValue(int editViewId) {
        EditText et = (EditText) findViewById(editViewId);
        if(et == null) return;

        int value;
        try {
            value = Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        value--;

        et.setText(value + "");
    }

    /**
     * Same rules as decreaseValue, stepping up by one: 123 becomes 124, with no upper bound.
     */
    private void increaseValue(int editViewId) {
        EditText et = (EditText) findViewById(editViewId);
        if(et == null) return;

        int value;
        try {
            value = Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        value++;

        et.setText(value + "");
    }

    /**
     * Returns the byte to send for one field, or -1 to mean that field is left unsent. A field is
     * sent when it is enabled and is the one last changed, or when saving, which sends every
     * field. A disabled field is also sent when nowChangingValue equals centerCheckId, its paired field.
     * This keeps the two centre fields of a row sent together.
     */
    private byte getValue(int editViewId, int centerCheckId, boolean isSaving) {
        EditText et = (EditText) findViewById(editViewId);
        if(et == null) return -1;

        int value;
        try {
            value = Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }

        // Text that is not a number leaves the field unsent.
        if((et.isEnabled() && nowChangingValue == editViewId) || isSaving) {
            // Rewrites the text with the parsed number, which drops the spaces that trim removed,
            // e.g. " 70 " becomes "70".
            et.setText(value + "");
            // The cast keeps the low eight bits: 63 stays 63, while 200 becomes -56.
            return (byte) value;
        } else {
            // The 3000K and 5700K min/max fields pass 0 as centerCheckId. A view id is never 0, so for
            // those fields this branch never matches and they return -1 unless they are the
            // changed field or a save is in progress.
            if(nowChangingValue == centerCheckId) {
                // Sends a centre field that was not changed itself because its counterpart in the
                // other centre row was; the text is not rewritten on this path.
                return  (byte) value;
            } else {
                return -1;
            }
        }
    }

    /**
     * Clamps a value to the margined range 48..138: 40 becomes 48, 150 becomes 138, and 100 is
     * returned unchanged.
     */
    private int adjustMinMax(int value) {
        int adjustValue = value;

        if(value < pwmMinValueWithMargin) {
            adjustValue = pwmMinValueWithMargin;
        } else if(value > pwmMaxValueWithMargin) {
            adjustValue = pwmMaxValueWithMargin;
        }

        return adjustValue;
    }

    /**
     * Reads the eight fields in the argument order that setPwmSetting takes: 3000K min/max, centre
     * 3000K min/max, centre 5700K min/max, then 5700K min/max, followed by the save flag and null.
     * Each centre field names its counterpart in the other centre row, so the min pair and the max
     * pair go out together.
     */
    private void sendPwmSetting(boolean isSaving) {
        byte Min3000K = getValue(R.id.etMin3000K, 0, isSaving);
        byte Max3000K = getValue(R.id.etMax3000K, 0, isSaving);
        byte MinCenter3000K = getValue(R.id.etMinCenter3000K, R.id.etMinCenter5700K, isSaving);
        byte MaxCenter3000K = getValue(R.id.etMaxCenter3000K, R.id.etMaxCenter5700K, isSaving);
        byte MinCenter5700K = getValue(R.id.etMinCenter5700K, R.id.etMinCenter3000K, isSaving);
        byte MaxCenter5700K = getValue(R.id.etMaxCenter5700K, R.id.etMaxCenter3000K, isSaving);
        byte Min5700K = getValue(R.id.etMin5700K, 0, isSaving);
        byte Max5700K = getValue(R.id.etMax5700K, 0, isSaving);

        ((AppApplication) getApplication()).getController().setPwmSetting(Min3000K, Max3000K, MinCenter3000K, MaxCenter3000K, MinCenter5700K, MaxCenter5700K, Min5700K, Max5700K, isSaving, null);
    }

    /**
     * Only onDisConnectedAll acts; the other callbacks are empty. On a full disconnect it shows a
     * confirm dialog with the disconnected_lamp notice and closes this screen when the user
     * confirms.
     */
    private void setConnectListener() {
        mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
            @Override
            public void onBridgeConnectionTimeout() {

            }

            @Override
            public void onFindingBridgeTimeout() {

            }

            @Override
            public void onDisConnectedAll() {
                Debug.log("================================================================================");
                Debug.log("onDisConnectedAll()");
                Debug.log("================================================================================");
                FrmCommonDialog dialog = new FrmCommonDialog();
                dialog.setNotice(getString(R.string.disconnected_lamp));
                // The click handler below finishes only when viewId equals this same string,
                // className is "notice" and the value is true.
                dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
                dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClickListener(String className, String viewId, boolean value) {
                        Debug.log(className + " / " + viewId);
                        if(value) {
                            if(className.equals("notice") && viewId.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
                                Debug.log("전등 연결 끊김");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }).start();
                            }
                        }
                    }

                    @Override
                    public void onDialogClickListener(String className, String viewId, String value) {

                    }

                    @Override
                    public void onDialogClickListener(String className, String viewId) {

                    }
                });
                // Shown through the platform fragment manager under the tag "notice".
                dialog.show(getFragmentManager(), "notice");
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onFindingBridge() {

            }

            @Override
            public void onConnectingBridge() {

            }
        });
    }
}
