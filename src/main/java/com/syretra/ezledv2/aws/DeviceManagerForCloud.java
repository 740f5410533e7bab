/*
 * Synchronises the signed-in user's lighting configuration with a DynamoDB table through a single
 * shared instance. deviceInfoSync runs on a background thread. It signs in to a Cognito identity
 * pool with the user pool ID token, builds a DynamoDB client and mapper, and looks up the user's
 * record by user name. Comparing the stored last-update string with the local one, it restores the
 * server configuration into the DeviceStore, leaves both sides alone, or uploads the local
 * configuration; with no record it creates one. Results reach the caller only through
 * CloudCallback, and an expired login starts a background session refresh handled by
 * authenticationHandler.
 */
package com.syretra.ezledv2.aws;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.dynamodbv2.document.Search;
import com.amazonaws.mobileconnectors.dynamodbv2.document.Table;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBSaveExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.syretra.ezledv2.AppApplication;
import com.syretra.ezledv2.DeviceControllerImpl;
import com.syretra.ezledv2.DeviceStore;
import com.syretra.ezledv2.aws.dynamodb.EzLEDDO;
import com.syretra.ezledv2.entities.Setting;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceManagerForCloud {
    /**
     * Created by the first newInstance call and never replaced; getInstance returns null until
     * then.
     */
    private static DeviceManagerForCloud instance;

    /**
     * Must be the AppApplication object, because the sync thread and createUserConfig cast it to
     * reach the device controller.
     */
    private Context context = null;
    private boolean tokenfalg = true;
    String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Region for both the identity credentials provider and the DynamoDB client.
     */
    Regions COGNITO_REGION = Regions.AP_NORTHEAST_2;
    /**
     * Used by the document-API calls, which are the identity query and putItem in
     * createUserConfig; the mapper-based read and save do not use this field.
     */
    String DYNAMODB_TABLE = "ezledv-mobilehub-332884066-ezLED_V2";

    private DeviceManagerForCloud(Context context) {
        Debug.log("");
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static DeviceManagerForCloud newInstance(Context context) {
        Debug.log("");
        if (instance == null)
            instance = new DeviceManagerForCloud(context);
        return instance;
    }

    public static DeviceManagerForCloud getInstance() {
        return instance;
    }

    /**
     * Returns at once; the sync and every callback run on a new thread, not the caller's.
     */
    public void deviceInfoSync(final CloudCallback callback) {
        Debug.log("");

        // The flag is cleared here and set again at the end of this method, right after start(),
        // while the sync may still be running.
        AppHelper.setDynamoDBFlag(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppHelper.getUserDetails();

                String currUser = AppHelper.getCurrUser();
                final CognitoUserSession currSession = AppHelper.getCurrSession();

                // Without a signed-in user the thread ends here and no callback is called.
                if (currUser == null) {
                    Debug.log("로그인 안됨.");
                    return;
                }

                try {
                    Debug.log("로그인 되어 있음 : " + currUser);

                    CognitoCachingCredentialsProvider credentialsProvider = AppHelper.newCredentialsProvider(context, COGNITO_POOL_ID, COGNITO_REGION);

                    // The third argument is the fallback provider name used when no login key
                    // setting is stored.
                    final String loginKey = AppHelper.getSetting(context, AppHelper.LOGIN_KEY, "cognito-idp.ap-northeast-2.amazonaws.com/YOUR_USER_POOL_ID");

                    String token = currSession.getIdToken().getJWTToken();

                    Debug.log("loginKey : " + loginKey);
                    Debug.log("token : ****");
                    // Cognito federated identities take a map from provider name to ID token,
                    // which links the identity-pool identity to the signed-in user.
                    Map<String, String> logins = new HashMap<String, String>();
                    logins.put(loginKey, token);

                    credentialsProvider.setLogins(logins);
                    // Fetching credentials now, before any table access, makes a rejected or
                    // expired token raise NotAuthorizedException inside this try, and fills the
                    // cached identity ID read below.
                    credentialsProvider.getCredentials();

                    ClientConfiguration clientConfiguration = new ClientConfiguration();

                    AmazonDynamoDBClient amazonDynamoDBClient
                            = new AmazonDynamoDBClient(credentialsProvider, clientConfiguration);

                    amazonDynamoDBClient.setRegion(Region.getRegion (COGNITO_REGION));
                    // The endpoint is applied after the region, so the AppHelper setting decides
                    // the final address.
                    AppHelper.setEndpoint(context, amazonDynamoDBClient, AppHelper.DYNAMODB_ENDPOINT);

                    final DynamoDBMapper mapper = new DynamoDBMapper(amazonDynamoDBClient);

                    Debug.log("=====");
                    Table table = Table.loadTable(amazonDynamoDBClient, DYNAMODB_TABLE);

                    // Both queries use the identity-pool ID as the key and their results are only
                    // logged; the record acted on is found by user name in getUserData.
                    final Primitive userId = new Primitive(credentialsProvider.getCachedIdentityId());
                    Search docItem_scan = table.query(userId);
                    List<Document> docList = docItem_scan.getAllResults();
                    Debug.log("@@@@@@@@@@ docList : " + docList.size());

                    final Primitive userId2 = new Primitive(credentialsProvider.getCachedIdentityId());
                    Search docItem_scan2 = table.query(userId2);
                    List<Document> docList2 = docItem_scan2.getAllResults();
                    Debug.log("@@@@@@@@@@ docList : " + docList2.size());

                    // Null when no item carries this user name, which leads to the create branch
                    // below.
                    EzLEDDO ezLed = getUserData(mapper, currUser);
                    if (ezLed != null) {
                        final String lastUpdate = Preferences.getString("CFG_LAST_UPDATE");
                        Debug.log("서버 : " + ezLed.getLastUpdate());
                        Debug.log("로컬 : " + lastUpdate);

                        // Throws ClassCastException if the context given to newInstance is not the
                        // application object.
                        AppApplication appAplication = (AppApplication) context;
                        DeviceControllerImpl controller = appAplication.getController();

                        {
                            // The three loops poll once a second with no upper bound, so the sync
                            // waits here until the controller's service, then its device store,
                            // then the store's settings exist.
                            while (true) {
                                if (controller.getService() == null) {
                                    Debug.log("Waiting .");
                                    Util.threadSleep(1000);
                                } else {
                                    break;
                                }
                            }
                        }

                        {
                            while (true) {
                                if (controller.getDeviceStore() == null) {
                                    Debug.log("Waiting ..");
                                    Util.threadSleep(1000);
                                } else {
                                    break;
                                }
                            }
                        }

                        final DeviceStore deviceStore = controller.getDeviceStore();

                        {
                            while (true) {
                                if (deviceStore.getSetting() == null) {
                                    Debug.log("Waiting ...");
                                    Util.threadSleep(1000);
                                } else {
                                    break;
                                }
                            }
                        }

                        // A missing local timestamp is treated as empty, which always selects the
                        // server branch below.
                        String localUpdate = "";
                        if( lastUpdate != null )
                            localUpdate = lastUpdate;

                        // Timestamps are compared as strings, which matches time order while both
                        // have the same yyyy-MM-dd HH:mm:ss.SS width. Trace: an empty local value
                        // takes this branch whatever the server holds; a null server value with a
                        // non-empty local one fails both tests and reaches the upload branch;
                        // equal strings give compareTo 0, so the next test, which after this one
                        // amounts to equality, matches.
                        if(localUpdate.trim().length() == 0 || (ezLed.getLastUpdate() != null && ezLed.getLastUpdate().compareTo(localUpdate) > 0)) {
                            Debug.log("서버가 최신");
                            // Local state changes only if the JSON was applied; on false nothing
                            // is stored, but onDataUpdated is still called below.
                            if(deviceStore.setConfigurationFromJson(ezLed.getConfig(),ezLed.getNetworkKey())){
                                Preferences.putString("MAIN_PASSWORD", ezLed.getNetworkKey());
                                deviceStore.getSetting().setNetworkKey(ezLed.getNetworkKey());
                                SharedPreferences mmPreferences = context.getSharedPreferences("MESH",0);
                                // Mode 0 is MODE_PRIVATE; without a saved ID the UKNOWN_ID
                                // constant is passed to restoreSettings.
                                int lastMeshId = mmPreferences.getInt("lastID", Setting.UKNOWN_ID);
                                controller.restoreSettings(lastMeshId);

                                // Recording the server's timestamp locally makes the next sync
                                // find both sides equal instead of restoring again.
                                Preferences.putString("CFG_LAST_UPDATE",ezLed.getLastUpdate());

                                Debug.log("데이타 복구 완료");
                            }
                        } else if (ezLed.getLastUpdate() != null && ezLed.getLastUpdate().compareTo(localUpdate) >= 0) {
                            Debug.log("서버와 동일");

                        } else {
                            // 업데이트 필요
                            Debug.log("로컬이 최신");
                                // The server record takes the local store's JSON and the local
                                // timestamp, and CFG_LAST_SERVER_UPDATE records what was uploaded.
                                ezLed.setConfig(deviceStore.getDataBaseAsJson());

                                ezLed.setLastUpdate(localUpdate);

                                Preferences.putString("CFG_LAST_SERVER_UPDATE", localUpdate);

                                // A conditional-check failure in this save escapes as
                                // AmazonClientException, so neither onSyncUpdate nor onDataUpdated
                                // is called.
                                updateUserConfig(mapper, currUser, ezLed);
                                callback.onSyncUpdate();
                        }
                    } else {
                        Debug.log("서버에 데이타 없음.");
                        // Create DB Data
                        createUserConfig(amazonDynamoDBClient, currUser);
                        // CFG_LAST_UPDATE is not written on this path, so if it was empty the next
                        // sync takes the server branch and restores the record just uploaded.
                        ezLed = getUserData(mapper, currUser);
                    }
                    // Reached after each branch above, including a failed restore; skipped when an
                    // exception is thrown.
                    callback.onDataUpdated();

                } catch (NotAuthorizedException n) {
                    // NotAuthorizedException is a subtype of AmazonClientException, so its catch
                    // has to come first to get this handling.
                    Debug.log("Mina - NotAuthorizedException");
                    // 토큰 만료시 재 로그인 요청

                    AppHelper.getPool().getUser(currUser).getSessionInBackground(authenticationHandler);
                    // onTokenupdate runs as soon as the refresh is requested, before
                    // authenticationHandler has received the new session.
                    callback.onTokenupdate(0);


                } catch (AmazonClientException eAmazonClientException) {
                    // Other client and service errors are only logged, and the caller gets no
                    // callback.
                    Debug.log("AmazonClientException : " + eAmazonClientException.getMessage());
                }

            }
        }).start();

        AppHelper.setDynamoDBFlag(true);
    }

    /**
     * Scans the whole table and applies the userId filter to what was read, so cost grows with
     * table size; with several matches only the first is returned, and with none the result is
     * null.
     */
    private EzLEDDO getUserData(final DynamoDBMapper mapper, String userId) {


        // The #userId and :userId placeholders are resolved from the two maps below.
        final String FilterExpression =
                        "#userId = :userId";

            Map<String, String> eanMap = new HashMap<>();
            eanMap.put("#userId", "userId");

            Map<String, AttributeValue> eavMap = new HashMap<>();
            eavMap.put(":userId", new AttributeValue().withS(userId));

            final DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                    .withFilterExpression(FilterExpression)
                    .withExpressionAttributeNames(eanMap)
                    .withExpressionAttributeValues(eavMap);
            PaginatedScanList<EzLEDDO> result = mapper.scan(EzLEDDO.class, scanExpression);

        EzLEDDO ezLed = null;


            if (result != null) {
                Iterator<EzLEDDO> resultsIterator = result.iterator();
                // Checking hasNext first keeps get(0) from running on an empty list, where it
                // would throw.
                if (resultsIterator.hasNext())
                    ezLed =  result.get(0);
                else
                    Debug.log("데이타 없음.");

            } else Debug.log("Scan results is NULL.");

        return ezLed;

    }

    /**
     * The mapper takes the item's key from ezLED itself.
     */
    public void updateUserConfig(final DynamoDBMapper mapper, final String userId, final EzLEDDO ezLED) {

        final Map<String, AttributeValue> attributeValues = new HashMap<>();
        attributeValues.put("userId", new AttributeValue().withS(userId));

        Map<String, ExpectedAttributeValue> expected = new HashMap<String, ExpectedAttributeValue>();
        // The EQ expectation makes DynamoDB reject the save unless the stored item's userId equals
        // userId, so this method can update an item but not create one.
        expected.put("userId", new ExpectedAttributeValue(new AttributeValue(userId)).withComparisonOperator(ComparisonOperator.EQ));
        DynamoDBSaveExpression saveExpression = new DynamoDBSaveExpression();
        saveExpression.setExpected(expected);

        Debug.log("");

        mapper.save(ezLED, saveExpression);
    }

    /**
     * Blocks the calling thread until the device store and its settings exist, then puts a new
     * item for userId, replacing any item with the same key.
     */
    private void createUserConfig(AmazonDynamoDBClient amazonDynamoDBClient, String userId) {

        AppApplication appAplication = (AppApplication) context;
        DeviceControllerImpl controller = appAplication.getController();
        while (controller.getDeviceStore() == null) {
            Debug.log("Waiting ..");
            Util.threadSleep(1000);
        }
        final DeviceStore deviceStore = controller.getDeviceStore();
        while (deviceStore.getSetting() == null) {
            Debug.log("Waiting ...");
            Util.threadSleep(1000);
        }

        String networkKey = deviceStore.getSetting().getNetworkKey();
        String config = deviceStore.getDataBaseAsJson();
        Date date = new Date(System.currentTimeMillis());
        // SS pads milliseconds to at least two digits: 5 ms prints as 05 and 123 ms as 123. The
        // time uses the device's default zone.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault());
        String update = sdfDateTime.format(date);

        // A blank network key in the settings falls back to the MAIN_PASSWORD preference, the same
        // preference the server branch writes.
        if(networkKey == null || networkKey.length() == 0){
           networkKey = Preferences.getString("MAIN_PASSWORD");
        }

        Table table = Table.loadTable(amazonDynamoDBClient, DYNAMODB_TABLE);

        Document docConfig = new Document();
        docConfig.put("userId", userId);
        docConfig.put("networkKey", networkKey);
        docConfig.put("config", config);
        docConfig.put("last_update", update);

        Debug.log("docConfig.userId : " + docConfig.get("userId"));
        Debug.log("docConfig.networkKey : ****");
        Debug.log("docConfig.config : " + docConfig.get("config"));
        Debug.log("docConfig.update : " + docConfig.get("last_update"));

        table.putItem(docConfig);
        // Only the server-side marker is stored; CFG_LAST_UPDATE, which deviceInfoSync compares
        // against, is left unchanged.
        Preferences.putString("CFG_LAST_SERVER_UPDATE", update);
    }

    /**
     * Receives the result of the session refresh started in deviceInfoSync. Only onSuccess changes
     * state, replacing the stored session and device; the other callbacks just log and never
     * resume their continuations, so a refresh that needs a password, MFA code or challenge answer
     * stops there.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice cognitoDevice) {
            // Sign-in was successful, cognitoUserSession will contain tokens for the user
            // The cognitoDevice contains device information used for handling compromised devices check.
            Debug.log("##### 로그인 성공");
            AppHelper.setCurrSession(cognitoUserSession);
            AppHelper.newDevice(cognitoDevice);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String s) {
            Debug.log("##### getAuthenticationDetails");
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            /*
             * Multi-factor authentication is required; get the verification code from user to
             * continue with sign in process
             */

            Debug.log("##### getMFACode");

        }

        @Override
        public void onFailure(Exception e) {
            /*
             * Handle the error message here.
             */
            Debug.log("##### 실패");
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation challengeContinuation) {
            Debug.log("##### authenticationChallenge");
            if ("NEW_PASSWORD_REQUIRED".equals(challengeContinuation.getChallengeName())) {
                // This is the first sign-in attempt for an admin created user
            } else if ("SELECT_MFA_TYPE".equals(challengeContinuation.getChallengeName())) {
            }
        }
    };

}
