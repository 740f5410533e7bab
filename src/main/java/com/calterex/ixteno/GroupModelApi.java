package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GroupGetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.GroupGetNumberOfModelGroupidsRequest;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponse;
import com.calterex.internal.mesh.client.api.model.GroupModelGroupidResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponse;
import com.calterex.internal.mesh.client.api.model.GroupNumberOfModelGroupidsResponseCallback;
import com.calterex.internal.mesh.client.api.model.GroupSetModelGroupidRequest;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Static entry points for the group model: each call is routed to the Bluetooth mesh or to the
 * cloud REST API, whichever bearer the mesh service reports as active when it is made.
 */
public class GroupModelApi {
    /**
     * One REST client shared by every call in this class.
     */
    private static final com.calterex.internal.mesh.client.api.GroupModelApi cloudGroupModelApi = new com.calterex.internal.mesh.client.api.GroupModelApi();

    public static int MODEL_NUMBER = 2;

    /**
     * Send a GroupGetNumberOfModelGroupids message to a named group.
     * @param deviceId The ID of the device to which the message is to be sent.
     * @param modelNo Model Number to be used
     * @return localIdentifier The local message identifier used to identify the request/response pair for this command.
     */
    public static int getNumberOfModelGroupIds(int deviceId, int modelNo) {
        // Stays 0 only if the chosen branch never assigns it; on the cloud path an API failure
        // throws instead.
        int retVal = 0;
        // The bearer is read on every call, so changing it takes effect on the next request; with
        // no bearer selected the call throws instead of returning an identifier.
        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                retVal = ModelCommands.requestNumModelGroupIds(deviceId, modelNo);
                break;
            case CLOUD:
                // Runs before any request is built, so a cloud call with invalid REST parameters
                // stops here.
                MeshService.getInstance().validateRestParams();
                GroupGetNumberOfModelGroupidsRequest groupGetNumberOfModelGroupidsRequest = new GroupGetNumberOfModelGroupidsRequest();
                groupGetNumberOfModelGroupidsRequest.setModel(modelNo);
                try {
                    // Nothing is done when the request is sent; results arrive only through the
                    // ack callback below.
                    RequestSentCallback requestSentCallback = new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse errorResponse) {
                        }
                    };
                    GroupNumberOfModelGroupidsResponseCallback  groupNumberOfModelGroupidsCallback = new GroupNumberOfModelGroupidsResponseCallback() {
                        @Override
                        public void onAckReceived(GroupNumberOfModelGroupidsResponse groupNumberOfModelGroupidsResponse, int status, int meshRequestId, ErrorResponse errorResponse) {
                            Message newMsg;

                            // A null response is reported to the handler as message 228 with
                            // EXPECTEDMESSAGE 203, so listeners can match the failure to the
                            // request they made.
                            if (groupNumberOfModelGroupidsResponse != null) {
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_GROUP_NUM_GROUPIDS);
                                Bundle bundle = new Bundle();
                                // Only the first entry of the response list is read; an empty list
                                // would throw here on the callback thread.
                                bundle.putInt("DEVICEID", groupNumberOfModelGroupidsResponse.getNumberOfModelGroupids().get(0).getDeviceId());
                                // The mesh request id from the ack lets the receiver pair this
                                // answer with the identifier returned by the call.
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                // Masking with 0xFF keeps the low eight bits, so a model of 258 is
                                // stored as 2.
                                bundle.putInt("MODELNO", groupNumberOfModelGroupidsResponse.getNumberOfModelGroupids().get(0).getModel() & 0xFF);
                                bundle.putInt("NUMGROUPIDS", groupNumberOfModelGroupidsResponse.getNumberOfModelGroupids().get(0).getNumGroups() & 0xFF);
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_GROUP_NUM_GROUPIDS);
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            }
                        }
                    };
                    // Tenant, site and mesh ids go into the request path as decimal strings, and
                    // the device id is formatted the same way; the returned value is the local
                    // identifier for this request.
                    retVal = cloudGroupModelApi.getNumberOfModelGroupids(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, groupGetNumberOfModelGroupidsRequest, requestSentCallback, groupNumberOfModelGroupidsCallback);
                }
                catch (Exception e) {
                    Log.e("W/GroupModelApi", "REST API failure!");
                    throw new CloudApiException(e.getMessage());
                }
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        return retVal;
    }

    /**
     * Send a GroupSetModelGroupid message to a named group. This associates a specified device model with a group ID.
     * @param deviceId The ID of the device to which the message is to be sent.
     * @param model Device model identifier associated with this group ID.
     * @param groupIndex Index of the group entry for the given model.
     * @param instance Instance ID for the model entry.
     * @param groupIdToSet New Group ID to be stored for the model entry
     * @return localIdentifier The local message identifier used to identify the request/response pair for this command.
     */
    public static int setModelGroupId(int deviceId, int model, int groupIndex, final int instance, int groupIdToSet) {
        // Stays 0 only if the chosen branch never assigns it; on the cloud path an API failure
        // throws instead.
        int retVal = 0;

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The device id addresses the request, and groupIdToSet is the value written into
                // the model entry.
                retVal = ModelCommands.setModelGroupId(deviceId, model, groupIndex, instance, groupIdToSet);
                break;
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                GroupSetModelGroupidRequest groupSetModelGroupidRequest = new GroupSetModelGroupidRequest();
                groupSetModelGroupidRequest.setModel(model);
                groupSetModelGroupidRequest.setGroupIndex(groupIndex);
                groupSetModelGroupidRequest.setInstance(instance);
                groupSetModelGroupidRequest.setGroupId(groupIdToSet);
                try {
                    RequestSentCallback requestSentCallback = new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse errorResponse) {
                        }
                    };
                    GroupModelGroupidResponseCallback groupModelGroupidCallback = new GroupModelGroupidResponseCallback() {
                        @Override
                        public void onAckReceived(GroupModelGroupidResponse groupModelGroupidResponse, int status, int meshRequestId, ErrorResponse errorResponse) {
                            Message newMsg;

                            // The set and get acks share message 204 and the same bundle keys, so
                            // a listener cannot tell which request produced an answer by the
                            // message code alone.
                            if (groupModelGroupidResponse != null) {
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
                                Bundle bundle = new Bundle();
                                bundle.putInt("DEVICEID", groupModelGroupidResponse.getModelGroupid().get(0).getDeviceId());
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                bundle.putInt("MODELNO", groupModelGroupidResponse.getModelGroupid().get(0).getModel() & 0xFF);
                                // The group index is cut to its low eight bits, while GROUPID
                                // keeps the full int.
                                bundle.putInt("GROUPINDEX", groupModelGroupidResponse.getModelGroupid().get(0).getGroupIndex() & 0xFF);
                                bundle.putInt("GROUPID", groupModelGroupidResponse.getModelGroupid().get(0).getGroupId());
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                // EXPECTEDMESSAGE names 204 so the 228 failure can be matched to
                                // this request.
                                bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            }
                        }
                    };
                    retVal = cloudGroupModelApi.setModelGroupid(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, groupSetModelGroupidRequest, requestSentCallback, groupModelGroupidCallback);
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        return retVal;
    }

    /**
     * Send a GroupGetModelGroupid message to a named group. This requests the current GroupID value for a particular model and group index.
     * @param deviceId The ID of the device to which the message is to be sent.
     * @param model Device model identifier associated with this group ID.
     * @param groupIndex Index of the group entry for the given model.
     * @return localIdentifier The local message identifier used to identify the request/response pair for this command.
     */
    public static int getModelGroupId(int deviceId, int model, int groupIndex) {
        int retVal = 0;

        switch (MeshService.getInstance().getActiveBearer()) {
            case BLUETOOTH:
                // The group index selects which group slot of the model is read.
                retVal = ModelCommands.requestModelGroupId(deviceId, model, groupIndex);
                break;
            case CLOUD:
                MeshService.getInstance().validateRestParams();
                GroupGetModelGroupidRequest groupGetModelGroupidRequest = new GroupGetModelGroupidRequest();
                groupGetModelGroupidRequest.setModel(model);
                groupGetModelGroupidRequest.setGroupIndex(groupIndex);
                try {
                    RequestSentCallback requestSentCallback = new RequestSentCallback() {
                        @Override
                        public void onRequestSent(int status, int meshRequestId, ErrorResponse errorResponse) {
                        }
                    };
                    GroupModelGroupidResponseCallback groupModelGroupidCallback = new GroupModelGroupidResponseCallback() {
                        @Override
                        public void onAckReceived(GroupModelGroupidResponse groupModelGroupidResponse, int status, int meshRequestId, ErrorResponse errorResponse) {
                            Message newMsg;

                            // Builds the same answer shape as setModelGroupId, so both requests
                            // can be handled by one listener for 204.
                            if (groupModelGroupidResponse != null) {
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
                                Bundle bundle = new Bundle();
                                // Only the first entry of the response list is read; an empty list
                                // would throw here.
                                bundle.putInt("DEVICEID", groupModelGroupidResponse.getModelGroupid().get(0).getDeviceId());
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                bundle.putInt("MODELNO", groupModelGroupidResponse.getModelGroupid().get(0).getModel() & 0xFF);
                                bundle.putInt("GROUPINDEX", groupModelGroupidResponse.getModelGroupid().get(0).getGroupIndex() & 0xFF);
                                bundle.putInt("GROUPID", groupModelGroupidResponse.getModelGroupid().get(0).getGroupId());
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("MESHREQUESTID", meshRequestId);
                                bundle.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_GROUP_MODEL_GROUPID);
                                newMsg = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
                                newMsg.setData(bundle);
                                newMsg.sendToTarget();
                            }
                        }
                    };
                    // The two literal 1 arguments match those in the other requests in this class.
                    retVal = cloudGroupModelApi.getModelGroupid(String.valueOf(MeshService.getInstance().getTenantId()), String.valueOf(MeshService.getInstance().getSiteId()), String.valueOf(MeshService.getInstance().getMeshId()), String.format("%d", deviceId), MeshService.getInstance().getApplicationCode(), 1, 1, groupGetModelGroupidRequest, requestSentCallback, groupModelGroupidCallback);
                } catch (ApiException e) {
                    throw new CloudApiException(e.getMessage());
                }
                break;
            default:
                throw new IllegalStateException("No bearer selected.");
        }
        return retVal;
    }
}
