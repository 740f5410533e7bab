package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;

import com.calterex.ixteno.data.Site;
import com.calterex.ixteno.data.SiteInfo;
import com.calterex.ixteno.data.Tenant;
import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.MeshConfigApi;
import com.calterex.internal.mesh.client.api.model.CreateSiteRequest;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponse;
import com.calterex.internal.mesh.client.api.model.CreateSiteResponseCallback;
import com.calterex.internal.mesh.client.api.model.CreateTenantRequest;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponse;
import com.calterex.internal.mesh.client.api.model.CreateTenantResponseCallback;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh.client.api.model.GetSitesResponse;
import com.calterex.internal.mesh.client.api.model.GetSitesResponseCallback;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponse;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponseCallback;
import com.calterex.internal.mesh.client.api.model.RequestCompleteCallback;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponse;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponse;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.UpdateSiteInfoRequest;
import com.calterex.internal.mesh.client.api.model.UpdateTenantInfoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper around MeshConfigApi which provides access to tenant and site functions.
 * Results are delivered as messages to the MeshService handler.
 */

public class ConfigCloudApi {

/**
 * One client instance is shared by every call here. The request id each call returns comes from it
 * and is what callers match against MESHREQUESTID.
 */
private static final MeshConfigApi configApi = new MeshConfigApi();
/**
 * Each request object is shared by all calls of its method. Every field it sends is set again
 * before each send, so a value left over from an earlier call is never relied on.
 */
private static final CreateTenantRequest createTenantRequest = new CreateTenantRequest();
private static final UpdateTenantInfoRequest updateTenantInfoRequest = new UpdateTenantInfoRequest();
private static final CreateSiteRequest createSiteRequest = new CreateSiteRequest();
private static final UpdateSiteInfoRequest updateSiteInfoRequest = new UpdateSiteInfoRequest();

	/**
	 * Enumeration for specifying the kind of query.
	 */
	public static enum QueryType
	    {
		    /**
		     * Turned into the strings "find_all" and "query_by_name" before sending. Any value
		     * other than FIND_ALL is sent as "query_by_name".
		     */
		    FIND_ALL,
		    QUERY_BY_NAME
		}
	
	/**
	 * Enumeration for specifying the state of the tenant
	 */
	public static enum TenantState
	   {
	       /**
	        * The order matters: createTenant and updateTenant pick the request's state enum by
	        * this ordinal. For example, INACTIVE has ordinal 1 and becomes StateEnum.values()[1].
	        * Reordering these or the request enums silently changes the state that gets sent.
	        */
	       ACTIVE,
	       INACTIVE,
	       DELETED
	   }
	
