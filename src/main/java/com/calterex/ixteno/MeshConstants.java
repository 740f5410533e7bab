package com.calterex.ixteno;

/**
 * Constants used by the mesh library (MeshService) and its clients
 */

public class MeshConstants {

    /**
     * Private so the class is never instantiated; it only groups constants that are read
     * statically.
     */
    private MeshConstants() {}

    /**
     * GATT connection to bridge has been established
     */
    public static final int MESSAGE_LE_CONNECTED = 1;
    /**
     * GATT connection to bridge has been lost.
     */
    public static final int MESSAGE_LE_DISCONNECTED = 2;
    /**
     * The GATT connection to the bridge has been disconnected.
     */
    public static final int MESSAGE_LE_DISCONNECT_COMPLETE = 3;
    /**
     * The bridge cannot be connected.
     */
    public static final int MESSAGE_BRIDGE_CONNECT_TIMEOUT = 5;
    /**
     * Bluetooth must be enabled: the local Bluetooth adapter is missing or switched off.
     */
    public static final int MESSAGE_REQUEST_BT = 4;
    /**
     * The transaction has timed out.
     */
    public static final int MESSAGE_TIMEOUT = 201;
    /**
     * Mesh device has responded with its assigned ID
     */
    public static final int MESSAGE_DEVICE_ID = 202;
    /**
     * Mesh devices reports the number of Group IDs it supports.
     */
    public static final int MESSAGE_GROUP_NUM_GROUPIDS = 203;
    /**
     * Mesh device reports a group ID that it supports.
     */
    public static final int MESSAGE_GROUP_MODEL_GROUPID = 204;
    /**
     * A device has updated the bearer state on a node.
     */
    public static final int MESSAGE_BEARER_STATE = 205;
    /**
     * Mesh device has reported its firmware version
     */
    public static final int MESSAGE_FIRMWARE_VERSION = 206;
    /**
     * Mesh device has reported its light state
     */
    public static final int MESSAGE_LIGHT_STATE = 207;
    /**
     * Mesh device has reported its power state
     */
    public static final int MESSAGE_POWER_STATE = 208;
    /**
     * Mesh device has reported its configuration information
     */
    public static final int MESSAGE_CONFIG_DEVICE_INFO = 209;
    /**
     * Mesh device has reported a response to a ping command
     */
    public static final int MESSAGE_PING_RESPONSE = 210;
    /**
     * The mesh device has reported its attention state
     */
    public static final int MESSAGE_ATTENTION_STATE = 211;
    /**
     * The send transaction has finished for the supplied handle
     */
    public static final int MESSAGE_DATA_SENT = 212;
    /**
     * Mesh device has sent a message back on the stream.
     */
    public static final int MESSAGE_RECEIVE_STREAM_DATA = 213;
    /**
     * Mesh device has sent a block of data.
     */
    public static final int MESSAGE_RECEIVE_BLOCK_DATA = 214;
    /**
     * The end of the stream data has been reached.
     */
    public static final int MESSAGE_RECEIVE_STREAM_DATA_END = 215;
    /**
     * Mesh device has reported its appearance values
     */
    public static final int MESSAGE_DEVICE_APPEARANCE = 100;
    /**
     * A new device has been discovered.
     */
    public static final int MESSAGE_DEVICE_DISCOVERED = 101;
    /**
     * Association with the mesh device has failed
     */
    public static final int MESSAGE_ASSOCIATION_FAILED = 103;
    /**
     * An invalid message
     */
    public static final int MESSAGE_INVALID = 0;
    /**
     * The mesh device is associating
     */
    public static final int MESSAGE_ASSOCIATING_DEVICE = 216;
    /**
     * The mesh device has been associated
     */
    public static final int MESSAGE_DEVICE_ASSOCIATED = 102;
    /**
     * Mesh device has reported a sensor value
     */
    public static final int MESSAGE_SENSOR_VALUE = 217;
    /**
     * Mesh device has reported its sensor types
     */
    public static final int MESSAGE_SENSOR_TYPES = 218;
    /**
     * The mesh device had responded to a sensor command
     */
    public static final int MESSAGE_SENSOR_STATE = 219;
    /**
     * Mesh device has reported its actuator types
     */
    public static final int MESSAGE_ACTUATOR_TYPES = 220;
    /**
     * The mesh device has responded to an actuator command
     */
    public static final int MESSAGE_ACTUATOR_VALUE_ACK = 221;

