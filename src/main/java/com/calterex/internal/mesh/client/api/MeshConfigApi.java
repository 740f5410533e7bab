/*
 * Wraps the mesh configuration service's tenant and site REST endpoints as methods that each build
 * one HTTP request and hand it to the shared ApiInvoker. Every method follows the same path: fetch
 * the invoker and the config server URL, fill path placeholders with escaped ids, collect optional
 * query filters plus the CsrmeshApplicationCode and Accept headers, attach a body for POST and
 * PATCH, then call invokeAPI with an anonymous ApiResponseCallback. That callback decodes the raw
 * ApiResponse into model objects and reports to the caller's callback with code 0 on status 200,
 * 201, 202 or 204, or with the HTTP status otherwise. The class keeps no state, builds fresh maps
 * per call and returns whatever invokeAPI returns.
 */
package com.calterex.internal.mesh.client.api;

import com.calterex.internal.mesh.client.api.common.Config;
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
import com.calterex.internal.mesh.client.api.model.SiteInfoResponse;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponse;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponseCallback;
import com.calterex.internal.mesh.client.api.model.UpdateSiteInfoRequest;
import com.calterex.internal.mesh.client.api.model.UpdateTenantInfoRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields and no constructor, so any instance behaves like any other and the methods need no
 * setup call or order within this class; all shared state lives behind ApiInvoker.getInstance and
 * Config.
 */
public class MeshConfigApi {

    /**
     * Retrieve system tenants information according to the given query
     * parameters in the URL query attributes.
     */

    public int getTenants(

                          String csrmeshApplicationCode,
                          String query_type,
                          String pattern,
                          String state,
                          Integer page_size,
                          Integer page,
                          Integer maximum,

                          final GetTenantsResponseCallback responseCallback)
            throws ApiException {

        // The invoker is looked up on every call rather than stored, so each request uses whatever
        // instance ApiInvoker hands out at that moment; the same object also supplies
        // escapeString, while deserialize is called statically inside the callback.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The server base URL is read afresh each call and passed to invokeAPI separately from the
        // path, so the path only ever holds the resource part, here /tenants; the {format}
        // replacement finds no placeholder in that text and leaves it unchanged.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path = "/tenants".replaceAll("\\{format\\}", "json");

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // Headers get their own map because invokeAPI takes query parameters and headers as
        // separate arguments.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Each optional filter is added only when it is neither Java null nor the literal text
        // "null", so an unset argument leaves its key out of the query instead of sending a
        // placeholder. Example: query_type null, pattern "ab", page_size 20 and the rest null give
        // the map {pattern=ab, page_size=20}.
        if (query_type != null && !"null".equals(query_type.toString())) {
            queryParams.put("query_type", query_type.toString());
        }

        // An empty pattern passes both tests, so it is put in the map with an empty value rather
        // than being left out.
        if (pattern != null && !"null".equals(pattern.toString())) {
            queryParams.put("pattern", pattern.toString());
        }

        // Same two-part test as above; only a null or "null" state keeps the key out of the query.
        if (state != null && !"null".equals(state.toString())) {
            queryParams.put("state", state.toString());
        }

        // Integer filters become decimal text through toString, so page_size 50 is sent as "50";
        // an Integer's text can never equal "null", so for these three only the Java null test
        // decides.
        if (page_size != null && !"null".equals(page_size.toString())) {
            queryParams.put("page_size", page_size.toString());
        }

        // page is added on the same rule; for example page 3 adds page=3 and page null adds
        // nothing.
        if (page != null && !"null".equals(page.toString())) {
            queryParams.put("page", page.toString());
        }

        // maximum follows the same rule; the server sees only the filters that were actually
        // supplied.
        if (maximum != null && !"null".equals(maximum.toString())) {
            queryParams.put("maximum", maximum.toString());
        }

        // The application code header is put unconditionally, so a null csrmeshApplicationCode
        // still sits in the map as a null value, which HashMap permits; what then reaches the
        // server is decided by invokeAPI.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // The three replaceAll calls strip mediaType=, the opening brace and the closing brace,
        // leaving application/vnd.csrmesh.config.v1+json as the Accept value asked of the server.
        headerParams.put("Accept", headerParamsForAcceptType);

        // Empty because a GET sends no body; the POST and PATCH methods below set the vendor JSON
        // type here instead.
        String contentType = "";

        // Starts at -1 but is overwritten by invokeAPI's return value; if invokeAPI throws, the
        // exception leaves the method and the -1 is never returned.
        Integer result = -1;

        try {

            // Filters go in queryParams and the body argument is null for this GET; the anonymous
            // callback is handed to invokeAPI, and whether it runs before or after this call
            // returns is decided inside ApiInvoker.
            result =
                    apiInvoker.invokeAPI(
                            hostUrl,
                            path,
                            "GET",
                            queryParams,
                            null,
                            headerParams,
                            contentType,
                            new ApiInvoker.ApiResponseCallback() {

                                // Only place where the status and body of this request are read;
                                // it turns them into a GetTenantsResponse plus optional
                                // ErrorResponse and forwards both to the caller.
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response)
                                        throws ApiException {
                                    // Stays null unless a success status arrives with a non-empty
                                    // body, so the caller may get null data both on failure and on
                                    // an empty success.
                                    GetTenantsResponse responseObject =
                                            null;
                                    // Determine whether the error response has been received
                                    ErrorResponse errResponseObject = null;
                                    // The error body is decoded whenever one is present, whatever
                                    // the status, so a caller can receive an ErrorResponse
                                    // together with a success code of 0.
                                    if (response.errResponse != null) {
                                        errResponseObject =
                                                (ErrorResponse) ApiInvoker
                                                        .deserialize(
                                                                response.errResponse,
                                                                "ErrorResponse",
                                                                ErrorResponse.class);
                                    }
                                    // Success means exactly 200, 201, 202 or 204; any other code,
                                    // such as 203, 206 or a 404, takes this branch. Example:
                                    // status 404 reports (null, 404, requestID, error), while
                                    // status 200 reports (data, 0, requestID, error).
                                    if ((response.status.intValue() != 200)
                                            && (response.status.intValue() != 201)
                                            && (response.status.intValue() != 202)
                                            && (response.status.intValue() != 204)) {
                                        // A null callback is allowed: the request is still sent
                                        // and its outcome is simply dropped.
                                        if (responseCallback != null) {
                                            // On failure the raw HTTP status becomes the code, so
                                            // callers tell success from failure by whether the
                                            // code is zero.
                                            responseCallback.onAckReceived(null, response.status,
                                                    response.requestID, errResponseObject);
                                        }
                                    } else {
                                        try {
                                            // An empty body, as with a 204, skips decoding and
                                            // leaves responseObject null; only text of length one
                                            // or more is parsed.
                                            if (response.response.length() > 0) {
                                                // If decoding fails, deserialize throws ApiException
                                                // before onAckReceived is reached, so the caller's
                                                // callback is not called for this response.
                                                responseObject =
                                                        (GetTenantsResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.response,
                                                                        "",
                                                                        GetTenantsResponse.class);
                                            }
                                            // Success is reported as code 0, not the real 200,
                                            // 201, 202 or 204, so callers cannot see which of the
                                            // four the server sent.
                                            if (responseCallback != null) {
                                                responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                            }
                                        } catch (ApiException ex) {
                                            // Rethrown unchanged, so a decoding failure leaves
                                            // onResponse and goes to whatever ApiInvoker code
                                            // invoked it.
                                            throw ex;
                                        }
                                    }
                                }

                            });

        } catch (ApiException ex) {
            // The ApiException from invokeAPI reaches the caller as is, with no wrapping or extra
            // context added here.
            throw ex;
        }

