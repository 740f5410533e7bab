/*
 * Sends the attention-model set_state message to one device by POSTing to a
 * tenant/site/mesh/device path on the server from Config, through the ApiInvoker singleton. The
 * call returns the invokeAPI value. Results arrive through requestSentCallback and an
 * AttentionStateResponseCallback. A 200 reply is decoded at once, while a 202 reply's ResponseLink
 * is followed by ResponseLinkHandler before the decoded state reaches ackCallback.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.AttentionSetStateRequest;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponse;
import com.calterex.internal.mesh.client.api.model.AttentionStateResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.RequestSentCallback;
import com.calterex.internal.mesh.client.api.model.ResponseLink;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.internal.mesh.client.impl.ResponseLinkHandler;

import java.util.HashMap;
import java.util.Map;

public class AttentionModelApi {

	  /**
	   * Every id must be non-null because toString is called on each. multiple and repeats are
	   * optional and omitted from the query when null.
	   */
	  public int setState(String tenantId, String siteId, String meshId, String deviceId, String applicationCode, Integer multiple, Integer repeats, AttentionSetStateRequest body, final RequestSentCallback requestSentCallback, final AttentionStateResponseCallback ackCallback) throws ApiException {
          ApiInvoker apiInvoker = ApiInvoker.getInstance();
          String cncServerUrl = Config.getCNCServerUrl();
          // Escaped ids replace the four placeholders, so the path ends in
          // /devices/{device}/models/attention/messages/set_state.
          String path = "/tenants/{tenant_id}/sites/{site_id}/meshes/{mesh_id}/devices/{device_id}/models/attention/messages/set_state".replaceAll("\\{format\\}","json")
                       .replaceAll("\\{" + "tenant_id" + "\\}",apiInvoker.escapeString(tenantId.toString()))
                       .replaceAll("\\{" + "site_id" + "\\}",apiInvoker.escapeString(siteId.toString()))
                       .replaceAll("\\{" + "mesh_id" + "\\}",apiInvoker.escapeString(meshId.toString()))
                       .replaceAll("\\{" + "device_id" + "\\}",apiInvoker.escapeString(deviceId.toString()));

          // query params
          Map<String, String> queryParams = new HashMap<String, String>();
          Map<String, String> headerParams = new HashMap<String, String>();

          if(multiple != null && !"null".equals(multiple.toString())) {
                       queryParams.put("multiple", multiple.toString());
          }
          if(repeats != null && !"null".equals(repeats.toString())) {
                       queryParams.put("repeats", repeats.toString());
          }

          
          headerParams.put("CsrmeshApplicationCode", applicationCode);

          // After stripping "mediaType=" and the braces, the Accept header and content type are
          // both application/vnd.csrmesh.vd07r24+json.
          headerParams.put("Accept", "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", ""));

          String contentType = "{mediaType=application/vnd.csrmesh.vd07r24+json}".replaceAll("mediaType=", "").replaceAll("\\{", "").replaceAll("\\}", "");

          // No "ack" query entry is ever added here, so both flags are false and the ack-off
          // branch below is not taken.
          boolean ackSet = queryParams.get("ack") != null;
          boolean ack = queryParams.get("ack") != null && queryParams.get("ack").equals("true");
          // For example, multiple = 2 gives true and null gives false; the null test prevents
          // unboxing a null.
          Boolean multipleAck = multiple != null && multiple > 1;

          Integer result = -1;
          try{
	          final boolean ackSetFinal = ackSet;
	          final boolean ackFinal = ack;
	          result = apiInvoker.invokeAPI(
	              cncServerUrl,
	              path,
	              "POST",
	              queryParams,
	              body,
	              headerParams,
	              contentType,
	              new ApiInvoker.ApiResponseCallback() {
		              @Override
                  public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
			          	  ErrorResponse errResponse = null;
			          	  if(response.errResponse != null){
			          		  // The error body is decoded before the status check, so it reaches
			          		  // every callback, including the nested one.
			          		  errResponse = (ErrorResponse) ApiInvoker.deserialize(response.errResponse, "ErrorResponse", ErrorResponse.class);
	                   	  }
	                      if (response.status == 200 || response.status==202) {
	                    	  // Ack explicitly off would only report the send, with status 0, and
	                    	  // skip ackCallback.
	                    	  if(ackSetFinal && ackFinal == false){
	                			  if(requestSentCallback!=null){
	                				  requestSentCallback.onRequestSent(0,response.requestID,errResponse);
	                			  }
	                		  }else if(response.status == 202){        
	                	    	  // For a 202 the send is reported before the link is followed, so
	                	    	  // the request id reaches the caller first.
	                	    	  if(requestSentCallback!=null){
	                				  requestSentCallback.onRequestSent(0,response.requestID,errResponse);
	                			  }
	                	    	  try{       	    		  
	                	    		  ResponseLink responseLink = (ResponseLink) ApiInvoker.deserialize(response.response, "", ResponseLink.class);                	    		 	                	    		  
	                	    		  // errResponse is reassigned above, so the anonymous class
	                	    		  // needs this final copy.
	                	    		  final ErrorResponse errResponseFinal = errResponse;
	                	    		  // The linked fetch reuses the original invoker, URL, content
	                	    		  // type, header map, multipleAck and request id.
	                	    		  ResponseLinkHandler.getInstance().responseWithApiClient(apiInvoker, cncServerUrl, contentType, headerParams, multipleAck, responseLink, response.requestID, new ApiInvoker.ApiResponseCallback() {				
	    								@Override
	    								public void onResponse(ApiInvoker.ApiResponse response) throws ApiException {
	    									
	    									// Only a 200 on the link is decoded; other statuses
	    									// give ackCallback a null state plus that status.
	    									if (response.status == 200) {
	    										
	    										AttentionStateResponse ackResponse;
	        	    						  		try {
	        	    						  			ackResponse = (AttentionStateResponse) ApiInvoker.deserialize(response.response, "", AttentionStateResponse.class);    	    						  			 
	        	    						  			
	        	    						  			if(ackCallback != null){		
	            										ackCallback.onAckReceived(ackResponse,0, response.requestID, errResponseFinal);
	        	    						  			}
	        	    						  		} catch (ApiException exception) {
	        	    						  			throw(exception);
	        	    						  		}
	        	    						  	} else if (ackCallback != null) {
	        	    						  		ackCallback.onAckReceived(null, response.status, response.requestID, errResponseFinal);
	        	    						  	} 
	    								
	    								}
									});         	    		  
	                	    	  } catch (ApiException exception) {
	                	    		  throw(exception);
	                      		}
	                		  }else if(response.status == 200){
		                			// A direct 200 carries the AttentionStateResponse in its body,
		                			// so ackCallback fires without requestSentCallback.
		                			AttentionStateResponse attentionStateResponse;
		                    	  	try {
		                    	  		attentionStateResponse = (AttentionStateResponse) ApiInvoker.deserialize(response.response, "", AttentionStateResponse.class);                    	    		  
			                    	  	if(ackCallback != null){		
				                			ackCallback.onAckReceived(attentionStateResponse,0, response.requestID, errResponse);
				                		}                	           	    		  
		                    	  	} catch (ApiException exception) {
		                    	  		throw(exception);
		                    	  	}
		                      }
	                      } else if(requestSentCallback !=null){
	                    	  // Failure statuses reach only requestSentCallback; with a null
	                    	  // callback the failure goes unreported.
	                    	  requestSentCallback.onRequestSent(response.status, response.requestID, errResponse);
	                      }
                      }
               }
           );
          
          } catch (ApiException exception) {
              throw(exception);
         }
         // The returned value is the invokeAPI result; device state comes only through the
         // callbacks.
         return result;
          
     }

}
