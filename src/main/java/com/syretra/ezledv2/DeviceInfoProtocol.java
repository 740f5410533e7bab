/*
 * Builds fixed 10-byte command frames for a device and sends each one through
 * DataModelApi.sendData with the device id. Byte 0 holds the opcode, and the remaining bytes carry
 * arguments or zero padding. The request, reset, timer, factory-good and MAC methods each send one
 * frame. sendPwmSetting sends up to three PWM frames, and before each send it stores that frame's
 * first seven bytes in the shared static pwmData. When the factory screen is current, it then
 * posts a delayed message to that screen's handler.
 */
package com.syretra.ezledv2;

import android.os.Message;

import com.calterex.ixteno.DataModelApi;
import com.syretra.ezledv2.activity.AvtFactory;
import com.syretra.ezledv2.aws.AppHelper;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Util;

public class DeviceInfoProtocol 
{	
	private static byte REQUEST_INFO_OPCODE = 1;
	private static byte SET_INFO_OPCODE = 3;
	private static byte RESET_INFO_OPCODE = 4;

	/**
	 * Opcodes after reset are chained one by one, so SET_TIMER through SET_FACTORY_GOOD are 5 to
	 * 11; inserting one shifts every later value.
	 */
	private static byte SET_TIMER = (byte) (RESET_INFO_OPCODE + 1);
	private static byte GET_TIMER = (byte) (SET_TIMER + 1);
	private static byte SET_PWM_3000K = (byte) (GET_TIMER + 1);
	private static byte SET_PWM_CENTER = (byte) (SET_PWM_3000K + 1);
	private static byte SET_PWM_5700K = (byte) (SET_PWM_CENTER + 1);
	private static byte SET_WRITE_MAC = (byte) (SET_PWM_5700K + 1);
	private static byte SET_FACTORY_GOOD = (byte) (SET_WRITE_MAC + 1);

    /**
     * Message codes for the factory screen's keyDelayHandler: 3 is posted 2000 ms after an unsaved
     * PWM send, and 4 is posted 5000 ms after a saved one.
     */
    private static final int SEND_PWM_VALUE_WAIT_RETURN = 3;
    private static final int SEND_PWM_VALUE_SAVE_FAIL = 4;

	/**
	 * Starts as seven zero bytes. It is replaced by a new array on each PWM frame, so it holds the
	 * opcode, the save flag and the value bytes of the most recent frame.
	 */
	public static byte[] pwmData = new byte[7];

	public static void setDeviceInfo(int id, String deviceInfo) 
	{		
	}
	
	public static void resetDeviceInfo(int id)
	{
		// Opcode 4 followed by nine zero bytes. New byte arrays already start at zero, and the
		// loop sets them explicitly as well.
		byte[] payload = new byte[10];		
		payload[0] = RESET_INFO_OPCODE;				
		
		for (int i = 1; i < payload.length; i++) 
		{
			payload[i] = 0;
		}
			
		DataModelApi.sendData(id, payload, false);		
	}
	
	public static void requestDeviceInfo(int id) 
	{
		// Same shape as the reset frame, but with opcode 1.
		byte[] payload = new byte[10];		
		payload[0] = REQUEST_INFO_OPCODE;
						
		for(int i = 1; i < payload.length; i++)
		{
			payload[i] = 0;
		}
		
		DataModelApi.sendData(id, payload, false);		
	}

	public static void setTimerSetting(int id, int minutes) { // 타이머 값을 설정한다.
		byte[] payload = new byte[10];
		payload[0] = SET_TIMER;

		// Only the low byte of minutes is sent, so 300 (0x12C) goes out as 0x2C.
		payload[1] = (byte)(minutes & 0x000000ff);
		payload[2] = 0;
		payload[3] = 0;
		payload[4] = 0;
		payload[5] = 0;
		payload[6] = 0;
		payload[7] = 0;
		payload[8] = 0;
		payload[9] = 0;

		Debug.logHex(payload);

		DataModelApi.sendData(id, payload, false);
	}

