/*
 * Keeps the lighting configuration stored on the phone in step with a per-user item in a DynamoDB
 * table, after a Cognito user pool sign-in. serverCheckingDeviceInfoSync runs on its own thread.
 * It trades the current session's ID token for identity pool credentials, builds a DynamoDB client
 * and mapper, and reads the user's item with getUserData. It compares the item's last_update with
 * two stamps kept in Preferences. It then pulls the cloud config into the DeviceStore
 * (updateServer), pushes the local config up (updateLocal, then updateUserConfig), or writes a
 * first item (createUserConfig), and reports the path taken through CloudCallback.
 */
package com.syretra.ezledv2.aws;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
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
import java.util.Locale;
import java.util.Map;

public class DeviceManagerCheckingForCloud {
    /**
     * The single shared instance; the first newInstance call fixes the context for the rest of the
     * process.
     */
    private static DeviceManagerCheckingForCloud instance = null;
    private Context context = null;
    private boolean tokenfalg = true;
    /**
     * The identity pool, region and table used by every cloud call here; the region also becomes
     * the DynamoDB client's region.
     */
    String COGNITO_POOL_ID = "ap-northeast-2:00000000-0000-0000-0000-000000000000";
    Regions COGNITO_REGION = Regions.AP_NORTHEAST_2;
    String DYNAMODB_TABLE = "ezledv-mobilehub-332884066-ezLED_V2";

