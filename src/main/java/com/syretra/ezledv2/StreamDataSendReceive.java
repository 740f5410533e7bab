/*
 * Sends a device's group ids over the mesh as short checksummed stream packets, and waits for each
 * packet to come back as an echo before sending the next. funcSetGroupStreamDataSend starts a
 * worker thread that calls makePacketAndSendStreamData, which sends the packets on a thread of its
 * own. Meanwhile SetGroupStreamDataReceive queues valid echoed frames for that thread to compare.
 * A Handler arms a three-second timeout per packet that raises a retry flag, and the flags,
 * buffers and queue in the fields are shared by these threads. The final result goes to the
 * controller's mMeshHandler as a mesh message.
 */
package com.syretra.ezledv2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calterex.ixteno.DataModelApi;
import com.calterex.ixteno.MeshConstants;
import com.syretra.ezledv2.listeners.GroupSettingListener;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class StreamDataSendReceive implements GroupSettingListener {

	
    /**
     * context
     */
    protected Context context = null; 

    /**
     * Message codes handled by handler, separate from the byte offsets below even where the
     * numbers coincide.
     */
    public final static int STREAM_DATA_FROM_CSR_NOT_RETURN = 0x00;
    public final static int STREAM_DATA_SET_GROUP_SUCCESS = 0x01;
    public final static int STREAM_DATA_SET_GROUP_FAIL = 0x02;
    
    /**
     * Byte offsets inside a seven-byte packet, except MOVE_BIT_COUNT, which is the shift that puts
     * the packet index into the upper nibble of byte 0.
     */
    public final static int STREAM_DATA_COUNT_TYPE = 0x00;
    public final static int STREAM_DATA_MOVE_BIT_COUNT = 0x04;
    public final static int STREAM_DATA_DEVICEID = 0x01;
    /**
     * Length and data share offset 2 because the first payload byte is the payload length.
     */
    public final static int STREAM_DATA_DATALENGTH = 0x02;
    public final static int STREAM_DATA_DATA = 0x02;
    public final static int STREAM_DATA_CHECKSUM = 0x06;
    
    public static final int TYPE_SET_GROUP            = 0x00;
    
    public static final int RETURN_OK = 0;
    public static final int RETURN_NG = 1;
    public static final int RETURN_TIMEOUT = 2;
    
    public static final String SET_GROUP_ID_1 = "GroupId1";
    public static final String SET_GROUP_ID_2 = "GroupId2";
    public static final String SET_GROUP_ID_3 = "GroupId3";
    public static final String SET_GROUP_ID_4 = "GroupId4";
    
    /**
     * Copy of the packet last sent, which getToCsrStreamSendbuffer turns into the expected echo.
     */
    private byte[] mStreamSendBuffer = new byte[7];
    /**
     * Holds the frame most recently taken off mStreamDataQueue, and keeps it while the queue is
     * empty.
     */
    private byte[] mFromCsrReceiveBuffer = new byte[7];
    private boolean mStreamSendFailReTryFlag = false;
    private boolean mCsrReceiveInputFlag = false;
	private boolean mStreamCheckSendFlag = false;
	private boolean mStreamCheckSuccessFlag = false;
    private int mToCsrStreamSendFailReTry = 0;
    Bundle meshHandelrBundle = new Bundle();
    Bundle groupHandlerBundle = new Bundle();
    /**
     * Filled by SetGroupStreamDataReceive and drained by the sending thread.
     */
    Queue<byte[]> mStreamDataQueue = new LinkedList<byte[]>();
    DeviceControllerImpl mController = null;
    
	public StreamDataSendReceive(Context ctx) {
		this.context = ctx;
		mController = AppApplication.getInstance().getController();
		mController.setGroupListener(this);
		
	}
	
	/**
	 * groupid must hold at least three entries, and only the first three are sent.
	 */
	public final void funcSetGroupStreamDataSend(final int deviceid, final List<Integer> groupid) {
		
		final byte[] groupBuffer = new byte[6];
        
		Debug.log("Devon - funcSetGroupStreamDataSend : " + groupid);
        new Thread(new Runnable() {
			public void run() {
				
				// Both branches store byteValue(), so an id above 255 keeps only its low eight
				// bits.
				if(groupid.get(0).byteValue() != 0x00) {
					groupBuffer[0] = groupid.get(0).byteValue();
				} else {
					groupBuffer[0] = 0x00;
				}
				if (groupid.get(1).byteValue() != 0x00) {
					groupBuffer[1] = groupid.get(1).byteValue();
				} else {
					groupBuffer[1] = 0x00;
				}
				if (groupid.get(2).byteValue() != 0x00) {
					groupBuffer[2] = groupid.get(2).byteValue();
				} else {
					groupBuffer[2] = 0x00;
				}

				Util.threadSleep(500);
				clearSendReceiveStreamData();
				makePacketAndSendStreamData(deviceid, (byte)TYPE_SET_GROUP, groupBuffer, 3);

				// Polls every 10 ms until returnSendThread marks the transfer finished.
				while(!getStreamCheckSendFlag()) {
					Util.threadSleep(10);
				}
				// Cancels any pending timeout so that a late message cannot raise the retry flag
				// after the transfer ends.
				clearSendStreamDataRetry();
				
				if (getStreamCheckSuccess()) {
					// The bytes widen with sign to int, so group 200 is stored as -56.
					groupHandlerBundle.putInt(SET_GROUP_ID_1, groupBuffer[0]);
					groupHandlerBundle.putInt(SET_GROUP_ID_2, groupBuffer[1]);
					groupHandlerBundle.putInt(SET_GROUP_ID_3, groupBuffer[2]);

					Message message = Message.obtain(null,
							STREAM_DATA_SET_GROUP_SUCCESS);
					message.setData(groupHandlerBundle);
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(STREAM_DATA_SET_GROUP_FAIL);
				}
        	}
        }).start();
	}
	
	@Override
	public void SetGroupStreamDataReceive(byte[] frombuffer) {
		// bit 3 of the first byte marks a frame echoed back in receive mode
		int echoBit =  (frombuffer[STREAM_DATA_COUNT_TYPE] >> 3 ) & 0x01;
		
        if(echoBit == 0x01) {
        	// Only seven-byte frames whose byte 6 equals the byte-wrapped sum of bytes 0 to 5 are
        	// queued; all others are dropped.
        	if(frombuffer.length == 7 && checkingCheckSum(frombuffer.length - 1 , frombuffer, (frombuffer[STREAM_DATA_CHECKSUM]))) {
        		streamDataQueueOffer(frombuffer);
        	}
        } 
	}
	
	private void makePacketAndSendStreamData(final int deviceid, final byte type, final byte[] data, final int datalen) {
		new Thread(new Runnable() {
			public void run() {
				// The payload is prefixed with its length, so datalen 3 makes a four-byte
				// sendData.
				final byte[] sendData = new byte[datalen + 1];
				final byte[] streamData = new byte[7];
				int result = RETURN_OK;
				int j = 0;
				
				resetSendState();
				
				for(int i = 0; i < datalen; i++) {
					sendData[i+1] = data[i];
				}
				// Example: ids 5, 7, 0 give sendData [3, 5, 7, 0], which fits in one packet
				// because each packet carries four payload bytes.
				sendData[0] = (byte)datalen;

				final byte length = (byte) sendData.length;
				int i = 0;
				while(i < length) {
					// Discards echoes left over from an earlier packet or attempt.
					clearQueueData();

					streamData[STREAM_DATA_COUNT_TYPE] = type;
					// The packet index i / 4 goes into the upper nibble, so the second packet (i =
					// 4) gets 0x10.
					streamData[STREAM_DATA_COUNT_TYPE] |= (byte)((i / 4) << STREAM_DATA_MOVE_BIT_COUNT);
					streamData[STREAM_DATA_DEVICEID] = (byte)deviceid;
					// copy up to four bytes of the payload into this packet
					for(j = 0; j < 4; j++) {
						if((i+j) >= length) {
							break;
						}
						streamData[STREAM_DATA_DATA + j] = sendData[i+j];
					}

					// Example: type 0, device 2 and payload 3, 5, 7, 0 sum to 0x11.
					byte checkSum = 0;
					for(j = 0; j < 6; j++) {
						checkSum += streamData[j];
					}
					streamData[STREAM_DATA_CHECKSUM] = checkSum;

					Debug.logHex(streamData);	
					
					setToCsrStreamSendbuffer(streamData);
					
					DataModelApi.sendData(deviceid, streamData, false);
					
					clearSendStreamDataRetry();
					// Arms the three-second timeout; handler then sets the retry flag if no
					// matching echo arrives first.
					handler.sendEmptyMessageDelayed(STREAM_DATA_FROM_CSR_NOT_RETURN, 3000);
					
					while(true) {
						if (getSendStreamFailReTryFlag()) {
							break;
						} else {					
							if (getCheckStreamDataQueueDataFlag()) {
								// The expected echo is the sent packet with bit 3 set and its
								// checksum recomputed, so in the example byte 0 becomes 0x08 and
								// the checksum 0x19. Each check polls one frame, and a frame that
								// does not match is discarded.
								if(Arrays.equals(getToCsrStreamSendbuffer(), getCheckStreamDataQueueDataBuffer())) {
									/**
									 * 데이터가 같으면 빠져나간다. 
									 */
									break;
								}
							}
							Util.threadSleep(100);
						}
					}
					
					if(getSendStreamFailReTryFlag()) {
						// The handler adds one per timeout, so the fourth timeout gives 4 and the
						// transfer fails; a packet is sent at most four times.
						if (getSendStreamFailReTry() > 3) {
							result = RETURN_NG;
							break;
						}
						// resend the same packet
						continue;
					}
					// Only a matched echo moves on to the next four payload bytes.
					i += 4;
					Util.threadSleep(100);	
				}
				
				if(result == RETURN_OK) {
					returnSendThread(true);
				} else {
					returnSendThread(false);
				}
				
			}
		}).start();
	}

	/**
	 * Built without a Looper argument, the Handler binds to the Looper of the thread that
	 * constructs this object. handleMessage therefore runs there, apart from the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Forwards the three ids to the mesh handler under its own key names.
            case STREAM_DATA_SET_GROUP_SUCCESS: {
            	final int GroupId1 = msg.getData().getInt(SET_GROUP_ID_1);
    			final int GroupId2 = msg.getData().getInt(SET_GROUP_ID_2);
    			final int GroupId3 = msg.getData().getInt(SET_GROUP_ID_3);
    			
    			meshHandelrBundle.putInt("GroupID_1", GroupId1);
    			meshHandelrBundle.putInt("GroupID_2", GroupId2);
    			meshHandelrBundle.putInt("GroupID_3", GroupId3);

    			Message message = Message.obtain(null, MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
    			message.setData(meshHandelrBundle);
    			mController.mMeshHandler.sendMessage(message);
                break;
            }
            // A timeout raises the flag the send loop polls and counts one more retry.
            case STREAM_DATA_FROM_CSR_NOT_RETURN:
            	setSendStreamFailReTryFlag(true);
            	setSendStreamFailReTry(getSendStreamFailReTry() + 1);
            	break;
            // Failure is reported to the mesh handler as MESSAGE_TIMEOUT, with request and device
            // ids set to 0.
            case STREAM_DATA_SET_GROUP_FAIL:
            	meshHandelrBundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
            	meshHandelrBundle.putInt("MESHREQUESTID", 0);
            	meshHandelrBundle.putInt("DEVICEID", 0);
            	
            	Message message = Message.obtain(null, MeshConstants.MESSAGE_TIMEOUT);
    			message.setData(meshHandelrBundle);
    			mController.mMeshHandler.sendMessage(message);
                break;
            }
		}
	};
    
    /**
     * Sums the first size bytes with byte wraparound, so 200 + 100 gives 44, which matches the way
     * the sender builds byte 6.
     */
    private boolean checkingCheckSum(int size, byte[] frombuffer, byte checkSum) {
    	byte checkSumByte = 0;
    	for(int i = 0; i < size; i++) {
    		checkSumByte += frombuffer[i];
    	}
    	return checkSum == checkSumByte;
    }
    
	/**
	 * Clears the retry count, the flag and the stored packet left by a previous transfer.
	 */
	private void resetSendState() {
		byte[] data = new byte[7];
		setSendStreamFailReTry(0);
		setSendStreamFailReTryFlag(false);
		
		setToCsrStreamSendbuffer(data);
    }
	
	private void setToCsrStreamSendbuffer(byte[] databuffer) {
		System.arraycopy(databuffer, 0, mStreamSendBuffer , 0, 7);
    }
    
    /**
     * 수신모드로 확정지어줌
     * 
     * @return byte[]
     */
    private byte[] getToCsrStreamSendbuffer() {
    	
    	// OR-ing 0x08 is idempotent, so the repeated calls made while polling give the same echo.
    	mStreamSendBuffer[STREAM_DATA_COUNT_TYPE] = (byte)(mStreamSendBuffer[STREAM_DATA_COUNT_TYPE] | 0x08);
    	
    	byte checkSum = 0;
		for(int j = 0; j < 6; j++) {
			checkSum += mStreamSendBuffer[j];
		}
		mStreamSendBuffer[STREAM_DATA_CHECKSUM] = checkSum;
    	
		return mStreamSendBuffer;
    }

    private void clearSendStreamDataRetry() {
    	handler.removeMessages(STREAM_DATA_FROM_CSR_NOT_RETURN);
    	setSendStreamFailReTryFlag(false);
    }
    
    private boolean getCheckStreamDataQueueDataFlag() {
    	if(!mStreamDataQueue.isEmpty()) {
    		mCsrReceiveInputFlag = true; 
    	} else {
    		mCsrReceiveInputFlag = false;
    	}
    	return mCsrReceiveInputFlag;
    }
    
    /**
     * Takes at most one frame per call.
     */
    private byte[] getCheckStreamDataQueueDataBuffer() {
    	if(getCheckStreamDataQueueDataFlag()) {
    		System.arraycopy(mStreamDataQueue.poll(), 0, mFromCsrReceiveBuffer , 0, 7);
    	}
    	return mFromCsrReceiveBuffer;
    }
    
	/**
	 * Only success is set here; clearSendReceiveStreamData resets both flags before each transfer.
	 */
	private void returnSendThread(boolean flag) {
		setStreamCheckSendFlag(true);
		if(flag) {
			setStreamCheckSuccess(true);
		}
	}
	
	private void clearSendReceiveStreamData() {
		setStreamCheckSendFlag(false);
		setStreamCheckSuccess(false);
	}
	
	private void streamDataQueueOffer(byte[] databuffer) {
		mStreamDataQueue.offer(databuffer);
	}
	
	private void clearQueueData() {
		mStreamDataQueue.clear();
	}
	
	private void setSendStreamFailReTryFlag(boolean flag) {
		mStreamSendFailReTryFlag = flag;
	}
	
	private boolean getSendStreamFailReTryFlag() {
		return mStreamSendFailReTryFlag;
	}
	
	private void setSendStreamFailReTry(int count) {
		mToCsrStreamSendFailReTry = count;
	}
	
	private int getSendStreamFailReTry() {
		return mToCsrStreamSendFailReTry;
	}
	
	private void setStreamCheckSendFlag(boolean flag) {
		mStreamCheckSendFlag = flag;
	}
	
	private boolean getStreamCheckSendFlag() {
		return mStreamCheckSendFlag;
	}
	
	private void setStreamCheckSuccess(boolean flag) {
		mStreamCheckSuccessFlag = flag;
	}
	
	private boolean getStreamCheckSuccess() {
		return mStreamCheckSuccessFlag;
	}
	
}
