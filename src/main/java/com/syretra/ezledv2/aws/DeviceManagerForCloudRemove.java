/*
 * Keeps per-device details (password, device ID, network key and hash), keyed by MAC address, in a
 * second DynamoDB table through a single shared instance. deviceRemove_SyncInfo signs in with the
 * user pool ID token in the same way as DeviceManagerForCloud, then looks the MAC address up
 * through getUserData on a background thread. The current activity name decides what happens next.
 * During registration, createUserConfig writes or overwrites the record. Otherwise a found record
 * is copied into the DeviceStore settings and onDeviceRemove is called, or onNoDevice is called
 * when nothing matches. An expired login refreshes the session and reports back through
 * onRemoveTokenUpdate.
 */
package com.syretra.ezledv2.aws;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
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
import com.syretra.ezledv2.aws.dynamodb.EzLEDDORemove;
import com.syretra.ezledv2.util.Debug;
import com.syretra.ezledv2.util.Preferences;
import com.syretra.ezledv2.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceManagerForCloudRemove {

    /**
     * Created by the first newInstance call and never replaced; getInstance returns null until
     * then.
     */
    private static DeviceManagerForCloudRemove instance;

    /**
     * Must be the AppApplication object, because the lookup thread and createUserConfig cast it to
     * reach the device controller.
     */
    private Context context = null;

    String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    Regions COGNITO_REGION = Regions.AP_NORTHEAST_2;
    /**
     * Used by the identity query and by putItem in createUserConfig; the mapper-based scan and
     * save do not use this field.
     */
    String DYNAMODB_TABLE_Remove = "ezledv-mobilehub-332884066-remove";

    private DeviceManagerForCloudRemove(Context context) {
        Debug.log("");
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static DeviceManagerForCloudRemove newInstance(Context context) {
        Debug.log("");
        if (instance == null)
            instance = new DeviceManagerForCloudRemove(context);
        return instance;
    }

    public static DeviceManagerForCloudRemove getInstance() {
        return instance;
    }

    /**
     * Returns at once; the lookup and any callback happen on a new thread, and the registration
     * branches never call callback.
     */
    public void deviceRemove_SyncInfo(final RemoveCallback callback) {
        Debug.log("");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // A null MAC address ends the thread without any callback.
                String macAddr = AppHelper.getMacAddr();

                final CognitoUserSession currSession = AppHelper.getCurrSession();

                if (macAddr == null) {
                    Debug.log("로그인 안됨.");
                    return;
                }

                try {
                    Debug.log("로그인 되어 있음 : " + macAddr);

                    CognitoCachingCredentialsProvider credentialsProvider = AppHelper.newCredentialsProvider(context, COGNITO_POOL_ID, COGNITO_REGION);
                    final String loginKey = AppHelper.getSetting(context, AppHelper.LOGIN_KEY, "cognito-idp.ap-northeast-2.amazonaws.com/YOUR_USER_POOL_ID");

                    // currSession is dereferenced here, so a null session throws an exception that
                    // neither catch clause handles, and the thread ends.
                    String token = currSession.getIdToken().getJWTToken();

                    Debug.log("loginKey : " + loginKey);
                    Debug.log("token : ****");
                    Map<String, String> logins = new HashMap<String, String>();
                    logins.put(loginKey, token);
                    credentialsProvider.setLogins(logins);
                    // As in the configuration sync, fetching credentials eagerly makes a rejected
                    // token raise NotAuthorizedException here and fills the cached identity ID
                    // used below.
                    credentialsProvider.getCredentials();

                    ClientConfiguration clientConfiguration = new ClientConfiguration();

                    AmazonDynamoDBClient amazonDynamoDBClient
                            = new AmazonDynamoDBClient(credentialsProvider, clientConfiguration);

                    amazonDynamoDBClient.setRegion(Region.getRegion(COGNITO_REGION));
                    AppHelper.setEndpoint(context, amazonDynamoDBClient, AppHelper.DYNAMODB_ENDPOINT);

                    final DynamoDBMapper mapper = new DynamoDBMapper(amazonDynamoDBClient);

                    Debug.log("=====");
                    Table table = Table.loadTable(amazonDynamoDBClient, DYNAMODB_TABLE_Remove);

                    // Both identity-ID queries are only logged; the record acted on comes from the
                    // MAC-address scan below.
                    final Primitive userId = new Primitive(credentialsProvider.getCachedIdentityId());
                    Search docItem_scan = table.query(userId);
                    List<Document> docList = docItem_scan.getAllResults();
                    Debug.log("@@@@@@@@@@ docList : " + docList.size());

                    final Primitive userId2 = new Primitive(credentialsProvider.getCachedIdentityId());
                    Search docItem_scan2 = table.query(userId2);
                    List<Document> docList2 = docItem_scan2.getAllResults();
                    Debug.log("@@@@@@@@@@ docList : " + docList2.size());

                    // Null when no item has this macAddr.
                    EzLEDDORemove ezLed = getUserData(mapper, macAddr);

                    if (ezLed != null) {
                        Debug.log("서버에 데이타 있음.");

                        AppApplication appAplication = (AppApplication) context;
                        DeviceControllerImpl controller = appAplication.getController();

                        {
                            // Polls once a second with no limit until the service, device store
                            // and settings exist. These waits run only when a record was found;
                            // createUserConfig waits for the store and settings on its own.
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

                        // The activity name is compared exactly, so any other value, null
                        // included, takes the removal path.
                        if("AvtRegistration".equals(AppHelper.getNowAvtivity()))
                        {
                            // Registration Activity
                            Debug.log("AvtRegistration - 등록된 Mac있다. 덮어쓴다.");
                            // Create DB Data
                            createUserConfig(amazonDynamoDBClient, macAddr);
                        }else {
                             // Other Activity : DeviceRemove
                            Debug.log("AvtDeviceRemove - 제거한다. ");

                                 // All five removal details are set before onDeviceRemove is
                                 // called, so they are in place in the settings when it runs.
                                 deviceStore.getSetting().setRemoveMacAddr(ezLed.getRemove_MacAddr());
                                 deviceStore.getSetting().setRemovePassWord(ezLed.getRemove_Password());
                                 deviceStore.getSetting().setRemoveDeviceId(ezLed.getRemove_DeviceId());
                                 deviceStore.getSetting().setRemoveNetworkKey(ezLed.getRemove_Networkkey());
                                 deviceStore.getSetting().setRemoveDeviceHash(ezLed.getRemove_Devicehash());
                            Debug.log("서버 데이터 복사 완료");

                            callback.onDeviceRemove();
                        }

                    } else {
                        Debug.log("서버에 데이타 없음.");

                        // Registration creates the first record for this MAC; other activities are
                        // told that no device is stored.
                        if("AvtRegistration".equals(AppHelper.getNowAvtivity())) {
                           // Create DB Data
                           createUserConfig(amazonDynamoDBClient, macAddr);

                        }else {
                           // Other Activity : DeviceRemove
                           callback.onNoDevice();
                        }
                    }

                } catch (NotAuthorizedException n) {
                    // Caught before AmazonClientException, its supertype.
                    Debug.log("Mina - NotAuthorizedException");
                    currSession.getRefreshToken().getToken();
                    // 토큰 만료시 새 세션을 받아 저장한 뒤 다시 조회하게 한다.
                    AppHelper.getPool().getUser(AppHelper.getCurrUser()).getSessionInBackground(new AuthenticationHandler() {
                        @Override
                        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice cognitoDevice) {
                            AppHelper.setCurrSession(cognitoUserSession);
                            AppHelper.newDevice(cognitoDevice);
                            if (callback != null) { // registration writes its record with no callback
                                callback.onRemoveTokenUpdate();
                            }
                        }

                        // Details, MFA and challenges need the user: the lookup is not repeated.
                        @Override public void getAuthenticationDetails(AuthenticationContinuation continuation, String userId) { }
                        @Override public void getMFACode(MultiFactorAuthenticationContinuation continuation) { }
                        @Override public void authenticationChallenge(ChallengeContinuation continuation) { }
                        @Override public void onFailure(Exception e) { Debug.log("##### 실패"); }
                    });


                } catch (AmazonClientException eAmazonClientException) {
                    // Other client and service errors are only logged, and no callback runs.
                    Debug.log("AmazonClientException : " + eAmazonClientException.getMessage());
                }

            }
        }).start();
    }

        /**
         * Scans the whole table and filters on macAddr after reading; returns the first match, or
         * null when none match.
         */
        private EzLEDDORemove getUserData(final DynamoDBMapper mapper, String macAddr){
            final String FilterExpression =
                            "#macAddr = :macAddr";

            Map<String, String> eanMap = new HashMap<>();
            eanMap.put("#macAddr", "macAddr");

            Map<String, AttributeValue> eavMap = new HashMap<>();
            eavMap.put(":macAddr", new AttributeValue().withS(macAddr));

            final DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                    .withFilterExpression(FilterExpression)
                    .withExpressionAttributeNames(eanMap)
                    .withExpressionAttributeValues(eavMap);
            PaginatedScanList<EzLEDDORemove> result = mapper.scan(EzLEDDORemove.class, scanExpression);

            EzLEDDORemove ezLed = null;


            if (result != null) {
                Iterator<EzLEDDORemove> resultsIterator = result.iterator();
                Debug.log("Mina - resultsIterator : " + resultsIterator);
                // Checking hasNext first keeps get(0) from running on an empty list, where it
                // would throw.
                if (resultsIterator.hasNext()) {
                    ezLed =  result.get(0);

                    Debug.log("@@@@@ ezLed.getRemove_MacAddr() : " + ezLed.getRemove_MacAddr());
                    Debug.log("@@@@@ ezLed.getRemove_Password() : ****");
                    Debug.log("@@@@@ ezLed.getRemove_DeviceId() : " + ezLed.getRemove_DeviceId());
                    Debug.log("@@@@@ ezLed.getRemove_Networkkey() : ****");
                    Debug.log("@@@@@ ezLed.getRemove_Devicehash() : " + ezLed.getRemove_Devicehash());

                } else {
                    Debug.log("데이타 없음.");
                }

            } else {
                Debug.log("Scan results is NULL.");
            }


            return ezLed;
        }

        /**
         * Conditional save through the mapper: DynamoDB rejects the write unless the stored item's
         * macAddr equals macAddr, so this method cannot create a new item.
         */
        public void updateUserConfig(final DynamoDBMapper mapper,final String macAddr, final EzLEDDORemove ezLED)
        {

            final Map<String, AttributeValue> attributeValues = new HashMap<>();
            attributeValues.put("macAddr", new AttributeValue().withS(macAddr));

            Map<String, ExpectedAttributeValue> expected = new HashMap<String, ExpectedAttributeValue>();
            expected.put("macAddr", new ExpectedAttributeValue(new AttributeValue(macAddr)).withComparisonOperator(ComparisonOperator.EQ));
            DynamoDBSaveExpression saveExpression = new DynamoDBSaveExpression();
            saveExpression.setExpected(expected);

            Debug.log("");

            mapper.save(ezLED, saveExpression);
        }

        /**
         * Waits with no limit for the device store and its settings, then puts a new item keyed by
         * macAddr, replacing any earlier item for that MAC; this is how registration overwrites an
         * existing record.
         */
        private void createUserConfig(AmazonDynamoDBClient amazonDynamoDBClient,String macAddr)
        {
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

            // Password, device ID and hash come from AppHelper rather than the store; only the
            // network key is read from the settings.
            String Password = AppHelper.getDevicePassword();
            String Deviceid = AppHelper.getDeviceId();

            String networkKey = deviceStore.getSetting().getNetworkKey();

            String Devicehash = AppHelper.getDeviceHash();

            // A blank network key falls back to the MAIN_PASSWORD preference, as in the
            // configuration table.
            if(networkKey == null || networkKey.length() == 0){
                networkKey = Preferences.getString("MAIN_PASSWORD");
            }

            Table table = Table.loadTable(amazonDynamoDBClient, DYNAMODB_TABLE_Remove);

            // Apart from the macAddr key that getUserData filters on, the attribute names here are
            // all lower case: password, deviceid, networkkey and devicehash.
            Document docConfig2 = new Document();
            docConfig2.put("macAddr", macAddr);
            docConfig2.put("password", Password);
            docConfig2.put("deviceid", Deviceid);
            docConfig2.put("networkkey", networkKey);
            docConfig2.put("devicehash", Devicehash);


            Debug.log("docConfig.macaddr : " + docConfig2.get("macAddr"));
            Debug.log("docConfig.password : ****");
            Debug.log("docConfig.deviceid : " + docConfig2.get("deviceid"));
            Debug.log("docConfig.networkKey : ****");
            Debug.log("docConfig.devicehash : " + docConfig2.get("devicehash"));


            // Unlike the configuration table, this record gets no timestamp and no local
            // preference is written.
            table.putItem(docConfig2);
        }

    }