	/**
	 * Enumeration for specifying the state of the site
	 */
	public static enum SiteState
	   {
	       /**
	        * The order matters: createSite and updateSite pick the request's state enum by this
	        * ordinal. Keep it aligned with the request enums.
	        */
	       ACTIVE,
	       INACTIVE,
	       DELETED
	   }
	
	
   	/**
	 * Returns Details of tenants.
	 * <br> Success message (500)
	 	   Returns an array of tenants objects upon success which can be retrieved via MessageData.
	 	   <br> <b>TENANTLIST</b> - Tenant[]
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 *   
	 * @param queryType  -  Query type
	 * @param tenantNameQuery  -  Part of tenant name of which you are looking for value which will return all the tenants matching this name.
	 * @param state  -  State of the tenant
	 * @param page  -  Page number in case the tenant's count if more than value specified by pageSize.
	 * @param pageSize  -  Number of tenants per page.
	 * @param maximumResults  -  Maximum number of records to return for this call.
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException
	 */
	public static int getTenants(QueryType queryType, String tenantNameQuery, TenantState state, Integer page, Integer pageSize, Integer maximumResults) throws CloudApiException
    {
		
		// Runs before anything is sent, so invalid REST settings fail here and no request id is
		// given out.
		MeshService.getInstance().validateRestParams();
		
		try
		{

		String queryTypeStr;
        if(queryType == QueryType.FIND_ALL)
        	queryTypeStr = "find_all";
        else
             queryTypeStr = "query_by_name";
             		
		// The state is sent as the lower-case enum name, for example "active", as the request
		// models send it. A null state throws NullPointerException before any request is made.
		return  configApi.getTenants(MeshService.getInstance().getApplicationCode(),queryTypeStr,tenantNameQuery,state.toString().toLowerCase(),pageSize,page,maximumResults,new GetTenantsResponseCallback() 
	        {
			
				@Override
				public void onAckReceived(GetTenantsResponse body, int responseCode,
						int requestId, ErrorResponse errorResponse) {
				
					if(body != null)
					{
						Bundle b = new Bundle();
						
						// The array is sized from the list the body returns, so an empty tenant
						// list still sends message 500, with an empty TENANTLIST.
						Tenant[] tenants = new Tenant[body.getTenants().size()];
						
						for(int i=0 ; i < tenants.length; ++i)
						{
							TenantInfoResponse info = body.getTenants().get(i);
							// The server's state string is upper-cased to match the enum, so
							// "active" maps to ACTIVE. A state outside the enum makes valueOf
							// throw inside this callback, and then no message is sent.
							tenants[i] = new Tenant(info.getName(),info.getTenantId(),TenantState.valueOf(info.getState().toUpperCase())); 	
						}
						
						b.putParcelableArray("TENANTLIST",tenants);
						// Paging keys are added only when the body carries them, so receivers must
						// check for PAGENO, PAGESIZE and MAXRESULTS before reading them.
						if(body.getPage() != null)
							b.putInt("PAGENO",body.getPage());
						if(body.getPageSize() != null)
							b.putInt("PAGESIZE",body.getPageSize());
						if(body.getMaximumResults() != null)
							b.putInt("MAXRESULTS",body.getMaximumResults());
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						// Results reach callers only through MeshService's handler. The what-code
						// identifies the operation: 500 here.
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_RESULTS);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						// Failures for every operation share code 228. EXPECTEDMESSAGE tells the
						// receiver which success code this failure stands in for.
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_TENANT_RESULTS);
						// ERRORCODE falls back to 520 only when no error response exists at all.
						// If an error response has no status code, the bundle carries no ERRORCODE
						// key.
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}
					
				}
	        });
		}
		   catch (ApiException e) 
		   {	
			   // Only the message text of the ApiException is carried over into the
			   // CloudApiException.
			   throw new CloudApiException(e.getMessage());
		   }
	}
    
    
    /**
 	 * This method creates a new tenant.
 	 * <br> Success message (501)
 	 	   Returns the tenant ID of newly created tenant upon success which can be retrieved via MessageData.
 	 	   <br> <b>TENANTID</b> - String
 	 	   <br> <b>MESHREQUESTID</b> - int
 	 	   <br> <b>CLOUDSTATUSCODE</b> - int
 	 * <br> Failure message (228)
 	 	   Returns error code.
 	 	   <br> <b>ERRORCODE</b> - int
 	 	   <br> <b>MESHREQUESTID</b> - int
 	 * 
 	 * @param name  -  Name of the tenant.
	 * @param state  -  State of the tenant.
	 * @return The request id which can be used to match the callback
     * @throws CloudApiException 
     */
	public static int createTenant(String name, TenantState state) throws CloudApiException 
	{
		// DELETED is refused before anything is set on the shared request, so the request is left
		// unchanged by a rejected call.
		if(state == TenantState.DELETED)
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		
		// This overload does not call validateRestParams before sending.
		createTenantRequest.setName(name);
		// The request's state enum is picked by the same ordinal
		createTenantRequest.setState(CreateTenantRequest.StateEnum.values()[state.ordinal()]);
		   
		try 
		{
			// The server assigns the id in this overload. It comes back as TENANTID in message
			// 501.
			return configApi.createTenant(MeshService.getInstance().getApplicationCode(),createTenantRequest,new CreateTenantResponseCallback() 
			   {
					@Override
					public void onAckReceived(CreateTenantResponse body,
							int responseCode, int requestId, ErrorResponse errorResponse) 
					{		
						if(body != null)
						{
							Bundle b = new Bundle();
							
							// The tenant id is taken from the response, not from the caller.
							b.putString("TENANTID", body.getTenantId());		
							b.putInt("MESHREQUESTID", requestId);
							b.putInt("CLOUDSTATUSCODE", responseCode);
							
							Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_CREATED);
							m.setData(b);
							m.sendToTarget();
						}
						else
						{
							//There was some technical error
							Bundle b = new Bundle();
							b.putInt("MESHREQUESTID", requestId);
							b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_TENANT_CREATED);
							if (errorResponse != null) {
								if (errorResponse.getStatusCode() != null) {
									b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
								}
							} else {
								b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
							}
							Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
							m.setData(b);
							m.sendToTarget();
						}
						
					}
						
			   });
		} catch (ApiException e) 
		{
			throw new CloudApiException(e.getMessage());
		}
		
	}

    
    /**
 	 * This method returns details of the tenant.
 	 * <br> Success message (502)
 	 	   Returns the tenant object of specified tenant upon success which can be retrieved via MessageData.
 	 	   <br> <b>TENANTOBJECT</b> - Tenant
 	 	   <br> <b>MESHREQUESTID</b> - int
 	 	   <br> <b>CLOUDSTATUSCODE</b> - int
 	 * <br> Failure message (228)
 	 	   Returns error code.
 	 	   <br> <b>ERRORCODE</b> - int
 	 	   <br> <b>MESHREQUESTID</b> - int
 	 * 
 	 * @param tenantId  -  Identifies the tenant.
	 * @return The request id which can be used to match the callback
     * @throws CloudApiException 
     */
	public static int getTenantInfo(String tenantId) throws CloudApiException 
	{
		MeshService.getInstance().validateRestParams();
		try 
		{
			return configApi.getTenantInfo(MeshService.getInstance().getApplicationCode(),tenantId,new TenantInfoResponseCallback() 
		   {
				@Override
				public void onAckReceived(TenantInfoResponse body,
						int responseCode, int requestId, ErrorResponse errorResponse) 
				{			
					if(body != null)
					{
						Bundle b = new Bundle();

						// This uses the same upper-case mapping as the list call. An unknown state
						// throws here, and then message 502 is never sent.
						b.putParcelable("TENANTOBJECT",new Tenant(body.getName(),body.getTenantId(),TenantState.valueOf(body.getState().toUpperCase())));
						
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_INFO);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_TENANT_INFO);
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}
				}
		   });
		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}

	}
	
    
    /**
	 * Creates a new tenant with specified id. The request is sent to create a new
	 * tenant in the application with a specified id.
	 * <br> Success message (501)
	 	   Returns the tenant ID of newly created tenant upon success which can be retrieved via MessageData.
	 	   <br> <b>TENANTID</b> - String
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 * 
	 * @param tenantId  -  Identifies the tenant that has to be created.
	 * @param name  -  Name of the tenant.
	 * @param state  -  State of the tenant.
	 * @return  -  The request id which can be used to match the callback
	 * @throws CloudApiException 
	 */
    public static int createTenant(String tenantId, String name, TenantState state) throws CloudApiException
    {
    	// Validation runs before the DELETED check, so REST settings problems surface first.
    	MeshService.getInstance().validateRestParams();
    	if(state == TenantState.DELETED)
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
      
    	createTenantRequest.setName(name);
    	// The request's state enum is picked by the same ordinal
		createTenantRequest.setState(CreateTenantRequest.StateEnum.values()[state.ordinal()]);
		
    	try {
    	      // This overload passes the caller's tenantId as well. It reports with the same
    	      // message 501 as the server-assigned overload.
    	      return configApi.createTenant(MeshService.getInstance().getApplicationCode(),tenantId,createTenantRequest, new CreateTenantResponseCallback() {
                  
                  @Override
                  public void onAckReceived(CreateTenantResponse body, int responseCode, int requestId, ErrorResponse errorResponse) {
            			if(body != null)
    					{
    						Bundle b = new Bundle();

    						// TENANTID is read from the response body, even though the caller
    						// supplied an id.
    						b.putString("TENANTID", body.getTenantId());
    						
    						b.putInt("MESHREQUESTID", requestId);
    						b.putInt("CLOUDSTATUSCODE", responseCode);
    						
    						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_CREATED);
    						m.setData(b);
    						m.sendToTarget();
    					}
    					else
    					{
    						//There was some technical error
    						Bundle b = new Bundle();
    						b.putInt("MESHREQUESTID", requestId);
    						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_TENANT_CREATED);
    						if (errorResponse != null) {
    							if (errorResponse.getStatusCode() != null) {
    								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
    							}
    						} else {
    							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
    						}
    						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
    						m.setData(b);
    						m.sendToTarget();
    					}
                  }
            });
        } catch (ApiException e) {
        	 throw new CloudApiException(e.getMessage());
        }
    }
    
    
    /**
 	 * This method deletes specified tenant.
 	 * <br> Completion message (503)
 	 	   Returns the tenant ID of the tenant which can be retrieved via MessageData.
 	 	   <br> <b>TENANTID</b> - String
 	 	   <br> <b>MESHREQUESTID</b> - int
 	 	   <br> <b>CLOUDSTATUSCODE</b> - int
 	 * 
 	 * @param tenantId  -  Identifies the tenant that has to be deleted.
	 * @return The request id which can be used to match the callback
     * @throws CloudApiException 
     */
	public static int deleteTenant(final String tenantId)  throws CloudApiException
	{
		// tenantId is final because the callback below captures it to report it back.
		MeshService.getInstance().validateRestParams();
		try {
			return configApi.deleteTenant(MeshService.getInstance().getApplicationCode(),tenantId,new RequestCompleteCallback() {
				
				@Override
				public void onRequestCompleted(int responseCode, int requestId,
						ErrorResponse errorResponse) {
					// This callback has no success or failure split. Message 503 is sent whatever
					// the outcome, and the receiver must judge the result by CLOUDSTATUSCODE.
					Bundle b = new Bundle();
					// The id reported is the one passed in, not one read from the server.
					b.putString("TENANTID", tenantId);
					b.putInt("MESHREQUESTID", requestId);
					b.putInt("CLOUDSTATUSCODE", responseCode);	
					Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_DELETED);
					m.setData(b);
					m.sendToTarget();
				}
			});
		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}
	}
	
	
	/**
	 * Updates an existing tenant specified by id. The name and the state are set.
	 * <br> Success message (504)
	 	   Returns the tenant object of specified tenant upon success which can be retrieved via MessageData.
	 	   <br> <b>TENANTOBJECT</b> - Tenant
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 * 
	 * @param tenantId  -  Identifies the tenant that has to be updated.
	 * @param name  -  New name.
	 * @param state  -  New state.
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException 
	 */
	public static int updateTenant(String tenantId,String name,TenantState state) throws CloudApiException
	{
		MeshService.getInstance().validateRestParams();
    	// No DELETED check here, so an update may set any state, including DELETED.
    	updateTenantInfoRequest.setName(name);
    	// The request's state enum is picked by the same ordinal
    	updateTenantInfoRequest.setState(UpdateTenantInfoRequest.StateEnum.values()[state.ordinal()]);
    	try {
    	      return configApi.updateTenant(MeshService.getInstance().getApplicationCode(),tenantId,updateTenantInfoRequest, new TenantInfoResponseCallback() {
                  
                  @Override
                  public void onAckReceived(TenantInfoResponse body, int responseCode, int requestId, ErrorResponse errorResponse) {
            			if(body != null)
    					{
    						Bundle b = new Bundle();

    						// The tenant is rebuilt from the response, so it reflects what the
    						// server stored rather than the values passed in.
    						b.putParcelable("TENANTOBJECT",new Tenant(body.getName(),body.getTenantId(),TenantState.valueOf(body.getState().toUpperCase())));
    						
    						b.putInt("MESHREQUESTID", requestId);
    						b.putInt("CLOUDSTATUSCODE", responseCode);
    						
    						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_TENANT_UPDATED);
    						m.setData(b);
    						m.sendToTarget();
    					}
    					else
    					{
    						//There was some technical error
    						Bundle b = new Bundle();
    						b.putInt("MESHREQUESTID", requestId);
    						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_TENANT_UPDATED);
    						if (errorResponse != null) {
    							if (errorResponse.getStatusCode() != null) {
    								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
    							}
    						} else {
    							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
    						}
    						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
    						m.setData(b);
    						m.sendToTarget();
    					}
                  }
            });
        } catch (ApiException e) {
        	throw new CloudApiException(e.getMessage());
        }
	}
    
    
  	/**
	 * Returns Details of sites.
	 * <br> Success message (505)
	 	   Returns an array of site objects upon success which can be retrieved via MessageData.
	 	   <br> <b>SITELIST</b> - Site[]
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 * 
	 * @param tenantId  -  Identifies the tenant under which the query will be done.
	 * @param type  -  Query type
	 * @param query  -  Part of the site name to look for, which will return all the sites matching it.
	 * @param state  -  State of the site
	 * @param page  -  Page number in case the site count is more than value specified by pageSize.
	 * @param pageSize  -  Number of sites per page.
	 * @param maximumResults  -  Maximum number of records to return for this call.
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException
	 */
	public static int getSites(final String tenantId,QueryType type, String query,SiteState state, Integer page, Integer pageSize, Integer maximumResults) throws CloudApiException
    {
		MeshService.getInstance().validateRestParams();
		try
		{
			// This is the same mapping as in getTenants: anything but FIND_ALL is sent as
			// "query_by_name".
			String queryTypeStr = type == QueryType.FIND_ALL ? "find_all" : "query_by_name";
			// The site state is sent as the lower-case enum name. A null state throws before the
			// request.
			return  configApi.getSites(MeshService.getInstance().getApplicationCode(),tenantId,queryTypeStr,query,state.toString().toLowerCase(),pageSize,page,maximumResults, new GetSitesResponseCallback() 
	        {

			
				@Override
				public void onAckReceived(GetSitesResponse body, int responseCode,
						int requestId, ErrorResponse errorResponse) 
				{
					if(body != null)
					{
						Bundle b = new Bundle();
						
						Site[] sites = new Site[body.getSites().size()];
						
						for(int i=0 ; i < sites.length; ++i)
						{
							SiteInfoResponse info = body.getSites().get(i);
							// Each site carries the server's mesh list unchanged. Its state string
							// maps through upper-casing, and an unknown value throws inside the
							// callback.
							sites[i] = new Site(info.getName(),info.getSiteId(),SiteState.valueOf(info.getState().toUpperCase()), info.getMeshes());
						}
						
						b.putParcelableArray("SITELIST",sites);
						// As with tenants, the paging keys appear only when the server supplies
						// them.
						if(body.getPage() != null)
							b.putInt("PAGENO",body.getPage());
						if(body.getPageSize() != null)
							b.putInt("PAGESIZE",body.getPageSize());
						if(body.getMaximumResults() != null)
							b.putInt("MAXRESULTS",body.getMaximumResults());
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_RESULTS);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_SITE_RESULTS);
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}

				}
	        });
		}
		   catch (ApiException e) 
		   {	
			   throw new CloudApiException(e.getMessage());
		   }
	}
    
    
    /**
	 * Create a new site in the tenant.
	 * <br> Success message (506)
	 	   Returns the site ID of newly created site upon success which can be retrieved via MessageData.
	 	   <br> <b>TENANTID</b> - String
	 	   <br> <b>SITEID</b> - String
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 *
	 * @param tenantId  -  Identifies the tenant under which the site will be created.
	 * @param name  -  Name of the site.
	 * @param state  -  State of the site.
	 * @param siteInfos  -  Attributes of a site.
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException
     */
	public static int createSite(final String tenantId,String name,SiteState state,List<SiteInfo> siteInfos) throws CloudApiException
	{
		// DELETED is refused before any field of the shared request is touched. This overload does
		// not call validateRestParams.
		if(state == SiteState.DELETED)
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
		
		try
		{
		      
			createSiteRequest.setName(name);
			// The request's state enum is picked by the same ordinal
			createSiteRequest.setState(CreateSiteRequest.StateEnum.values()[state.ordinal()]);
			
			// A new mesh list is built on every call, so meshes from an earlier request are never
			// resent. A null siteInfos throws NullPointerException here.
			List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();
			
			for(SiteInfo i : siteInfos)
			{
				SiteInfoObject sso = new SiteInfoObject();
				// Each SiteInfo is copied field by field: its gateway UUIDs and mesh id. An empty
				// siteInfos sends an empty mesh list.
				sso.setGatewaysUuid(i.gatewayUuids);
				sso.setMeshId(i.meshId);
				meshes.add(sso);
			}
			
			createSiteRequest.setMeshes(meshes);
			
		    return configApi.createSite(MeshService.getInstance().getApplicationCode(),tenantId,createSiteRequest, new CreateSiteResponseCallback() {
		      
		      @Override
		      public void onAckReceived(CreateSiteResponse body, int responseCode, int requestId, ErrorResponse errorResponse) {
		    	  if(body != null)
					{
						Bundle b = new Bundle();
						
						// TENANTID is the caller's value, captured via the final parameter. SITEID
						// comes from the response.
						b.putString("TENANTID", tenantId);
						b.putString("SITEID", body.getSiteId());		
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_CREATED);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_SITE_CREATED);
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}
		      }
		    });
		} catch (ApiException e) {
		      throw new CloudApiException(e.getMessage());
		}
	}
	
	
	/**
	 * The action returns the details about the site under the tenant
	 * <br> Success message (507)
	 	   Returns details of a site upon success which can be retrieved via MessageData.
	 	   <br> <b>SITEOBJECT</b> - Site
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 * 
	 * @param tenantId  -  Identifies the tenant the site belongs to.
	 * @param siteId  -  Identifies the site that information is being requested for
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException
	 */
	public static int getSiteInfo(String tenantId,String siteId) throws CloudApiException
	{
		MeshService.getInstance().validateRestParams();
		try 
		{
			return configApi.getSiteInfo(MeshService.getInstance().getApplicationCode(),tenantId,siteId,new SiteInfoResponseCallback() {
				
				@Override
				public void onAckReceived(SiteInfoResponse body, int responseCode,
						int requestId, ErrorResponse errorResponse) {
					
					if(body != null)
					{
						Bundle b = new Bundle();

						// The site, including its meshes, is built from the response. An unknown
						// state string throws, and then message 507 is not sent.
						b.putParcelable("SITEOBJECT",new Site(body.getName(),body.getSiteId(),SiteState.valueOf(body.getState().toUpperCase()), body.getMeshes()));
						
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_INFO);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_SITE_INFO);
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}

				}
			});
		} catch (ApiException e) {
			throw new CloudApiException(e.getMessage());
		}

	}
    
    /**
	 * API to create a site with a specified id. The site can be assigned mesh ids
	 * and gateway UUIDs.
	 * <br> Success message (506)
	 	   Returns the site ID of newly created site upon success which can be retrieved via MessageData.
	 	   <br> <b>TENANTID</b> - String
	 	   <br> <b>SITEID</b> - String
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 * 
	 * @param tenantId  -  Identifies the tenant that the site to be created is being created under.
	 * @param siteId  -  Identifies the site that is going to be created.
	 * @param name   -  Name of the site that is going to be created.
	 * @param state   -  State of the site.
	 * @param siteInfos   -  The attributes of a site.
	 * @return The request id which can be used to match the callback
	 * @throws CloudApiException
     */
	public static int createSite(final String tenantId,String siteId,String name,SiteState state,List<SiteInfo> siteInfos) throws CloudApiException
    {
    	// Validation happens before the DELETED check and before the shared request is modified.
    	MeshService.getInstance().validateRestParams();
    	if(state == SiteState.DELETED)
			throw new IllegalArgumentException("Tenant cannot be created with deleted state.");
    	try
    	{
		    
	    	createSiteRequest.setName(name);
			// The request's state enum is picked by the same ordinal
			createSiteRequest.setState(CreateSiteRequest.StateEnum.values()[state.ordinal()]);
			
			List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();
			
			for(SiteInfo i : siteInfos)
			{
				SiteInfoObject sso = new SiteInfoObject();
				sso.setGatewaysUuid(i.gatewayUuids);
				sso.setMeshId(i.meshId);
				meshes.add(sso);
			}
			
			createSiteRequest.setMeshes(meshes);
    		
  	      // This overload passes the caller's siteId and reports with the same message 506 as the
  	      // other createSite.
  	      return configApi.createSite(MeshService.getInstance().getApplicationCode(),tenantId,siteId,createSiteRequest, new CreateSiteResponseCallback() {
              
              @Override
              public void onAckReceived(CreateSiteResponse body, int responseCode, int requestId, ErrorResponse errorResponse) {
				if(body != null)
				{
					Bundle b = new Bundle();
					
					b.putString("TENANTID", tenantId);
					// SITEID is read from the response body, not from the siteId argument.
					b.putString("SITEID", body.getSiteId());		
					b.putInt("MESHREQUESTID", requestId);
					b.putInt("CLOUDSTATUSCODE", responseCode);
					
					Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_CREATED);
					m.setData(b);
					m.sendToTarget();
				}
				else
				{
					//There was some technical error
					Bundle b = new Bundle();
					b.putInt("MESHREQUESTID", requestId);
					b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_SITE_CREATED);
					if (errorResponse != null) {
						if (errorResponse.getStatusCode() != null) {
							b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
						}
					} else {
						b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
					}
					Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
					m.setData(b);
					m.sendToTarget();
				}
              }
            });
		} catch (ApiException e) {
        	 throw new CloudApiException(e.getMessage());
        }
    }
	
	
	/**
	 * Deletes the specified site from the tenant.
	 * <br> Completion message (508)
	 	   Returns the tenant ID and site ID of the site which can be retrieved via MessageData.
	 	   <br> <b>TENANTID</b> - String
	 	   <br> <b>SITEID</b> - String
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 *
	 * @param tenantId  -  Identifies the tenant from which to delete the site.
	 * @param siteId   -  Identifies the site that is being deleted.
	 * @return The request id which can be used to match the callback.
	 * @throws CloudApiException
	 */
    public static int deleteSite(final String tenantId,final String siteId) throws CloudApiException
	{
		MeshService.getInstance().validateRestParams();
		try
		{
			// tenantId and siteId are final so this callback can echo them back.
			return configApi.deleteSite(MeshService.getInstance().getApplicationCode(),tenantId,siteId,new RequestCompleteCallback() {
				
				@Override
				public void onRequestCompleted(int responseCode, int requestId,
						ErrorResponse errorResponse) {
					// Message 508 is sent for any completion, success or not. Check
					// CLOUDSTATUSCODE to tell them apart.
					Bundle b = new Bundle();
					
					b.putString("TENANTID", tenantId);
					b.putString("SITEID", siteId);		
					b.putInt("MESHREQUESTID", requestId);
					b.putInt("CLOUDSTATUSCODE", responseCode);
					
					Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_DELETED);
					m.setData(b);
					m.sendToTarget();
				}
			});
		}
		catch (ApiException e){			
			throw new CloudApiException(e.getMessage());
		}
	}

	
	/**
	 * Updates an existing site. The details of a given site can be modified.
	 * <br> Success message (509)
	 	   Returns the site object of updated site upon success which can be retrieved via MessageData.
	 	   <br> <b>SITEOBJECT</b> - Site
	 	   <br> <b>MESHREQUESTID</b> - int
	 	   <br> <b>CLOUDSTATUSCODE</b> - int
	 * <br> Failure message (228)
	 	   Returns error code.
	 	   <br> <b>ERRORCODE</b> - int
	 	   <br> <b>MESHREQUESTID</b> - int
	 *
	 * @param tenantId
	 * @param siteId
	 * @param name  -  The name of the site.
	 * @param state  -  The state of the site.
	 * @param siteInfos  -  The attributes of a site.
	 * @return The request id which can be used to match the callback.
	 * @throws CloudApiException
	 */
	public static int updateSite(String tenantId,String siteId,String name,SiteState state,List<SiteInfo> siteInfos) throws CloudApiException
	{
		// No DELETED check is made here, so updating a site to DELETED goes through.
		MeshService.getInstance().validateRestParams();
		try
		{
			updateSiteInfoRequest.setName(name);
			// The request's state enum is picked by the same ordinal
			updateSiteInfoRequest.setState(UpdateSiteInfoRequest.StateEnum.values()[state.ordinal()]);
					
			// The mesh list replaces whatever the shared request held before. A null siteInfos
			// throws NullPointerException after the name and state have already been set.
			List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();
					
			for(SiteInfo i : siteInfos)
			{
				SiteInfoObject sso = new SiteInfoObject();
				sso.setGatewaysUuid(i.gatewayUuids);
				sso.setMeshId(i.meshId);
				meshes.add(sso);
			}
					
			updateSiteInfoRequest.setMeshes(meshes);
			
			return configApi.updateSite(MeshService.getInstance().getApplicationCode(),tenantId,siteId,updateSiteInfoRequest,new SiteInfoResponseCallback() {
				
				@Override
				public void onAckReceived(SiteInfoResponse body, int responseCode, int requestId, 
						ErrorResponse errorResponse) {
					
					if(body != null)
					{
						Bundle b = new Bundle();
						// The site is rebuilt from the server's reply, so message 509 reports the
						// stored values.
						b.putParcelable("SITEOBJECT",new Site(body.getName(),body.getSiteId(),SiteState.valueOf(body.getState().toUpperCase()), body.getMeshes()));						
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("CLOUDSTATUSCODE", responseCode);
						
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_SITE_UPDATED);
						m.setData(b);
						m.sendToTarget();
					}
					else
					{
						//There was some technical error
						Bundle b = new Bundle();
						b.putInt("MESHREQUESTID", requestId);
						b.putInt("EXPECTEDMESSAGE", MeshConstants.MESSAGE_SITE_UPDATED);
						if (errorResponse != null) {
							if (errorResponse.getStatusCode() != null) {
								b.putInt("ERRORCODE", (errorResponse.getStatusCode()));
							}
						} else {
							b.putInt("ERRORCODE", Constants.UNKNOWN_ERROR);
						}
						Message m = MeshService.getInstance().getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
						m.setData(b);
						m.sendToTarget();
					}
				}
			});
			
		} catch (ApiException e)
		{
			throw new CloudApiException(e.getMessage());
		}
	}	
}
