/*
 * Drives one light, or one group of lights, from a single screen: a power button, a brightness
 * arc, a colour-temperature bar, an off-timer, and an OEM test panel that steps brightness through
 * a list of values. User input first updates the Device records held by the shared
 * DeviceControllerImpl, then sends the matching command through that controller. Controller
 * callbacks (onStateUpdate, dataReceived, dataGroupReceivedEachDevice and the connect listener)
 * refresh the views from those same records. The controller's selected device id is shared state:
 * onCreate sets it before the init methods read `device`, and group propagation changes it for a
 * moment and then restores it. Timer changes go through TimerHandler as delayed messages, so quick
 * taps merge into one command.
 */
package com.syretra.ezledv2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.MeshConstants;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DeviceState;
import com.syretra.ezledv2.DevicesComparator;
import com.syretra.ezledv2.PowState;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.dialog.FrmCommonDialog;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.QueryState;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.listeners.DataListener;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.SeekArc;
import com.syretra.ezledv2.util.Util;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the controller's state listener in onCreate, and passes itself as the
 * DataListener when it asks for the timer state in onResume.
 */
public class AvtLightControl extends AppCompatActivity implements View.OnClickListener, DeviceControllerImpl.StateUpdateListener, DataListener {
	/**
	 * Each tap on the timer button restarts this 3 s wait, so only the value shown after the last
	 * tap is sent.
	 */
	private static final int TIMER_SETTING_DELAY = 3000;
	/**
	 * The end time is worked out and saved 1 s after the TIMER_SET command has been sent.
	 */
	private static final int TIMER_SETTING_SHOWTIME_DELAY = 1000;
	/**
	 * Message codes handled by TimerHandler: set a countdown, cancel it, then record its end time.
	 */
	private static final int TIMER_SET = 1;
	private static final int TIMER_RESET = 2;
	private static final int TIMER_SET_SHOWTIME = 3;

	/**
	 * Minutes until power-off. setTimer cycles it through 10, 20 … 60, then 90, 120, 150, 180,
	 * then back to 0, which means no timer.
	 */
	private int timerValue = 0;
	/**
	 * Holds the activity only through a WeakReference. A delayed message therefore does not keep
	 * the screen in memory on its own.
	 */
	private TimerHandler timerHandler = new TimerHandler(this);
	
	private SeekArc mSeekArc;
	private DeviceControllerImpl mController;
	private Device device = null;
	private SeekBar mTempSeekBar;

	/**
	 * Test-panel values. Dimming is kept in 1..100, colour in 0..100 (the green channel of the
	 * colour encoding), and Test_Change_Value is the step used by the +/- buttons, 20 to begin
	 * with.
	 */
	private int Test_Dimming_Value = 0;
	private int Test_Color_Value = 0;
	private int Test_Change_Value = 20;
	/**
	 * Raw slider positions before rounding, recorded by setBrightnessProgress and
	 * setColorProgress.
	 */
	private int mChange_Brightness_Progress = 0;
	private int mChange_Color_Progress = 0;

	private TextView mtxt_dimming;
	private TextView mtxt_color;
	private TextView mtxt_value;

	/**
	 * Set true when a drag on the arc begins and false after a +/- dimming tap. While it is false,
	 * the arc listener keeps its last rounded value and does not recompute it from the arc
	 * position.
	 */
	private boolean mTest_Change_Dimming_Flag = true;

	/**
	 * The arc's onProgressChanged does nothing while mEnableEvents is false.
	 * mEnablePowerSwitchEvent is cleared only around the setLocalLightPower call made there.
	 */
	private boolean mEnableEvents = true;
	private boolean mEnablePowerSwitchEvent = true;

	/**
	 * Cached copy of the device's power state. The touch listener reads it for ids of 32768 and
	 * above, and it is refreshed by initOnOffButton, lightControlUiUpdate and onStateUpdate.
	 */
	private PowerState powerState = PowerState.OFF;

	/**
	 * Together these decide in onStop whether leaving the screen ends the whole process.
	 */
	private boolean isPressedHomeKey = false;
	private boolean isGotoOtherActivity = false;

	private ProgressDialog mProgress = null;

	private Menu mActionmenu;

	/**
	 * Static handle to the current instance, set in onCreate.
	 */
	public static AppCompatActivity _Avt_lightnControl;
	
