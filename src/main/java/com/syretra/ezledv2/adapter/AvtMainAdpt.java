/*
 * Backs the main device list with one row per device or group, showing power icons, a name, a
 * dimming seek bar and five brightness stars. Rows are built in getView from the map filled by
 * setDevices, and power and control clicks go to the listener passed in, with the row position as
 * each view's tag. Dragging a row's seek bar selects that device on the shared controller and
 * sends a level on each user change. On release it writes the final level into the selected device
 * and, for id 0 or ids 1 to 0x7FFF, into the matching devices, then asks the activity to refresh.
 * The tracking fields are shared by all rows and hold the state of the one drag in progress.
 */
package com.syretra.ezledv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calterex.ixteno.LightModelApi;
import com.calterex.ixteno.PowerState;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DevicesComparator;
import com.syretra.ezledv2.R;
import com.syretra.ezledv2.activity.AvtMain;
import com.syretra.ezledv2.app.Constants;
import com.syretra.ezledv2.entities.Device;
import com.syretra.ezledv2.entities.SingleDevice;
import com.syretra.ezledv2.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class AvtMainAdpt extends BaseAdapter{
	
	private static final String TAG = "AvtMainAdpt";
	
	/**
	 * Keyed by device id, so each device or group has its own row, whatever its name. Insertion
	 * order gives the row order.
	 */
	private LinkedHashMap<Integer, Device> mDevices = new LinkedHashMap<Integer, Device>();
	ArrayList<Device> deviceList = new ArrayList<Device>();
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Shared application controller; every seek bar send and device lookup goes through it.
	 */
	private DeviceControllerImpl mController;
	
	/**
	 * Position of the row whose seek bar is being dragged, or -1 when no drag is in progress.
	 */
	private int mTrackingPosition = -1;
	/**
	 * Last level sent during the current drag, which onStopTrackingTouch commits to the devices.
	 */
	private int mTrackingValue = 0;
	/**
	 * Counts user changes within a drag, wrapping once past mMaxTrackingIndex: with a maximum of 5
	 * it runs 1, 2 … 6, then back to 0.
	 */
	private int mTrackingIndex = 0;
	private int mMaxTrackingIndex = 5;
	private int mMaxTrackingValue = 100;
	
	private View.OnClickListener mOnClickListener;
	
	/**
	 * Replaces all rows. A device whose id matches an earlier one overwrites it but keeps the
	 * earlier position. No notifyDataSetChanged is called here, so the list redraws only after the
	 * caller notifies it.
	 */
	public void setDevices(List<Device> devices) {
		mDevices.clear();
		for(Device device : devices) {
			mDevices.put(device.getDeviceId(), device);
		}
	}
	
	public void clear() {
		mDevices.clear();
	}
	
	/**
	 * Caches a row's views and is stored as the inflated view's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout bleItemLayout;
		
		private ImageView btnGroupPowerOn;
		private ImageView bleStatus;
		private ProgressBar progressBar;
		private RelativeLayout loGroupPower;
		
		private TextView bleName;
		private TextView pwdErrorAlert;
		
		private ImageView bleConnectType;
		private ImageView bleControl;
		private ImageView bleDisconnectIcon;
		
		private LinearLayout bleSetBrightLayout;
		private ImageView bleSetBright1;
		private ImageView bleSetBright2;
		private ImageView bleSetBright3;
		private ImageView bleSetBright4;
		private ImageView bleSetBright5;
		
		private SeekBar seekBar;
	}
	
	/**
	 * The context is cast to AvtMain to reach the application's controller, so any other Context
	 * throws ClassCastException.
	 */
	public AvtMainAdpt(Context context, View.OnClickListener onClickListener) {
		mContext = context;
		mOnClickListener = onClickListener;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mController = ((AppApplication) ((AvtMain)context).getApplication()).getController();
	}
	
	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Device getItem(int position) {
		// Copies the map values into a new list on every call to index by position, so each lookup
		// costs time linear in the device count; an out-of-range position throws
		// IndexOutOfBoundsException.
		return new ArrayList<Device>(mDevices.values()).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Passing the parent with attachToRoot false gives the row the list's layout params
			// while leaving the list to attach it.
			view = mInflater.inflate(R.layout.avt_main_list_item, parent, false);
			
			viewHolder.bleItemLayout = (LinearLayout)view.findViewById(R.id.ble_item_layout);
			viewHolder.bleStatus = (ImageView)view.findViewById(R.id.ble_status);
			viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			viewHolder.loGroupPower = (RelativeLayout)view.findViewById(R.id.loGroupPower);
			viewHolder.btnGroupPowerOn = (ImageView)view.findViewById(R.id.btn_group_power_on);
			viewHolder.bleName = (TextView)view.findViewById(R.id.ble_name);
			viewHolder.pwdErrorAlert = (TextView)view.findViewById(R.id.password_incorrect_alert);
			viewHolder.bleConnectType = (ImageView)view.findViewById(R.id.connect_type);
			viewHolder.bleControl = (ImageView)view.findViewById(R.id.ble_control);
			viewHolder.bleDisconnectIcon = (ImageView)view.findViewById(R.id.ble_disconnect_icon);		
			viewHolder.bleSetBrightLayout = (LinearLayout)view.findViewById(R.id.ble_set_bright_layout);
			viewHolder.seekBar = (SeekBar)view.findViewById(R.id.seek_bar);
			viewHolder.bleSetBright1 = (ImageView)view.findViewById(R.id.ble_bright1);
			viewHolder.bleSetBright2 = (ImageView)view.findViewById(R.id.ble_bright2);
			viewHolder.bleSetBright3 = (ImageView)view.findViewById(R.id.ble_bright3);
			viewHolder.bleSetBright4 = (ImageView)view.findViewById(R.id.ble_bright4);
			viewHolder.bleSetBright5 = (ImageView)view.findViewById(R.id.ble_bright5);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		
		final Device device = getItem(position);
		
		// With a null power state the icons keep whatever the recycled row last showed.
		// ON_FROM_STANDBY changes only the status icon and leaves the group power button as it
		// was.
		if(device.getPowerState() != null) {
			if (device.getPowerState() == PowerState.ON_FROM_STANDBY) {
				viewHolder.bleStatus.setImageResource(R.drawable.ico_light_disconnect);
			} else if (device.getPowerState() == PowerState.ON) {
				viewHolder.bleStatus.setImageResource(R.drawable.main_list_ico_light_on_bg);
				viewHolder.btnGroupPowerOn.setImageResource(R.drawable.main_list_ico_light_on_bg);
			} else {
				viewHolder.bleStatus.setImageResource(R.drawable.main_list_ico_light_off_bg);
				viewHolder.btnGroupPowerOn.setImageResource(R.drawable.main_list_ico_light_off_bg);
			}
		}
		
		// The position tags let the one shared click listener tell which row's control was
		// pressed.
		viewHolder.bleStatus.setTag(position);
		viewHolder.bleStatus.setOnClickListener(mOnClickListener);
		
		viewHolder.btnGroupPowerOn.setTag(position);
		viewHolder.btnGroupPowerOn.setOnClickListener(mOnClickListener);
		
				
		viewHolder.bleControl.setTag(position);
		viewHolder.bleControl.setOnClickListener(mOnClickListener);
		
		// Ids 1 to 8 get their id after the name, so id 3 named Kitchen shows Kitchen(3). Other
		// ids show the name only.
		if(device.getDeviceId() > 0 && device.getDeviceId() <= 8 ){		
			viewHolder.bleName.setText(device.getName() + String.format("(%d)", device.getDeviceId()));
		} else {
			viewHolder.bleName.setText(device.getName());
		}
		
		viewHolder.seekBar.setTag(position);				
		// Progress is dimming minus 20, the reverse of the +20 applied when sending, so dimming 70
		// shows progress 50.
		viewHolder.seekBar.setProgress((int)device.getDimming() - 20);
		tempSeekBarInit(viewHolder, device, position);
		
		// The bar and stars are enabled when the state is ON or the integer power state is 1.
		setBrightValueImg(viewHolder, (device.getPowerState() == PowerState.ON || device.getPowerStateInt() == 1), device.getDimming(), 3);
		
		// Ids at or above 0x8000 show the status icon and hide the group power layout, and lower
		// ids do the reverse. The progress bar is hidden either way.
		if(device.getDeviceId() >= 0x8000){
			viewHolder.bleStatus.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.loGroupPower.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.bleStatus.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.loGroupPower.setVisibility(View.VISIBLE);
		}
		
		viewHolder.bleControl.setVisibility(View.VISIBLE);
		viewHolder.bleDisconnectIcon.setVisibility(View.GONE);
		
		viewHolder.pwdErrorAlert.setVisibility(View.GONE);
		
		viewHolder.bleItemLayout.setTag(position);	
		// Clears any row click listener left from an earlier bind, while the tag still records the
		// position.
		viewHolder.bleItemLayout.setOnClickListener(null);
		return view;
	}
	
	/**
	 * The listener captures this bind's viewHolder, device and position. A recycled row replaces
	 * it on its next bind, so a drag always acts on the device currently shown in that row.
	 */
	private void tempSeekBarInit(final ViewHolder viewHolder, final Device device, final int position) {
		SeekBar seekBar = viewHolder.seekBar;
		
		seekBar.setProgress((int)device.getDimming() - 20);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int deviceId = device.getDeviceId();
				// setProgress calls made while binding arrive with fromUser false and return here,
				// so binding a row never sends a level.
				if (fromUser == false) {
					return;
				}

				if (mTrackingIndex > mMaxTrackingIndex) {
					mTrackingIndex = 0;
				} else {
					mTrackingIndex++;
				}
				// the level sent to the light is the progress offset by 20, capped at the maximum
				int trackingValue = progress + 20;

				// For example, progress 50 sends 70, and progress 80 or more sends 100.
				if (trackingValue >= mMaxTrackingValue) {
					trackingValue = mMaxTrackingValue;
				}
				mTrackingValue = trackingValue;
				
				// Selecting the row's device first makes the getDevice and getSelectedDevice calls
				// below return that device.
				mController.setSelectedDeviceId(deviceId);
				
				
				Device currentDevice = mController.getDevice(mController
						.getSelectedDeviceId());
				// Stars are drawn from the raw progress, then dimming is overwritten with the
				// offset level that is sent. For example, progress 50 draws stars for 50 but
				// stores and sends 70.
				currentDevice.setDimming(progress);
				setBrightValueImg(viewHolder, true, currentDevice.getDimming(), 3);
				
				currentDevice.setDimming(mTrackingValue);
				mController.setLightColor(mController.getSelectedDevice().getColor(),
						currentDevice.getDimming());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Debug.log("executeSetState onStartTrackingTouch");
				// Records the dragged row and resets the change counter for the new drag.
				mTrackingPosition = position;
				mTrackingIndex = 0;
				mTrackingValue = (int)device.getDimming();
				mController.setSelectedDeviceId(device.getDeviceId());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Debug.log("track test executeSetState onStopTrackingTouch : " + mTrackingValue);
				// Clearing the position first marks the drag as finished for callers of
				// getTrackingPosition.
				mTrackingPosition = -1;
				mTrackingIndex = 0;
				
				// The row's own device and the selected device both take the last value sent
				// during the drag. If the user never dragged, that is the row's current dimming,
				// taken in onStartTrackingTouch.
				device.setDimming(mTrackingValue);
				setBrightValueImg(viewHolder, true, device.getDimming(), 3);
				
				Debug.log("getSelectedDeviceId() : " + mController
						.getSelectedDeviceId()  );
				// This local shadows the captured row device for the rest of the method, so from
				// here device is the controller's selected device.
				Device device = mController.getSelectedDevice();
				device.setDimming(mTrackingValue);
				
				mController.setLightColor(mController.getSelectedDevice().getColor(),
						device.getDimming());

				// Id 0 pushes the level into every group except id 0 and into every device of the
				// model. Ids 1 to 0x7FFF update only devices whose group membership holds that id.
				// Any other id stops after sending. Sorting the list does not change which devices
				// are updated.
				if (device.getDeviceId() == 0) {
					
					List<Device> groupList = mController.getGroups();
					for (Device _device : groupList) {
						if(_device.getDeviceId() != 0)
							_device.setDimming(mTrackingValue);
					}
					List<Device> tempDevices = mController
							.getDevices(LightModelApi.MODEL_NUMBER);
					Collections.sort(tempDevices, new DevicesComparator());

					for (Device _device : tempDevices) {
						_device.setDimming(mTrackingValue);
					}
					
					// !!! update dimming data
					((AvtMain)mContext).onStateUpdate();

				} else if (device.getDeviceId() < 0x8000
						&& device.getDeviceId() > 0) {

					// !!! 통신을 SelectedDevice로 했으므로 해당 그룹멤버 리스트에 대하여 데이터 업데이트 필요
					List<Device> tempDevices = mController
							.getDevices(LightModelApi.MODEL_NUMBER);
					Collections.sort(tempDevices, new DevicesComparator());

					for (Device _device : tempDevices) {
						// Each device of the model is cast to SingleDevice, so any other Device
						// type in that list throws ClassCastException.
						if (((SingleDevice) _device)
								.getGroupMembership().contains(
										new Integer(device.getDeviceId()))) {
							_device.setDimming(mTrackingValue);
						}
					}

					// !!! update dimming data
					((AvtMain)mContext).onStateUpdate();

				}
				
			}

		});
	}
	
	/**
	 * Lights stars from the left: each met threshold lights stars 1 up to its count, so the result
	 * is the count of the highest threshold met. For example, a value at least BRIGHT_VALUE_50 but
	 * under BRIGHT_VALUE_70 lights three. With state false the bar is disabled and all stars are
	 * off.
	 */
	private void setBrightValueImg(ViewHolder viewHolder,
			boolean state, int dimming, int rgbw) {
		
		if(state){
			viewHolder.seekBar.setEnabled(true);
			
			viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
			viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_on);
			viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_on);
			viewHolder.bleSetBright4.setImageResource(R.drawable.btn_rating_on);
			viewHolder.bleSetBright5.setImageResource(R.drawable.btn_rating_on);
			// All five stars end up off before the thresholds are checked, so stars left from
			// another device on a recycled row are cleared.
			viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright4.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright5.setImageResource(R.drawable.btn_rating_off);
			
			if (dimming >= Constants.BRIGHT_VALUE_10) {
				viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
			}
			
			if (dimming >= Constants.BRIGHT_VALUE_30) {
				viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_on);
			}

			if (dimming >= Constants.BRIGHT_VALUE_50) {
				viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_on);
			}

			if (dimming >= Constants.BRIGHT_VALUE_70) {
				viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright4.setImageResource(R.drawable.btn_rating_on);
			}

			if (dimming >= Constants.BRIGHT_VALUE_90) {
				viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright4.setImageResource(R.drawable.btn_rating_on);
				viewHolder.bleSetBright5.setImageResource(R.drawable.btn_rating_on);
			}
		}else{
			viewHolder.seekBar.setEnabled(false);
			viewHolder.bleSetBright1.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright2.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright3.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright4.setImageResource(R.drawable.btn_rating_off);
			viewHolder.bleSetBright5.setImageResource(R.drawable.btn_rating_off);
		}
	}
	

	/**
	 * Returns -1 unless a seek bar drag is in progress.
	 */
	public int getTrackingPosition() {
		return mTrackingPosition;
	}

}