	/**
	 * A frame is sent only if at least one of its bytes is not -1, so passing -1 for every byte of
	 * a group skips that frame. A -1 inside a sent frame goes out as 0xFF. For example, min3000 =
	 * -1 and max3000 = 50 sends the 3000K frame with bytes 2 and 3 equal to 0xFF and 50. With
	 * bSave set, the calling thread sleeps one second after each of the first two frames it sends.
	 */
	public static void sendPwmSetting(int id, byte min3000, byte max3000, byte minC3000, byte maxC3000, byte minC5700, byte maxC5700, byte min5700, byte max5700, boolean bSave){
		AvtFactory mActivity = (AvtFactory) AvtFactory._Avt_FactoryMode;
		Message msg;
		// Only one Message is created, and at most one is posted per call.
		msg = new Message();
		try
		{
			//3000kpwm 값 설정
			if((min3000 != -1) || (max3000 != -1))
			{
				byte[] payload;
				payload = new byte[10];
				payload[0] = SET_PWM_3000K;
				payload[1] = (byte)(bSave ? 1 : 0);
				payload[2] = min3000;
				payload[3] = max3000;
				payload[4] = 0;
				payload[5] = 0;
				payload[6] = 0;
				payload[7] = 0;
				payload[8] = 0;
				payload[9] = 0;

				Debug.logHex(payload);

				// Recorded before sending, so after several frames pwmData holds the last one
				// attempted.
				setSendFactoryPwmData(payload);

				DataModelApi.sendData(id, payload, false);

				if(bSave)    //저장 시 1초 대기
					Util.threadSleep(1000);
			}

			//중간채널 pwm값 설정
			if((minC3000 != -1) || (maxC3000 != -1)
					|| (minC5700 != -1) || (maxC5700 != -1))
			{
				byte[] payload;
				payload = new byte[10];
				payload[0] = SET_PWM_CENTER;
				payload[1] = (byte)(bSave ? 1 : 0);
				payload[2] = minC3000;
				payload[3] = maxC3000;
				payload[4] = minC5700;
				payload[5] = maxC5700;
				payload[6] = 0;
				payload[7] = 0;
				payload[8] = 0;
				payload[9] = 0;

				Debug.logHex(payload);

				setSendFactoryPwmData(payload);

				DataModelApi.sendData(id, payload, false);

				if(bSave)    //저장 시 1초 대기
					Util.threadSleep(1000);
			}

			//5700kpwm 값 설정
			if((min5700 != -1) || (max5700 != -1))
			{
				byte[] payload;
				payload = new byte[10];
				payload[0] = SET_PWM_5700K;
				payload[1] = (byte)(bSave ? 1 : 0);
				payload[2] = min5700;
				payload[3] = max5700;
				payload[4] = 0;
				payload[5] = 0;
				payload[6] = 0;
				payload[7] = 0;
				payload[8] = 0;
				payload[9] = 0;

				Debug.logHex(payload);

				setSendFactoryPwmData(payload);

				DataModelApi.sendData(id, payload, false);
			}

			//위의 데이타를 전송하고나서 얼마동안 기다릴가?
			if(AppHelper.getNowAvtivity() == "AvtFactory")
			{
				if(bSave)
				{
					msg.what = SEND_PWM_VALUE_SAVE_FAIL;
					mActivity.keyDelayHandler.sendMessageDelayed(msg, 5000);
				}
				else
				{
					msg.what = SEND_PWM_VALUE_WAIT_RETURN;
					mActivity.keyDelayHandler.sendMessageDelayed(msg, 2000);
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void sendFactoryGood(int id) {
		byte[] payload = new byte[10];
		payload[0] = SET_FACTORY_GOOD;

		payload[1] = 0;
		payload[2] = 0;
		payload[3] = 0;
		payload[4] = 0;
		payload[5] = 0;
		payload[6] = 0;
		payload[7] = 0;
		payload[8] = 0;
		payload[9] = 0;

		Debug.logHex(payload);

		DataModelApi.sendData(id, payload, false);
	}


	/**
	 * writemac needs at least six bytes: bytes 0 to 5 go into payload bytes 1 to 6, and any extra
	 * bytes are ignored. A shorter array throws ArrayIndexOutOfBoundsException before anything is
	 * sent.
	 */
	public static void sendWriteMac(int id, byte[] writemac) {
		byte[] payload = new byte[10];
		payload[0] = SET_WRITE_MAC;

		payload[1] = writemac[0];
		payload[2] = writemac[1];
		payload[3] = writemac[2];
		payload[4] = writemac[3];
		payload[5] = writemac[4];
		payload[6] = writemac[5];
		payload[7] = 0;
		payload[8] = 0;
		payload[9] = 0;

		Debug.logHex(payload);

		DataModelApi.sendData(id, payload, false);
	}

	public static void requestTimerState(int id) {
		byte[] payload = new byte[10];		
		// GET_TIMER works out to 6, with nine zero argument bytes.
		payload[0] = GET_TIMER;
						
		for(int i = 1; i < payload.length; i++)
		{
			payload[i] = 0;
		}

		Debug.logHex(payload);

		DataModelApi.sendData(id, payload, false);		
	}

	/**
	 * Copies the first seven bytes into a fresh array, so later changes to the caller's frame do
	 * not reach pwmData. Bytes 7 to 9 of a PWM frame are always zero, so dropping them loses
	 * nothing. An input shorter than seven bytes throws.
	 */
	public static void setSendFactoryPwmData(byte[] pwmdata) {
		byte[] data = new byte[7];

		for(int i = 0 ; i < 7; i++)
		{
			data[i] = pwmdata[i];
		}

		pwmData = data;
	}

	/**
	 * Returns the stored array itself, so a caller writing into it changes the shared value.
	 */
	public static byte[] getSendFactoryPwmData() {
		return pwmData;
	}
}
