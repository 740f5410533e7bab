/*
 * Sends actuator commands to a remote mesh device and asks it for its actuator types or values,
 * over whichever bearer MeshService reports as active. With the cloud bearer, each method
 * validates the REST settings, builds a request model and calls the cloud client. It then returns
 * that client's meshRequestId. The result arrives later in an ack callback, which posts an Android
 * Message to the MeshService handler carrying the same meshRequestId. With the Bluetooth bearer,
 * the call goes to SensorCommands, and the id it returns is passed straight back. Any other bearer
 * state throws IllegalStateException.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.ixteno.sensor.SensorValue;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ActuatorGetTypesRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorGetValueAckRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorSetValueRequest;
import com.calterex.internal.mesh.client.api.model.ActuatorTypes;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorTypesResponseCallback;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponse;
import com.calterex.internal.mesh.client.api.model.ActuatorValueAckResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ByteUtils;
import com.calterex.internal.mesh_le.SensorCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static facade: every call reads the tenant, site, mesh, application code, bearer and
 * handler from the MeshService singleton at the moment it runs.
 */
public class ActuatorModelApi {

	/**
	 * Same model number as the Bluetooth sensor command layer; it is public and not final, so
	 * other code can reassign it.
	 */
	public static int MODEL_NUMBER = SensorCommands.modelNumber;
	/**
	 * Shared cloud client used by getTypes and getValue; setValue creates its own instance
	 * instead.
	 */
	private static final com.calterex.internal.mesh.client.api.ActuatorModelApi actuatorCloudApi = new com.calterex.internal.mesh.client.api.ActuatorModelApi();
	