        // The int handed back is exactly invokeAPI's return value; its meaning is defined by
        // ApiInvoker, not by this method.
        return result;
    }

    /**
     * Create tenant
     */

    public int createTenant(

                            String csrmeshApplicationCode,
                            CreateTenantRequest createTenantRequest,

                            final CreateTenantResponseCallback responseCallback)
            throws ApiException {

        // Same setup as getTenants: a fresh lookup of the shared invoker and, next, the
        // configuration server URL.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The path is again plain /tenants, so both this overload and getTenants hit the same
        // resource and differ only in method, body and response type.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path = "/tenants".replaceAll("\\{format\\}", "json");

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Creation takes no filters, so queryParams is left as an empty map and passed on like
        // that.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Every method in this class sends this same application-code header, with no check on its
        // value.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Resolves to application/vnd.csrmesh.config.v1+json, the same Accept value used by the
        // GET methods.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The request model goes to invokeAPI as a plain Object; how it is turned into bytes is
        // left to ApiInvoker, guided by the content type below, and a null request is passed
        // through as null.
        Object postBody = createTenantRequest;

        // Because a body is sent, the content type is set to the vendor JSON type, which after the
        // three replaceAll calls reads application/vnd.csrmesh.config.v1+json.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Placeholder only; it is replaced by invokeAPI's return value or the method exits through
        // the exception.
        Integer result = -1;

        try {

            // A POST carrying the request body, with an empty query map, to the /tenants
            // collection.
            result =
                    apiInvoker.invokeAPI(
                            hostUrl,
                            path,
                            "POST",
                            queryParams,
                            postBody,
                            headerParams,
                            contentType,
                            new ApiInvoker.ApiResponseCallback() {

                                // Decodes the reply into a CreateTenantResponse and reports it
                                // through the caller's CreateTenantResponseCallback.
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response)
                                        throws ApiException {
                                    // Remains null on failure and on an empty success body.
                                    CreateTenantResponse responseObject =
                                            null;
                                    // Determine whether the error response has been received
                                    ErrorResponse errResponseObject = null;
                                    // Any error body is decoded before the status is looked at, so
                                    // it is available on both branches below.
                                    if (response.errResponse != null) {
                                        errResponseObject =
                                                (ErrorResponse) ApiInvoker
                                                        .deserialize(
                                                                response.errResponse,
                                                                "ErrorResponse",
                                                                ErrorResponse.class);
                                    }

                                    // Only 200, 201, 202 and 204 count as success; a 409 or 500,
                                    // for example, lands here with the real status passed on.
                                    if ((response.status.intValue() != 200)
                                            && (response.status.intValue() != 201)
                                            && (response.status.intValue() != 202)
                                            && (response.status.intValue() != 204)) {
                                        // Without a callback the failure is silently ignored;
                                        // nothing is thrown for a bad status.
                                        if (responseCallback != null) {
                                            // Data is null on failure, and the code is the
                                            // non-zero HTTP status, for example 400.
                                            responseCallback.onAckReceived(null, response.status,
                                                    response.requestID, errResponseObject);
                                        }
                                    } else {
                                        try {
                                            // A 201 with a body is decoded; a 204 with no body
                                            // gives null data but still code 0.
                                            if (response.response.length() > 0) {
                                                // Decoding problems throw ApiException here, before
                                                // the callback below is reached.
                                                responseObject =
                                                        (CreateTenantResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.response,
                                                                        "",
                                                                        CreateTenantResponse.class);
                                            }
                                            // Called with code 0 for every accepted status,
                                            // together with the request id that invokeAPI supplied
                                            // in the response.
                                            if (responseCallback != null) {
                                                responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                            }
                                        } catch (ApiException ex) {
                                            // The exception is not handled here; it propagates out
                                            // of onResponse into ApiInvoker.
                                            throw ex;
                                        }
                                    }
                                }

                            });

        } catch (ApiException ex) {
            // Any ApiException raised while sending reaches the caller unchanged.
            throw ex;
        }

        // Whatever invokeAPI returned is passed straight back.
        return result;
    }

    /**
     * Retrieve tenant information
     */

    public int getTenantInfo(

                             String csrmeshApplicationCode,
                             String tenant_id,

                             final TenantInfoResponseCallback responseCallback)
            throws ApiException {

        // Shared invoker fetched per call; it is needed before the path is built because
        // escapeString comes from it.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // After reading the host, the id is escaped and put in place of {tenant_id};
        // tenant_id.toString() throws NullPointerException for a null id before any request is
        // made, so a non-null id is a precondition.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // No filters apply to a single tenant lookup, so the query map stays empty and the tenant
        // is identified only by the path.
        Map<String, String> headerParams = new HashMap<String, String>();

        // The application code is attached as a header, never as a query parameter.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Asks for the same vendor JSON type as the other endpoints.
        headerParams.put("Accept", headerParamsForAcceptType);

        // No body on this GET, hence an empty content type.
        String contentType = "";

        // Overwritten by invokeAPI's result; never returned as -1 unless invokeAPI itself returns
        // -1.
        Integer result = -1;

        try {

            // A GET on /tenants/{escaped id} with a null body and the decoding callback below.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "GET",
                                    queryParams,
                                    null,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Produces a TenantInfoResponse for the caller, the same
                                        // model that updateTenant reports after a PATCH.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null unless a non-empty success body arrives.
                                            TenantInfoResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Decoded even on an accepted status, so success can
                                            // come with an ErrorResponse attached.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }
                                            // Status test identical to the other methods: anything
                                            // outside 200, 201, 202 and 204 is a failure, for
                                            // example 404 for an unknown tenant id.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // A null callback means the outcome is dropped, but
                                                // the request was still made.
                                                if (responseCallback != null) {
                                                    // Failure reports null data and the actual HTTP
                                                    // status as the code.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // Zero-length text, as with a 204, is not parsed, so
                                                    // data stays null while the code is 0.
                                                    if (response.response.length() > 0) {
                                                        // Parse failure throws ApiException and the callback
                                                        // below is skipped for this response.
                                                        responseObject =
                                                                (TenantInfoResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                TenantInfoResponse.class);
                                                    }
                                                    // Success always reports code 0 regardless of which
                                                    // accepted status arrived.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Passes the decoding error on to the ApiInvoker
                                                    // code that called onResponse.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // ApiException from the send step is rethrown without change.
            throw ex;
        }

        // Returns invokeAPI's value directly.
        return result;
    }

    /**
     * Create tenant
     */

    public int createTenant(

                            String csrmeshApplicationCode,
                            String tenant_id,
                            CreateTenantRequest createTenantRequest,

                            final CreateTenantResponseCallback responseCallback)
            throws ApiException {

        // Overload of createTenant that lets the caller name the tenant id in the path; the body,
        // headers and reply handling match the two-argument version.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Base URL read per call; the path built next is /tenants/{escaped tenant_id} rather than
        // /tenants, and a null tenant_id fails with NullPointerException before sending.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Empty query map; the id travels only in the path.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Same application-code header as every other request in this class.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is application/vnd.csrmesh.config.v1+json, as for every method here.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The create request becomes the POST body; it is not inspected or checked here.
        Object postBody = createTenantRequest;

        // Content type matches the Accept value because a JSON body is sent.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Replaced by invokeAPI's return value on the normal path.
        Integer result = -1;

        try {

            // A POST to the single-tenant path, unlike the collection POST of the two-argument
            // overload.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "POST",
                                    queryParams,
                                    postBody,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Decodes into CreateTenantResponse, the same reply type
                                        // as the two-argument overload, so one callback type
                                        // serves both.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null unless the server accepts the request and
                                            // returns a body.
                                            CreateTenantResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Error details are kept whenever present, even
                                            // alongside a success code.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Accepted statuses are only 200, 201, 202 and 204;
                                            // for example a 409 comes through here with 409 as the
                                            // code.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // No callback means the failure result is discarded.
                                                if (responseCallback != null) {
                                                    // The non-zero HTTP status is what signals failure
                                                    // to the caller.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // Skips parsing for an empty body, leaving null data
                                                    // with code 0.
                                                    if (response.response.length() > 0) {
                                                        // ApiException from decoding stops here and the
                                                        // callback below is not reached.
                                                        responseObject =
                                                                (CreateTenantResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                CreateTenantResponse.class);
                                                    }
                                                    // Reports code 0 plus the decoded reply and the
                                                    // request id.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Decoding errors go back to the ApiInvoker caller
                                                    // of onResponse.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send-time ApiException propagates unchanged.
            throw ex;
        }

        // The caller receives invokeAPI's value.
        return result;
    }

    /**
     * Delete tenant
     */

    public int deleteTenant(

                            String csrmeshApplicationCode,
                            String tenant_id,

                            final RequestCompleteCallback responseCallback)
            throws ApiException {

        // Invoker and host fetched per call, as elsewhere.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The path becomes /tenants/{escaped tenant_id}; a null tenant_id throws
        // NullPointerException during path building, so nothing is sent.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Delete takes no filters, so the query map is left empty.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Every method, including deletes, sends the application code header.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is still set even though no success body is decoded, since an error body may be.
        headerParams.put("Accept", headerParamsForAcceptType);

        // DELETE carries no body, so the content type stays empty.
        String contentType = "";

        // Overwritten by the invokeAPI result on the normal path.
        Integer result = -1;

        try {

            // A DELETE with a null body; the callback only ever reports a code, never a data
            // object.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "DELETE",
                                    queryParams,
                                    null,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // The error body is the only payload this callback
                                            // decodes; a success body, if any, is ignored.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Same four accepted statuses as elsewhere; for
                                            // example a 404 for a missing tenant is reported as
                                            // failure.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // A null RequestCompleteCallback drops the result,
                                                // but the delete request was still sent.
                                                if (responseCallback != null) {
                                                    // Failure hands over the HTTP status, the request id
                                                    // and any decoded error.
                                                    responseCallback.onRequestCompleted(response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                // Any accepted status, including a 204 with no
                                                // content, is treated the same way.
                                                if (responseCallback != null) {
                                                    // Success is reported as code 0 with no data
                                                    // argument, since RequestCompleteCallback takes
                                                    // none.
                                                    responseCallback.onRequestCompleted(0, response.requestID, errResponseObject);
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send-time ApiException goes to the caller unchanged.
            throw ex;
        }

        // Returns invokeAPI's value.
        return result;
    }

    /**
     * Update tenant information
     */

    public int updateTenant(

                            String csrmeshApplicationCode,
                            String tenant_id,
                            UpdateTenantInfoRequest updateTenantInfoRequest,

                            final TenantInfoResponseCallback responseCallback)
            throws ApiException {

        // Invoker and base URL fetched per call; the tenant path is built next from the escaped
        // tenant_id.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // A null tenant_id throws NullPointerException while the path is built, before the request
        // exists.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // No query parameters; the fields to change travel in the body.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Same application-code header as the other requests.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is application/vnd.csrmesh.config.v1+json.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The update model is the PATCH body; which of its fields are sent is decided by the
        // serialization inside ApiInvoker.
        Object postBody = updateTenantInfoRequest;

        // A body is sent, so the content type is the vendor JSON type,
        // application/vnd.csrmesh.config.v1+json.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Replaced by invokeAPI's return value.
        Integer result = -1;

        try {

            // PATCH, not POST or PUT, to /tenants/{escaped id}; the reply is decoded with the same
            // model as getTenantInfo.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "PATCH",
                                    queryParams,
                                    postBody,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Reuses TenantInfoResponseCallback, so one caller-side
                                        // handler can process both a lookup and an update result.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null on failure or when the accepted reply has no
                                            // body.
                                            TenantInfoResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Any error body is decoded regardless of status.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Only 200, 201, 202 and 204 are accepted; for example
                                            // a 400 for a rejected field comes through here.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // Absent callback means the outcome is not reported
                                                // anywhere.
                                                if (responseCallback != null) {
                                                    // Null data and the HTTP status as code mark the
                                                    // failure.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // A 204 reply gives null data but still reports code
                                                    // 0 below.
                                                    if (response.response.length() > 0) {
                                                        // Decoding failure raises ApiException before the
                                                        // callback is called.
                                                        responseObject =
                                                                (TenantInfoResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                TenantInfoResponse.class);
                                                    }
                                                    // Success is signalled with code 0 and the decoded
                                                    // tenant information.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Decoding errors propagate to ApiInvoker.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send errors reach the caller unchanged.
            throw ex;
        }

        // invokeAPI's return value is passed back.
        return result;
    }

    /**
     * Retrieve sites information according to the given query parameters in the
     * URL query attributes.
     */

    public int getSites(

                        String csrmeshApplicationCode,
                        String tenant_id,
                        String query_type,
                        String pattern,
                        String state,
                        Integer page_size,
                        Integer page,
                        Integer maximum,

                        final GetSitesResponseCallback responseCallback)
            throws ApiException {

        // Same flow as getTenants but scoped to one tenant: the invoker is needed first because
        // escapeString fills the {tenant_id} placeholder.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Base URL read each call; the path built next is /tenants/{escaped tenant_id}/sites, and
        // a null tenant_id throws NullPointerException during that step.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        Map<String, String> queryParams = new HashMap<String, String>();
        // Headers kept apart from the filter map, as invokeAPI expects.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Filters follow the getTenants rule: a value that is null or the text "null" is left out.
        // Example: state "active" and page 2 give {state=active, page=2}.
        if (query_type != null && !"null".equals(query_type.toString())) {
            queryParams.put("query_type", query_type.toString());
        }

        // An empty pattern is still added, with an empty value.
        if (pattern != null && !"null".equals(pattern.toString())) {
            queryParams.put("pattern", pattern.toString());
        }

        // state is added under the same two-part test.
        if (state != null && !"null".equals(state.toString())) {
            queryParams.put("state", state.toString());
        }

        // Numeric filters become decimal text, so page_size 25 is sent as "25"; only the Java null
        // check can exclude them.
        if (page_size != null && !"null".equals(page_size.toString())) {
            queryParams.put("page_size", page_size.toString());
        }

        // page is included only when given.
        if (page != null && !"null".equals(page.toString())) {
            queryParams.put("page", page.toString());
        }

        // maximum is included only when given; with all six filters null the query map stays
        // empty.
        if (maximum != null && !"null".equals(maximum.toString())) {
            queryParams.put("maximum", maximum.toString());
        }

        // The application code header is added whatever its value, null included.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Accept resolves to application/vnd.csrmesh.config.v1+json after the braces and the
        // mediaType= prefix are removed.
        headerParams.put("Accept", headerParamsForAcceptType);

        // A GET sends no body, so the content type is empty.
        String contentType = "";

        // Overwritten by invokeAPI's return value.
        Integer result = -1;

        try {

            // A GET of the tenant's sites collection with the filters as query parameters.
            result =
                    apiInvoker.invokeAPI(
                            hostUrl,
                            path,
                            "GET",
                            queryParams,
                            null,
                            headerParams,
                            contentType,
                            new ApiInvoker.ApiResponseCallback() {

                                // Decodes the site list into GetSitesResponse and forwards it.
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response)
                                        throws ApiException {
                                    // Stays null unless an accepted reply carries a body.
                                    GetSitesResponse responseObject =
                                            null;
                                    // Determine whether the error response has been received
                                    ErrorResponse errResponseObject = null;
                                    // The error body is decoded whenever present, independent of
                                    // the status.
                                    if (response.errResponse != null) {
                                        errResponseObject =
                                                (ErrorResponse) ApiInvoker
                                                        .deserialize(
                                                                response.errResponse,
                                                                "ErrorResponse",
                                                                ErrorResponse.class);
                                    }
                                    // The accepted set is 200, 201, 202 and 204; a 404 for an
                                    // unknown tenant, for example, is reported as failure.
                                    if ((response.status.intValue() != 200)
                                            && (response.status.intValue() != 201)
                                            && (response.status.intValue() != 202)
                                            && (response.status.intValue() != 204)) {
                                        // With no callback the failure goes unreported.
                                        if (responseCallback != null) {
                                            // Failure passes null data and the HTTP status.
                                            responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                        }
                                    } else {
                                        try {
                                            // An empty body skips decoding, so an accepted but
                                            // empty reply yields null data.
                                            if (response.response.length() > 0) {
                                                // A malformed body makes deserialize throw
                                                // ApiException, and no callback follows.
                                                responseObject =
                                                        (GetSitesResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.response,
                                                                        "",
                                                                        GetSitesResponse.class);
                                            }
                                            // Success is reported as code 0 with the decoded list.
                                            if (responseCallback != null) {
                                                responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                            }
                                        } catch (ApiException ex) {
                                            // Passed on to the ApiInvoker code that called
                                            // onResponse.
                                            throw ex;
                                        }
                                    }
                                }

                            });

        } catch (ApiException ex) {
            // Send-time ApiException is rethrown unchanged.
            throw ex;
        }

        // Returns invokeAPI's value.
        return result;
    }

    /**
     * Create site
     */

    public int createSite(

                          String csrmeshApplicationCode,
                          String tenant_id,
                          CreateSiteRequest createSiteRequest,

                          final CreateSiteResponseCallback responseCallback)
            throws ApiException {

        // Invoker fetched first; its escapeString is used to put the tenant id into the sites
        // path.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Host read per call; the path becomes /tenants/{escaped tenant_id}/sites, and a null
        // tenant_id fails with NullPointerException before sending.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites".replaceAll("\\{format\\}", "json").replaceAll(
                        "\\{" + "tenant_id" + "\\}",
                        apiInvoker.escapeString(tenant_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Empty query map; the new site is described entirely by the body.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Same application-code header as every request here.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept asks for the vendor JSON type.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The site request object becomes the POST body, passed through without checks.
        Object postBody = createSiteRequest;

        // Content type matches Accept because a JSON body is sent.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Placeholder replaced by invokeAPI's result.
        Integer result = -1;

        try {

            // A POST to the tenant's sites collection, letting the server pick the site id; the
            // overload with site_id names it in the path instead.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "POST",
                                    queryParams,
                                    postBody,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Decodes the reply into CreateSiteResponse for the
                                        // caller.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null unless an accepted reply has a body.
                                            CreateSiteResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Any error body is decoded before the status check.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Accepted statuses are only 200, 201, 202 and 204; a
                                            // 409, for example, is reported with 409 as the code.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // Without a callback the failure is dropped.
                                                if (responseCallback != null) {
                                                    // Null data with the non-zero HTTP status.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // Only a non-empty body is decoded; a 204 leaves
                                                    // data null with code 0.
                                                    if (response.response.length() > 0) {
                                                        // ApiException from decoding skips the callback
                                                        // below.
                                                        responseObject =
                                                                (CreateSiteResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                CreateSiteResponse.class);
                                                    }
                                                    // Code 0 marks success, with the created-site reply
                                                    // attached.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Decoding errors propagate out of onResponse.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // ApiException from sending goes to the caller as is.
            throw ex;
        }

        // invokeAPI's return value goes back to the caller.
        return result;
    }

    /**
     * Retrieve site information
     */

    public int getSiteInfo(

                           String csrmeshApplicationCode,
                           String tenant_id,
                           String site_id,

                           final SiteInfoResponseCallback responseCallback)
            throws ApiException {

        // Invoker fetched first because both ids in the path are escaped through it.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // After the host is read, {tenant_id} is replaced first and {site_id} second, each by its
        // escaped value; a null tenant_id or site_id throws NullPointerException before any
        // request is made.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites/{site_id}".replaceAll("\\{format\\}", "json")
                        .replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenant_id.toString()))
                        .replaceAll("\\{" + "site_id" + "\\}",
                                apiInvoker.escapeString(site_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // A single-site lookup takes no filters, so the query map stays empty.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Same application-code header as the rest of the class.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is application/vnd.csrmesh.config.v1+json.
        headerParams.put("Accept", headerParamsForAcceptType);

        // No body on this GET.
        String contentType = "";

        // Overwritten by invokeAPI's return value.
        Integer result = -1;

        try {

            // A GET of /tenants/{tenant}/sites/{site} with a null body.
            result =
                    apiInvoker.invokeAPI(
                            hostUrl,
                            path,
                            "GET",
                            queryParams,
                            null,
                            headerParams,
                            contentType,
                            new ApiInvoker.ApiResponseCallback() {

                                // Decodes into SiteInfoResponse, the same model updateSite
                                // reports.
                                @Override
                                public void onResponse(ApiInvoker.ApiResponse response)
                                        throws ApiException {
                                    // Null on failure or on an accepted empty reply.
                                    SiteInfoResponse responseObject =
                                            null;
                                    // Determine whether the error response has been received
                                    ErrorResponse errResponseObject = null;
                                    // Error body decoded whenever one exists, even with a success
                                    // status.
                                    if (response.errResponse != null) {
                                        errResponseObject =
                                                (ErrorResponse) ApiInvoker
                                                        .deserialize(
                                                                response.errResponse,
                                                                "ErrorResponse",
                                                                ErrorResponse.class);
                                    }
                                    // Accepted set is 200, 201, 202 and 204; a 404 for a missing
                                    // site, for example, is reported with 404.
                                    if ((response.status.intValue() != 200)
                                            && (response.status.intValue() != 201)
                                            && (response.status.intValue() != 202)
                                            && (response.status.intValue() != 204)) {
                                        // Null callback means the result is dropped.
                                        if (responseCallback != null) {
                                            // Failure gives null data and the real HTTP status.
                                            responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                        }
                                    } else {
                                        try {
                                            // An empty body is not decoded, leaving data null
                                            // while the code is 0.
                                            if (response.response.length() > 0) {
                                                // Decoding failure throws ApiException and the
                                                // callback is not reached.
                                                responseObject =
                                                        (SiteInfoResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.response,
                                                                        "",
                                                                        SiteInfoResponse.class);
                                            }
                                            // Success reports code 0 with the site information.
                                            if (responseCallback != null) {
                                                responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                            }
                                        } catch (ApiException ex) {
                                            // Decoding errors go back to ApiInvoker.
                                            throw ex;
                                        }
                                    }
                                }

                            });

        } catch (ApiException ex) {
            // Send errors propagate unchanged.
            throw ex;
        }

        // Returns invokeAPI's value.
        return result;
    }

    /**
     * Create site
     */

    public int createSite(

                          String csrmeshApplicationCode,
                          String tenant_id,
                          String site_id,
                          CreateSiteRequest createSiteRequest,

                          final CreateSiteResponseCallback responseCallback)
            throws ApiException {

        // Overload of createSite that names the site id in the path; body, headers and reply
        // handling match the three-argument version.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // Host read per call; the path becomes /tenants/{tenant}/sites/{site} with both ids
        // escaped, tenant first, and a null id throws NullPointerException before sending.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites/{site_id}".replaceAll("\\{format\\}", "json")
                        .replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenant_id.toString()))
                        .replaceAll("\\{" + "site_id" + "\\}",
                                apiInvoker.escapeString(site_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Empty query map; both ids travel in the path.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Application-code header added as for every request.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is the vendor JSON type.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The site request is the POST body, not checked here.
        Object postBody = createSiteRequest;

        // Content type equals the Accept value because a JSON body is sent.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Replaced by invokeAPI's result.
        Integer result = -1;

        try {

            // A POST to the single-site path, unlike the collection POST of the other createSite
            // overload.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "POST",
                                    queryParams,
                                    postBody,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Decodes into CreateSiteResponse, the same reply type as
                                        // the other overload, so one callback type serves both.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null unless an accepted reply carries a body.
                                            CreateSiteResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Any error body is decoded regardless of status.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Only 200, 201, 202 and 204 count as success.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // No callback means the failure is ignored.
                                                if (responseCallback != null) {
                                                    // Failure passes null data and the HTTP status.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // Empty accepted replies are not decoded and give
                                                    // null data with code 0.
                                                    if (response.response.length() > 0) {
                                                        // ApiException from decoding prevents the callback
                                                        // below.
                                                        responseObject =
                                                                (CreateSiteResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                CreateSiteResponse.class);
                                                    }
                                                    // Success is code 0 with the decoded reply and
                                                    // request id.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Decoding errors leave onResponse unchanged.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send-time ApiException goes to the caller.
            throw ex;
        }

        // invokeAPI's value is returned.
        return result;
    }

    /**
     * Delete site
     */

    public int deleteSite(

                          String csrmeshApplicationCode,
                          String tenant_id,
                          String site_id,

                          final RequestCompleteCallback responseCallback)
            throws ApiException {

        // Invoker fetched first for escaping both ids.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // The host is read, then the path built with tenant and site ids escaped in that order; a
        // null id throws NullPointerException and nothing is sent.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites/{site_id}".replaceAll("\\{format\\}", "json")
                        .replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenant_id.toString()))
                        .replaceAll("\\{" + "site_id" + "\\}",
                                apiInvoker.escapeString(site_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // Delete takes no query parameters.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Application-code header added as everywhere else.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is still set, since an error body may come back and is decoded.
        headerParams.put("Accept", headerParamsForAcceptType);

        // DELETE carries no body, so the content type is empty.
        String contentType = "";

        // Overwritten by invokeAPI's return value.
        Integer result = -1;

        try {

            // A DELETE on the single-site path; only a completion code is reported back.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "DELETE",
                                    queryParams,
                                    null,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Unlike most callbacks here, this one decodes no success
                                        // body; only the error body and the status matter.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // The error body, when present, is the only payload
                                            // decoded.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Same accepted statuses as the other methods; for
                                            // example a 404 for a missing site is failure.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // A null callback drops the result, though the
                                                // delete was still sent.
                                                if (responseCallback != null) {
                                                    // Failure reports the HTTP status, the request id
                                                    // and any decoded error.
                                                    responseCallback.onRequestCompleted(response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                // Any accepted status, including 204, takes this
                                                // path.
                                                if (responseCallback != null) {
                                                    // Success is code 0; RequestCompleteCallback
                                                    // receives no data object.
                                                    responseCallback.onRequestCompleted(0, response.requestID, errResponseObject);
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send errors reach the caller unchanged.
            throw ex;
        }

        // Returns invokeAPI's value.
        return result;
    }

    /**
     * Update site information
     */

    public int updateSite(

                          String csrmeshApplicationCode,
                          String tenant_id,
                          String site_id,
                          UpdateSiteInfoRequest updateSiteInfoRequest,

                          final SiteInfoResponseCallback responseCallback)
            throws ApiException {

        // Invoker fetched first for escaping both ids.
        ApiInvoker apiInvoker = ApiInvoker.getInstance();

        // After the host is read, the path is built with tenant then site id escaped; either id
        // being null throws NullPointerException before the request exists.
        String hostUrl = Config.getCONFIGServerUrl();

        // create path and map variables
        String path =
                "/tenants/{tenant_id}/sites/{site_id}".replaceAll("\\{format\\}", "json")
                        .replaceAll("\\{" + "tenant_id" + "\\}",
                                apiInvoker.escapeString(tenant_id.toString()))
                        .replaceAll("\\{" + "site_id" + "\\}",
                                apiInvoker.escapeString(site_id.toString()));

        // query params
        HashMap<String, String> queryParams = new HashMap<String, String>();
        // No query parameters; the changes travel in the body.
        Map<String, String> headerParams = new HashMap<String, String>();

        // Same application-code header as the other requests.
        headerParams
                .put("CsrmeshApplicationCode", csrmeshApplicationCode);

        // header params
        String headerParamsForAcceptType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");
        // Accept is application/vnd.csrmesh.config.v1+json.
        headerParams.put("Accept", headerParamsForAcceptType);

        // The update model becomes the PATCH body; its serialization is left to ApiInvoker.
        Object postBody = updateSiteInfoRequest;

        // Content type is the vendor JSON type because a body is sent.
        String contentType = "{mediaType=application/vnd.csrmesh.config.v1+json}"
                .replaceAll("mediaType=", "").replaceAll("\\{", "")
                .replaceAll("\\}", "");

        // Replaced by invokeAPI's return value.
        Integer result = -1;

        try {

            // PATCH on the single-site path, with the reply decoded the same way as getSiteInfo.
            result =
                    apiInvoker
                            .invokeAPI(
                                    hostUrl,
                                    path,
                                    "PATCH",
                                    queryParams,
                                    postBody,
                                    headerParams,
                                    contentType,
                                    new ApiInvoker.ApiResponseCallback() {

                                        // Reuses SiteInfoResponseCallback, so one handler can take
                                        // both a lookup and an update result.
                                        @Override
                                        public void onResponse(ApiInvoker.ApiResponse response)
                                                throws ApiException {
                                            // Null on failure or on an accepted empty reply.
                                            SiteInfoResponse responseObject =
                                                    null;
                                            // Determine whether the error response has been received
                                            ErrorResponse errResponseObject = null;
                                            // Error body decoded whenever present.
                                            if (response.errResponse != null) {
                                                errResponseObject =
                                                        (ErrorResponse) ApiInvoker
                                                                .deserialize(
                                                                        response.errResponse,
                                                                        "ErrorResponse",
                                                                        ErrorResponse.class);
                                            }

                                            // Only 200, 201, 202 and 204 are accepted; a 400 for a
                                            // rejected field, for example, lands here.
                                            if ((response.status.intValue() != 200)
                                                    && (response.status.intValue() != 201)
                                                    && (response.status.intValue() != 202)
                                                    && (response.status.intValue() != 204)) {
                                                // No callback means the failure goes unreported.
                                                if (responseCallback != null) {
                                                    // Null data and the real HTTP status mark the
                                                    // failure.
                                                    responseCallback.onAckReceived(null, response.status, response.requestID, errResponseObject);
                                                }
                                            } else {
                                                try {
                                                    // A 204 or other empty body skips decoding and
                                                    // yields null data with code 0.
                                                    if (response.response.length() > 0) {
                                                        // Decoding failure throws ApiException and skips the
                                                        // callback.
                                                        responseObject =
                                                                (SiteInfoResponse) ApiInvoker
                                                                        .deserialize(
                                                                                response.response,
                                                                                "",
                                                                                SiteInfoResponse.class);
                                                    }
                                                    // Success reports code 0 with the updated site
                                                    // information.
                                                    if (responseCallback != null) {
                                                        responseCallback.onAckReceived(responseObject, 0, response.requestID, errResponseObject);
                                                    }
                                                } catch (ApiException ex) {
                                                    // Decoding errors propagate to the ApiInvoker code
                                                    // that called onResponse.
                                                    throw ex;
                                                }
                                            }
                                        }

                                    });

        } catch (ApiException ex) {
            // Send-time ApiException goes to the caller unchanged.
            throw ex;
        }

        // The caller gets invokeAPI's return value.
        return result;
    }

}
