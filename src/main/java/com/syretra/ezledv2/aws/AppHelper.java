package com.syretra.ezledv2.aws;

import android.content.Context;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.util.Preferences;

/**
 * Sign-in state of the process (user pool, user, session, device), the values the screens hand to
 * the cloud managers, and the cloud settings, read from the app's preferences.
 */
public class AppHelper {

    /** Settings: preference keys; with no value set, the defaults below (AWS) hold. */
    public static final String IDENTITY_POOL_ID = "AWS_IDENTITY_POOL_ID";
    public static final String LOGIN_KEY = "AWS_LOGIN_KEY";
    public static final String USER_POOL_ID = "AWS_USER_POOL_ID";
    public static final String APP_CLIENT_ID = "AWS_APP_CLIENT_ID";
    public static final String APP_CLIENT_SECRET = "AWS_APP_CLIENT_SECRET";
    public static final String AUTH_FLOW = "AWS_AUTH_FLOW";
    public static final String DYNAMODB_ENDPOINT = "AWS_DYNAMODB_ENDPOINT";
    public static final String COGNITO_IDENTITY_ENDPOINT = "AWS_COGNITO_IDENTITY_ENDPOINT";
    public static final String COGNITO_IDP_ENDPOINT = "AWS_COGNITO_IDP_ENDPOINT";

    /**
     * The region of the user pool client; a COGNITO_IDP_ENDPOINT setting overrides its endpoint.
     */
    public static final Regions REGION = Regions.AP_NORTHEAST_2;

    private static CognitoUserPool userPool;
    /**
     * These are written from sign-in callbacks and screens and read on other threads. Each field
     * is read on its own; no lock ties them together.
     */
    private static volatile String currUser;
    private static volatile CognitoUserSession currSession;
    private static volatile CognitoDevice newDevice;
    private static volatile boolean dynamoDBFlag;
    private static volatile String nowAvtivity;

    private static volatile String macAddr;
    private static volatile String devicePassword;
    private static volatile String deviceHash;
    private static volatile String deviceId;

    public static String getSetting(Context context, String key, String defaultValue) {
        // Only a missing value falls back to the default; any stored value is returned as it is.
        String value = Preferences.getString(context, key);
        return value == null ? defaultValue : value;
    }

    /** Points the client at the endpoint the setting names, if any; call it after setRegion. */
    public static void setEndpoint(Context context, AmazonWebServiceClient client, String key) {
        String endpoint = getSetting(context, key, null);
        if (endpoint != null) {
            // setRegion resets a client's endpoint to the region's own, so a setRegion after this
            // call would undo it.
            client.setEndpoint(endpoint);
        }
    }

    /** The identity pool's credentials provider, on an identity client that carries the endpoint setting. */
    public static CognitoCachingCredentialsProvider newCredentialsProvider(Context context, String poolId, Regions region) {
        // The IDENTITY_POOL_ID setting wins over the poolId passed in.
        poolId = getSetting(context, IDENTITY_POOL_ID, poolId);
        if (getSetting(context, COGNITO_IDENTITY_ENDPOINT, null) == null) {
            // With no endpoint setting, the provider builds its own identity client for the
            // region.
            return new CognitoCachingCredentialsProvider(context, poolId, region);
        }
        AmazonCognitoIdentityClient identityClient
                = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
        identityClient.setRegion(Region.getRegion(region));
        setEndpoint(context, identityClient, COGNITO_IDENTITY_ENDPOINT);
        // The provider is built on the given identity client, so its identity calls go to the
        // configured endpoint.
        return new CognitoCachingCredentialsProvider(context, null, poolId, null, null, identityClient, null);
    }

    /** The user pool, built when first asked for, on a client whose endpoint is a setting. */
    public static synchronized CognitoUserPool getPool() {
        if (userPool == null) {
            // The application context is used, so the pool does not hold on to any screen.
            Context context = AppApplication.getInstance();
            AmazonCognitoIdentityProviderClient client
                    = new AmazonCognitoIdentityProviderClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            client.setRegion(Region.getRegion(REGION));
            setEndpoint(context, client, COGNITO_IDP_ENDPOINT);
            // The settings are read only when the pool is first built; later changes to them do
            // not reach this pool.
            userPool = new CognitoUserPool(context, getSetting(context, USER_POOL_ID, "YOUR_USER_POOL_ID"),
                    getSetting(context, APP_CLIENT_ID, "YOUR_APP_CLIENT_ID"),
                    getSetting(context, APP_CLIENT_SECRET, null), client);
        }
        return userPool;
    }

    public static String getCurrUser() {
        return currUser;
    }

    public static void setUser(String user) {
        currUser = user;
    }

    public static CognitoUserSession getCurrSession() {
        return currSession;
    }

    public static void setCurrSession(CognitoUserSession session) {
        currSession = session;
    }

    /** The device that the last sign-in reported; null when device tracking is off. */
    public static void newDevice(CognitoDevice device) {
        newDevice = device;
    }

    /** The signed-in user's details as the session's ID token holds them; null before sign-in. */
    public static CognitoIdToken getUserDetails() {
        // The session is read once into a local, so a concurrent setCurrSession cannot change it
        // between the null check and getIdToken.
        CognitoUserSession session = currSession;
        return session == null ? null : session.getIdToken();
    }

    public static void setDynamoDBFlag(boolean flag) {
        dynamoDBFlag = flag;
    }

    /** The name of the screen in front, as its own string (callers compare it with == or equals). */
    public static String getNowAvtivity() {
        return nowAvtivity;
    }

    public static void setNowAvtivity(String activity) {
        nowAvtivity = activity;
    }

    public static String getMacAddr() {
        return macAddr;
    }

    public static void setMacAddr(String mac) {
        macAddr = mac;
    }

    public static String getDevicePassword() {
        return devicePassword;
    }

    public static void setDevicePassword(String password) {
        devicePassword = password;
    }

    public static String getDeviceHash() {
        return deviceHash;
    }

    public static void setDeviceHash(String hash) {
        deviceHash = hash;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }
}