    private DeviceManagerCheckingForCloud(Context context) {

        Debug.log("");
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore their argument. The context must be the
     * AppApplication object, because the sync methods cast it to reach the controller.
     */
    public static DeviceManagerCheckingForCloud newInstance(Context context) {

        Debug.log("");
        if (instance == null) {
            instance = new DeviceManagerCheckingForCloud(context);
        }
        return instance;
    }

    /**
     * Returns null until newInstance has run once.
     */
    public static DeviceManagerCheckingForCloud getInstance() {

        return instance;
    }

    /**
     * 서버 확인동기화
     */
    public void serverCheckingDeviceInfoSync(final CloudCallback callback, final boolean groupsetting) {
        // The flag is cleared before the thread is created and set again right after start(), so
        // it does not wait for the sync to finish.
        Debug.log("");
        AppHelper.setDynamoDBFlag(false);
        Thread dynamoDbThread = new Thread(new Runnable() {
            public void run() {
                AppHelper.getUserDetails();
                final String userId = AppHelper.getCurrUser();
                CognitoUserSession session = AppHelper.getCurrSession();
                // Without a signed-in user the thread ends with only a log line and no callback.
                if (userId == null) {
                    Debug.log("로그인 안됨.");
                    return;
                } else {
                    try {
                        Debug.log("로그인 되어 있음 : " + userId);
                        // The user pool ID token goes into the logins map under the provider key
                        // from settings, or the default shown when none is stored.
                        // getCredentials() forces the exchange at this point, so a rejected token
                        // surfaces here as NotAuthorizedException.
                        CognitoCachingCredentialsProvider credentialsProvider = AppHelper.newCredentialsProvider(context, COGNITO_POOL_ID, COGNITO_REGION);
                        String token = session.getIdToken().getJWTToken();
                        String loginKey = AppHelper.getSetting(context, AppHelper.LOGIN_KEY, "cognito-idp.ap-northeast-2.amazonaws.com/ap-northeast-2_EXAMPLEPOOL");
                        Debug.log("loginKey : " + loginKey);
                        Map logins = new HashMap<String, String>();
                        logins.put(loginKey, token);
                        credentialsProvider.setLogins(logins);
                        credentialsProvider.getCredentials();
                        ClientConfiguration clientConfiguration = new ClientConfiguration();
                        AmazonDynamoDBClient dbClient = new AmazonDynamoDBClient(credentialsProvider, clientConfiguration);
                        dbClient.setRegion(Region.getRegion(COGNITO_REGION));
                        AppHelper.setEndpoint(context, dbClient, AppHelper.DYNAMODB_ENDPOINT);
                        DynamoDBMapper dynamoDBMapper = new DynamoDBMapper(dbClient);
                        Debug.log("=====");
                        Table table = Table.loadTable(dbClient, DYNAMODB_TABLE);
                        Debug.log("@@@@@@@@@@ docList : " + table.query(new Primitive(credentialsProvider.getCachedIdentityId())).getAllResults().size());
                        Debug.log("@@@@@@@@@@ docList : " + table.query(new Primitive(credentialsProvider.getCachedIdentityId())).getAllResults().size());
                        // Null means the table holds no item for this userId, which leads to the
                        // create path below.
                        EzLEDDO userData = getUserData(dynamoDBMapper, userId);

                        if (userData != null) {
                            // 서버에 데이타가 존재함
                            // 로컬, 서버 마지막 시간 가져오기
                            String localLastUpdate = Preferences.getString("CFG_LAST_UPDATE");
                            String localLastServerUpdate = Preferences.getString("CFG_LAST_SERVER_UPDATE");
                            Debug.log("서버 : " + userData.getLastUpdate());
                            Debug.log("로컬 : " + localLastUpdate);
                            Debug.log("로컬 서버 : " + localLastServerUpdate);
                            DeviceControllerImpl controller = ((AppApplication) context).getController();
                            // The three loops poll once a second, with no limit, until the
                            // controller has its service, store and setting, because every branch
                            // below reads or writes through them.
                            while (controller.getService() == null) {
                                Debug.log("Waiting .");
                                Util.threadSleep(1000);
                            }
                            while (controller.getDeviceStore() == null) {
                                Debug.log("Waiting ..");
                                Util.threadSleep(1000);
                            }
                            DeviceStore deviceStore = controller.getDeviceStore();
                            while (deviceStore.getSetting() == null) {
                                Debug.log("Waiting ...");
                                Util.threadSleep(1000);
                            }
                            // Missing preferences become empty strings, so trim() and compareTo
                            // below never see null. An empty recorded server stamp then falls to
                            // the pull branch.
                            if (localLastServerUpdate == null) {
                                localLastServerUpdate = "";
                            }
                            if (localLastUpdate == null) {
                                localLastUpdate = "";
                            }

                            // The sync branches on two timestamps compared as strings, written by
                            // createUserConfig as "yyyy-MM-dd HH:mm:ss.SS". SS gives the milliseconds
                            // in at least two digits (05, 50, 500), so the width varies and within one
                            // second string order can differ from time order: "10:00:00.500" sorts
                            // before "10:00:00.60". This branch is taken only when a server-side
                            // stamp has been recorded locally and the server's stamp is null or
                            // not newer than it, meaning no other phone has written since this one
                            // last synced.
                            if (localLastServerUpdate.trim().length() != 0
                                    && (userData.getLastUpdate() == null || userData.getLastUpdate().compareTo(localLastServerUpdate) <= 0)) {

                                Debug.log("Alex - 다른폰 수정 이력 없음");

                                boolean noUpdateFlag = false;

                                // When the current activity is the group-setting screen and
                                // groupsetting is true, no data moves in either direction, yet
                                // onLastLocal and then onDataUpdated still fire.
                                if (AppHelper.getNowAvtivity() == "AvtGroupSetting" && groupsetting) {// 그룹에서 들어온 동기화는 업데이트 하지 않는다.
                                    noUpdateFlag = true;
                                    callback.onLastLocal();
                                }

                                if (!noUpdateFlag) {
                                    // 서버버전이 로컬보다 오래되지 않았으면 로컬 기준으로 비교
                                    if (localLastUpdate.trim().length() != 0
                                            && (userData.getLastUpdate() == null || userData.getLastUpdate().compareTo(localLastUpdate) <= 0)) {
                                        //서버와 로컬이 같으면 아무일 안함.
                                        if (userData.getLastUpdate() != null && userData.getLastUpdate().compareTo(localLastUpdate) >= 0) {
                                            // Reached only when the two stamps are equal strings,
                                            // because the enclosing test already required the
                                            // server stamp to be no later than the local one.
                                            Debug.log("서버와 동일");
                                        } else {
                                            // 로컬이 최신임.
                                            Debug.log("로컬이 최신");
                                            // For example, comparing only the time part: the
                                            // server shows 10:00:05.10, equal to the recorded
                                            // server stamp, and the local stamp is 10:00:07.20.
                                            // The server stamp sorts lower, so the local config is
                                            // uploaded with the local stamp. A null server stamp
                                            // also lands here.
                                            updateLocal(userData, localLastUpdate, dynamoDBMapper, userId);
                                            callback.onSyncUpdate();
                                        }
                                    } else {
                                        // 서버가 최신임.
                                        Debug.log("서버가 최신");
                                        // Reached when the local stamp is empty or sorts before
                                        // the server's. For example, with local 10:00:03.10 and
                                        // server 10:00:05.10, the cloud config is applied to the
                                        // phone.
                                        updateServer(userData);
                                    }
                                    // onLastLocal fires after each of the three outcomes above,
                                    // and onDataUpdated follows on every path through this branch.
                                    callback.onLastLocal();
                                }
                                callback.onDataUpdated();
                            } else {
                                Debug.log("Alex - 다른폰에서 수정함");
                                // Applies the cloud config to the phone and reports onLastServer.
                                // This is also the path on the first sync, when no server stamp
                                // has been recorded locally.
                                updateServer(userData);
                                callback.onLastServer();
                            }
                        } else {
                            Debug.log("서버에 데이타 없음.");
                            // No item exists for this user yet, so the current local configuration
                            // is uploaded as the first server copy, its stamp recorded as the
                            // last server stamp. The re-read result is
                            // discarded, so no callback fires on this path.
                            createUserConfig(dbClient, userId);
                            getUserData(dynamoDBMapper, userId);
                        }
                    } catch (NotAuthorizedException eNotAuthorizedException) {
                        Debug.log("Alex - NotAuthorizedException");
                        // A rejected token starts a background session refresh through
                        // authenticationHandler. onTokenupdate(1) is called straight away, before
                        // that refresh completes.
                        AppHelper.getPool().getUser(userId).getSessionInBackground(authenticationHandler);
                        callback.onTokenupdate(1);
                    } catch (AmazonClientException eAmazonClientException) {
                        // Other SDK failures end the thread with only a log line and no callback.
                        // This includes a failed conditional save in updateUserConfig, whose
                        // exception is a subclass of AmazonClientException.
                        Debug.log("AmazonClientException : " + eAmazonClientException.getMessage());
                    }
                }
            }
        });
        dynamoDbThread.start();
        AppHelper.setDynamoDBFlag(true);
    }

    /**
     * Applies the cloud item to the phone. Nothing is recorded unless setConfigurationFromJson
     * accepts the config and key, so a rejected item leaves the stamps unchanged and the next sync
     * reaches this path again.
     */
    private void updateServer(EzLEDDO userData) {
        Debug.log("서버가 최신");
        DeviceControllerImpl controller = ((AppApplication) this.context).getController();
        DeviceStore deviceStore = controller.getDeviceStore();
        if (deviceStore.setConfigurationFromJson(userData.getConfig(), userData.getNetworkKey())) {
            Preferences.putString("MAIN_PASSWORD", userData.getNetworkKey());
            deviceStore.getSetting().setNetworkKey(userData.getNetworkKey());   // deviceStore내 폰키도 클라우드 키로 변경
            // The lastID from the MESH preferences, or UKNOWN_ID when unset, is passed to
            // restoreSettings.
            int lastID = this.context.getSharedPreferences("MESH", 0).getInt("lastID", Setting.UKNOWN_ID);
            controller.restoreSettings(lastID);
            // Both stamps take the server's value. On the next sync all three stamps are then
            // equal, so the same-as-server branch makes no change.
            Preferences.putString("CFG_LAST_UPDATE", userData.getLastUpdate());
            Preferences.putString("CFG_LAST_SERVER_UPDATE", userData.getLastUpdate());
            Debug.log("데이타 복구 완료");
        }
    }

    /**
     * Pushes the phone's config to the cloud by reusing the fetched item. Only its config and
     * last_update are replaced, and userId and networkKey stay as they were read.
     */
    private void updateLocal(EzLEDDO userData, String localLastUpdate, DynamoDBMapper dynamoDBMapper, String userId) {
        Debug.log("로컬이 최신");
        DeviceControllerImpl controller = ((AppApplication) this.context).getController();
        DeviceStore deviceStore = controller.getDeviceStore();
        userData.setConfig(deviceStore.getDataBaseAsJson());
        userData.setLastUpdate(localLastUpdate);
        // The recorded server stamp is written before the save, so if the save throws, the
        // preference already holds the new stamp.
        Preferences.putString("CFG_LAST_SERVER_UPDATE", localLastUpdate);

        updateUserConfig(dynamoDBMapper, userId, userData);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // DynamoDB
    ////////////////////////////////////////////////////////////////////////////////////

    // UserData
    private EzLEDDO getUserData(DynamoDBMapper dynamoDBMapper, String userId) {
        // Finds the item with a scan filtered on userId rather than a key lookup, so DynamoDB
        // reads across the table and returns only the matches. The first match is returned, or
        // null when there is none.
        EzLEDDO result = null;
        Map<String, String> eav = new HashMap<>();
        // The name placeholder #userId maps to the userId attribute, and :userId in the second map
        // carries the value to compare.
        eav.put("#userId", "userId");

        Map<String, AttributeValue> eav2 = new HashMap<>();
        AttributeValue value = new AttributeValue().withS(userId);
        eav2.put(":userId", value);


        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                .withFilterExpression("#userId = :userId")
                .withExpressionAttributeNames(eav)
                .withExpressionAttributeValues(eav2);



        PaginatedScanList<EzLEDDO> paginatedScanList = dynamoDBMapper.scan(EzLEDDO.class, scanExpression);
        if (paginatedScanList != null) {
            Iterator it = paginatedScanList.iterator();
            if (it.hasNext()) {
                // Any further items with the same userId are ignored.
                return paginatedScanList.get(0);
            } else {
                Debug.log("데이타 없음.");
            }
        } else {
            Debug.log("Scan results is NULL.");
        }
        return result;
    }

    /**
     * Saves data through the mapper under a condition, so the item written is the one named by
     * data's own key.
     */
    public void updateUserConfig(DynamoDBMapper dynamoDBMapper, String userId, EzLEDDO data) {
        Map<String, AttributeValue> key = new HashMap<>();
        AttributeValue value = new AttributeValue().withS(userId);
        key.put("userId", value);

        Map<String, ExpectedAttributeValue> expectedAttributes = new HashMap<>();
        // The EQ condition requires the stored item's userId to equal userId, so the save fails
        // rather than creating an item when none matches.
        expectedAttributes.put("userId", new ExpectedAttributeValue(new AttributeValue(userId)).withComparisonOperator(ComparisonOperator.EQ));
        DynamoDBSaveExpression saveExpression = new DynamoDBSaveExpression();
        saveExpression.setExpected(expectedAttributes);
        Debug.log("");
        dynamoDBMapper.save(data, saveExpression);
    }

    /**
     * Writes a new item holding the store's JSON config, its network key and the current time.
     * putItem replaces any existing item with the same key.
     */
    private void createUserConfig(AmazonDynamoDBClient dbClient, String userId) {
        DeviceControllerImpl controller = ((AppApplication) this.context).getController();
        DeviceStore deviceStore = controller.getDeviceStore();
        String networkKey = deviceStore.getSetting().getNetworkKey();
        String data = deviceStore.getDataBaseAsJson();

        Date currentTime = new Date(System.currentTimeMillis());
        // Formatted in the device's default time zone and locale; this stamp becomes the first
        // server stamp for the user.
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS", Locale.getDefault()).format(currentTime);

        // The store's network key is used when present, and MAIN_PASSWORD only when it is null or
        // empty.
        if (networkKey == null || networkKey.length() == 0) {
            networkKey = Preferences.getString("MAIN_PASSWORD");
        }
        Table table = Table.loadTable(dbClient, DYNAMODB_TABLE);
        Document docUser = new Document();
        docUser.put("userId", userId);
        docUser.put("networkKey", networkKey);
        docUser.put("config", data);
        docUser.put("last_update", dateString);
        Debug.log("docConfig.userId : " + docUser.get("userId"));
        Debug.log("docConfig.config : " + docUser.get("config"));
        Debug.log("docConfig.update : " + docUser.get("last_update"));
        table.putItem(docUser);
        // Only the server stamp is recorded here; CFG_LAST_UPDATE keeps whatever value it had.
        Preferences.putString("CFG_LAST_SERVER_UPDATE", dateString);
    }

    /**
     * Handles the session refresh started on NotAuthorizedException. Only onSuccess changes state;
     * the other callbacks just log.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice device) {
            Debug.log("##### 로그인 성공");
            // Sign-in was successful, cognitoUserSession will contain tokens for the user
            AppHelper.setCurrSession(cognitoUserSession);
            // The refreshed session replaces the current one, so the next sync reads its ID token.
            AppHelper.newDevice(device);
        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String s) {
            Debug.log("##### getAuthenticationDetails");
        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
            Debug.log("##### getMFACode");
        }

        @Override
        public void onFailure(Exception e) {
            Debug.log("##### 실패");
        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {
            Debug.log("##### authenticationChallenge");
            if ("NEW_PASSWORD_REQUIRED".equals(continuation.getChallengeName())) {
            } else if ("SELECT_MFA_TYPE".equals(continuation.getChallengeName())) {
            }
        }
    };
}