	/**
	 * Send a sensor value to an actuator on a remote device.
	 *
	 * @param destinationID The 16-bit device ID of the target device.
	 * @param sensorValue The sensorValue to send.
	 * @param ackRequested True if an acknowledgement from the remote device is requested.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int setValue(int destinationID, SensorValue sensorValue, boolean ackRequested) {
		
		// The bearer is read once per call, so switching bearers affects only later calls, not
		// acks already pending.
		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			
			// Starts at 0 and is assigned inside the try block; the catch block always throws, so
			// a returned value is always the id from the cloud client.
			int meshRequestId = 0;
			// Must run before any request is built, so invalid REST settings stop the call before
			// anything is sent.
			MeshService.getInstance().validateRestParams();

			com.calterex.internal.mesh.client.api.ActuatorModelApi api = new com.calterex.internal.mesh.client.api.ActuatorModelApi();

			ActuatorSetValueRequest request = new ActuatorSetValueRequest();

			// The byte width depends only on the sensor type, so the value is cut or padded to the
			// width that type uses on the wire.
			int lengthByType = SensorValue.getLengthByType(sensorValue.getType());

			byte[] valBytes = new byte[lengthByType];
			// Writes the integer into exactly lengthByType bytes starting at offset 0.
			ByteUtils.writeInt(sensorValue.getValue(), valBytes, 0,	lengthByType, true);

			List<Integer> valIntegers = new ArrayList<Integer>();

			for (int i = 0; i < valBytes.length; ++i) {
				// Java bytes are signed, so the mask makes each list entry an unsigned 0 to 255
				// value; for example, a byte of 0xFE (stored as -2) becomes 254.
				valIntegers.add(valBytes[i] & 0xFF);
			}

			// Maps by ordinal, so the request enum must list types in the same order as
			// SensorValue.SensorType; an ordinal past its end throws
			// ArrayIndexOutOfBoundsException.
			request.setType(ActuatorSetValueRequest.TypeEnum.values()[sensorValue.getType().ordinal()]);
			request.setValue(valIntegers);
			
			try {
				// The ids are sent as decimal strings; for example, destinationID 0x8001 becomes
				// "32769". The returned id is what the ack callback later receives.
				meshRequestId = api.setValue(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()),
						String.format("%d",destinationID), MeshService.getInstance().getApplicationCode(), 1, 1, ackRequested, request, new RequestSentCallback(){
					
							// Only logs nothing: the send step posts no message, so callers learn
							// the outcome only from the ack callback or the error message.
							@Override
							public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
								// no message- request sent only
								return;
								
							}
							
					}, 
					new ActuatorValueAckResponseCallback() {
						
						@Override
						public void onAckReceived(ActuatorValueAckResponse actuatorValueAck, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
							// A null ack means no usable response arrived; the else branch then
							// reports an error for this request id.
							if(null != actuatorValueAck){
					      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ACTUATOR_VALUE_ACK);
					    		Bundle bundle = new Bundle();
					    		// Only the first entry of the ack list is read; an empty list
					    		// would throw IndexOutOfBoundsException inside the callback.
					    		bundle.putInt("DEVICEID", actuatorValueAck.getValueAck().get(0).getDeviceId());
					    		bundle.putInt("MESHREQUESTID", meshRequestId);
					    		bundle.putInt("SENSORTYPE", actuatorValueAck.getValueAck().get(0).getType().ordinal());
					    		// SENSORVALUE1 holds null when the ack has no value; otherwise the
					    		// raw value is decoded using the reported type's ordinal.
					    		bundle.putParcelable("SENSORVALUE1", actuatorValueAck.getValueAck().get(0).getValue() != null ? SensorModelApi.decodeSensorValue(actuatorValueAck.getValueAck().get(0).getValue(), actuatorValueAck.getValueAck().get(0).getType().ordinal()) : null);
					    		toSend.setData(bundle);
					    		toSend.sendToTarget();
							}else{
								Bundle bundle = new Bundle();
								bundle.putInt("MESHREQUESTID", meshRequestId);
								// EXPECTEDMESSAGE tells the handler which reply failed, and
								// MESHREQUESTID tells it which request.
								bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_ACTUATOR_VALUE_ACK);
					    		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
					    		toSend.setData(bundle);
					    		toSend.sendToTarget();
							}
						}
							
					});    	
		} catch (ApiException e) {
			// Only the message text of the ApiException is kept in the unchecked
			// CloudApiException.
			throw new CloudApiException(e.getMessage());
		}
			return meshRequestId;

		case BLUETOOTH:
			// The Bluetooth path ignores validateRestParams and returns the id chosen by the local
			// command layer.
			return SensorCommands.sendSensorValue(destinationID, sensorValue, ackRequested);
			
		default:
			throw new IllegalStateException("No bearer selected.");

		}
	}

	/**
	 * Request the types of sensor supported by a remote device.
	 *
	 * @param destinationID
	 *            The 16-bit device ID of the target device.
	 * @param fromType
	 *            The sensor type from which to indicate supported types >=
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int getTypes(int destinationID, SensorValue.SensorType fromType) {
		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			MeshService.getInstance().validateRestParams();

			ActuatorGetTypesRequest request = new ActuatorGetTypesRequest();
			
			// The request enum is mapped by ordinal, as in setValue, so the two enums must stay in
			// the same order.
			request.setFirstType(ActuatorGetTypesRequest.FirstTypeEnum.values()[fromType.ordinal()]);
			try {
				// Returns straight from the try; together with the throwing catch, this means the
				// CLOUD case never falls through into BLUETOOTH.
				return actuatorCloudApi.getTypes(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), 
										String.format("%d", destinationID), MeshService.getInstance().getApplicationCode(), 1, 1, request, new RequestSentCallback() {
											
											@Override
											public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
												// no message- request sent only
												return;
											}
										}, 
										new ActuatorTypesResponseCallback() {
											
											@Override
											public void onAckReceived(ActuatorTypesResponse actuatorTypesAck, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
												if(null != actuatorTypesAck){
													Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ACTUATOR_TYPES);
										    		Bundle bundle = new Bundle();
										    		bundle.putInt("DEVICEID", actuatorTypesAck.getTypes().get(0).getDeviceId());
										    		bundle.putInt("MESHREQUESTID", meshRequestId);
										    		// Collects the ordinal of every reported type, in
										    		// the order the first ack entry lists them, so the
										    		// receiver can map them back to
										    		// SensorValue.SensorType.
										    		ArrayList<Integer> sensorTypes = new ArrayList<Integer>();
										    		
										    		for (ActuatorTypes.TypesEnum sensorType: actuatorTypesAck.getTypes().get(0).getTypes()){
										    			sensorTypes.add(sensorType.ordinal());
										    		}
										    		
										    		bundle.putIntegerArrayList("SENSORTYPES", sensorTypes);
										    		toSend.setData(bundle);
										    		toSend.sendToTarget();
												}else{
													Bundle bundle = new Bundle();
													bundle.putInt("MESHREQUESTID", meshRequestId);
													bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_ACTUATOR_TYPES);
										    		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
										    		toSend.setData(bundle);
										    		toSend.sendToTarget();
												}
											}
										});
				} catch (ApiException e) {
					throw new CloudApiException(e.getMessage());
				}
		case BLUETOOTH:
			return SensorCommands.requestSensorType(destinationID, fromType);
			
		default:
			throw new IllegalStateException("No bearer selected.");
		}
	}

	/**
	 * Request the value of a sensor.
	 * 
	 * @param destinationID
	 *            The 16-bit device ID of the target device.
	 * @param type
	 *            The type of the sensor to get.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int getValue(int destinationID, SensorValue.SensorType type) {
		switch(MeshService.getInstance().getActiveBearer()){
		
		case CLOUD:
			MeshService.getInstance().validateRestParams();
			ActuatorGetValueAckRequest sensorGetValueRequest = new ActuatorGetValueAckRequest();

			// Same ordinal mapping rule as setValue.
			sensorGetValueRequest.setType(ActuatorGetValueAckRequest.TypeEnum.values()[type.ordinal()]);

			try {
				return actuatorCloudApi.getValueAck(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), 
										String.format("%d", destinationID), MeshService.getInstance().getApplicationCode(), 1, 1, sensorGetValueRequest, new RequestSentCallback() {
											
											@Override
											public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
												// no message- request sent only
												return;
											}
										}, 
										new ActuatorValueAckResponseCallback() {
							
											@Override
											public void onAckReceived(ActuatorValueAckResponse actuatorValueAckResponse, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
												// Builds the same bundle keys as the setValue ack,
												// so one handler case for MESSAGE_ACTUATOR_VALUE_ACK
												// serves both requests.
												if(null != actuatorValueAckResponse){
										      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ACTUATOR_VALUE_ACK);
										    		Bundle bundle = new Bundle();
										    		bundle.putInt("DEVICEID", actuatorValueAckResponse.getValueAck().get(0).getDeviceId());
										    		bundle.putInt("MESHREQUESTID", meshRequestId);
										    		bundle.putInt("SENSORTYPE", actuatorValueAckResponse.getValueAck().get(0).getType().ordinal());
										    		bundle.putParcelable("SENSORVALUE1", actuatorValueAckResponse.getValueAck().get(0).getValue() != null ? SensorModelApi.decodeSensorValue(actuatorValueAckResponse.getValueAck().get(0).getValue(), actuatorValueAckResponse.getValueAck().get(0).getType().ordinal()) : null);
										    		toSend.setData(bundle);
										    		toSend.sendToTarget();
												}else{
													Bundle bundle = new Bundle();
													bundle.putInt("MESHREQUESTID", meshRequestId);
													bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_ACTUATOR_VALUE_ACK);
										    		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
										    		toSend.setData(bundle);
										    		toSend.sendToTarget();
												}
											}
											
										});
			} catch (ApiException e) {
				throw new CloudApiException(e.getMessage());
			}
		// Reached only with the Bluetooth bearer, because the CLOUD branch either returns or
		// throws.
		case BLUETOOTH:
			return SensorCommands.requestSensorValue(destinationID, type);
			
		default:
			throw new IllegalStateException("No bearer selected.");
		}
	}

}
