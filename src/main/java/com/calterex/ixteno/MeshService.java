package com.calterex.ixteno;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.ErrorResponse;
import com.calterex.internal.mesh_le.BleMeshClient;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Android service that wraps BleMeshClient and exposes it to bound clients. Most calls are only
 * valid while the active bearer is BLUETOOTH and throw IllegalStateException otherwise. The
 * service also holds the gateway REST settings and runs network service discovery for gateways.
 */
public class MeshService extends Service {
    private final IBinder binder = new LocalBinder();

    /**
     * Created on the first bind and reused on later binds. Every method that uses it assumes
     * onBind has already run, so calling them before binding throws NullPointerException.
     */
    private BleMeshClient meshController;

    private boolean browsing;

    /**
     * Set on bind so that package code can reach the service through getInstance(). It stays null
     * until the first bind.
     */
    private static MeshService instance;

    public ServerComponent getServerComponent() {
        return serverComponent;
    }

    public enum ServerComponent {
        CNC,
        CONFIG;
    }

    private ServerComponent serverComponent;
    /**
     * Starts as BLUETOOTH. setRestBearerEnabled switches it to CLOUD and setBluetoothBearerEnabled
     * switches it back. Nothing in this class sets NONE.
     */
    private Bearer activeBearer = Bearer.BLUETOOTH; // default to "Bluetooth"
    private String uriScheme;
    private String host;
    private String port;
    private String basePath;
    private String tenantId;
    private String siteId;
    private String meshId;
    /**
     * Default application code. validateRestParams requires it to be non-null, so passing null to
     * setApplicationCode makes that check fail.
     */
    private String applicationCode = "com.calterex.csrmeshdemo2";
    /**
     * Held weakly so the service does not keep the client's handler alive. getHandler() and
     * onServiceResolved can therefore see null once the handler has been collected; before
     * setHandler is called they throw NullPointerException.
     */
    private WeakReference<Handler> handlerRef;
    private NsdManager nsdManager = null;
    private NsdManager.ResolveListener resolveListener;
    /**
     * Created on the thread that builds the service. It only posts stopBrowsingTask, which ends
     * discovery after DISCOVERY_TIMEOUT.
     */
    private Handler handler = new Handler();
    private NsdManager.DiscoveryListener discoveryListener;

    private Runnable stopBrowsingTask = new Runnable() {
        public void run() {
            stopBrowsing();
        }
    };


    /**
     * How long gateway discovery runs, in milliseconds: startBrowsing stops it 3000 ms (3 s) after
     * it starts.
     */
    public static final int DISCOVERY_TIMEOUT = 3000;

    @Override
    public IBinder onBind(Intent intent) {

        // Reuse the existing client when the service is bound again, so state such as the pass
        // phrase and handler carries over.
        if (meshController == null) {
            meshController = new BleMeshClient(MeshService.this);
        }

        instance = this;

        // Discovery listeners are rebuilt on every bind. nsdManager and discoveryListener are null
        // until this runs, so startBrowsing must come after binding.
        restartNSDManager();

        return binder;
    }