    /**
     * Mesh device has reported its battery state. Its value follows the 2xx block used for replies
     * from mesh devices, so a new code here must not reuse any existing number.
     */
    public static final int MESSAGE_BATTERY_STATE = 222;
    /**
     * The application has cancelled an association
     */
    public static final int MESSAGE_ASSOCIATION_CANCELLED = 223;
    /**
     * The pending transaction has been cancelled.
     */
    public static final int MESSAGE_TRANSACTION_CANCELLED = 224;
    /**
     * The pending transaction has not been cancelled.
     */
    public static final int MESSAGE_TRANSACTION_NOT_CANCELLED = 225;
    /**
     * A packet in the queue was not sent.
     */
    public static final int MESSAGE_PACKET_NOT_SENT = 226;
    /**
     * The mesh device has reported its parameters
     */
    public static final int MESSAGE_PARAMETERS = 227;
    /**
     * An error has been detected
     */
    public static final int MESSAGE_ERROR = 228;

    /**
     * The mesh device has acknowledged a firmware update
     */
    public static final int MESSAGE_FIRMWARE_UPDATE_ACKNOWLEDGED = 229;
    /**
     * Mesh device has reported its white state
     */
    public static final int MESSAGE_WHITE_STATE = 230;

    /**
     * A list of tenants.
     */
    public static final int MESSAGE_TENANT_RESULTS = 500;

    /**
     * A single tenant has been created.
     */
    public static final int MESSAGE_TENANT_CREATED = 501;

    /**
     * A single tenant has been received.
     */
    public static final int MESSAGE_TENANT_INFO = 502;

    /**
     * A tenant has been deleted.
     */
    public static final int MESSAGE_TENANT_DELETED = 503;

    /**
     * A tenant has been modified.
     */
    public static final int MESSAGE_TENANT_UPDATED = 504;

    /**
     * A list of sites for the specified tenant.
     */
    public static final int MESSAGE_SITE_RESULTS = 505;

    /**
     * A single site has been created.
     */
    public static final int MESSAGE_SITE_CREATED = 506;

    /**
     * A single site has been received.
     */
    public static final int MESSAGE_SITE_INFO = 507;

    /**
     * A site has been deleted.
     */
    public static final int MESSAGE_SITE_DELETED = 508;

    /**
     * A site has been modified.
     */
    public static final int MESSAGE_SITE_UPDATED = 509;

    /**
     * A zeroconf gateway service has been discovered.
     */
    public static final int MESSAGE_GATEWAY_SERVICE_DISCOVERED = 510;

    /**
     * Gateway discovery failed and may need restarting.
     */
    public static final int MESSAGE_GATEWAY_DISCOVERY_FAILED = 511;

    /**
     * Gateway profile information
     */
    public static final int MESSAGE_GATEWAY_PROFILE = 512;

    /**
     * Gateway delete network
     */
    public static final int MESSAGE_GATEWAY_REMOVE_NETWORK = 513;

    /**
     * Invalid value marker.
     */
    public static final int INVALID_VALUE = -1;

    /**
     * The type of device
     */
    public static final String EXTRA_DEVICE_INFO_TYPE = "DEVICEINFO";
    /**
     * A progress message.
     */
    public static final String EXTRA_PROGRESS_MESSAGE = "PROGRESSMESSAGE";
    /**
     * Whether the auth code is known.
     */
    public static final String EXTRA_AUTH_CODE_KNOWN = "AUTHCODEKNOWN";
    /**
     * An error code returned from the mesh library
     */
    public static final String EXTRA_ERROR_CODE = "ERRORCODE";
    /**
     * An integer containing the maximum number of Group IDs which the device supports.
     */
    public static final String EXTRA_NUM_GROUP_IDS = "NUMGROUPIDS";
    /**
     * The group ID that a device has just reported.
     */
    public static final String EXTRA_GROUP_ID = "GROUPID";
    /**
     * The group index.
     */
    public static final String EXTRA_GROUP_INDEX = "GROUPINDEX";
    /**
     * A server component used by the gateway
     */
    public static final String EXTRA_SERVER_COMPONENT = "SERVERCOMP";
    /**
     * For device state messages, indicates a new device ID
     */
    public static final String EXTRA_NEW_DEVICE_ID = "NEWDEVICEID";
    /**
     * For device state messages, indicates a device address
     */
    public static final String EXTRA_DEVICE_ADDRESS = "DEVICEADDRESS";
    /**
     * For device state messages, indicates a power state
     */
    public static final String EXTRA_POWER_STATE = "POWERSTATE";

