/*
 * Holds app-wide constants: string tags and ids for dialogs, brightness levels, request codes for
 * activity results, device type codes and two separator strings. Because it is an interface, any
 * class can implement it to use the names without a prefix.
 */
package com.syretra.ezledv2.app;

public interface Constants {
	
	public final static String DIALOG_TAG_NOTICE="notice";
	public final static String DIALOG_TAG_NOTICE_CHOICE="notice_choice";
	public final static String DIALOG_TAG_QUERY_FAIL="query_fail";
	public final static String DIALOG_TAG_CONFIRM="confirm";
	public final static String DIALOG_TAG_CHANGE_PASSWORD="changePwd";
	public final static String DIALOG_TAG_QRCODE_CHOICE="qrcode";
	public final static String DIALOG_TAG_TRANSFER_READY="DIALOG_TAG_TRANSFER_READY";
	public final static String DIALOG_TAG_LIGHT_NAME_CHANGE="LightNameChange";
	
	/**
	 * Confirm-dialog ids form a set apart from the dialog tags above, and each string is unique.
	 */
	public final static String DIALOG_CONFIRM_RETRY_CONNECTION="DIALOG_CONFIRM_RETRY_CONNECTION";
	public final static String DIALOG_CONFIRM_CONNECTION="DIALOG_CONFIRM_CONNECTION";
	public final static String DIALOG_CONFIRM_ALL_LIGHT_RESET="DIALOG_CONFIRM_ALL_LIGHT_RESET";
	public final static String DIALOG_CONFIRM_BRIDGE_FIND_FAIL="DIALOG_CONFIRM_BRIDGE_FIND_FAIL";
	public final static String DIALOG_CONFIRM_LOGOUT="DIALOG_CONFIRM_LOGOUT";
	
	//bright level
	public final static int BRIGHT_VALUE_100=100;
	/**
	 * Brightness levels descend from 100, and the lowest is 1 rather than 0.
	 */
	public final static int BRIGHT_VALUE_90=90;
	public final static int BRIGHT_VALUE_70=70;
	public final static int BRIGHT_VALUE_50=50;
	public final static int BRIGHT_VALUE_30=30;
	public final static int BRIGHT_VALUE_10=1;
	
	//request code for activity result
	public final static int REQUEST_CODE_GOTO_SETTING=1;
	public final static int REQUEST_CODE_GOTO_DEVICE_SCAN=2;
	public final static int REQUEST_CODE_GOTO_REGIST=3;
	
	public final static int REQUEST_CODE_GOTO_DEVICE_CONTROL=4;
	public final static int REQUEST_CODE_GOTO_DEVICE_INFO=5;
	
	/**
	 * Bluetooth enable uses 0, which is unused by the other request codes.
	 */
	public final static int REQUEST_ENABLE_BT=0;
	
	/**
	 * Device types are distinct integers 1 to 3.
	 */
	public final static int DEVICE_TYPE_ONLY_ONOFF=1;
	public final static int DEVICE_TYPE_DIMMING=2;
	public final static int DEVICE_TYPE_DIMMING_TEMP=3;
	
	
	
	public final static String SLASH="/";
	public final static String COMMA=".";
	

}
