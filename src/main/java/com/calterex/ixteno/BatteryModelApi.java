/*
 * Asks a remote device for its battery state over the active bearer and returns a meshRequestId.
 * With the cloud bearer, the reply comes back later through an ack callback, which posts
 * MESSAGE_BATTERY_STATE to the MeshService handler. A null reply goes to
 * MeshService.postNoResponse instead. With the Bluetooth bearer, the request goes to
 * StatusCommands.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponse;
import com.calterex.internal.mesh.client.api.model.BatteryStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.StatusCommands;

public class BatteryModelApi {
	
	/**
	 * A single cloud client is shared by every call.
	 */
	private static final com.calterex.internal.mesh.client.api.BatteryModelApi batteryCloudApi = new com.calterex.internal.mesh.client.api.BatteryModelApi();
	/**
	 * Public and not final; it mirrors StatusCommands.modelNumber when the class is loaded.
	 */
	public static int MODEL_NUMBER = StatusCommands.modelNumber;

	/**
	 * Request the battery state from a remote device.
	 *
	 * @param destinationID The 16-bit device ID of the target device.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int getState(int destinationID) {
		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			
	    	// Validates the REST settings before the cloud call, so missing settings stop the
	    	// request before it is sent.
	    	MeshService.getInstance().validateRestParams();
	    	try {
				// The returned id is the one later passed to the ack callback, so callers match
				// replies by it.
				return batteryCloudApi.getState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d",destinationID), 
						MeshService.getInstance().getApplicationCode(), 1, 1, new RequestSentCallback() {
					
					@Override
					public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
						// no message- request sent only
						return;
					}
				}, 
				
				new BatteryStateResponseCallback(){

					@Override
					public void onAckReceived(BatteryStateResponse batteryState, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
						// Reads only the first state entry; an empty list would throw inside the
						// callback.
						if(null != batteryState){
				      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_BATTERY_STATE);
				    		Bundle bundle = new Bundle();
				    		bundle.putInt("DEVICEID", batteryState.getState().get(0).getDeviceId());
				    		bundle.putInt("MESHREQUESTID", meshRequestId);
				    		// Level and state are copied as separate integers, with no conversion
				    		// applied here.
				    		bundle.putInt("BATTERYLEVEL", batteryState.getState().get(0).getBatteryLevel());
				    		bundle.putInt("BATTERYSTATE", batteryState.getState().get(0).getBatteryState());
				    		toSend.setData(bundle);
				    		toSend.sendToTarget();
						} else {
							// Error reporting is left to MeshService, which also receives the
							// error response from the cloud.
							MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_BATTERY_STATE, errorResponse);
						}
					}
					
				});
			} catch (ApiException e) {
				throw new CloudApiException(e.getMessage());
			}
		// Reached only with the Bluetooth bearer; the CLOUD branch returns or throws.
		case BLUETOOTH:
			return StatusCommands.requestBatteryState(destinationID);
			
		default:
			throw new IllegalStateException("No bearer selected.");
		}
	}
}