    /**
     * For device state messages, indicates light color with support for Alpha, Red, Green, Blue
     */
    public static final String EXTRA_COLOR_ARGB = "COLORARGB";
    /**
     * For device state messages, indicates sensor type 1 reported by a device
     */
    public static final String EXTRA_SENSOR_TYPE1 = "SENSORTYPE1";
    /**
     * For device state messages, indicates sensor value 1 reported by a device
     */
    public static final String EXTRA_SENSOR_VALUE1 = "SENSORVALUE1";
    /**
     * For device state messages, indicates sensor type 2 reported by a device
     */
    public static final String EXTRA_SENSOR_TYPE2 = "SENSORTYPE2";
    /**
     * For device state messages, indicates sensor value 2 reported by a device
     */
    public static final String EXTRA_SENSOR_VALUE2 = "SENSORVALUE2";
    /**
     * For device state messages, indicates an encoded array sensor types supported by the device
     */
    public static final String EXTRA_SENSOR_TYPES = "SENSORTYPES";
    /**
     * Version information of firmware in mesh device.
     */
    public static final String EXTRA_VERSION_INFORMATION = "VERSIONINFORMATION";
    /**
     * Progress information.
     */
    public static final String EXTRA_PROGRESS_INFORMATION = "PROGRESSINFO";
    /**
     * PID information of the mesh device.
     */
    public static final String EXTRA_PID_INFORMATION = "PIDINFORMATION";
    /**
     * Model number transmitted by device
     */
    public static final String EXTRA_MODEL_NO = "MODELNO";
    /**
     * Major firmware version of device
     */
    public static final String EXTRA_VERSION_MAJOR = "FWVERMAJ";
    /**
     * Minor firmware version of device
     */
    public static final String EXTRA_VERSION_MINOR = "FWVERMIN";
    /**
     * The authentication code for a mesh device.
     */
    public static final String EXTRA_AUTH_CODE = "AUTHCODE";
    /**
     * VID information of the mesh device.
     */
    public static final String EXTRA_VID_INFORMATION = "VIDINFORMATION";
    /**
     * A mesh device ID.
     */
    public static final String EXTRA_DEVICE_ID = "DEVICEID";

    /**
     * An acknowledged state.
     */
    public static final String EXTRA_ACKNOWLEDGED = "ACKNOWLEDGED";

    /**
     * For {@code deviceState} broadcasts, the object holding the yielded state data.
     */
    public static final String EXTRA_DEVICE_INFORMATION = "DEVICEINFORMATION";

    /**
     * For white level state broadcasts
     */
    public static final String EXTRA_WHITE_LEVEL = "WHITELEVEL";