	/**
	 * Acts only on ACTION_UP and returns true for every event, so the button consumes the whole
	 * gesture.
	 */
	View.OnTouchListener mOnOffBtnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// For ids of 32768 and above, the toggle is based on the cached powerState and the
				// views are not changed here. stateNow 2 marks a request in flight, and further
				// taps are ignored until it is cleared elsewhere.
				if (device.getDeviceId() >= 32768) {
					// 2 = request in progress
					if (device.getStateNow() == 2) {
						Debug.log("Device.STATE_REQUESTING");
					} else if(powerState == PowerState.ON) {
						PowState devicePowerState = (PowState)device.getState(DeviceState.StateType.POWER);
						devicePowerState.setPowerState(PowerState.OFF);
						mController.setLocalLightPower(PowerState.OFF);
						mController.setLightPower(PowerState.OFF);
						// Marks the request as pending right after both power calls, so a second
						// tap before the reply is logged and dropped.
						device.setStateNow(2);
						// Switching off also cancels any pending or saved off-timer.
						clearTimer();
						Debug.log("TO -> PowerState.OFF");
					} else {
						PowState devicePowerState = (PowState)device.getState(DeviceState.StateType.POWER);
						devicePowerState.setPowerState(PowerState.ON);
						mController.setLocalLightPower(PowerState.ON);
						mController.setLightPower(PowerState.ON);
						device.setStateNow(2);
						Debug.log("TO -> PowerState.ON");
					}
				} else {
					// Lower ids toggle on the device's own power state and redraw the icon and
					// sliders at once, without waiting for a state callback.
					Debug.log(String.format("deviceId : %d, powerState : %s", device.getDeviceId(), device.getPowerState()));

					if (device.getPowerState() == PowerState.ON) {

						((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_off);
						((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
						((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
						((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
						((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);

						// Updates both the POWER state object and the device's own power field
						// before sending the local and the mesh power commands.
						PowState devicePowerState = (PowState)device.getState(DeviceState.StateType.POWER);
						devicePowerState.setPowerState(PowerState.OFF);
						device.setPowerState(PowerState.OFF);

						mController.setLocalLightPower(PowerState.OFF);
						mController.setLightPower(PowerState.OFF);

						clearTimer();

						Debug.log("TO -> PowerState.OFF");
						
					} else {
						((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_on);
						((SeekArc)findViewById(R.id.seekArc)).setEnabled(true);
						((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.Orange));
						((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(true);
						((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar);

						PowState devicePowerState = (PowState)device.getState(DeviceState.StateType.POWER);
						devicePowerState.setPowerState(PowerState.ON);
						device.setPowerState(PowerState.ON);

						mController.setLocalLightPower(PowerState.ON);
						mController.setLightPower(PowerState.ON);

						Debug.log("TO -> PowerState.ON");
					}
				}
				
				break;
			}
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init methods below read `device`, so the selected id has to be set and resolved
		// first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avt_light_control);
		
		// Factory and PWM controls start hidden. The PWM buttons and the test layout are shown
		// again below only in factory mode.
		findViewById(R.id.loFactory).setVisibility(View.GONE);
		findViewById(R.id.btnAdjustPwm).setVisibility(View.GONE);
		findViewById(R.id.btnAdjustPwm_v2).setVisibility(View.GONE);
		
		mController = ((AppApplication)getApplication()).getController();
		mController.setStateUpdateListener(this);
		_Avt_lightnControl = this;
		
		// Falls back to -1 when the launching Intent has no deviceId extra.
		int deviceId = getIntent().getIntExtra("deviceId", -1);
		Debug.log("deviceId : " + deviceId);
		mController.setSelectedDeviceId(deviceId);
		device = mController.getDevice(mController.getSelectedDeviceId());
		
		// The device used from here on is whatever the controller returns as selected. This
		// replaces the lookup on the line above.
		device = mController.getSelectedDevice();

		Debug.log("device : " + device.getDeviceId());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(device.getName());
		setSupportActionBar(toolbar);

		seekArcInit();
		initTtempSeekBar();
		initOnOffButton();
		
		findViewById(R.id.btnTimer).setOnClickListener(this);
		findViewById(R.id.btnAdjustPwm).setOnClickListener(this);
		findViewById(R.id.btnAdjustPwm_v2).setOnClickListener(this);
		findViewById(R.id.btnWriteMAC).setOnClickListener(this);
		findViewById(R.id.btnFactoryGood).setOnClickListener(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);

		findViewById(R.id.p_color).setOnClickListener(this);
		findViewById(R.id.m_color).setOnClickListener(this);
		findViewById(R.id.p_dimming).setOnClickListener(this);
		findViewById(R.id.m_dimming).setOnClickListener(this);
		findViewById(R.id.p_value).setOnClickListener(this);
		findViewById(R.id.m_value).setOnClickListener(this);

		mtxt_dimming = (TextView)findViewById(R.id.txt_dimming);
		mtxt_color = (TextView)findViewById(R.id.txt_color);
		mtxt_value = (TextView)findViewById(R.id.txt_value);

		// Shows the starting +/- step, 20.
		mtxt_value.setText(String.valueOf(Test_Change_Value));

		findViewById(R.id.btnauto_test_backkey).setOnClickListener(this);
		findViewById(R.id.btnauto_Test_Start).setOnClickListener(this);

		findViewById(R.id.btnAutoTest).setOnClickListener(this);

		//OEM 모드일때는 DIMMING, COLOR TEST, 자동테스트를 기능을 활성화 시킴
		Boolean isOEM =  Boolean.valueOf(Preferences.getBoolean("FACTORY_MODE_ENABLE"));

		// Preferences supplies the factory-mode flag.
		if(isOEM) {
			findViewById(R.id.btnAdjustPwm).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAdjustPwm_v2).setVisibility(View.VISIBLE);
			findViewById(R.id.layTestLedControl).setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	protected void onResume() {
		// Views start in the disconnected look, and the power-state branch below redraws them once
		// the state is known.
		super.onResume();
		AppHelper.setNowAvtivity("AvtLightControl");
		
		((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_disconnect);
		((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
		((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
		((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
		((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);

		// Drops any queued MESSAGE_PARAMETERS message. onStop does the same.
		mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
		
		// Coming back to the screen clears both leave flags, so onStop only sees the leave that
		// follows this resume.
		isGotoOtherActivity = false;
		isPressedHomeKey = false;
		
		setConnectListener();
		
		// With no signed-in user, the confirm button unbinds the controller service, finishes the
		// screen and ends the process.
		if (AppHelper.getCurrUser() == null) {
			FrmCommonDialog dialog = new FrmCommonDialog();
			dialog.setNotice("사용자 정보를 확인 할 수 없습니다.\n앱을 다시 시작하겠습니다.");
			dialog.setNoticeType("DIALOG_CONFIRM_LOGOUT");
			dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
				@Override
				public void onDialogClickListener(String s, String s1, boolean b) {
					if (b) {
						mController.unbindService();
						finish();

						System.exit(0);
					}
				}

				@Override
				public void onDialogClickListener(String s, String s1) {}

				@Override
				public void onDialogClickListener(String s, String s1, String s2) {}
			});
			dialog.show(getFragmentManager(), "DIALOG_CONFIRM_LOGOUT");
		}
		
		// Ids 1..32767 copy their power state from the controller's record and redraw at once.
		// Other ids that are not mid-request are set to ON_FROM_STANDBY, shown with the disconnect
		// icon, and queue POWER and LIGHT queries.
		Device deviceConfirmPower = mController.getSelectedDevice();
		if (deviceConfirmPower.getDeviceId() > 0 && deviceConfirmPower.getDeviceId() < 32768) {
			deviceConfirmPower.setPowerState(mController.getDevice(deviceConfirmPower.getDeviceId()).getPowerState());
			lightControlUiUpdate();
		} else if (deviceConfirmPower.getStateNow() != 2) {
			deviceConfirmPower.setPowerState(PowerState.ON_FROM_STANDBY);
			QueryState.getInstance().addQuery(deviceConfirmPower, QueryState.Type.POWER);
			QueryState.getInstance().addQuery(deviceConfirmPower, QueryState.Type.LIGHT);
		}
		
		// Only ids above 0 use the off-timer. Ids of 0 or below hide its label and button.
		if (deviceConfirmPower.getDeviceId() > 0) {
			Debug.log("TimerOff : " + deviceConfirmPower.getTimerOff());
			if (deviceConfirmPower.getTimerOff() != null) {
				Debug.log(Util.getTimeWithMilliSec().substring(0, 16));
				// Compares the strings lexically on their first 16 characters. This matches time
				// order only when both use the fixed-width yyyy-MM-dd HH:mm layout that
				// TimerHandler saves, and substring(11) then leaves HH:mm.
				if (deviceConfirmPower.getTimerOff().compareTo(Util.getTimeWithMilliSec().substring(0, 16)) > 0) {
					((TextView)findViewById(R.id.tvTimer)).setText("꺼짐 예약 : " + deviceConfirmPower.getTimerOff().substring(11));
					
					// While the saved off time is still ahead, asks the device for its timer
					// state. The reply comes back through dataReceived.
					mController.requestTimerState(deviceConfirmPower.getDeviceId(), this);
				} else {
					// A saved off time that has already passed is cleared.
					mController.saveTimerSetting(null);
					((TextView)findViewById(R.id.tvTimer)).setText(getString(R.string.timer_off));
				}
			}
		} else {
			findViewById(R.id.tvTimer).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnTimer).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onStop() {
		// The process is ended only when the user pressed Home (onUserLeaveHint) and no screen of
		// this app was opened from here.
		super.onStop();
		Debug.log("onStop : ");
		
		mController.removeMessage(MeshConstants.MESSAGE_PARAMETERS);
		
		if (!isGotoOtherActivity) {
			if (isPressedHomeKey) {
				mController.unbindService();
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
		isPressedHomeKey = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		Debug.log("Dana - onCreateOptionsMenu");
		// Kept so setActionMenuBluetoothIcon can change item 0 later. Item 1 of menu_main is
		// hidden here.
		this.mActionmenu = menu;
		getMenuInflater().inflate(R.menu.menu_main, menu);
		menu.getItem(1).setVisible(false);
		setActionMenuBluetoothIcon();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Single click handler for every button on the screen, chosen by view id.
		switch (v.getId()) {
		case R.id.btnAdjustPwm:
			// Marks the move as internal so onStop does not end the process.
			isGotoOtherActivity = true;
			startActivity(new Intent(AvtLightControl.this, AvtFactory_Org.class));
			break;
		case R.id.btnAdjustPwm_v2:
			isGotoOtherActivity = true;
			startActivity(new Intent(AvtLightControl.this, AvtFactory.class));
			break;
		case R.id.btnWriteMAC:
			writeMac();
			break;
		case R.id.btnFactoryGood:
			factoryGood();
			break;
		case R.id.btnTimer:
			// The timer can only be changed while the device is on.
			if(device.getPowerState() == PowerState.ON) {
				setTimer();
			}
			break;
		case R.id.back:
			finish() ;
			break ;
		case R.id.p_color:
			// Adds one step and caps the result at 100. With a step of 20, 90 becomes 110 and then
			// 100.
			if(Test_Color_Value < 100) {
				Test_Color_Value += 1 * Test_Change_Value;
			}
			if(Test_Color_Value >= 100 ) {
				Test_Color_Value = 100;
			}
			mTempSeekBar.setProgress(Test_Color_Value);
			mtxt_color.setText(String.valueOf(Test_Color_Value));

			Device tmpDevice = mController.getSelectedDevice();
			// Colour temperature is stored as rgb(0, v, 100 - v), so green and blue add up to 100.
			// For example, 60 gives (0, 60, 40). It is sent together with the current dimming.
			tmpDevice.setColor(Color.rgb(0, Test_Color_Value, 100 - Test_Color_Value));

			mController.setLightColor(mController.getSelectedDevice().getColor(),tmpDevice.getDimming());
			break ;
		case R.id.m_color:
			// Takes off one step and floors the result at 0. With a step of 20, 10 becomes -10 and
			// then 0.
			if(Test_Color_Value > 0) {
				Test_Color_Value -= 1 * Test_Change_Value;
			}
			if(Test_Color_Value <= 0 ) {
				Test_Color_Value = 0;
			}
			mTempSeekBar.setProgress(Test_Color_Value);
			mtxt_color.setText(String.valueOf(Test_Color_Value));

			tmpDevice = mController.getSelectedDevice();
			tmpDevice.setColor(Color.rgb(0, Test_Color_Value, 100 - Test_Color_Value));

			mController.setLightColor(mController.getSelectedDevice().getColor(),tmpDevice.getDimming());
			break ;

		case R.id.p_dimming:
			// Stops the arc listener from re-rounding, so the button value is the one kept.
			mTest_Change_Dimming_Flag = false;
			// The ceiling is 100. With a step of 20, 90 becomes 110 and then 100.
			if(Test_Dimming_Value < 100) {
				Test_Dimming_Value +=  1 * Test_Change_Value;
			}

			if(Test_Dimming_Value >= 100 ) {
				Test_Dimming_Value = 100;
			}
			mSeekArc.setProgress(Test_Dimming_Value);
			mtxt_dimming.setText(String.valueOf(Test_Dimming_Value));
			tmpDevice = mController.getSelectedDevice();
			tmpDevice.setDimming(Test_Dimming_Value);
			mController.setLightColor(mController.getSelectedDevice().getColor(),tmpDevice.getDimming());
			break ;
		case R.id.m_dimming:
			mTest_Change_Dimming_Flag = false;
			// The floor is 1, not 0. With a step of 20, 15 becomes -5 and then 1.
			if(Test_Dimming_Value > 1) {
				Test_Dimming_Value -=  1 * Test_Change_Value;
			}

			if(Test_Dimming_Value <= 1 ) {
				Test_Dimming_Value = 1;
			}
			mSeekArc.setProgress(Test_Dimming_Value);
			mtxt_dimming.setText(String.valueOf(Test_Dimming_Value));
			tmpDevice = mController.getSelectedDevice();
			tmpDevice.setDimming(Test_Dimming_Value);
			mController.setLightColor(mController.getSelectedDevice().getColor(),tmpDevice.getDimming());
			break;

		// Changes the step by one per tap. The new step applies to the next colour or dimming tap.
		case R.id.p_value: Test_Change_Value +=  1; mtxt_value.setText(String.valueOf(Test_Change_Value)); break;
		case R.id.m_value: Test_Change_Value -=  1; mtxt_value.setText(String.valueOf(Test_Change_Value)); break;

		case R.id.btnAutoTest: findViewById(R.id.auto_test_layout).setVisibility(View.VISIBLE); break;
		case R.id.btnauto_test_backkey: findViewById(R.id.auto_test_layout).setVisibility(View.GONE);break;

		case R.id.btnauto_Test_Start:
			// A zero first byte means a field was left empty. A first value of 0 is also read this
			// way and gives the same notice.
			byte[] autosendvalue = brightAutoTestGetValue();
			if(autosendvalue[0] != 0){
				showProgress();
				brightnessAutoSend(autosendvalue);
			} else { Toast.makeText(this,"모든 값(단계, 속도)을 입력하여 주세요.",Toast.LENGTH_LONG).show(); }
			break;
		}
	}

	private byte[] brightAutoTestGetValue(){
		// Reads eleven step values and the send-speed field. value1 comes from a TextView and is
		// not checked for emptiness. Any empty EditText leaves the array all zeros.
		byte[] values = new byte[11];

		String value1 = ((TextView)findViewById(R.id.autoTestValue_1)).getText().toString();
		String value2 = ((EditText)findViewById(R.id.autoTestValue_2)).getText().toString();
		String value3 = ((EditText)findViewById(R.id.autoTestValue_3)).getText().toString();
		String value4 = ((EditText)findViewById(R.id.autoTestValue_4)).getText().toString();
		String value5 = ((EditText)findViewById(R.id.autoTestValue_5)).getText().toString();
		String value6 = ((EditText)findViewById(R.id.autoTestValue_6)).getText().toString();
		String value7 = ((EditText)findViewById(R.id.autoTestValue_7)).getText().toString();
		String value8 = ((EditText)findViewById(R.id.autoTestValue_8)).getText().toString();
		String value9 = ((EditText)findViewById(R.id.autoTestValue_9)).getText().toString();
		String value10 = ((EditText)findViewById(R.id.autoTestValue_10)).getText().toString();
		String value11 = ((EditText)findViewById(R.id.autoTestValue_11)).getText().toString();
		String delay = ((EditText)findViewById(R.id.autoSendTime)).getText().toString();

		Debug.log("Dana - " + value2);

		if (	!(value2).isEmpty() &&
				!(value3).isEmpty() &&
				!(value4).isEmpty() &&
				!(value5).isEmpty() &&
				!(value6).isEmpty() &&
				!(value7).isEmpty() &&
				!(value8).isEmpty() &&
				!(value9).isEmpty() &&
				!(value10).isEmpty() &&
				!(value11).isEmpty() &&
				!delay.isEmpty()
		) {
			Debug.log("Dana - get");
			// Integer.parseInt throws on text that is not a number, and the byte cast keeps only
			// the low 8 bits, so 200 becomes -56.
			values[0] = (byte) Integer.parseInt(value1);
			values[1] = (byte) Integer.parseInt(value2);
			values[2] = (byte) Integer.parseInt(value3);
			values[3] = (byte) Integer.parseInt(value4);
			values[4] = (byte) Integer.parseInt(value5);
			values[5] = (byte) Integer.parseInt(value6);
			values[6] = (byte) Integer.parseInt(value7);
			values[7] = (byte) Integer.parseInt(value8);
			values[8] = (byte) Integer.parseInt(value9);
			values[9] = (byte) Integer.parseInt(value10);
			values[10] = (byte) Integer.parseInt(value11);
			return values;
		} else {
			Debug.log("Dana - Null");
			values[0] = 0;
			return values;
		}
	}

	private void brightnessAutoSend(final byte[] autosendvalue){
		// The speed field is multiplied by 10 to give the milliseconds between sends, so 50 means
		// 500 ms per step.
		int autoSendSpeed = Integer.parseInt(((EditText)findViewById(R.id.autoSendTime)).getText().toString());
		Debug.log("Dana - 전송 속도 - " + autoSendSpeed);

		// Runs on its own thread so the sleeps do not block the UI. Label updates are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			int brightnessAutoSendIdx = 0;
			boolean brightnessAutoFlag = true;

			@Override
			public void run() {

				// Goes up through indexes 0..10, then back down 10..0, for 22 sends in all. Index
				// 10 is sent twice in a row at the turn, and index 0 is sent at both ends.
				while(true) {
					if (brightnessAutoFlag) {

						// The posted Runnable uses the index captured when it is posted, so the
						// label shows the index sent below.
						final int postedIdx = brightnessAutoSendIdx;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.auto_Test_Value)).setText("현재 값 : 단계 " + (postedIdx + 1) + " - " + autosendvalue[postedIdx]);
							}
						});

						Debug.log("Dana - Send +++++ : " + autosendvalue[brightnessAutoSendIdx]);

						// Each step sends the selected device's current colour with the step value
						// as dimming.
						mController.setLightColor(mController.getSelectedDevice().getColor(), autosendvalue[brightnessAutoSendIdx]);

						Util.threadSleep(autoSendSpeed*10);

						brightnessAutoSendIdx++;

						// After index 10 the index is 11. The next pass of the else branch
						// decrements first, so it sends index 10 again.
						if (brightnessAutoSendIdx >= autosendvalue.length)
							brightnessAutoFlag = false;

					} else {
						brightnessAutoSendIdx--;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((TextView) findViewById(R.id.auto_Test_Value)).setText("현재 값 : 단계 " + (brightnessAutoSendIdx + 1) + " - " + autosendvalue[brightnessAutoSendIdx]);
							}
						});

						Debug.log("Dana - Send ---- : " + autosendvalue[brightnessAutoSendIdx]);

						mController.setLightColor(mController.getSelectedDevice().getColor(), autosendvalue[brightnessAutoSendIdx]);

						Util.threadSleep(autoSendSpeed*10);

						// The loop ends once index 0 has been sent on the way down.
						if (brightnessAutoSendIdx <= 0) {
							Debug.log("Dana - 끝");
							// Called from the worker thread. The label change inside hideProgress
							// is posted to the UI thread.
							hideProgress();
							break;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Redraws the power icon and enables or greys out both sliders. ON is shown active in orange
	 * and OFF disabled. Any other state, such as ON_FROM_STANDBY set in onResume, gets the
	 * disconnect icon.
	 */
	private void lightControlUiUpdate() {
		
		device = mController.getSelectedDevice();
		
		powerState = device.getPowerState();
		Debug.log(String.format("deviceId : %d, powerState : %s, Dimming : %d, Color = %d", device.getDeviceId(), powerState, device.getDimming(), device.getColor()));
		
		if (powerState == PowerState.ON) {
			((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_on);
			((SeekArc)findViewById(R.id.seekArc)).setEnabled(true);
			((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.Orange));
			((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(true);
			((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar);
		} else if (powerState == PowerState.OFF) {
			((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_off);
			((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
			((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
			((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
			((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);
		} else {
			((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_disconnect);
            ((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
            ((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
            ((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
            ((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);
		}
	}

	@Override
	public void onStateUpdate() {
		// Redraws the same three-way power look as lightControlUiUpdate, then copies the model's
		// dimming and colour into the test values and both sliders.
		device = mController.getSelectedDevice();
		
		powerState = device.getPowerState();

		Debug.log(String.format("deviceId : %d, powerState : %s, Dimming : %d, Color = %d", device.getDeviceId(), powerState, device.getDimming(), device.getColor()));

		if (powerState == PowerState.ON) {
			((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_on);
			((SeekArc)findViewById(R.id.seekArc)).setEnabled(true);
			((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.Orange));
			((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(true);
			((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar);
		} else if (powerState == PowerState.OFF) {
			((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_off);
			((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
			((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
			((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
			((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);
		} else {
            ((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_disconnect);
            ((SeekArc)findViewById(R.id.seekArc)).setEnabled(false);
            ((SeekArc)findViewById(R.id.seekArc)).setProgressColor(getResources().getColor(R.color.progress_gray));
            ((SeekBar)findViewById(R.id.seek_bar_temp)).setEnabled(false);
            ((SeekBar)findViewById(R.id.seek_bar_temp)).setBackgroundResource(R.drawable.drag_bar_disabled);
		}

		// Reads colour temperature back as the green channel, the inverse of the rgb(0, v, 100 -
		// v) encoding.
		Test_Color_Value = Color.green(device.getColor());
		Test_Dimming_Value = device.getDimming();

		mtxt_color.setText(String.valueOf(Test_Color_Value));
		mtxt_dimming.setText(String.valueOf(Test_Dimming_Value));

		mSeekArc.setProgress(device.getDimming());
		// SeekBar.setProgress reports fromUser as false, and the temperature bar's listener
		// returns early on that, so this sync sends no colour command.
		mTempSeekBar.setProgress(Color.green(device.getColor()));
	}
	
	private void setConnectListener() {
		// Only connect and disconnect-all have handlers. Both refresh the Bluetooth icon, and
		// disconnect-all also offers to close the screen.
		mController.setConnectListener(new DeviceControllerImpl.ConnectListener() {
			@Override
			public void onFindingBridge() {

			}
			
			@Override
			public void onFindingBridgeTimeout() {
				
			}
			
			@Override
			public void onConnectingBridge() {
				
			}
			
			@Override
			public void onConnected() {
				Debug.log("");
				setActionMenuBluetoothIcon();
			}
			
			@Override
			public void onBridgeConnectionTimeout() {
				
			}
			
			@Override
			public void onDisConnectedAll() {
				Debug.log("================================================================================");
				Debug.log("onDisConnectedAll()");
				Debug.log("================================================================================");
				setActionMenuBluetoothIcon();
				
				FrmCommonDialog dialog = new FrmCommonDialog();
				
				dialog.setNotice(getString(R.string.disconnected_lamp));
				dialog.setNoticeType("DIALOG_CONFIRM_BRIDGE_FIND_FAIL");
				dialog.setOnDialogClickListener(new FrmCommonDialog.OnDialogClickListener() {
					@Override
					public void onDialogClickListener(String s, String s1, boolean b) {
						Debug.log(s + " / " + s1);
						if (b) {
							// Acts only when the first string is "notice" and the second is the
							// notice type set above. The first is expected to match the tag passed
							// to show.
							if (s.equals("notice")) {
								if (s1.equals("DIALOG_CONFIRM_BRIDGE_FIND_FAIL")) {
									Debug.log("전등 연결 끊김");

									// finish is called from a new thread and not directly from the
									// dialog callback.
									new Thread(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									}).start();
								}
							}
						}
					}

					@Override
					public void onDialogClickListener(String s, String s1) {}

					@Override
					public void onDialogClickListener(String s, String s1, String s2) {}
				});
				dialog.show(getFragmentManager(), "notice");
			}
		});
	}
	
	private void initOnOffButton() {
		// Picks the icon from the device's power state in both id ranges. The touch listener goes
		// on the btn_onoff text view, not on the image.
		TextView button = (TextView)findViewById(R.id.btn_onoff);
		Debug.log("deviceId : " + device.getDeviceId());
		if (device.getDeviceId() >= 32768) {
			powerState = device.getPowerState();
			
			if( powerState == PowerState.OFF) {
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_off);
			} else if( powerState == PowerState.ON) {
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_on);
			} else {
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_disconnect);
			}
		} else {
			powerState = device.getPowerState();
			
			if (powerState == PowerState.ON) {
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_on);
			} else if (powerState == PowerState.OFF){
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_off);
			} else {
				((ImageView)findViewById(R.id.onoff_image)).setImageResource(R.drawable.ico_light2_disconnect);
			}
		}
		button.setOnTouchListener(mOnOffBtnTouchListener);
	}
	
	private void seekArcInit() {
		mSeekArc = (SeekArc)findViewById(R.id.seekArc);
        // Starts the arc at the device's stored dimming.
        mSeekArc.setProgress(device.getDimming());
        mSeekArc.setTouchInSide(true);

        // The arc reports brightness: progress is rounded into steps, and the stored dimming
        // changes and a command is sent only when the step changes.
        mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener()
        {
        	int progressvalue = 0;
        	
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
				mTest_Change_Dimming_Flag = true;
            }
            
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
            	Debug.log("");
            	// Id 32768 (marked All Groups) copies this screen's dimming onto every light-model
            	// device. It does this by pointing the controller's selection at each one, then
            	// restores the previous selection.
            	if (device.getDeviceId() == 32768) {
            		// All Groups
            		int deviceId;

            		List<Device> devices = mController.getDevices(LightModelApi.MODEL_NUMBER);
            		Collections.sort(devices, new DevicesComparator());
            		
            		int before = mController.getSelectedDeviceId();

					for (Device device: devices) {
						deviceId = device.getDeviceId();
						mController.setSelectedDeviceId(deviceId);
						Device deviceConfirm = mController.getSelectedDevice();
						// AvtLightControl.this is needed because the loop variable hides the
						// `device` field.
						deviceConfirm.setDimming(AvtLightControl.this.device.getDimming());
					}
					
					mController.setSelectedDeviceId(before);
				} else if (device.getDeviceId() > 0 && device.getDeviceId() < 32768) {
					// Group
					int deviceId;

            		List<Device> devices = mController.getDevices(LightModelApi.MODEL_NUMBER);
            		Collections.sort(devices, new DevicesComparator());
            		
            		int before = mController.getSelectedDeviceId();

					for (Device device: devices) {
						// For a group id, only devices whose group membership contains this id are
						// updated.
						if (((SingleDevice)device).getGroupMembership().contains(new Integer(AvtLightControl.this.device.getDeviceId()))) {
							deviceId = device.getDeviceId();
							mController.setSelectedDeviceId(deviceId);
							Device deviceConfirm = mController.getSelectedDevice();
							deviceConfirm.setDimming(AvtLightControl.this.device.getDimming());
						}
					}
					
					mController.setSelectedDeviceId(before);
				}
            	
				// After the selection is restored, the selected device takes the last rounded
				// value and the arc snaps to it. Released at 47, it shows 50.
				Device deviceConfirm = mController.getSelectedDevice();
				deviceConfirm.setDimming(progressvalue);
				mSeekArc.setProgress(deviceConfirm.getDimming());
			}
            
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

				if (!mEnableEvents)
					return;

				// Forces the local power state to ON, with power-switch events turned off for the
				// duration of that call.
				mEnablePowerSwitchEvent = false;
				mController.setLocalLightPower(PowerState.ON);
				mEnablePowerSwitchEvent = true;

				// Nothing is sent unless the device is on.
				if(device.getPowerState() != PowerState.ON) return;

				if (mTest_Change_Dimming_Flag) {
					// Rounds up to the next ten, with low values kept at 1: 0..2 give 1, 3..10
					// give 10, 37 gives 40, and 91 or more give 100.
					if (progress <= 2) {
						progressvalue = 1;
					} else if (progress >= 3 && progress < 11) {
						progressvalue = 10;
					} else if (progress >= 11 && progress < 21) {
						progressvalue = 20;
					} else if (progress >= 21 && progress < 31) {
						progressvalue = 30;
					} else if (progress >= 31 && progress < 41) {
						progressvalue = 40;
					} else if (progress >= 41 && progress < 51) {
						progressvalue = 50;
					} else if (progress >= 51 && progress < 61) {
						progressvalue = 60;
					} else if (progress >= 61 && progress < 71) {
						progressvalue = 70;
					} else if (progress >= 71 && progress < 81) {
						progressvalue = 80;
					} else if (progress >= 81 && progress < 91) {
						progressvalue = 90;
					} else {
						progressvalue = 100;
					}
					Test_Dimming_Value = progressvalue;
				}

				Device selectedDevice = mController.getSelectedDevice();
				// Commands are sent only when the rounded step changes, so dragging across 31..40
				// sends one command, not ten.
				if (selectedDevice.getDimming() != progressvalue){
					Debug.log("Dana - Send Brightness - : "+progressvalue);
					setBrightnessProgress(progress);
					selectedDevice.setDimming(progressvalue);
					mController.setLightColor(mController.getSelectedDevice().getColor(), progressvalue);
				}
				// While a +/- tap has turned mTest_Change_Dimming_Flag off, this shows the button
				// value and not the arc's.
				mtxt_dimming.setText(String.valueOf(Test_Dimming_Value));
            }
        });
	}

	private void initTtempSeekBar() {

		// Starts the bar at the green channel of the device's colour.
		mTempSeekBar = (SeekBar)findViewById(R.id.seek_bar_temp);
		mTempSeekBar.setProgress(Color.green(device.getColor()));

		mTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progressvalue = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Ignores changes made by code, such as setProgress in onStateUpdate and
				// onStopTrackingTouch.
				if (!fromUser)
					return;

				// Uses the same bands as the arc: 0..2 give 1, 3..10 give 10, 55 gives 60, and 91
				// or more give 100.
				if (progress <= 2) {
					progressvalue = 1;
				} else if (progress >= 3 && progress < 11) {
					progressvalue = 10;
				} else if (progress >= 11 && progress < 21) {
					progressvalue = 20;
				} else if (progress >= 21 && progress < 31) {
					progressvalue = 30;
				} else if (progress >= 31 && progress < 41) {
					progressvalue = 40;
				} else if (progress >= 41 && progress < 51) {
					progressvalue = 50;
				} else if (progress >= 51 && progress < 61) {
					progressvalue = 60;
				} else if (progress >= 61 && progress < 71) {
					progressvalue = 70;
				} else if (progress >= 71 && progress < 81) {
					progressvalue = 80;
				} else if (progress >= 81 && progress < 91) {
					progressvalue = 90;
				} else {
					progressvalue = 100;
				}

				Device selectedDevice = mController.getSelectedDevice();
				if (Color.green(selectedDevice.getColor()) != progressvalue){
					Debug.log("Dana - Color Temp Send");
					setColorProgress(progress);
					// Blue is the bar's max minus the rounded value. With a max of 100, 30 gives
					// rgb(0, 30, 70). The colour is sent with the current dimming.
					selectedDevice.setColor(Color.rgb(0, progressvalue, seekBar.getMax() - progressvalue));
					mController.setLightColor(Color.rgb(0, progressvalue, seekBar.getMax() - progressvalue),selectedDevice.getDimming());
				}

				Test_Color_Value = progressvalue;
				mtxt_color.setText(String.valueOf(Test_Color_Value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Spreads the colour to all light-model devices (id 32768) or to group members
				// (1..32767) by switching the selection and then restoring it. Members get the
				// bar's raw progress.
				if (device.getDeviceId() == 32768) {
					// All Groups
					int deviceId;

					List<Device> devices = mController.getDevices(LightModelApi.MODEL_NUMBER);
					Collections.sort(devices, new DevicesComparator());

					int before = mController.getSelectedDeviceId();

					for (Device device: devices) {
						deviceId = device.getDeviceId();
						mController.setSelectedDeviceId(deviceId);
						Device deviceConfirm = mController.getSelectedDevice();
						deviceConfirm.setColor(Color.rgb(0, seekBar.getProgress(), seekBar.getMax() - seekBar.getProgress()));
					}

					mController.setSelectedDeviceId(before);
				} else if (device.getDeviceId() > 0 && device.getDeviceId() < 32768) {
					// Group
					int deviceId;

					List<Device> devices = mController.getDevices(LightModelApi.MODEL_NUMBER);
					Collections.sort(devices, new DevicesComparator());

					int before = mController.getSelectedDeviceId();

					for (Device device: devices) {
						if (((SingleDevice)device).getGroupMembership().contains(new Integer(AvtLightControl.this.device.getDeviceId()))) {
							deviceId = device.getDeviceId();
							mController.setSelectedDeviceId(deviceId);
							Device deviceConfirm = mController.getSelectedDevice();
							deviceConfirm.setColor(Color.rgb(0, seekBar.getProgress(), seekBar.getMax() - seekBar.getProgress()));
						}
					}

					mController.setSelectedDeviceId(before);
				}

				// The selected device takes the rounded value, and the bar snaps to its green
				// channel, so 47 becomes 50.
				Device deviceConfirm = mController.getSelectedDevice();
				deviceConfirm.setColor(Color.rgb(0, progressvalue, seekBar.getMax() - progressvalue));
				mTempSeekBar.setProgress(Color.green(deviceConfirm.getColor()));
			}
		});
	}

	/**
	 * Runs the timer messages on the thread that created it, which here is the UI thread, since
	 * the activity builds it as a field.
	 */
	private static class TimerHandler extends Handler {
    	private final WeakReference<AvtLightControl> mActivity; 
    	
    	public TimerHandler(AvtLightControl activity) { 
    		mActivity = new WeakReference<AvtLightControl>(activity); 
    	}
    	
    	@Override
		public void handleMessage(Message msg) {
			AvtLightControl activity = mActivity.get();
			switch (msg.what) {
			case TIMER_SET:
				Debug.log("TIMER_SET : " + msg.arg1);
				// Sends the countdown in minutes, then schedules TIMER_SET_SHOWTIME with the same
				// minutes to record when the light will go off.
				activity.mController.setTimerSetting(msg.arg1, null);
				Toast.makeText(activity, activity.getString(R.string.timer_setting_ok), Toast.LENGTH_LONG).show();
				
				Message newMsg = new Message();
				newMsg.what = TIMER_SET_SHOWTIME;
				newMsg.arg1 = msg.arg1;
				activity.timerHandler.sendMessageDelayed(newMsg, TIMER_SETTING_SHOWTIME_DELAY);
				break;
            case TIMER_RESET:
				Debug.log("TIMER_SET : " + msg.arg1);
				// A value of 0 cancels the device timer, and the saved end time is cleared.
				activity.mController.setTimerSetting(0, null);
				activity.mController.saveTimerSetting(null);
            	Toast.makeText(activity, activity.getString(R.string.timer_off), Toast.LENGTH_LONG).show();
            	break;
            case TIMER_SET_SHOWTIME:
            	long now = System.currentTimeMillis();
            	Date dateNow = new Date(now);
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            	// The end time is now plus minutes × 60,000 ms, so 90 minutes is 5,400,000 ms
            	// ahead. Even 180 minutes (10,800,000) fits in an int.
            	Date dateSet = new Date(now + msg.arg1 * 1000 * 60);
            	
            	Debug.log(String.format("현재 시각 : %s, 설정 시각 : %s", dateFormat.format(dateNow), dateFormat.format(dateSet)));
            	// Saves the end time as yyyy-MM-dd HH:mm, the form onResume compares against.
            	// substring(11) gives the HH:mm shown in the label.
            	activity.mController.saveTimerSetting(dateFormat.format(dateSet));
            	((TextView)activity.findViewById(R.id.tvTimer)).setText(activity.getString(R.string.off_reservation) + " : " + dateFormat.format(dateSet).substring(11));
            	break;
			}
		}
	}
	
	private void setTimer() {
		// Pending set and reset messages are removed, so only the latest tap inside the 3 s window
		// takes effect.
		timerHandler.removeMessages(TIMER_SET);
		timerHandler.removeMessages(TIMER_RESET);
		
		if (timerValue < 60)
			timerValue += 10;
		else if (timerValue >= 60 && timerValue < 180)
			timerValue += 30;
		else if (timerValue == 180)
			timerValue = 0;
		
		// The label changes at once, but the command goes out only after TIMER_SETTING_DELAY.
		Message message = new Message();
		if (timerValue > 0) {
			message.what = TIMER_SET;
			message.arg1 = timerValue;
			timerHandler.sendMessageDelayed(message, TIMER_SETTING_DELAY);
			((TextView)findViewById(R.id.tvTimer)).setText(timerValue + getString(R.string.Turns_off_after));
		} else {
			message.what = TIMER_RESET;
			message.arg1 = timerValue;
			timerHandler.sendMessageDelayed(message, TIMER_SETTING_DELAY);
			((TextView)findViewById(R.id.tvTimer)).setText(getString(R.string.timer_off));
		}
	}
	
	private void clearTimer() {
		// Does nothing when no off time is saved.
		if (device.getTimerOff() == null)
			return;

		// Removes queued commands, resets the cycle to 0 and clears the saved end time.
		timerHandler.removeMessages(TIMER_SET);
		timerHandler.removeMessages(TIMER_RESET);

		timerValue = 0;
		mController.saveTimerSetting(null);
		((TextView)findViewById(R.id.tvTimer)).setText(getString(R.string.timer_off));
	}
	
	private void writeMac() {
		Debug.log("");
		// Sends a fixed six-byte value through the controller.
		byte[] data = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
		mController.sendWriteMac(data);
	}
	
	private void factoryGood() {
		Debug.log("");
		mController.sendFactoryGood();
	}

	@Override
	public void dataReceived(int deviceId, byte[] data) {
		Debug.logHex(data);
		
		// Replies for other device ids are ignored.
		if (deviceId != device.getDeviceId())
			return;
		
		// A timer-state reply starts with the ASCII bytes "Get_Ti", and byte 6 is the flag, so the
		// data must be at least seven bytes long. 0x01 leaves things as they are; any other value
		// clears the saved timer.
		if (data[0] == 'G' && data[1] == 'e' && data[2] == 't' && data[3] == '_' && data[4] == 'T' && data[5] == 'i') {
			if (data[6] == 0x01) {
				// Return GET_TIME - TIMER is ON
				Debug.log("Return GET_TIME - TIMER is ON"); // Do nothing
			} else {
				// Return GET_TIME - TIMER is OFF
				Debug.log("Return GET_TIME - TIMER is OFF");
				
				mController.saveTimerSetting(null);
				((TextView)findViewById(R.id.tvTimer)).setText(getString(R.string.timer_off));
			}
		}
	}

	@Override
	public void UITimeout() {
		Debug.log("");
	}

	@Override
	public void dataGroupReceived(int deviceId) {
		Debug.log("");
		Debug.log(String.format("groupId = %d", device.getDeviceId()));
	}

	@Override
	public void dataGroupReceivedEachDevice(int deviceId, byte[] data) {
		Debug.logHex(data);
		
		int myDevice = device.getDeviceId();
		// Matches the same "Get_Ti" reply as dataReceived, but for group screens (ids 1..32767).
		if (data[0] == 'G' && data[1] == 'e' && data[2] == 't' && data[3] == '_' && data[4] == 'T' && data[5] == 'i') {
			if (data[6] == 0x00 && device.getDeviceId() != 0 && device.getDeviceId() > 0 && device.getDeviceId() < 32768) {
				// Return GET_TIME - TIMER is OFF
				if (((SingleDevice)mController.getDevice(deviceId)).getGroupMembership().contains(new Integer(device.getDeviceId()))) {
					Debug.log("");
					mController.setTimerSetting(0, null);
					mController.saveTimerSetting(null);
					
					((TextView)findViewById(R.id.tvTimer)).setText(getString(R.string.timer_off));
				}
			}
		}
	}

	/**
	 * Record and return the raw slider positions kept in the mChange_* fields.
	 */
	private void setBrightnessProgress(int progress){ mChange_Brightness_Progress = progress; }
	private int getBrightnessProgress(){ return mChange_Brightness_Progress; }
	private void setColorProgress(int progress){ mChange_Color_Progress = progress; }
	private int getColorProgress(){ return mChange_Color_Progress; }

	private void showProgress(){
		((TextView)findViewById(R.id.auto_Test_Value)).setVisibility(View.VISIBLE);

		setProgressBarIndeterminateVisibility(false);
		// Builds the dialog only when none exists, so a second call while it is showing does
		// nothing. The message is replaced right after show.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this, R.style.base_progress);
			mProgress.setMessage(getString(R.string.associating));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setIndeterminate(true);
			mProgress.setCancelable(false);
			mProgress.show();
			mProgress.setMessage("Auto Test 중입니다...");
		}
	}

	private void hideProgress(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView)findViewById(R.id.auto_Test_Value)).setVisibility(View.GONE);
			}
		});

		// Dismisses and drops the dialog so the next showProgress builds a fresh one.
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		setProgressBarIndeterminateVisibility(true);
	}

	private void setActionMenuBluetoothIcon() {
		// The menu is null until onCreateOptionsMenu runs. Item 0 shows the on or off Bluetooth
		// icon according to the controller's connection state.
		if (mActionmenu != null) {
			if (mController.isConnected())
				mActionmenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.bluetooth_on));
			else
				mActionmenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.bluetooth_off));
		}
	}
}
