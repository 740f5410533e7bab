package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AttentionState;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponse;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.RelayCommands;

/**
 * Attention model: asks a remote device to attract attention for a set duration.
 */
public class AttentionModelApi {

	public static final int MODEL_NUMBER = 14;
	private static final com.calterex.internal.mesh.client.api.AttentionModelApi attentionCloudApi = new com.calterex.internal.mesh.client.api.AttentionModelApi();
	
	/**
	 * Sets the attention state of a remote device.
	 * With the cloud bearer the request goes to the cloud only.
	 * 
	 * @param destinationID
	 *            The 16-bit device ID of the target device.
	 * @param attractAttention
	 *            True if the device should attract attention.
	 * @param duration
	 *            The length of time the state should be enabled for.
	 * @return The meshRequestId used to identify the returned ACK messages.
	 */
	public static int setState(int destinationID, boolean attractAttention, int duration) {
		
		switch(MeshService.getInstance().getActiveBearer()){
		case CLOUD:
			MeshService.getInstance().validateRestParams();
			AttentionSetStateRequest attentionSetStateRequest = new AttentionSetStateRequest();
			// The boolean maps onto the request's True/False enum.
			attentionSetStateRequest.setAttractAttention(attractAttention ? AttentionSetStateRequest.AttractAttentionEnum.True : AttentionSetStateRequest.AttractAttentionEnum.False);
			attentionSetStateRequest.setDuration(duration);
			try {
				return attentionCloudApi.setState(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()),
						String.format("%d",destinationID), MeshService.getInstance().getApplicationCode(), 1, 1, attentionSetStateRequest, new RequestSentCallback(){

					@Override
					public void onRequestSent(int statusCode, int meshRequestId, ErrorResponse errorResponse) {
						// no message- request sent only
						return;
					}
					
				},
				new AttentionStateResponseCallback() {
					
					@Override
					public void onAckReceived(AttentionStateResponse attractResponse, int statusCode, int meshRequestId, ErrorResponse errorResponse) {
						if(null != attractResponse){
				      		Message toSend = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ATTENTION_STATE);
				    		Bundle bundle = new Bundle();
				    		bundle.putInt("DEVICEID", attractResponse.getState().get(0).getDeviceId());
				    		bundle.putInt("MESHREQUESTID", meshRequestId);
				    		// Only the first entry of the state list is reported.
				    		bundle.putBoolean("ATTRACTATT", attractResponse.getState().get(0).getAttractAttention() == AttentionState.AttractAttentionEnum.True);
				    		toSend.setData(bundle);
				    		toSend.sendToTarget();
						} else {
							MeshService.getInstance().postNoResponse(meshRequestId, MeshConstants.MESSAGE_ATTENTION_STATE, errorResponse);
						}
					}
				});
		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}
		case BLUETOOTH:
			return RelayCommands.setAttentionState(destinationID, attractAttention, duration);
			
		default:
			throw new IllegalStateException("No bearer selected.");
	}

  }

	/** Duration value indicating the state stays enabled indefinitely */
	public static final int DURATION_INFINITE = 0xffff;
}
