/*
 * Sets or reads three bearer flags (relay active, bearer enabled, promiscuous) on a remote device
 * over the active bearer, and returns a meshRequestId for matching replies. The cloud path sends a
 * REST request through a shared client. Its ack callback posts MESSAGE_BEARER_STATE with the first
 * reported state to the MeshService handler, or calls postNoResponse when the reply is null. The
 * Bluetooth path goes to BearerCommands.
 */
package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.BearerSetStateRequest;
import com.calterex.internal.mesh.client.api.model.BearerStateResponse;
import com.calterex.internal.mesh.client.api.model.BearerStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.BearerCommands;

public class BearerModelApi {
	
	/**
	 * Public and not final; copied from BearerCommands.modelNumber when the class is loaded.
	 */
	public static int MODEL_NUMBER = BearerCommands.modelNumber;
	/**
	 * One cloud client is shared by setState and getState.
	 */
	private static final com.calterex.internal.mesh.client.api.BearerModelApi bearerCloudApi = new com.calterex.internal.mesh.client.api.BearerModelApi();
	
	/**
	 * Sets the current bearer states on a remote device.
	 * 
	 * @param destinationID
	 *            The 16-bit device ID of the target device.
	 * @param relayEnabled
	 *            The bearer relay active state.
	 * @param bearerEnabled
	 *            The bearer enabled state.
	 * @param promiscuous
	 *            The bearer promiscuous state.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int setState(int destinationID, int relayEnabled, int bearerEnabled, int promiscuous) {
		
		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			// Assigned inside the try; since the catch always throws, the value returned after the
			// switch case is always the client's id.
			int meshRequestId = 0;
			MeshService.getInstance().validateRestParams();

	    	BearerSetStateRequest request = new BearerSetStateRequest();
	    	// The three flags are passed as plain ints with no range check here; whatever the
	    	// caller gives reaches the request unchanged.
	    	request.setBearerEnabled(bearerEnabled);
	    	// The relayEnabled argument maps to the request's BearerRelayActive field.
	    	request.setBearerRelayActive(relayEnabled);
	    	request.setBearerPromiscuous(promiscuous);
	    	
	    	try {
				// Called only after validateRestParams succeeded; the returned id is stored for
				// the return after the try.
				meshRequestId = bearerCloudApi.setState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", destinationID),
										MeshService.getInstance().getApplicationCode(), 1, 1, request, new RequestSentCallback() {
											
											@Override
											public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
												// no message- request sent only
												return;
											}
										},
										new BearerStateResponseCallback(){
							
					@Override
					public void onAckReceived(BearerStateResponse bearerState, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
						// The first ack entry becomes message 205.
						if(null != bearerState){
				      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_BEARER_STATE);
				    		Bundle bundle = new Bundle();
				    		// Only the first state entry is read; an empty list would throw
				    		// IndexOutOfBoundsException in the callback.
				    		bundle.putInt("DEVICEID", bearerState.getState().get(0).getDeviceId());
				    		bundle.putInt("MESHREQUESTID", meshRequestId);
				    		// The bundle keys match those in getState, so one handler case reads
				    		// replies to both methods.
				    		bundle.putInt("RELAYENABLED", bearerState.getState().get(0).getBearerRelayActive());
				    		bundle.putInt("BEARERENABLED", bearerState.getState().get(0).getBearerEnabled());
				    		bundle.putInt("PROMISCUOUS", bearerState.getState().get(0).getBearerPromiscuous());
				    		toSend.setData(bundle);
				    		toSend.sendToTarget();
						} else {
							// A null reply is passed to MeshService with the expected message
							// type, so the receiver can tie the failure to this request.
							MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_BEARER_STATE, errorResponse);
						}
					}
				});
			} catch (ApiException e) {
				throw new CloudApiException(e.getMessage());
			}
			
	    	return meshRequestId;
		case BLUETOOTH:
			// The Bluetooth command takes the arguments in the same order as this method, relay
			// first.
			return BearerCommands.setBearerFlags(destinationID, relayEnabled, bearerEnabled, promiscuous);
			
		default:
			throw new IllegalStateException("No bearer selected.");
		}
	}

	/**
	 * Requests the current bearer states from a remote device.
	 * 
	 * @param destinationID
	 *            The 16-bit device ID of the target device.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int getState(int destinationID) {

		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			// Same precondition as setState: REST settings are checked before any cloud call.
			MeshService.getInstance().validateRestParams();
	    	
	    	try {
				// Returns the id straight away; the CLOUD case therefore never reaches the
				// BLUETOOTH label.
				return bearerCloudApi.getState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", destinationID),
									MeshService.getInstance().getApplicationCode(), 1, 1, new RequestSentCallback() {
									
									@Override
									public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
										// no message- request sent only
										return;
									}
									},
									new BearerStateResponseCallback(){
															
						@Override
						public void onAckReceived(BearerStateResponse bearerState, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
							// Same handling as the setState ack: the first entry is turned into
							// MESSAGE_BEARER_STATE, and a null reply goes to postNoResponse.
							if(null != bearerState){
					      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_BEARER_STATE);
					    		Bundle bundle = new Bundle();
					    		bundle.putInt("DEVICEID", bearerState.getState().get(0).getDeviceId());
					    		bundle.putInt("MESHREQUESTID", meshRequestId);
					    		bundle.putInt("RELAYENABLED", bearerState.getState().get(0).getBearerRelayActive());
					    		bundle.putInt("BEARERENABLED", bearerState.getState().get(0).getBearerEnabled());
					    		bundle.putInt("PROMISCUOUS", bearerState.getState().get(0).getBearerPromiscuous());
					    		toSend.setData(bundle);
					    		toSend.sendToTarget();
							} else {
								MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_BEARER_STATE, errorResponse);
							}
						}
					});
			} catch (ApiException e) {
				throw new CloudApiException(e.getMessage());
			}
		case BLUETOOTH:
			// The Bluetooth path needs only the destination and returns the id chosen by
			// BearerCommands.
			return BearerCommands.sendBearerRequest(destinationID);
			
		default:
			throw new IllegalStateException("No bearer selected.");
		}
	}
}