    /**
     * Connect to bridge device.
     *
     * @param bridgeDevice - a {@link BluetoothDevice} to be used as the bridge device.
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void connectBridge(BluetoothDevice bridgeDevice) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.connect(bridgeDevice);
                break;
        }
    }

    /**
     * Passes the auto-connect parameters straight to the controller. Like the other Bluetooth-only
     * calls, it throws under CLOUD or NONE.
     */
    public void autoConnect(int autoid, long activeTime, long inactiveTime, int countAutoConnect) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.autoConnect(autoid, activeTime, inactiveTime, countAutoConnect);
                break;
        }
    }

    /**
     * Disconnect from bridge device.
     */
    public void disconnectBridge() {
        // Every bearer disconnects the same way, so this method never throws
        // IllegalStateException.
        switch (activeBearer) {
            case CLOUD:
            case NONE:
            case BLUETOOTH:
                meshController.disconnect();
                break;
        }
    }

    /**
     * Disconnect the bridge with the given Bluetooth address.
     *
     * @param bridgeAddress - the bridge's Bluetooth address.
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void disconnectBridge(String bridgeAddress) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.disconnect(bridgeAddress);
                break;
        }
    }

    /**
     * Either stops or starts the service listening to mesh messages.
     *
     * @param notifications {@code true} if frames notified by the bridge are taken in
     * @param scanning      {@code true} if mesh adverts seen by the scan are taken in
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */

    public void setMeshListeningMode(boolean notifications, boolean scanning) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.enableNotificationsAndScanning(notifications, scanning);
                break;
        }
    }

    /**
     * Sets the handler for the service
     *
     * @param handler the {@link Handler} to be used
     */
    public void setHandler(Handler handler) {
        // meshController must exist here, meaning this is only valid after onBind. Otherwise it
        // throws NullPointerException before handlerRef is set.
        meshController.setHandler(handler);
        handlerRef = new WeakReference<Handler>(handler);
    }

    /**
     * Sets the scan callback for the service
     *
     * @param scanCallback the {@link LeScanCallback} to be used
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setLeScanCallback(LeScanCallback scanCallback) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setScanCallback(scanCallback);
                break;
        }
    }

    /**
     * Processes a mesh advert from a scan record.
     *
     * @param device     the {@link BluetoothDevice} that has been scanned.
     * @param scanRecord the scan record associated with the device.
     * @param rssi       The RSSI for the device.
     * @return {@code true} if the record was parsed successfully or {@code false} if it has failed.
     */

    public boolean processMeshAdvert(BluetoothDevice device, byte[] scanRecord, int rssi) {
        boolean result = false;

        // Parsing is attempted under every bearer, so the bearer never makes this method throw. It
        // returns false for a record that is not a mesh advert.
        switch (activeBearer) {
            case BLUETOOTH:
            case CLOUD:
            case NONE:
                result = meshController.parseScanRecord(device, scanRecord, rssi);
                break;
        }
        return result;
    }

    /**
     * Enable/disable continuous scanning.
     *
     * @param enable true to enable scanning false to disable
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setContinuousLeScanEnabled(boolean enable) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setScanEnabled(enable);
                break;
        }
    }

    /**
     * Sets whether device discovery filtering is enabled.
     */
    public void setDeviceDiscoveryFilterEnabled(boolean enabled) {
        // Allowed under every bearer, unlike most of the other setters.
        switch (activeBearer) {
            case BLUETOOTH:
            case CLOUD:
            case NONE:
                meshController.setDiscoveryReportsEnabled(enabled);
                break;
        }
    }

    /**
     * Provide the service with the network pass phrase.
     *
     * @param passPhrase the passPhrase used to setup the network
     */
    public void setNetworkPassPhrase(String passPhrase) {

        // Set the pass phrase before deriving meshId, which validateRestParams requires to be
        // non-null for REST calls.
        meshController.setPassPhrase(passPhrase);
        // Calculate the mesh id used for the gateway
        meshId = NetKeyUuidGenerator.deriveNetKeyUuid();
    }

    /**
     * Attract attention of a mesh device before association.
     *
     * @param device     the mesh device.
     * @param attractAttention whether attention is enabled.
     * @param durationMs the duration (in milliseconds).
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setAttentionPreAssociation(int device, boolean attractAttention, int durationMs) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setAttentionPreAssociation(device, attractAttention, durationMs);
                break;
        }
    }

    /**
     * Associate a mesh node with a network via a bridge node
     *
     * @param uuidhash          the uuidHash for a Mesh Node.
     * @param authorisationCode the device's authorisation code (from its short code).
     * @param useAuthorisation  whether the authorisation code is used.
     * @param newDeviceId       the device id given to the node.
     * @return the transaction handle
     */
    public int associateDevice(int uuidhash, long authorisationCode, boolean useAuthorisation, int newDeviceId) {
        int result = 0;
        // Association is passed to the controller under every bearer, and the returned transaction
        // handle is passed back to the caller.
        switch (activeBearer) {
            case CLOUD:
            case NONE:
            case BLUETOOTH:
                result = meshController.associate(uuidhash, authorisationCode, useAuthorisation, newDeviceId);
                break;
        }

        return result;
    }

    /**
     * Cancels the transaction with the given handle.
     *
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void cancelTransaction(int handle) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.cancelTransaction(handle);
                break;
        }
    }

    /**
     * Kills the transaction with the given handle.
     *
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void killTransaction(int handle) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.killTransaction(handle);
                break;
        }
    }

    /**
     * Set the resend interval for this controller instance.
     *
     * @param timeoutMs the resend interval in milliseconds
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setResendInterval(long timeoutMs) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setTimeout(timeoutMs);
                break;
        }
    }

    /**
     * Sets the mesh ID of the phone.
     *
     * @param deviceId an integer mesh ID of the phone
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setControllerAddress(int deviceId) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setDeviceId(deviceId);
                break;
        }
    }

    /**
     * Gets the mesh ID of the phone
     *
     * @return Id an integer mesh ID of the phone
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public int getControllerAddress() {
        int deviceId = 0;
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                deviceId = meshController.getDeviceId();
                break;
        }
        return deviceId;
    }

    /**
     * Set the retry count for this controller instance.
     *
     * @param retryCount the number times to retry or 0 to not retry
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setRetryCount(int retryCount) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setRetries(retryCount);
                break;
        }
    }

    /**
     * Sets the TTL (time to live) for this controller instance.
     *
     * @param ttl 0-255
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public void setTTL(byte ttl) {
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                meshController.setTtl(ttl & 0xff);
                break;
        }
    }

    /**
     * Gets the TTL (time to live) for this controller instance.
     *
     * @return TTL 0-255
     * @exception IllegalStateException if the active bearer is not {@link Bearer#BLUETOOTH}
     */
    public byte getTTL() {
        byte result = 0;
        switch (activeBearer) {
            case CLOUD:
            case NONE:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                // Mask to the low 8 bits before narrowing. For example, a controller value of
                // 0x1FF becomes the byte 0xFF, which callers read as 255 once they mask it again.
                result = (byte) (0xff & meshController.getTtl());
                break;
        }

        return result;
    }

    /**
     * Convert a UUID to an integer uuidHash
     *
     * @param uuid the device UUID
     * @return an int used to identify uuidHash
     */
    static public int getDeviceHashFromUuid(UUID uuid) {
        return BleMeshClient.uuidHash31(uuid);
    }

    /**
     * Convert a shortCode string to an integer uuidHash
     *
     * @param shortCode the device's short code
     * @return an int used to identify uuidHash
     */
    static public int getDeviceHashFromShortCode(String shortCode) {
        return BleMeshClient.shortCodeToUuidHash(shortCode);
    }

    /**
     * Creates an authorization code.
     *
     * @param shortcode   The shortcode received from a new device
     * @return            The authorisation code
     */
    static public long getAuthorizationCode(String shortcode) {
        return BleMeshClient.shortCodeToKey(shortcode);
    }

    /**
     * Enable the use of the REST API.
     */
    public void setRestBearerEnabled(String tenant, String site) {
        // Fails with IllegalStateException before anything changes if setRestParams has not
        // supplied all five gateway settings. The bearer stays as it was in that case.
        checkGatewaySettings();

        // A null tenant or site keeps the value already stored instead of clearing it.
        if (tenant != null) {
            tenantId = tenant;
        }
        if (site != null) {
            siteId = site;
        }

        activeBearer = Bearer.CLOUD;
    }

    /**
     * Set the GW settings prior to calling {@link #setRestBearerEnabled(String, String)}
     */
    public void setRestParams(MeshService.ServerComponent serverComponent,
                          String host, String port, String basePath, String uriScheme) {
        this.serverComponent = serverComponent;
        this.host = host;
        this.port = port;
        this.basePath = basePath;
        this.uriScheme = uriScheme;

        // Maps this enum to Config.ServerComponent by ordinal. The two enums must therefore list
        // their constants in the same order, with CNC at 0 and CONFIG at 1. A null serverComponent
        // throws NullPointerException here, after the fields have already been assigned.
        Config.
                setServerInfo(Config.ServerComponent.values()[this.serverComponent.ordinal()],
                        this.uriScheme,
                        this.host, this.port,
                        this.basePath);
    }

    private void checkGatewaySettings() {
        // Collects the name of every missing setting so that one exception can list them all, for
        // example "|host||port|".
        String errorMsg = "";

        if (serverComponent == null) errorMsg += "|ServerComponent|";
        if (host == null) errorMsg += "|host|";
        if (port == null) errorMsg += "|port|";
        if (basePath == null) errorMsg += "|base path|";
        if (uriScheme == null) errorMsg += "|uri scheme|";

        if (errorMsg.length() > 0) {
            throw new IllegalStateException("Gateway settings not configured: " + errorMsg);
        }
    }

    /**
     * Returns true only when all gateway settings plus the tenant and site IDs are set. The
     * IllegalStateException from checkGatewaySettings is caught and treated as false.
     */
    public boolean isRestConfigured() {
        boolean result = false;

        try {
            checkGatewaySettings();

            if (tenantId != null && siteId != null) result = true;

        } catch (IllegalStateException ex) {
            // gateway settings incomplete
        }

        return result;
    }

    /**
     * Enable the use of the Bluetooth bearer.
     */
    public void setBluetoothBearerEnabled() {
        activeBearer = Bearer.BLUETOOTH;
    }

    /**
     * Set the application code. The default is "com.calterex.csrmeshdemo2"
     * @param newApplicationCode The new value
     */
    public void setApplicationCode(String newApplicationCode) {
        applicationCode = newApplicationCode;
    }

    public void setTenantId(String newTenantId) {
        tenantId = newTenantId;
    }

    public void setSiteId(String newSiteId) {
        siteId = newSiteId;
    }

    public Bearer getActiveBearer() {
        return activeBearer;
    }

    public String getUriScheme() {
        return uriScheme;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    /**
     * Can return null once the weakly held handler has been collected. It throws
     * NullPointerException if setHandler was never called.
     */
    Handler getHandler() {
        return handlerRef.get();
    }

    /**
     * Posts message 228 for a cloud request that got no response, naming the message that the
     * response would have produced; ERRORCODE is added when the error carries a status code.
     */
    void postNoResponse(int meshRequestId, int expectedMessage, ErrorResponse error) {
        Bundle bundle = new Bundle();
        bundle.putInt("MESHREQUESTID", meshRequestId);
        bundle.putInt("EXPECTEDMESSAGE", expectedMessage);
        if (error != null && error.getStatusCode() != null)
            bundle.putInt("ERRORCODE", error.getStatusCode());
        Message msg = getHandler().obtainMessage(MeshConstants.MESSAGE_ERROR);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    static MeshService getInstance() {
        return instance;
    }

    /**
     * A wider check than checkGatewaySettings: it also requires the tenant, site, mesh ID and
     * application code. It throws IllegalArgumentException rather than IllegalStateException.
     */
    void validateRestParams() {
        String errorMsg = "";

        if (serverComponent == null) errorMsg += "|ServerComponent|";
        if (host == null) errorMsg += "|host|";
        if (port == null) errorMsg += "|port|";
        if (basePath == null) errorMsg += "|base path|";
        if (uriScheme == null) errorMsg += "|uri scheme|";
        if (tenantId == null) errorMsg += "|tenant id|";
        if (siteId == null) errorMsg += "|site id|";
        if (meshId == null) errorMsg += "|mesh id (generated from network key)|";
        if (applicationCode == null) errorMsg += "|application code|";

        if (errorMsg.length() > 0) {
            throw new IllegalArgumentException("REST parameters (" + errorMsg +
                                               ") not set correctly. Have you called to setRestParams method? ");
        }
    }

    public void startBrowsing() {
        // The browsing flag prevents a second discovery with the same listener and a second timed
        // stop being queued.
        if (!browsing){
            browsing = true;
            // Requires an earlier bind, because restartNSDManager creates both nsdManager and
            // discoveryListener.
            nsdManager.discoverServices("_csrmeshgw._tcp.",NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            handler.postDelayed(stopBrowsingTask,DISCOVERY_TIMEOUT);
        }
    }

    public void stopBrowsing(){
        // Only stops discovery this service started, which also makes the timed stop harmless
        // after a manual stop.
        if (browsing){
            browsing = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    /**
     * Replaces both listeners. A discovery still running with the old discoveryListener cannot be
     * stopped through the new one.
     */
    public void restartNSDManager(){

        Log.d("MeshService", "Restarting NSD Manager");

        nsdManager = (NsdManager) getApplicationContext().getSystemService(Context.NSD_SERVICE);

        resolveListener = new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e("MeshService", "Resolve failed " + errorCode);
                Log.e("MeshService", "service = " + serviceInfo);
            }


            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d("MeshService", "Resolve Succeeded. " + serviceInfo);

                // The gateway name, host and port are sent to the client handler as
                // MESSAGE_GATEWAY_SERVICE_DISCOVERED. If the handler reference is null, the
                // message has no target.
                Message msg = Message.obtain(handlerRef.get(),MeshConstants.MESSAGE_GATEWAY_SERVICE_DISCOVERED);
                Bundle data = new Bundle();
                data.putString(MeshConstants.EXTRA_GATEWAY_NAME, serviceInfo.getServiceName());
                data.putString(MeshConstants.EXTRA_GATEWAY_HOST, serviceInfo.getHost().getHostAddress());
                data.putString(MeshConstants.EXTRA_GATEWAY_PORT, String.valueOf(serviceInfo.getPort()));
                msg.setData(data);
                msg.sendToTarget();
            }
        };

        discoveryListener = new NsdManager.DiscoveryListener() {
            //  Called as soon as service discovery begins.
            @Override
            public void onDiscoveryStarted(String regType) {
                Log.d("MeshService", "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Log.d("MeshService", "Service found: " + service);
                // Each service found is resolved with its own listener that forwards to
                // resolveListener, so that onServiceResolved can report its host and port.
                nsdManager.resolveService(service,newResolveListener());
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Log.e("MeshService", "Service lost: " + service);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d("MeshService", "Discovery stopped: " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("MeshService", "Discovery failed: Error code: " + errorCode);
                // Called after a failed start; the listener is not registered, so only the
                // browsing state and the timed stop are cleared.
                browsing = false;
                handler.removeCallbacks(stopBrowsingTask);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("MeshService", "Discovery failed: Error code: " + errorCode);
                nsdManager.stopServiceDiscovery(this);
            }
        };
    }

    private NsdManager.ResolveListener newResolveListener() {
        final NsdManager.ResolveListener target = resolveListener;
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                target.onResolveFailed(serviceInfo, errorCode);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                target.onServiceResolved(serviceInfo);
            }
        };
    }

    /**
     * Binder giving clients access to the service.
     */
    public class LocalBinder extends Binder {
        public MeshService getService() {
            return MeshService.this;
        }
    }

    /**
     * Selects how the service reaches the mesh. Only BLUETOOTH allows the controller-specific
     * calls.
     */
    public enum Bearer {
        NONE,
        BLUETOOTH,
        CLOUD
    }
}