    /**
     * The RSSI of a ping at the responding device.
     */
    public static final String EXTRA_PING_RSSI_AT_RX = "PINGRSSI";
    /**
     * The ttl of the ping at the responding device.
     */
    public static final String EXTRA_PING_TTL_AT_RX = "PINGTTL";
    /**
     * The ttl of the ping response.
     */
    public static final String EXTRA_PING_RSP_TTL = "PINGRSP";
    /**
     * The data returned in a ping response.
     */
    public static final String EXTRA_PING_DATA = "PINGAB";
    /**
     * Bluetooth signal strength of device. The value is the RSSI indicator in dBm.
     */
    public static final String EXTRA_RSSI = "RSSI";
    /**
     * The time to live value.
     */
    public static final String EXTRA_TTL = "TTL";
    /**
     * The gateway host URL.
     */
    public static final String EXTRA_GATEWAY_HOST = "GWHOST";
    /**
     * The port that the gateway is on.
     */
    public static final String EXTRA_GATEWAY_PORT = "GWPORT";
    /**
     * The url scheme used by the gateway HTTP api.
     */
    public static final String EXTRA_GATEWAY_URI_SCHEME = "GWURISCHEME";
    /**
     * The base path for the gateway HTTP api.
     */
    public static final String EXTRA_GATEWAY_BASE_PATH = "GWBPATH";
    /**
     * The name of the gateway.
     */
    public static final String EXTRA_GATEWAY_NAME = "GWNAME";
    /**
     * The UUID of the gateway.
     */
    public static final String EXTRA_GATEWAY_UUID = "GWUUID";
    /**
     * The data byte array.
     */
    public static final String EXTRA_DATA = "DATA";
    /**
     * The length of the data.
     */
    public static final String EXTRA_DATA_LENGTH = "DATALENGTH";
    /**
     * The data sequence number.
     */
    public static final String EXTRA_DATA_SQN = "DATASQN";
    /**
     * The boolean value of the bridge promiscuous flag.
     */
    public static final String EXTRA_PROMISCUOUS = "PROMISCUOUS";
    /**
     * The level value.
     */
    public static final String EXTRA_LEVEL = "LEVEL";
    /**
     * The color temperature value.
     */
    public static final String EXTRA_COLOR_TEMP = "COLORTEMP";
    /**
     * The boolean value of the a feature's enabled state.
     */
    public static final String EXTRA_ENABLED = "ENABLED";
    /**
     * The transmit duration.
     */
    public static final String EXTRA_TX_DURATION = "TXDURATION";
    /**
     * The interval at which a device sends out advertisements.
     */
    public static final String EXTRA_TX_INTERVAL = "TXINTERVAL";
    /**
     * The RX duty cycle of the device
     */
    public static final String EXTRA_RX_DUTY_CYCLE = "RXDUTYCYCLE";
    /**
     * The power output from a devices advertising radio.
     */
    public static final String EXTRA_TX_POWER = "TXPOWER";
    /**
     * The appearance property of a device.
     */
    public static final String EXTRA_APPEARANCE = "APPEARANCE";
    /**
     * What a device supports.
     */
    public static final String EXTRA_SUPPORTS = "SUPPORTS";
    /**
     * The red color value
     */
    public static final String EXTRA_R = "RED";
    /**
     * The green color value
     */
    public static final String EXTRA_G = "GREEN";
    /**
     * The blue color value
     */
    public static final String EXTRA_B = "BLUE";
    /**
     * The short name
     */
    public static final String EXTRA_SHORTNAME = "SHORTNAME";
    /**
     * The interval with which to repeat a repeating command
     */
    public static final String EXTRA_REPEAT_INTERVAL = "REPEAT_INTERVAL";
    /**
     * The message handle associated with a given sent message.
     */
    public static final String EXTRA_MESH_REQUEST_ID = "MESHREQUESTID";
    /**
     * The state of the bearer enabled
     */
    public static final String EXTRA_BEARER_ENABLED = "BEARERENABLED";
    /**
     * The state of the relay enabled
     */
    public static final String EXTRA_RELAY_ENABLED = "RELAYENABLED";

    /**
     * The attract attention boolean
     */
    public static final String EXTRA_ATTRACT_ATTENTION = "ATTRACTATT";

    /**
     * Duration of state
     */
    public static final String EXTRA_DURATION = "DURATION";

    /**
     * Key for the battery level carried with MESSAGE_BATTERY_STATE.
     */
    public static final String EXTRA_BATTERY_LEVEL = "BATTERYLEVEL";
    /**
     * Key for the battery state carried with MESSAGE_BATTERY_STATE.
     */
    public static final String EXTRA_BATTERY_STATE = "BATTERYSTATE";

    /**
     * Indicates uuid
     */
    public static final String EXTRA_UUID = "UUID";

    /**
     * Indicates uuid hash
     */
    public static final String EXTRA_UUIDHASH_31 = "UUIDHASH31";

    /**
     * Key for the 64-bit form of the UUID hash, alongside EXTRA_UUIDHASH_31 for the 31-bit form.
     */
    public static final String EXTRA_UUIDHASH_64 = "UUIDHASH64";
    /**
     * Indicates model instance
     */
    public static final String EXTRA_MODEL_INSTANCE = "MODELINSTANCE";
    /**
     * For {@code readTenants} broadcasts, the array object holding result tenants.
     */
    public static final String EXTRA_TENANT_LIST = "TENANTLIST";

    /**
     * For {@code getTenant, createTenant, updateTenant} broadcasts, the object holding the tenant.
     */
    public static final String EXTRA_TENANT = "TENANTOBJECT";

    /**
     * Key for the ID of a tenant in tenant broadcasts.
     */
    public static final String EXTRA_TENANT_ID = "TENANTID";

    /**
     * Key for the name of a tenant in tenant broadcasts.
     */
    public static final String EXTRA_TENANT_NAME = "TENANTNAME";
    /**
     * For {@code getTenant, createTenant, updateTenant} broadcasts, the object holding the tenant state.
     */
    public static final String EXTRA_TENANT_STATE = "TENANTSTATE";
    /**
     * For {@code sitesForTenant} broadcasts, the array object holding result sites.
     */
    public static final String EXTRA_SITE_LIST = "SITELIST";
    /**
     * For {@code getSite, createSite, updateSite} broadcasts, the object holding the site.
     */
    public static final String EXTRA_SITE = "SITEOBJECT";

    /**
     * Key for the ID of a site in site broadcasts.
     */
    public static final String EXTRA_SITE_ID = "SITEID";
    /**
     * For {@code getSite, createSite, updateSite} broadcasts, the object holding the site state.
     */
    public static final String EXTRA_SITE_STATE = "SITESTATE";

    /**
     * Key for the name of a site in site broadcasts.
     */
    public static final String EXTRA_SITE_NAME = "SITENAME";
    /**
     * A sensor type.
     */
    public static final String EXTRA_SENSOR_TYPE = "SENSORTYPE";
    /**
     * Whether the request can be cancelled
     */
    public static final String EXTRA_CAN_BE_CANCELLED = "CANCELLABLE";

    /**
     * An integer value that provides more information about request for cloud based operations.
     */

    public static final String EXTRA_CLOUD_STATUS_CODE = "CLOUDSTATUSCODE";

    /**
     * An integer value that provides expected message information about request for cloud based operations.
     */

    public static final String EXTRA_EXPECTED_MESSAGE = "EXPECTEDMESSAGE";
    /**
     * Used to list results from paginated response
     */
    public static final String EXTRA_PAGE_NO = "PAGENO";
    /**
     * Key for the number of results per page, used together with EXTRA_PAGE_NO.
     */
    public static final String EXTRA_PAGE_SIZE = "PAGESIZE";
    /**
     * The decay value
     */
    public static final String EXTRA_DECAY = "DECAY";
    /**
     * The sustain value
     */
    public static final String EXTRA_SUSTAIN = "SUSTAIN";
    /**
     * The maximum number of results returned by the gateway
     */
    public static final String EXTRA_MAX_RESULTS = "MAXRESULTS";
    /**
     * Search parameters
     */
    public static final String EXTRA_SEARCH_PATTERN = "SEARCHPATTERN";
    /**
     * Key for the kind of query sent with a gateway search.
     */
    public static final String EXTRA_QUERY_TYPE = "QUERYTYPE";
    /**
     * the number of network connections available on a bridge
     */
    public static final String EXTRA_NUM_CONNECTIONS = "NUMCONNECTIONS";
    /**
     * The status of the gateway
     */
    public static final String EXTRA_GATEWAY_STATUS = "GWSTATUS";
    /**
     * The minimum resend interval (in milliseconds)
     */
    public static final int MIN_RESEND_INTERVAL_TIME_MS = 100;

    /**
     * The maximum resend interval (in milliseconds)
     */
    public static final int MAX_RESEND_INTERVAL_TIME_MS = 60000;

    /**
     * Highest TTL accepted; it fits an unsigned byte, which is why MeshService.getTTL masks the
     * value with 0xff.
     */
    public static final int MAX_TTL = 0xff;

    /**
     * Lowest TTL accepted.
     */
    public static final int MIN_TTL = 0;

    /**
     * Highest retry count accepted.
     */
    public static final int MAX_RETRIES = 100;

    /**
     * Lowest retry count; 0 means the controller does not retry.
     */
    public static final int MIN_RETRIES = 0;
    /**
     * The lowest device ID that can be assigned.
     */
    public static final int MIN_ASSIGNABLE_DEVICE_ID = 1;
    /**
     * The maximum 16 bit number.
     */
    public static final int MAX_DEVICE_ID = 0xffff;
    /**
     * The lowest permissible device ID.
     */
    public static final int MIN_DEVICE_ID = 0;

    /**
     * The maximum number of bridge connections.
     */
    public static final int MAX_BRIDGE_CONNECTIONS = 3;
}
